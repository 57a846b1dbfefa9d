/*
 * Delegates to SystemUtils.putUrlValue, so both packages edit URL query parameters the same way.
 */
package com.tormedex.lib.utils;

import com.dalreren.recharge.utils.SystemUtils;

/**
 * url 工具
 */
public class UrlUtils {

	/** 给 url 设置参数 key 的值（值经过编码） */
	public static String putUrlValue(String url, String key, String value) {
		return SystemUtils.putUrlValue(url, key, value);
	}
}
