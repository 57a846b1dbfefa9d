/*
 * Runs an Alipay recharge. orderEntry places an order, and alipay hands its order string to
 * PayTask off the main thread. The raw result goes to a main-looper Handler, which builds a
 * one-entry map list from the result status and passes it to notifyServer. notifyServer reports it
 * to the server in a RechargeAsyncTask and then gives the outcome to the listener. The codes sent
 * to listener.rechargeStatus mark progress: 1 on entry, 2 when the order fails, 3 before paying, 4
 * while notifying, and 5 or 6 after the server replies.
 */
package com.dalreren.recharge.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.dalreren.recharge.logic.Observer;
import com.dalreren.recharge.net.RechargeAsyncTask;
import com.dalreren.recharge.netbean.ALIPayResult;
import com.dalreren.recharge.netbean.OrderBeanAlipay;
import com.dalreren.recharge.netbean.OrderNotifyBeanInfo;
import com.dalreren.recharge.netbean.PublicResBean;
import com.dalreren.recharge.utils.PayLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 充值管理-支付宝支付
 */
public class SdkAliPay extends AbsSdkPay{

	/** 支付宝支付结束的消息 */
	private static final int ALIPAY_MOBILE_PAY_FINISH = 1;

	// 支付宝充值--回调结果处理
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		// Bound to the main looper, so the result is handled and notifyServer starts on the main
		// thread, whichever thread ran the payment.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case ALIPAY_MOBILE_PAY_FINISH:
					Bundle data = msg.getData();
					String result = data.getString("result");
					String orderNum = data.getString("orderNum");
					ALIPayResult payResult = new ALIPayResult(result);
					/**
					 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
					 */
					String resultInfo = payResult.result; // 同步返回需要验签的信息
					String resultStatus = payResult.resultStatus;

					ArrayList<HashMap<String, String>> mapList = new ArrayList<HashMap<String, String>>();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("resultInfo", resultInfo);
					map.put("orderNum", orderNum);
					// Both 9000 and 8000 are recorded as result "1". Every other status, including
					// 6001 and 6002, is recorded as "2" with its code in desc.
					if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")) {
						if (TextUtils.equals(resultStatus, "9000")) {
							map.put("desc", "resultStatus=9000|支付成功");
						} else {
							map.put("desc", "resultStatus=8000|支付成功支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）");
						}
						map.put("result", "1");// 代表支付成功

						mapList.add(map);
						notifyServer(mapList, resultStatus);

					} else {
						map.put("desc", "resultStatus=" + resultStatus + "|支付宝支付错误");
						map.put("result", "2");// 代表支付错误
						mapList.add(map);
						notifyServer(mapList, resultStatus);
					}
					break;
				default:
					break;
			}
		}
	};


	public SdkAliPay(Context context, String type, SdkPayListener listener) {
		super(context, type, listener);
	}

	//充值入口
	@Override
	public void orderEntry(String rechargeMoneyId, String phoneNum, HashMap<String, String> params, Observer observer){
		// Progress code 1 is sent before any checks, so it is sent even if ordering fails.
		listener.rechargeStatus(1, null);

		//step1.下单接口
		PublicResBean orderBean = makeOrder(rechargeMoneyId, phoneNum, params);
		// A null bean or a nonzero errorType ends the flow with error 20 and progress code 2.
		if(orderBean == null || orderBean.errorType != 0){
			listener.onResult(new PublicResBean().error(20, "下订单失败"));
			listener.rechargeStatus(2, orderBean);
			return;
		}

		//STATUS==0 下订单成功，进入渠道支付
		if(!"0".equals(orderBean.pubStatus) || !(orderBean instanceof OrderBeanAlipay)){
			//下单失败，订单状态异常
			listener.onResult(new PublicResBean().error(20, "下订单失败"));
			listener.rechargeStatus(2, orderBean);
			return;
		}

		OrderBeanAlipay alipayOrder = (OrderBeanAlipay) orderBean;
		setParamOrderNum(alipayOrder, params);
		alipay(alipayOrder);

	}

	private void alipay(final OrderBeanAlipay alipayOrder) {
		//step2.调用支付渠道接口
		listener.rechargeStatus(3, alipayOrder);

		// Here the listener gets error 20 without progress code 2, although code 3 was already
		// sent.
		if (alipayOrder == null || TextUtils.isEmpty(alipayOrder.orderInfo)) {
			listener.onResult(new PublicResBean().error(20, "下订单失败"));
			return;
		}

		// mContext must be an Activity, or the cast inside run throws.
		final Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				//支付宝支付
				PayTask alipay = new PayTask((Activity) mContext);
				// PayTask.pay blocks until the user finishes in the Alipay flow, so it must not
				// run on the main thread.
				String result = alipay.pay(alipayOrder.orderInfo, true);

				Message msg = new Message();
				msg.what = ALIPAY_MOBILE_PAY_FINISH;
				Bundle bundle = new Bundle();
				bundle.putString("result",result);
				bundle.putString("orderNum",alipayOrder.orderNum);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		};

		// On the main thread a new thread is started. On any other thread the runnable runs inline
		// and blocks the caller.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} else {
			payRunnable.run();
		}
	}

	/**
	 * Nothing to release.
	 */
	@Override
	public void orderDestroy() {

	}

	//step3.调用通知接口
	private void notifyServer(final ArrayList<HashMap<String, String>> mapArrayList, final String resultStatus){
		// Cancel (6001) and network error (6002) are reported at once. onPostExecute then skips
		// onResult for these, so the listener gets one result either way.
		if(TextUtils.equals(resultStatus, "6001")){//6001--用户取消
			listener.onResult(new PublicResBean().error(2, "用户中途取消", "取消支付"));
		}else if(TextUtils.equals(resultStatus, "6002")){//6002--网络连接出错
			listener.onResult(new PublicResBean().error(14, "网络连接出错", "网络连接出错，请重试"));
		}

		new RechargeAsyncTask<Void, Void, PublicResBean>(){
			@Override
			protected PublicResBean doInBackground(Void... params) {
				PayLog.i("正在通知服务端");
				// Progress code 4 is sent from the background thread.
				if(!TextUtils.equals(resultStatus, "6001") && !TextUtils.equals(resultStatus, "6002")){
					listener.rechargeStatus(4, null);
				}
				// Calls the two-argument notifyServer, passing this payment's type.
				return notifyServer(type, mapArrayList);
			}

			@Override
			protected void onPostExecute(PublicResBean bean) {
				super.onPostExecute(bean);
				if(!TextUtils.equals(resultStatus, "6001") && !TextUtils.equals(resultStatus, "6002")){
					// A pubStatus of "0" counts as success (code 5). A null bean or any other
					// status gives code 6.
					if(bean != null && TextUtils.equals(bean.pubStatus, "0")){
						listener.rechargeStatus(5, bean);
					}else{
						listener.rechargeStatus(6, bean);
					}

					//step4.返回支付结果
					listener.onResult(bean);
				}


				// Only logs the reply. The listener was already told above.
				if(bean != null && bean instanceof OrderNotifyBeanInfo){
					PayLog.i("响应数据：" + bean);
				}else{
					PayLog.e("通知失败！");
				}

			};
		}.executeNew();
	}

}
