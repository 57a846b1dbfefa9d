/*
 * Writes app debug and info lines to Android's log under one fixed tag.
 */
package com.tormedex.lib.utils;

import android.util.Log;

/**
 * 应用日志
 */
public class ALog {

	private static final String TAG = "alog";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
