/*
 * Holds the details of one app offered for download as a Serializable bean: store texts, URLs,
 * size, checksum, rating, install flag and list position. clone builds a field-by-field copy.
 */
package com.jallaren.ap;

import java.io.Serializable;

public class AppInfo implements Serializable {

    /**
     * Names two sources an app entry can come from; this class never sets or reads a value of this
     * type.
     */
    public enum SOURCE_TYPE {
        safe_download,
        cains_list
    }

    private String title;

    private String packageName;

    private String versionName;

    private String iconUrl;

    private String downloadUrl;

    /**
     * Size is kept as text exactly as given, with no parsing into a number.
     */
    private String size;

    private String md5;

    private String version;

    private String description;

    private String category;

    private String developer;

    /**
     * Written only through setRating; this class has no getter for it.
     */
    private int rating;

    private String trackingUrl;

    private boolean installed;

    /**
     * Written by setPosition and copied by clone; nothing in this class reads it.
     */
    private int position;

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public String getTitle() {
        return title;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Builds a new instance through the setters instead of calling super.clone, so no
     * CloneNotSupportedException is thrown here despite the signature. String fields are shared by
     * reference, and since strings are immutable the copy still behaves independently.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        AppInfo app = new AppInfo();
        app.setTitle(this.title);
        app.setPackageName(this.packageName);
        app.setVersionName(this.versionName);
        app.setIconUrl(this.iconUrl);
        app.setDownloadUrl(this.downloadUrl);
        app.setSize(this.size);
        app.setMd5(this.md5);
        app.setVersion(this.version);
        app.setDescription(this.description);
        app.setCategory(this.category);
        app.setDeveloper(this.developer);
        app.setRating(this.rating);
        app.setTrackingUrl(this.trackingUrl);
        app.setInstalled(this.installed);
        app.setPosition(this.position);
        // extra is declared further down the class but is copied too; a new field must be added
        // here as well or clones will drop it.
        app.setExtra(this.extra);
        return app;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getCategory() {
        return category;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    private String extra;

    public String getExtra() {
        return extra;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
