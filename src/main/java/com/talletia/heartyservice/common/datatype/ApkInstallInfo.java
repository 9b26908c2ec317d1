/*
 * Mutable holder pairing a package name and a device identifier with a long time value; every
 * field is read and written through its own getter and setter.
 */
package com.talletia.heartyservice.common.datatype;

public class ApkInstallInfo {
	private String packageName;
	private String imei;
	private long time;

	public String getImei() {
		return imei;
	}

	public String getPackageName() {
		return packageName;
	}

	public long getTime() {
		return time;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
