/*
 * Base for recharge channels: a subclass's orderEntry gets a channel-specific order from
 * makeOrder, pays, then reports the outcome through notifyServer. Both calls post JSON to the
 * server and return either a parsed reply or an error bean; they never throw. Every step appends a
 * short marker to one builder kept per instance, and notifyServer sends the whole trail as
 * more_desc, so the server sees the ordering steps and every notify attempt.
 */
package com.dalreren.recharge.sdk;

import android.content.Context;
import android.content.Intent;

import com.dalreren.recharge.logic.Observer;
import com.dalreren.recharge.netbean.OrderBean;
import com.dalreren.recharge.netbean.OrderBeanAlipay;
import com.dalreren.recharge.netbean.OrderBeanHuaWeiPay;
import com.dalreren.recharge.netbean.OrderBeanRDO;
import com.dalreren.recharge.netbean.OrderNotifyBeanInfo;
import com.dalreren.recharge.netbean.PublicResBean;
import com.dalreren.recharge.utils.PayLog;
import com.dalreren.recharge.utils.SystemUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 充值渠道的基类：下单、通知服务端、记录步骤
 */
public abstract class AbsSdkPay {

	protected Context mContext;
	protected String type;
	protected SdkPayListener listener;
	/**
	 * Accumulates across all calls on this instance; nothing here clears it.
	 */
	private final StringBuilder steps = new StringBuilder();

	public AbsSdkPay(Context context, String type, SdkPayListener listener) {
		this.mContext = context;
		this.type = type;
		this.listener = listener;
	}

	//充值入口
	public abstract void orderEntry(String rechargeMoneyId, String phoneNum, HashMap<String, String> params, Observer observer);

	public abstract void orderDestroy();

	public void wechatPayOpened() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** 下单：向服务端要本渠道的订单，失败时返回错误 */
	protected PublicResBean makeOrder(String rechargeMoneyId, String phoneNum, HashMap<String, String> params) {
		addStep("_下单" + rechargeMoneyId);
		try {
			// The caller's params form the base request; type, moneyId and phoneNum then overwrite
			// any keys with the same names.
			JSONObject request = new JSONObject(params == null ? new HashMap<String, String>() : params);
			request.put("type", type).put("moneyId", rechargeMoneyId).put("phoneNum", phoneNum);
			JSONObject answer = new JSONObject(SystemUtils.post(SystemUtils.getServerUrl() + "recharge/order", request.toString()));
			// The reply class depends on the subclass: SdkAliPay and SdkHuaWeiPay get their own,
			// and every other channel gets OrderBeanRDO.
			OrderBean order = this instanceof SdkAliPay ? new OrderBeanAlipay()
					: this instanceof SdkHuaWeiPay ? new OrderBeanHuaWeiPay() : new OrderBeanRDO();
			addStep("_下单应答" + answer.optString("status"));
			return order.parseJSON(answer);
		} catch (Exception e) {
			PayLog.printStackTrace(e);
			addStep("_下单异常");
			// Network, HTTP and JSON failures all become errorType 12 carrying the exception text,
			// so callers check the bean instead of catching.
			return new PublicResBean().error(12, e);
		}
	}

	protected void setParamOrderNum(OrderBean order, HashMap<String, String> params) {
		// Writes the order number into the caller's map, which lets the caller read it after
		// orderEntry; a null map throws.
		params.put("orderNum", order.orderNum);
	}

	/** 通知服务端支付结果 */
	protected PublicResBean notifyServer(String type, ArrayList<HashMap<String, String>> list) {
		return notifyServer(type, list, 1);
	}

	/** 通知服务端支付结果，通讯失败时最多尝试 tryCount 次 */
	protected PublicResBean notifyServer(String type, ArrayList<HashMap<String, String>> list, int tryCount) {
		PublicResBean bean = null;
		// A failed attempt is retried at once with no delay, and the first reply that parses is
		// returned whatever its status. E.g. tryCount 3 with two failures returns the third reply;
		// tryCount 0 returns null.
		for (int i = 0; i < tryCount; i++) {
			addStep("_通知" + (i + 1));
			try {
				// more_desc is rebuilt on each attempt, so it includes this attempt's marker.
				JSONObject request = new JSONObject().put("type", type).put("orders", new JSONArray(list))
						.put("more_desc", getStepStr());
				return new OrderNotifyBeanInfo().parseJSON(
						new JSONObject(SystemUtils.post(SystemUtils.getServerUrl() + "recharge/notify", request.toString())));
			} catch (Exception e) {
				PayLog.printStackTrace(e);
				bean = new PublicResBean().error(12, e);
			}
		}
		return bean;
	}

	protected void addStep(String step) {
		steps.append(step);
	}

	protected String getStepStr() {
		return steps.toString();
	}
}
