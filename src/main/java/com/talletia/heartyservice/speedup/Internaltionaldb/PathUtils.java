/*
 * Holds descriptive strings for one path entry, such as ids, clean type, directories, language
 * text, label, alert and package name, plus an integer content type, all read and written through
 * plain accessors. Every string starts as "" and contenttype as 0, so unset fields read as "" or 0
 * unless null is passed in. The two constructors fill different subsets, and any field a
 * constructor does not take keeps its default.
 */
package com.talletia.heartyservice.speedup.Internaltionaldb;

public class PathUtils {
    private String realdir = "";
    private String cleantype = "";
    private int contenttype = 0;
    private String name = "";
    private String pathid = "";
    private String dir = "";
    private String langdescparam = "";
    private String langnamedesc = "";
    private String lable = "";
    /**
     * These three are package-private, unlike the fields above, so classes in this package can
     * reach them directly as well as through the accessors.
     */
    String dirid = "";
    String alert = "";
    String packagename = "";

    public PathUtils() {
    }

    /**
     * Package-private, so only this package can build entries this way; dirid, name, label, alert
     * and packagename keep their defaults.
     */
    PathUtils(String pathid, String cleantype, String dir, String langnamedesc, String realdir) {
        this.pathid = pathid;
        this.cleantype = cleantype;
        this.dir = dir;
        this.langnamedesc = langnamedesc;
        this.realdir = realdir;

        setFileSize();
    }

    /**
     * Sets dirid rather than pathid, so pathid, dir and langnamedesc stay "" for entries built
     * here.
     */
    public PathUtils(String dirid, String cleantype, String realdir) {
        this.dirid = dirid;
        this.cleantype = cleantype;
        this.realdir = realdir;
    }

    private void setFileSize() {
    }


    public String getPathid() {
        return pathid;

    }

    public void setPathid(String pathid) {
        this.pathid = pathid;
    }

    public String getCleantype() {
        return cleantype;
    }

    public void setCleantype(String cleantype) {
        this.cleantype = cleantype;
    }

    public int getContenttype() {
        return contenttype;
    }

    public void setContenttype(int contenttype) {
        this.contenttype = contenttype;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getRealdir() {
        return realdir;
    }

    public void setRealdir(String realdir) {
        this.realdir = realdir;

        setFileSize();
    }

    public String getLangdescparam() {
        return langdescparam;
    }

    public void setLangdescparam(String langdescparam) {
        this.langdescparam = langdescparam;
    }

    public String getLangnamedesc() {
        return langnamedesc;
    }

    public void setLangnamedesc(String langnamedesc) {
        this.langnamedesc = langnamedesc;
    }

    public String getName() {

        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public String getDirid() {
        return dirid;
    }

    public void setDirid(String dirid) {
        this.dirid = dirid;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

}
