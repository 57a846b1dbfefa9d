package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/**
 * Stand-in for Huawei HMS (a billing service that can't be had here): a call's status; its
 * resolution is the pay screen, started for a result.
 */
public class Status {

	private final int statusCode;
	private final Intent resolution;

	public Status(int statusCode, Intent resolution) {
		this.statusCode = statusCode;
		this.resolution = resolution;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (resolution == null) {
			throw new IntentSender.SendIntentException("no resolution");
		}
		activity.startActivityForResult(resolution, requestCode);
	}
}
