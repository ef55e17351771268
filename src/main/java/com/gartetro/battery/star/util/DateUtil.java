/*
 * Formats a Calendar's time with a caller-supplied pattern in the China locale, using a new
 * formatter on each call.
 */
package com.gartetro.battery.star.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtil {

	/** Calendar 按 pattern 格式化，例如 "yyyy-MM" */
	public static String clanderTodatetime(Calendar calendar, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(calendar.getTime());
	}
}
