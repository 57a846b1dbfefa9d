package com.huawei.hms.api;

/**
 * Stand-in for Huawei HMS (a billing service that can't be had here): why a connection failed.
 */
public class ConnectionResult {

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
