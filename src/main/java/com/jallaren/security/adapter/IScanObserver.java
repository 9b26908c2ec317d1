/*
 * Callbacks a scan reports through, plus constants that are implicitly static and final. Error
 * codes run 1 to 5, and TYPE_FILE and TYPE_PACKAGE reuse 1 and 2, so a value's meaning depends on
 * which callback carries it.
 */
package com.jallaren.security.adapter;

/**
 * 
 * 扫描结果回调
 * 
 */
public interface IScanObserver {

	public static int ERROR_TYPE_XML = 5;

	public static int ERROR_TYPE_SERVER = 4;

	public static int ERR_CLOUD_NO_NET = 3;

	public static int ERR_CLOUD = 2;

	public static int ERR_TYPE_LOAD_FUNC_FAIL = 1;

	public static int TYPE_FILE = 1;

	public static int TYPE_PACKAGE = 2;

	public void onScanBegin();

	public void onScanCloud();

	public void onScanCloudDone(int resultCode);

	public void onScanEnd();

	public void onScanErr(int errType);

	public void onScanFiles();

	public void onScanFilesEnded();

	public void onScanItem(int type, int resultCode, String introduction, String name,
			boolean scanCard, boolean first);

	public void onScanPackage();

	public void onScanPackageEnd();
}
