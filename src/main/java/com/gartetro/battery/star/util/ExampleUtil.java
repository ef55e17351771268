/*
 * Static checks for blank strings, for the alias/tag character rule, and for whether an active
 * network is connected.
 */
package com.gartetro.battery.star.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

/**
 * 极光推送设置别名时用到的检查。
 */
public class ExampleUtil {

	/** 极光推送的别名/标签规则：字母、数字、下划线、汉字和 @!#$&*+=.| */
	private static final Pattern TAG_ALIAS_PATTERN = Pattern
			.compile("^[\u4E00-\u9FA50-9a-zA-Z_@!#$&*+=.|]+$");

	/**
	 * Null and whitespace-only strings both count as empty.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isValidTagAndAlias(String s) {
		// matches() needs the whole string to fit the pattern, and the + rejects an empty string.
		return s != null && TAG_ALIAS_PATTERN.matcher(s).matches();
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated the same as having no network.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
