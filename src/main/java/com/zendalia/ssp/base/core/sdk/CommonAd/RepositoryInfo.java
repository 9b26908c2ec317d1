/*
 * Mutable bean for one recommended app, parsed from the recommendation response. It holds the id,
 * source, package and app names, apk address, version name and code, apk md5 and size, developer
 * and extend text, plus five string arrays and the raw json text. Setters store values as given,
 * with no checks or copies. Arrays are held by reference, so a caller that edits an array passed
 * in or returned changes this object too. Nothing here keeps the fields and the stored json in
 * step.
 */
package com.zendalia.ssp.base.core.sdk.CommonAd;

/**
 * 推荐应用的信息，由推荐接口返回的json解析而来
 */
public class RepositoryInfo {
    private int id;
    private String app_source;
    private String package_name;
    private String app_name;
    private String apk_url;
    private String version_name;
    private int version_code;
    private String apk_md5;
    /**
     * A long, so sizes past the int range of about 2 GB still fit.
     */
    private long apk_size;
    private String developer;
    private String extend;
    private String[] imptrackers;
    private String[] clktrackers;
    private String[] dwnlst;
    private String[] dwnltrackers;
    private String[] intltrackers;
    /**
     * Raw json text kept alongside the parsed fields; changing a field through a setter does not
     * update it.
     */
    private String json;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getApp_source() {
        return app_source;
    }

    public void setApp_source(String app_source) {
        this.app_source = app_source;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getApk_url() {
        return apk_url;
    }

    public void setApk_url(String apk_url) {
        this.apk_url = apk_url;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public String getApk_md5() {
        return apk_md5;
    }

    public void setApk_md5(String apk_md5) {
        this.apk_md5 = apk_md5;
    }

    public long getApk_size() {
        return apk_size;
    }

    public void setApk_size(long apk_size) {
        this.apk_size = apk_size;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String[] getImptrackers() {
        return imptrackers;
    }

    /**
     * Stores the caller's array itself, so later edits the caller makes to that array show through
     * getImptrackers.
     */
    public void setImptrackers(String[] imptrackers) {
        this.imptrackers = imptrackers;
    }

    public String[] getClktrackers() {
        return clktrackers;
    }

    public void setClktrackers(String[] clktrackers) {
        this.clktrackers = clktrackers;
    }

    public String[] getDwnlst() {
        return dwnlst;
    }

    public void setDwnlst(String[] dwnlst) {
        this.dwnlst = dwnlst;
    }

    public String[] getDwnltrackers() {
        return dwnltrackers;
    }

    public void setDwnltrackers(String[] dwnltrackers) {
        this.dwnltrackers = dwnltrackers;
    }

    public String[] getIntltrackers() {
        return intltrackers;
    }

    public void setIntltrackers(String[] intltrackers) {
        this.intltrackers = intltrackers;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    /**
     * Prints only id, package name and app name, so logged output leaves out the arrays and json;
     * null fields print as "null".
     */
    @Override
    public String toString() {
        return "RepositoryInfo{id=" + id + ", package_name=" + package_name + ", app_name=" + app_name + "}";
    }
}
