/*
 * Holds one installation package's name, version, version code, size and path, and carries them
 * across a Parcel; CREATOR points readers at SDCardApksInfoCreator, which calls the Parcel
 * constructor.
 */
package com.talletia.heartyservice.common.datatype;

import android.os.Parcel;
import android.os.Parcelable;

public class SDCardApksInfo implements Parcelable{

	public String packageName;               //安装包包名
	public String version;                   //安装包版本
	public int versionCode;                  //安装包版本号
	public long storageSpace;                //安装包所占存储空间
	public String apkPath;                   //安装包路径
	
	public SDCardApksInfo() {
		
	}
	
	/**
	 * Writes string, string, int, long, string; the Parcel constructor reads in exactly this
	 * order, so adding or moving a field means changing both, or later fields get misread.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageName);
		dest.writeString(version);
		dest.writeInt(versionCode);
		dest.writeLong(storageSpace);
		dest.writeString(apkPath);
	}
	
	public SDCardApksInfo(Parcel source) {
		packageName = source.readString();
		version = source.readString();
		versionCode = source.readInt();
		storageSpace = source.readLong();
		apkPath = source.readString();
	}
	
	/**
	 * Returns 0 because no field is a file descriptor needing special marshalling.
	 */
	public int describeContents() {
		return 0;
	}
	
	public static final Creator CREATOR = new SDCardApksInfoCreator();

	@Override
	public String toString() {
		return "SDCardApksInfo [packageName=" + packageName + ", version="
				+ version + ", versionCode=" + versionCode + ", storageSpace="
				+ storageSpace + ", apkPath=" + apkPath + "]";
	}
	
}
