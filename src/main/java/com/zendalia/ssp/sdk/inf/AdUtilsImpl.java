/*
 * Implements AdUtils as a thin pass-through to static helpers. Device and app properties come from
 * Config, cipher and hashing from KeyUtil, network details from NetworkUtils, system details from
 * SystemUtils, and context, threading and UI helpers from Utils. The instance keeps no state, so
 * any number of instances behave the same. Only a few methods add logic of their own: the URL
 * placeholder substitution, the name-based conversion of the network environment enum, and the
 * fixed key strings. Several getters have near-duplicates backed by different helpers, so which
 * method is called decides which source answers.
 */
package com.zendalia.ssp.sdk.inf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.support.annotation.Keep;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.utils.KeyUtil;
import com.zendalia.ssp.base.utils.NetworkUtils;
import com.zendalia.ssp.base.utils.SystemUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONStringer;

public class AdUtilsImpl implements AdUtils {
    @Keep
    public AdUtilsImpl() {
        Log.d("AdModule", "AdUtilsImpl " + this + " @ " + this.getClass().getClassLoader());
    }

    @Override
    public String getAppVersion() {
        return Config.getAppVersion();
    }

    @Override
    public String getAppPackageName() {
        return Config.getAppPackageName();
    }

    @Override
    public int getDeviceType() {
        return Config.getDeviceType();
    }

    @Override
    public String getOSVersion() {
        return Config.getOSVersion();
    }

    @Override
    public String getVendor() {
        return Config.getVendor();
    }

    @Override
    public String getDeviceModel() {
        return Config.getDeviceModel();
    }

    @Override
    public String getAndroidID() {
        return Config.getAndroidID();
    }

    @Override
    public String getMcc() {
        return Config.getMcc();
    }

    @Override
    public String getMno() {
        return Config.getMno();
    }

    @Override
    public String getLac() {
        return Config.getLac();
    }

    @Override
    public String getCid() {
        return Config.getCid();
    }

    @Override
    public String getIMEI() {
        return Config.getIMEI();
    }

    @Override
    public String getImeiMD5() {
        return Config.getImeiMD5();
    }

    @Override
    public String getImeiEnc() {
        return Config.getImeiEnc();
    }

