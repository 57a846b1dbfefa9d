/*
 * App-side client for the 230 call: builds the common parameters from stored user data and the
 * package name, posts them as JSON to the server and parses the reply into MakeUp230BeanInfo.
 */
package com.tormedex.net;

import android.content.Context;

import com.dalreren.recharge.utils.SystemUtils;
import com.iss.httpclient.core.HttpRequestException;
import com.tormedex.bean.MakeUp230BeanInfo;
import com.tormedex.lib.utils.JsonUtils;
import com.tormedex.utils.SpData;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;

/**
 * 应用的接口
 */
public class RequestManager {

	private final Context context;

	private RequestManager(Context context) {
		// Keeps the application context, so a caller's activity is not held by this object.
		this.context = context.getApplicationContext();
	}

	public static RequestManager getInstance(Context context) {
		// Returns a new instance on every call; it holds no state besides the context.
		return new RequestManager(context);
	}

	/** 每个接口都带的公共参数 */
	public HashMap<String, String> getCommonParams() {
		HashMap<String, String> map = new HashMap<String, String>();
		// An empty user id is sent when none is stored, because SpData reads with an empty-string
		// default.
		map.put("yhid", SpData.getInstance(context).getUserId());
		map.put("pname", context.getPackageName());
		return map;
	}

	/** 230 接口：取 groups 所列的各组（f1 注册，f6 页面地址） */
	public MakeUp230BeanInfo request230(String groups) throws JSONException, HttpRequestException {
		HashMap<String, String> params = getCommonParams();
		params.put("groups", groups);
		String answer;
		try {
			// The groups value travels inside the JSON body alongside yhid and pname.
			answer = SystemUtils.post(ServerConfig.getServerUrl() + "230", JsonUtils.toJson(params));
		} catch (IOException e) {
			// Transport failures are rethrown as HttpRequestException, while a malformed body
			// throws JSONException from the JSONObject constructor below.
			throw new HttpRequestException("230 接口请求失败", e);
		}
		return new MakeUp230BeanInfo(new JSONObject(answer));
	}
}
