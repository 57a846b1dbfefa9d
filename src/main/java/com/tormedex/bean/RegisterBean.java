/*
 * Copies the f1 group's user fields as strings; keys missing from the JSON become empty strings,
 * not null.
 */
package com.tormedex.bean;

import org.json.JSONObject;

/**
 * 230 接口 f1 组：注册的用户信息
 */
public class RegisterBean {

	public String basicUrl;
	public String userId;
	public String channelFee;
	public String remainSum;
	public String pirceUnit;
	public String phoneNum;

	public RegisterBean(JSONObject json) {
		basicUrl = json.optString("basicUrl");
		userId = json.optString("userId");
		channelFee = json.optString("channelFee");
		remainSum = json.optString("remainSum");
		pirceUnit = json.optString("pirceUnit");
		phoneNum = json.optString("phoneNum");
	}
}
