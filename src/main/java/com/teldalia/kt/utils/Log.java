package com.teldalia.kt.utils;

/**
 * Switchable logging wrapper; hands on to android.util.Log.
 */
public class Log {

	/**
	 * Public and mutable. Setting it to false silences every level at once.
	 */
	public static boolean isDebug = true;

	public static void d(String tag, String msg) {
		// String.valueOf passes a null message on as "null".
		if (isDebug) android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (isDebug) android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (isDebug) android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		if (isDebug) android.util.Log.v(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (isDebug) android.util.Log.w(tag, String.valueOf(msg));
	}
}
