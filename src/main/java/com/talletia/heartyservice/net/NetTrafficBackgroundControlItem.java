/*
 * Wraps one installed package as a list entry that holds its permission type for a given category
 * and a wifi permission type, and resolves its display title lazily from the package label.
 * Ordering, equality and hashing all go by that title under the default-locale Collator, so two
 * packages with the same label count as equal.
 */
package com.talletia.heartyservice.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;

import com.talletia.heartyservice.apksmanager.AbstractListItem;
import com.talletia.heartyservice.permission.PermissionSettingUtils;

import java.text.Collator;

public class NetTrafficBackgroundControlItem  extends AbstractListItem implements Comparable {

    private ApplicationInfo mAppInfo = null;
    private PackageInfo  mPkgInfo = null;
    private PackageManager pm;

    private int mPermissionCategory;
    private int wifipermissionType;
    private int permissionType;
    private PermissionSettingUtils utils;

    /**
     * For uids -4, -5 and SYSTEM_UID the package's own ApplicationInfo is used and no lookup is
     * made, so permissionType stays 0. For other uids, a package the PackageManager cannot find
     * leaves mAppInfo null and permissionType 0.
     */
    public NetTrafficBackgroundControlItem(Context context, PackageInfo pkgInfo, int PermissionCategory, int wifipermissionType) {
        this.mPkgInfo = pkgInfo;
        this.pm = context.getPackageManager();
        this.mPermissionCategory = PermissionCategory;
        this.wifipermissionType = wifipermissionType;
        utils = PermissionSettingUtils.getInstance();
        if (mPkgInfo.applicationInfo.uid == -4 || mPkgInfo.applicationInfo.uid == -5 ||
                mPkgInfo.applicationInfo.uid == Process.SYSTEM_UID) {
            mAppInfo = mPkgInfo.applicationInfo;
            return;
        }
        try {
            mAppInfo = pm.getApplicationInfo(mPkgInfo.packageName, 0);
            permissionType = utils.getAppCategoryPermissionType(mPermissionCategory, mPkgInfo.packageName);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    public int getPermissonType(){
        return permissionType;
    }
    /**
     * Also stores the new type through PermissionSettingUtils, whereas setWifiPermissonType only
     * changes the field.
     */
    public void setPermissonType(int permissionType){
        this.permissionType = permissionType;
        utils.setAppCategoryPermission(mPermissionCategory, mPkgInfo.packageName, permissionType);
    }

    public int getWifiPermissonType(){
        return wifipermissionType;
    }
    public void setWifiPermissonType(int wifipermissionType){
        this.wifipermissionType = wifipermissionType;
    }

    /**
     * Returns the package's ApplicationInfo rather than mAppInfo, so it has a value even when the
     * lookup failed.
     */
    public ApplicationInfo getAppinfo() {
        return mPkgInfo.applicationInfo;
    }

    public PackageInfo getPackageinfo() {
        return mPkgInfo;
    }

    /**
     * Loads the label on first use and caches it as the app name; while the name is empty and
     * mAppInfo is null, the empty or null name is returned.
     */
    public String getTitle() {
        if (TextUtils.isEmpty(getAppName())) {
            if (mAppInfo != null) {
                CharSequence titleChar = mAppInfo.loadLabel(pm);
                if (titleChar != null) {
                    setAppName(titleChar.toString());
                }
            }
        }
        return getAppName();
    }

    @Override
    public int compareTo(Object another) {
        if (another == null || !(another instanceof NetTrafficBackgroundControlItem)) {
            return -1;
        }
        if (getTitle() != null && ((NetTrafficBackgroundControlItem) another).getTitle() != null) {
            return Collator.getInstance().compare(getTitle(), ((NetTrafficBackgroundControlItem) another).getTitle());
        } else {
            return 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two items are equal when their titles collate equal under the default locale. An item
        // with a null title equals only another item with a null title.
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        if ((o instanceof NetTrafficBackgroundControlItem)) {
            NetTrafficBackgroundControlItem another =
                    (NetTrafficBackgroundControlItem) o;
            if (getTitle() != null && another.getTitle() != null) {
                if (Collator.getInstance().compare(getTitle(), another.getTitle()) != 0) {
                    return false;
                }
            } else if (getTitle() != another.getTitle()) {
                return false;
            }

        } else {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // A null title gives hash 0.
        if (getTitle() != null) {
            result += Collator.getInstance().getCollationKey(getTitle()).hashCode();
        }
        return result;
    }
}
