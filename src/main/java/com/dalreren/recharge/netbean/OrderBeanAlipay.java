/*
 * Alipay order reply: the parent parse fills the common order fields on this object, then
 * orderInfo is added.
 */
package com.dalreren.recharge.netbean;

import org.json.JSONObject;

/**
 * 支付宝的订单
 */
public class OrderBeanAlipay extends OrderBean {

	/** 交给支付宝的订单信息 */
	public String orderInfo;

	@Override
	public OrderBeanAlipay parseJSON(JSONObject json) {
		super.parseJSON(json);
		orderInfo = json.optString("orderInfo");
		return this;
	}
}
