/*
 * Common reply part that also carries local errors: parseJSON fills status and msg from a server
 * reply, while the error overloads set an error type and description and return this for chaining.
 */
package com.dalreren.recharge.netbean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 接口应答的公共部分，也用来返回错误
 */
public class PublicResBean implements Serializable {

	/** 错误类型，0 表示没有错误 */
	public int errorType;
	/** 服务端返回的状态，"0" 表示成功 */
	public String pubStatus;
	/** 错误描述，记录日志用 */
	public String errorDesc;
	/** 给用户看的提示 */
	public String showMsg;

	public PublicResBean error(int errorType, String errorDesc) {
		this.errorType = errorType;
		this.errorDesc = errorDesc;
		return this;
	}

	/**
	 * Sets showMsg, then delegates, so every overload ends in the same two-field update.
	 */
	public PublicResBean error(int errorType, String errorDesc, String showMsg) {
		this.showMsg = showMsg;
		return error(errorType, errorDesc);
	}

	public PublicResBean error(int errorType, Exception e) {
		// String.valueOf gives the exception's toString, or the text "null" for a null exception.
		return error(errorType, String.valueOf(e));
	}

	public String getStatus() {
		return pubStatus;
	}

	public PublicResBean parseJSON(JSONObject json) {
		pubStatus = json.optString("status");
		errorDesc = json.optString("msg");
		return this;
	}
}
