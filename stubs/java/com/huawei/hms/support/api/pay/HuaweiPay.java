package com.huawei.hms.support.api.pay;

import android.content.Intent;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.pay.PayReq;

/**
 * Stand-in for Huawei HMS pay (a billing service that can't be had here). pay() answers status 0
 * with the pay screen's Intent on a connected client; the pay screen pays nothing: the result read
 * from the Intent it returns is 30000 (cancelled) unless that Intent carries a "returnCode", which
 * only a test puts there.
 */
public class HuaweiPay {

	public static final Object PAY_API = new Object();

	public static final String ACTION_PAY = "com.huawei.hms.action.PAY";

	public static class HuaweiPayApi {

		/**
		 * Never contacts HMS.
		 */
		public static PendingResult<PayResult> pay(HuaweiApiClient client, PayReq req) {
			if (!client.isConnected()) {
				return new PendingResult<PayResult>(new PayResult(new Status(907135003, null)));
			}
			Intent screen = new Intent(ACTION_PAY).putExtra("requestId", req.requestId)
					.putExtra("amount", req.amount).putExtra("productName", req.productName);
			return new PendingResult<PayResult>(new PayResult(new Status(0, screen)));
		}

		/**
		 * Reads only returnCode and errMsg; real HMS result info also carries the order id and a
		 * signature.
		 */
		public static PayResultInfo getPayResultInfoFromIntent(Intent data) {
			if (data == null) {
				return null;
			}
			return new PayResultInfo(data.getIntExtra("returnCode", 30000), data.getStringExtra("errMsg"));
		}
	}
}
