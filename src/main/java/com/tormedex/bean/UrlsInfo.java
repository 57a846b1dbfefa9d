/*
 * Copies the three page URLs from the f6 group, each an empty string when its key is missing.
 */
package com.tormedex.bean;

import org.json.JSONObject;

/**
 * 230 接口 f6 组：各页面的地址
 */
public class UrlsInfo {

	public String classifyUrl;
	public String featuredUrl;
	public String infoFlowUrl;

	public UrlsInfo(JSONObject json) {
		classifyUrl = json.optString("classifyUrl");
		featuredUrl = json.optString("featuredUrl");
		infoFlowUrl = json.optString("infoFlowUrl");
	}
}
