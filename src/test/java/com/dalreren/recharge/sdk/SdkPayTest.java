/*
 * Drives SdkAliPay, SdkHuaWeiPay and SdkRDO from order to final result against a StubServer
 * started for each test, with this class acting as both listener and observer. Callbacks can
 * arrive on other threads, so they go into copy-on-write lists that are checked after await. Each
 * test compares the recorded status sequence with the one described in SdkPayListener, and asks
 * the server what it recorded for the order number that orderEntry wrote into params.
 */
package com.dalreren.recharge.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alipay.sdk.app.PayTask;
import com.dalreren.recharge.bean.RechargeMsgResult;
import com.dalreren.recharge.logic.Observer;
import com.dalreren.recharge.netbean.OrderNotifyBeanInfo;
import com.dalreren.recharge.netbean.PublicResBean;
import com.huawei.hms.support.api.pay.HuaweiPay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.StubServer;

import static com.tormedex.MainThread.await;
import static com.tormedex.MainThread.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 充值库的三个渠道，各自从下单到结果，对着本机的服务端替身和计费替身；本类即调用方的监听和观察者 */
@RunWith(RobolectricTestRunner.class)
public class SdkPayTest implements SdkPayListener, Observer {

	private StubServer server;
	private Activity activity;
	/**
	 * Listener status codes in arrival order, compared as whole sequences.
	 */
	private final List<Integer> statuses = new CopyOnWriteArrayList<>();
	private final List<PublicResBean> results = new CopyOnWriteArrayList<>();
	private final List<String> changes = new CopyOnWriteArrayList<>();
	private RechargeMsgResult message;
	/**
	 * Shared with orderEntry, which writes orderNum here; reported() reads it back.
	 */
	private final HashMap<String, String> params = new HashMap<>();

	@Before
	public void startServer() throws Exception {
		server = new StubServer(0);
		// Set before any channel runs, because SystemUtils reads the property on every request.
		System.setProperty("zzsc.server", server.url());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		// Puts the PayTask result back to 6001, so a status set in one test doesn't leak into the
		// next.
		PayTask.setResultStatus("6001");
		System.clearProperty("zzsc.server");
		server.stop();
	}

	@Override
	public void rechargeStatus(int status, PublicResBean bean) {
		statuses.add(status);
	}

	@Override
	public void onResult(PublicResBean bean) {
		results.add(bean);
	}

	@Override
	public void stautsChange(int status, String msg) {
		changes.add(msg);
	}

	@Override
	public void update(RechargeMsgResult result) {
		message = result;
	}

	private PublicResBean last() {
		// The latest result; throws when none has arrived yet.
		return results.get(results.size() - 1);
	}

	private String reported() {
		// What the server recorded for the current order, "" when nothing was reported.
		return server.reported(params.get("orderNum"));
	}

	@Test
	public void alipayPaidIsReportedToTheServer() throws Exception {
		PayTask.setResultStatus("9000");
		new SdkAliPay(activity, "alipay", this).orderEntry("1", "", params, this);
		// Ordering and the handoff to the pay channel, statuses 1 and 3, happen before orderEntry
		// returns; notification comes later.
		assertEquals(List.of(1, 3), statuses);

		await(() -> !results.isEmpty());
		// Notify (4) and notify success (5) follow once the result is in.
		assertEquals(List.of(1, 3, 4, 5), statuses);
		assertEquals("1", ((OrderNotifyBeanInfo) results.get(0)).result);
		assertEquals("1", reported());
	}

	@Test
	public void alipayUnpaidIsCancelledAtOnceAndAFailedOrderStops() throws Exception {
		// Runs with the PayTask status reset in @After, so no payment is made.
		new SdkAliPay(activity, "alipay", this).orderEntry("1", "", params, this);
		await(() -> !results.isEmpty());
		// The listener gets errorType 2 first, and the server report arrives separately, so it is
		// awaited on its own.
		assertEquals(2, results.get(0).errorType);
		await(() -> "2".equals(reported()));
		// After idle(1) the report must still be "2" with a single result and no status past 3:
		// the unpaid path reports once and stops.
		idle(1);
		assertEquals("2", reported());
		assertEquals(1, results.size());
		assertEquals(List.of(1, 3), statuses);

		statuses.clear();
		// Amount id 99 makes ordering fail; the result arrives before orderEntry returns, with
		// errorType 20 and statuses 1, 2 and no pay step.
		new SdkAliPay(activity, "alipay", this).orderEntry("99", "", new HashMap<String, String>(), this);
		assertEquals(20, last().errorType);
		assertEquals(List.of(1, 2), statuses);
	}

