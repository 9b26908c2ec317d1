/*
 * A plain data holder for one number's mark in the offline mark library; its getters and setters
 * store and return values with no checks of any kind.
 */
package com.sdk.bean;

/**
 * 离线标记库中的号码标记: phone 为主键, type 为标记类型
 */
public class NumInfo {
	private String phone;
	private int type;
	private String signtimes;// 被标记次数

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSigntimes() {
		return signtimes;
	}

	public void setSigntimes(String signtimes) {
		this.signtimes = signtimes;
	}
}
