/*
 * Shows a recommendation page in a web view inside a pull-to-refresh layout, with a default view
 * for load failures. The page URL comes from a stored preference; when that is empty, a background
 * request fetches it, falls back to a configured value, and always loads on the UI thread. Every
 * URL loaded here gets a timestamp and a JSON block of common parameters. The web view client
 * records errors in isLoadeError, which onPageFinished reads to choose between the page and the
 * default view. initData and setListener use the views found by initView, so initView must run
 * first.
 */
package com.tormedex.fragment.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tormedex.activity.CenterDetailActivity;
import com.tormedex.activity.Main2Activity;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.bean.MakeUp230BeanInfo;
import com.tormedex.bean.RegisterBean;
import com.tormedex.bean.UrlsInfo;
import com.tormedex.event.EventBusUtils;
import com.tormedex.event.EventMessage;
import com.tormedex.lib.utils.ALog;
import com.tormedex.lib.utils.JsonUtils;
import com.tormedex.lib.utils.UrlUtils;
import com.tormedex.net.RequestManager;
import com.tormedex.net.ServerConfig;
import com.tormedex.net.WebManager;
import com.tormedex.pay.mapping.UtilDalreren;
import com.tormedex.utils.AnimationControl;
import com.tormedex.utils.DebugUtils;
import com.tormedex.utils.SpData;
import com.tormedex.view.CustomSwipeRefreshLayout;
import com.tormedex.view.DianzhongDefaultView;
import com.tormedex.view.WebViewEX;
import com.iss.httpclient.core.HttpRequestException;
import com.iss.view.common.a_2;
import com.zzsc.R;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 推荐  页面
 * 
 */
public class MainRecommendFragment extends AbsFragment implements SwipeRefreshLayout.OnRefreshListener {

	public static final String TAG = "MainRecommendFragment";
	public static final String GROUP_TYPE = "h5_url";
	/**
	 * Passed as the third argument to confGet whenever the fallback info-flow URL is read.
	 */
	public static final String WAY_TYPE_OWNER = "pay_way_2";
	private WebViewEX webViewEX;
	private CustomSwipeRefreshLayout swipeLayout;
	private ProgressBar progressbar_loading;
	private ImageView iv_top_title_search;
	private ImageView iv_top_title_manage;
	private TextView tv_top_title_title;

	private AnimationControl animationControl;
	/**
	 * Holds the URL from the stored preference at initData time and is only logged; it stays empty
	 * when the network request supplies the page.
	 */
	private String finalUserUrl;
	private boolean isLoadeError = false;
	private View layout_main;
	/**
	 * Set by onPageStarted and used only to log load time in onPageFinished; the local of the same
	 * name in initView does not touch it.
	 */
	private long start = 0;

