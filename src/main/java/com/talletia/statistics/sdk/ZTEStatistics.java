/*
 * Collects device and app identity for a statistics SDK and fetches the server's send
 * configuration. An instance initializes the database first; `init` then resolves the IMEI (from
 * the caller, the telephony service or a reflective JNI callback), fills `GlobalInfo` from
 * manifest metadata, `Build` and package info, and updates the device and daily tables. At most
 * once per day, when not roaming, the daily record (or a built identity JSON) is posted to the
 * server; the returned flags are applied to `GlobalInfo.SDKConfig`, persisted, and used to drop
 * stored events or daily records. `notifyDaily` repeats the daily step on a background thread once
 * initialization has finished.
 */
package com.talletia.statistics.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.talletia.statistics.sdk.comm.CheckUtils;
import com.talletia.statistics.sdk.comm.ConstantDefine;
import com.talletia.statistics.sdk.comm.PrefercenUtil;
import com.talletia.statistics.sdk.comm.SendProxy;
import com.talletia.statistics.sdk.comm.ZTEStatisticsClient;
import com.talletia.statistics.sdk.db.DatabaseManager;
import com.talletia.statistics.sdk.db.dao.DailyDao;
import com.talletia.statistics.sdk.db.dao.DeviceDao;
import com.talletia.statistics.sdk.db.dao.EventsDao;
import com.talletia.statistics.sdk.module.metric.MetricPayload;
import com.talletia.statistics.sdk.obj.ChainedEventObj;
import com.talletia.statistics.sdk.obj.ResponseObj;
import com.talletia.statistics.sdk.offline.ActionManager;
import com.talletia.statistics.sdk.offline.PayloadManager;
import com.talletia.statistics.sdk.util.Util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ZTEStatistics {

    public static final Byte[] sync = new Byte[0];

    /**
     * Replaced by a fresh latch on every `initImeiSelf` call, so each JNI lookup waits on its own
     * count of one.
     */
    public CountDownLatch cdOrder = new CountDownLatch(1);


    /**
     * Run after the config check, either straight away when no fetch is due or only after a fetch
     * returns HTTP OK.
     */
    public interface AfterSdkSucInit {
        void doWork();
    }

    public ZTEStatistics(Context context) {
        super();

        // The database manager is set up before any DAO is created, since `init` and `notifyDaily`
        // both write through DAOs.
        DatabaseManager.initializeInstance(context);
        GlobalInfo.initialized_db = true;
    }

    /**
     * 获取设备 imei, 系统接口取不到时 通过 jni 回调获取
     **/
    @SuppressLint("MissingPermission")
    private void initImeiSelf(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imeiTemp = ""; //返回

        try {
            // Above API 28 the IMEI comes from `getImei`, otherwise from `getDeviceId`; a thrown
            // exception leaves `imeiTemp` empty and falls through to the JNI path.
            if (Build.VERSION.SDK_INT > 28) {
                imeiTemp = tm.getImei();
            } else {
                imeiTemp = tm.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cdOrder = new CountDownLatch(1);

        if (!TextUtils.isEmpty(imeiTemp)) {
            Log.i("initImeiSelf from app or sdk");
            PrefercenUtil.setImei(context, imeiTemp);
        } else {
            //通过 jni 获取 imei
            try {
                // The JNI class and its callback interface are loaded by name, and a dynamic proxy
                // implements the callback so that `JniCallbackProxy.invoke` can store the IMEI and
                // release `cdOrder`.
                Class<?> clz = context.getClassLoader().loadClass("com.talletia.statisticsjni.ZTEStatisticsJni");
                Class callback = Class.forName("com.talletia.statisticsjni.JniCallback");
                JniCallbackProxy proxy = new JniCallbackProxy(context, cdOrder);
                Object object = Proxy.newProxyInstance(callback.getClassLoader(), new Class[]{callback}, proxy);

                Method m = clz.getDeclaredMethod("getImeiExternal", Context.class, callback);
                m.invoke(clz, context, object);

                //阻塞 线程 等待回调 最多 3S
                cdOrder.await(3L, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //设备的imei为空 ,使用空串
        if (TextUtils.isEmpty(PrefercenUtil.getImei(context))) {
            PrefercenUtil.setImei(context, "");

        }
    }

    /**
     * Same as `init` but sets `pureInit` first, which makes `initInternal` skip the daily update
     * and the server config fetch.
     */
    public boolean initPure(Context context, String imei, String appid) {
        GlobalInfo.pureInit = true;
        return init(context, imei, appid);
    }

    /**
     * Statistics 初始化(imei,appid 检测) synchronize
     **/
    synchronized public boolean init(Context context, String imei, String appid) {
        // Stays false when statistics are not allowed, so nothing is initialized in that case.
        boolean res = false;

        if (Util.allowStatistic(context)) {
            Log.i("GlobalInfo.init begin = " + GlobalInfo.pureInit
            );
            // 1.1 imei (如果是自身 仍为"",会做处理)
            if (imei == null || TextUtils.isEmpty(imei)) {
                initImeiSelf(context);
            } else {
                PrefercenUtil.setImei(context, imei);
            }
            String curImei = PrefercenUtil.getImei(context); //"" 或者是 真实值
            GlobalInfo.did = curImei;
            //1.2 appid
            if (!TextUtils.isEmpty(appid)) {
                GlobalInfo.appid = appid;
            }
            // 加锁开始  内部处理
            res = initInternal(context);

        }
        return res;
    }

    /**
     * init Internal
     **/
    private boolean initInternal(Context context) {
        boolean res = false;
        // Gets the `SendProxy` singleton with the context before anything else runs here;
        // `prepareEvent` and `notifyDaily` do the same before their work.
        SendProxy.getInstance(context);

        // Fixed GMT reference instant, stored in seconds in `GlobalInfo.criterion`.
        GregorianCalendar gc = new GregorianCalendar(2000, 1, 1, 0, 0, 0);
        gc.setTimeZone(new SimpleTimeZone(0, "GMT"));
        GlobalInfo.criterion = gc.getTimeInMillis() / 1000;
        // meta 中取 app id  和 metadatainfo
        genMetaData(context);
        Log.d("appid=" + GlobalInfo.appid);
        // With no appid from either the caller or the manifest, init fails and
        // `GlobalInfo.initialized` is left unchanged.
        if (CheckUtils.isEmpStr(GlobalInfo.appid)) {
            res = false;
        } else {
//一 主要获取设备信息
            genDeviceInfo(context);
            genPackageInfo(context);
            //不上报 未捕获的异常
            ExceptionModule.getInstance().setReportUncaughtExceptions(false);

//二*** 主要 更新 数据库中  device  daily 表
            DeviceDao dd = new DeviceDao();
            //Device Module
            dd.update();
            if (!GlobalInfo.pureInit) {
//三 设备日报、最近一次同步 SDK 的设置信息的时间、
                DailyDao dailyDao = new DailyDao();
                //Daily Module
                dailyDao.update(context);

                // No callback is passed here; the config check runs on the thread that called
                // `init`.
                handleSdkConfig(context, null);
            }

            GlobalInfo.initialized = true;

            res = true;
        }

        return res;
    }

    /**
     * Statistics  inited ok
     **/
    public boolean isInitFin() {
        // Reports only the flag set at the end of a successful `initInternal`; a pure init sets it
        // too.
        Log.i(" isInitFin GlobalInfo.initialized= " + GlobalInfo.initialized);
        return GlobalInfo.initialized;
    }

    /**
     * 时间校验: 距上次同步超过一天且未漫游时 拉取 SDK 配置
     **/
    private void handleSdkConfig(Context context, AfterSdkSucInit cb) {
        long now = System.currentTimeMillis() / 1000;
        long last = PrefercenUtil.getLastSDKTime(context);
        // 86400 is one day in seconds. Example: last = 1000 and now = 87400 gives a difference of
        // 86400, so the config is fetched; with now = 87399 the callback runs at once instead.
        // Roaming always takes the callback path.
        if ((now - last) >= 86400 && !Util.isNetworkRoaming(context)) {
            initSdkSendConfig(context, cb);
        } else {
            if (cb != null) {
                cb.doWork();
            }
        }
    }

    private String addDebugInfo(Context context) {
        String json = "";
        try {
            // Each diagnostic is added as a string; `setString` takes the value first and the key
            // second. Any exception returns the empty string.
            MetricPayload payload = new MetricPayload(ConstantDefine.RecordType.LAUNCH, context);
            payload.setString("true", "debug");
            payload.setString(Integer.toString(ActionManager.getEventNum()),
                    "event_num");
            payload.setString(Util.isAbroadBranch(context) ? "true" : "false",
                    "abroad");
            payload.setString(Util.isUserExpSetEnable(context) ? "true" : "false",
                    "user_enable");
            payload.setString(Util.isPhoneRoot() ? "true" : "false",
                    "root");
            payload.setString(Util.allowStatistic(context) ? "true" : "false",
                    "allow_static");
            json = payload.getAsJSON();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private void initSdkFlagFromServer(Context context, String jsonStr) throws JSONException {
        JSONObject respJson = new JSONObject(jsonStr);

        // `getBoolean` throws when "ev", "pv", "ex" or "la" is missing or not a boolean; flags
        // already assigned stay in `GlobalInfo`, but none are persisted and the caller skips
        // stamping the sync time.
        GlobalInfo.SDKConfig.eventsSendFlag = respJson
                .getBoolean("ev");
        GlobalInfo.SDKConfig.pvSendFlag = respJson.getBoolean("pv");
        GlobalInfo.SDKConfig.exceptionSendFlag = respJson
                .getBoolean("ex");
        GlobalInfo.SDKConfig.launchSendFlag = respJson
                .getBoolean("la");

        PrefercenUtil.setSDKConfigBooleanFlag(context, "ev",
                GlobalInfo.SDKConfig.eventsSendFlag);
        PrefercenUtil.setSDKConfigBooleanFlag(context, "ex",
                GlobalInfo.SDKConfig.exceptionSendFlag);
        PrefercenUtil.setSDKConfigBooleanFlag(context, "la",
                GlobalInfo.SDKConfig.launchSendFlag);
        PrefercenUtil.setSDKConfigBooleanFlag(context, "pv",
                GlobalInfo.SDKConfig.pvSendFlag);

        // "ns" is optional; `optBoolean` yields false when it is absent.
        boolean no_send_flag = respJson.optBoolean("ns");
        PrefercenUtil
                .setSDKConfigBooleanFlag(context, "ns", no_send_flag);
    }


    private void initSdkSendConfig(Context context, AfterSdkSucInit cb) {
        try {
            Log.i(" initSDKSendConfig starting...");

            // Waits up to about 1.5 s for the service binder before the request is sent.
            waitBindService(context);
            DailyDao dailyDao_config = new DailyDao();
            String json = dailyDao_config.getJsonString(context);

            Log.s("initSDKSendConfig json=" + json);
            // With no stored daily record to send, the request body is built from the device and
            // app identity fields filled during init.
            if (TextUtils.isEmpty(json)) {
                JSONObject root = new JSONObject();
                root.put("did", GlobalInfo.did);
                root.put("model", GlobalInfo.model);
                root.put("sdkVersion", "5.2.1");
                root.put("appid", GlobalInfo.appid);
                root.put("market", GlobalInfo.market);
                root.put("appVersion", GlobalInfo.versionCode);
                root.put("appVerName", GlobalInfo.versionName);
                root.put("wifi", Util.getWifiInfo(context));

                json = root.toString();
            }

            ZTEStatisticsClient client = new ZTEStatisticsClient(context);
            ResponseObj response = client.sendRequest(context, json);
            if (response != null)
            {
                Log.i(" initSDKSendConfig responseCode:" + response.getCode());
                if (response.getCode() == ConstantDefine.HTTP_OK) {
                    String jsonStr = response.getBody();
                    initSdkFlagFromServer(context, jsonStr);

                    boolean no_send_flag = PrefercenUtil.getSDKConfigBooleanFlag(context,
                            "ns", false);

                    Log.d("initSDKSendConfig no_send_flag=" + no_send_flag);

                    // The sync time is stamped only on HTTP OK, so any failure lets the next
                    // `handleSdkConfig` call try again.
                    PrefercenUtil.setLastSDKTime(context);
                    dailyDao_config.deleteRecord();

                    // When the server says not to send, or events are disabled, stored event
                    // records are cleared by calling `deleteRecord` with null.
                    if (no_send_flag || !GlobalInfo.SDKConfig.eventsSendFlag) {
                        EventsDao eventsDao = new EventsDao();
                        eventsDao.deleteRecord(null);
                    }
                    if (no_send_flag || !GlobalInfo.SDKConfig.launchSendFlag) {
                        DailyDao dailyDao = new DailyDao();
                        dailyDao.deleteRecord();
                    }
                    // The callback runs only on a successful response; a non-OK code, a null
                    // response or an exception skips it.
                    if (cb != null) {
                        cb.doWork();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("error initSDKSendConfig.", e);
        } finally {
            // Logs the current flags at error level on every path, including after an exception.
            Log.e(" sdkConfig: ev=" + GlobalInfo.SDKConfig.eventsSendFlag +
                    " pv=" + GlobalInfo.SDKConfig.pvSendFlag +
                    " ex=" + GlobalInfo.SDKConfig.exceptionSendFlag +
                    " la=" + GlobalInfo.SDKConfig.launchSendFlag);
        }
    }

    public void notifyDaily(final Context context) {
        if (Util.allowStatistic(context)) {
            SendProxy.getInstance(context);

            // Runs the daily update off the caller's thread, then proceeds to the config check
            // only if `CheckUtils.waitInitFin` reports that initialization finished.
            new Thread(new Runnable() {
                public void run() {
                    //三 设备日报、最近一次同步 SDK 的设置信息的时间、
                    DailyDao dailyDao = new DailyDao();
                    dailyDao.update(context);

                    if (CheckUtils.waitInitFin()) {
                        // The default callback keeps `PayloadManager` running once the config step
                        // completes or is skipped.
                        handleSdkConfig(context, defaultAfterSdkSucInit(context));
                    }
                }
            }).start();
        }
    }

    public void destroy() {
        try {
            // Uses the no-argument singleton accessor; any exception, such as when the proxy
            // cannot be reached, is swallowed.
            SendProxy.getInstance().destroy();

            Log.e("SendProxy_destroy");
        } catch (Exception e) {
        }

    }

    public ChainedEventObj prepareEvent(Context context) {
        SendProxy.getInstance(context);
        return new ChainedEventObj(context);
    }

    //默认回调: 确保 PayloadManager 运行
    private AfterSdkSucInit defaultAfterSdkSucInit(final Context context) {
        return new AfterSdkSucInit() {
            public void doWork() {
                PayloadManager.getInstance().ensureRunning(null, context, false);
            }
        };
    }

    /**
     * 等待服务绑定, 最多尝试 3 次, 每次 500ms
     **/
    public void waitBindService(Context context) {
        // Checks up to three times and sleeps 500 ms after each miss, including the last, so the
        // worst case waits 1.5 s. An interrupt is printed and the loop carries on with the next
        // attempt.
        for (int i = 0; i < 3; i++) {
            if (SendProxy.getInstance(context).getMyBinder() != null) {
                break;
            } else {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    continue;
                }
            }
        }

    }

    private void genPackageInfo(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

            GlobalInfo.versionName = packageInfo.versionName;
            // `versionCode` is stored as a decimal string, e.g. 42 becomes "42". When the package
            // is not found, both version fields keep their earlier values.
            GlobalInfo.versionCode = Integer.toString(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(e.toString());
        }
    }

    /**
     * 日志输出开关
     **/
    public void enableLog(boolean enable) {
        Log.S_LOGGABLE = enable;
    }

    public void setDebug(boolean debug) {
        GlobalInfo.open_debug = debug;
    }

    public void setAppUserExpFlag(Context context, boolean flag) {
        // Stops following the system user-experience setting before storing the app's own flag, so
        // the app flag is the one that applies.
        PrefercenUtil.setFollowSysUserExp(context, false);
        PrefercenUtil.setFollowAppUserExp(context, flag);
    }

    @TargetApi(4)
    private void genDeviceInfo(Context context) {
        // An exception stops the remaining assignments; fields set before it keep their new
        // values.
        try {
            GlobalInfo.model = android.os.Build.MODEL;
            GlobalInfo.mfvVersion = Util.getMfvVersion();
            GlobalInfo.innerModel = Util.getInnerDeviceName();
            GlobalInfo.innerVersion = Util.getInternalVersion();
            GlobalInfo.os_version = android.os.Build.VERSION.RELEASE;
            GlobalInfo.os_id = android.os.Build.DISPLAY;
            GlobalInfo.manufacturer = android.os.Build.MANUFACTURER;
            GlobalInfo.brand = android.os.Build.BRAND;
            GlobalInfo.language = Locale.getDefault().getLanguage();
            GlobalInfo.resolutions = Util.getDisplayResolution(context);
        } catch (Exception e) {
            Log.i(e.toString());
        }
    }

    private String getUUID(Context context) {
        String uid = PrefercenUtil.getUUID(context);
        if (TextUtils.isEmpty(uid)) {
            UUID uuid = UUID.randomUUID();
            String uuidString = uuid.toString();
            // Drops the four hyphens from the 8-4-4-4-12 UUID text, leaving 32 hex digits; with
            // the "UUID" prefix the id is 36 characters long. It is persisted, so later calls
            // return the same id.
            String hexDigits = uuidString.substring(0, 8) + uuidString.substring(9, 13) + uuidString.substring(14, 18)
                    + uuidString.substring(19, 23) + uuidString.substring(24);
            uid = "UUID" + hexDigits;
            PrefercenUtil.setUUID(context, uid);
        }
        return uid;
    }

    private void genMetaData(Context context) {
        String uid = null;
        String market = null;
        String msg = null;
        try {
            final String errorString = "No ZTEStatistics appid specified. ";
            ApplicationInfo ai;
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (ai != null) {
                if (ai.metaData != null) {
                    //如果外部 有不置空,那 优先 外部
                    if (TextUtils.isEmpty(GlobalInfo.appid)) {
                        // The appid entry is read as a string, or as an int when the string read
                        // returns null or throws, so numeric manifest values still work.
                        if (ai.metaData.containsKey("zte_appuid")) {
                            try {
                                uid = ai.metaData.getString("zte_appuid");
                                if (uid == null) {
                                    uid = String.valueOf(ai.metaData.getInt("zte_appuid"));
                                }
                            } catch (Exception e) {
                                uid = String.valueOf(ai.metaData.getInt("zte_appuid"));
                            }
                        }
                        // A missing or empty manifest appid is only logged; `initInternal` then
                        // sees an empty appid and fails.
                        if (uid == null || uid.equals("")) {
                            Log.e(errorString);
                        } else {
                            GlobalInfo.appid = uid;
                        }
                    }
                    if (ai.metaData.containsKey("marketinfo")) {
                        market = ai.metaData.getString("marketinfo");
                    }
                    if (ai.metaData.containsKey("appDescription")) {
                        msg = ai.metaData.getString("appDescription");
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Market falls back to "preload" when the metadata lacks it, is empty, or the package
        // lookup failed.
        if (market == null || market.equals("")) {
            market = "preload";
        }
        GlobalInfo.market = market;
        GlobalInfo.msg = msg;

    }

    /**
     * - jni 回调 代理 from java
     */
    private class JniCallbackProxy implements InvocationHandler {
        /**
         * Shares the context and latch of the `initImeiSelf` call that created this handler.
         */
        private Context context;
        private CountDownLatch mOreder;

        public JniCallbackProxy(Context context, CountDownLatch cdOrder) {
            this.context = context;
            this.mOreder = cdOrder;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String imei = null;
            // Only `onCallback` with at least one argument stores the IMEI and counts down the
            // latch; any other call returns null without releasing the waiting thread.
            if (method.getName().equals("onCallback")) {
                //这里知道 是 关于设备id 的调用
                if (args.length > 0) {
                    imei = (String) args[0];
                    Log.i("initImeiSelf from  fota");
                    PrefercenUtil.setImei(context, imei);
                    mOreder.countDown();
                }
            }
            return imei;
        }
    }

}
