package com.huawei.hms.support.api.pay;

/**
 * Stand-in for Huawei HMS (a billing service that can't be had here): what the pay screen answered.
 */
public class PayResultInfo {

	private final int returnCode;
	private final String errMsg;

	public PayResultInfo(int returnCode, String errMsg) {
		this.returnCode = returnCode;
		this.errMsg = errMsg;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public String getErrMsg() {
		return errMsg;
	}
}
