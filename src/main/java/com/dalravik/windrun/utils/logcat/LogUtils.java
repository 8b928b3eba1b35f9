/*
 * Thin wrappers over android.util.Log that send every message under one fixed tag.
 */
package com.dalravik.windrun.utils.logcat;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtils {

	private static final String TAG = "WindRun";

	public static void d(String msg) {
		// String.valueOf turns a null message into "null" instead of passing null to Log.
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, String.valueOf(msg), tr);
	}
}
