/*
 * Wraps one RepositoryInfo for an app ad and sends its tracking URLs as the ad's lifecycle events
 * happen. The reporting methods check that the info exists, then use their own flag so impression,
 * click, download start, download finish and install are each reported at most once per instance;
 * plain and sub-item clicks share one flag. All of them funnel into reportTrackers, which fills
 * the URL macros and hands the set to ReportTrackerManager. The getters pass RepositoryInfo fields
 * through, with fixed fallbacks when the info is null.
 */
package com.zendalia.ssp.base.core.sdk.CommonAd;

import com.zendalia.ssp.base.core.report.track.ReportTrackerManager;
import com.zendalia.ssp.base.utils.LogUtils;

import java.util.HashSet;
import java.util.Set;

public class AppRepository implements CommonRepository{
	
	/**
	 * May be null; the methods that read it check first and then only log, or return a fallback.
	 */
	private RepositoryInfo mRepositoryInfo;
	//app的封装仓库
	String mRepositoryJson;
	//是否发送过曝光速报
	boolean mIsShow = false;
	//是否发送过点击速报
	boolean mIsClick = false;
	
	//是否发送过下载速报
	boolean mIsDwnlst = false;
	//是否发送过下载完成速报
	boolean mIsDwnl = false;
	//是否发送过安装完成速报
	boolean mIsIntl = false;
	
	public AppRepository(RepositoryInfo repositoryInfo){
		mRepositoryInfo = repositoryInfo;
	}
	public void setRepositoryJson(String mRepositoryJson) {
		this.mRepositoryJson = mRepositoryJson;
	}
	@Override
	public void appShow() {
		if(mRepositoryInfo==null){
			LogUtils.e("appShow mRepositoryInfo is null");
			return;
		}
		LogUtils.e("appShow mIsShow:"+mIsShow);
		if(mIsShow){
			return;
		}
		// The flag is set before reporting, so even with a null or empty tracker array the
		// impression counts as sent and is never retried.
		mIsShow = true;
		reportTrackers(mRepositoryInfo.getImptrackers(),-1,-1,-1,-1,0);
		
	}

	@Override
	public void appClick(int down_x,int down_y,int up_x,int up_y) {
		if(mRepositoryInfo==null){
			LogUtils.e("appClick mRepositoryInfo is null");
			return;
		}
		LogUtils.e("appClick mIsClick:"+mIsClick);
		if(mIsClick){
			return;
		}
		mIsClick = true;
		// Coordinates go in as down_x, up_x, down_y, up_y to match reportTrackers' parameter
		// order; click type 1 marks a click on the ad itself.
		reportTrackers(mRepositoryInfo.getClktrackers(),down_x,up_x,down_y,up_y,1);
	}
	
	@Override
	public void appSubItemClick(int down_x,int down_y,int up_x,int up_y) {
		if(mRepositoryInfo==null){
			LogUtils.e("appClick mRepositoryInfo is null");
			return;
		}
		LogUtils.e("appClick mIsClick:"+mIsClick);
		// Shares mIsClick with appClick, so whichever click comes first is the only one reported.
		if(mIsClick){
			return;
		}
		mIsClick = true;
		// Click type 2 marks the sub-item click in the __CLICK_TYPE__ macro.
		reportTrackers(mRepositoryInfo.getClktrackers(),down_x,up_x,down_y,up_y,2);
	}

	@Override
	public void appStartDownload() {
		if(mRepositoryInfo==null){
			LogUtils.e("appStartDownload mRepositoryInfo is null");
			return;
		}
		LogUtils.e("appStartDownload mIsDwnlst:"+mIsDwnlst);
		if(mIsDwnlst){
			return;
		}
		mIsDwnlst = true;
		reportTrackers(mRepositoryInfo.getDwnlst(),-1,-1,-1,-1,0);
	}

	@Override
	public void appDownloadComplete() {
		if(mRepositoryInfo==null){
			LogUtils.e("appDownloadComplete mRepositoryInfo is null");
			return;
		}
		LogUtils.e("appDownloadComplete mIsDwnl:"+mIsDwnl);
		if(mIsDwnl){
			return;
		}
		mIsDwnl = true;
		reportTrackers(mRepositoryInfo.getDwnltrackers(),-1,-1,-1,-1,0);
	}

	@Override
	public void appInstallComplete() {
		if(mRepositoryInfo==null){
			LogUtils.e("appInstallComplete mRepositoryInfo is null");
			return;
		}
		LogUtils.e("appInstallComplete mIsIntl:"+mIsIntl);
		if(mIsIntl){
			return;
		}
		mIsIntl = true;
		reportTrackers(mRepositoryInfo.getIntltrackers(),-1,-1,-1,-1,0);
		
	}

