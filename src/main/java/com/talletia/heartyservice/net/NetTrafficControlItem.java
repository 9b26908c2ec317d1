/*
 * Holds one app package for the traffic control list: its PackageInfo, a mobile data permission
 * type, a WLAN permission type and a background restriction flag. The constructor resolves an
 * ApplicationInfo that is used only to load the label. getTitle loads that label lazily and caches
 * it. compareTo, equals and hashCode all work on the collated title, so two packages with the same
 * label compare and hash as equal. setPermissonType also writes the new value through
 * PermissionSettingUtils; the WLAN and background setters only change the field.
 */
package com.talletia.heartyservice.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import com.talletia.heartyservice.apksmanager.AbstractListItem;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.permission.PermissionSettingUtils;

import java.text.Collator;

public class NetTrafficControlItem extends AbstractListItem implements Comparable{

	/**
	 * Used only for label loading; it stays null if the package lookup fails, and then getTitle
	 * returns null.
	 */
	private ApplicationInfo mAppInfo = null;

	private PackageInfo mPkgInfo = null;

	private int permissionType;
	private int wifipermissionType;

	private boolean restrictBackground = false;

	private String title = null;

	private PackageManager pm;

	private PermissionSettingUtils utils;
	/**
	 * constructor for PackageInfo
	 * @param context
	 * @param pkgInfo
	 * @param permissionType
	 * @param wifiPermissionType
	 * @param restrictBackground
	 */
	public NetTrafficControlItem (Context context,
		PackageInfo pkgInfo, int permissionType, int wifiPermissionType, boolean restrictBackground) {
		super();
		mPkgInfo = pkgInfo;
		pm = context.getPackageManager();
		this.permissionType = permissionType;
		// packageName is a field inherited from AbstractListItem.
		this.packageName = mPkgInfo.applicationInfo.packageName;

		// Label loading uses the application-wide package manager from HeartyServiceApp.
		pm = HeartyServiceApp.getDefault().getPackageManager();

		this.wifipermissionType = wifiPermissionType;
		this.restrictBackground = restrictBackground;

		utils = PermissionSettingUtils.getInstance();

		// For uids -4, -5 and the system uid, the applicationInfo carried by the PackageInfo is
		// used directly instead of being looked up by package name.
		if (mPkgInfo.applicationInfo.uid == -4
			|| mPkgInfo.applicationInfo.uid == -5
			|| mPkgInfo.applicationInfo.uid == Process.SYSTEM_UID) {
			mAppInfo = mPkgInfo.applicationInfo;
		} else {
			try {
				// A NameNotFoundException is swallowed, leaving mAppInfo null.
				mAppInfo = pm.getApplicationInfo(mPkgInfo.packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {

			}
		}
	}

	public int getPermissonType(){
		return this.permissionType;
	}

	public void setPermissonType(int permissionType) {
		this.permissionType = permissionType;
		// Persists the value under category 24 for this package as well as storing it locally.
		utils.setAppCategoryPermission(
			24, mPkgInfo.packageName, this.permissionType);
	}

	public int getWifiPermissonType(){
		return this.wifipermissionType;
	}

	/**
	 * Changes only the in-memory value; nothing is written to PermissionSettingUtils.
	 */
	public void setWifiPermissonType(int wifiPermissionType) {
		this.wifipermissionType = wifiPermissionType;
	}

	public boolean getAppRestrictBackground(){
		return this.restrictBackground;
	}

	public void setAppRestrictBackground(boolean restrictBackground) {
		this.restrictBackground = restrictBackground;
	}

	/**
	 * Returns the PackageInfo's own applicationInfo, not mAppInfo, so callers see the uid the item
	 * was built with.
	 */
	public ApplicationInfo getAppinfo(){
		return mPkgInfo.applicationInfo;
	}

	public PackageInfo getPackageinfo() {
		return mPkgInfo;
	}

	public String getTitle(){
		// The label is cached once loaded; a null label leaves title null, so a later call tries
		// loading it again.
		if (this.title == null && mAppInfo != null) {
			CharSequence titleChar = mAppInfo.loadLabel(pm);
			if(titleChar != null) {
				this.title = titleChar.toString();
			}
		}
		return this.title;
	}


	@Override
	public int compareTo(Object another) {
		// Non-items sort first, and items with a missing title sort after titled ones.
		if(another==null || !(another instanceof NetTrafficControlItem)) {
			return -1;
		}
		if (this.getTitle() != null && ((NetTrafficControlItem) another).getTitle() != null) {
			// Collator.getInstance uses the default locale, so labels are ordered by that locale's
			// rules rather than by raw character codes.
			return Collator.getInstance().compare(this.getTitle(), ((NetTrafficControlItem) another).getTitle());
		} else if (this.getTitle() != null) {
			return -1;
		} else if (((NetTrafficControlItem) another).getTitle() != null) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		} else if (o == this) {
			return true;
		} else if (!(o instanceof NetTrafficControlItem)) {
			return false;
		} else {
			// Items are equal when their titles collate equal. Two null titles count as equal.
			NetTrafficControlItem another = (NetTrafficControlItem)o;
			boolean result = (this.getTitle() == null && another.getTitle() == null);
			if (this.getTitle() != null && another.getTitle() != null ) {
				Collator myCollator = Collator.getInstance();
				result = (myCollator.compare(this.getTitle(), another.getTitle()) == 0);
			}
			return result;
		}
	}

	@Override
	public int hashCode() {
		// This loads the title and hashes its collation key, so it agrees with equals.
		int result = 0;
		if (getTitle() != null) {
			// A null title hashes to 0, which matches equals treating any two null titles as
			// equal.
			result += Collator.getInstance().getCollationKey(getTitle()).hashCode();
		}

		return result;
	}
}
