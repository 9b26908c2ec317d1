/*
 * Parcelable holder for an app's package name, version name and ApplicationInfo. The parcel
 * carries the two strings and then the ApplicationInfo, and the Parcel constructor reads them back
 * in that order, loading the ApplicationInfo with its own class's loader.
 */
package com.talletia.heartyservice.common.datatype;

import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 默认开机自启管理信息项
 *
 */
public class DefaultSettingAppInfo implements Parcelable {

    public String packageName;

    public String versionName;// 版本名称

    public ApplicationInfo appInfo;

    public DefaultSettingAppInfo() {
    }

    public DefaultSettingAppInfo(Parcel in) {
        packageName = in.readString();
        versionName = in.readString();
        appInfo = in.readParcelable(ApplicationInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(versionName);
        // Flags of 0 write appInfo with no special options; a null appInfo is written as null and
        // reads back as null.
        dest.writeParcelable(appInfo, 0);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator CREATOR = new 
			DefaultSettingAppInfoCreator();

    @Override
    public String toString() {
        // appInfo is left out of the string.
        return "DefaultSettingAppInfo [packageName=" + packageName + ", versionName=" + versionName + "]";
    }

}
