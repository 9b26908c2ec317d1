/*
 * Wraps platform and vendor calls that differ by Android API level or chipset, mostly by invoking
 * hidden methods by name through LoadMethodEx and casting the returned object. Each helper picks
 * its path from Build.VERSION.SDK_INT, the Hardware line of /proc/cpuinfo or a system property.
 * Failures are caught and turned into a default: 0 for byte counts, false for checks, null for
 * objects, and no action for setters. The traffic getters for API 19 and above share the
 * getNetworkActivityCount overloads. The status bar method and the app lock mode are cached in
 * static fields after first use.
 */
package com.talletia.heartyservice.common.porting;

import android.content.Context;
import android.content.pm.PackageParser;
import android.net.NetworkTemplate;
import android.os.BatteryStats;
import android.os.Build;
import android.os.Environment;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.internal.os.BatteryStatsImpl;
import com.android.internal.telephony.ITelephony;
import com.talletia.comp.ConnectivityManagerComp;
import com.talletia.comp.ServiceMap;
import com.talletia.comp.TelephonyManagerComp;
import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

public class PortFunction {
    private static final String TAG = "PortFunction";

    /**
     * Values passed as the network argument of getNetworkActivityCount to choose mobile or Wi-Fi,
     * received or sent bytes.
     */
    public static final int NETWORK_MOBILE_RX_BYTES = 0;
    public static final int NETWORK_MOBILE_TX_BYTES = 1;
    public static final int NETWORK_WIFI_RX_BYTES = 2;
    public static final int NETWORK_WIFI_TX_BYTES = 3;
    /**
     * Android API levels, compared against Build.VERSION.SDK_INT to pick a code path.
     */
    public static final int JELLY_BEAN = 16;
    public static final int LOLLIPOP = 21;
    public static final int M = 23;
    public static final int N = 24;
    public static final int O = 26;
    public static final int P = 28;
    public static final int Q = 29;
    
