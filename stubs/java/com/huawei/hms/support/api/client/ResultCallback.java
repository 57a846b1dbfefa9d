package com.huawei.hms.support.api.client;

/**
 * Stand-in for Huawei HMS (a billing service that can't be had here).
 */
public interface ResultCallback<R> {

	void onResult(R result);
}
