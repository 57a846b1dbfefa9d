/*
 * Splits a 230 reply into its groups: pub, f1 and f6 are each parsed only when present, and a
 * missing group leaves its field null, so callers must check each part.
 */
package com.tormedex.bean;

import com.dalreren.recharge.netbean.PublicResBean;

import org.json.JSONObject;

/**
 * 230 接口的应答：pub 公共部分，f1 注册信息，f6 页面地址
 */
public class MakeUp230BeanInfo {

	public PublicResBean publicBean;
	public UrlsInfo urlsInfo;
	public RegisterBean registerBean;

	public MakeUp230BeanInfo(JSONObject json) {
		JSONObject pub = json.optJSONObject("pub");
		JSONObject f1 = json.optJSONObject("f1");
		JSONObject f6 = json.optJSONObject("f6");
		publicBean = pub == null ? null : new PublicResBean().parseJSON(pub);
		registerBean = f1 == null ? null : new RegisterBean(f1);
		urlsInfo = f6 == null ? null : new UrlsInfo(f6);
	}
}
