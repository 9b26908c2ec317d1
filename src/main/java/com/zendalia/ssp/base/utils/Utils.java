/*
 * Static helpers shared across the SDK. init stores the application context and a main-looper
 * Handler, and the thread, toast, preference, resource and screen helpers all read them, so init
 * must run before any of these is used. Other helpers unwrap and read HTTP response streams, and
 * build the update request. That request collects the package, device identifiers and system
 * properties into a JSON value, hands the map to AesFormatDataImpl.encodeParms and joins it into a
 * key=value string. decodeResult reverses the reply with the same key pair, and the rest covers
 * click throttling, file-name checks and a time-of-day window.
 */
package com.zendalia.ssp.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Toast;

import com.zendalia.ssp.base.SDKInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONObject;

/**
 * 工具类
 * 主线程相关方法、 屏幕相关、Preference相关、 view移除 类
 */

public class Utils {

    // 存放sharedPreferences
    public static final String SP_KEY_NAME = "nubia_ad_info";

    /**
     * Set only by init; until then getContext returns null, and getSp, getResources, dp2px and
     * isPortrait fail with a NullPointerException.
     */
    private static Context mContext;
    /**
     * Created on the first init only and bound to the main looper, so later init calls keep it and
     * runnables posted earlier can still be removed through removeCallbacks.
     */
    private static Handler mUiHandler;

    /**
     * 获取上下文Context
     *
     * @return Context 上下文
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * 初始化(全局初始化)
     *
     * @param cx 应用Context
     */
    public static synchronized void init(Context cx, boolean isDebug) {
        // Storing the application context, not the caller's, keeps a short-lived context such as
        // an Activity out of this static field.
        mContext = cx.getApplicationContext();
        if (mUiHandler == null) {
            mUiHandler = new Handler(mContext.getMainLooper());
        }
        // Debug mode passes level 5 to LogUtils, otherwise 0.
        LogUtils.setDeBugModel(isDebug ? 5 : 0);
    }

