/*
 * WebView subclass created from code with a context; it adds no behavior of its own.
 */
package com.tormedex.view;

import android.content.Context;
import android.webkit.WebView;

/**
 * 应用的 WebView
 */
public class WebViewEX extends WebView {

	public WebViewEX(Context context) {
		super(context);
	}
}
