package com.tormedex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户数据
 */
public class ad_2 {

	private final SharedPreferences sp;

	private ad_2(Context context) {
		sp = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
	}

	public static ad_2 a(Context context) {
		return new ad_2(context);
	}

	/** 用户 id */
	public String d() {
		return sp.getString("yhid", "");
	}

	public void e(String userId) {
		b("yhid", userId);
	}

	/** 当前的用户 id，供同步 */
	public String P() {
		return d();
	}

	/** 同步后的用户 id（yhidO） */
	public void r(String userId) {
		b("yhidO", userId);
	}

	/** 渠道资费 */
	public void l(String channelFee) {
		b("channel.fee", channelFee);
	}

	/** 余额与单位 */
	public void d(String remainSum, String priceUnit) {
		sp.edit().putString("remain.sum", remainSum).putString("price.unit", priceUnit).apply();
	}

	public void b(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	/** 记录的阅读偏好，没有记录时为 0 */
	public int ar() {
		return sp.getInt("yhph", 0);
	}

	/** 阅读偏好的备用值 */
	public int aq() {
		return sp.getInt("yhph.fallback", 1);
	}
}
