/*
 * Public-field record of an app's id, name, version, download type and time.
 */
package com.talletia.heartyservice.common.datatype;

public class AppDownloadInfo {
	public int _id;
	public String packageName;
	public String appName;
	public String versionCode;
	public String downloadType;
	public long time;
}
