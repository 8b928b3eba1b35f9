/*
 * Logs every message under one fixed tag.
 */
package com.lidroid.xutils.util;

import android.util.Log;

/**
 * 代替 xUtils 2 的 LogUtils（原库不可用）：用 android.util.Log 以标签 "WindRun" 打印日志。
 */
public class LogUtils {

	private static final String TAG = "WindRun";

	public static void d(String content) {
		Log.d(TAG, content);
	}

	public static void i(String content) {
		Log.i(TAG, content);
	}

	public static void e(String content) {
		Log.e(TAG, content);
	}

	public static void e(String content, Throwable tr) {
		Log.e(TAG, content, tr);
	}
}
