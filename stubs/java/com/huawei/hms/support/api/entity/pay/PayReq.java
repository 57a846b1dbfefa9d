package com.huawei.hms.support.api.entity.pay;

/**
 * Stand-in for Huawei HMS (a billing service that can't be had here): a payment request.
 */
public class PayReq {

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
}
