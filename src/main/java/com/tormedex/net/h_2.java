package com.tormedex.net;

import com.dalreren.recharge.utils.SystemUtils;

/**
 * 服务端地址
 */
public class h_2 {

	/** 服务端的默认地址 */
	public static String l() {
		return SystemUtils.getServerUrl();
	}
}
