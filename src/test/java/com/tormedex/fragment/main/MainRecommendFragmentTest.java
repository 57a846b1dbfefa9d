/*
 * Drives the recommend page as Main2Activity hosts it, against a fresh StubServer per test that is
 * named through zzsc.server. start() builds an activity and keeps its controller, so @After can
 * destroy every activity before clearing the property and stopping the server. Robolectric's
 * WebView loads nothing, so tests read the last URL it was asked for and call the app's
 * WebViewClient to fake page events. EventBus posts and view clicks drive the rest, and MainThread
 * runs the paused looper.
 */
package com.tormedex.fragment.main;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tormedex.activity.CenterDetailActivity;
import com.tormedex.activity.Main2Activity;
import com.tormedex.activity.ReaderActivity;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.event.EventMessage;
import com.tormedex.pay.mapping.UtilDalreren;
import com.tormedex.view.CustomSwipeRefreshLayout;
import com.tormedex.view.WebViewEX;
import com.zzsc.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import server.StubServer;

import static com.tormedex.MainThread.await;
import static com.tormedex.MainThread.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 推荐页的各项功能，经 Main2Activity 承载，对着本机的服务端替身 */
@RunWith(RobolectricTestRunner.class)
public class MainRecommendFragmentTest {

	private StubServer server;
	private Application app;
	private final List<ActivityController<Main2Activity>> started = new ArrayList<>();
	private Main2Activity activity;
	private WebViewEX webView;

