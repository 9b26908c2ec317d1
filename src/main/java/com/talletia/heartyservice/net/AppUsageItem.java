/*
 * Wraps one installed package as a row in a data-usage list. The constructor keeps the mobile and
 * Wi-Fi NetworkStats snapshots it is given, fetches per-uid histories from NetTrafficUtils for the
 * given subscription, and looks up the package's category permission. Totals are computed on
 * demand, either by scanning a snapshot for the package's uid or by querying a history over
 * start..end. Ordering and equality rest on the mobile snapshot total and then the label, and the
 * item moves between components as a Parcelable.
 */
package com.talletia.heartyservice.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkStats;
import android.net.NetworkStatsHistory;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;
import android.util.Log;

import com.talletia.heartyservice.apksmanager.AbstractListItem;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.permission.PermissionSettingUtils;

import java.text.Collator;

public class AppUsageItem extends AbstractListItem implements Comparable,
		Parcelable {
	private static final String TAG = AppUsageItem.class.getSimpleName();
	private ApplicationInfo mAppInfo = null;
	private PackageInfo mPkgInfo = null;
	private String title = null;
	private PackageManager pm = HeartyServiceApp.getDefault().getPackageManager();
	private NetworkStats stats;
	private NetTrafficUtils mNet  = NetTrafficUtils.getInstance(HeartyServiceApp.getDefault());
	public long start;
	public long end;
	private Context mCtx;
	private NetworkStatsHistory historyStats;
	private int permissionType;
	private int wifipermissionType;
	private PermissionSettingUtils utils;
	private NetworkStats statsWifi;
	private NetworkStatsHistory historyStatsWifi;
	private int mCurrentSim = -1;

	public AppUsageItem(Context context, PackageInfo pkgInfo, int mPermissionCategory, int wifipermissionType, NetworkStats stats, NetworkStats statsWifi, NetTrafficUtils mNetTrafficUtils, int subscription, long start,
			long end) {
		mPkgInfo = pkgInfo;
		this.mPermissionCategory = mPermissionCategory;
		this.start = start; 
		this.end = end; 
		this.stats = stats;
		this.wifipermissionType = wifipermissionType;
		this.statsWifi = statsWifi;
		this.mCtx = context;
		// Both histories are fetched for the same subscription and uid; a null history makes the
		// matching getAppUidByte method return 0.
		this.historyStats = mNetTrafficUtils.getAppHistoryForUid(subscription, ConnectivityManager.TYPE_MOBILE, mPkgInfo.applicationInfo.uid);
		this.historyStatsWifi =  mNetTrafficUtils.getAppHistoryForUid(subscription, ConnectivityManager.TYPE_WIFI, mPkgInfo.applicationInfo.uid);
		mCurrentSim = subscription;
		utils = PermissionSettingUtils.getInstance();
		// For uid -4, -5 and the system uid, the package's own ApplicationInfo is kept and no
		// permission lookup runs, so permissionType stays 0.
		if(!(mPkgInfo.applicationInfo.uid == -4||mPkgInfo.applicationInfo.uid == -5||mPkgInfo.applicationInfo.uid == Process.SYSTEM_UID)){
			try {
				// If the package is not found, mAppInfo stays null and permissionType stays 0, so
				// getTitle returns null for this item.
				mAppInfo = pm.getApplicationInfo(mPkgInfo.packageName, 0);
				this.permissionType =   utils.getAppCategoryPermissionType(
						mPermissionCategory, mPkgInfo.packageName);
			} catch (PackageManager.NameNotFoundException e) {
			}
		}else {
			mAppInfo = mPkgInfo.applicationInfo;
		}
	}

	public int getCurrentSim() {
		return mCurrentSim;
	}

	public int getPermissonType() {
		return permissionType;
	}

	/**
	 * Updates the field and also persists the value through PermissionSettingUtils under this
	 * item's category and package; the Wi-Fi setter below only changes the field.
	 */
	public void setPermissonType(int type) {
		this.permissionType = type;
		utils.setAppCategoryPermission(mPermissionCategory, mPkgInfo.packageName, this.permissionType);
	}

	public int getWifiPermissonType() {
		return wifipermissionType;
	}

	public void setWifiPermissonType(int type) {
		this.wifipermissionType = type;
	}

	private int mPermissionCategory;

	/**
	 * Returns the PackageInfo's ApplicationInfo, not the mAppInfo looked up in the constructor.
	 */
	public ApplicationInfo getAppinfo() {
		return mPkgInfo.applicationInfo;
	}

	public PackageInfo getPackageinfo() {
		return mPkgInfo;
	}

	/**
	 * Loads the label once and caches it; while mAppInfo or the label is null, each call returns
	 * null and tries again.
	 */
	public String getTitle() {
		if (title == null && mAppInfo != null) {
			CharSequence c = mAppInfo.loadLabel(pm);
			if (c != null)
				title = c.toString();
		}
		return title;
	}

	/**
	 * Sums received and sent bytes over every snapshot entry whose uid matches the package, and
	 * the system item also counts uid 0. Example: entries (uid 1000, rx 10, tx 5) and (uid 0, rx
	 * 3, tx 2) give 20 for the system item. Returns 0 when no mobile snapshot was given.
	 */
	public long getTrafficStats() {
		long rxBytes = 0;
		long txBytes = 0;
		long totalBytes = 0l;
		if (stats == null) {
			Log.i(TAG, "getTrafficStats stats == null return");
			return totalBytes;
		}
		 NetworkStats.Entry entry = null;
		 final int size = stats.size();
		 for (int i = 0; i < size; i++) {
		        // Passing the previous entry back lets getValues reuse one Entry object across the
		        // loop.
		        entry = stats.getValues(i, entry);
		        final int uid = entry.uid;
		        // the system item also counts root traffic
		        if(mPkgInfo.applicationInfo.uid == Process.SYSTEM_UID){
		        	if(uid == 0||uid == Process.SYSTEM_UID){
		        		rxBytes += entry.rxBytes;
		        		txBytes += entry.txBytes;
		        	}
		        }else {
		        	if (uid == mPkgInfo.applicationInfo.uid) {
		        		rxBytes += entry.rxBytes;
		        		txBytes += entry.txBytes;
		        	} 
		        }
            }
		totalBytes = rxBytes + txBytes;
		
		if (mPkgInfo != null && mPkgInfo.applicationInfo != null) {
			Log.i(TAG, "getTrafficStats____packageName=" + mPkgInfo.packageName
					+ "_____uid=" + mPkgInfo.applicationInfo.uid
					+ "___totalBytes=" + totalBytes);
		}
		return totalBytes;
	}
	
	/**
	 * Same scan as getTrafficStats over the Wi-Fi snapshot, but matching only the exact uid, so
	 * the system item gets no uid 0 traffic here; returns 0 when no Wi-Fi snapshot was given.
	 */
	public long getTrafficStatsWifi() {
		long totalBytes = 0l;
		if (statsWifi != null) {
			long rxBytes = 0;
			long txBytes = 0;
			NetworkStats.Entry entry = null;
			final int size = statsWifi.size();
			for (int i = 0; i < size; i++) {
				entry = statsWifi.getValues(i, entry);
				final int uid = entry.uid;
				if (uid == mPkgInfo.applicationInfo.uid) {
					rxBytes += entry.rxBytes;
					txBytes += entry.txBytes;
				}
			}
			totalBytes = rxBytes + txBytes;
		}
		return totalBytes;
	}
	
	/**
	 * Asks the mobile history for the bytes inside start..end, passing the current time as "now",
	 * and returns rx plus tx, or 0 when there is no history.
	 */
	public long getAppUidByte() {
		long totalBytes = 0; 
		NetworkStatsHistory.Entry entry = null;
		long currentTime = System.currentTimeMillis();
		if(historyStats != null){
			entry = historyStats.getValues(start, end, currentTime, entry);
			totalBytes += entry.rxBytes + entry.txBytes;
		}
		return totalBytes;
	}
	
	/**
	 * Wi-Fi counterpart of getAppUidByte over the same start..end window.
	 */
	public long getAppUidByteWiFi() {
		long totalBytes = 0; 
		NetworkStatsHistory.Entry entry = null;
		long currentTime = System.currentTimeMillis();
		if(historyStatsWifi != null){
			entry = historyStatsWifi.getValues(start, end, currentTime, entry);
			totalBytes += entry.rxBytes + entry.txBytes;
		}
		return totalBytes;
	}

	/**
	 * Sorts by mobile snapshot total, largest first, then by locale-aware title when totals match.
	 * Example: with totals 500 and 200, the test 500 < 200 is false, so the result is -1 and the
	 * 500-byte item comes first. Null or non-AppUsageItem arguments give -1, and both totals are
	 * rescanned on every call.
	 */
	@Override
	public int compareTo(Object o) {
		if (o != null && o instanceof AppUsageItem) {
			if (getTrafficStats() == ((AppUsageItem) o).getTrafficStats()) {
				if (getTitle() != null && ((AppUsageItem) o).getTitle() != null) {
					return Collator.getInstance().compare(getTitle(),
							((AppUsageItem) o).getTitle());
				}
				return 0;
			} else { 
				return getTrafficStats() < ((AppUsageItem) o)
						.getTrafficStats() ? 1 : -1;
			}
		} else {
			return -1;
		}
	}

	/**
	 * Equal when the mobile snapshot totals match and the titles compare as equal under the
	 * default Collator; if either title is null, equal totals alone decide.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (o == this) {
			return true;
		} else if (o instanceof AppUsageItem) {
			AppUsageItem item = (AppUsageItem) o;
			if (getTrafficStats() == item.getTrafficStats()) {
				if (getTitle() != null && item.getTitle() != null) {
					return Collator
							.getInstance()
							.compare(getTitle(), item.getTitle()) == 0 ? true
							: false;
				}
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// The cast keeps only the low 32 bits of the long total before the title's hash is added.
		int hashCode = (int) getTrafficStats();
		if (getTitle() != null)
			hashCode += getTitle().hashCode();
		return hashCode;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; any change to one must be
	 * mirrored in the other.
	 */
	protected AppUsageItem(Parcel in) {
		mAppInfo = (ApplicationInfo) in.readParcelable(ApplicationInfo.class.getClassLoader());
		mPkgInfo = (PackageInfo) in.readParcelable(PackageInfo.class.getClassLoader());
		packageName = mPkgInfo.applicationInfo.packageName;
		mPermissionCategory = in.readInt();
		stats = (NetworkStats) in.readParcelable(NetworkStats.class.getClassLoader());
		historyStats = (NetworkStatsHistory) in.readParcelable(NetworkStatsHistory.class.getClassLoader());
		statsWifi = (NetworkStats) in.readParcelable(NetworkStats.class.getClassLoader());
		historyStatsWifi = (NetworkStatsHistory) in.readParcelable(NetworkStatsHistory.class.getClassLoader());
		mWifiPermissionCategory = in.readInt(); 
		wifipermissionType = in.readInt();
		title = in.readString();
		permissionType = in.readInt();
		start = in.readLong();
		end = in.readLong();
		mCurrentSim = in.readInt();
		// PermissionSettingUtils is not parcelled, so the singleton is fetched again; pm and mNet
		// come from their field initializers.
		utils = PermissionSettingUtils.getInstance();
	}
	
	private int mWifiPermissionCategory;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) { 
		dest.writeParcelable(mAppInfo, flags);
		dest.writeParcelable(mPkgInfo, flags);
		dest.writeInt(mPermissionCategory);
		dest.writeParcelable(stats, flags);
		dest.writeParcelable(historyStats, flags);
		dest.writeParcelable(statsWifi, flags);
		dest.writeParcelable(historyStatsWifi, flags);
		dest.writeInt(mWifiPermissionCategory);
		dest.writeInt(wifipermissionType);
		dest.writeString(title);
		dest.writeInt(permissionType);
		dest.writeLong(start);
		dest.writeLong(end);
		dest.writeInt(mCurrentSim);
	}

	/**
	 * Lets Parcel rebuild items through the protected parcel constructor.
	 */
	public static final Creator<AppUsageItem> CREATOR = new Creator<AppUsageItem>() {
		@Override
		public AppUsageItem createFromParcel(Parcel in) {
			return new AppUsageItem(in);
		}

		@Override
		public AppUsageItem[] newArray(int size) {
			return new AppUsageItem[size];
		}
	};
}
