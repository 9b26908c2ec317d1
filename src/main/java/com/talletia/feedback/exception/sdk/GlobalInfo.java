/*
 * Static values shared across the exception SDK: device, app and network details that
 * ZTEException's private init fills once, plus the context and the upload base URL.
 */
package com.talletia.feedback.exception.sdk;

import android.content.Context;

import com.talletia.statistics.sdk.comm.ConstantDefine;

public class GlobalInfo {

	public static String appid = null;

	public static final String sdk_version="3";

	public static String model=null;

	public static String os_version=null;

	public static String os_id=null;

	public static String manufacturer=null;

	public static String brand=null;

	public static String device=null;

	public static String build=null;

	public static String did=null;

	public static String versionName=null;

	public static String versionCode=null;
	
	public static String currentCarrier = null;

	public static String networkType = null;

	public static boolean initialized = false;

	/**
	 * Seconds value of the same base moment that Util.offsetTime counts from; init sets it.
	 */
	public static long criterion = 0;
	
	public static String URL_BASE = ConstantDefine.defualtUrl;
	
	public static Context context = null;

}
