/*
 * Turns on JavaScript and DOM storage for a WebViewEX; init has to run before a page loads for
 * that page to get these settings.
 */
package com.tormedex.net;

import android.app.Activity;
import android.webkit.WebSettings;

import com.tormedex.view.WebViewEX;

/**
 * WebView 的设置
 */
public class WebManager {

	private final WebViewEX webView;

	public WebManager(Activity activity, WebViewEX webView, String from) {
		this.webView = webView;
	}

	public void init() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
	}
}
