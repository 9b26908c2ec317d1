package com.sdk.http;

/**
 * 回调
 */
public class NetCallBack {
	public void start() {//开始
	}

	public void finish(String Info) {//结束
	}

	public void error(String errorMessage) {//异常
		
	}

}
