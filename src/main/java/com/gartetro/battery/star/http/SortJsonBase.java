/*
 * Gives subclasses shared string constants plus two mutable public static fields, strError and
 * iRet, of which one copy is shared by every subclass.
 */
package com.gartetro.battery.star.http;

import org.json.JSONStringer;

public abstract class SortJsonBase {
	protected static final String SIGN = "sakdfw84iuh";
	protected static final String FAIL = "FAIL";
	protected static final String TAG = "JSON";
	protected static final String VERSION = "1.0";
	protected static final String EXSITRESET = "exsitreset";
	protected static JSONStringer jsonStringer = null;
	public static String strError = "";
	public static int iRet = -1;

	public SortJsonBase() {

	}
}
