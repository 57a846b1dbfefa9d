package com.huawei.hms.support.api.pay;

import com.huawei.hms.support.api.client.Status;

/**
 * Stand-in for Huawei HMS (a billing service that can't be had here).
 */
public class PayResult {

	private final Status status;

	public PayResult(Status status) {
		this.status = status;
	}

	public Status getStatus() {
		return status;
	}
}
