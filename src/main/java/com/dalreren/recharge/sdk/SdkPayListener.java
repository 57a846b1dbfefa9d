package com.dalreren.recharge.sdk;

import com.dalreren.recharge.netbean.PublicResBean;

/**
 * 充值结果回调，由调用方实现
 */
public interface SdkPayListener {

	/** 充值过程的状态：1 开始下单，2 下单失败，3 进入支付渠道，4 通知服务端，5 通知成功，6 通知失败 */
	void rechargeStatus(int status, PublicResBean bean);

	/** 充值的最终结果 */
	void onResult(PublicResBean bean);

	/** 提示文字的变化 */
	void stautsChange(int status, String msg);
}