    /**
     * 获取SharedPreferences 对象
     *
     * @return SharedPreferences
     */
    public static SharedPreferences getSp() {
        // Each call asks the stored context for the same private preferences file;
        // checkIntervalTime reads its timestamps from here.
        return getContext().getSharedPreferences(SP_KEY_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 获取主线程Handler
     *
     * @return 主线程Handler
     */
    public static synchronized Handler getUiHandler() {
        return mUiHandler;
    }

    /**
     * 在主线程执行
     *
     * @param r 执行任务
     */
    public static void runInMainThread(Runnable r) {
        // Runs the task inline on the main thread and queues it on the UI handler from any other
        // thread, so off-main callers return before it runs.
        if (isRunInMainThread()) {
            r.run();
        } else {
            post(r);
        }
    }

    /**
     * 往主线程插入UI任务
     *
     * @param r 执行任务
     */
    public static void post(Runnable r) {
        getUiHandler().post(r);
    }

    /**
     * 主线程延时插入UI任务
     *
     * @param r           执行任务
     * @param delayMillis 执行延时时间
     */
    public static void postDelayed(Runnable r, long delayMillis) {
        getUiHandler().postDelayed(r, delayMillis);
    }

    /**
     * 从主线程移除任务
     *
     * @param r 执行任务
     */
    public static void removeCallbacks(Runnable r) {
        getUiHandler().removeCallbacks(r);
    }

    /**
     * 判断是否在主线程执行
     *
     * @return boolean
     */
    public static boolean isRunInMainThread() {
        // The thread whose id is 1 is treated as the main thread; the check does not consult the
        // Looper.
        return (Thread.currentThread().getId() == 1);
    }

    /**
     * 获取资源文件
     *
     * @return
     */
    public static Resources getResources() {
        return getContext().getResources();
    }

    /**
     * 保证在UI线程显示Toast
     *
     * @param text 文本信息
     */
    public static void showToastSafe(final String text) {
        runInMainThread(new Runnable() {
            public void run() {
                // Uses the stored application context so callers need no Activity, and the
                // runInMainThread wrapper makes it callable from worker threads.
                Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取屏幕尺寸
     *
     * @param cx           上下文
     * @param macthScreen: true 获取屏幕实际宽高;false 获取屏幕宽高跟当前屏幕状态下一致
     * @return int[0:宽；1:高]-屏幕的宽和高
     */
    public static int[] getScreenSize(Context cx, boolean macthScreen) {
        int[] size;
        try {
            // A null cx falls back to the context stored by init.
            WindowManager wm = (WindowManager) (cx == null ? getContext() : cx).getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            if (macthScreen) {
                // With macthScreen true, a non-portrait configuration swaps the pair, e.g. a
                // display reporting 1920 by 1080 in landscape yields {1080, 1920}. Orientation
                // comes from the stored context, not from cx.
                if (!isPortrait()) {
                    // 横屏下交换宽高
                    size = new int[]{display.getHeight(), display.getWidth()};
                } else {
                    size = new int[]{display.getWidth(), display.getHeight()};
                }
            } else {
                size = new int[]{display.getWidth(), display.getHeight()};
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including init not having run, gives {0, 0} instead of throwing.
            size = new int[]{0, 0};
        }
        return size;
    }

    public static int[] getScreenSize(boolean macthScreen) {
        return getScreenSize(null, macthScreen);
    }

    /**
     * 判断是否是竖屏
     *
     * @return boolean
     */
    public static boolean isPortrait() {
        Configuration mConfiguration = getContext().getResources().getConfiguration();
        int ori = mConfiguration.orientation; // 获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }
        // ORIENTATION_UNDEFINED and any other value fall through to false, so getScreenSize then
        // swaps width and height as it does for landscape.
        return false;
    }

    /**
     * 判断是否快速双击
     *
     * @return boolean
     */
    // 最后一次点击时间
    private static long lastClickTime = 0;

    /**
     * Returns true for a call less than 500 ms after the last accepted click without moving
     * lastClickTime, so the window counts from the last accepted click. With one accepted at 1000
     * ms, a call at 1300 returns true and one at 1600 returns false and becomes the new base. A
     * zero or negative difference is accepted. The state is one static field shared by every
     * caller.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 移除广告布局的View
     */
    public static void removeSelf(View adView) {
        LogUtils.i(" -----  removeSelf  -----");
        if (null != adView) {
            try {
                ViewParent parent = adView.getParent();
                // instanceof already rejects null, so only a ViewGroup parent detaches the view;
                // exceptions from removeView are swallowed.
                if ((null != parent) && (parent instanceof ViewGroup)) {
                    ((ViewGroup) parent).removeView(adView);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * 获取版本号
     */
    public static String getSDKVer() {
        return "1.46.1";
    }

    /**
     * 获取SDK包名
     */
    public static String getPkgName() {
        String pkgName = "";
        try {
            // Strips ".base" and everything after it from this class name, e.g.
            // com.zendalia.ssp.base.utils.Utils becomes com.zendalia.ssp.
            pkgName = Utils.class.getName().replaceAll("\\.base.+", "");
        } catch (Exception e) {
            LogUtils.w("获取SDK包名出错");
        }
        return pkgName;
    }

    /**
     * sp判断时间间隔
     *
     * @param key   关键字
     * @param value 最大时间间隔
     * @return boolean
     */
    public static boolean checkIntervalTime(String key, long value, long defaultValue) {
        // True when at least value milliseconds have passed since the time stored under key.
        // defaultValue applies when the key is absent, so a default of 0 makes the first check
        // true. Nothing is written here, so the caller must store the new time.
        long lastTime = getSp().getLong(key, defaultValue);
        long currTime = System.currentTimeMillis();
        if ((currTime - lastTime) >= value) {
            return true;
        }
        return false;
    }

    public static BufferedInputStream decodeInputStream(InputStream inputStream,
                                                        String contentEncoding) throws IOException {
        // Encoding names are matched after lower-casing; an empty or unknown encoding gets plain
        // buffering over the raw stream.
        if (TextUtils.isEmpty(contentEncoding)) {
            return new BufferedInputStream(inputStream);
        } else if (contentEncoding.toLowerCase().equals("gzip")) {
            return new BufferedInputStream(new GZIPInputStream(inputStream));
        } else if (contentEncoding.toLowerCase().equals("deflate")) {
            return new BufferedInputStream(new InflaterInputStream(inputStream));
        }
        return new BufferedInputStream(inputStream);
    }

    /**
     * Returns null for a null stream; otherwise both the stream and the reader are closed in
     * finally, even when reading fails.
     */
    public static String parseInputString(BufferedInputStream input) throws Exception {
        String result = null;
        if (input != null) {
            BufferedReader reader = null;
            try {
                StringBuilder buffer = new StringBuilder();

                // Reads UTF-8 text line by line and logs each line. readLine drops the
                // terminators, so a multi-line body comes back joined without newlines.
                reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));

                String line = null;
                while ((line = reader.readLine()) != null) {
                    LogUtils.i(line);
                    buffer.append(line);
                }
                result = new String(buffer);
            } finally {
                FileUtils.close(input);
                FileUtils.close(reader);
            }
        }
        return result;
    }

    /**
     * 根据手机的分辨率从 dp(像素) 的单位 转成为 px
     */
    public static int dp2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g. 10 dp
        // at density 2.75 gives 27.5 + 0.5 = 28; negative inputs are truncated toward zero
        // instead.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据 特定的style的id和 Context 获取 style的id
     *
     * @return int brand 样式Id
     */

    public static int getStyleId(Context context, String name) {
        // getIdentifier returns 0 when no resource matches. The lookup uses the host context's
        // package, so the resource must be merged into that app.
        return context.getResources().getIdentifier(name, "style", context.getPackageName());

    }

    /**
     * 根据 特定的layout的id和 Context 获取R.layout
     *
     * @return int brand layout资源Id
     */
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());

    }

    public static int getResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static String getApkName(String url) {
        String apkName;
        try {
            String suffixes = "apk";
            Pattern pat = Pattern.compile("[\\w]+[\\.](" + suffixes + ")");
            Matcher mc = pat.matcher(url);
            if (mc.find()) {
                apkName = mc.group();
                LogUtils.i("substring:" + apkName);
            } else {
                apkName = KeyUtil.getMD5(url) + ".apk";
            }
        } catch (Exception e) {
            // Any failure, such as a null url, falls back to the same MD5-based name.
            apkName = KeyUtil.getMD5(url) + ".apk";
        }
        return apkName;
    }

    /**
     * 验证文件名的合法性 [“不能用\\/：＊？”<>|”]
     */
    public static boolean isValidityFileName(String fileName) {
        boolean flag = true;
        try {
            // Requires at least two characters. The first and middle characters exclude whitespace
            // and \ / : * ? " < > |, plain spaces are allowed in the middle, and the last also may
            // not be a dot, so "a.txt" passes while "a." and "x" fail. A null name throws, the
            // exception is swallowed and flag stays true.
            flag = fileName.matches("[^\\s\\\\/:\\*\\?\\\"<>\\|](\\x20|[^\\s\\\\/:\\*\\?\\\"<>\\|])*[^\\s\\\\/:\\*\\?\\\"<>\\|\\.]$");
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * 获取更新模块的请求参数
     */
    public static String initModuleUpParam() {
        String input = "";
        try {
            // The map goes to encodeParms before being joined without URL encoding. Because it is
            // a HashMap, parameter order is not fixed. If any step throws, input is never assigned
            // and "" is returned.
            FormatData formatData = new AesFormatDataImpl();
            Map<String, Object> parameterMap = new HashMap<String, Object>();
            parameterMap.put("version_code", 1);
            parameterMap.put("version_name", "1.46.1");
            parameterMap.put("check_sum", KeyUtil.getMD5("ad"));
            parameterMap.put("unique_key", SDKInfo.UNIQUE_KEY);
            // Built from the context stored by init, so calling this before init gives a JSON
            // value with no app or imei fields.
            parameterMap.put("patch_value", getJsonPatchValue(mContext));
            parameterMap.put("auth_token_id", SDKInfo.AUTH_TOKEN_ID);
            formatData.encodeParms(parameterMap, SDKInfo.AUTH_KEY, SDKInfo.AUTH_TOKEN_ID);
            input = genParmsString(false, parameterMap);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return input;
    }

    /**
     * Get key/value JSON value sets
     */
    public static String getJsonPatchValue(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            // With a null context only rom and mobile_type are attempted; a reflection failure
            // keeps whatever fields were already put.
            if (context != null) {
                String app = context.getPackageName();
                jsonObject.put("app", app);
                LogUtils.i("getJsonPatchValue app:" + app);
                String imei = getMEID(context.getApplicationContext());
                List<String> list = getAllImei(context.getApplicationContext());
                // The MEID leads and each IMEI is appended comma-separated, e.g. MEID "A" with
                // IMEIs "B" and "C" gives "A,B,C", and with no MEID "B,C".
                for (String imeiTemp : list) {
                    if (TextUtils.isEmpty(imei)) {
                        imei = imeiTemp;
                    } else {
                        imei = imei + "," + imeiTemp;
                    }
                }
                jsonObject.put("imei", imei);
            }
            //ro.build.rom.internal.id
            Class<?> system = Class.forName("android.os.SystemProperties");
            Method method = system.getMethod("get", new Class[]{String.class});
            String rom = (String) method.invoke(null, new Object[]{"ro.build.rom.internal.id"});
            String mobileType = (String) method.invoke(null, new Object[]{"ro.product.model"});
            jsonObject.put("rom", rom);
            jsonObject.put("mobile_type", mobileType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @SuppressLint("NewApi")
    public static String getMEID(Context context) {
        String meid = null;
        try {
            // The preferred slot comes from global settings, defaulting to 0. The MEID is then
            // read reflectively from a device-specific telephony class, and any failure, including
            // that class being absent, returns null.
            int primarySlot = Settings.Global.getInt(context.getContentResolver(), "config.pre_primary_slot", 0);
            Class<?> clz = Class.forName("cn.nubia.telframeadapter.common.NBTelephonyManager");
            Method getDefaultMethod = clz.getDeclaredMethod("getDefault");
            Object instance = getDefaultMethod.invoke(null);
            Method getMeidMethod = clz.getDeclaredMethod("getMeid", int.class);
            meid = (String) getMeidMethod.invoke(instance, primarySlot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return meid;
    }

    @SuppressLint("NewApi")
    public static List<String> getAllImei(Context context) {
        List<String> allImeis = new ArrayList<String>();
        try {
            // Builds a TelephonyManager through its Context constructor reflectively. Every
            // exception is swallowed, so the list may come back empty or with only the entries
            // read before the failure.
            int primarySlot = Settings.Global.getInt(context.getContentResolver(), "config.pre_primary_slot", 0);
            Class<?> clz = Class.forName("android.telephony.TelephonyManager");
            Class<?>[] paramType = {Context.class};
            Object[] params = {context.getApplicationContext()};
            Constructor<?> constructor = clz.getConstructor(paramType);
            Object instance = constructor.newInstance(params);
            Method isMultiSimEnabledMethod = clz.getDeclaredMethod("isMultiSimEnabled");
            boolean isMultiSimEnabled = (Boolean) isMultiSimEnabledMethod.invoke(instance);
            Method getImeiMethod1 = clz.getDeclaredMethod("getImei", int.class);
            Method getImeiMethod2 = clz.getDeclaredMethod("getImei");

            // On multi-SIM devices the preferred slot is read first, then the other one (1 when
            // the preferred is 0, otherwise 0). Empty values and a duplicate second IMEI are
            // skipped.
            if (isMultiSimEnabled) {
                String imei1 = (String) getImeiMethod1.invoke(instance, primarySlot);
                if (!TextUtils.isEmpty(imei1)) {
                    allImeis.add(imei1);
                }
                String imei2 = (String) getImeiMethod1.invoke(instance, primarySlot == 0 ? 1 : 0);
                if (!TextUtils.isEmpty(imei2) && !allImeis.contains(imei2)) {
                    allImeis.add(imei2);
                }
            } else {
                String imei = (String) getImeiMethod2.invoke(instance);
                if (!TextUtils.isEmpty(imei) && !allImeis.contains(imei)) {
                    allImeis.add(imei);
                }
            }
        } catch (Exception e) {
        }
        return allImeis;
    }

    /**
     * 生成参数列表
     *
     * @param parmsMap
     * @return
     */
    private static String genParmsString(boolean isGet, Map<String, Object> parmsMap) {
        // Joins entries as key=value separated by &. A collection becomes an array whose items
        // repeat the key, e.g. {a:[1,2], b:"x"} gives "a=1&a=2&b=x" in map order. isGet
        // URL-encodes values as UTF-8. A null value throws at getClass, and the caught exception
        // leaves the string built so far.
        StringBuffer parameterBuffer = new StringBuffer();
        if (parmsMap != null) {
            try {
                Iterator<Map.Entry<String, Object>> iterator = parmsMap.entrySet().iterator();
                Map.Entry<String, Object> element;
                while (iterator.hasNext()) {
                    element = iterator.next();
                    String key = element.getKey();
                    Object value = element.getValue();
                    if (value instanceof Collection<?>) {
                        value = ((Collection<?>) value).toArray();
                    }

                    if (value.getClass().isArray()) {
                        Object[] valueArray = (Object[]) value;
                        for (int i = 0; i < valueArray.length; i++) {
                            String valueItem = valueArray[i].toString();
                            if (isGet) {
                                valueItem = URLEncoder.encode(valueItem, "utf-8");
                            }
                            parameterBuffer.append(key).append("=").append(valueItem);
                            if (i + 1 < valueArray.length) {
                                parameterBuffer.append("&");
                            }
                        }
                    } else {
                        if (isGet) {
                            value = URLEncoder.encode(value.toString(), "utf-8");
                        }
                        parameterBuffer.append(key).append("=").append(value);
                    }
                    if (iterator.hasNext()) {
                        parameterBuffer.append("&");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return parameterBuffer.toString();
    }

    public static String decodeResult(String input) {
        String result = null;
        // Null or empty input returns null. Otherwise the reply is decoded with the same key and
        // token used by encodeParms, and an InterceptorClientException yields "" rather than null.
        if (input == null || TextUtils.isEmpty(input)) {
            return result;
        }
        result = "";
        FormatData formatData = new AesFormatDataImpl();
        try {
            result = formatData.decodeOuput(input, SDKInfo.AUTH_KEY, SDKInfo.AUTH_TOKEN_ID);
        } catch (InterceptorClientException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 是否是更新广告的时间 00:10<time<11:50 或 12:10<time<23:50
     *
     * @return
     */
    public static boolean isUpdateTime() {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        // Converts the time to minutes since midnight so both windows compare as integers.
        int minuteOfDay = hour * 60 + minute;
        final int start = 23 * 60 + 50;
        final int end = 10;
        final int start1 = 11 * 60 + 50;
        final int end1 = 12 * 60 + 10;
        LogUtils.i("minuteOfDay:" + minuteOfDay + ",start:" + start + ",end:" + end + ",start1:" + start1 + ",end1:" + end1);
        // True only strictly inside 10–710 or 730–1430 minutes, e.g. 00:10 (10) false, 00:11 true,
        // 12:00 (720) false, 23:50 (1430) false.
        return (minuteOfDay < start && minuteOfDay > end1) || (minuteOfDay > end && minuteOfDay < start1);
    }
}
