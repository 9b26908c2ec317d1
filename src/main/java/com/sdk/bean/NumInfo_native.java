/*
 * A plain data holder for one number's entry in the local mark library; its getters and setters
 * store and return each value as given, with no validation.
 */
package com.sdk.bean;

/**
 * 本地标记库中的号码标记: number 为主键, isSubmit 为1时待上传服务器
 */
public class NumInfo_native {
	private String number;
	private String info;
	private int isSubmit;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getIsSubmit() {
		return isSubmit;
	}

	public void setIsSubmit(int isSubmit) {
		this.isSubmit = isSubmit;
	}
}
