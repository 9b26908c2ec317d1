package com.talletia.heartyservice.antivirus.Avast;

import android.content.Context;

import com.avast.android.sdk.engine.ScanResultStructure;
import com.avast.android.sdk.util.ScanAllAppsAsyncTask;

import java.util.List;

/**
 * [Purpose of this class] To adapt the environment of packages.
 */
public class AntiVirusScanAdapter {
	private static final String TAG = "AntiVirusScanAdapter";
	
	public static final int TYPE_SCAN_PACKAGE = 0;
	public static final int TYPE_SCAN_FILE = 1;
	
	public static final int SCAN_QUICK = 0;
	public static final int SCAN_ALL = 1;
	
	private ScanAllAppsAsyncTask mScanTask;
	private Context mContext;
	
	public List<ResultItem> mResultList;
	/**
	 * Static, so all instances share one value. Each new adapter resets it to TYPE_SCAN_PACKAGE
	 * for everyone.
	 */
	public static int mScanType;
	
	public AntiVirusScanAdapter(Context context) {
		mContext = context;
		mScanType = TYPE_SCAN_PACKAGE;
	}

	/**
	 * The count methods always return 0, and both scan methods return null. Callers must handle
	 * that.
	 */
	public int getScanFileTotalNum(){
		return 0;
	}
	
	public int getScanAppTotalNum(){
		return 0;
	}
	
	public ScanResultStructure scanFileForVirus(String file){
		return null;
	}
	
	public ScanResultStructure scanAppForVirus(String appName){
		return null;
	}
	
	/**
	 * Any value other than TYPE_SCAN_FILE is stored as TYPE_SCAN_PACKAGE.
	 */
	public void setScanType(int type) {
		if (type == TYPE_SCAN_FILE) {
			mScanType = TYPE_SCAN_FILE;
		} else {
			mScanType = TYPE_SCAN_PACKAGE;
		}
	}
	
	public static int getScanType() {
		// The field is public and can be written directly. Anything outside the two types is reset
		// to TYPE_SCAN_PACKAGE here.
		if (mScanType != TYPE_SCAN_PACKAGE && mScanType != TYPE_SCAN_FILE) {
			mScanType = TYPE_SCAN_PACKAGE;
		}
		
		return mScanType;
	}
	
	public void setCanRun(boolean canRun) {
		/* avast has nothing to do */
	}
	
	public void startCloudScan() {
		/* avast has nothing to do */
	}
	
	public void startScanPackages() {
	}
	
	public void destroy() {
		/* avast has nothing to do */
	}
	
	public void releaseResultData() {
		/* avast has nothing to do */
	}
	
	public static int getScanThreadsCount() {
		return 0;
	}
	
	/**
	 * Returns the list as it was stored, or null until it has been set.
	 */
	public List<ResultItem> getResultList() {
		return mResultList;
	}
	
	public void setResultList(List<ResultItem> resultList) {
		mResultList = resultList;
	}

	public static long addLog(Context context, ScanReport mScanReport) {
		return 0;
	}

	public static void updateLog(Context context, ScanReport mScanReport) {
		/* avast has nothing to do */
	}
	
	public static void setLastScanTimeLong(Context context, long mLastScanTimeLong) {
		/* avast has nothing to do */
	}
	
	public static void setLastScanTime(Context context, String mLastScanTime) {
		/* avast has nothing to do */
	}
	
	public static void setLastScanResult(Context context, String mLastScanResult) {
		/* avast has nothing to do */
	}
}
