/*
 * Shared constants for the speed-up and junk-cleaning code: a database file name, junk type codes,
 * content type codes, preference keys and app-file type codes. JunkType holds the base codes from
 * 0 to 14. GroupJunkType and ChildJunkType extend it, so both inherit those codes and add their
 * own ranges starting at 100 and 200.
 */
package com.talletia.heartyservice.speedup;

/**
 * speed up constant
 * 
 */
public class SpeedupConstant {

    public static final String APPFILECLEAN_DB = "appfileclean.db";

    /**
     * Path suffix for the storage folder treated as unused files.
     */
    public static final String noUsedFile = "/LOST.DIR";
    public static String TYPE_QUICK_JUNK_CLEAN = "1";
    public static String TYPE_ADVANCED_JUNK_CLEAN = "2";

    /**
     * Base junk categories. The codes skip 2 and 3, so values are not contiguous.
     */
    public class JunkType {
        public static final int TYPE_MEMORY = 0;
        public static final int TYPE_CACHE = 1;
        public static final int TYPE_OBSOLETE_APK = 4; // 无用APK
        public static final int TYPE_BIG_FILE = 5;
        public static final int TYPE_TEMP_FILE = 6;
        public static final int AUTO_RUN_APP = 7;
        public static final int TYPE_MORE_CLEAN = 8;
        public static final int TYPE_USELESS_APK = 9;
        public static final int TYPE_INSTALLED_APK = 10;
        public static final int TYPE_UNINSTALL_APK = 11;
        public static final int TYPE_JUNK_VIDEO = 12;
        public static final int TYPE_JUNK_MUSIC = 13;
        public static final int TYPE_JUNK_PICTURE = 14;
    }

    /**
     * Group-level codes from 100 to 106. Its TYPE_SYSTEM_TRASH is 106, which is not the same value
     * as ChildJunkType.TYPE_SYSTEM_TRASH (200), so the qualifying class matters.
     */
    public class GroupJunkType extends JunkType {
        public static final int TYPE_DELETED_APK_FILE = 100;
        public static final int TYPE_INSTALLED_APK_FILE = 101;
        public static final int TYPE_DELETED_APK_SCAN = 102;
        public static final int TYPE_DELETED_APK_CLEAN = 103;
        public static final int TYPE_JUNK_GROUP_PICTURE = 104;
        public static final int TYPE_SYSTEM_JUNK = 105; // 系统垃圾
        public static final int TYPE_SYSTEM_TRASH = 106;
    }

    /**
     * Child-level codes from 200 to 207. Because two names share 200, a switch over these codes
     * cannot tell log files from system trash.
     */
    public class ChildJunkType extends JunkType {
        public static final int TYPE_SYSTEM_LOGFILE = 200;
        public static final int TYPE_SYSTEM_TRASH = 200; // 系统垃圾，与TYPE_SYSTEM_LOGFILE取值相同
        public static final int TYPE_SYSTEM_USELESS_FILE = 201;// 清理无用文件
        public static final int TYPE_SYSTEM_EMPTY_FILE = 202; // 清理空白文件
        public static final int TYPE_STANDARD_DELETED_APK_FILE = 203;
        public static final int TYPE_STANDARD_INSTALLED_APK_FILE = 204;
        public static final int TYPE_INSTALLED_APK_FILE_ADVANCED = 205;
        public static final int TYPE_DELETED_APK_FILE_ADVANCED = 206;
        public static final int TYPE_TWO_LEVEL_LIST = 207; // 二级列表
    }

    /** 内容类型 **/
    public static final int CONTENT_TYPE_APPICON = 13;
    /**
     * The content type codes cover each integer from 0 to 19 exactly once, so no two content types
     * share a code.
     */
    public static final int CONTENT_TYPE_CACHE = 7;
    public static final int CONTENT_TYPE_ICON = 2;
    public static final int CONTENT_TYPE_HEADERICON = 3;
    public static final int CONTENT_TYPE_VIDEO = 12;
    public static final int CONTENT_TYPE_CHAT_PIC = 9;
    public static final int CONTENT_TYPE_VOICE_PIC = 8;
    public static final int CONTENT_TYPE_MAP = 14;
    public static final int CONTENT_TYPE_RING = 16;
    public static final int CONTENT_TYPE_WALLPAPER = 15;
    public static final int CONTENT_TYPE_VOICE = 17;
    public static final int CONTENT_TYPE_WAV = 18;
    public static final int CONTENT_TYPE_APK = 19;
    public static final int CONTENT_TYPE_NEWS = 6;
    public static final int CONTENT_TYPE_LIST = 5;
    public static final int CONTENT_TYPE_THUMTHNAIL = 4;
    public static final int CONTENT_TYPE_FIRSTPAGE = 1;
    public static final int CONTENT_TYPE_DEFAULT = 0;
    public static final int CONTENT_TYPE_DOWNLOAD = 10;
    public static final int CONTENT_TYPE_MUSIC = 11;

    // sp
    public static final String HAS_SCAN_APPFILE = "has_scan_appfile";
    /**
     * Keys for stored preferences. SPEEDUP_MAIN_TYPE takes one of the two values below.
     */
    public static final String TOTAL_JUNK_CLEAN = "total_junk_clean_key";
    public static final String SPEEDUP_MAIN_TYPE = "speedup_main_type";
    // value
    public static final int SPEEDUP_MAIN_TYPE_EXAM = 1; // 体检//清理垃圾
    public static final int SPEEDUP_MAIN_TYPE_NORMAL = 0;
    public static final int DB_RAW_ID = 0;

    /** APP FILE类型 **/
    public static final int TYPE_INSTALLED_APP_FILE = 1;
    /**
     * Code values for the app-file type, shared with the app file-clean database.
     */
    public static final int TYPE_UNINSTALLED_APP_FILE = 2;

}