    /**
     * A null or empty url gives an empty string, never null. Otherwise every occurrence of the
     * placeholder is replaced with getImeiEnc(), matched as plain text rather than as a regex. For
     * example, "p?i=$FFFFFFFF#FFFFFFFF$" becomes "p?i=" followed by the encoded value. A url
     * without the placeholder comes back unchanged.
     */
    @Override
    public String replaceImeiUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        String imeiEnc = getImeiEnc();
        return url.replace("$FFFFFFFF#FFFFFFFF$", imeiEnc);
    }

    @Override
    public String getIMSI() {
        return Config.getIMSI();
    }

    @Override
    public String getMacAddress() {
        return Config.getMacAddress();
    }

    @Override
    public String getDevice() {
        return Config.getDevice();
    }

    @Override
    public String getCuid() {
        return Config.getCuid();
    }

    @Override
    public String getClientID() {
        return Config.getClientID();
    }

    @Override
    public String getDeviceID() {
        return Config.getDeviceID();
    }

    @Override
    public String getOsVersionInt() {
        return Config.getOsVersionInt();
    }

    /**
     * Distinct from getDPI further down, which reads SystemUtils instead of Config; the two are
     * not linked in this class.
     */
    @Override
    public float getDpi() {
        return Config.getDpi();
    }

    @Override
    public double getDeviceDpi() {
        return Config.getDeviceDpi();
    }

    @Override
    public String getLanguage() {
        return Config.getLanguage();
    }

    @Override
    public String getResolution() {
        return Config.getResolution();
    }

    @Override
    public int isRoot() {
        return Config.isRoot();
    }

    @Override
    public String getBluetoothMac() {
        return Config.getBluetoothMac();
    }

    @Override
    public String getSerial() {
        return Config.getSerial();
    }

    @Override
    public String getCpuModel() {
        return Config.getCpuModel();
    }

    @Override
    public String getCPUSerial() {
        return Config.getCPUSerial();
    }


    /**
     * Initialises Config with the app id only. The Context-based init further down initialises
     * Utils instead, and neither calls the other.
     */
    @Override
    public void init(String appID) {
        Config.init(appID);
    }

    @Override
    public void setSdkVersion(String SDK_VERSION) {
        Config.setSdkVersion(SDK_VERSION);
    }

    /**
     * Reads the Config.SDK_VERSION field directly, whereas setSdkVersion goes through
     * Config.setSdkVersion, so this returns whatever that setter left in the field.
     */
    @Override
    public String getSdkVersion() {
        return Config.SDK_VERSION;
    }

    /**
     * Converts between the two NetEnvironment enums by constant name, so both must declare
     * identical names. A Config constant with no counterpart here makes valueOf throw
     * IllegalArgumentException, and a null from Config throws NullPointerException.
     */
    @Override
    public NetEnvironment getNetEnvironment() {
        Config.NetEnvironment val = Config.getNetEnvironment();
        return NetEnvironment.valueOf(val.name());
    }

    /**
     * The same name-based conversion runs in the other direction; a null env throws
     * NullPointerException.
     */
    @Override
    public void setNetEnvironment(NetEnvironment env) {
        Config.setNetEnvironment(Config.NetEnvironment.valueOf(env.name()));
    }

    /**
     * The cipher helpers delegate to KeyUtil and let any exception reach the caller unchanged.
     */
    @Override
    public String encryptAES(String aesKey, String strMy) throws Exception {
        return KeyUtil.encryptAES(aesKey, strMy);
    }

    @Override
    public String decryptAES(String aesKey, String strMy) throws Exception {
        return KeyUtil.decryptAES(aesKey, strMy);
    }

    @Override
    public String decryptAESWeb(String aesKey, String strMy) throws Exception {
        return KeyUtil.decryptAESWeb(aesKey, strMy);
    }

    /**
     * The byte-array forms take the IV and key as strings and return the bytes KeyUtil produces.
     */
    @Override
    public byte[] encrypt(String ivStr, String keyStr, byte[] data) throws Exception {
        return KeyUtil.encrypt(ivStr, keyStr, data);
    }

    @Override
    public byte[] decrypt(String ivStr, String keyStr, byte[] data) throws Exception {
        return KeyUtil.decrypt(ivStr, keyStr, data);
    }

    @Override
    public String getMD5(String key) {
        return KeyUtil.getMD5(key);
    }

    @Override
    public String bytesToHexString(byte[] bArray) {
        return KeyUtil.bytesToHexString(bArray);
    }
    
    /**
     * These three return fixed literal key strings. Code that reads or writes the same keys
     * elsewhere must use exactly these values.
     */
    @Override
    public String getConst_IS_FROM_NUBIA_AD() {
        return "isFromNubiaAd";
    }

    @Override
    public String getConst_AD_SLOT_ID() {
        return "adSlotId";
    }
    
    @Override
    public String getConst_AD_CONTENT() {
        return "adContent";
    }

    ///////////////////////////////////////////////////////////////////////////
    // NetworkUtils
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public String getIMEI(int version) {
        // Unlike the no-argument getIMEI, which reads Config, this overload asks NetworkUtils and
        // passes version through.
        return NetworkUtils.getIMEI(version);
    }

    @Override
    public int getNetType() {
        return NetworkUtils.getNetType();
    }

    @Override
    public boolean isNetworkConnected(Context context) {
        return NetworkUtils.isNetworkConnected(context);
    }

    @Override
    public int getNetworkType() {
        return NetworkUtils.getNetworkType();
    }

    @Override
    public String getWifiMacAddress() {
        return NetworkUtils.getWifiMacAddress();
    }

    @Override
    public String getIpAddress(boolean useIPv4) {
        return NetworkUtils.getIpAddress(useIPv4);
    }

    @Override
    public String getNetWorkID() {
        return NetworkUtils.getNetWorkID();
    }

    @Override
    public String getSSID() {
        return NetworkUtils.getSSID();
    }

    @Override
    public int getLksd() {
        return NetworkUtils.getLksd();
    }

    @Override
    public int getRssi() {
        return NetworkUtils.getRssi();
    }

    @Override
    public int isRoaming() {
        return NetworkUtils.isRoaming();
    }

    /**
     * Hands the caller's JSONStringer to NetworkUtils and returns whatever stringer it gives back.
     */
    @Override
    public JSONStringer getNeighboringCellInfo(JSONStringer netinfo) {
        return NetworkUtils.getNeighboringCellInfo(netinfo);
    }

    ///////////////////////////////////////////////////////////////////////////
    // SystemUtils
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public int getSDK_INT() {
        return SystemUtils.getSDK_INT();
    }

    @Override
    public int getOperatorsName() {
        return SystemUtils.getOperatorsName();
    }

    @Override
    public boolean hasSimCard(TelephonyManager mTelephonyMgr) {
        return SystemUtils.hasSimCard(mTelephonyMgr);
    }

    @Override
    public String getCellularId() {
        return SystemUtils.getCellularId();
    }

    @Override
    public String getBssId() {
        return SystemUtils.getBssId();
    }

    @Override
    public double[] getLocation() {
        return SystemUtils.getLocation();
    }

    @Override
    public boolean loopWeb(String url) {
        return SystemUtils.loopWeb(url);
    }

    /**
     * getDPI, getDeviceDPI and getAppVer come from SystemUtils, while getDpi, getDeviceDpi and
     * getAppVersion above come from Config.
     */
    @Override
    public float getDPI() {
        return SystemUtils.getDPI();
    }

    @Override
    public double getDeviceDPI() {
        return SystemUtils.getDeviceDPI();
    }

    @Override
    public String getAppVer() {
        return SystemUtils.getAppVer();
    }


    @Override
    public void initUserAgent() {
        SystemUtils.initUserAgent();
    }

    @Override
    public byte[] gZip(byte[] data) {
        return SystemUtils.gZip(data);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Utils
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public Context getContext() {
        return Utils.getContext();
    }

    @Override
    public void init(Context context, boolean isDebug) {
        Utils.init(context, isDebug);
    }

    @Override
    public SharedPreferences getSp() {
        return Utils.getSp();
    }

    @Override
    public Handler getUiHandler() {
        return Utils.getUiHandler();
    }

    /**
     * runInMainThread, post, postDelayed and removeCallbacks pass the Runnable straight to Utils;
     * this class keeps no reference to scheduled tasks.
     */
    @Override
    public void runInMainThread(Runnable task) {
        Utils.runInMainThread(task);
    }

    @Override
    public void post(Runnable task) {
        Utils.post(task);
    }

    @Override
    public void postDelayed(Runnable task, long delayMills) {
        Utils.postDelayed(task, delayMills);
    }

    @Override
    public void removeCallbacks(Runnable runnable) {
        Utils.removeCallbacks(runnable);
    }

    @Override
    public boolean isRunInMainThread() {
        return Utils.isRunInMainThread();
    }

    @Override
    public Resources getResources() {
        return Utils.getResources();
    }

    @Override
    public void showToastSafe(final String text) {
        Utils.showToastSafe(text);
    }

    @Override
    public int[] getScreenSize(Context context, boolean includeDecorations) {
        return Utils.getScreenSize(context,includeDecorations);
    }

    @Override
    public int[] getScreenSize(boolean includeDecorations) {
        return Utils.getScreenSize(includeDecorations);
    }

    @Override
    public int dp2px(float dpValue) {
        return Utils.dp2px(dpValue);
    }

    @Override
    public boolean isPortrait() {
        return Utils.isPortrait();
    }

    @Override
    public boolean isFastDoubleClick() {
        return Utils.isFastDoubleClick();
    }

    @Override
    public void removeSelf(View view) {
        Utils.removeSelf(view);
    }

    /**
     * getSDKVer and getPkgName come from Utils, separately from getSdkVersion (Config.SDK_VERSION)
     * and getAppPackageName (Config).
     */
    @Override
    public String getSDKVer() {
        return Utils.getSDKVer();
    }

    @Override
    public String getPkgName() {
        return Utils.getPkgName();
    }

    /**
     * All three arguments go to Utils.checkIntervalTime unchanged; currentTime is supplied by the
     * caller, not read here.
     */
    @Override
    public boolean checkIntervalTime(String key, long currentTime, long intervalTime) {
        return Utils.checkIntervalTime(key, currentTime, intervalTime);
    }

    /**
     * decodeInputStream returns the BufferedInputStream type that parseInputString accepts, so the
     * two chain: decode with the content encoding, then parse the result.
     */
    @Override
    public BufferedInputStream decodeInputStream(InputStream in, String contentEncoding) throws IOException {
        return Utils.decodeInputStream(in, contentEncoding);
    }

    @Override
    public String parseInputString(BufferedInputStream buffered) throws Exception {
        return Utils.parseInputString(buffered);
    }
}
