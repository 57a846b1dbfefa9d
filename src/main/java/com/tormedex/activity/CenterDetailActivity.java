/*
 * Detail screen showing a URL in a WebViewEX: show passes url, title and from in the Intent, and
 * onCreate reads them back, configures the view through WebManager and loads the URL.
 */
package com.tormedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tormedex.net.WebManager;
import com.tormedex.view.WebViewEX;

/**
 * 详情页：在 WebView 中打开地址
 */
public class CenterDetailActivity extends Activity {

	public static void show(Activity activity, String url, String title, String notiTitle, boolean isShare,
			String from, String pageType, String extra) {
		activity.startActivity(new Intent(activity, CenterDetailActivity.class).putExtra("url", url)
				.putExtra("title", title).putExtra("from", from));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		// A missing or empty title keeps the activity's default title.
		if (title != null && title.length() > 0) {
			setTitle(title);
		}
		WebViewEX webView = new WebViewEX(this);
		// The settings are applied before loadUrl, so the first page already loads with JavaScript
		// and DOM storage enabled.
		new WebManager(this, webView, getIntent().getStringExtra("from")).init();
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
