// Stand-in for the security-engine SDK's record of one app, installed or an APK file (names, version, size, signer, icon).
package pelmelix.common.module.software;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AppEntity implements Serializable {
    private boolean mSystemApp;
    private boolean mApk;
    private int mVersionCode;
    private String mVersion;
    private long mSize;
    private String mPackageName;
    private String[] mPermissions;
    private String mCompany;
    private String mCertMD5;
    private String mApkPath;
    private String mAppName;
    /** Not serialized: a drawable can't be written out. */
    private transient Drawable mIcon;
    private long mLastModifiedTime;

    public boolean isSystemApp() {
        return mSystemApp;
    }

    public void setSystemFlag(boolean systemApp) {
        mSystemApp = systemApp;
    }

    public boolean isApk() {
        return mApk;
    }

    public void setApkFlag(boolean apk) {
        mApk = apk;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String[] getPermissions() {
        return mPermissions;
    }

    public void setPermissions(String[] permissions) {
        mPermissions = permissions;
    }

    public String getCompany() {
        return mCompany;
    }

    public void setCompany(String company) {
        mCompany = company;
    }

    public String getCertMD5() {
        return mCertMD5;
    }

    public void setCertMD5(String certMD5) {
        mCertMD5 = certMD5;
    }

    public String getApkPath() {
        return mApkPath;
    }

    public void setApkPath(String apkPath) {
        mApkPath = apkPath;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    public long getLastModifiedTime() {
        return mLastModifiedTime;
    }

    public void setLastModifiedTime(long lastModifiedTime) {
        mLastModifiedTime = lastModifiedTime;
    }
}
