/*
 * Reads and writes user data in the user_data preferences file. Each getInstance builds a new
 * wrapper over the same file, so all instances see the same values.
 */
package com.tormedex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户数据
 */
public class SpData {

	private final SharedPreferences sp;

	private SpData(Context context) {
		sp = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
	}

	public static SpData getInstance(Context context) {
		return new SpData(context);
	}

	/** 用户 id */
	public String getUserId() {
		// An empty string when no user id has been stored.
		return sp.getString("yhid", "");
	}

	public void setUserId(String userId) {
		putString("yhid", userId);
	}

	/** 当前的用户 id，供同步 */
	public String getUserIdToSync() {
		return getUserId();
	}

	/** 同步后的用户 id（yhidO） */
	public void setSyncedUserId(String userId) {
		// Kept under its own key, so the current id and the synced id can differ.
		putString("yhidO", userId);
	}

	/** 渠道资费 */
	public void setChannelFee(String channelFee) {
		putString("channel.fee", channelFee);
	}

	/** 余额与单位 */
	public void setRemainSum(String remainSum, String priceUnit) {
		// Both values are written in one edit, so they are saved together.
		sp.edit().putString("remain.sum", remainSum).putString("price.unit", priceUnit).apply();
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	/** 记录的阅读偏好，没有记录时为 0 */
	public int getReadPreference() {
		return sp.getInt("yhph", 0);
	}

	/** 阅读偏好的备用值 */
	public int getFallbackReadPreference() {
		// Defaults to 1 when nothing is stored, unlike getReadPreference, which defaults to 0.
		return sp.getInt("yhph.fallback", 1);
	}
}