	@Before
	public void startServer() throws Exception {
		server = new StubServer(0);
		// Port 0 gives each test its own free port, which url() reports.
		System.setProperty("zzsc.server", server.url());
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopAll() {
		for (ActivityController<Main2Activity> controller : started) {
			controller.pause().stop().destroy();
		}
		// Cleared so that no later test inherits this address, in particular the address of a
		// server stopped during the test.
		System.clearProperty("zzsc.server");
		server.stop();
	}

	private void start() {
		ActivityController<Main2Activity> controller = Robolectric.buildActivity(Main2Activity.class).setup();
		started.add(controller);
		activity = controller.get();
		ViewGroup swipe = (ViewGroup) activity.findViewById(R.id.swipe_container);
		// The page WebView is the swipe container's last child; the cast fails if that child is
		// not a WebViewEX.
		webView = (WebViewEX) swipe.getChildAt(swipe.getChildCount() - 1);
	}

	private String page() {
		return server.url() + "page/info_flow";
	}

	private void savePage() {
		// With the address saved, start() loads it directly, so tests that don't exercise
		// registration skip the 230 interface.
		UtilDalreren.getDefault().setPrefString(app, "url_info_flow_url", page());
	}

	private String loaded() {
		return shadowOf(webView).getLastLoadedUrl();
	}

	private WebViewClient client() {
		// Robolectric's WebView fetches nothing, so tests fire page events by calling this client
		// themselves.
		return shadowOf(webView).getWebViewClient();
	}

	@Test
	public void firstStartRegistersThenLoadsTheSavedPage() throws Exception {
		// Registration (f1) hands this number back as phoneNum, which is checked below in
		// user.bind.phone.num.
		server.carrierPhone = "13800000000";
		start();
		await(() -> loaded() != null);

		Uri uri = Uri.parse(loaded());
		assertTrue(loaded().startsWith(page() + "?t="));
		JSONObject json = new JSONObject(uri.getQueryParameter("json"));
		assertEquals("com.zzsc", json.getString("pname"));
		assertEquals("1", json.getString("yhph"));
		assertTrue(json.has("yhid"));
		// Exactly one f1 call has been made so far: userIds starts at 10000, so users() is 1 and
		// the new id is 10001.
		assertEquals(1, server.users());
		// The bound phone is stored after the first load, so the test waits for it before reading
		// the preferences.
		await(() -> !app.getSharedPreferences("user_data", 0).getString("user.bind.phone.num", "").isEmpty());
		SharedPreferences urls = app.getSharedPreferences("dalreren", 0);
		assertEquals(page(), urls.getString("url_info_flow_url", ""));
		assertEquals(server.url() + "page/classify", urls.getString("url_classifyurl", ""));
		assertEquals(server.url() + "page/featured", urls.getString("url_featuredurl", ""));
		SharedPreferences user = app.getSharedPreferences("user_data", 0);
		assertEquals("10001", user.getString("yhid", ""));
		assertEquals("10001", user.getString("yhidO", ""));
		assertEquals("5", user.getString("channel.fee", ""));
		assertEquals("0", user.getString("remain.sum", ""));
		assertEquals("看点", user.getString("price.unit", ""));
		assertEquals("13800000000", user.getString("user.bind.phone.num", ""));

		// 地址已存：直接加载，不再请求
		UtilDalreren.getDefault().setPrefString(app, "url_info_flow_url", server.url() + "page/saved");
		// With an address saved, the page is loaded during setup itself, hence no await before the
		// check.
		start();
		assertTrue(loaded().startsWith(server.url() + "page/saved?t="));

		// 只有用户 id：只要 f6，不再注册
		UtilDalreren.getDefault().setPrefString(app, "url_info_flow_url", "");
		// The address is empty but a yhid is stored, so only the page addresses are fetched again;
		// users() stays 1 and the same id is sent.
		start();
		await(() -> loaded() != null);
		assertTrue(loaded().startsWith(page() + "?t="));
		assertEquals(1, server.users());
		assertEquals("10001", new JSONObject(Uri.parse(loaded()).getQueryParameter("json")).getString("yhid"));
	}

	@Test
	public void serverDownOrBadAnswerLoadsTheShippedDefault() throws Exception {
		// This is the shipped default page address, used whenever the server gives no usable one.
		String fallback = UtilDalreren.getDefault().confGet(app, "url_info_flow_url", "pay_way_2");
		assertTrue(fallback.startsWith("http"));

		System.setProperty("zzsc.server", server.url() + "page/"); // 应答是 HTML，不是 JSON
		start();
		await(() -> loaded() != null);
		assertTrue(loaded().startsWith(fallback + "?t="));

		// The property now names a stopped server, so the request fails outright instead of
		// returning data that can't be parsed.
		server.stop();
		System.setProperty("zzsc.server", server.url());
		start();
		await(() -> loaded() != null);
		assertTrue(loaded().startsWith(fallback + "?t="));
		// The fallback is only loaded; it is not stored as the saved address.
		assertEquals("", UtilDalreren.getDefault().getPrefString(app, "url_info_flow_url"));
	}

	@Test
	public void loadErrorShowsTheDefaultViewUntilARetryOrReloadEvent() {
		savePage();
		start();
		View defaultView = activity.findViewById(R.id.defaultview_nonet);
		// The error is reported before onPageFinished, as a real WebView would do it, and the
		// assertions check the state after the finish.
		client().onReceivedError(webView, -2, "net::ERR_CONNECTION_REFUSED", loaded());
		client().onPageFinished(webView, loaded());
		assertEquals(View.VISIBLE, defaultView.getVisibility());
		assertEquals(View.GONE, webView.getVisibility());

		((ViewGroup) defaultView).getChildAt(1).performClick();
		assertTrue(loaded().startsWith(page() + "?t="));
		client().onPageFinished(webView, loaded());
		assertEquals(View.GONE, defaultView.getVisibility());
		assertEquals(View.VISIBLE, webView.getVisibility());

		client().onReceivedError(webView, -2, "net::ERR_CONNECTION_REFUSED", loaded());
		// A 30005 reload event between the error and the finish clears the error, so the page
		// shows again.
		EventBus.getDefault().post(new EventMessage(30005, "MainShelfPresenterImpl", null));
		client().onPageFinished(webView, loaded());
		assertEquals(View.GONE, defaultView.getVisibility());
		assertEquals(View.VISIBLE, webView.getVisibility());
	}

	@Test
	public void refreshReloadsAndAnimatesTheTabUntilFinishedTimedOutOrHidden() {
		savePage();
		start();
		View tab = activity.getCurrentTbView();
		CustomSwipeRefreshLayout swipe = (CustomSwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
		MainRecommendFragment fragment = (MainRecommendFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(MainRecommendFragment.TAG);

		// Each reload is preceded by idle(1), which moves the looper clock and runs due messages
		// before the old URL is taken for assertNotEquals.
		idle(1);
		String before = loaded();
		fragment.onRefresh(); // 下拉刷新
		assertNotEquals(before, loaded());
		assertTrue(loaded().startsWith(page() + "?t="));
		assertNotNull(tab.getAnimation());
		client().onPageFinished(webView, loaded());
		assertNull(tab.getAnimation());

		idle(1);
		before = loaded();
		tab.performClick(); // 再点当前页签
		assertNotEquals(before, loaded());
		assertNotNull(tab.getAnimation());
		assertTrue(swipe.isRefreshing());
		// No finish is reported here, so a timeout of at most 4 s is what stops both the animation
		// and the spinner.
		idle(4);
		assertNull(tab.getAnimation());
		assertFalse(swipe.isRefreshing());

		idle(1);
		fragment.onRefresh();
		assertNotNull(tab.getAnimation());
		// commitNow applies the hide at once, so hiding the fragment mid-refresh stops the
		// animation without any finish.
		activity.getSupportFragmentManager().beginTransaction().hide(fragment).commitNow();
		assertNull(tab.getAnimation());
	}

	@Test
	public void linksOpenTheDetailPageSmsOrDialer() {
		savePage();
		start();
		String link = server.url() + "page/book?id=7";
		assertTrue(client().shouldOverrideUrlLoading(webView, link));
		// getNextStartedActivity takes intents off a queue, so each check below sees only the
		// intent for its own link.
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(CenterDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail page shows the link in a WebView that is the first child of its content view.
		CenterDetailActivity detailPage = Robolectric.buildActivity(CenterDetailActivity.class, detail).setup().get();
		WebView shown = (WebView) ((ViewGroup) detailPage.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(link, shadowOf(shown).getLastLoadedUrl());

		assertTrue(client().shouldOverrideUrlLoading(webView, "sms://10086?body=CZ"));
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("smsto:10086", sms.getDataString());
		assertEquals("CZ", sms.getStringExtra("sms_body"));

		assertTrue(client().shouldOverrideUrlLoading(webView, "tel://10086"));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals("tel:10086", dial.getDataString());
		assertFalse(dial.hasExtra("sms_body"));
	}

	@Test
	public void eventsReloadOrOpenTheReader() {
		savePage();
		start();
		idle(1);
		String before = loaded();
		EventBus.getDefault().post(new EventMessage(30005, "MainShelfPresenterImpl", null));
		assertNotEquals(before, loaded());
		assertTrue(loaded().startsWith(page() + "?t="));

		CatelogInfo info = new CatelogInfo();
		info.catelogname = "第一章";
		info.content = "正文";
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", info);
		// A 50001 event carrying a CatelogInfo under "info" opens ReaderActivity; the intent is
		// built into a real reader to check the title it shows.
		EventBus.getDefault().post(new EventMessage(50001, Main2Activity.class.getName(), bundle));
		Intent open = shadowOf(activity).getNextStartedActivity();
		ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, open).setup().get();
		assertEquals("第一章", reader.getTitle().toString());
		assertEquals("com.zzsc.recommend", ((CatelogInfo) open.getSerializableExtra("info")).openFrom);
	}

	@Test
	public void chapterEventWithoutCatalogShowsTheError() {
		savePage();
		start();
		EventBus.getDefault().post(new EventMessage(50001, Main2Activity.class.getName(), null));
		assertEquals("获取章节目录失败", ShadowToast.getTextOfLatestToast());
		// Reset so that the second check can't pass on the first toast.
		ShadowToast.reset();
		EventBus.getDefault().post(new EventMessage(50001, Main2Activity.class.getName(), new Bundle()));
		assertEquals("获取章节目录失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void longPressOnTheTitleShowsTheCurrentUrl() {
		savePage();
		start();
		TextView title = (TextView) activity.findViewById(R.id.tv_top_title_title);
		assertEquals("推荐", title.getText().toString());
		title.performLongClick();
		assertEquals(webView.getUrl(), ShadowToast.getTextOfLatestToast());
		// This also checks the URL itself, because matching toast and URL would still pass if both
		// were null.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(page() + "?t="));
	}
}
