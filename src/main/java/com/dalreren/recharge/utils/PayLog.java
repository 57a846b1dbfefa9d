/*
 * Writes recharge log lines to Android's log under one fixed tag; printStackTrace logs the
 * throwable at error level together with its stack.
 */
package com.dalreren.recharge.utils;

import android.util.Log;

/**
 * 充值日志
 */
public class PayLog {

	private static final String TAG = "PayLog";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void printStackTrace(Throwable e) {
		Log.e(TAG, "异常", e);
	}
}
