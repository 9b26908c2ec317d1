package com.talletia.statistics.sdk.obj;

/**
 * A server's answer: HTTP status code and body.
 */
public class ResponseObj {
	private final int code;
	private final String body;

	public ResponseObj(int code, String body) {
		this.code = code;
		this.body = body;
	}

	public int getCode() {
		return code;
	}

	public String getBody() {
		return body;
	}
}
