/*
 * A WebViewClient subclass that adds no overrides, so page handling follows WebViewClient's
 * defaults.
 */
package bn;

import android.app.Activity;
import android.webkit.WebViewClient;

/**
 * 页面的基础 WebViewClient
 */
public class BaseWebViewClient extends WebViewClient {

	public BaseWebViewClient(Activity activity, boolean isDetail) {
	}
}
