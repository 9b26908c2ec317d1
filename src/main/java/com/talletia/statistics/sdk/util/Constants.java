/*
 * Holds the shared string keys and numeric limits of the statistics SDK. These include the
 * SharedPreferences file and entry names, the keys of uploaded report fields, and the names of
 * persisted record kinds. Several constants share the same text, for example DID and F_DID are
 * both "did". A value written under one of them can therefore be read through the other.
 */
package com.talletia.statistics.sdk.util;

/**
 * 常量定义类
 */
public class Constants {
    //sp数据存储

    public static final String PREF_NAME = "STATISTICS";
    /**
     * Entry names used inside the SharedPreferences file named by PREF_NAME.
     */
    public static final String PREF_FOLLOW_SYS_USER_EXP = "prefFollowSysUserExp";
    public static final String PREF_FOLLOW_APP_USER_EXP = "prefFollowAppUserExp";
    public static final String EVENT_NUM = "event_num";
    public static final String EVENTS = "events";
    public static final String USER_ENABLE = "user_enable";
    public static final String PREF_INTERVAL = "prefInterval";
    public static final String DEBUG = "debug";
    public static final String ALLOW_STATIC = "allow_static";
    public static final String IMEI = "prefImei";
    public static final String UUID = "prefUuid";


    /**
     * DAILY's text is "dayly", while T_DAILY below is "daily". They are separate keys, so swapping
     * one for the other changes what is read or written.
     */
    public static final String DAILY = "dayly";
    public static final String LANG = "lang";
    public static final String MAC = "mac";
    public static final String INNERVERSION = "innerVersion";
    public static final String ACTIVITY = "activity";
    public static final String INNERMODEL = "innerModel";
    public static final String ZTEMARKET = "marketinfo";
    public static final String DID = "did";
    public static final String MODEL = "model";
    public static final String LOGIN_STATUS = "loginStatus";
    public static final String APPUID = "zte_appuid";
    public static final String RESOLUTIONS = "resolutions";
    public static final String APPID = "appid";
    public static final String OUTTIME = "outTime";
    public static final String INTIME = "inTime";
    public static final String OSVERSION = "osVersion";
    public static final String SDKVERSION = "sdkVersion";
    public static final String BRAND = "brand";
    public static final String APPVERSION = "appVersion";
    public static final String APPVERNAME = "appVerName";
    public static final String STARTTIME = "startTime";
    public static final String DURATION = "duration";
    /**
     * VALUE's text is "params" and EVENT's is "names", unlike F_VALUE ("value") and F_EVENT
     * ("event"). Lookups must use the constant, not the name.
     */
    public static final String VALUE = "params";
    public static final String PVARRAY = "pvArray";
    /**
     * Util.getSessionID and setSessionID keep the session id as an int under this key in the
     * PREF_NAME file.
     */
    public static final String SESSIONID = "sessionid";
    public static final String TYPE = "type";
    public static final String DEVICE = "device";
    public static final String TIMES = "times";
    public static final String MFVVERSION = "mfvVersion";
    public static final String MANUFACTURER = "manufacturer";
    public static final String CONTENTS = "contents";
    public static final String APP_DESCRIPTION = "appDescription";
    public static final String OSID = "osId";
    public static final String ROOT = "root";
    public static final String LAST_SDKCONFIG_TIME = "lastSdkTime";
    public static final String LAST_UPLOAD_TIME = "lastUploadTime";
    public static final String TIME = "time";
    public static final String EVENT = "names";
    public static final String LAUNCH = "launch";
    /**
     * The 12 hours hold only when the value is treated as seconds (43200 / 3600 = 12). Code
     * working in milliseconds would need to multiply it by 1000.
     */
    public static final long DEFAULT_UPLOAD_INTERVAL = 43200; //默认间隔 12 小时
    public static final String WIFI = "wifi";
    public static final String MARKET = "market";
    public static final String DEGREE = "degree";
    /**
     * Util.isAbroadBranch compares the ro.mifavor.custom property with this text, ignoring case.
     */
    public static final String ABROAD = "abroad";
    public static final int MAX_UPLOAD_COUNT = 500; //最多上传条数
    public static final String ENHANCED = "enhanced";// 是否有增强服务
    // 以下是报文的字段

    public static final String F_DID = "did";
    public static final String F_TIME = "time";
    public static final String F_SEND = "send";//do't send flag

    /**
     * Report-message field keys. Most repeat the text of the entry keys above, but F_APIVER is
     * "api_version", which matches no entry key.
     */
    public static final String F_MODEL = "model";
    public static final String F_INNER_MODEL = "innerModel";
    public static final String F_INNER_VERSION = "innerVersion";
    public static final String F_LANG = "lang";
    public static final String F_MAC = "mac";
    public static final String F_MANU = "manufacturer";
    public static final String F_BRAND = "brand";
    public static final String F_RESOLUT = "resolutions";
    public static final String F_OSVER = "osVersion";
    public static final String F_APIVER = "api_version";
    public static final String F_OSID = "osId";
    public static final String F_DAY = "day";
    public static final String F_ACTIVITY = "activity";
    public static final String F_INTIME = "inTime";
    public static final String F_OUTTIME = "outTime";
    public static final String F_SESSIONID = "sessionid";
    public static final String F_EVENT = "event";
    public static final String F_CONTENT = "content";
    public static final String F_VALUE = "value";
    public static final String F_MFV_VERSION = "mfvVersion";


    //上报事件参数
    public static final String T_DEVICE = "device";

    // 持久化统计数据上报过程中Key | Value值
    public static final String T_USETIMES = "usetimes";
    /**
     * Record-kind keys used when persisted statistics are uploaded. T_EVENTS has the same text as
     * EVENTS.
     */
    public static final String T_DAILY = "daily";
    public static final String T_PV = "pv";
    public static final String T_EVENTS = "events";
    public static final String T_EXCEPTION = "exception";

}
