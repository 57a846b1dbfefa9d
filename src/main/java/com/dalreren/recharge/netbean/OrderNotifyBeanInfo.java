/*
 * Reply to the notify call: the common status and message plus result; toString prints all three
 * for logs.
 */
package com.dalreren.recharge.netbean;

import org.json.JSONObject;

/**
 * 通知接口的应答，result 为 "1" 表示订单已支付
 */
public class OrderNotifyBeanInfo extends PublicResBean {

	public String result;

	@Override
	public OrderNotifyBeanInfo parseJSON(JSONObject json) {
		super.parseJSON(json);
		result = json.optString("result");
		return this;
	}

	@Override
	public String toString() {
		return "OrderNotifyBeanInfo{status=" + pubStatus + ", result=" + result + ", msg=" + errorDesc + "}";
	}
}
