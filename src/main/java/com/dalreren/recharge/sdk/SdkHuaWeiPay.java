/*
 * Runs one Huawei HMS payment for a recharge. orderEntry places the order on a background task,
 * and startPay checks the returned order, keeps it in payBean, then builds and connects a
 * HuaweiApiClient. When the client connects, onConnected hands the waiting order to pay, which
 * asks HMS for a payment and launches its screen under REQ_CODE_PAY. The hosting activity must
 * forward onActivityResult here: the resolve-error code retries the connection, and anything else
 * goes to handlePayPResult, which on success notifies the server with the orderNum saved by
 * orderEntry.
 */
package com.dalreren.recharge.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;

import com.dalreren.recharge.logic.Observer;
import com.dalreren.recharge.net.RechargeAsyncTask;
import com.dalreren.recharge.netbean.OrderBeanHuaWeiPay;
import com.dalreren.recharge.netbean.OrderNotifyBeanInfo;
import com.dalreren.recharge.netbean.PublicResBean;
import com.dalreren.recharge.utils.PayLog;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.HuaweiPay;
import com.huawei.hms.support.api.pay.PayResult;
import com.huawei.hms.support.api.pay.PayResultInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 华为sdk计费类
 *
 */
public class SdkHuaWeiPay extends AbsSdkPay {

    /**
     * Request code given to startResolutionForResult in pay and matched in handlePayPResult; it
     * must differ from REQUEST_HMS_RESOLVE_ERROR because onActivityResult routes on this value.
     */
    private final int REQ_CODE_PAY = 4001;//支付请求payRequest
    private static final int REQUEST_HMS_RESOLVE_ERROR = 1000;// huawei支付调用解决方案
    /**
     * Extra read from the resolve-error result intent; a missing extra reads as 0, which
     * onActivityResult treats as a resolved error and reconnects.
     */
    private static final String EXTRA_RESULT = "intent.extra.RESULT";//调用解决方案返回的结果
    private Activity mActivity;
    /**
     * Rebuilt by every initHuaweiApiClient call and null until startPay accepts an order, which is
     * why orderDestroy checks for null.
     */
    private HuaweiApiClient client; // 华为Api客户端

    /**
     * The caller's map from orderEntry, written with "more_desc" on failures and after
     * notification; it is null until orderEntry runs, so startPay and notifyServer rely on
     * orderEntry being called first.
     */
    HashMap<String, String> params;
    /**
     * Set in orderEntry and read when handlePayPResult builds the success notification for the
     * server.
     */
    private String orderNum;
    /**
     * Holds the order between startPay and onConnected; onConnected clears it after one pay call
     * so that a later reconnect does not start a second payment.
     */
    private OrderBeanHuaWeiPay payBean;//连接成功后要支付的订单

    public SdkHuaWeiPay(Activity context,
                               String type,
                               SdkPayListener listener) {
        super(context, type, listener);
        this.mActivity=context;
    }

    // 整理请求参数
    private PayReq createPayReq(OrderBeanHuaWeiPay orderBeanHuaWeiPay) {
        // Every field is copied as the order bean holds it, with no conversion, so the
        // server-built order alone decides what HMS receives.
        PayReq payReq = new PayReq();
        // 以下参数由SP侧后台返回
        payReq.productName = orderBeanHuaWeiPay.productName;
        payReq.productDesc = orderBeanHuaWeiPay.productDesc;
        payReq.applicationID = orderBeanHuaWeiPay.applicationID;
        payReq.requestId = orderBeanHuaWeiPay.requestId;
        payReq.amount = orderBeanHuaWeiPay.amount;
        payReq.merchantId = orderBeanHuaWeiPay.merchantId;
        payReq.merchantName = orderBeanHuaWeiPay.merchantName;
        payReq.sdkChannel = orderBeanHuaWeiPay.sdkChannel;
        payReq.url = orderBeanHuaWeiPay.url;
        payReq.sign = orderBeanHuaWeiPay.sign;
        payReq.serviceCatalog = orderBeanHuaWeiPay.serviceCatalog;
        payReq.extReserved = orderBeanHuaWeiPay.extReserved;
        return payReq;
    }

