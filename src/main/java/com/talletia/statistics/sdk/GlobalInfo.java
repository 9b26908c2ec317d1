/*
 * Holds the statistics SDK's shared settings and state as public static fields: device and app
 * details, setup flags, the session and event counters, and the base URL. Any class can read or
 * change them without locking.
 */
package com.talletia.statistics.sdk;

import com.talletia.statistics.sdk.comm.ConstantDefine;

public class GlobalInfo {
	public static String ns = "statistics";
	public static String market = "preload";
	/**
	 * This is the only final field; every other value can be changed at run time.
	 */
	public static final String sdk_version = "5.2.1";

	public static String brand;
	public static String did;
	public static String resolutions;
	public static String model;
	public static String mfvVersion;
	public static String versionCode;
	public static String versionName;
	public static String os_version;
	public static String os_id;
	public static String language;
	public static String innerVersion;
	public static String innerModel;
	public static String AliVersionName;
	public static String manufacturer;
	public static String msg;
	public static String appid = null;
	public static boolean pureInit = false;

	public static boolean initialized = false;

	public static boolean initialized_db = false;
	public static int sessionID = -1;
	public static long criterion = (long) 0;

	/**
	 * Set from ConstantDefine when the class loads and can be replaced later, since it is not
	 * final.
	 */
	public static String URL_BASE = ConstantDefine.defualtUrl;
	public static int eventorder = 0;

	public static boolean open_debug = false;

	/**
	 * Send switches for each kind of record; they are volatile, so a change made on one thread is
	 * seen by other threads.
	 */
	public static class SDKConfig {
		public static volatile boolean eventsSendFlag = true;
		public static volatile boolean pvSendFlag = true;
		public static volatile boolean exceptionSendFlag = true;
		public static volatile boolean launchSendFlag = true; 
	}
}
