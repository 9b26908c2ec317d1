/*
 * Holds everything known about one download: the source URL and save path, the tracker URLs
 * reported at each stage, the app name and package, a notification builder, byte-count progress,
 * an ETag and a state code taken from the STATE_ constants. Two items count as equal when their
 * download URLs match, so hash-based sets and maps keep at most one item per URL. The package name
 * is found on demand by parsing the saved APK when none was set. The setters store values
 * unchecked, so callers must keep sizes, states and paths consistent themselves.
 */
package com.zendalia.ssp.base.core.download.bean;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zendalia.ssp.base.core.download.listener.DownloadStateListener;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.sdk.inf.AdDownLoadListener;

public class DownloadItem {
	/**
	 * Starts as an empty string rather than null, so equals and hashCode use URL identity even
	 * before setDownLoadUrl is called.
	 */
	private String downLoadUrl = "";// 原下载链接地址
	private String description;// 描述
	private String savePath;// 文件保存的地址
	private String downloadedTracker;// 下载完成上报的地址
	private String installedTracker;// 安装上报的曝光地址
	private String openTracker;// 打开上报的曝光地址
	private String startDownloadTracker;// 开始下载时候上报的地址
	private String clickTracker;// 点击上报的地址
	private String downloadName;
	private String deepLinkTracker;
	private String deepLink;// 深度链接
	private String reqId;
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day; the product is computed in int, which it fits,
	 * then widened to long.
	 */
	private long expirationTime = 1000 * 60 * 60 * 24;// 下载文件的过期时间

	/**
	 * 各类数据记录
	 */
	private String name;// appname
	private String packageName;
	private int netType = 2;// 允许下载的网络类型

	/**
	 * 各类状态记录
	 */
	private Notification.Builder builder;
	/**
	 * Bytes already written locally; compared with currentFileSize it gives progress, e.g. 512 of
	 * 2048 bytes is 25%.
	 */
	private long localFileSize;// 已经下载到本地的大小
	private long currentFileSize;// 这个文件总共需要下载的大小
	/**
	 * Kept so a later request can tell whether the server file changed before resuming from
	 * localFileSize.
	 */
	private String eTag;// 文件新旧的比对
	/**
	 * Defaults to 0, which matches none of the STATE_ constants until a state is set.
	 */
	private int currentState;// 当前的状态
	private DownloadStateListener listener;
	/**
	 * The eight state codes are the distinct values 1 to 8; code comparing currentState relies on
	 * these exact numbers.
	 */
	public static final int STATE_DOWNLOADING = 1; // 下载中
	public static final int STATE_WAITING = 2; // 排队
	public static final int STATE_PAUSE = 3; // 暂停
	public static final int STATE_INTERRUPT = 4; // 中断
	public static final int STATE_FINISH = 5; // 完成
	public static final int STATE_INSTALLED = 6; // 已安装
	public static final int STATE_CANCEL = 7; // 取消
	public static final int STATE_ERROR = 8; // 出错

	public String getDeepLinkTracker() {
		return deepLinkTracker;
	}

	public void setDeepLinkTracker(String deepLinkTracker) {
		this.deepLinkTracker = deepLinkTracker;
	}

	public void setDeepLink(String deepLink) {
		this.deepLink = deepLink;
	}

	public String getDeepLink() {
		return deepLink;
	}

	public DownloadStateListener getListener() {
		return listener;
	}

	public void setListener(DownloadStateListener listener) {
		this.listener = listener;
	}

	public int getNetType() {
		return netType;
	}

	public void setNetType(int netType) {
		this.netType = netType;
	}

