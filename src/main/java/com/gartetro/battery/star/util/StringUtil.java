/*
 * Builds a JID by joining a user name, "@" and the XMPP service name read from the app's string
 * resources.
 */
package com.gartetro.battery.star.util;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.aplication.StarApplication;

public class StringUtil {

	/** 用户名转 XMPP 的 JID：用户名@服务器名（R.string.xmpp_service_name） */
	public static String getJidByName(String userName) {
		String serviceName = StarApplication.getContext().getString(R.string.xmpp_service_name);
		return userName + "@" + serviceName;
	}
}
