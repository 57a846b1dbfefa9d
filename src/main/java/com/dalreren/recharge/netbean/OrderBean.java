/*
 * Order reply shared by all channels: the common status fields plus the order number, with a
 * missing key read as an empty string.
 */
package com.dalreren.recharge.netbean;

import org.json.JSONObject;

/**
 * 下单接口的应答，各渠道的订单都有订单号
 */
public class OrderBean extends PublicResBean {

	public String orderNum;

	@Override
	public OrderBean parseJSON(JSONObject json) {
		super.parseJSON(json);
		orderNum = json.optString("orderNum");
		return this;
	}
}
