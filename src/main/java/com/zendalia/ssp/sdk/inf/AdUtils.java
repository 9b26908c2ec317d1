/*
 * Contract for device, network, crypto, thread and screen helpers that ad code calls without
 * depending on the implementing class. It only declares signatures, so every behaviour and
 * threading rule lives in the implementation. Callers reach the context, shared preferences, UI
 * handler and resources through it, and post work to the main thread through it.
 */
package com.zendalia.ssp.sdk.inf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.support.annotation.Keep;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONStringer;

/**
 * 广告工具接口：设备、网络、加解密与主线程等工具，由模块中的AdUtilsImpl实现。
 */
@Keep
public interface AdUtils {

    /**
     * Same constant names as Config.NetEnvironment; AdUtilsImpl maps between them by name.
     */
    @Keep
    enum NetEnvironment {
        /**
         * Adding or renaming a constant here without the same change in Config.NetEnvironment
         * leaves it with no counterpart for the by-name mapping.
         */
        DEBUG, ONLINE
    }

    String getAppVersion();
    String getAppPackageName();
    int getDeviceType();
    String getOSVersion();
    String getVendor();
    String getDeviceModel();
    String getAndroidID();
    String getMcc();
    String getMno();
    String getLac();
    String getCid();
    String getIMEI();
    /**
     * Besides the raw IMEI, two derived forms are offered: an MD5 form and an encoded form.
     */
    String getImeiMD5();
    String getImeiEnc();
    String replaceImeiUrl(String url);
    String getIMSI();
    String getMacAddress();
    String getDevice();
    String getCuid();
    String getClientID();
    String getDeviceID();
    String getOsVersionInt();
    float getDpi();
    double getDeviceDpi();
    String getLanguage();
    String getResolution();
    int isRoot();
    String getBluetoothMac();
    String getSerial();
    String getCpuModel();
    String getCPUSerial();
    /**
     * This overload takes an app ID. The Context-and-debug-flag overload is declared further down,
     * and the interface sets no order between the two.
     */
    void init(String appID);
    void setSdkVersion(String SDK_VERSION);
    String getSdkVersion();
    NetEnvironment getNetEnvironment();
    void setNetEnvironment(NetEnvironment env);
    /**
     * Each crypto method is declared to throw Exception, so callers must catch or pass on any
     * failure.
     */
    String encryptAES(String aesKey, String strMy) throws Exception;
    String decryptAES(String aesKey, String strMy) throws Exception;
    String decryptAESWeb(String aesKey, String strMy) throws Exception;
    byte[] encrypt(String ivStr, String keyStr, byte[] data) throws Exception;
    byte[] decrypt(String ivStr, String keyStr, byte[] data) throws Exception;
    String getMD5(String key);
    String bytesToHexString(byte[] bArray);
    String getConst_IS_FROM_NUBIA_AD();
    String getConst_AD_SLOT_ID();
    String getConst_AD_CONTENT();
    /**
     * This overload of getIMEI takes a version number.
     */
    String getIMEI(int version);
    int getNetType();
    boolean isNetworkConnected(Context context);
    int getNetworkType();
    String getWifiMacAddress();
    String getIpAddress(boolean useIPv4);
    String getNetWorkID();
    String getSSID();
    int getLksd();
    int getRssi();
    int isRoaming();
    JSONStringer getNeighboringCellInfo(JSONStringer netinfo);
    int getSDK_INT();
    int getOperatorsName();
    boolean hasSimCard(TelephonyManager mTelephonyMgr);
    String getCellularId();
    String getBssId();
    double[] getLocation();
    boolean loopWeb(String url);
    float getDPI();
    double getDeviceDPI();
    String getAppVer();
    void initUserAgent();
    byte[] gZip(byte[] data);
    Context getContext();
    void init(Context context, boolean isDebug);
    SharedPreferences getSp();
    Handler getUiHandler();
    /**
     * runInMainThread, post and postDelayed all take Runnables. removeCallbacks takes a Runnable
     * too, so cancelling a posted task needs the same Runnable object that was posted.
     */
    void runInMainThread(Runnable task);
    void post(Runnable task);
    void postDelayed(Runnable task, long delayMills);
    void removeCallbacks(Runnable runnable);
    boolean isRunInMainThread();
    Resources getResources();
    void showToastSafe(String text);
    /**
     * Both overloads return an int array, and the flag chooses whether decorations are counted.
     * The second overload needs no Context argument.
     */
    int[] getScreenSize(Context context, boolean includeDecorations);
    int[] getScreenSize(boolean includeDecorations);
    int dp2px(float dpValue);
    boolean isPortrait();
    boolean isFastDoubleClick();
    void removeSelf(View view);
    String getSDKVer();
    String getPkgName();
    /**
     * The caller supplies both the current time and the interval, so the check itself needs no
     * clock.
     */
    boolean checkIntervalTime(String key, long currentTime, long intervalTime);
    /**
     * Returns the BufferedInputStream type that parseInputString accepts, so the two calls can be
     * chained: wrap the raw stream with its content encoding, then read it into a String.
     */
    BufferedInputStream decodeInputStream(InputStream in, String contentEncoding) throws IOException;
    String parseInputString(BufferedInputStream buffered) throws Exception;
}
