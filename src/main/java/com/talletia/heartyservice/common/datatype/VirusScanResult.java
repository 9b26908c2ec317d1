/*
 * Holds one app scan result and moves it between three forms: a Parcel, a ContentValues row and a
 * Cursor row. The column-name constants are shared by getContentValues and getVirusScanResult, so
 * a row written by one is read back by the other. The parcel carries only the first six fields;
 * versionCode, modifyTime, md5, ignore, cloud and childPackages return to their initial values
 * after a transfer.
 */
package com.talletia.heartyservice.common.datatype;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class VirusScanResult implements Parcelable {

    public static final String PKG_NAME = "pkgName";
    public static final String RESULT_CODE = "resultCode";
    public static final String INTRODUCTION = "introduction";
    public static final String PATH = "path";
    public static final String APK_TYPE = "apkType";
    public static final String SOFT_NAME = "softName";
    public static final String VERSION_CODE = "versionCode";
    public static final String MODIFYTIME = "modifyTime";
    public static final String MD5 = "md5";
    public static final String IGNORE = "ignore";
    public static final String CLOUD = "cloud";

    /**
     * Values for apkType; its initial -1 equals APK_TYPE_UNKNOWN.
     */
    public static final int APK_TYPE_UNKNOWN = -1;
    public static final int APK_TYPE_PACKAGE_NORMAL = 0;
    public static final int APK_TYPE_PACKAGE_SYSTEM = 1;
    public static final int APK_TYPE_SDCARD = 2;
    public static final int APK_TYPE_ALLAPK = 3;

    /**
     * Values for resultCode, matching the code list given above that field; the initial 0 is
     * TYPE_OK.
     */
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_OK = 0;
    public static final int TYPE_VIRUS = 1;
    public static final int TYPE_RISK = 2;
    public static final int TYPE_AD = 3;
    public static final int TYPE_NOT_OFFICIAL = 4;
    public static final int TYPE_RISK_PAY = 5;
    public static final int TYPE_RISK_STEALACCOUNT = 6;
    public static final int TYPE_TROJAN = 7;
    public static final int TYPE_OTHER_RISKS = 8;

    public String pkgName = ""; // /< 安装包的包名
    // resultCode 定义：
    // 0：未检测到风险 （集合中不包含该包名）
    // 1 ：检测到病毒
    // 2：检测到风险
    // 3：检测到广告软件
    // 4：非官方版本
    // 5：检测到资费陷阱软件
    // 6：检测到盗号木马软件
    // 7：检测到木马程序
    // 8：其他风险（尚未定义的风险类型）
    // -1:未知
    public int resultCode = 0; // /< 扫描结果
    public String introduction = ""; // /< 扫描结果中风险程序的风险描述
    public int apkType = -1; // 安装包类型，见 APK_TYPE_*
    public String path = ""; // 应用安装路径
    public String softName = "";
    public int versionCode;
    public String modifyTime = "";// 文件的最后修改时间，毫秒数
    public String md5 = ""; // 文件的md5值
    public int ignore;// 忽略标志
    /**
     * Not written to the parcel, ContentValues or toString, nor read from a cursor; it stays null
     * unless set in memory.
     */
    public List<String> childPackages;
    public int cloud;

    public VirusScanResult() {

    }

    public VirusScanResult(Parcel source) {
        readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Field order here must match readFromParcel exactly, or every later field is read from
        // the wrong position.
        parcel.writeString(pkgName);
        parcel.writeInt(resultCode);
        parcel.writeString(introduction);
        parcel.writeInt(apkType);
        parcel.writeString(path);
        parcel.writeString(softName);
    }

    /**
     * Public so an existing instance can be refilled; readString may yield null, replacing the
     * empty-string defaults.
     */
    public void readFromParcel(Parcel source) {
        pkgName = source.readString();
        resultCode = source.readInt();
        introduction = source.readString();
        apkType = source.readInt();
        path = source.readString();
        softName = source.readString();
    }

    @Override
    public String toString() {
        // The text leaves out md5, ignore, cloud and childPackages.
        StringBuilder sb = new StringBuilder();
        sb.append("VirusScanResult [pkgName=");
        sb.append(pkgName);
        sb.append(", resultCode=");
        sb.append(resultCode);
        sb.append(", introduction=");
        sb.append(introduction);
        sb.append(", apkType=");
        sb.append(apkType);
        sb.append(", path=");
        sb.append(path);
        sb.append(", softName=");
        sb.append(softName);
        sb.append(", versionCode=");
        sb.append(versionCode);
        sb.append(", modifyTime=");
        sb.append(modifyTime);
        sb.append("]");
        return sb.toString();
    }

    public ContentValues getContentValues() {
        // Each key equals the column name that getVirusScanResult reads back; a null string field
        // is stored as a null value.
        ContentValues values = new ContentValues();
        values.put(PKG_NAME, pkgName);
        values.put(RESULT_CODE, resultCode);
        values.put(INTRODUCTION, introduction);
        values.put(APK_TYPE, apkType);
        values.put(PATH, path);
        values.put(SOFT_NAME, softName);
        values.put(MODIFYTIME, modifyTime);
        values.put(VERSION_CODE, versionCode);
        values.put(MD5, md5);
        values.put(IGNORE, ignore);
        values.put(CLOUD, cloud);
        return values;
    }

    /**
     * Reads only the cursor's current row, so the caller must first position it and remains
     * responsible for closing it. Each named column must be in the cursor's projection, since
     * getColumnIndex returns -1 for an absent one. The result is null only when the cursor itself
     * is null.
     */
    public static VirusScanResult getVirusScanResult(Cursor cursor) {
        VirusScanResult scanResult = null;
        if (cursor != null) {
            scanResult = new VirusScanResult();
            scanResult.pkgName = cursor
                    .getString(cursor.getColumnIndex(VirusScanResult.PKG_NAME));
            scanResult.resultCode = cursor.getInt(cursor.getColumnIndex(VirusScanResult.RESULT_CODE));
            scanResult.introduction = cursor.getString(cursor
                    .getColumnIndex(VirusScanResult.INTRODUCTION));
            scanResult.apkType = cursor.getInt(cursor.getColumnIndex(VirusScanResult.APK_TYPE));
            scanResult.path = cursor.getString(cursor.getColumnIndex(VirusScanResult.PATH));
            scanResult.softName = cursor.getString(cursor.getColumnIndex(VirusScanResult.SOFT_NAME));
            scanResult.modifyTime = cursor.getString(cursor
                    .getColumnIndex(VirusScanResult.MODIFYTIME));
            scanResult.versionCode = cursor.getInt(cursor
                    .getColumnIndex(VirusScanResult.VERSION_CODE));
            scanResult.md5 = cursor.getString(cursor.getColumnIndex(VirusScanResult.MD5));
            scanResult.ignore = cursor.getInt(cursor.getColumnIndex(VirusScanResult.IGNORE));
            scanResult.cloud = cursor.getInt(cursor.getColumnIndex(VirusScanResult.CLOUD));
        }
        return scanResult;
    }

    /**
     * Creation goes through the Parcel constructor and so through readFromParcel, giving the same
     * six-field restore.
     */
    public static final Parcelable.Creator<VirusScanResult> CREATOR = new Parcelable.Creator<VirusScanResult>() {

        @Override
        public VirusScanResult createFromParcel(Parcel source) {
            return new VirusScanResult(source);
        }

        @Override
        public VirusScanResult[] newArray(int size) {
            return new VirusScanResult[size];
        }
    };

}
