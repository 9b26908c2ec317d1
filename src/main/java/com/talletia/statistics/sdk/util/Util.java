/*
 * Static helpers for an on-device statistics SDK: network state checks, device and build facts
 * read through reflection on system properties, screen size, foreground state, root and branch
 * checks, and a session id kept in SharedPreferences. Most methods stand alone and read the
 * Context or system services at call time. allowStatistic joins the preference flags, the
 * user-experience setting, the root check and the branch check into one gate. The session id and
 * the offset-time methods share the base value GlobalInfo.criterion, which is taken as seconds, so
 * the id is a count of seconds from that base.
 */
package com.talletia.statistics.sdk.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.talletia.statistics.sdk.GlobalInfo;
import com.talletia.statistics.sdk.Log;
import com.talletia.statistics.sdk.comm.PrefercenUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

public class Util {

    /**
     * 校验网络是否连接
     **/
    public static boolean isNetworkConnectionPresent(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both give false instead of throwing.
        NetworkInfo activeInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        return activeInfo != null && activeInfo.isConnected();
    }

    /**
     * Compares each one-character slice of str with sub, so only a one-character sub can ever be
     * counted; for example str "a.b.c" with sub "." gives 2, while sub "ab" always gives 0.
     */
    public static int containSubs(String str, String sub) {
        int cnt = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.subSequence(i, i + 1).equals(sub)) {
                cnt++;
            }
        }
        return cnt;
    }

    public static int offsetTimeInt() {
        // Current time in whole seconds minus criterion; with now at 1,000,500 s and criterion
        // 1,000,000 the result is 500. The cast to int cuts off values beyond the int range.
        long current = new Date().getTime() / 1000L;
        int offsetTime = (int) (current - GlobalInfo.criterion);
        return offsetTime;
    }

    public static long offsetTimeLong() {
        long current = new Date().getTime();
        // Same offset as offsetTimeInt but in milliseconds: criterion is scaled by 1000 before the
        // subtraction, so 1,000,500,250 ms minus 1,000,000 × 1000 gives 500,250.
        long offsetTime = current - GlobalInfo.criterion * 1000L;
        return offsetTime;
    }

    //get Mi Favor version of phone for upload
    public static String getMfvVersion() {
        try {
            String version = "";
            // SystemProperties is reached through reflection; a failed lookup or invoke is logged
            // and the method returns null, so callers must handle null as well as a real value.
            Class<?> propertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = propertiesClass.getDeclaredMethod("get",
                    new Class<?>[]{String.class});
            try {
                version = (String) getMethod.invoke(propertiesClass,
                        new Object[]{"ro.build.MiFavor_version"});
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null or empty property is turned into null, so callers never see an empty string.
            if (version == null || version.isEmpty()) {
                return null;
            } else {
                return version;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    // get UI version of phone for upload
    public static String getInternalVersion() {
        // Three property keys are tried in this order, and the first that gives a non-empty value
        // is returned.
        String ro_properties = "ro.build.sw_internal_version";
        String ro_properties_bak = "ro.build.inner.version";
        String ro_properties_last = "ro.build.version.incremental";

        try {
            String version = "";
            Class<?> propertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = propertiesClass.getDeclaredMethod("get",
                    new Class<?>[]{String.class});

            try {
                // The class object is passed as the receiver, which invoke ignores for a static
                // method.
                version = (String) getMethod.invoke(propertiesClass,
                        new Object[]{ro_properties});
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (version == null || version.isEmpty()) {
                try {
                    version = (String) getMethod.invoke(propertiesClass,
                            new Object[]{ro_properties_bak});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                return version;
            }

            if (version == null || version.isEmpty()) {
                try {
                    version = (String) getMethod.invoke(propertiesClass,
                            new Object[]{ro_properties_last});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                return version;
            }

            if (version == null || version.isEmpty()) {
                return null;
            } else {
                return version;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 通过系统属性的ro.product.name 也就是devicename 当作Model，比如nubia Z9 mini
     */
    public static String getInnerDeviceName() {
        String buildModel = null;
        try {
            // callSystemPropertiesGet yields "" on any failure; trim throws if the call gave null,
            // and the empty catch leaves buildModel null so the fallback below runs.
            buildModel = callSystemPropertiesGet("ro.product.name", "").trim();
        } catch (Exception e1) {
        }

        // Fallback order is the product name property, then Build.MODEL, then the fixed text
        // "android", so the result is never empty.
        if (TextUtils.isEmpty(buildModel)) {
            buildModel = Build.MODEL;
            if (TextUtils.isEmpty(buildModel)) {
                buildModel = "android";
            }
        }

        return buildModel;
    }

    /**
     * 调用系统属性的get函数
     */
    public static String callSystemPropertiesGet(String key, String defaultValue) {
        // defaultValue is returned unchanged whenever the reflective call throws, for example when
        // the class or method is not found.
        String ret = defaultValue;
        String classPath = "android.os.SystemProperties";
        String methodName = "get";

        try {
            ret = (String) callstaticReflectMethod(classPath, methodName, key, defaultValue);
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * 利用反射调用类的静态方法。
     */
    public static Object callstaticReflectMethod(String classPath, String methodName, Object... parameter)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Class.forName can fail here; the exception goes up to the caller, which for
        // callSystemPropertiesGet is swallowed.
        Class<?> clazz = Class.forName(classPath);
        return callstaticReflectMethod(clazz, methodName, parameter);
    }

    protected static Object callstaticReflectMethod(Class<?> clazz, String methodName, Object... parameter)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method method;

        // Parameter types come from each argument's runtime class, so two String arguments look up
        // get(String, String); a null argument throws NullPointerException, and boxed values such
        // as Integer will not match a method declared with int.
        if (parameter != null && parameter.length > 0) {
            Class<?>[] parameterClasses = new Class[parameter.length];
            for (int i = 0; i < parameter.length; i++) {
                parameterClasses[i] = parameter[i].getClass();
            }

            // getMethod finds only public methods, and invoke with a null receiver works only for
            // static ones.
            method = clazz.getMethod(methodName, parameterClasses);
        } else {
            method = clazz.getMethod(methodName);
        }
        return method.invoke(null, parameter);
    }


    public static String getWifiInfo(Context context) {
        // "-1" is returned when nothing is found or anything throws, including a null WifiInfo.
        String bssid = "-1";
        try {

            // From API 23 on, the value is the wlan0 interface address read from sysfs rather than
            // the access point BSSID taken below that level.
            if (Build.VERSION.SDK_INT >= 23) {
                bssid = getMacAddr();
            } else {
                final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo.getBSSID() != null) {
                        bssid = wifiInfo.getBSSID();

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bssid;
    }


    private static String getMacAddr() {
        String mac = "";
        try {
            // Upper-cases the file text and keeps the first 17 characters, the length of a
            // colon-separated six-byte address; an IOException gives "", while a shorter text
            // throws StringIndexOutOfBoundsException, which getWifiInfo catches.
            mac = loadFileAsString("/sys/class/net/wlan0/address").toUpperCase().substring(0, 17);
        } catch (IOException e) {

        }
        return mac;

    }

    private static String loadFileAsString(String filePath) throws java.io.IOException {
        final int BUFFER_SIZE = 1024;
        // Reads the whole file in 1024-character chunks and appends each chunk in order.
        StringBuffer fileData = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(new FileReader(filePath));
        char[] buf = new char[BUFFER_SIZE];
        int numRead = 0;
        while ((numRead = reader.read(buf)) != -1) {
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }
        reader.close();
        return fileData.toString();
    }

    /**
     * 获取屏幕分辨率
     **/
    public static String getDisplayResolution(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        display.getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // Width and height in pixels from the default display's current metrics, for example
        // "1080x1920".
        return width + "x" + height;
    }


    /**
     * APP是否处于前台唤醒状态
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public static boolean isAppOnForeground(Context context) {
        // Returns a list of application processes that are running on the
        // device

        boolean foreground = false;
        ActivityManager activityManager = (ActivityManager) context
                .getApplicationContext().getSystemService(
                        Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();

        // No process list means the app is reported as not in the foreground.
        if (appProcesses == null)
            return foreground;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance
                    == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                foreground = true;
                break;
            }
        }

        return foreground;
    }


    /*
     * 如果SessionId之前没有生成，则根据时间生成一个新的SessionId，并存储到SP中
     */
    public static int getSessionID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        // -1 marks a session id that has never been stored.
        int sesssionId = sp.getInt(Constants.SESSIONID, -1);
        if (sesssionId == -1) {
            int currentTime = offsetTimeInt();
            // commit writes synchronously, so the read below sees the new value; the returned id
            // is the same stored value on later calls until setSessionID replaces it.
            sp.edit().putInt(Constants.SESSIONID, currentTime).commit();
        }
        return sp.getInt(Constants.SESSIONID, -1);
    }

    /*
     * 根据时间生成一个新的SessionId，并存储到SP中
     */
    public static int setSessionID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        int currentTime = offsetTimeInt();
        // Always replaces any stored id with the current offset in seconds, starting a new
        // session.
        sp.edit().putInt(Constants.SESSIONID, currentTime).commit();
        return sp.getInt(Constants.SESSIONID, -1);
    }

    /**
     * 把Stream转换成String
     *
     * @param content 字符输入流
     * @return 读取到的字符串
     * @throws IOException 读取失败
     */
    public static String streamToString(InputStream content)
            throws IOException {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int numRead;
        while ((numRead = content.read(buffer)) != -1) {
            baos.write(buffer, 0, numRead);
        }
        content.close();
        // The bytes are decoded with the platform default charset, and the stream is closed once
        // it is fully read.
        return new String(baos.toByteArray());
    }

    public static boolean isNetworkRoaming(Context context) {
        try {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            NetworkInfo mobile = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean roaming = telephonyManager.isNetworkRoaming();
            Log.d("roaming is " + roaming);

            // Roaming counts only when the mobile network is available and telephony also reports
            // roaming; any exception, such as a missing mobile NetworkInfo, gives false.
            if (mobile.isAvailable() && roaming) {
                return true;
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 用户体验计数开关 false: 止 true：开
     */
    public static boolean isUserExpSetEnable(Context context) {
        String setStr = Settings.System.getString(context.getContentResolver(),
                "com.talletia.user.exp");
        Log.d("isUserExpSetEnable = " + setStr);
        // An unset setting counts as enabled; any value other than exactly "true" counts as
        // disabled.
        return setStr == null || "true".equals(setStr);
    }

    /**
     * 判断是否已root
     *
     * @return true：已经获取ROOT完毕
     */
    public static boolean isPhoneRoot() {
        String binSuPath = "/system/bin/su";
        String xbinSuPath = "/system/xbin/su";
        File binSu = new File(binSuPath);
        File xbinSu = new File(xbinSuPath);
        boolean have_root;
        // Root is assumed when an su binary exists at either fixed system path; no other check is
        // made.
        if (binSu.exists() ||  xbinSu.exists()) {
            Log.d("have_root");
            have_root = true;

        } else {
            have_root = false;
        }
        return have_root;
    }

    /**
     * 判断手机是否为抛海外分支手机
     *
     * @return true:手机为抛海外分支版本
     */
    public static boolean isAbroadBranch(Context cx) {

        boolean result = false;
        String val = SystemPropertiesProxy.get(cx, "ro.mifavor.custom");

        // The property value is compared with Constants.ABROAD ignoring case.
        if (val.equalsIgnoreCase(Constants.ABROAD)) {
            Log.d("isAbroadBranch val=" + val);
            result = true;
        }
        return result;
    }

    /**
     * 判断是否有任一网络连接
     */
    public static boolean isAnyNetWorkConnected(Context context) {
        boolean connected = false;
        // A null context or a missing ConnectivityManager gives false.
        if (null == context) {
            return connected;
        }

        try {

            ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == con)
                return connected;
            NetworkInfo wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo internet = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((wifi == null) && (internet == null))
                return connected;
            boolean wifiConnected = wifi != null && wifi.isConnected();
            boolean internetConnected = internet != null && internet.isConnected();
            Log.d("lwp isAnyNetWorkConnected wifiConnected=" + wifiConnected + " internet=" + internetConnected);

            // True when either Wi-Fi or mobile reports connected.
            connected = (wifiConnected | internetConnected);
        } catch (Exception e) {
            // Any exception while checking is treated as connected, so callers go ahead rather
            // than stop.
            connected = true;

        }
        return connected;
    }

    /**
     * 判断能否进行数据统计
     * 当以下点都具备时(即都返回true)，允许进行数据统计 （同时需要服务端放开采集开关）
     * 1.本地“用户体验计数开关”（根据用户体验或者app用户体验开关）开
     * 2.手机没有root
     * 3.非抛海外分支
     */
    public static boolean allowStatistic(Context context) {
        boolean result = false;

        // The "ns" config flag, when set, turns statistics off before any other check.
        boolean off = PrefercenUtil.getSDKConfigBooleanFlag(context, "ns", false);
        if (off) {
            return result;
        }

        boolean follow_system_user_exp = PrefercenUtil.getFollowSysUserExp(context);
        boolean follow_app_user_exp = PrefercenUtil.getFollowAppUserExp(context);

        // When the SDK follows the system setting, that setting alone decides and the app flag is
        // ignored; otherwise the app flag decides. For example, follow_system false and follow_app
        // true gives true without reading the setting.
        boolean allowClients = (!follow_system_user_exp || isUserExpSetEnable(context))
                && ((follow_system_user_exp) || (follow_app_user_exp));

        // 依次判断，前一项不满足时不再检查后面的条件
        result = allowClients && (!isPhoneRoot() || GlobalInfo.open_debug) && !isAbroadBranch(context);

        return result;
    }

}
