/*
 * Gives the app the same server base URL the recharge code uses.
 */
package com.tormedex.net;

import com.dalreren.recharge.utils.SystemUtils;

/**
 * 服务端地址
 */
public class ServerConfig {

	/** 服务端的默认地址 */
	public static String getServerUrl() {
		return SystemUtils.getServerUrl();
	}
}
