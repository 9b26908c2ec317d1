/*
 * Static helpers that read device and network facts from Android system services and return them
 * as plain strings or int codes. Most methods get the context from Utils.getContext(), and on
 * missing data or failure they return a fallback value such as "", 0, "nl", null or a placeholder
 * instead of throwing. Only getIMEI keeps state: it caches the identifier under the "imei" key in
 * the preferences from Utils.getSp(). Network type comes in two separate numbering schemes, from
 * getNetType and from getNetworkType, so a caller must compare each result with the matching set
 * of values.
 */
package com.zendalia.ssp.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zendalia.ssp.base.core.common.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 获取网络相关信息的工具类
 * 可获取: 网络是否连接    ;   连接的网络类型        ;   获取IP地址         ;  获取WIFI地址    ;  获取IMEI
 */
public class NetworkUtils {


    /**
     * 获取设备的imei
     *
     * @param time 重试次数。如果大于0, 那么在imei获取为空时会重复获取.
     * @return IMEI, 获取失败时为000000000000000
     */
    @SuppressLint("MissingPermission")
    public static String getIMEI(int time) {
        // Starts empty so that any branch that finds nothing ends in the placeholder check below.
        String imei = "";
        try {
            // The cached value is tried first, so the telephony service is asked only when nothing
            // was stored before.
            SharedPreferences sp = Utils.getSp();
            imei = sp.getString("imei", "");
            if (TextUtils.isEmpty(imei)) {
                Context context = Utils.getContext();
                if(context != null){
                    TelephonyManager tm;
                    tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // The cast is unchecked; if the service is missing, the exception is caught
                    // below and the placeholder is returned.
                    imei = tm.getDeviceId();
                }
            }
            // Each retry re-reads the cache and asks the service again, so time = 2 allows up to
            // three attempts in total. The inner call never returns empty, because it substitutes
            // the placeholder itself.
            if (TextUtils.isEmpty(imei) && time > 0) {
                imei = getIMEI(time - 1);
            }
            if (TextUtils.isEmpty(imei)) {
                imei = "000000000000000";
            } else if (!"000000000000000".equals(imei)) {
                sp.edit().putString("imei", imei).commit();
            }
        } catch (Exception e) {
            // Any failure, including a null preferences object from Utils.getSp(), yields the same
            // placeholder as an empty result.
            imei = "000000000000000";
        }
        LogUtils.d("    imei  :   " + imei);
        return imei;
    }

    /**
     * Codes returned by getNetworkType, as opposed to getNetType's own 0 to 4 scheme. NET_NONE
     * means there is no usable active network.
     */
    public static final int NET_NONE = -1;

    /**
     * Also returned for a service failure, for network types other than Wi-Fi and mobile, and for
     * unrecognised mobile subtypes.
     */
    public static final int NET_UNKNOWN = 0;
    public static final int NET_WIFI = 2;
    public static final int NET_CELL_UNKNOWN = 3;
    public static final int NET_2G = 4;
    public static final int NET_3G = 5;
    public static final int NET_4G = 6;

