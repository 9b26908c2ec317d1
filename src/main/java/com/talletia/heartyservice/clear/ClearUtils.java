/*
 * Static helpers for the cleaning feature. initInServiceProcess turns on background scanning and
 * notifications and registers one package add/remove callback, and destroyInServiceProcess turns
 * scanning and notifications off. The other methods format sizes, call clearApplicationUserData by
 * reflection, read per-app storage stats and send analytics events. The callback turns system
 * package broadcasts into the app's own broadcasts carrying the package name, and sCallBack is the
 * shared static state that keeps it from being registered twice.
 */
package com.talletia.heartyservice.clear;

import android.app.ActivityManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.storage.StorageManager;
import android.util.Log;

import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.SystemActionReceiver;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.UUID;

public class ClearUtils {
    private static final String TAG = "ClearUtils";

    public static final int TYPE_APP_SIZE = 1; //app size
    public static final int TYPE_CACHE_SIZE = 2;
    public static final int TYPE_DATA_SIZE = 3;
    public static final int TYPE_CACHE_DATA_SIZE = 4;

    /**
     * 500 * 1024 * 1024 bytes; SIZE_1_G below is 1024 * 1024 * 1024 bytes.
     */
    private static final long SIZE_500_M = 524288000L;
    public static final long SIZE_1_G = 1073741824L;

    /**
     * Set once by initInServiceProcess; once non-null, both package callbacks are registered and
     * later calls skip registration.
     */
    private static SystemActionCallBack sCallBack = null;

    public static String[] requestPermissions = new String[] {
        "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_PHONE_STATE"
    };

