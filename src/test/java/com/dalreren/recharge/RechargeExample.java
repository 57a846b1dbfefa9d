/*
 * Starts one Alipay recharge from a Robolectric activity and waits for the final callback,
 * printing each listener and observer call along the way and ending with the order number the
 * library wrote into params.
 */
package com.dalreren.recharge;

import android.app.Activity;

import com.dalreren.recharge.logic.Observer;
import com.dalreren.recharge.netbean.PublicResBean;
import com.dalreren.recharge.sdk.SdkAliPay;
import com.dalreren.recharge.sdk.SdkPayListener;
import com.tormedex.MainThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import server.StubServer;

/**
 * Example: the recharge library called as the app's recharge screen calls it, with a listener and
 * an observer of its own: an Alipay order for amount id 1, in Robolectric against the server
 * stand-in (started on a free port unless zzsc.server is set). Not a test: run it with
 * mvn test -Dtest=RechargeExample. The Alipay stand-in pays nothing, so the result is cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeExample {

	/**
	 * Set by onResult, possibly from another thread; it becoming non-null is the condition the
	 * wait checks.
	 */
	private PublicResBean result;

	@Test
	public void alipay() throws Exception {
		if (System.getProperty("zzsc.server") == null) {
			System.setProperty("zzsc.server", new StubServer(0).url());
		}
		// setup drives the activity through create, start and resume, so it can serve as a live
		// screen.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		SdkPayListener listener = new SdkPayListener() {
			@Override
			public void rechargeStatus(int status, PublicResBean bean) {
				System.out.println("状态: " + status);
			}

			@Override
			public void onResult(PublicResBean bean) {
				result = bean;
				System.out.println("结果: 错误 " + bean.errorType + " " + bean.errorDesc + " " + bean.showMsg);
			}

			@Override
			public void stautsChange(int status, String msg) {
				System.out.println("提示: " + msg);
			}
		};
		// Observer has a single method, so a lambda can act as the observer here.
		Observer observer = message -> System.out.println("消息: " + message.what + " " + message.map);
		// Passed into orderEntry, which puts orderNum into it; that value is read and printed once
		// the result has arrived.
		HashMap<String, String> params = new HashMap<String, String>();
		new SdkAliPay(screen, "alipay", listener).orderEntry("1", "", params, observer);
		// orderEntry returns before payment and notification finish, so this waits until onResult
		// has stored a bean.
		MainThread.await(() -> result != null);
		System.out.println("订单: " + params.get("orderNum"));
	}
}
