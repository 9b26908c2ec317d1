/*
 * A plain holder for the result of an update check: whether a newer apk exists, its version name
 * and code, its download URL, its size and its feature text. Each field has a getter and a setter
 * that store and return values unchanged, with no validation.
 */
package com.talletia.statistics.sdk.update;

/**
 * The update server's answer about a newer apk.
 */
public class UpdateApkInfo {
    private boolean hasUpdate;
    private String versionName;
    /**
     * The version code is kept as a String, so comparing two codes as numbers needs parsing first.
     */
    private String versionCode;
    private String url;
    /**
     * Kept as a long, so sizes above the int range fit.
     */
    private long size;
    private String feature;

    public boolean isHasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }
}
