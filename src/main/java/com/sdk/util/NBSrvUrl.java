package com.sdk.util;

/**
 * 所有url和version文件
 * */
public class NBSrvUrl {
	public static final String version = "MARK_1.0.0_20140218";

	public static final String adccompany = "100322";

	 // A run or test points the number-mark server elsewhere (e.g. at this machine) with this setting.
	 public static String ACTIVATE = System.getProperty("phonesign.server", "http://phonesign.example") + "/activate/";
	 public static String phoneSignUrl = "";// 电话标记的地址
	 public static String logUploadUrl = "";// 上传地址


	public static String getGETSIGN() {
		return phoneSignUrl + "query/";
	}

	public static String getSUBMITSIGN() {
		return logUploadUrl + "uploadSignPhone";
	}

	public static String getGETSIGNDB() {
		return phoneSignUrl + "signOfflineData/";
	}
}
