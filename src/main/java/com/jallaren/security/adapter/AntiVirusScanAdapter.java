/*
 * Wraps one ScanController per instance and forwards scan setup, start, per-item checks and result
 * reads to it, while two static methods reach the controller's class-level thread count and engine
 * setup.
 */
package com.jallaren.security.adapter;

import android.content.Context;

import com.jallaren.NqAdapter;
import com.jallaren.antivirus.cloud.model.CloudApkInfo;
import com.jallaren.antivirus.scan.ScanController;
import com.jallaren.antivirus.scan.VirusItem;

import java.util.ArrayList;
import java.util.Vector;

public class AntiVirusScanAdapter extends NqAdapter {

	  /**
	   * 获取可用的扫描线程数
	   * 
	   * @return
	   */
	  public static int getScanThreadsCount() {
	    return ScanController.takeCount();
	  }

	  /**
	   * @param context
	   * @return true是初始化成功，false是初始化不成功
	   */
	  public static boolean initAntivirusEngine(Context context) {
	    return ScanController.ScanEngine.getInstance(context).initEngine();
	  }

	  /**
	   * Every method except destroy dereferences this field, so none of them may be called after
	   * destroy sets it to null.
	   */
	  private ScanController mScanController = null;

	  public AntiVirusScanAdapter(Context context) {
	    mScanController = new ScanController(context);
	  }

	  /**
	   * Calling it again does nothing because of the null check; reset runs before the reference
	   * is dropped.
	   */
	  public void destroy() {
	    if (mScanController != null) {
	      mScanController.reset();
	      mScanController = null;
	    }
	  }

	  public ArrayList<CloudApkInfo> getCloudApkInfoList() {
	    // Returns the controller's own list directly, not a copy, and null after
	    // releaseResultData.
	    return mScanController.cloudApks;
	  }

	  public ArrayList<ResultItem> getResult() {
	    return mScanController.collectResults();
	  }

	  public int getScanAppTotalNum() {
	    return mScanController.countInstalledApps();
	  }

	  public int getScanFileTotalNum() {
	    return mScanController.countSdcardFiles();
	  }

	  public Vector<VirusItem> getVirusVector() {
	    return mScanController.virusItems;
	  }

	  public void releaseResultData() {
	    // Drops the controller's references to cloud results and virus items; getCloudApkInfoList
	    // and getVirusVector return null afterwards.
	    mScanController.cloudApks = null;
	    mScanController.virusItems = null;
	  }

	  public AntiVirusUnSafeItem scanAppForVirus(String pkgName) {
	    return mScanController.checkPackage(pkgName);
	  }

	  public AntiVirusUnSafeItem scanFileForVirus(String path) {
	    return mScanController.checkFile(path);
	  }

	  public void setCanRun(boolean b) {
	    mScanController.setRunning(b);
	  }

	  public void setObserver(IScanObserver iObserver) {
	    mScanController.setObserver(iObserver);
	  }

	  public void setScanType(int scanType) {
	    mScanController.setScanMode(scanType);
	  }

	  public void startCloudScan() {
	    mScanController.startCloudScan();
	  }

	  public void startScanPackages() {
	    mScanController.startScan();
	  }
}