	@Test
	public void huaweiPaysThroughThePayScreen() throws Exception {
		SdkHuaWeiPay pay = new SdkHuaWeiPay(activity, "huawei", this);
		pay.orderEntry("2", "", params, this);
		// Status 3 marks that the Huawei pay screen has been requested.
		await(() -> statuses.contains(3));
		assertEquals(List.of("正在支付..."), changes);
		// 连上即支付
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		// The pay screen is started for result with request code 4001 and the Huawei pay action.
		assertEquals(4001, screen.requestCode);
		assertEquals(HuaweiPay.ACTION_PAY, screen.intent.getAction());

		// The same intent without returnCode gives errorType 2, and a cancelled screen gives 18;
		// neither reaches the server.
		pay.onActivityResult(4001, Activity.RESULT_OK, screen.intent);
		assertEquals(2, last().errorType);
		pay.onActivityResult(4001, Activity.RESULT_CANCELED, null);
		assertEquals(18, last().errorType);
		assertEquals("", reported());

		// Only RESULT_OK with returnCode 0 counts as paid: the server is notified, and the third
		// result is the notify reply with result "1".
		pay.onActivityResult(4001, Activity.RESULT_OK, new Intent(screen.intent).putExtra("returnCode", 0));
		await(() -> results.size() == 3);
		assertEquals("1", ((OrderNotifyBeanInfo) last()).result);
		// The failed returns added no statuses, so the sequence is the same as for a clean
		// payment.
		assertEquals(List.of(1, 3, 4, 5), statuses);
		assertEquals("1", reported());
	}

	@Test
	public void huaweiNeedsASignedOrderAndAConnectedClient() throws Exception {
		// 给别的渠道下的单没有华为的签名
		new SdkHuaWeiPay(activity, "rdo", this).orderEntry("2", "", params, this);
		// The order fails only after the background work runs, as errorType 20.
		await(() -> !results.isEmpty());
		assertEquals(20, last().errorType);

		SdkHuaWeiPay pay = new SdkHuaWeiPay(activity, "huawei", this);
		pay.orderEntry("2", "", params, this);
		// One status text change means payment started and the 4001 screen was requested.
		await(() -> changes.size() == 1);
		assertEquals(4001, shadowOf(activity).getNextStartedActivityForResult().requestCode);

		// 重新连上不再支付第二次
		pay.orderDestroy();
		// Request code 1000 with intent.extra.RESULT 0 is the connection result; after
		// orderDestroy it must not lead to a second pay screen, even after idle(2).
		pay.onActivityResult(1000, Activity.RESULT_OK, new Intent().putExtra("intent.extra.RESULT", 0));
		idle(2);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		// A cancelled 1000 request produces one more result, errorType 10, bringing the count to
		// two.
		pay.onActivityResult(1000, Activity.RESULT_CANCELED, null);
		assertEquals(2, results.size());
		assertEquals(10, last().errorType);
	}

	@Test
	public void rdoOpensThePayPageAndReportsTheCarrierResult() throws Exception {
		// The SMS phone number is given both in params and as the phoneNum argument.
		params.put(RechargeMsgResult.RECHARGE_SMS_PHONE_NUM, "13800000000");
		new SdkRDO(activity, "rdo", this).orderEntry("1", "13800000000", params, this);
		// The RDO channel hands the pay page to the screen through the observer before orderEntry
		// returns, with what 209.
		assertEquals(209, message.what);
		Uri url = Uri.parse(message.map.get("url"));
		// The page URL sits under the server's page/rdo_pay path and carries the phone number as a
		// query parameter.
		assertTrue(url.toString().startsWith(server.url() + "page/rdo_pay?"));
		assertEquals("13800000000", url.getQueryParameter("phoneNum"));
		// Compare "1" in the next test, where no phone number is passed.
		assertEquals("0", message.map.get("needChangeNet"));
		assertEquals(List.of(1, 3), statuses);

		// The carrier result arrives as a broadcast; err_code 0 leads to a notify whose reply has
		// result "1".
		activity.sendBroadcast(new Intent("com.broadcast.recharge.rdo").putExtra("err_code", 0));
		await(() -> !results.isEmpty());
		assertEquals("1", ((OrderNotifyBeanInfo) results.get(0)).result);
		// RDO sends a second 3 where Alipay sends 4, then 5 on success.
		assertEquals(List.of(1, 3, 3, 5), statuses);
		assertEquals("1", reported());
	}

	@Test
	public void rdoCarrierErrorEmptyPayUrlAndDestroy() throws Exception {
		SdkRDO rdo = new SdkRDO(activity, "rdo", this);
		rdo.orderEntry("1", "", params, this);
		assertEquals("1", message.map.get("needChangeNet"));
		// A non-zero err_code becomes the result directly: errorType 1 with errdes as errorDesc,
		// and nothing is reported to the server.
		activity.sendBroadcast(new Intent("com.broadcast.recharge.rdo").putExtra("err_code", 1).putExtra("errdes", "余额不足"));
		await(() -> !results.isEmpty());
		assertEquals(1, last().errorType);
		assertEquals("余额不足", last().errorDesc);
		assertEquals("", reported());

		rdo.orderEntry("1", "", params, this);
		// After orderDestroy the broadcast below is ignored: no new result and no report.
		rdo.orderDestroy();
		activity.sendBroadcast(new Intent("com.broadcast.recharge.rdo").putExtra("err_code", 0));
		idle(1);
		assertEquals(1, results.size());
		assertEquals("", reported());

		// 给别的渠道下的单没有支付页地址
		statuses.clear();
		// The result is available right after orderEntry returns: errorType 20 with statuses 1 and
		// 2.
		new SdkRDO(activity, "alipay", this).orderEntry("1", "", params, this);
		assertEquals(20, last().errorType);
		assertEquals(List.of(1, 2), statuses);
	}
}