    /**
     * Receives the package add and remove broadcasts that SystemActionReceiver relays for the
     * "package" data scheme.
     */
    private static class SystemActionCallBack implements SystemActionReceiver.CallBack {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // The package name is the scheme-specific part of the data URI, so
                // "package:com.example.app" yields "com.example.app".
                String packageName = intent.getData().getSchemeSpecificPart();
                boolean isReplace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                // A removal that is part of an update (EXTRA_REPLACING true) sends nothing, so
                // only real uninstalls start a trash scan; added broadcasts are forwarded in every
                // case.
                if (!isReplace) {
                    context.sendBroadcast((new Intent("com.talletia.heartyservice.intent.action.SCAN_REMOVE_APP_TRASH")).putExtra("package_name", packageName));
                }
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                String packageName = intent.getData().getSchemeSpecificPart();
                context.sendBroadcast((new Intent("com.talletia.heartyservice.intent.action.ADD_APP_FOR_TRASH")).putExtra("package_name", packageName));
            }
        }
    }

    public static void initInServiceProcess() {
        HeartyServiceApp.checkInServiceProcess();
        BackgroundScanUtils.getInstance().enableBackgroundScan();
        ClearNotify.checkEnableNotify();
        // The unused-app notify setting is applied only when appActionExist reports true for the
        // app context.
        if (AppNotUsedNotifyManager.appActionExist(HeartyServiceApp.getContext())) {
            AppNotUsedNotifyManager.enableNotify(AppNotUsedNotifyManager.getNotifyEnable());
        }

        if (sCallBack == null) {
            sCallBack = new SystemActionCallBack();
            SystemActionReceiver.addCallBack(
                    Intent.ACTION_PACKAGE_REMOVED, "package", sCallBack);
            SystemActionReceiver.addCallBack(
                    Intent.ACTION_PACKAGE_ADDED, "package", sCallBack);
        }
    }

    public static void destroyInServiceProcess() {
        BackgroundScanUtils.getInstance().disableBackgroundScan();
        ClearNotify.disableNotify();
    }

    /**
     * Sizes above 1 GiB show whole gigabytes cut down by integer division, so 1610612736 bytes
     * gives "1 GB". Any size above 500 MiB up to exactly 1 GiB shows the formatted 500 MiB value,
     * and smaller sizes are formatted as they are.
     */
    public static String getShortSize(long size) {

        String formatSize;
        HeartyServiceApp.getApplication();
        if(size > ClearUtils.SIZE_1_G){
            long numG = size/ClearUtils.SIZE_1_G;
            formatSize = numG+" GB";
        }else if(size > ClearUtils.SIZE_500_M){
            formatSize = StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT,HeartyServiceApp.getContext(), ClearUtils.SIZE_500_M);
        } else {
            formatSize = StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT,HeartyServiceApp.getContext(), size);
        }
        return formatSize;
    }

    /**
     * Finds ActivityManager.clearApplicationUserData(String, IPackageDataObserver) by reflection
     * and calls it on the app's ActivityManager. It returns true once the call goes out and false
     * if the lookup or the call throws; the result the observer receives is only logged.
     */
    public static boolean clearCache(final String pkgname){
        boolean rc = true;
        Log.d("clearCache", "clearCache, pkgname="+pkgname);
        try {
            Method method;
            method = ActivityManager.class.getMethod(
                    "clearApplicationUserData", new Class[] { String.class,
                            IPackageDataObserver.class });
            HeartyServiceApp.getDefault();
            ActivityManager am = HeartyServiceApp.getActivityManager();
            method.invoke(am,
                    new Object[] { pkgname, new IPackageDataObserver.Stub() {
                        public void onRemoveCompleted(String packageName,
                                                      boolean succeeded)
                                throws RemoteException {
                            Log.e("clearCache", packageName + ",clearCache() ---------- "
                                    + succeeded);
                        }

                        @Override
                        public IBinder asBinder() {
                            // The stub is itself the Binder handed to the system.
                            return this;
                        }
                    } });
        } catch (Exception e) {
            e.printStackTrace();
            rc = false;
        }
        return rc;
    }

    /**
     * Returns {app bytes, cache bytes, data bytes without cache}. The array is filled only after
     * every query succeeds, so any exception, such as an unknown package name, leaves all three
     * entries at zero.
     */
    public static long[] getAppSize(String pakcageName) {
        long[] totalSize = new long[3];

        try {
            Context context = HeartyServiceApp.getDefault();
            StorageStatsManager stats = (StorageStatsManager)context.getSystemService(Context.STORAGE_STATS_SERVICE);
            StorageManager sm = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
            File filesDir = context.getFilesDir();
            // The volume UUID comes from the hidden StorageManager.getUuidForPath on this app's
            // own files directory, so stats are read from the volume that holds that directory.
            Method getUuidForPath = StorageManager.class.getMethod("getUuidForPath",File.class);
            UUID uuid = (UUID)getUuidForPath.invoke(sm,filesDir);
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(pakcageName, PackageManager.GET_META_DATA);
            int uid = ai.uid;
            StorageStats storageStats =stats.queryStatsForUid(uuid,uid);
            long appSize = storageStats.getAppBytes();
            long cacheSize = storageStats.getCacheBytes();
            // getDataBytes includes the cache, so 30 MB of data with 10 MB of cache gives 20 MB
            // here.
            long dataSize = storageStats.getDataBytes()-cacheSize;

            totalSize[0]=appSize;
            totalSize[1]=cacheSize;
            totalSize[2]=dataSize;

            Log.d(TAG,"getAppSize,pkg="+pakcageName+",totalSize[0]="+totalSize[0]
                +",cacheSize="+totalSize[1]+",dataSize="+totalSize[2]);
        } catch (Exception e){
            e.printStackTrace();
        }
        return totalSize;
    }

    public static void sendJunkAlertTrack(){
        HashMap<String,String> map = new HashMap<String,String>() ;
        // switch_on is the string "true" or "false" from the trash notify setting.
        map.put("switch_on",String.valueOf(ClearSettingUtils.isTrashNotifyEnable("trash_notify_enable")));
        ZteTrackManager.getInstance().sendEvent("SE_junk_alert",map);
    }

    public static void sendAutoUpdateClearLibTrack(){
        HashMap<String,String> map = new HashMap<String,String>() ;
        // Same event pattern, reporting whether the automatic clean-library update switch is on.
        map.put("switch_on",String.valueOf(ClearSettingUtils.isAutoUpdateCleanLibEnable()));
        ZteTrackManager.getInstance().sendEvent("SE_auto_update_switch_status",map);
    }
}
