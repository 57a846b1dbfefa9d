/*
 * Message handed to the recharge screen: an integer code in what, plus a string map of values
 * keyed by constants such as the SMS phone key.
 */
package com.dalreren.recharge.bean;

import java.util.HashMap;

/**
 * 交给充值页面的消息
 */
public class RechargeMsgResult {

	/** 用户填写的短信手机号 */
	public static final String RECHARGE_SMS_PHONE_NUM = "recharge_sms_phone_num";

	public int what;
	public HashMap<String, String> map;

	public RechargeMsgResult(HashMap<String, String> params) {
		// Copies params so that later changes by the caller don't reach the message; null gives an
		// empty map.
		map = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
	}
}