    /**
     * 获取网络类型int标识
     * 1: wifi; 2: 4g; 3: 3g; 4: 2g; 0: 其他
     *
     * @return 网络类型
     */
    public static int getNetType() {
        // 0 covers a missing service, no active network, a network that is neither Wi-Fi nor
        // mobile, and an unlisted mobile subtype.
        int type = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                Utils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return type;
        }

        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null) {
            return type;
        }

        // Only the active network is looked at. Unlike getNetworkType, its isAvailable() state is
        // not checked here.
        int netType = activeNetInfo.getType();
        if (netType == ConnectivityManager.TYPE_WIFI) {
            type = 1;
        } else if (netType == ConnectivityManager.TYPE_MOBILE) {
            switch (activeNetInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS://2g
                case TelephonyManager.NETWORK_TYPE_EDGE://2g
                case TelephonyManager.NETWORK_TYPE_CDMA://2g
                case TelephonyManager.NETWORK_TYPE_1xRTT://2g
                case TelephonyManager.NETWORK_TYPE_IDEN://2g
                    type = 4;
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS://3g
                case TelephonyManager.NETWORK_TYPE_EVDO_0://3g
                case TelephonyManager.NETWORK_TYPE_EVDO_A://3g
                case TelephonyManager.NETWORK_TYPE_HSDPA://3g
                case TelephonyManager.NETWORK_TYPE_HSUPA://3g
                case TelephonyManager.NETWORK_TYPE_HSPA://3g
                case TelephonyManager.NETWORK_TYPE_EVDO_B://3g
                case TelephonyManager.NETWORK_TYPE_HSPAP://3g
                case TelephonyManager.NETWORK_TYPE_EHRPD://3g
                    type = 3;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE://4g
                    // LTE gives 2 here, while getNetworkType reports the same case as NET_4G (6).
                    type = 2;
                default:
                    break;
            }
        }
        return type;
    }


    /**
     * 判断网络是否连接
     */
    public static boolean isNetworkConnected(final Context cxt) {
        // The context must not be null. Going through the application context avoids keeping a
        // reference to a short-lived context.
        ConnectivityManager cm = (ConnectivityManager) cxt.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // With no active network the answer is false rather than an exception.
        return ni != null ? ni.isConnected() : false;
    }


    /**
     * 获取网络类型int标识
     *
     * @return 网络类型
     */
    public static int getNetworkType() {
        int netType = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                Utils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            // A missing service gives 0 (NET_UNKNOWN), but a missing or unavailable network gives
            // NET_NONE, so callers can tell these apart.
            return netType;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return NET_NONE;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {

            netType = NET_WIFI;

        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            // Mobile subtypes map to NET_2G, NET_3G, NET_4G, or 0 when the subtype is not listed.
            netType = getMobileNetClass(networkInfo.getSubtype());

        }
        return netType;
    }


    /**
     * 判断请求的网络状态
     *
     * @param requestType 请求类型, 为1时仅在非移动网络下允许请求
     * @return true 可以发送请求
     */
    public static boolean isRequstByMobile(int requestType) {
        if (Utils.getContext() != null) {
            return isRequstByMobile(requestType, Utils.getContext());
        }
        // Without a context the request is refused, even for types other than 1 that would
        // otherwise always be allowed.
        return false;
    }

    /**
     * 判断请求的网络状态
     *
     * @param requestType 请求类型, 为1时仅在非移动网络下允许请求
     * @return true 可以发送请求
     */
    public static boolean isRequstByMobile(int requestType, Context context) {
        LogUtils.i("---request checkNet isRequstByMobile requestType:" + requestType);
        // Only type 1 is restricted; every other value, including 0 and negatives, passes.
        if (requestType == 1) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                // When the state cannot be read, type 1 is allowed rather than blocked.
                return true;
            }
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                int nType = networkInfo.getType();
                LogUtils.i("---request checkNet isRequstByMobile netType:" + nType);
                // Any available non-mobile type, such as Wi-Fi or Ethernet, allows the request;
                // mobile refuses it.
                if (nType != ConnectivityManager.TYPE_MOBILE) {
                    return true;
                } else {
                    return false;
                }
            }
            LogUtils.i("---request checkNet isRequstByMobile no net:");
            // An active but unavailable network is treated the same as no network.
            return false;
        }

        return true;
    }

    /**
     * 判断手机网络类型
     *
     * @return 网络类型
     */
    private static int getMobileNetClass(int networkType) {
        // Unlisted subtypes fall to default and return 0, the value of NET_UNKNOWN;
        // NET_CELL_UNKNOWN is not produced here.
        int type = 0;
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS://2g
            case TelephonyManager.NETWORK_TYPE_EDGE://2g
            case TelephonyManager.NETWORK_TYPE_CDMA://2g
            case TelephonyManager.NETWORK_TYPE_1xRTT://2g
            case TelephonyManager.NETWORK_TYPE_IDEN://2g
                type = NET_2G;

                break;
            case TelephonyManager.NETWORK_TYPE_UMTS://3g
            case TelephonyManager.NETWORK_TYPE_EVDO_0://3g
            case TelephonyManager.NETWORK_TYPE_EVDO_A://3g
            case TelephonyManager.NETWORK_TYPE_HSDPA://3g
            case TelephonyManager.NETWORK_TYPE_HSUPA://3g
            case TelephonyManager.NETWORK_TYPE_HSPA://3g
            case TelephonyManager.NETWORK_TYPE_EVDO_B://3g
            case TelephonyManager.NETWORK_TYPE_HSPAP://3g
            case TelephonyManager.NETWORK_TYPE_EHRPD://3g
                type = NET_3G;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE://4g
                type = NET_4G;
                break;
            default:
                // NOT AVAILABLE
                break;
        }
        return type;
    }


    public static String getMacAddress() {
        // From API 23 the interface scan is used; older levels ask WifiManager directly.
        if (SystemUtils.getSDK_INT() >= 23) {
            return getWifiMacAddress();
        } else {
            return getMacInNormal();
        }
    }

    public static String getWifiMacAddress() {
        // The name is compared case-insensitively, and the search stops at the first match.
        String interfaceName = "wlan0";
        String result = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                byte[] mac = new byte[0];
                // Below level 9, mac stays an empty array, the loop adds nothing, and "" is
                // returned.
                if (Build.VERSION.SDK_INT >= 9) mac = intf.getHardwareAddress();
                if (mac == null) return "";
                StringBuilder buf = new StringBuilder();
                // %02X on a byte prints two uppercase hex digits, with negatives taken as
                // unsigned, so -1 gives "FF". Six bytes give 17 characters such as
                // "0A:1B:2C:3D:4E:5F" once the trailing colon is removed.
                for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                result = buf.toString();
                return result;
            }
            // Reached when no interface has the wanted name.
            return "";
        } catch (Exception e) {
        }
        // Only reached after an exception, and still "" at that point.
        return result;
    }

    private static String getMacInNormal() {
        // Stays "" when the context is null or the lookup throws.
        String mShortMacAddress = "";
        Context context = Utils.getContext();
        if(context != null){
            try {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                mShortMacAddress = wifiInfo.getMacAddress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mShortMacAddress;
    }

    private static String getMacInAndroidM() {
        Process process = null;
        BufferedReader reader = null;
        try {
            String line;
            // Reads the interface address from sysfs through a child process, not through the
            // network APIs.
            String[] command = {
                "/system/bin/cat", "/sys/class/net/wlan0/address"
            };
            ProcessBuilder builder = new ProcessBuilder(command);
            process = builder.start();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            // Only the first line is returned; with no output readLine gives null, and that null
            // is returned as is.
            line = reader.readLine();
            return line;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and failure, closing the reader and ending the child process so
            // neither is left open.
            FileUtils.close(reader);
            if (process != null) process.destroy();
        }
        return "";
    }


    public static String getIpAddress(final boolean useIPv4) {
        try {
            // Interfaces and their addresses are walked in the order the system lists them, so
            // "first" means first in that order.
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    if (inetAddress.isLoopbackAddress()) {
                        continue;
                    }
                    String hostAddress = inetAddress.getHostAddress();
                    boolean isIPv4 = inetAddress instanceof Inet4Address;
                    if (useIPv4) {
                        // With useIPv4, IPv6 addresses are skipped and the scan moves on to later
                        // addresses and interfaces.
                        if (isIPv4) {
                            return hostAddress;
                        }
                    } else {
                        // 不限定IPv4时返回第一个非回环地址
                        return hostAddress;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // null, not "", means no match was found or the interface list could not be read.
        return null;
    }


    /**
     * 得到连接的wifi的id
     */
    public static String getNetWorkID() {
        WifiManager wifiManager = null;
        // "nl" is returned when the lookup throws, for example with a null context or service.
        String netWorkSSID = "nl";
        try {
            wifiManager = (WifiManager) Utils.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // The int id becomes its decimal text, so an id of 5 gives "5".
            netWorkSSID = wifiInfo.getNetworkId() + "";

        } catch (Exception e) {

        }
        return netWorkSSID;

    }


    /**
     * 得到连接的wifi的SSID
     */
    public static String getSSID() {

        WifiManager wifiManager = null;
        String netWorkSSID = "nl";
        try {
            wifiManager = (WifiManager) Utils.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // The SSID is passed on exactly as WifiInfo reports it.
            netWorkSSID = wifiInfo.getSSID();

        } catch (Exception e) {

        }
        return netWorkSSID;
    }


    /**
     * 获取连接速度
     */
    public static int getLksd() {

        WifiManager wifiManager = null;
        // 0 on failure, which cannot be told apart from a reported speed of 0.
        int netLkSD = 0;
        try {
            wifiManager = (WifiManager) Utils.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            netLkSD = wifiInfo.getLinkSpeed();

        } catch (Exception e) {

        }
        return netLkSD;
    }

    /**
     * 接收信号强度指示
     */
    public static int getRssi() {

        WifiManager wifiManager = null;
        // A failure also gives 0, the same as a reading of 0.
        int rssi = 0;
        try {

            wifiManager = (WifiManager) Utils.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            rssi = wifiInfo.getRssi();

        } catch (Exception e) {

        }
        return rssi;

    }

    /**
     * 描述:是否漫游
     *
     * @return 1:漫游；0:非漫游
     */
    public static int isRoaming() {
        int isRoaming = 0;
        try {
            ConnectivityManager cm = (ConnectivityManager) Utils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = cm.getActiveNetworkInfo();
            // A connected active network is needed; otherwise, or on any exception, the result
            // stays 0.
            if (nInfo != null && nInfo.isConnected()) {
                isRoaming = nInfo.isRoaming() ? 1 : 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isRoaming;
    }


    /**
     * Appends exactly one JSON array value to the stringer passed in, so the stringer must be at a
     * point where a value is allowed, for example just after key(). The same stringer is returned
     * for chaining.
     */
    public static JSONStringer getNeighboringCellInfo(JSONStringer js) {
        TelephonyManager telephonyManager = (TelephonyManager) Utils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String curPkgName = Config.getAppPackageName();
            // For this one host package name, and also when there is no SIM card, an empty array
            // is written instead of reading cell data.
            if ("cn.nubia.gallerylockscreen".equals(curPkgName)) {
                LogUtils.w("gallerylockscreen not lcp");
                js.array().endArray();
            } else if (!SystemUtils.hasSimCard(telephonyManager)) {
                LogUtils.w("没有sim卡");
                js.array().endArray();
            } else {
                List<NeighboringCellInfo> neighboringInfoList = telephonyManager.getNeighboringCellInfo();
                js.array();
                // A null list from the service is written as an empty array, the same as an empty
                // list.
                if (null == neighboringInfoList) {
                    js.endArray();
                } else {
                    // CID 和 信号强度信息
                    for (NeighboringCellInfo item : neighboringInfoList) {
                        js.object();
                        // Both fields are written as strings, not JSON numbers.
                        js.key("cid").value(item.getCid() + "");
                        // Turns the reported signal value into dBm as 2 × value − 113, so a
                        // reading of 10 gives −93.
                        int bss = 2 * item.getRssi() - 113;
                        js.key("bsss").value(bss + "");
                        js.endObject();
                    }
                    js.endArray();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            try {
                // On a non-JSON failure an empty array is appended so that the caller still gets a
                // value.
                js.array().endArray();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return js;
    }

    /**
     * Only the text after the first '?' is searched, and nothing is URL-decoded. When a key
     * repeats, the last non-empty one wins: "a=1&a=2" gives "2". A pair without '=' is skipped.
     */
    public static String getOneParameter(String url, String keyword) {
        String retValue = "";
        try {
            // A null url throws here, and the catch turns that into "".
            if (url.indexOf('?') != -1) {
                String query = url.substring(url.indexOf('?') + 1);
                String[] par = query.split("&");
                for (int i = 0; i < par.length; i++) {
                    if (par[i].indexOf("=") == -1) continue;
                    // Only the first '=' splits a pair, so "a=b=c" gives key "a" and value "b=c".
                    // Keys are matched case-sensitively.
                    String key = par[i].substring(0, par[i].indexOf("="));
                    String value = par[i].substring(par[i].indexOf("=") + 1);
                    if (key.equals(keyword)) {
                        // A blank value such as "a= " does not replace an earlier match, and on
                        // its own leaves the result "".
                        if (value != null && !"".equals(value.trim())) {
                            retValue = value;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retValue;
    }
}
