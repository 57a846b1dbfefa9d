package com.huawei.hms.support.api.client;

/**
 * Stand-in for Huawei HMS (a billing service that can't be had here): a result that is already
 * there, handed to the callback when it is set.
 */
public class PendingResult<R> {

	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(ResultCallback<R> callback) {
		callback.onResult(result);
	}
}