    // 注册的连接回调和连接失败回调
    private void initHuaweiApiClient() {
        // Only the pay API is added; connect() at the end only starts the connection, and the
        // outcome arrives through the two listeners registered here.
        client =
                new HuaweiApiClient.Builder(mActivity)
                        .addApi(HuaweiPay.PAY_API)
                        .addOnConnectionFailedListener(
                                new HuaweiApiClient.OnConnectionFailedListener() {

                                    @Override
                                    public void onConnectionFailed(ConnectionResult connectionResult) {
                                        PayLog.e(
                                                "HuaweiApiClient连接失败，错误码："
                                                        + connectionResult.getErrorCode());
                                        // A user-resolvable error is handed to HMS to show a
                                        // resolution screen whose result returns through
                                        // onActivityResult under REQUEST_HMS_RESOLVE_ERROR; any
                                        // other error ends the payment at once with error 10.
                                        if (HuaweiApiAvailability.getInstance()
                                                .isUserResolvableError(connectionResult.getErrorCode())) {
                                            final int errorCode = connectionResult.getErrorCode();
                                            // resolveError starts a screen from mActivity, so the
                                            // call is posted to the activity's UI thread.
                                            mActivity.runOnUiThread(
                                                    new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            HuaweiApiAvailability
                                                                    .getInstance()
                                                                    .resolveError(
                                                                            mActivity, errorCode, REQUEST_HMS_RESOLVE_ERROR);
                                                        }
                                                    });
                                        } else {
                                            PublicResBean bean = new PublicResBean().error(
                                                    10
                                                    , "code:" + connectionResult.getErrorCode() + ",华为华为移动服务连接失败",
                                                    "支付初始化失败，请稍后再试");
                                            listener.onResult(bean);
                                        }
                                    }
                                }
                        )
                        .addConnectionCallbacks(
                                new HuaweiApiClient.ConnectionCallbacks() {

                                    @Override
                                    public void onConnected() {
                                        PayLog.d("HuaweiApiClient 连接成功");
                                        // Pays only when an order is waiting; a reconnect after a
                                        // resolved error also arrives here and then starts the
                                        // payment that was waiting.
                                        if (payBean != null) {
                                            pay(payBean);
                                            payBean = null;
                                        }
                                    }

                                    @Override
                                    public void onConnectionSuspended(int cause) {
                                        PayLog.e("HuaweiApiClient 连接断开" + cause);
                                        // A suspended connection is reported to the listener as a
                                        // final error result.
                                        PublicResBean bean = new PublicResBean().error(
                                                10
                                                , "HuaweiApiClient 连接断开"
                                                        + cause
                                                , "支付服务连接断开，请稍后再试");
                                        listener.onResult(bean);
                                    }
                                }
                        )
                        .build();
        client.connect();
    }

    /**
     * Reports the client-side result to the server in the background; with isCallBack true it also
     * sends the listener its status updates and final onResult, while with false it only logs.
     */
    private void notifyServer(final ArrayList<HashMap<String, String>> mapArrayList, final boolean isCallBack) {
        new RechargeAsyncTask<Void, Void, PublicResBean>() {

            @Override
            protected PublicResBean doInBackground(Void... params) {
                PayLog.i("正在通知服务端");
                if (isCallBack) {
                    listener.rechargeStatus(4, null);
                }
                return notifyServer(type, mapArrayList, 2);
            }

            @Override
            protected void onPostExecute(PublicResBean result) {
                super.onPostExecute(result);
                if (isCallBack) {
                    // Success means a non-null result with pubStatus "0"; a null result or any
                    // other status takes the status 6 branch.
                    if (result != null && TextUtils.equals(result.pubStatus, "0")) {
                        listener.rechargeStatus(5, result);
                    } else {
                        listener.rechargeStatus(6, result);
                    }
                    // The step log is put into params before onResult so the listener sees it with
                    // the result.
                    SdkHuaWeiPay.this.params.put("more_desc", getStepStr());
                    listener.onResult(result);
                }
                // Logging only: a result that is not an OrderNotifyBeanInfo is logged as a failure
                // even when the branch above reported success.
                if (result != null && result instanceof OrderNotifyBeanInfo) {
                    PayLog.i("响应数据：" + result);
                } else {
                    PayLog.e("通知失败！");
                }
            }
        }.executeNew();
    }

    private void pay(OrderBeanHuaWeiPay orderBeanHuaWeiPay) {

        // pay runs from onConnected, yet the client may disconnect before this call, so the state
        // is checked again instead of assumed.
        if (false == client.isConnected()) {
            PayLog.e("支付失败，原因：HuaweiApiClient未连接");
            PublicResBean bean = new PublicResBean().error(
                    10,
                    "支付失败，原因：HuaweiApiClient未连接",
                    "支付服务未连上，请稍后再试");
            listener.onResult(bean);
        } else {
            HuaweiPay.HuaweiPayApi.pay(client, createPayReq(orderBeanHuaWeiPay))
                    .setResultCallback(
                            new ResultCallback<PayResult>() {
                                @Override
                                public void onResult(PayResult payResult) {
                                    Status status = payResult.getStatus();
                                    // Only status code 0 launches the HMS payment screen; the
                                    // final outcome comes back later through onActivityResult with
                                    // REQ_CODE_PAY, not through this callback.
                                    if (status.getStatusCode() == 0) {
                                        try {
                                            status.startResolutionForResult(mActivity, REQ_CODE_PAY);
                                        } catch (IntentSender.SendIntentException exception) {
                                            // A failed launch is only logged; the listener gets no
                                            // onResult on this path.
                                            PayLog.e("启动支付失败" + exception.getMessage());
                                        }
                                    } else {
                                        PayLog.e("支付失败，原因 :" + status.getStatusCode());
                                        listener.onResult(new PublicResBean().error(
                                                2
                                                , "支付失败，原因 :" + status.getStatusCode()
                                                , "支付失败，请重试"));
                                    }
                                }
                            }
                    );
        }
    }

    private void startPay(final OrderBeanHuaWeiPay huaWeiPayBean) {
        // Status 3 is reported before validation, so the listener sees it even for an order that
        // is then rejected.
        listener.rechargeStatus(3, huaWeiPayBean);

        // applicationID, merchantId and sign must all be non-empty; otherwise no client is created
        // and the order fails with error 20.
        if (huaWeiPayBean != null
                && !TextUtils.isEmpty(huaWeiPayBean.applicationID)
                && !TextUtils.isEmpty(huaWeiPayBean.merchantId)
                && !TextUtils.isEmpty(huaWeiPayBean.sign)) {
            listener.stautsChange(1, "正在支付...");
            // payBean must be set before initHuaweiApiClient, since onConnected reads it once the
            // connection is made.
            payBean = huaWeiPayBean;
            initHuaweiApiClient();
        } else {
            // String concatenation turns a null bean into the text "null", so this branch is also
            // reached without a null-pointer exception.
            addStep("_支付失败，有个参数为空,json:" + huaWeiPayBean);
            params.put("more_desc", getStepStr());
            listener.onResult(new PublicResBean().error(20, "下订单失败"));
        }
    }

    @Override
    public void orderDestroy() {
        // client stays null when startPay never accepted an order, and then there is nothing to
        // disconnect.
        if (client != null) {
            client.disconnect();
        }
    }

    @Override
    public void orderEntry(final String rechargeMoneyId,
                           final String phoneNum,
                           final HashMap<String,String> params,
                           Observer observer) {
        // Kept so that startPay and notifyServer can later write "more_desc" into the caller's
        // map.
        this.params = params;
        listener.rechargeStatus(1, null);
        new RechargeAsyncTask<Void, Void, PublicResBean>() {

            @Override
            protected PublicResBean doInBackground(Void... voids) {
                return makeOrder(rechargeMoneyId, phoneNum, params);
            }

            @Override
            protected void onPostExecute(PublicResBean order) {
                super.onPostExecute(order);
                // An order is used only when errorType is 0, pubStatus is "0" and the bean is an
                // OrderBeanHuaWeiPay; for example, pubStatus "1" falls to the else branch, and
                // every rejected case gives the same error 20 result plus status 2.
                if (order != null && order.errorType == 0) {
                    if ("0".equals(order.pubStatus) && order instanceof OrderBeanHuaWeiPay) {
                        OrderBeanHuaWeiPay orderBeanHuaWeiPay = (OrderBeanHuaWeiPay) order;
                        setParamOrderNum(orderBeanHuaWeiPay, params);
                        startPay(orderBeanHuaWeiPay);
                        // handlePayPResult puts this number into the success notification it sends
                        // to the server.
                        orderNum = orderBeanHuaWeiPay.orderNum;
                        return;
                    } else {
                        params.put("more_desc", getStepStr());
                        listener.onResult(new PublicResBean().error(20, "下订单失败"));
                        listener.rechargeStatus(2, order);
                    }
                } else {
                    params.put("more_desc", getStepStr());
                    listener.onResult(new PublicResBean().error(20, "下订单失败"));
                    listener.rechargeStatus(2, order);
                }
            }
        }.executeNew();
    }

    @Override
    public void wechatPayOpened() {
        addStep("_微信界面跳转成功");
    }

    /**
     * 华为的activity回调
     */
    public void handlePayPResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are ignored here.
        if (requestCode == REQ_CODE_PAY) {
            PayResultInfo payResultInfoFromIntent = null;
            if (resultCode == Activity.RESULT_OK) {
                payResultInfoFromIntent = HuaweiPay.HuaweiPayApi.getPayResultInfoFromIntent(data);
                if (payResultInfoFromIntent != null) {
                    // Return code 0 builds one notification entry with orderNum, an empty
                    // resultInfo, result "1" and a description; isCallBack true means the
                    // listener's final result comes from the server reply.
                    if (payResultInfoFromIntent.getReturnCode() == 0) {
                            PayLog.d("支付/订阅成功，开始服务器订单通知");
                            ArrayList<HashMap<String,String>> list=new ArrayList<HashMap<String, String>>();
                            HashMap<String,String> map=new HashMap<String, String>();
                            map.put("orderNum",orderNum);
                            map.put("resultInfo","");
                            map.put("result",String.valueOf(1));
                            map.put("desc","客户端返回支付成功");
                            list.add(map);
                            notifyServer(list,true);
                    } else if (TextUtils.equals("30000", String.valueOf(payResultInfoFromIntent.getReturnCode()))) {
                        PayLog.d("支付失败：用户取消" + payResultInfoFromIntent.getErrMsg());
                        PublicResBean bean = new PublicResBean().error(
                                2
                                , "用户中途取消"
                                , "取消支付");
                        listener.onResult(bean);
                    } else {
                        PayLog.d("支付失败：" + payResultInfoFromIntent.getErrMsg());
                        PublicResBean bean = new PublicResBean().error(
                                2
                                , "三方支付失败信息：" + payResultInfoFromIntent.getErrMsg()
                                , TextUtils.isEmpty(payResultInfoFromIntent.getErrMsg()) ? "支付失败，请重试" : payResultInfoFromIntent.getErrMsg());
                        listener.onResult(bean);
                    }
                } else {
                    // RESULT_OK was returned but the intent carried no pay result info, so an
                    // error 18 result is sent.
                    PublicResBean bean = new PublicResBean().error(
                            18
                            , "三方支付失败信息："
                    );
                    listener.onResult(bean);
                }
            } else {
                // Every resultCode other than RESULT_OK, including a cancelled screen, ends here
                // with error 18.
                PayLog.d("resultCode为0, 用户未登录 CP可以处理用户不登录事件");
                PublicResBean bean = new PublicResBean().error(
                        18
                        , "resultCode为0, 用户未登录");
                listener.onResult(bean);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_HMS_RESOLVE_ERROR) {
            if (resultCode == Activity.RESULT_OK) {
                int result = data.getIntExtra(EXTRA_RESULT, 0);
                if (result == 0) {
                    PayLog.d("错误成功解决");
                    // 建议在成功解决后重新调用连接接口。
                    if (!client.isConnecting() && !client.isConnected()) {
                        client.connect();
                    }
                } else {
                    // Per their log texts, 13 and 8 only change what is logged; every non-zero
                    // result ends the payment with the same error 10.
                    if (result == 13) {
                        PayLog.d("解决错误过程被用户取消");
                    } else if (result == 8) {
                        PayLog.d("发生内部错误，重试可以解决");
                        // 建议稍后重试。
                    } else {
                        // 这里处理其它错误
                        PayLog.d("未知返回码");
                    }
                    PublicResBean bean = new PublicResBean().error(
                            10
                            , "code:" + result + ",华为华为移动服务连接失败"
                            , "支付服务连接失败，请稍后再试");
                    listener.onResult(bean);
                }
            } else {
                PayLog.d("调用解决方案发生错误");
                PublicResBean bean = new PublicResBean().error(
                        10
                        , "code:result,华为华为移动服务连接失败"
                        , "支付服务连接失败，请稍后再试");
                listener.onResult(bean);
            }
        } else {
            // Every other request code is passed on, and handlePayPResult itself reacts only to
            // REQ_CODE_PAY.
            handlePayPResult(requestCode, resultCode, data);
        }
    }
}
