/*
 * Huawei order reply: parses the common order fields first, then reads each payment parameter by
 * its own JSON key, so an absent key becomes an empty string rather than null.
 */
package com.dalreren.recharge.netbean;

import org.json.JSONObject;

/**
 * 华为支付的订单，字段即 PayReq 的参数
 */
public class OrderBeanHuaWeiPay extends OrderBean {

	public String productName;
	public String productDesc;
	public String applicationID;
	public String requestId;
	public String amount;
	public String merchantId;
	public String merchantName;
	public String sdkChannel;
	public String url;
	public String sign;
	public String serviceCatalog;
	public String extReserved;

	@Override
	public OrderBeanHuaWeiPay parseJSON(JSONObject json) {
		// The parent parse sets status, msg and orderNum on this same object before the Huawei
		// fields are read.
		super.parseJSON(json);
		productName = json.optString("productName");
		productDesc = json.optString("productDesc");
		applicationID = json.optString("applicationID");
		requestId = json.optString("requestId");
		amount = json.optString("amount");
		merchantId = json.optString("merchantId");
		merchantName = json.optString("merchantName");
		sdkChannel = json.optString("sdkChannel");
		url = json.optString("url");
		sign = json.optString("sign");
		serviceCatalog = json.optString("serviceCatalog");
		extReserved = json.optString("extReserved");
		return this;
	}

	/**
	 * For log lines: prints the order number, application and merchant ids, amount and sign, and
	 * leaves out product text, URLs, channel and reserved data.
	 */
	@Override
	public String toString() {
		return "{orderNum=" + orderNum + ", applicationID=" + applicationID + ", merchantId=" + merchantId
				+ ", amount=" + amount + ", sign=" + sign + "}";
	}
}
