package com.tormedex.lib.utils;

import android.util.Log;

/**
 * 应用日志
 */
public class alog {

	private static final String TAG = "alog";

	public static void a(String msg) {
		Log.d(TAG, msg);
	}

	public static void b(String msg) {
		Log.i(TAG, msg);
	}
}