    /**
     * Set by the first setStatusBarColor call and reused for every later call, whatever object is
     * passed then.
     */
    private static Method setStatusBarColorMethod = null;
    /**
     * Reads one uid's traffic counter by calling
     * BatteryStatsImpl$Uid.getNetworkActivityCount(network, which) by name, where network is one
     * of the NETWORK_* values. A null result or any exception leaves 0, so 0 can mean either no
     * traffic or a failed call.
     */
    public static long getNetworkActivityCount(
            BatteryStats.Uid uid, int network, int which)
    {
        Object[] params = new Object[]{ network, which };
        Object result = null;
        long ret = 0L;
        try 
        {
            result = LoadMethodEx.Load(
                        "com.android.internal.os.BatteryStatsImpl$Uid",
                        uid, "getNetworkActivityCount",
                        params);
            if(result != null)
            {
                ret = ((Long)result).longValue();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same call and the same 0 default, but made on the BatteryStatsImpl object itself rather than
     * on one uid.
     */
    public static long getNetworkActivityCount(
            BatteryStatsImpl statsImpl, int network, int which)
    {
        Object[] params = new Object[]{ network, which };
        Object result = null;
        long ret = 0L;
        try 
        {
            result = LoadMethodEx.Load(
                        "com.android.internal.os.BatteryStatsImpl",
                        statsImpl, "getNetworkActivityCount",
                        params);
            if(result != null)
            {
                ret = ((Long)result).longValue();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Calls NetworkTemplate.addMatchSubscriberIds with one subscriber id and returns its boolean;
     * false when the call returns null or throws.
     */
    public static boolean addMatchSubscriberIds(NetworkTemplate template, String svlteSubscriberId)
    {
        Object[] params = new Object[]{ svlteSubscriberId };
        Object result = null;
        boolean value = false;
        try 
        {
            result = LoadMethodEx.Load(
                        "android.net.NetworkTemplate",
                        template, "addMatchSubscriberIds",
                        params);
            if(result != null)
            {
                value = ((Boolean)result).booleanValue();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Singular-name variant of the call above, with the same false default on null or failure.
     */
    public static boolean addMatchSubscriberId(NetworkTemplate template, String svlteSubscriberId)
    {
        Object[] params = new Object[]{ svlteSubscriberId };
        Object result = null;
        boolean value = false;
        try 
        {
            result = LoadMethodEx.Load(
                        "android.net.NetworkTemplate",
                        template, "addMatchSubscriberId",
                        params);
            if(result != null)
            {
                value = ((Boolean)result).booleanValue();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * teleMgrExInstance must be an instance of the TelephonyManagerEx class named below, as
     * getTelephonyManagerExInstance returns; the result is null when the call fails or returns
     * nothing.
     */
    public static String getSubscriberIdForLteDcPhone(Object teleMgrExInstance, int subId)
    {
        Object[] params = new Object[]{ subId };
        Object ret = null;
        String resut = null;
        try 
        {
            ret = LoadMethodEx.Load(
                        "com.mediatek.telephony.TelephonyManagerEx",
                        teleMgrExInstance, "getSubscriberIdForLteDcPhone",
                        params);
            if(ret != null)
            {
                resut = (String)ret;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return resut;
    }

    /**
     * Calls the static getDefault of that class with a null target; null when the class is absent
     * or the call fails.
     */
    public static Object getTelephonyManagerExInstance() 
    {
        Object ret = null;
        try 
        {
            ret = LoadMethodEx.Load(
                        "com.mediatek.telephony.TelephonyManagerEx",
                        null, "getDefault", null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Static feature check; the empty catch makes any failure read as unsupported, with nothing
     * logged.
     */
    public static boolean isCdmaLteDcSupport() 
    {
        Object ret = null;
        boolean supported = false;
        try 
        {
            ret = LoadMethodEx.Load(
                        "com.mediatek.internal.telephony.cdma.CdmaFeatureOptionUtils",
                        null, "isCdmaLteDcSupport", null);
            if(ret != null)
            {
                supported = ((Boolean)ret).booleanValue();
            }
        }
        catch(Exception e)
        {
        }
        return supported;
    }

    /**
     * Calls Environment.getStorageState(File) with its parameter type given explicitly and returns
     * true only when the state equals MEDIA_MOUNTED; a null state or an exception gives false.
     */
    public static boolean getStorageState(File path) {
        Object[] params = new Object[]{ path };
        String state = null;
        try {
            state = (String) LoadMethodEx.Load(null,
                    "android.os.Environment", null, "getStorageState",
                    params, new Class[]{File.class});
        } catch (Exception e) {
            Log.v(TAG, "isExternalStorageEmulated  ---exceptuion");
            e.printStackTrace();
            return false;
        }
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Mobile bytes received by one uid. From API 19 it delegates to getNetworkActivityCount with
     * NETWORK_MOBILE_RX_BYTES; below that it calls BatteryStats$Uid.getTcpBytesReceived by name.
     */
    public static long getTcpBytesReceived(BatteryStats.Uid Uid_uid, int Stats_STATS_TOTAL) {
        long result =0;
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            result = getNetworkActivityCount(Uid_uid, PortFunction.NETWORK_MOBILE_RX_BYTES,
                    Stats_STATS_TOTAL);
        } else {
            try {
                Object[] params = new Object[] { Stats_STATS_TOTAL };
                Object byteCount = LoadMethodEx.Load("android.os.BatteryStats$Uid", Uid_uid,
                        "getTcpBytesReceived", params);
                // Unboxing a null result throws inside the try, so result stays 0.
                result = (Long) byteCount;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Sent-bytes twin of getTcpBytesReceived, using NETWORK_MOBILE_TX_BYTES from API 19 and
     * getTcpBytesSent below it.
     */
    public static long getTcpBytesSent(BatteryStats.Uid Uid_uid, int Stats_STATS_TOTAL) {
        long result = 0;
        if (Build.VERSION.SDK_INT >= 19) {
            result = getNetworkActivityCount(Uid_uid, PortFunction.NETWORK_MOBILE_TX_BYTES,
                    Stats_STATS_TOTAL);
        } else {
            try {
                Object[] params = new Object[] { Stats_STATS_TOTAL };
                Object byteCount = LoadMethodEx.Load("android.os.BatteryStats$Uid", Uid_uid,
                        "getTcpBytesSent", params);
                result = (Long) byteCount;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Wi-Fi bytes received; below API 19 the method returns 0 without making any call.
     */
    public static long getWifiBytesReceived(BatteryStats.Uid uid, int stats) {
        long result = 0L;
        if (Build.VERSION.SDK_INT >= 19) {
            result = getNetworkActivityCount(uid, PortFunction.NETWORK_WIFI_RX_BYTES, stats);
        }
        return result;
    }

    /**
     * Wi-Fi bytes sent, with the same 0 below API 19.
     */
    public static long getWifiBytesSent(BatteryStats.Uid uid, int stats) {
        long result = 0L;
        if (Build.VERSION.SDK_INT >= 19) {
            result = getNetworkActivityCount(uid, PortFunction.NETWORK_WIFI_TX_BYTES, stats);
        }
        return result;
    }

    /**
     * Mobile bytes received as counted by the BatteryStatsImpl object: getNetworkActivityCount
     * from API 19, otherwise its getMobileTcpBytesReceived(int) called by name with the int
     * parameter type given explicitly.
     */
    public static long getMobileTcpBytesReceived(BatteryStatsImpl BatteryStatsImpl_mBatteryStatsImpl, int Stats_STATS_TOTAL) {
        long result = 0;
        if (Build.VERSION.SDK_INT >= 19) {
            result = getNetworkActivityCount(BatteryStatsImpl_mBatteryStatsImpl, PortFunction.NETWORK_MOBILE_RX_BYTES,
                    Stats_STATS_TOTAL);
        } else {
            try {
                Object[] params = new Object[] { Stats_STATS_TOTAL };
                Object mReceiveObject = LoadMethodEx.Load(HeartyServiceApp.getContext(), "com.android.internal.os.BatteryStatsImpl", BatteryStatsImpl_mBatteryStatsImpl,
                        "getMobileTcpBytesReceived", params, new Class[] { int.class });
                result = (Long) mReceiveObject;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Sent-bytes twin of getMobileTcpBytesReceived, with the same API 19 split and 0 default.
     */
    public static long getMobileTcpBytesSent(BatteryStatsImpl BatteryStatsImpl_mBatteryStatsImpl, int Stats_STATS_TOTAL) {
        long result = 0;
        if (Build.VERSION.SDK_INT >= 19) {
            result = getNetworkActivityCount(BatteryStatsImpl_mBatteryStatsImpl, PortFunction.NETWORK_MOBILE_TX_BYTES,
                    Stats_STATS_TOTAL);
        } else {
            try {
                Object[] params = new Object[] { Stats_STATS_TOTAL };
                Object mSentObject = LoadMethodEx.Load(HeartyServiceApp.getDefault(), "com.android.internal.os.BatteryStatsImpl",
                        BatteryStatsImpl_mBatteryStatsImpl, "getMobileTcpBytesSent", params, new Class[] { int.class });
                result = (Long) mSentObject;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Builds a PackageParser through its no-argument constructor by reflection; null if that
     * fails, which the private parsePackage turns into a null package.
     */
    private static PackageParser getPackageParser() {
        PackageParser myParse = null;
        try {
            Class<?> clazz = Class
                    .forName("android.content.pm.PackageParser");
            myParse = (PackageParser) clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myParse;
    }
    
    /**
     * Calls parsePackage(File, int) on the given parser with type as the flags; returns null
     * without any call when the parser is null, and null on failure.
     */
    private static PackageParser.Package parsePackage(PackageParser myPkgParser,File packageFile, int type) 
    {
    	PackageParser.Package mPkg = null;
    	if(myPkgParser == null)
    	{
    		return null;
    	}
    	Object[] mParameterTypes = new Object[]{ packageFile, type };
    	try
    	{
    		mPkg = (PackageParser.Package)LoadMethodEx.Load(null, 
                        myPkgParser, "parsePackage", mParameterTypes);
    	}
    	catch(Exception e)
    	{
            e.printStackTrace();
    	}
    	return mPkg;
    }
    
    /**
     * Parses a package archive file into PackageParser.Package, returning null on any failure.
     * From API 21 a no-argument parser is used with flags 0; below that the parser is built with
     * the archive path and called with the file, the path, default DisplayMetrics and flags 0.
     */
    public static PackageParser.Package parsePackage(
            File packageFile) {
        if (Build.VERSION.SDK_INT >= LOLLIPOP) {
            PackageParser myPkgParser = getPackageParser();
            return parsePackage(myPkgParser,packageFile, 0);
        } else {
            String mArchiveSourcePath = packageFile.getAbsolutePath();
            PackageParser mPackageParser = null;
            PackageParser.Package mPackageInfo = null;
            Object[] params = new Object[]{mArchiveSourcePath};
            try {
                Object mPackageParserObject = Class.forName("android.content.pm.PackageParser")
                        .getConstructor(String.class).newInstance(params);
                mPackageParser= (PackageParser)mPackageParserObject;
                // The older parsePackage signature needs a DisplayMetrics argument; setToDefaults
                // fills it with default values.
                DisplayMetrics mMetrics = new DisplayMetrics();
                mMetrics.setToDefaults();
                
                Object[] parseParams = new Object[] { packageFile, mArchiveSourcePath,
                        mMetrics, Integer.valueOf(0) };
                Object mPackageObject = LoadMethodEx.Load(HeartyServiceApp.getDefault(),
                        "android.content.pm.PackageParser", mPackageParser,
                        "parsePackage", parseParams, new Class[] { File.class,
                                String.class, DisplayMetrics.class, int.class });
                mPackageInfo= (PackageParser.Package)mPackageObject;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mPackageInfo;
        }
    }
    
    /**
     * Turns mobile data on or off without a subscription id: through
     * TelephonyManagerComp.setDataEnabled from API 21, else through
     * ConnectivityManagerComp.setMobileDataEnabled. Services come from ServiceMap and are cast to
     * those types; failures are only printed.
     */
    public static void setMobileDataEnabled(boolean enable) 
    {
        try 
        {
            HeartyServiceApp.getDefault();
            if (Build.VERSION.SDK_INT >= LOLLIPOP) {
                TelephonyManagerComp mTelephonyManager = (TelephonyManagerComp) ServiceMap.getService(Context.TELEPHONY_SERVICE);
                mTelephonyManager.setDataEnabled(enable);
            }
            else
            {
                ConnectivityManagerComp cm = (ConnectivityManagerComp) ServiceMap.getService(Context.CONNECTIVITY_SERVICE);
                cm.setMobileDataEnabled(enable);
            }
            
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Per-subscription variant. At exactly API 21 the telephony call is chosen by chipset:
     * setDataEnabled(subId, enable) when isMTKPlat is true, setDataEnabledUsingSubId when
     * isQualcommPlat is true, and nothing when neither matches. Above 21 setDataEnabled(subId,
     * enable) is used. Below 21 enabling goes through setMobileDataEnabledGemini(subId), while
     * disabling turns mobile data off without a subscription id.
     */
    public static void setMobileDataEnabled4SubId(int subId,boolean enable) 
    {
        try 
        {
            HeartyServiceApp.getDefault();
            if(Build.VERSION.SDK_INT == LOLLIPOP) {
                TelephonyManagerComp mTelephonyManager = (TelephonyManagerComp) ServiceMap.getService(Context.TELEPHONY_SERVICE);
                Log.v(TAG, "setMobileDataEnabled4SubId ,subId=" + subId +", enable=" + enable);
                if(isMTKPlat()){
                mTelephonyManager.setDataEnabled(subId, enable);
                }else if(isQualcommPlat()){
                    mTelephonyManager.setDataEnabledUsingSubId(subId, enable);
                }

            } else if(Build.VERSION.SDK_INT > LOLLIPOP) {
                TelephonyManagerComp mTelephonyManager = (TelephonyManagerComp) ServiceMap.getService(Context.TELEPHONY_SERVICE);
                mTelephonyManager.setDataEnabled(subId, enable);
            }  else {
                ConnectivityManagerComp cm = (ConnectivityManagerComp) ServiceMap.getService(Context.CONNECTIVITY_SERVICE);
                if (enable) {
                    cm.setMobileDataEnabledGemini(subId);
                } else {
                    cm.setMobileDataEnabled(false);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the missed-call notification: from API 21 through
     * TelecomManager.cancelMissedCallsNotification via loadNoParam, and below that on the
     * ITelephony binder from ServiceManager. A null binder skips the call silently; the inner and
     * outer catches log under different markers so the two failure points can be told apart.
     */
    public static void cancelMissedCallsNotification() {
        try {
            Log.v(TAG, "cancelMissedCallsNotification by hearty service ");
            if (Build.VERSION.SDK_INT >= LOLLIPOP) {
                LoadMethodEx.loadNoParam(HeartyServiceApp.getDefault(),
                        "android.telecom.TelecomManager",
                        "cancelMissedCallsNotification");
            } else {
                ITelephony iTelephony = ITelephony.Stub
                        .asInterface(ServiceManager
                                .getService(Context.TELEPHONY_SERVICE));
                if (iTelephony != null) {
                    try {
                        LoadMethodEx.Load(HeartyServiceApp.getDefault(),
                                "com.android.internal.telephony.ITelephony",
                                iTelephony, "cancelMissedCallsNotification", null,
                                null);
                    } catch (Exception e) {
                        Log.e(TAG, "cancelMissedCallsNotification ex1= ", e);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "cancelMissedCallsNotification ex2= ", e);
        }
    }

    /**
     * Calls setStatusBarColor(color) on activity through a Method looked up once and then cached.
     * The lookup uses the first activity passed, so later objects must accept that same Method.
     */
    public static void setStatusBarColor(Object activity, int color) {
        Object[] params = new Object[]{ color };
        if (setStatusBarColorMethod == null) {
            setStatusBarColorMethod =
                                      LoadMethodEx.getTargetMethod(activity, "setStatusBarColor");
        }

        LoadMethodEx.invokeTargetMethod(activity, setStatusBarColorMethod,
                                    params);
    }	
    
    /**
     * Reads a system property by calling SystemProperties.get(key) by name; returns null on
     * failure.
     */
    public static String getSystemProperty(String property) {

        Object result = null;
        String value = null;
        Object[] params = new Object[]{ property };
        try {
            result = LoadMethodEx.Load("android.os.SystemProperties", null,
                                           "get", params);
            value = (String)result;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Calls UserManager.isTDomain on the app's UserManager; a missing method, an exception or a
     * null result, whose unboxing throws, all give false.
     */
    public static boolean isTDomain() {
        boolean isTd = false;
        final UserManager userManager = (UserManager) HeartyServiceApp
                .getDefault().getSystemService(Context.USER_SERVICE);

        try {
            Object resultObject = LoadMethodEx.Load("android.os.UserManager",
                    userManager, "isTDomain", null);
            isTd = (Boolean) resultObject;
        } catch (Exception e) {
            Log.i("PortFunction", "" + e.toString());
            isTd = false;
        }

        return isTd;
    }
    
    /**
     * Same pattern for isTDomainUser(iUserId), which is also false on any failure.
     */
    public static boolean isTDomainUser(int iUserId) {
        Object result = null;
        boolean value = false;

        final UserManager userManager = (UserManager) HeartyServiceApp.getDefault()
                .getSystemService(Context.USER_SERVICE);

        Object[] params = new Object[]{ iUserId };
        try{
             result = LoadMethodEx.Load("android.os.UserManager",
                     userManager, "isTDomainUser", params);
             value = (Boolean)result;
        } catch(Exception e) {
            Log.e(TAG, "isTDomainUser ,ex=" + e.getMessage());
        }
        return value;
    }
    
    /**
     * App lock is needed when ro.build.enableApplock is 1, which is also the value when it is
     * unset, and the current user is not a TDomain user. Example: property 0 gives false at once,
     * and property 1 with isTDomainUser true also gives false.
     */
    public static boolean isNeedAppLock() {
        boolean isApplockSupport = SystemProperties.getInt(
                                           "ro.build.enableApplock", 1) == 1 ? true : false;

        boolean isTD = isTDomainUser(getUserId());//is true,not need show app lock set entry 
        return isApplockSupport && !isTD;
    }
    
    /**
     * whether support landscape or not.
     * @return true: support landscape
     *         false unsupport landscape
     **/    

    public static boolean isSupportLandscape() {
        // An unset property reads as 0, so landscape is off unless the property is exactly 1.
        return SystemProperties.getInt("ro.build.supportLandscape", 0) == 1;
    }
    
    /**
     * Cache states for isAppLockByFrameWork, where UNKOWN means the check has not run yet.
     */
    private static final int APP_LOCK_FLAG_UNKOWN = -1;
    private static final int APP_LOCK_FLAG_BY_FRAMEWORK = 1;
    private static final int APP_LOCK_FLAG_BY_APP = 0;
    private static int APP_LOCK_FLAG = APP_LOCK_FLAG_UNKOWN;
    private static final boolean CHECK_APP_LOCK_ENABLE = true;
    /**
     * Decides once whether app lock is handled by the framework by calling a static
     * isSurpportHSAppLockByFrameWork method looked up by class name, and caches the answer in
     * APP_LOCK_FLAG. A failure caches BY_APP, so the check is not retried in this process.
     */
    public static boolean isAppLockByFrameWork() {
        if (APP_LOCK_FLAG == APP_LOCK_FLAG_UNKOWN) {
            boolean surpportAppLockFramework = false;
            try {
                Object ok = LoadMethodEx.invokeStaticMethod(
                                    "com.talletia.security.ZTESecurityUtils", "isSurpportHSAppLockByFrameWork", null);
                surpportAppLockFramework = (Boolean)ok;
                APP_LOCK_FLAG = surpportAppLockFramework ? APP_LOCK_FLAG_BY_FRAMEWORK
                                    : APP_LOCK_FLAG_BY_APP;
            } catch (Exception e) {
                APP_LOCK_FLAG = APP_LOCK_FLAG_BY_APP;
                Log.d(TAG, "test privacy log  isAppLockByFrameWork 111 APP_LOCK_FLAG=" + APP_LOCK_FLAG +",e=" + e);
            }
        }

        return APP_LOCK_FLAG == APP_LOCK_FLAG_BY_FRAMEWORK;
    }
    
    /**
     * Returns true when calling UserManager.isTDomain completes without throwing, whatever it
     * returns; only an exception gives false. isTDomain, by contrast, returns the call's value.
     */
    public static boolean isMutiDomain() {
        boolean value = false;

        final UserManager userManager = (UserManager) HeartyServiceApp.getDefault()
                .getSystemService(Context.USER_SERVICE);

        try {
            LoadMethodEx.Load("android.os.UserManager", userManager,
                    "isTDomain", null);
            value = true;
        } catch (Exception e) {
            Log.i("PortFunction", "" + e.toString());
            value = false;
        }
        return value;
    }
    
    /**
     * Gets the current user id by calling Context.getUserId on the application context through
     * Load4Class with empty argument and type lists. Returns -1 on failure, and isNeedAppLock then
     * passes that value to isTDomainUser.
     */
    public static int getUserId() {

        try {
            Object obj = LoadMethodEx.Load4Class(null,
                    "android.content.Context",
                    HeartyServiceApp.getDefault(), "getUserId",
                    new Object[] {},
                    new Class[] {});

            int iRet = (Integer) obj;
            Log.d(TAG, "test debug autorun interface getUserId 000 return =" + iRet);
            return iRet;
        } catch (Exception e) {
            Log.d(TAG, "test debug autorun interface getUserId  111 return 0 e=" + e);
            return -1;
        }
    }

    /**
     * True when the Hardware value from getCpuName contains the substring "MT"; a null value gives
     * false. Each call reads /proc/cpuinfo again.
     */
    public static boolean isMTKPlat() {
        String hardware = getCpuName();
        if (hardware != null && hardware.contains("MT")) {
            return true;
        }
        return false;
    }

    /**
     * Same check with the literal below. One value can contain both substrings, and
     * setMobileDataEnabled4SubId then takes the isMTKPlat branch first.
     */
    public static boolean isQualcommPlat() {
        String hardware = getCpuName();
        if (hardware != null && hardware.contains("Qualcomm")) {
            return true;
        }
        return false;
    }

    // Reads the "Hardware" entry of /proc/cpuinfo.
    private static String getCpuName() {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        String hardware = null;
        try {
            String line ;
            fileReader = new FileReader("/proc/cpuinfo");
            bufferedReader = new BufferedReader(fileReader);
            // The first line containing "Hardware" wins and reading stops there; hardware stays
            // null if no line matches or the file cannot be opened or read.
            while ((line= bufferedReader.readLine()) != null) {
                if (line.contains("Hardware")) {
                    if (StringUtils.hasText(line)) {
                        // Splits at the first colon followed by whitespace, and limit 2 keeps any
                        // later colons in the value; for example "Hardware : A: B" gives "A: B".
                        hardware = line.split(":\\s+", 2)[1];
                        break;
                    }
                }
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            // Each reader is closed in its own try, so a failing close does not stop the other
            // from being closed.
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
        return hardware;
    }
    /**
     * Read once when the class is initialized, so the two project checks below do not see later
     * property changes.
     */
    private static final String sProductName = SystemProperties.get("ro.product.name");

    /**
     * Substring match on the product name, so longer names that include the marker also match; a
     * null name gives false.
     */
    public static boolean isP845A02Project(){
        Log.i("PortFunction","isP845A02Project___productName="+sProductName);
        return sProductName!= null&&sProductName.contains("GEN_CN_P845A02") ;
    }

    /**
     * Exact, case-sensitive match on the product name; calling equals on the literal also handles
     * a null name.
     */
    public static boolean isXiaoxinProject() {
        Log.i("PortFunction","isXiaoxinProject___productName="+sProductName);
        return "GEN_CN_P671S50".equals(sProductName);
    }
}
