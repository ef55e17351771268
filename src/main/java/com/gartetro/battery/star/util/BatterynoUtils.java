package com.gartetro.battery.star.util;

/**
 * 扫码得到的电池条码转为电池编号。
 * 手工输入的条码会把字母 o/O 换成数字 0（TermOfServiceStatusActivity 的输入框），扫码得到的
 * 条码在这里做同样的处理。调用方从编号开头取 yyyyMMdd 作为生产日期；代码中没有给出条码里
 * 日期的其他编码规则，这里不做另外的解码。
 */
public class BatterynoUtils {

	public static String to_Batteryno(String barcode) {
		// Every o and O is replaced, not only leading ones. A null barcode throws
		// NullPointerException.
		return barcode.trim().replaceAll("o", "0").replaceAll("O", "0");
	}
}
