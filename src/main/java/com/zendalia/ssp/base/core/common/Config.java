/*
 * Keeps the SDK's static settings and forwards device queries. init and the setters write static
 * fields that later getters read, so they run before the requests that need those values.
 * getServer resolves the base address on every call: a Java system property first, then the app's
 * SharedPreferences, then DEFAULT_SERVER. Most device getters just forward to SystemUtils,
 * NetworkUtils, CuidUtils or KeyUtil and cache nothing here.
 */
package com.zendalia.ssp.base.core.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zendalia.ssp.base.utils.CuidUtils;
import com.zendalia.ssp.base.utils.KeyUtil;
import com.zendalia.ssp.base.utils.NetworkUtils;
import com.zendalia.ssp.base.utils.SystemUtils;
import com.zendalia.ssp.base.utils.Utils;

/**
 * SDK的配置：服务器地址、SDK版本、应用与设备信息。
 */
public class Config {

    /**
     * 广告服务器地址。可由系统属性 ssp.server 或 SharedPreferences(nubia_ad_info) 中的
     * ssp_server 改写，默认为 DEFAULT_SERVER。
     */
    public static final String SERVER_PROPERTY = "ssp.server";
    public static final String SP_SERVER = "ssp_server";
    public static final String DEFAULT_SERVER = "http://ssp.example/";

    public static final String SDK_NAME = "SSP_SDK";
    public static final String SDK_CHANNEL = "SSP_SDK";
    /**
     * Not final: setSdkVersion replaces it, and ParameterInfoProducer sends the current value as
     * sdk_version.
     */
    public static String SDK_VERSION = "1.46.1";

    /**
     * View tag key of the bitmap an image view shows; a key with a high byte of 2 or more, as
     * View.setTag(int, Object) requires.
     */
    public static final int TAG_BITMAP_KEY = 0x2f000001;

    /**
     * 同一位置再次请求横幅广告的间隔，毫秒
     */
    public static long BANNER_REQUEST_INTERVAL = 60 * 1000L;

    /**
     * Null until init runs; ParameterInfoProducer reads it directly and sends null as an empty
     * app_id.
     */
    public static String mAppId;
    public static String mPorviderName;
    private static String mImei;
    /**
     * Starts as ONLINE, and only setNetEnvironment changes it.
     */
    private static NetEnvironment mNetEnvironment = NetEnvironment.ONLINE;

    public enum NetEnvironment {
        DEBUG, ONLINE
    }

    /**
     * Stores the app id for later parameter building; a second call replaces it.
     */
    public static void init(String appId) {
        mAppId = appId;
    }

    public static void setImei(String imei) {
        mImei = imei;
    }

    public static void setSdkVersion(String sdkVersion) {
        SDK_VERSION = sdkVersion;
    }

    public static NetEnvironment getNetEnvironment() {
        return mNetEnvironment;
    }

    public static void setNetEnvironment(NetEnvironment env) {
        mNetEnvironment = env;
    }

    /**
     * The server base address, always ending with "/".
     */
    public static String getServer() {
        // System.getProperty reads a property of this Java process, not an
        // android.os.SystemProperties value. When the property is unset it gives null and the
        // preference lookup runs next.
        String server = System.getProperty(SERVER_PROPERTY);
        Context context = Utils.getContext();
        // When Utils has no context, the preference step is skipped and the default applies.
        if (TextUtils.isEmpty(server) && context != null) {
            server = context.getSharedPreferences(Utils.SP_KEY_NAME, Context.MODE_PRIVATE)
                    .getString(SP_SERVER, null);
        }
        // TextUtils.isEmpty treats null and an empty stored value alike, so both fall back to
        // DEFAULT_SERVER.
        if (TextUtils.isEmpty(server)) {
            server = DEFAULT_SERVER;
        }
        // A value without a trailing slash gets one appended, and one that has it is kept, so
        // HttpUrlSetting can join paths directly.
        return server.endsWith("/") ? server : server + "/";
    }

    public static String getReqId() {
        return SystemUtils.getReqId();
    }

    public static String getAppPackageName() {
        Context context = Utils.getContext();
        // Returns an empty string rather than null when there is no context, so callers can append
        // it unchecked.
        return context == null ? "" : context.getPackageName();
    }

    public static String getAppVersion() {
        return SystemUtils.getAppVer();
    }

    public static int getDeviceType() {
        return SystemUtils.getDeviceType();
    }

    public static String getOSVersion() {
        return SystemUtils.getOSVersion();
    }

    public static String getOsVersionInt() {
        // SDK_INT as decimal text; for example, 29 becomes "29".
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getVendor() {
        return SystemUtils.getVendor();
    }

    public static String getDeviceModel() {
        return SystemUtils.getDeviceModel();
    }

    public static String getDevice() {
        return SystemUtils.getDevice();
    }

    public static String getAndroidID() {
        return SystemUtils.getAndroidID();
    }

    public static String getMcc() {
        return SystemUtils.getMcc();
    }

    public static String getMno() {
        return String.valueOf(SystemUtils.getOperatorsName());
    }

    public static String getLac() {
        return SystemUtils.getLac();
    }

    public static String getCid() {
        return SystemUtils.getCellularId();
    }

    /**
     * The IMEI the app passed to init, else the one the phone gives.
     */
    public static String getIMEI() {
        // Null and an empty string both count as unset, so either sends the lookup to
        // NetworkUtils.
        if (!TextUtils.isEmpty(mImei)) {
            return mImei;
        }
        return NetworkUtils.getIMEI(0);
    }

    public static String getImeiMD5() {
        // The MD5 digest of whatever getIMEI returns, the set value or the looked-up one.
        return KeyUtil.getMD5(getIMEI());
    }

    public static String getImeiMD5Low() {
        // Lowercases the digest so the output case does not depend on KeyUtil.
        return getImeiMD5().toLowerCase();
    }

    public static String getImeiEnc() {
        try {
            // Runs KeyUtil.encryptAES over the CUID and the IMEI; any exception returns the plain
            // IMEI instead.
            return KeyUtil.encryptAES(CuidUtils.getCuid(), getIMEI());
        } catch (Exception e) {
            return getIMEI();
        }
    }

    public static String getIMSI() {
        return SystemUtils.getIMSI();
    }

    public static String getMacAddress() {
        return NetworkUtils.getMacAddress();
    }

    public static String getBluetoothMac() {
        return SystemUtils.getBluetoothMac();
    }

    public static String getCuid() {
        return CuidUtils.getCuid();
    }

    public static String getClientID() {
        return SystemUtils.getClientID();
    }

    public static String getDeviceID() {
        return SystemUtils.getDeviceID();
    }

    public static float getDpi() {
        return SystemUtils.getDPI();
    }

    public static double getDeviceDpi() {
        return SystemUtils.getDeviceDPI();
    }

    public static String getLanguage() {
        return SystemUtils.getLanguage();
    }

    public static String getResolution() {
        return SystemUtils.getResolution();
    }

    /**
     * Maps the boolean root check to 1 or 0.
     */
    public static int isRoot() {
        return SystemUtils.isRoot() ? 1 : 0;
    }

    public static String getSerial() {
        return SystemUtils.getSerial();
    }

    public static String getCpuModel() {
        return SystemUtils.getCpuModel();
    }

    public static String getCPUSerial() {
        return SystemUtils.getCPUSerial();
    }

    /**
     * The advertising ids (vaid, oaid, udid) come from a vendor service this SDK does not bind;
     * they are sent empty.
     */
    public static String getVaid() {
        return "";
    }

    public static String getOaid() {
        return "";
    }

    public static String getUdid() {
        return "";
    }
}
