/*
 * Runs an RDO recharge. orderEntry places the order on the caller's thread, registers a broadcast
 * receiver for the order, then hands the payment URL to the observer as a message. The receiver
 * waits for a "com.broadcast.recharge.rdo" broadcast carrying err_code and errdes, unregisters
 * itself, and on a background task maps the code to a result; only success leads to server
 * notification with retries. orderDestroy unregisters the receiver when no broadcast has arrived.
 */
package com.dalreren.recharge.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dalreren.recharge.bean.RechargeMsgResult;
import com.dalreren.recharge.logic.Observer;
import com.dalreren.recharge.net.RechargeAsyncTask;
import com.dalreren.recharge.netbean.OrderBeanRDO;
import com.dalreren.recharge.netbean.OrderNotifyBeanInfo;
import com.dalreren.recharge.netbean.PublicResBean;
import com.dalreren.recharge.utils.PayLog;
import com.dalreren.recharge.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * RDOSDK计费接口
 *
 */
public class SdkRDO extends AbsSdkPay {
    /**
     * Non-null only while a receiver is registered; set by registerRDOBroadcastReceiver and
     * cleared by unRegisterRDOBroadcastReceiver.
     */
    private BroadcastReceiver rdoBroadcastReceiver;

    public SdkRDO(Context context,
                         String type,
                         SdkPayListener listener) {
        super(context, type, listener);
    }

