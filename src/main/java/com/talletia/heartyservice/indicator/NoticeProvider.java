/*
 * Keeps the counts and flags that the app's notices show (virus, intercepted calls and SMS,
 * updatable apps, check score, newly added package) and refreshes them from broadcasts. The single
 * instance registers itself as a receiver on the application context when getInstance first builds
 * it. onReceive updates the static fields for the received action and then tells every registered
 * NotifyCallback to refresh. Most getters return the last stored state, while the virus-count
 * getters query the virus database on each call.
 */
package com.talletia.heartyservice.indicator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;

import com.talletia.heartyservice.antivirus.VirusDBUtils;
import com.talletia.heartyservice.common.datatype.InterceptResult;
import com.talletia.heartyservice.common.datatype.VirusScanResult;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.net.NetTrafficSettingDatas;
import com.talletia.heartyservice.permission.PermissionNoticeProvider;

import java.util.ArrayList;
import java.util.List;

public class NoticeProvider extends BroadcastReceiver {
    private static final String TAG = NoticeProvider.class.getSimpleName();
    
    private static NoticeProvider mInstance;

    private Context mContext;

    private static int virusCount = 0;
    private static int appUpdateCount = 0;
    /**
     * -1 means no score; the clean broadcast and a score broadcast without the extra both restore
     * it.
     */
    private static int checkScore = -1;
    private static int interceptCall = 0;
    private static int interceptSms = 0;
    /**
     * Cleared by each package-added broadcast and set by the install_by_heartyservice broadcast,
     * so its value depends on the order in which those arrive.
     */
    private static boolean isInstallByHeartyService = false;
    private static String newAppName = null;

    public static String NOTICE_VIRUS_VIEWED_KEY = "virus_viewed_key";
    /** The value under NOTICE_VIRUS_VIEWED_KEY that updateVirusCount takes as viewed. */
    public static String NOTICE_VIRUS_VIEWED = "antivirus";

    /** Told by onReceive after each broadcast; entries are removed only by resetCallback. */
    private static List<NotifyCallback> shortCutList = new ArrayList<NotifyCallback>();

    private NoticeProvider(Context context) {
        mContext = context;
        // Fills the intercept counts once, before any broadcast arrives.
        updateIntercept();
        // The constructor is private, so no manifest entry can create it: the one instance
        // listens for the broadcasts onReceive handles.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talletia.heartyservice.intent.action.clean_permission_notice");
        filter.addAction("com.talletia.heartyservice.intent.action.REFRESH_NOTIFICATION");
        filter.addAction("com.talletia.heartyservice.intent.action.notice_autocheck_score");
        filter.addAction("com.talletia.heartyservice.intent.action.clean_autocheck_score");
        filter.addAction("com.talletia.heartyservice.intent.action.install_by_heartyservice");
        filter.addAction("qqplaza.intent.action.UPDATABLE_SUM_CHANGE");
        context.registerReceiver(this, filter);
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addDataScheme("package");
        // ACTION_PACKAGE_ADDED carries a package: data URI, which a filter without a data scheme
        // does not match, so this second registration is needed.
        context.registerReceiver(this, packageFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The callbacks at the end run for every action, including ones that change nothing.
        if (action.equals("com.talletia.heartyservice.intent.action.clean_permission_notice")) {
            newAppName = null;
        } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            Uri data = intent.getData();
            if (data != null) {
                // The scheme-specific part of a package URI is the package name:
                // package:com.example.app gives com.example.app.
                newAppName = data.getSchemeSpecificPart();
                Log.d("", " newAppName ===========" + newAppName);
                isInstallByHeartyService = false;
            }
        } else if (action.equals("com.talletia.heartyservice.intent.action.REFRESH_NOTIFICATION")) {
                Log.e(TAG, "121212121212121212");
                updateVirusCount(intent);//更新病毒个数
                updateIntercept();
        } else if (action.equals("com.talletia.heartyservice.intent.action.notice_autocheck_score")) {
            checkScore = intent.getIntExtra("autocheck_score", -1);
        } else if (action.equals("com.talletia.heartyservice.intent.action.clean_autocheck_score")) {
            checkScore = -1;
        } else if(action.equals("com.talletia.heartyservice.intent.action.install_by_heartyservice")) {
            isInstallByHeartyService = true;
        }
        else if("qqplaza.intent.action.UPDATABLE_SUM_CHANGE".equals(intent.getAction())){
            // Example: stored sum 3 and broadcast 5 make the count 5, the stored sum 5 and both
            // the read and same markers 0; a second broadcast of 5 only sets the same marker to 1.
            // A missing extra counts as 0.
            int sum = intent.getIntExtra("updatable_sum", 0);
            appUpdateCount = sum;
            NetTrafficSettingDatas netSettingDatas = NetTrafficSettingDatas.getInstance(mContext);
            int preSum = netSettingDatas.getUpdateSum();
            if (preSum != sum) {
                netSettingDatas.setUpdateSumRead(0);
                netSettingDatas.setUpdateSum(sum);
                netSettingDatas.setUpdateSumIsSame(0);
            } else {
                netSettingDatas.setUpdateSumIsSame(1);
            }
        }
        // Runs on the thread that delivered the broadcast; a callback registered twice is told
        // twice.
        for (NotifyCallback item : shortCutList) {
            item.updateNotice();
        }

    }
    /**
     * The battery state changed: the notices shown are refreshed.
     */
    public void updateBatteryNotice() {
        for (NotifyCallback item : shortCutList) {
            item.updateNotice();
        }
    }

