package com.tormedex.net;

import android.content.Context;

import com.dalreren.recharge.utils.SystemUtils;
import com.iss.httpclient.core.HttpRequestException;
import com.tormedex.bean.MakeUp230BeanInfo;
import com.tormedex.utils.ad_2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;

/**
 * 应用的接口
 */
public class c_2 {

	private final Context context;

	private c_2(Context context) {
		this.context = context.getApplicationContext();
	}

	public static c_2 a(Context context) {
		return new c_2(context);
	}

	/** 每个接口都带的公共参数 */
	public HashMap<String, String> a() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("yhid", ad_2.a(context).d());
		map.put("pname", context.getPackageName());
		return map;
	}

	/** 230 接口：取 groups 所列的各组（f1 注册，f6 页面地址） */
	public MakeUp230BeanInfo n(String groups) throws JSONException, HttpRequestException {
		HashMap<String, String> params = a();
		params.put("groups", groups);
		String answer;
		try {
			answer = SystemUtils.post(h_2.l() + "230", new JSONObject(params).toString());
		} catch (IOException e) {
			throw new HttpRequestException("230 接口请求失败", e);
		}
		return new MakeUp230BeanInfo(new JSONObject(answer));
	}
}
