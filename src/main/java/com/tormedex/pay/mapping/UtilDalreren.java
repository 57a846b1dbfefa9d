/*
 * Single shared access point for recharge settings: string values live in a private
 * SharedPreferences file, and read-only values come from property files bundled in assets.
 */
package com.tormedex.pay.mapping;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 充值相关的配置与存储
 */
public class UtilDalreren {

	private static final UtilDalreren DEFAULT = new UtilDalreren();

	public static UtilDalreren getDefault() {
		return DEFAULT;
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("dalreren", Context.MODE_PRIVATE);
	}

	public String getPrefString(Context context, String key) {
		// A missing key reads as an empty string.
		return prefs(context).getString(key, "");
	}

	public void setPrefString(Context context, String key, String value) {
		// apply writes to disk asynchronously, but the next read already sees the new value.
		prefs(context).edit().putString(key, value).apply();
	}

	/** 读随包发布的配置 assets/{wayType}.properties 中的 key */
	public String confGet(Context context, String key, String wayType) {
		Properties conf = new Properties();
		try {
			// The file is opened and parsed again on every call.
			InputStream in = context.getAssets().open(wayType + ".properties");
			conf.load(in);
			in.close();
		} catch (IOException e) {
			// A missing or unreadable file returns "" just as a missing key does, so callers
			// cannot tell the two apart.
			return "";
		}
		return conf.getProperty(key, "");
	}
}