    //更新病毒个数
    public void updateVirusCount(Intent intent) {
        String from = intent.getStringExtra("from");
        String viewed = intent.getStringExtra(NOTICE_VIRUS_VIEWED_KEY);
        // When both extras equal "antivirus" only the listed result codes count; when only the
        // source does, every detected app counts; any other source leaves virusCount as it was.
        if ("antivirus".equals(from) && "antivirus".equals(viewed)) {
            virusCount = getVirusCount();
        } else if ("antivirus".equals(from)) {
            virusCount = getAllVirusCount();
        }
    }

    /**
     * Synchronized, so concurrent first calls still create and register only one receiver.
     */
    public static synchronized NoticeProvider getInstance() {
        if (mInstance == null) {
            mInstance = new NoticeProvider(HeartyServiceApp.getDefault());
        }
        return mInstance;
    }

    public int getCheckScore() {
        return checkScore;
    }

    public int getAppUpdateCount() {
        return appUpdateCount;
    }

    public String getNewAppName() {
        return newAppName;
    }
    /** The ad and permission counts are kept by PermissionNoticeProvider for the last added package. */
    public int getAdCount() {
        return PermissionNoticeProvider.getInstance().getAdCount();
    }

    public int getPermissionCount() {
        return PermissionNoticeProvider.getInstance().getPermissionCount();
    }

    public static void registerCallback(NotifyCallback item) {
        // Duplicates are kept; entries are removed only all at once by resetCallback.
        shortCutList.add(item);
    }

    public static void resetCallback() {
        shortCutList.clear();
    }

    public int getInterceptCall() {
        return interceptCall;
    }
    public int getInterceptSms() {
        return interceptSms;
    }
    public int getVirusCount() {
        int count = 0;
        List<VirusScanResult> virusScanResultList =VirusDBUtils.getDetectedNotSecurityAppList();
        if (virusScanResultList != null) {

            for (VirusScanResult scanResult : virusScanResultList) {
                // Counts result codes 1, 5, 6 and 7, so this is never below getMalwareCount, which
                // counts 5 to 7; codes [1, 2, 5] give 2 here and 1 there.
                if (scanResult.resultCode == 1 ||
                        scanResult.resultCode == 5 ||
                        scanResult.resultCode == 6 ||
                        scanResult.resultCode == 7) {
                    count++;
                }
            }

        }

        return count;
    }

    public int getMalwareCount() {
        int count = 0;
        List<VirusScanResult> virusScanResultList =VirusDBUtils.getDetectedNotSecurityAppList();
        if (virusScanResultList != null) {
            for (VirusScanResult scanResult : virusScanResultList) {
                if (scanResult.resultCode == 5 ||
                        scanResult.resultCode == 6 ||
                        scanResult.resultCode == 7) {
                    count++;
                }
            }
        }
        return count;
    }

    public int getAllVirusCount() {
        int count = 0;
        List<VirusScanResult> virusScanResultList =VirusDBUtils.getDetectedNotSecurityAppList();
        if (virusScanResultList != null) {
            // Counts every entry whatever its result code; a null list gives 0.
            count = virusScanResultList.size();
        }
        return count;
    }
    /**
     * 获取拦截电话和短信的数量
     */
    private void updateIntercept() {
        // Reset first so that a null list leaves both counts at 0 rather than the old values;
        // entries of other types count toward neither.
        interceptCall = 0;
        interceptSms = 0;
        List<InterceptResult>  interceptList = StandardInterfaceUtils.getInterceptedPhoneAndMsgList();
        if (interceptList != null) {
            for (InterceptResult result : interceptList) {
                if (result.type == 0) {
                    interceptCall++;
                } else if (result.type == 1) {
                    interceptSms++;
                }
            }
            Log.i(TAG, "updateIntercept____interceptList=" + interceptList.size() + "___interceptCall=" + interceptCall + "___interceptSms=" + interceptSms);
        }
    }

    public interface NotifyCallback {
        void updateNotice();
    }
}
