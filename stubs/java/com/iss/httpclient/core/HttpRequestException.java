package com.iss.httpclient.core;

/**
 * Stand-in for the HTTP client library's exception: a request that failed.
 */
public class HttpRequestException extends Exception {

	public HttpRequestException(String message, Throwable cause) {
		super(message, cause);
	}
}
