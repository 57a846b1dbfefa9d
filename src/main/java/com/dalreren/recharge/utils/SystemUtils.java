/*
 * Server address lookup, URL query editing and a JSON POST helper, shared by the recharge code and
 * the app code.
 */
package com.dalreren.recharge.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 系统相关的工具
 */
public class SystemUtils {

	/** 服务端地址：系统属性 zzsc.server，默认是本机 */
	public static String getServerUrl() {
		// The property is read on every call, so setting it takes effect for the next request,
		// which is how the tests point the code at their server.
		return System.getProperty("zzsc.server", "http://localhost:8230/");
	}

	/** 给 url 设置参数 key 的值（值经过编码），已有的同名参数被替换 */
	public static String putUrlValue(String url, String key, String value) {
		// The fragment is set aside here and added back at the end, so the parameter always lands
		// before '#'.
		int hash = url.indexOf('#');
		String base = hash < 0 ? url : url.substring(0, hash);
		int q = base.indexOf('?');
		StringBuilder sb = new StringBuilder(q < 0 ? base : base.substring(0, q));
		char sep = '?';
		if (q >= 0) {
			for (String pair : base.substring(q + 1).split("&")) {
				// Drops empty pairs and any pair for key, bare or with a value; e.g.
				// putUrlValue("a?x=1&k=2#f", "k", "v y") gives "a?x=1&k=v+y#f".
				if (pair.length() > 0 && !pair.equals(key) && !pair.startsWith(key + "=")) {
					sb.append(sep).append(pair);
					sep = '&';
				}
			}
		}
		try {
			sb.append(sep).append(key).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.append(hash < 0 ? "" : url.substring(hash)).toString();
	}

	/** 以 POST 发送 json，返回应答的正文 */
	public static String post(String url, String json) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
			// Any status other than 200 becomes an IOException, so callers handle HTTP errors and
			// network errors the same way.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Copies the body in 4096-byte chunks until the stream ends.
			for (int n; (n = in.read(buf)) > 0; ) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Runs on success and on every failure above.
			conn.disconnect();
		}
	}
}
