/*
 * Runs Main2Activity through Robolectric's setup, waits for its WebView's first load, then prints
 * the top title, the current tab's label and the URL the WebView was told to load.
 */
package com.tormedex;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.tormedex.activity.Main2Activity;
import com.zzsc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: runs Main2Activity in Robolectric, its host here, lets the page load and prints
 * what the screen shows. Not a test: run it with mvn test -Dtest=Launch. Without the setting
 * zzsc.server it starts the server stand-in itself on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		if (System.getProperty("zzsc.server") == null) {
			// Port 0 lets the system pick a free port, and url() then reports the one chosen; a
			// zzsc.server given beforehand is kept as it is.
			System.setProperty("zzsc.server", new StubServer(0).url());
		}
		Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
		ViewGroup swipe = (ViewGroup) activity.findViewById(R.id.swipe_container);
		WebView webView = (WebView) swipe.getChildAt(swipe.getChildCount() - 1);
		// If nothing loads within about five seconds, await returns anyway and the last line
		// prints null.
		MainThread.await(() -> shadowOf(webView).getLastLoadedUrl() != null);
		System.out.println("标题: " + ((TextView) activity.findViewById(R.id.tv_top_title_title)).getText());
		System.out.println("页签: " + ((TextView) activity.getCurrentTbView()).getText());
		System.out.println("页面: " + shadowOf(webView).getLastLoadedUrl());
	}
}