    private void registerRDOBroadcastReceiver(final OrderBeanRDO order) {
        rdoBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                String action = intent.getAction();
                if (TextUtils.isEmpty(action) || !action.equals("com.broadcast.recharge.rdo")) {
                    return;
                }
                // Unregistering first makes the receiver handle one broadcast per order; later
                // broadcasts for the same order are not received.
                unRegisterRDOBroadcastReceiver();
                new RechargeAsyncTask<Void, Void, PublicResBean>() {

                    @Override
                    protected PublicResBean doInBackground(Void... params) {
                        PublicResBean bean = null;
                        // A missing err_code reads as 99, which falls to the default branch and
                        // gives result 2.
                        int code = intent.getIntExtra("err_code", 99);
                        String msg = intent.getStringExtra("errdes");
                        int result;
                        // Codes map as 0 to 1, 1 or 2 to 4, and anything else to 2; only result 1
                        // notifies the server. For example, err_code 2 gives result 4 and an error
                        // bean with code 2 and the errdes text.
                        switch (code) {
                            case 0:
                                result = 1;
                                break;
                            case 1:
                            case 2:
                                result = 4;
                                break;
                            default:
                                result = 2;
                                break;
                        }
                        if (1 != result) {
                            bean = new PublicResBean().
                                    error(code, msg);
                        } else {
                            try {
                                ArrayList<HashMap<String,String>> list=new ArrayList<HashMap<String, String>>();
                                HashMap<String,String> map=new HashMap<String, String>();
                                map.put("orderNum",order.orderNum);
                                map.put("result",String.valueOf(result));
                                map.put("desc",msg);
                                map.put("resultInfo",order.resultInfo);
                                list.add(map);
                                PayLog.i("正在通知服务端");
                                listener.rechargeStatus(3, null);
                                // Up to three attempts, each after a 3-second wait, so at most
                                // about 9 seconds of sleep; the loop stops early on result "1" or
                                // on a reply that is not an OrderNotifyBeanInfo, including null,
                                // and otherwise returns the third reply.
                                for (int i = 0; i < 3; i++) {
                                    SystemClock.sleep(3000L);
                                    bean = notifyServer(type, list);
                                    if (bean != null && bean instanceof OrderNotifyBeanInfo) {
                                        OrderNotifyBeanInfo info = (OrderNotifyBeanInfo) bean;
                                        if (TextUtils.equals("1", info.result)) {
                                            PayLog.i("充值通知结果: " + info.toString());
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                PayLog.i("通知失败，通讯发生异常");
                                PayLog.printStackTrace(e);
                                // Any exception during notification becomes an error 12 bean,
                                // which onPostExecute then reports.
                                bean = new PublicResBean().error(12, e);
                            }
                        }
                        return bean;
                    }

                    @Override
                    protected void onPostExecute(PublicResBean result) {
                        super.onPostExecute(result);
                        // Success means pubStatus "0"; a null result goes to the status 6 branch
                        // and is still passed to onResult.
                        if (result != null && TextUtils.equals(result.pubStatus, "0")) {
                            listener.rechargeStatus(5, result);
                        } else {
                            listener.rechargeStatus(6, result);
                        }
                        listener.onResult(result);
                        if (result != null && result instanceof OrderNotifyBeanInfo) {
                            PayLog.i("响应数据：" + result);
                        } else {
                            PayLog.e("通知失败！");
                        }
                    }
                }.executeNew();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.broadcast.recharge.rdo");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered on mContext, so it must be removed either by a received broadcast or by
        // orderDestroy.
        mContext.registerReceiver(rdoBroadcastReceiver, filter);
    }

    private void unRegisterRDOBroadcastReceiver() {
        if (rdoBroadcastReceiver != null) {
            try {
                // Exceptions, such as for a receiver no longer registered, are ignored, and the
                // field is cleared in every case.
                mContext.unregisterReceiver(rdoBroadcastReceiver);
            } catch (Exception e) {

            }
            rdoBroadcastReceiver = null;
        }
    }

    @Override
    public void orderDestroy() {
        unRegisterRDOBroadcastReceiver();
    }

    @Override
    public void orderEntry(final String rechargeMoneyId,
                           final String phoneNum,
                           final HashMap<String,String> params,
                           Observer observer) {
        listener.rechargeStatus(1, null);
        // makeOrder runs on the caller's own thread here, with no background task.
        PublicResBean orderResBean = makeOrder(rechargeMoneyId, phoneNum, params);
        // A null order or a non-zero errorType ends with error 20 and status 2, as do the other
        // rejected cases below.
        if (orderResBean == null || orderResBean.errorType != 0) {
            listener.onResult(new PublicResBean().error(20, "下订单失败"));
            listener.rechargeStatus(2, orderResBean);
        } else {
            if ("0".equals(orderResBean.pubStatus)
                    && orderResBean instanceof OrderBeanRDO) {
                OrderBeanRDO orderBeanRDO = (OrderBeanRDO) orderResBean;
                setParamOrderNum(orderBeanRDO, params);
                // Without a payUrl the order cannot be shown, so it fails before any receiver is
                // registered.
                if (TextUtils.isEmpty(orderBeanRDO.payUrl)) {
                    listener.onResult(new PublicResBean().error(20, "下订单失败"));
                    listener.rechargeStatus(2, orderResBean);
                    return;
                }
                // The receiver is registered before the observer gets the URL, so a result
                // broadcast sent after the URL is opened is not missed.
                registerRDOBroadcastReceiver(orderBeanRDO);
                String url = orderBeanRDO.payUrl;
                String userPhoneNum = params.get(RechargeMsgResult.RECHARGE_SMS_PHONE_NUM);
                if (!TextUtils.isEmpty(userPhoneNum)) {
                    // The user's phone number is added to the URL only when params holds a
                    // non-empty value for it.
                    url = SystemUtils.putUrlValue(url, "phoneNum", userPhoneNum);
                }
                PayLog.d("payUrl:" + url);
                listener.rechargeStatus(3, orderBeanRDO);
                RechargeMsgResult result = new RechargeMsgResult(params);
                result.what=209;
                result.map.put("url",url);
                result.map.put("needChangeNet",orderBeanRDO.needChangeNet);
                observer.update(result);
            } else {
                listener.onResult(new PublicResBean().error(20, "下订单失败"));
                listener.rechargeStatus(2, orderResBean);
            }
        }
    }

}
