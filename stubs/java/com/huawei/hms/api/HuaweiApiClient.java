package com.huawei.hms.api;

import android.content.Context;

/**
 * Stand-in for Huawei HMS (a billing service that can't be had here): the client connects at once
 * and tells its callbacks.
 */
public class HuaweiApiClient {

	public interface ConnectionCallbacks {
		void onConnected();

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final ConnectionCallbacks callbacks;
	private boolean connected;

	private HuaweiApiClient(ConnectionCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	/**
	 * Connects and calls back at once; real HMS connects asynchronously and can fail.
	 */
	public void connect() {
		connected = true;
		if (callbacks != null) {
			callbacks.onConnected();
		}
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return false;
	}

	public static class Builder {

		private ConnectionCallbacks callbacks;

		public Builder(Context context) {
		}

		public Builder addApi(Object api) {
			return this;
		}

		/**
		 * The listener is dropped, so no failure is reported.
		 */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			this.callbacks = callbacks;
			return this;
		}

		public HuaweiApiClient build() {
			return new HuaweiApiClient(callbacks);
		}
	}
}