	/**
	 * Resolves the package lazily: when the stored name is null or empty and a context is given,
	 * it parses the APK at savePath and stores the result. A parse that yields "" leaves the field
	 * empty, so the next call parses again. With a null context the stored value, possibly null,
	 * is returned unchanged.
	 */
	public String getPackageName(Context context) {
		if (TextUtils.isEmpty(packageName)) {
			LogUtils.i("getPackageName is empty:");
			if (context != null) {
				setPackageName(getPackageName4File(context, savePath));
			}
		}
		LogUtils.i("getPackageName:" + packageName);
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public long getExpirationTime() {
		return expirationTime;
	}

	public void setExpirationTime(long expirationTime) {
		this.expirationTime = expirationTime;
	}

	public String getDownloadedTracker() {
		return downloadedTracker;
	}

	public void setDownloadedTracker(String downloadedTracker) {
		this.downloadedTracker = downloadedTracker;
	}

	public String getInstalledTracker() {
		return installedTracker;
	}

	public void setInstalledTracker(String installedTracker) {
		this.installedTracker = installedTracker;
	}

	public String getOpenTracker() {
		return openTracker;
	}

	public void setOpenTracker(String openTracker) {
		this.openTracker = openTracker;
	}

	public String getClickTracker() {
		return clickTracker;
	}

	public void setClickTracker(String clickTracker) {
		this.clickTracker = clickTracker;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Notification.Builder getBuilder() {
		return builder;
	}

	public void setBuilder(Notification.Builder builder) {
		this.builder = builder;
	}

	public String getDownLoadUrl() {
		return downLoadUrl;
	}

	public void setDownLoadUrl(String downLoadUrl) {
		this.downLoadUrl = downLoadUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public long getLocalFileSize() {
		return localFileSize;
	}

	public void setLocalFileSize(long localFileSize) {
		this.localFileSize = localFileSize;
	}

	public int getCurrentState() {
		return currentState;
	}

	public void setCurrentState(int currentState) {
		this.currentState = currentState;
	}

	public long getCurrentFileSize() {
		return currentFileSize;
	}

	public void setCurrentFileSize(long currentFileSize) {
		this.currentFileSize = currentFileSize;
	}

	public String geteTag() {
		return eTag;
	}

	public void seteTag(String eTag) {
		this.eTag = eTag;
	}

	/**
	 * 解析APK文件，得到相应的packagename
	 */
	private String getPackageName4File(Context context, String apkPath) {
		PackageManager pm = context.getPackageManager();
		LogUtils.i("getPackageName4File path:" + apkPath);
		// getPackageArchiveInfo reads the archive's manifest without installing it and returns
		// null when the file cannot be parsed, for example before the download has finished.
		PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
		// Empty string is the result whenever the archive gives no package info.
		String myApkPk = "";
		if (info != null) {
			LogUtils.i("getPackageName4File info not null:");
			ApplicationInfo appInfo = info.applicationInfo;
			myApkPk = appInfo.packageName; // 得到安装包名称
		}
		return myApkPk;
	}

	@Override
	public String toString() {
		// The builder is printed through its own toString, and the tracker, deep link and request
		// id fields are left out of this text.
		return "DownloadItem{" + "downLoadUrl='" + downLoadUrl + '\'' + ", description='" + description + '\''
				+ ", savePath='" + savePath + '\'' + ", downloadedTracker='" + downloadedTracker + '\''
				+ ", installedTracker='" + installedTracker + '\'' + ", openTracker='" + openTracker + '\''
				+ ", name='" + name + '\'' + ", clickTracker='" + clickTracker + '\'' + ", expirationTime="
				+ expirationTime + ", packageName='" + packageName + '\'' + ", builder=" + builder + ", localFileSize="
				+ localFileSize + ", currentFileSize=" + currentFileSize + ", currentState=" + currentState
				+ ", isGuangdiantong=" + isGuangdiantong + ", softSrc=" + softSrc + ", eTag='" + eTag + '\'' + '}';
	}

	@Override
	public boolean equals(Object o) {
		// True only when this item's URL is non-null and the other object is a DownloadItem whose
		// URL has the same characters; every other field is ignored.
		return getDownLoadUrl() != null && o instanceof DownloadItem
				&& getDownLoadUrl().contentEquals(((DownloadItem) o).getDownLoadUrl());
	}

	@Override
	public int hashCode() {
		// Matches equals: items with equal URLs get the same hash, and a null URL falls back to
		// the identity hash, just as equals then matches nothing.
		return getDownLoadUrl() != null ? getDownLoadUrl().hashCode() : super.hashCode();
	}

	public String getStartDownloadTracker() {
		return startDownloadTracker;
	}

	public void setStartDownloadTracker(String startDownloadTracker) {
		this.startDownloadTracker = startDownloadTracker;
	}

	public boolean isGuangdiantong() {
		return isGuangdiantong;
	}

	public void setGuangdiantong(boolean guangdiantong) {
		isGuangdiantong = guangdiantong;
	}

	public String getSoftSrc() {
		return softSrc;
	}

	public void setSoftSrc(String softSrc) {
		this.softSrc = softSrc;
	}

	public String getDownloadName() {
		return downloadName;
	}

	public void setDownloadName(String downloadName) {
		this.downloadName = downloadName;
	}

	/**
	 * Declared after the methods that use it; Java field order does not matter, and it stays false
	 * until setGuangdiantong is called.
	 */
	private boolean isGuangdiantong = false;
	private String softSrc = "";

	/**
	 * Kept apart from the listener field: this one has the AdDownLoadListener type and is null
	 * until set.
	 */
	private AdDownLoadListener adDownLoadListener = null;

	public AdDownLoadListener getAdDownLoadListener() {
		return adDownLoadListener;
	}

	public void setAdDownLoadListener(AdDownLoadListener adDownLoadListener) {
		this.adDownLoadListener = adDownLoadListener;
	}

	public String getReqId() {
		return reqId;
	}

	public void setReqId(String reqId) {
		this.reqId = reqId;
	}
}
