package bn;

import android.app.Activity;
import android.webkit.WebViewClient;

/**
 * 页面的基础 WebViewClient
 */
public class c_2 extends WebViewClient {

	public c_2(Activity activity, boolean isDetail) {
	}
}
