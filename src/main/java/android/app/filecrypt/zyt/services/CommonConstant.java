/*
 * Process-wide settings for the crypto services, held as static fields: mode switches, log tag,
 * key arrays, storage paths, and size and buffer limits. Most paths start as defaults and are
 * rewritten for the calling app by setPrivateDir and then setCryptDir, both called from
 * BaseCryptService.init. Code that reads them earlier sees the defaults, or null for the crypt
 * paths.
 */
package android.app.filecrypt.zyt.services;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 加解密相关通用配置文件
 *
 */
public class CommonConstant {
    public static final boolean DEBUG_MESSAGE = true;
    private static final boolean mZytHWEncSupport = true;
    private static final boolean mZytNoCryptModeSupport = false;
    /**
     * Returned by BaseCryptService.getSDKVersion; it is not final, so it can be reassigned at
     * runtime.
     */
    public static String SDK_VERSION = "Debug_1.3.1";
    // SDK的TAG
    public static final String SDK_TAG = "zytFileSDK";
    /**
     * BaseCryptService.init replaces this with a reference to fileKey whenever no-crypt mode is
     * off, so these starting values last only until then.
     */
    public static int[] ONE_CHANGE = new int[]{3, 4,
            5, 6, 7};

    /**
     * The reference is final but the elements are not. After init, ONE_CHANGE points at this same
     * array, so a write through either name is seen through both.
     */
    public static final int[] fileKey = new int[16];

    /**
     * Evaluated once when the class loads, from the external storage root.
     */
    public static final String SD_CARD = Environment.getExternalStorageDirectory()
            .getAbsolutePath();
    public static final String ZYT_PRIVATE = SD_CARD;
    /**
     * Base for the per-package paths that setCryptDir builds.
     */
    public static final String CRYPT_PRIVATE = "/data/misc/gionee/secret";
    /**
     * Defaults with no package segment; setPrivateDir rewrites all four paths to include the
     * package name.
     */
    public static String ADMIN_EXPORT_FILE = ZYT_PRIVATE + "/.zytong/export/files";
    public static String ADMIN_EXPORT_TEMP = ZYT_PRIVATE + "/.zytong/export/temps";
    public static String ADMIN_IMPORT_FILE = ZYT_PRIVATE + "/.zytong/import/files";
    public static String ADMIN_IMPORT_TEMP = ZYT_PRIVATE + "/.zytong/import/temps";

    /**
     * null until setCryptDir runs.
     */
    public static String CRYPT_IMPORT_FILE = null;
    public static String CRYPT_EXPORT_FILE = null;

    /**
     * 加密区最小值
     */
    public static final long CRYPT_MIN_SIZE = 10 * 1024 * 1024;

    /**
     * 加密区最大值
     */
    public static final long CRYPT_MAX_SIZE = 300 * 1024 * 1024;

    /**
     * Unix-style octal mode strings: 666 gives read/write to everyone, and 777 adds execute.
     */
    public static final String filePermission = "666";
    public static final String folderPermission = "777";

    /**
     * 32 * 1024 = 32768 bytes.
     */
    public static final int CRYPT_BUF_SIZE = 32 * 1024;
    public static final int CCM_CIPHER_MIN_DATA_LEN = 16;
    public static final int retryNumber = 3;

    public static final boolean isCryptVideo = true;

    public static final String ZYT_FILE_FLAG = "vzytv";

    public static String APP_PACKAGE_NAME = "";

    public static final int UNDONE_WORK_PRIORTY = 5;

    public static Context APP_CONTEXT = null;

    public static boolean ismZytHWEncSupport() {
        return mZytHWEncSupport;
    }

    public static boolean ismZytNoCryptModeSupport() {
        return mZytNoCryptModeSupport;
    }

    /**
     * Also stores the context and package name globally. Example: for package com.example.app,
     * ADMIN_EXPORT_TEMP becomes SD_CARD + "/.zytong/com.example.app/export/temps".
     */
    public static void setPrivateDir(Context context, String dirPath) {
        APP_CONTEXT =context;
        APP_PACKAGE_NAME = context.getPackageName();
        ADMIN_EXPORT_FILE = ZYT_PRIVATE + File.separator + ".zytong" + File.separator +
                context.getPackageName() + "/export/files";
        ADMIN_EXPORT_TEMP = ZYT_PRIVATE + File.separator + ".zytong" + File.separator + context
                .getPackageName() + "/export/temps";
        ADMIN_IMPORT_FILE = ZYT_PRIVATE + File.separator + ".zytong" + File.separator +
                context.getPackageName() + "/import/files";
        ADMIN_IMPORT_TEMP = ZYT_PRIVATE + File.separator + ".zytong" + File.separator + context
                .getPackageName() + "/import/temps";
    }

    public static void setCryptDir(Context context) {
        // Same layout under CRYPT_PRIVATE, but only import/files and export/files are set here;
        // there are no temp paths for this root.
        CRYPT_IMPORT_FILE = CRYPT_PRIVATE + File.separator + ".zytong" + File.separator +
                context.getPackageName() + "/import/files";
        CRYPT_EXPORT_FILE = CRYPT_PRIVATE + File.separator + ".zytong" + File.separator +
                context.getPackageName() + "/export/files";
    }
}
