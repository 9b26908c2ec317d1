/*
 * Plain holder for two public string fields, a query address and an upload address, each with a
 * getter and a setter.
 */
package com.sdk.bean;

public class UrlBean {
	public String queryUrl;// 电话标记的地址
	public String uploadUrl;// 上传地址
	public String getQueryUrl() {
		return queryUrl;
	}
	public void setQueryUrl(String queryUrl) {
		this.queryUrl = queryUrl;
	}
	public String getUploadUrl() {
		return uploadUrl;
	}
	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}
	
}
