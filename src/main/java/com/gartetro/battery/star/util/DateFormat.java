/*
 * Static date helpers built on SimpleDateFormat with the China locale, with a new formatter made
 * in every call so no formatter state is shared between threads. Server dates go through
 * parseServerDate, which tries a millisecond timestamp first and then the patterns in
 * SERVER_PATTERNS in order. getMonth returns 0 and getHaveTime returns the input unchanged when
 * that parse fails.
 */
package com.gartetro.battery.star.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期工具（不是 java.text.DateFormat）。
 * 服务器返回的日期按时间戳（纯数字毫秒）、"yyyy-MM-dd..."、"yyyy年MM月dd日" 三种写法解析。
 */
public class DateFormat {

	/**
	 * Order matters: parseServerDate takes the first pattern that parses the start of the string,
	 * so "yyyy-MM-dd" is tried before the Chinese form.
	 */
	private static final String[] SERVER_PATTERNS = { "yyyy-MM-dd", "yyyy年MM月dd日" };

	/** 日期转 "yyyy-MM-dd" */
	public static String dateFormatYYYYMMDD(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	/** "yyyy年MM月dd日" 转 Date，格式不对时抛出 ParseException */
	public static Date formatYYYYMMddToDate(String dateStr) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
		// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them into
		// the next year.
		format.setLenient(false);
		return format.parse(dateStr);
	}

	/** date 之后 months 个月的日期，格式 "yyyy年MM月dd日" */
	public static String getMonthAfter(Date date, int months) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar clamps the day to the end of a shorter month, so 31 January plus 1 month gives
		// 28 February, or 29 in a leap year.
		calendar.add(Calendar.MONTH, months);
		return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(calendar.getTime());
	}

	/** 今天按 pattern 格式化 */
	public static String getDay(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	/** 两个 "yyyy-MM-dd" 日期相差的天数：endDate - beginDate */
	public static int getQuot2(String endDate, String beginDate) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		// 按 UTC 计算，避免夏令时让某天少一小时
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		long end = format.parse(endDate).getTime();
		long begin = format.parse(beginDate).getTime();
		// Both dates are midnight UTC, so the difference is a whole number of days: "2024-03-10"
		// minus "2024-03-01" gives 9, and a begin after the end gives a negative count.
		return (int) ((end - begin) / (24L * 60 * 60 * 1000));
	}

	/** 时间戳（毫秒）转 "yyyy-MM-dd HH:mm:ss" */
	public static String stampToDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
	}

	/**
	 * from 到 to 相差的整月数（to 的日小于 from 的日时不满一个月，不计）。
	 * 任一日期无法解析时返回 0。
	 */
	public static int getMonth(String from, String to) {
		Date fromDate = parseServerDate(from);
		Date toDate = parseServerDate(to);
		if (fromDate == null || toDate == null) {
			return 0;
		}
		Calendar begin = Calendar.getInstance();
		begin.setTime(fromDate);
		Calendar end = Calendar.getInstance();
		end.setTime(toDate);
		// Example: from 2023-01-31 to 2023-03-15 gives 0 * 12 + 2 - 0 = 2, and then day 15 < 31
		// drops it to 1.
		int months = (end.get(Calendar.YEAR) - begin.get(Calendar.YEAR)) * 12
				+ end.get(Calendar.MONTH) - begin.get(Calendar.MONTH);
		if (end.get(Calendar.DAY_OF_MONTH) < begin.get(Calendar.DAY_OF_MONTH)) {
			months--;
		}
		return months;
	}

	/** 服务器日期按 outPattern 输出；无法解析时原样返回 */
	public static String getHaveTime(String serverDate, String outPattern) {
		Date date = parseServerDate(serverDate);
		if (date == null) {
			return serverDate;
		}
		return new SimpleDateFormat(outPattern, Locale.CHINA).format(date);
	}

	private static Date parseServerDate(String dateStr) {
		if (dateStr == null) {
			return null;
		}
		String str = dateStr.trim();
		if (str.length() == 0) {
			return null;
		}
		// Nine or more digits and nothing else is read as epoch milliseconds; a run too long for a
		// long makes Long.parseLong throw NumberFormatException.
		if (str.matches("\\d{9,}")) {
			return new Date(Long.parseLong(str));
		}
		for (String pattern : SERVER_PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
			format.setLenient(false);
			// 只解析开头的日期部分，后面的时分秒忽略
			Date date = format.parse(str, new ParsePosition(0));
			if (date != null) {
				return date;
			}
		}
		return null;
	}
}
