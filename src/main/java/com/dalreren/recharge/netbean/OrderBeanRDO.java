/*
 * RDO order reply: the common order fields plus the pay page URL, a network-switch flag and the
 * info sent back when notifying the server, all strings that are empty when absent.
 */
package com.dalreren.recharge.netbean;

import org.json.JSONObject;

/**
 * RDO 的订单
 */
public class OrderBeanRDO extends OrderBean {

	/** 支付页面地址 */
	public String payUrl;
	/** 是否需要切换网络 */
	public String needChangeNet;
	/** 通知服务端时带回的信息 */
	public String resultInfo;

	@Override
	public OrderBeanRDO parseJSON(JSONObject json) {
		super.parseJSON(json);
		payUrl = json.optString("payUrl");
		needChangeNet = json.optString("needChangeNet");
		resultInfo = json.optString("resultInfo");
		return this;
	}
}
