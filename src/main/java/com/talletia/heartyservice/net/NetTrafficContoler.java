/*
 * Central singleton for per-app network access: it flips an app's Wi-Fi, mobile-data and
 * background-data switches, updates the item, applies the matching IP rule on a worker thread and
 * tells registered listeners. The Wi-Fi and data switches notify the date-changed listeners, while
 * the background switch notifies the separate background listeners. It also builds
 * NetTrafficControlItem objects for the packages in permission category 24 and reports their
 * states to the tracking manager, either for one package or as comma-joined lists for all apps or
 * for only the switched-off ones.
 */
package com.talletia.heartyservice.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.permission.PermissionSettingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetTrafficContoler {
    private static final String TAG = "NetTrafficContoler";

    public interface NetTrafficControlDateChanged {
        public void onControlDateChanged();
    }
    public interface NetTrafficControlBackgroundDateChanged {
        public void onControlBackgroundDateChanged();
    }
    /**
     * Listeners stay registered until removed or cleared, and each one receives every Wi-Fi or
     * data switch made through this instance.
     */
    private List<NetTrafficControlDateChanged> mDateChangedListeners = new ArrayList<NetTrafficControlDateChanged>();
    private List<NetTrafficControlBackgroundDateChanged> mBackgroundDateChangedListeners = new ArrayList<NetTrafficControlBackgroundDateChanged>();
    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static NetTrafficContoler mInstance = new NetTrafficContoler();

    public static synchronized NetTrafficContoler getInstance() {
        Log.i(TAG, "getInstance____mInstance=" + mInstance);
        return mInstance;
    }

    public boolean addListener(NetTrafficControlDateChanged l) {
        return mDateChangedListeners.add(l);
    }

    public boolean removeListener(NetTrafficControlDateChanged l) {
        return mDateChangedListeners.remove(l);
    }

    public void clearListener() {
        mDateChangedListeners.clear();
    }

    /**
     * Callbacks run on the caller's thread right after the IP-rule task is queued, so listeners
     * can see the new item state before the rule has been applied.
     */
    private void notifyDateChanged() {
        for (NetTrafficControlDateChanged l : mDateChangedListeners) {
            l.onControlDateChanged();
        }
    }
    public boolean addBackgroundListener(NetTrafficControlBackgroundDateChanged l) {
        return mBackgroundDateChangedListeners.add(l);
    }

    public boolean removeBackgroundListener(NetTrafficControlBackgroundDateChanged l) {
        return mBackgroundDateChangedListeners.remove(l);
    }

    public void clearBackgroundListener() {
        mBackgroundDateChangedListeners.clear();
    }

    private void notifyBackgroundDateChanged() {
        for (NetTrafficControlBackgroundDateChanged l : mBackgroundDateChangedListeners) {
            l.onControlBackgroundDateChanged();
        }
    }

    /**
     * Applies a Wi-Fi IP rule without touching the stored Wi-Fi choice, the item or the listeners,
     * so the persisted setting stays as it was.
     */
    public void allowWifiInternetPermissonOnce(Context context, int app_uid, boolean reject) {
        Log.i(TAG, "allowWifiInternetPermissonOnce___app_uid=" + app_uid + "___reject=" + reject);
        new SetWifiIpRuleTask(context, app_uid, reject).execute();
    }

    public void switchWifiInternetPermisson(Context context, NetTrafficControlItem ap,
            boolean isChecked) {
        int app_uid = ap.getPackageinfo().applicationInfo.uid;
        Log.e(TAG, ap.getPackageinfo().packageName + "isChecked=" + isChecked);
        boolean reject;
        // Unchecked stores 0 and rejects, checked stores 1 and allows; e.g. isChecked false gives
        // type 0, reject true, and getWifiCheckedState(0) later reports off.
        if (!isChecked) {
            NetManagermentUtils.getInstance(context).putWifiCheckedInt(
                    ap.getPackageinfo().packageName, 0);
            ap.setWifiPermissonType(0);
            reject = true;
        } else {
            NetManagermentUtils.getInstance(context).putWifiCheckedInt(
                    ap.getPackageinfo().packageName, 1);
            ap.setWifiPermissonType(1);
            reject = false;
        }

        Log.i(TAG, "switchWifiInternetPermisson____packageName=" + ap.getPackageinfo().packageName
                + "___app_uid=" + app_uid
                + "___isChecked=" + isChecked
                + "___reject=" + reject);
        // Clears any one-time allowance for this package with kind 1, where the data switch passes
        // 0.
        NetTrafficUtils.removeNetAllowOnce(ap.getAppinfo().packageName, 1);
        new SetWifiIpRuleTask(context, app_uid, reject).execute();
        // Notified after both the stored value and the item are updated, so listeners reading the
        // item see the new type.
        notifyDateChanged();
    }

    public void allowAppInternetPermissonOnce(Context context, int app_uid, boolean reject) {
        Log.i(TAG, "allowAppInternetPermissonOnce___app_uid=" + app_uid + "___reject=" + reject);
        new SetIpRuleTask(context, app_uid, reject).execute();
    }

    public void switchAppInternetPermisson(Context context, NetTrafficControlItem ap,
            boolean isChecked) {
        int app_uid = ap.getPackageinfo().applicationInfo.uid;
        boolean reject;
        // The data type runs opposite to the Wi-Fi one: unchecked sets type 1 and rejects, checked
        // sets 0, matching getDataCheckedState; unlike the Wi-Fi path nothing is stored through
        // NetManagermentUtils here.
        if (!isChecked) {
            ap.setPermissonType(1);
            reject = true;
        } else {
            ap.setPermissonType(0);
            reject = false;
        }
        Log.i(TAG, "switchAppInternetPermisson____packageName=" + ap.getPackageinfo().packageName
                + "___app_uid=" + app_uid
                + "___isChecked=" + isChecked
                + "___reject=" + reject);
        NetTrafficUtils.removeNetAllowOnce(ap.getAppinfo().packageName, 0);
        new SetIpRuleTask(context, app_uid, reject).execute();
        notifyDateChanged();
    }

    public void switchAppRestrictBackground(Context context, NetTrafficControlItem ap,
            boolean isChecked) {
        int app_uid = ap.getPackageinfo().applicationInfo.uid;
        // The stored flag is the inverse of the switch: checked means background data allowed, so
        // restriction false. This call runs on the calling thread, unlike the IP-rule tasks.
        NetManagermentUtils.getInstance(context).setAppRestrictBackground(!isChecked, app_uid);
        ap.setAppRestrictBackground(!isChecked);
        notifyBackgroundDateChanged();
    }

    /**
     * Carries the uid and reject flag into doInBackground so the Wi-Fi rule call runs off the
     * calling thread; onPostExecute is empty, so callers get no completion signal.
     */
    private class SetWifiIpRuleTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private boolean reject;
        private int appUid;

        private SetWifiIpRuleTask(Context context, int appUid, boolean reject) {
            this.context = context;
            this.appUid = appUid;
            this.reject = reject;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            NetManagermentUtils.getInstance(context).setWifiAppIpRule(appUid, reject);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    /**
     * Same shape as the Wi-Fi task but calls the mobile-data rule setter.
     */
    private class SetIpRuleTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private boolean reject;
        private int appUid;

        private SetIpRuleTask(Context context, int appUid, boolean reject) {
            this.context = context;
            this.appUid = appUid;
            this.reject = reject;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            NetManagermentUtils.getInstance(context).setAppIpRule(appUid, reject);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }
    /**
     * Reads the current states from storage rather than from an item, turns each into on/off with
     * the same helpers as the batch reports, and sends one event keyed by package_name, wifi, data
     * and background.
     */
    public void trackEvent(Context context, String event, String pkg) {
        PackageInfo pi = InstalledPackages.getPackageInfo(pkg);
        boolean appRestrictBackground = NetManagermentUtils
                .getInstance(context).getAppRestrictBackground(pi.applicationInfo.uid);
        int wifipermissionType = NetManagermentUtils.getInstance(context)
                .getWifiCheckedInt(pi.packageName, 1);
        int dataPermissionType = PermissionSettingUtils.getInstance()
                .getAppCategoryPermissionType(24, pi.packageName);

        Map<String, String> map = new HashMap<>();
        map.put("package_name", pkg);
        boolean wifiEnable = getWifiCheckedState(wifipermissionType);
        map.put("wifi", "" + wifiEnable);
        boolean dataEnable = getDataCheckedState(dataPermissionType);
        map.put("data", "" + dataEnable);
        map.put("background", "" + getBackgroundCheckedState(appRestrictBackground));
        Log.e("boot", "trackEvent: event = " + event);
        ZteTrackManager.getInstance().sendEvent(event, map);
    }

    /**
     * Sends three events from an already loaded list, one each for background, Wi-Fi and data,
     * each with a comma-joined package list and a parallel comma-joined on/off list; empty package
     * names are skipped in all three so the lists stay aligned.
     */
    public void trackEventNetTrafficControlForAll(List<NetTrafficControlItem> tempList) {
        if (tempList == null || tempList.size() == 0) {
            return;
        }
        StringBuffer dataBuffer = new StringBuffer();
        StringBuffer dataStateBuffer = new StringBuffer();
        StringBuffer wifiBuffer = new StringBuffer();
        StringBuffer wifiStateBuffer = new StringBuffer();
        StringBuffer backgroundBuffer = new StringBuffer();
        StringBuffer backgroundStateBuffer = new StringBuffer();
        if (tempList == null || tempList.size() == 0) {
            return;
        }
        // Example: app a (restricted, Wi-Fi 1, data 0) and app b (not restricted, Wi-Fi 0, data 1)
        // give background "false,true,", wifi "true,false," and data "true,false," before the
        // trailing commas are cut.
        for (NetTrafficControlItem item : tempList) {
            String packageName = item.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                // background state
                boolean restrictBackground = item.getAppRestrictBackground();
                backgroundBuffer.append(packageName).append(",");
                backgroundStateBuffer.append("" + getBackgroundCheckedState(restrictBackground)).append(",");
                // wifi state
                int wifiPermissionType = item.getWifiPermissonType();
                wifiBuffer.append(packageName).append(",");
                wifiStateBuffer.append("" + getWifiCheckedState(wifiPermissionType)).append(",");
                // mobile data state
                int permissionType = item.getPermissonType();
                dataBuffer.append(packageName).append(",");
                dataStateBuffer.append("" + getDataCheckedState(permissionType)).append(",");
            }
        }
        trackEventNetTraffic("SE_data_control", "background", backgroundBuffer, backgroundStateBuffer);
        trackEventNetTraffic("SE_data_control", "wifi", wifiBuffer, wifiStateBuffer);
        trackEventNetTraffic("SE_data_control", "data", dataBuffer, dataStateBuffer);
    }

    /**
     * Same report as the list overload, but loads the apps itself, which reads storage for each
     * package on the calling thread.
     */
    public void trackEventNetTrafficControlForAll() {
        List<NetTrafficControlItem> tempList = loadNetTrafficControlApps();
        StringBuffer dataBuffer = new StringBuffer();
        StringBuffer dataStateBuffer = new StringBuffer();
        StringBuffer wifiBuffer = new StringBuffer();
        StringBuffer wifiStateBuffer = new StringBuffer();
        StringBuffer backgroundBuffer = new StringBuffer();
        StringBuffer backgroundStateBuffer = new StringBuffer();
        if (tempList == null || tempList.size() == 0) {
            return;
        }
        for (NetTrafficControlItem item : tempList) {
            String packageName = item.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                // background state
                boolean restrictBackground = item.getAppRestrictBackground();
                backgroundBuffer.append(packageName).append(",");
                backgroundStateBuffer.append("" + getBackgroundCheckedState(restrictBackground)).append(",");
                // wifi state
                int wifiPermissionType = item.getWifiPermissonType();
                wifiBuffer.append(packageName).append(",");
                wifiStateBuffer.append("" + getWifiCheckedState(wifiPermissionType)).append(",");
                // mobile data state
                int permissionType = item.getPermissonType();
                dataBuffer.append(packageName).append(",");
                dataStateBuffer.append("" + getDataCheckedState(permissionType)).append(",");
            }
        }
        trackEventNetTraffic("SE_data_control", "background", backgroundBuffer, backgroundStateBuffer);
        trackEventNetTraffic("SE_data_control", "wifi", wifiBuffer, wifiStateBuffer);
        trackEventNetTraffic("SE_data_control", "data", dataBuffer, dataStateBuffer);
    }

    /**
     * Lists only switched-off entries under the closed event name, so every state list is all
     * "false"; a kind with no closed apps leaves its buffers empty and nothing is sent for it.
     */
    public void trackEventNetTrafficControlOnlyClosed() {
        List<NetTrafficControlItem> tempList = loadNetTrafficControlApps();
        StringBuffer dataBuffer = new StringBuffer();
        StringBuffer dataStateBuffer = new StringBuffer();
        StringBuffer wifiBuffer = new StringBuffer();
        StringBuffer wifiStateBuffer = new StringBuffer();
        StringBuffer backgroundBuffer = new StringBuffer();
        StringBuffer backgroundStateBuffer = new StringBuffer();
        if (tempList == null || tempList.size() == 0) {
            return;
        }
        for (NetTrafficControlItem item : tempList) {
            String packageName = item.getPackageName();
            // Only null names are skipped here, so an empty name would still be listed.
            if (packageName == null) {
                continue;
            }
            // background state
            boolean restrictBackground = item.getAppRestrictBackground();
            if (!getBackgroundCheckedState(restrictBackground)) {
                backgroundBuffer.append(packageName).append(",");
                backgroundStateBuffer.append("false").append(",");
            }
            // wifi state
            int wifiPermissionType = item.getWifiPermissonType();
            if (!getWifiCheckedState(wifiPermissionType)) {
                wifiBuffer.append(packageName).append(",");
                wifiStateBuffer.append("false").append(",");
            }
            // mobile data state
            int permissionType = item.getPermissonType();
            if (!getDataCheckedState(permissionType)) {
                dataBuffer.append(packageName).append(",");
                dataStateBuffer.append("false").append(",");
            }
        }
        trackEventNetTraffic("SE_data_control_closed", "background", backgroundBuffer, backgroundStateBuffer);
        trackEventNetTraffic("SE_data_control_closed", "wifi", wifiBuffer, wifiStateBuffer);
        trackEventNetTraffic("SE_data_control_closed", "data", dataBuffer, dataStateBuffer);
    }

    /**
     * Both buffers end with a comma, so cutting at the last comma drops just the trailing one,
     * e.g. "a,b," becomes "a,b"; empty buffers are skipped since lastIndexOf would give -1.
     */
    private void trackEventNetTraffic(String event, String type, StringBuffer pkgBuffer, StringBuffer stateBuffer) {
        if(!TextUtils.isEmpty(pkgBuffer) && !TextUtils.isEmpty(stateBuffer)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("package_list", pkgBuffer.substring(0, pkgBuffer.lastIndexOf(",")));
            map.put(type, stateBuffer.substring(0, stateBuffer.lastIndexOf(",")));
            ZteTrackManager.getInstance().sendEvent(event, map);
        }
    }

    /**
     * Any exception during the query or item building is logged and the items built so far are
     * returned, so callers get an empty or partial list rather than an error.
     */
    public List<NetTrafficControlItem> loadNetTrafficControlApps() {
        List<NetTrafficControlItem> tempList = new ArrayList<NetTrafficControlItem>();
        try{
            List<PackageInfo> pkgList = PermissionSettingUtils.getInstance()
                    .getPackagesUsingPermissionCategory(24, true);
            Log.i(TAG, "pkgList   size=" + pkgList.size());

            for (PackageInfo pi : pkgList) {
                // 0: system app, 1: installed app
                NetTrafficControlItem itemSystem = makeItem(pi, 0);
                if (itemSystem != null) {
                    tempList.add(itemSystem);

                } else {
                    NetTrafficControlItem itemInstall = makeItem(pi, 1);
                    if (itemInstall != null) {
                        tempList.add(itemInstall);
                    }
                }
            }
        }catch(Exception e){
            Log.i(TAG,""+e.toString());
        }
        return tempList;
    }

    private NetTrafficControlItem makeItem(PackageInfo pi, int mType) {
        if (pi == null) {
            return null;
        }
        Log.i(TAG, "addItem____" + pi.packageName);
        // This package name has its background flag read for the fixed uid 1000 instead of its own
        // uid, and is always classed as a system item.
        if ("com.android.os.packagename".equals(pi.packageName)) {
            boolean appRestrictBackground = NetManagermentUtils
                    .getInstance(HeartyServiceApp.getContext()).getAppRestrictBackground(1000);
            int mOperateLockOpened = NetManagermentUtils.getInstance(HeartyServiceApp.getDefault())
                    .getWifiCheckedInt("com.android.os.packagename", 1);
            int permissionType = PermissionSettingUtils
                    .getInstance()
                    .getAppCategoryPermissionType(24, pi.packageName);
            NetTrafficControlItem appInfo = new NetTrafficControlItem(
                    HeartyServiceApp.getContext(), pi, permissionType,
                    mOperateLockOpened, appRestrictBackground);
            if (mType == 0) {
                return appInfo;
            }
            return null;
        }
        boolean appRestrictBackground = NetManagermentUtils
                .getInstance(HeartyServiceApp.getContext()).getAppRestrictBackground(
                        pi.applicationInfo.uid);
        int mOperateLockOpened = NetManagermentUtils.getInstance(HeartyServiceApp.getDefault())
                .getWifiCheckedInt(pi.packageName, 1);
        int permissionType = PermissionSettingUtils
                .getInstance()
                .getAppCategoryPermissionType(24, pi.packageName);
        NetTrafficControlItem appInfo = new NetTrafficControlItem(
                HeartyServiceApp.getContext(), pi, permissionType,
                mOperateLockOpened, appRestrictBackground);
        // The FLAG_SYSTEM bit decides the kind; a request for the other kind gets null, which
        // makes loadNetTrafficControlApps try its second kind.
        if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            if (mType == 0) {
                return appInfo;
            }
        } else {
            if (mType == 1) {
                return appInfo;
            }
        }
        return null;
    }
    /**
     * Only type 0 counts as data on; 1 and any other value count as off.
     */
    private boolean getDataCheckedState(int permissionType) {
        switch (permissionType) {
        case 1:
            return false;
        case 0:
            return true;
        default:
            break;
        }
        return false;
    }
    /**
     * Any nonzero Wi-Fi type counts as on.
     */
    private boolean getWifiCheckedState(int enable) {
        return enable != 0;
    }
    /**
     * Background is on when it is not restricted.
     */
    private boolean getBackgroundCheckedState(boolean appRestrictBackground) {
        return !appRestrictBackground;
    }

}