	@Override
	public void appStopDowload() {
		
	}

	
	
	/**
	 * Returns 0 without info; getAppVerCode falls back to -1, getAppApkSize to 0, and the string
	 * getters to an empty string.
	 */
	@Override
	public int getAppId() {
		if(mRepositoryInfo==null){
			LogUtils.e("getAppId mRepositoryInfo is null");
			return 0;
		}
		return mRepositoryInfo.getId();
	}
	@Override
	public String getAppSource() {
		if(mRepositoryInfo==null){
			LogUtils.e("getAppSource mRepositoryInfo is null");
			return "";
		}
		return mRepositoryInfo.getApp_source();
	}
	
	@Override
	public String getAppPackageName() {
		if(mRepositoryInfo==null){
			LogUtils.e("getAppPackageName mRepositoryInfo is null");
			return "";
		}
		return mRepositoryInfo.getPackage_name();
	}
	@Override
	public String getAppName() {
		if(mRepositoryInfo==null){
			LogUtils.e("getAppName mRepositoryInfo is null");
			return "";
		}
		return mRepositoryInfo.getApp_name();
	}
	@Override
	public String getAppDownloadUrl() {
		if(mRepositoryInfo==null){
			LogUtils.e("getAppDownloadUrl mRepositoryInfo is null");
			return "";
		}
		return mRepositoryInfo.getApk_url();
	}
	@Override
	public String getAppVerName() {
		if(mRepositoryInfo==null){
			LogUtils.e("getAppVerName mRepositoryInfo is null");
			return "";
		}
		return mRepositoryInfo.getVersion_name();
	}
	@Override
	public int getAppVerCode() {
		if(mRepositoryInfo==null){
			LogUtils.e("getAppVerCode mRepositoryInfo is null");
			return -1;
		}
		return mRepositoryInfo.getVersion_code();
	}
	@Override
	public String getAppApkMd5() {
		if(mRepositoryInfo==null){
			LogUtils.e("getAppApkMd5 mRepositoryInfo is null");
			return "";
		}
		return mRepositoryInfo.getApk_md5();
	}
	
	@Override
	public long getAppApkSize() {
		if(mRepositoryInfo==null){
			LogUtils.e("getAppApkSize mRepositoryInfo is null");
			return 0;
		}
		return mRepositoryInfo.getApk_size();
	}
	@Override
	public String getAppDeveloper() {
		if(mRepositoryInfo==null){
			LogUtils.e("getAppDeveloper mRepositoryInfo is null");
			return "";
		}
		return mRepositoryInfo.getDeveloper();
		
		
	}
	@Override
	public String getAppRepositoryJson() {
		if(mRepositoryInfo==null){
			LogUtils.e("getAppDeveloper mRepositoryInfo is null");
			return "";
		}
		return mRepositoryInfo.getJson();
	}
	@Override
	public String getAppExtend() {
		if(mRepositoryInfo==null){
			LogUtils.e("getAppExtend mRepositoryInfo is null");
			return "";
		}
		return mRepositoryInfo.getExtend();
	}
	
	 /**
	  * Rewrites each URL and collects the results in a HashSet, so URLs identical after
	  * substitution are sent once. Only when all four coordinates differ from -1 are the position
	  * and click-type macros filled; otherwise, as for impressions and downloads, just __TS__ is
	  * replaced. Example: appClick(10, 20, 30, 40) turns __DOWN_X__ into 10, __DOWN_Y__ into 20,
	  * __UP_X__ into 30, __UP_Y__ into 40 and __CLICK_TYPE__ into 1.
	  */
	 private void reportTrackers(String[] trackers,int down_x,int up_x, int down_y,int up_y,int clickType) {

	        LogUtils.i("reportTrackers");
	        if (trackers == null || trackers.length <= 0) {
	            return;
	        }
	        LogUtils.i("reportTrackers start");
	        Set<String> trackSet = new HashSet<String>();
	        for (String track : trackers) {
	        	if(down_x!=-1&&up_x!=-1&&down_y!=-1&&up_y!=-1){
	        		// The timestamp is read per URL, so URLs in one batch may carry different
	        		// millisecond values.
	        		trackSet.add(track.replace("__TS__", System.currentTimeMillis()+"")
	        				.replace("__DOWN_X__",down_x+"")
	        				.replace("__DOWN_Y__", down_y+"")
	        				.replace("__UP_X__", up_x+"")
	        				.replace("__UP_Y__", up_y+"")
	        				.replace("__CLICK_TYPE__", clickType+""));
	        	}else{
	        		trackSet.add(track.replace("__TS__", System.currentTimeMillis()+""));
	        	}
	        }
	        ReportTrackerManager.getInstance().reportTrack(trackSet,"");
	    }
	 
	
	

}
