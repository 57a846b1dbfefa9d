/*
 * Splits an Alipay result string into its three braced fields; each one is found by its key and
 * read up to its closing brace.
 */
package com.dalreren.recharge.netbean;

/**
 * 支付宝返回的结果串：resultStatus={...};memo={...};result={...}
 */
public class ALIPayResult {

	public String resultStatus;
	public String memo;
	public String result;

	public ALIPayResult(String rawResult) {
		resultStatus = value(rawResult, "resultStatus");
		memo = value(rawResult, "memo");
		result = value(rawResult, "result");
	}

	private static String value(String raw, String key) {
		int start = raw == null ? -1 : raw.indexOf(key + "={");
		if (start < 0) {
			return null;
		}
		// Skips the key plus "={", so start points at the first value character; e.g. key memo
		// found at index 20 gives start 26.
		start += key.length() + 2;
		int end = raw.indexOf("};", start);
		if (end < 0) {
			// The last field has no trailing "};", so fall back to the final '}'; if that lies
			// before start, null is returned.
			end = raw.lastIndexOf('}');
		}
		return end < start ? null : raw.substring(start, end);
	}
}
