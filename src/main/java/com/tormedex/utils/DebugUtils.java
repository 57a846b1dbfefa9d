/*
 * Shows the WebView's current URL in a long toast; a null URL appears as the text "null".
 */
package com.tormedex.utils;

import android.widget.Toast;

import com.tormedex.view.WebViewEX;

/**
 * 调试：显示页面当前的地址
 */
public class DebugUtils {

	public static void showUrl(WebViewEX webView) {
		Toast.makeText(webView.getContext(), String.valueOf(webView.getUrl()), Toast.LENGTH_LONG).show();
	}
}