	private DianzhongDefaultView mDefaultViewNoNet;//失败和无网
	private static final int CLOSED_ANIM = 10010;
	/**
	 * Reset to true by each onRefresh call, which sets it false on the network path because
	 * requesturlFromNet schedules its own timeout.
	 */
	private boolean isClosedAnim = true;
	/**
	 * Removing before posting keeps at most one timeout pending, so each call restarts the
	 * four-second window: calls at 0 s and 3 s stop the animation at 7 s, not 4 s.
	 */
	private void closedReference() {
		closedAnim.removeMessages(CLOSED_ANIM);
		closedAnim.sendEmptyMessageDelayed(CLOSED_ANIM, 4000);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment. On
	 * timeout it stops the tab animation and the swipe spinner even if the page never finishes.
	 */
	Handler closedAnim = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CLOSED_ANIM://刷新超时
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
						if (animationControl != null) {//强制结束动画
							animationControl.stop();
						}
						swipeLayout.setRefreshing(false);
					}
					break;
			}
		}
	};

	@Override
	protected View inflate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main_recommend, container, false);
	}

	@Override
	public void initData(final View uiView) {
		tv_top_title_title.setText("推荐");
		iv_top_title_manage.setVisibility(View.GONE);
		iv_top_title_search.setVisibility(View.GONE);

		new WebManager(mActivity, webViewEX, "from_main_recommend").init();

		// When no URL is stored, the page is loaded later and asynchronously by requesturlFromNet.
		finalUserUrl = getUrl();
		if (!TextUtils.isEmpty(finalUserUrl)) {
			webViewEX.loadUrl(finalUserUrl);
		} else {
			requesturlFromNet();
		}
		ALog.d("getUrl():" + finalUserUrl);
		webViewEX.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (progressbar_loading != null) {
					// Any progress above 50 fills the bar: 60 shows 100 and 30 shows 30. The bar
					// is dismissed only when progress is exactly 100.
					int progress = newProgress > 50 ? 100 : newProgress;
					// Fades the bar back in when it was hidden, for example by an earlier
					// onPageFinished.
					if (progressbar_loading.getVisibility() == View.GONE) {
						showProgressView();
					}
					progressbar_loading.setProgress(progress);
					if (newProgress == 100) {
						dismissProgressView();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
							swipeLayout.setRefreshing(false);
						}
					}
					super.onProgressChanged(view, newProgress);
				}
			}
		});
		webViewEX.setWebViewClient(new bn.BaseWebViewClient(activity, false) {
			@Override
			public void onPageFinished(WebView view, String url) {
				long end = System.currentTimeMillis();
				ALog.d("onPageFinished:" + ((end - start) / 1000) + "s");
				super.onPageFinished(view, url);
				// The animation controller is created lazily here, in onReceivedError or in
				// onRefresh, whichever runs first. It depends on Main2Activity.mInstance being
				// set.
				if (animationControl == null) {
					animationControl = new AnimationControl(getActivity(), Main2Activity.mInstance.getCurrentTbView());
				}
				animationControl.stop();
				swipeLayout.setRefreshing(false);//关闭刷新

				// isLoadeError is set only by onReceivedError. It is cleared by the retry click,
				// by the reload event, by onRefresh with a stored URL, and by the network load.
				if (isLoadeError) {//有错处理逻辑
					mDefaultViewNoNet.setVisibility(View.VISIBLE);
					webViewEX.setVisibility(View.GONE);
				} else {
					mDefaultViewNoNet.setVisibility(View.GONE);
					webViewEX.setVisibility(View.VISIBLE);
				}
				// Hidden without animation, unlike dismissProgressView, because the load is over.
				progressbar_loading.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				ALog.d("onPageStarted:" + url);
				start = System.currentTimeMillis();
				progressbar_loading.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				ALog.d("onReceivedError:" + description);
				// Stops the load and empties the document body so the failed content is not left
				// in the web view. The flag makes the next onPageFinished swap in the default
				// view.
				view.stopLoading();
				isLoadeError = true;
				view.loadUrl("javascript:document.body.innerHTML=\"\"");
				ALog.d("MainRecommendFragment errorCode" + errorCode + ",description:" + description + ",failingUrl:" + failingUrl);
				swipeLayout.setRefreshing(false);

				if (animationControl == null) {
					animationControl = new AnimationControl(getActivity(), Main2Activity.mInstance.getCurrentTbView());
				}
				animationControl.stop();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = false;
				super.shouldOverrideUrlLoading(view, url);
				// A non-http(s) URL with an activity present, or a null view, goes to the scheme
				// branch. Any http or https URL with a view opens the detail activity and is
				// consumed.
				if ((!url.startsWith("http://") && !url.startsWith("https://") && activity != null) || view == null) {
					if (activity != null && !TextUtils.isEmpty(url)) {
						Uri uri = Uri.parse(url);
						if (uri.isOpaque()) {
							uri = Uri.parse(uri.getScheme() + "://" + uri.getEncodedSchemeSpecificPart());
						}
						String scheme = "";
						String extraName = "";
						String scheme_uri = uri.getScheme();
						// Both sms and smsto become smsto with an sms_body extra, while tel gets
						// no extra. Other schemes leave scheme empty, so nothing is started and
						// false is returned.
						if ("sms".equals(scheme_uri) || "smsto".equals(scheme_uri)) {
							scheme = "smsto";
							extraName = "sms_body";
						} else if ("tel".equals(scheme_uri) || "tel:".equals(scheme_uri)) {
							scheme = "tel";
							extraName = "";
						}
						try {
							String query = uri.getQuery();
							String phone = uri.getHost();

							// A missing host, such as an empty number, also skips the intent.
							if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(phone)) {
								Uri data = Uri.parse(scheme + ":" + phone);
								Intent intent = new Intent(Intent.ACTION_VIEW, data);
								if (extraName.length() > 0 && query != null && query.length() > 0) {

									// The body is the text after the first '=' and before any next
									// one. A query with no '=' sends no body.
									String[] querys = query.split("=");
									if(querys.length > 1){
										// For body=hello=there the split gives body, hello and
										// there, so hello is sent.
										intent.putExtra(extraName, querys[1]);

									}
								}
								// If startActivity throws, the exception is swallowed and result
								// stays false.
								activity.startActivity(intent);
								result = true;
							}
						} catch (Exception e) {

						}
					}
				} else {
					// Passing the link to CenterDetailActivity and returning true keeps http(s)
					// link clicks from navigating this web view.
					CenterDetailActivity.show(activity, url, "", "", false, MainRecommendFragment.class.getSimpleName(), "5", "");
					result = true;
				}
				return result;
			}
		});
	}

	/**
	 * 从本地获取配置
	 * @return url
	 */
	private String getUrl() {
		// This key is the one that saveOtherUrl writes after a successful network response. Once
		// it is written, later loads skip the request.
		String user_url = UtilDalreren.getDefault().getPrefString(getActivity(), "url_info_flow_url");
		if (!TextUtils.isEmpty(user_url)) {
			user_url = addParams(user_url);
		} else {
			user_url = "";
		}
		return user_url;
	}

	/**
	 * 从接口获取
	 */
	private void requesturlFromNet() {
		// The work runs off the UI thread and posts every loadUrl back through runOnUiThread. Only
		// JSONException and HttpRequestException are caught, and both load the configured fallback
		// URL.
		bd.BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String getGroup = "";
				// Without a user id the group is f1,f6; with one it is f6. This presumably also
				// asks for registration data, which saveRegisterInfo stores.
				if (TextUtils.isEmpty(SpData.getInstance(getActivity()).getUserId())) {
					getGroup = "f1,";
				}
				getGroup = getGroup + "f6";
				try {
					MakeUp230BeanInfo ifor = RequestManager.getInstance(getActivity()).request230(
							getGroup);
					final String user_url;
					boolean getInfo = false;
					// A response counts only with status 0 and a non-null urlsInfo. A null
					// response, another status or missing urls all lead to the fallback.
					if (ifor != null && ifor.publicBean != null && TextUtils.equals("0", ifor.publicBean.getStatus())
							&& ifor.urlsInfo != null) {
						getInfo = true;
					}
					if (getInfo) {
						user_url = ifor.urlsInfo.infoFlowUrl;
					} else {
						user_url = "";
					}
					// A successful response with an empty infoFlowUrl still falls back to confGet.
					final String loadUrl = TextUtils.isEmpty(user_url) ? UtilDalreren.getDefault().confGet(mActivity, "url_info_flow_url", WAY_TYPE_OWNER): user_url;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							isLoadeError = false;
							webViewEX.loadUrl(addParams(loadUrl));
							// Schedules the four-second animation stop that onRefresh skipped on
							// this path.
							closedReference();
						}
					});
					// Saving happens on the background thread after the load is posted, so it does
					// not delay the page.
					if (getInfo) {
						saveOtherUrl(ifor.urlsInfo);
					}
					if (ifor != null && ifor.publicBean != null && TextUtils.equals("0", ifor.publicBean.getStatus())
							&& ifor.registerBean != null) {
						saveRegisterInfo(ifor.registerBean);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					final String loadUrl = UtilDalreren.getDefault().confGet(mActivity, "url_info_flow_url", WAY_TYPE_OWNER);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							isLoadeError = false;
							webViewEX.loadUrl(addParams(loadUrl));
							closedReference();
						}
					});
				} catch (HttpRequestException e) {
					e.printStackTrace();
					final String loadUrl = UtilDalreren.getDefault().confGet(mActivity, "url_info_flow_url", WAY_TYPE_OWNER);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							isLoadeError = false;
							webViewEX.loadUrl(addParams(loadUrl));
							closedReference();
						}
					});
				}
			}
		});
	}

	/**
	 * Only non-empty values overwrite, so an empty field keeps the previously stored URL. The
	 * caller guarantees urlsInfo is non-null.
	 */
	private void saveOtherUrl(UrlsInfo urlsInfo) {
		if (!TextUtils.isEmpty(urlsInfo.classifyUrl)) {
			UtilDalreren.getDefault().setPrefString(activity, "url_classifyurl", urlsInfo.classifyUrl);
		}
		if (!TextUtils.isEmpty(urlsInfo.featuredUrl)) {
			UtilDalreren.getDefault().setPrefString(activity, "url_featuredurl", urlsInfo.featuredUrl);
		}
		if (!TextUtils.isEmpty(urlsInfo.infoFlowUrl)) {
			UtilDalreren.getDefault().setPrefString(activity, "url_info_flow_url", urlsInfo.infoFlowUrl);
		}
	}

	private void saveRegisterInfo(RegisterBean result) {
		if (result != null) {
			if (TextUtils.isEmpty(result.basicUrl)) {
				result.basicUrl = ServerConfig.getServerUrl();
			}
			SpData spData = SpData.getInstance(activity);
			// A non-empty user id is stored and the id to sync is marked as synced. remainSum is
			// stored only when its price unit is also present.
			if (!TextUtils.isEmpty(result.userId)) {
				SpData.getInstance(activity).setUserId(result.userId);//如果是首次获取到的yhidO要同步
				spData.setSyncedUserId(spData.getUserIdToSync());
			}
			if (!TextUtils.isEmpty(result.channelFee)) {
				SpData.getInstance(activity).setChannelFee(result.channelFee);
			}
			if (!TextUtils.isEmpty(result.remainSum) && !TextUtils.isEmpty(result.pirceUnit)) {
				SpData.getInstance(activity).setRemainSum(result.remainSum, result.pirceUnit);
			}
			if (!TextUtils.isEmpty(result.phoneNum)) {
				SpData.getInstance(activity).putString("user.bind.phone.num", result.phoneNum);
			}
		}
	}

	@Override
	protected void initView(final View uiView) {
		ALog.d("initView");
		// The event registration is undone in onDestroy, not onDestroyView, so events can arrive
		// while the view is gone. onEventMainThread checks webViewEX for null only on the reload
		// path.
		EventBusUtils.getInstance().init(this);
		isLoadeError=false;

		layout_main = uiView.findViewById(R.id.layout_main);
		swipeLayout = (CustomSwipeRefreshLayout) uiView.findViewById(R.id.swipe_container);
		progressbar_loading = (ProgressBar) uiView.findViewById(R.id.progressbar_loading);
		mDefaultViewNoNet = (DianzhongDefaultView) uiView.findViewById(R.id.defaultview_nonet);
		tv_top_title_title = (TextView) uiView.findViewById(R.id.tv_top_title_title);
		iv_top_title_manage = (ImageView) uiView.findViewById(R.id.iv_top_title_manage);
		iv_top_title_search = (ImageView) uiView.findViewById(R.id.iv_top_title_search);

		long start = System.currentTimeMillis();
		// The web view is built with the application context and added to the swipe layout in
		// code. onDestroyView removes and destroys it.
		webViewEX = new WebViewEX(getActivity().getApplication());
		long end = System.currentTimeMillis();
		ALog.i("main store  new webView耗时" + (end - start));

		swipeLayout.addView(webViewEX);
		swipeLayout.setOnRefreshListener(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			swipeLayout.setColorSchemeResources(android.R.color.holo_orange_dark, android.R.color.holo_green_light,
					                                   android.R.color.holo_orange_light,
					                                   android.R.color.holo_red_light);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusUtils.getInstance().cancelRegistered(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (animationControl != null) {
			animationControl.cancel();
		}
		swipeLayout.setRefreshing(false);
		// Clearing the pending timeout keeps the handler from touching swipeLayout after the view
		// is torn down. Removing the web view comes before destroy.
		closedAnim.removeMessages(CLOSED_ANIM);
		swipeLayout.removeView(webViewEX);
		webViewEX.destroy();
	}

	/**
	 * Code 30005 from MainShelfPresenterImpl reloads the page the same way the retry click does.
	 * Code 50001 from Main2Activity opens the reader with the CatelogInfo under "info". Other
	 * codes are ignored.
	 */
	@Override
	public void onEventMainThread(EventMessage event) {
		String toWhere = event.getType();
		int resultCode = event.getRequestCode();
		Bundle bundle = event.getBundle();
		switch (resultCode) {
			case 30005: // 从服务器抓取数据
				if ("MainShelfPresenterImpl".equals(toWhere) && webViewEX != null) {
					isLoadeError = false;
					if (!TextUtils.isEmpty(getUrl())) {
						webViewEX.loadUrl(getUrl());
					} else {
						requesturlFromNet();
					}
				}
				break;
			case 50001:
				if (Main2Activity.class.getName().equals(toWhere)) {
					// A missing bundle or info passes chapter_list_error to a_2.a and returns
					// without opening the reader.
					if (bundle == null) {
						a_2.a(mActivity, R.string.chapter_list_error, Toast.LENGTH_SHORT);
						return;
					}
					CatelogInfo catelogInfos = (CatelogInfo) bundle.getSerializable("info");
					if (catelogInfos == null) {
						a_2.a(mActivity, R.string.chapter_list_error, Toast.LENGTH_SHORT);
						return;
					}
					catelogInfos.openFrom = "com.zzsc.recommend";
					((Main2Activity) mActivity).intoReader(catelogInfos);
				}
				break;

		}
	}

	@Override
	protected void setListener(View uiView) {
		tv_top_title_title.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ALog.d("onLongClick");
				DebugUtils.showUrl(webViewEX);
				return true;
			}
		});

		//点击重新刷新
		mDefaultViewNoNet.setOperClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each getUrl call builds a fresh URL with a new timestamp, so the checked and
				// loaded URLs differ only in parameters.
				isLoadeError = false;
				if (!TextUtils.isEmpty(getUrl())) {
					webViewEX.loadUrl(getUrl());
				} else {
					requesturlFromNet();
				}
			}
		});
	}

	protected void showProgressView() {
		AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
		alpha.setDuration(200);
		progressbar_loading.startAnimation(alpha);
		progressbar_loading.setVisibility(View.VISIBLE);
	}

	protected void dismissProgressView() {
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
		alpha.setDuration(200);
		// The bar stays visible during the 200 ms fade and becomes GONE only when the animation
		// ends.
		alpha.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				progressbar_loading.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		progressbar_loading.startAnimation(alpha);
		progressbar_loading.setVisibility(View.VISIBLE);
	}

	/**
	 * Holds the uptimes of the two latest onRefresh calls, oldest first, to debounce rapid
	 * refreshes.
	 */
	long[] mHits = new long[2];

	@Override
	public void onRefresh() {
		ALog.d("onRefresh");
		if (animationControl == null) {
			animationControl = new AnimationControl(getActivity(), Main2Activity.mInstance.getCurrentTbView());
		}
		// The animation always restarts, even when the debounce below skips the load.
		animationControl.start(Animation.RESTART);
		isClosedAnim = true;
		// Shift then record: starting from 0,0, a refresh at 10000 gives 0,10000 and loads.
		// Another at 10300 gives 10000,10300, and 10300 is below 10500, so nothing loads and only
		// the timeout ends the spinner.
		System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
		mHits[mHits.length - 1] = SystemClock.uptimeMillis();
		if (mHits[1] >= (mHits[0] + 500)) {
			if (!TextUtils.isEmpty(getUrl())) {
				isLoadeError=false;
				webViewEX.loadUrl(getUrl());
			} else {
				isClosedAnim = false;
				requesturlFromNet();
			}
		}
		if (isClosedAnim) {
			closedReference();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.d("onHiddenChanged", "" + hidden);
		// Only hiding is handled. Showing the fragment again does not reload the page.
		if (hidden) {
			if (animationControl != null) {
				animationControl.cancel();
			}
			swipeLayout.setRefreshing(false);
		}
	}

	@Override
	public void onRefreshFrament() {
		super.onRefreshFrament();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Toggling off then on forces the spinner to show. pageUp(true) scrolls to the top
				// before onRefresh, which is still subject to the 500 ms debounce.
				swipeLayout.setRefreshing(false);
				swipeLayout.setRefreshing(true);
				webViewEX.pageUp(true);
				onRefresh();
			}
		});
	}

	private String addParams(String url) {
		// The t parameter changes on every call, so repeated loads of the same URL differ.
		url = UrlUtils.putUrlValue(url, "t", "" + System.currentTimeMillis());
		HashMap<String, String> baseurlsigh = RequestManager.getInstance(getActivity()).getCommonParams();

		SpData spData = SpData.getInstance(getActivity());
		int yhph = spData.getReadPreference();
		// Zero means nothing is recorded, and the fallback value from getFallbackReadPreference() is
		// sent instead.
		if (yhph == 0) {
			//没有记录时取备用值
			yhph = spData.getFallbackReadPreference();
		}
		// yhph is added to the common parameters, and the whole map is sent as one JSON string in
		// the json parameter.
		baseurlsigh.put("yhph", String.valueOf(yhph));
		url = UrlUtils.putUrlValue(url, "json", JsonUtils.toJson(baseurlsigh));

		ALog.d("url:" + url);
		return url;
	}

}
