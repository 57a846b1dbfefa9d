package com.huawei.hms.api;

import android.app.Activity;

/**
 * Stand-in for Huawei HMS (a billing service that can't be had here): no connection error of the
 * stand-in can be resolved by the user.
 */
public class HuaweiApiAvailability {

	private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

	public static HuaweiApiAvailability getInstance() {
		return INSTANCE;
	}

	/**
	 * Always false; real HMS can resolve some errors.
	 */
	public boolean isUserResolvableError(int errorCode) {
		return false;
	}

	public void resolveError(Activity activity, int errorCode, int requestCode) {
	}
}
