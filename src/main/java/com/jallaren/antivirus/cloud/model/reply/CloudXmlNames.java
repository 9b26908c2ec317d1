/*
 * Holds the tag, attribute and file names that ReplyParser passes to DOM lookups such as
 * getAttribute, getElementsByTagName and getNamedItem when it reads the cloud reply XML.
 */
package com.jallaren.antivirus.cloud.model.reply;

/**
 * Tag names, attribute names and file names used with the cloud reply XML.
 */
public final class CloudXmlNames {
	public static String sClassTag = "SClass";
    public static String idAttr = "id";
    public static String textAttr = "text";
    public static String adviceAttr = "advice";
    public static String rClassTag = "RClass";
    /**
     * parseAll looks up Apk elements with its own literal rather than this field, so editing this
     * value does not change which elements are read.
     */
    public static String apkTag = "Apk";
    public static String pkgNameAttr = "pkgName";
    public static String securityAttr = "security";
    public static String wantedAttr = "wanted";
    public static String virusNameAttr = "virusName";
    public static String ratingTag = "Rating";
    public static String scoreAttr = "score";
    public static String cntUniqAttr = "cntUniq";
    public static String noteTag = "Note";
    public static String reasonTag = "Reason";
    public static String adviceTag = "Advice";
    public static String reviewsTag = "Reviews";
    public static String cntAttr = "cnt";
    public static String reviewTag = "Review";
    public static String uidAttr = "uid";
    public static String dateAttr = "date";
    public static String reportTag = "Report";
    /**
     * parseAll reads isNeedAttr from the first element with this tag and returns it through
     * getWantedFlag.
     */
    public static String apkWantedTag = "Apk-Wanted";
    public static String urlAttr = "url";
    public static String isNeedAttr = "isNeed";
    public static String firstAttr = "first";
    public static String filesTag = "Files";
    public static String performanceFile = "performance.dat";
    public static String urlPerformanceFile = "url_performance.dat";
    /**
     * Names an attribute on each Apk element, which is separate from the RClass elements that
     * rClassTag selects.
     */
    public static String rclassAttr = "rclass";
    public static String pSoftwareLibTag = "PSoftwarelib";
    public static String pSoftwareTag = "PSoftware";
    public static String fSoftwareLibTag = "FSoftwarelib";
    public static String fSoftwareTag = "FSoftware";
    public static String furlsTag = "Furls";
    public static String furlTag = "Furl";
    public static String versionAttr = "version";

}
