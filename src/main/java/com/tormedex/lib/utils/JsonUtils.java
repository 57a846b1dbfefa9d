/*
 * Turns a string map into JSON object text, with each entry as one string member.
 */
package com.tormedex.lib.utils;

import org.json.JSONObject;

import java.util.Map;

/**
 * json 工具
 */
public class JsonUtils {

	/** map 转成 json 串 */
	public static String toJson(Map<String, String> map) {
		return new JSONObject(map).toString();
	}
}
