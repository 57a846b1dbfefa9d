package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's payment SDK (a billing service that can't be had here). It pays nothing:
 * every order answers 6001 (user cancelled) in Alipay's result format, unless a test's own call to
 * {@link #setResultStatus(String)} says otherwise.
 */
public class PayTask {

	private static volatile String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	/** For tests only: the status the next payments answer. */
	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	/**
	 * Answers at once; the real SDK runs Alipay's pay flow, blocking.
	 */
	public String pay(String orderInfo, boolean showLoading) {
		String status = resultStatus;
		String result = "9000".equals(status) ? orderInfo + "&success=\"true\"" : "";
		return "resultStatus={" + status + "};memo={" + ("9000".equals(status) ? "" : "用户取消") + "};result={" + result + "}";
	}
}
