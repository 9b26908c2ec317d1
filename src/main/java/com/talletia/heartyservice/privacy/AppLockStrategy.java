/*
 * Decides, as activities come to the foreground, whether an app-lock verification screen should be
 * shown or hidden, and whether to warn that the foreground app's network access is denied. The
 * first checkAppLockStatus tracks the last resumed package in mLastResumedPkg and posts delayed
 * messages to mHandler, whose handler calls PrivacyFacade to show, hide or re-check the lock
 * screen. The boolean checkAppLockStatus instead answers whether a lock should be applied. Fixed
 * lists of package/activity pairs exempt certain screens, while finger2App and mode0Patch are
 * time-stamped records that suppress locking for 3000 ms and 1500 ms. checkNetPermission and
 * checkNetFloater run apart from the lock logic and keep their own last-package fields.
 */
package com.talletia.heartyservice.privacy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.ZTEPrivacyManagerUtils;
import com.talletia.heartyservice.floater.BackgroundService;
import com.talletia.heartyservice.floater.NetworkUtil;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.net.NetDeniedDialog1;
import com.talletia.heartyservice.net.NetManagermentUtils;
import com.talletia.heartyservice.net.NetTrafficSettingDatas;
import com.talletia.heartyservice.net.NetTrafficUtils;
import com.talletia.heartyservice.permission.PermissionSettingUtils;
import com.talletia.heartyservice.permission.refactor.RefactorPermissionUtils;
import com.talletia.heartyservice.permission.refactor.ZTEPermissionSettingUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLockStrategy {
    private static final String TAG = "AppLockTag";
    private static final String TAG_NET_PERM = AppLockStrategy.class
            .getSimpleName();
    private static final long APP_LOCK_INTERVAL = 300000;// 5min
    protected static final String APP_LOCK_CHANGED = "zte.intent.action.APP_COUNT_CHANGED";
    protected static final String APP_LOCK_SETTING_CHANGED = "zte.intent.action.APP_LOCK_SETTING_CHANGED";
    protected static final String RESTORE_APP_LOCK_DONE = "zte.intent.action.APP_LOCK_RESTORE_DONE";
    protected static final String APP_LOCK_UPDATE_TO_FRAME_BY_UI_PROCESS = "zte.intent.action.APP_LOCK_UPDATE_TO_FRAME_BY_UI_PROCESS";
    protected static final String APP_UNLOCK_LIST_CLEAR = "zte.intent.action.APP_UNLOCK_LIST_CLEAR";
    protected static final String ZTE_ACTION_APP_CHANGE_EVENT = "zte.intent.action.APP_CHANGE_EVENT";
    /**
     * Package last handled by checkAppLockStatus: "" means none, and "lock" is stored while the
     * screen is locked on security extension versions below 4, so the next real package always
     * differs and is evaluated. removeReCheckMsg and the SHOW_APP_LOCK_MSG_CHECK handler compare
     * against it to tell whether the foreground has changed.
     */
    private String mLastResumedPkg = "";

    /**
     * Package for which checkNetPermission last found Wi-Fi or data denied; while that same
     * package keeps being checked, the denial is not evaluated again. null means none.
     */
    private String mLastDeniedNetPkg = null;
    /**
     * Package passed to the previous checkNetPermission call, handed to NetTrafficUtils so it can
     * manage allow-once network state when the foreground package changes.
     */
    private String mLastResumedPkg4OnceNetAllow = null;

    /**
     * Message codes handled by mHandler; they must stay distinct because removeMessages works by
     * code.
     */
    private static final int SHOW_APP_LOCK_MSG = 1;
    private static final int CANCEL_APP_LOCK_MSG = 2;
    private static final int SHOW_APP_LOCK_MSG_CHECK = 3;
    private static final int CLEAR_FIGER_APP_INFO = 4;

    static List<String> sFilterViewListExternal = new ArrayList<String>() {
        {
        }
    };
    static List<String> sFilterAtScreenLockedExternal = new ArrayList<String>() {
        {
        }
    };
    /**
     * Activities that never trigger a lock, matched by isFilterView; a package of "*" matches any
     * package. Also serialized into the framework settings by setAppLockFilterViewInfo2Framework.
     */
    private List<FilterView> filterViewList = new ArrayList<FilterView>() {
        {
            add(new FilterView("com.eg.android.AlipayGphone", "com.alipay.android.app.TransProcessPayActivity"));
            add(new FilterView("com.eg.android.AlipayGphone", "com.alipay.android.msp.ui.views.MspContainerActivity"));
            add(new FilterView("com.eg.android.AlipayGphone", "com.alipay.android.app.flybird.ui.window.FlyBirdWindowActivity"));
            add(new FilterView("com.android.gallery3d", "com.android.camera.CameraLauncher"));
            add(new FilterView("com.tencent.mm", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity"));
            add(new FilterView("com.tencent.mm", "com.tencent.mm.plugin.wallet.pay.ui.WalletPayUI"));
            add(new FilterView("com.tencent.mm", "com.tencent.mm.plugin.voip.ui.VideoActivity"));
            add(new FilterView("*", "com.igexin.sdk.GActivity"));
            add(new FilterView("com.xiandao.screenshot",
                    "com.xiandao.screenshot.TestActivity"));
            add(new FilterView("cn.etouch.ecalendar",
                    "cn.etouch.ecalendar.keeplive.KeepLiveActivity"));
            add(new FilterView("com.wandoujia.phoenix2.usbproxy", "com.wandoujia.phoenix2.ui.WelcomeActivity"));
            add(new FilterView("com.android.packageinstaller","com.android.packageinstaller.permission.ui.GrantPermissionsActivity"));
            add(new FilterView("com.android.permissioncontroller","com.android.packageinstaller.permission.ui.GrantPermissionsActivity"));
            add(new FilterView("com.android.settings","com.android.settings.PermissionGrantDialog"));
            add(new FilterView("*", "com.android.internal.app.ResolverActivityZTE"));
            add(new FilterView("cn.kuwo.player", "cn.kuwo.ui.lockscreen.LockScreenActivity"));
            add(new FilterView("com.kugou.android", "com.kugou.android.app.lockscreen.LockScreenActivity"));
            add(new FilterView("com.netease.cloudmusic", "com.netease.cloudmusic.activity.LockScreenActivity"));
            add(new FilterView("cuuca.sendfiles.Activity", "com.ume.backup.ui.InitBackupActivity"));
            add(new FilterView("*", "com.talletia.skyeye.ui.activities.VerifyActivity"));
            add(new FilterView("com.baidu.searchbox", "com.baidu.searchbox.SplashActivity"));
        }
    };
    /**
     * Activities exempt only while PrivacyFacade.isScreenLocked() is true; isScreenLockFilterView
     * needs an exact package match and ignores "*".
     */
    private List<FilterView> filterAtScreenLocked = new ArrayList<FilterView>() {
        {
            add(new FilterView("com.android.gallery3d", "com.android.gallery3d.app.Gallery"));
            add(new FilterView("com.talletia.camera", "com.talletia.camera.activity.SecureCameraActivity"));
            add(new FilterView("com.android.calculator2", "com.android.calculator2.Calculator"));
            add(new FilterView("com.talletia.halo.app", "com.talletia.halo.app.activities.ForegroundAuxiliaryActivity"));
        }
    };

    /**
     * Exemptions read only through isFilterViewAtScreenOn, which does honour the "*" wildcard.
     */
    private List<FilterView> filterAtScreenOn = new ArrayList<FilterView>() {{
        add(new FilterView("com.talletia.heartyservice", "com.talletia.heartyservice.speedup.ui.LockScreenNotiDialog"));
        add(new FilterView("com.android.settings", "com.android.settings.deviceinfo.UsbModeChooserActivity"));
    }};
    /**
     * Package recorded by setFinger2App with a start time; for 3000 ms after it, a resume of that
     * package skips locking and hides any verify screen. activityName stays null in this record.
     */
    private FilterView finger2App = null;
    /**
     * Last filter-view hit recorded by checkStrategy4FrmNewest; within 1500 ms of it, in lock
     * model 0, the boolean checkAppLockStatus declines to lock an app that hasLockedApp reports
     * true for.
     */
    private FilterView mode0Patch = null;

    /**
     * Cancels the pending 1100 ms re-check only if the package is still the one last resumed, so
     * an unlock of some other package leaves that check in place.
     */
    public void removeReCheckMsg(String packageName) {
        if (packageName.equals(mLastResumedPkg)) {
            // clear relock message
            Log.d(TAG, "quick unlock and clear msg");
            mHandler.removeMessages(SHOW_APP_LOCK_MSG_CHECK);
        }
    }

    /**
     * A lock event first removes any pending cancel so a late unlock cannot hide the screen just
     * requested; the show message runs after 150 ms on extension version 4 or above, otherwise
     * immediately. An unlock posts a cancel after 300 ms but leaves pending show messages in the
     * queue. Any other type does nothing.
     */
    public void doReceiveAppLockEvent(int type, String pkg) {
        if (type == EVENT_TYPE_LOCK) {
            Log.d(TAG,"doReceiveAppLockEvent, EVENT_TYPE_LOCK pkg is: " + pkg);
            Message msg = mHandler.obtainMessage(SHOW_APP_LOCK_MSG, pkg);
            mHandler.removeMessages(CANCEL_APP_LOCK_MSG);
            int time = 0;
            if (ZTEPrivacyManagerUtils.getSecurityExtentionVersion() >= 4) {
                time = 150;
            }
            mHandler.sendMessageDelayed(msg, time);
        } else if (type == EVENT_TYPE_UNLOCK) {
            Log.d(TAG,"doReceiveAppLockEvent, EVENT_TYPE_UNLOCK");
            // obtainMessage without an object leaves msg.obj null, so the CANCEL handler passes
            // null to hideAppLockVerify.
            Message msg = mHandler.obtainMessage(CANCEL_APP_LOCK_MSG);
            mHandler.sendMessageDelayed(msg, 300);
        }
    }

    /**
     * Only the first matching branch runs, so their order matters; nothing happens at all unless
     * the RSA key pair exists, at least one package is locked and app lock is enabled.
     */
    public void checkAppLockStatus(String packageName, String activity, boolean isShowApp) {
        Log.d(TAG, "checkAppLockStatus packageName=" + packageName + " activity=" + activity
                + " mustShow=" + isShowApp
                + " mLastResumedPkg=" + mLastResumedPkg
                + " packageName=" + packageName);
        HeartyServiceApp.checkInServiceProcess();
        if (!PrivacyFacade.getPrivacySQLiteOpenHelper().isRSAKeyPairExist()
                || !StringUtils.hasChildren(PrivacyFacade.getAllLockedPackages())
                || !PrivacyFacade.isEnableAppLock()) {
            Log.d(TAG, "has not start ");
        } else {
            // Storing "lock" here forces the first package seen after unlocking to count as a
            // change.
            if (ZTEPrivacyManagerUtils.getSecurityExtentionVersion() < 4 && PrivacyFacade.isScreenLocked()) {
                mLastResumedPkg = "lock";
                Log.d(TAG, "screen on and unlocked, do nothing < 4");
            } else if ("com.talletia.heartyservice.privacy.AppUnlockActivity".equals(activity)) {
                Log.d(TAG, "app lock activity show!");
                if (PrivacyFacade.appUnlockActivity != null
                        && PrivacyFacade.appUnlockActivity.getAppLockDialog() != null
                        && ZTEPrivacyManagerUtils.getSecurityExtentionVersion() >= 4) {
                    Log.d(TAG, "self modify dialog focus true!");
                    mLastResumedPkg = PrivacyFacade.appUnlockActivity.getLockAppPackageName();
                    PrivacyFacade.appUnlockActivity.getAppLockDialog().onWidowFocusModify(true, false);
                }
            } else if (isFilterView(packageName, activity) || isScreenLockFilterView(packageName, activity)) {
                Log.d(TAG, "FilterView, return!");
            } else if (isFinger2App(packageName)) {
                Log.d(TAG, "Finger to view, return! packageName=" + packageName);
                this.mLastResumedPkg = "";
                PrivacyFacade.hideAppLockVerify(packageName);
                Message msg = new Message();
                msg.what = CLEAR_FIGER_APP_INFO;
                msg.obj = finger2App.startTime;
                mHandler.sendMessageDelayed(msg, 2500);
            } else if (!packageName.equals(mLastResumedPkg)
                    || isShowApp
                    || PrivacyFacade.needLockedApp(packageName)) {
                // The chooser activity resets the tracked package so whatever app is picked next
                // is evaluated.
                if (activity.equals("com.android.internal.app.ResolverActivity")) {
                    mLastResumedPkg = "";
                } else if (!"lock".equals(packageName) && PrivacyFacade.isScreenON()) {
                    // For an unlocked package: if the previous one was locked, a delayed unlock
                    // hides its verify screen after 300 ms; otherwise the screen is hidden at once
                    // if the verify activity exists.
                    if (!PrivacyFacade.isPackageLocked(packageName)) {
                        if (PrivacyFacade.isPackageLocked(mLastResumedPkg)) {
                            doReceiveAppLockEvent(EVENT_TYPE_UNLOCK, packageName);
                        } else {
                            if (PrivacyFacade.appUnlockActivity != null) {
                                PrivacyFacade.hideAppLockVerify(packageName);
                            }
                        }
                        mLastResumedPkg = packageName;
                        releaseFingerApp();
                    } else {
                        // Below version 4 a locked package that is already the tracked one is
                        // ignored.
                        if (ZTEPrivacyManagerUtils.getSecurityExtentionVersion() < 4
                                && mLastResumedPkg.equals(packageName)) {
                            Log.d(TAG, "<4 && same pkg!");
                        } else {
                            // Same package reported true by hasLockedApp: already unlocked, so no
                            // new lock.
                            if (packageName.equals(mLastResumedPkg)
                                    && PrivacyFacade.hasLockedApp(packageName)) {
                                Log.d(TAG, "has unlocked, do nothing...");
                            } else {
                                mLastResumedPkg = packageName;
                                if (needGoLock(packageName)) {
                                    doReceiveAppLockEvent(EVENT_TYPE_LOCK, packageName);
                                    // re-check shortly whether the lock was actually shown
                                    if (!PortFunction.isAppLockByFrameWork()) {
                                        Message msg = new Message();
                                        msg.what = SHOW_APP_LOCK_MSG_CHECK;
                                        msg.obj = packageName;
                                        mHandler.sendMessageDelayed(msg, 1100);
                                    }
                                    releaseFingerApp();
                                } else {
                                    Log.d(TAG, "strategy = "
                                            + PrivacyModel.getInstance().getAppLockModel()
                                            + ", do nothing...");
                                }
                            }
                        }
                    }
                } else {
                    // Screen off or the "lock" marker: the package is recorded so the later
                    // screen-on resume of the same package is not taken as a change.
                    mLastResumedPkg = packageName;
                    Log.d(TAG, "lock screen donot notify!");
                }
            }
        }
    }

    /**
     * True when PrivacyFacade.checkLockStrategy() asks for locking, or hasLockedApp is false for
     * the package, which checkAppLockStatus treats as not yet unlocked.
     */
    private boolean needGoLock(String packageName) {
        return PrivacyFacade.checkLockStrategy()
                || !PrivacyFacade.hasLockedApp(packageName);
    }

    protected void releaseFingerApp() {
        if (finger2App != null) {
            Log.d(TAG, "finger2App = null2");
            finger2App = null;
        }
    }

    /**
     * Matches only the recorded package within 3000 ms; for example, with a start time of 10000, a
     * resume at 12500 gives 2500 and matches, while one at 13000 does not.
     */
    private boolean isFinger2App(String packageName) {
        boolean matched = false;
        if (finger2App != null) {
            long timeTap = System.currentTimeMillis() - finger2App.startTime;
            Log.d(TAG, "finger 2 app=" + packageName
                    + " timeTap=" + timeTap
                    + " finger2App.startTime=" + finger2App.startTime);
            matched = finger2App.packageName.equals(packageName) && timeTap < 3000;
        }
        return matched;
    }

    /**
     * Returns the current screen-lock state for the first exact match, so a listed activity is
     * exempt only while the screen is locked.
     */
    private boolean isScreenLockFilterView(String packageName,
                                           String activity) {
        for (FilterView filterView : this.filterAtScreenLocked) {
            if (filterView.packageName.equals(packageName)
                    && filterView.activityName.equals(activity)) {
                return PrivacyFacade.isScreenLocked();
            }
        }
        return false;
    }

    /**
     * Both the main and the framework-driven checks share this matcher.
     */
    private boolean isFilterView(String packageName, String activity) {
        for (FilterView filterView : this.filterViewList) {
            if ((filterView.packageName.equals(packageName) || filterView.packageName
                    .equals("*"))
                    && filterView.activityName.equals(activity)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only when isP845A02Project() is true and the API level is 24 or higher: with traffic
     * monitoring and the floater both on, BackgroundService is stopped while the permission-grant
     * dialog is in front and started for any other activity.
     */
    public void checkNetFloater(String activity) {
        Log.d(TAG_NET_PERM, "checkNetFloater____activity="+activity);
        if(PortFunction.isP845A02Project() && Build.VERSION.SDK_INT >= 24){
            final Context context = HeartyServiceApp.getContext();
            boolean trafficMonitor = NetTrafficSettingDatas.getInstance(context).getTrafficMonitor();
            boolean floaterOpen = false;
            // The floater setting is read only when monitoring is on, since both must be true.
            if(trafficMonitor){
                floaterOpen = NetTrafficSettingDatas.getInstance(context).getFloaterOpen();
            }
            if(trafficMonitor && floaterOpen){
                if("com.android.packageinstaller.permission.ui.GrantPermissionsActivity".equals(activity)){
                    context.stopService(new Intent(context,BackgroundService.class));
                }else{
                    context.startService(new Intent(context,BackgroundService.class));
                }
            }
        }
    }

    /**
     * Does nothing until the "iptables_init_complete" setting is true. Packages still in their
     * allow-once state are only recorded; otherwise the allow-once handling runs with the previous
     * package before that package is replaced.
     */
    public void checkNetPermission(String packageName){
        if(!SettingUtils.getBooleanSetting("iptables_init_complete", Boolean.valueOf(false))){
            return;
        }
        Log.v(TAG_NET_PERM, "checkNetPermission____mLastResumedPkg="+mLastResumedPkg4OnceNetAllow
                +"___packageName="+packageName+"___mLastDeniedNetPkg="+mLastDeniedNetPkg);
        if(NetTrafficUtils.isNetAllowOnceState(packageName,mLastResumedPkg4OnceNetAllow)){
            mLastResumedPkg4OnceNetAllow = packageName;
            return;
        }
        NetTrafficUtils.handleNetAllowOnceApps(packageName,mLastResumedPkg4OnceNetAllow);
        mLastResumedPkg4OnceNetAllow = packageName;
        // Re-evaluates only when the package differs from the last denied one, so a denied app
        // does not re-show its dialog on each resume; any shown dialog is hidden first.
        if (mLastDeniedNetPkg == null || !mLastDeniedNetPkg.equals(packageName)) {
            NetTrafficUtils.hideNetDeniedDialog();
            mLastDeniedNetPkg = null;
            try {
                Context context = HeartyServiceApp.getDefault();
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(packageName, 0);
                PermissionSettingUtils mPermUtils = PermissionSettingUtils.getInstance();
                // Apps without the INTERNET permission get no warning.
                if (pm.checkPermission("android.permission.INTERNET",
                        pi.packageName) != PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "internet PERMISSION_DENIED return");
                    return;
                }

                // Wi-Fi counts as denied when the stored flag for the package is 0; 1 is passed as
                // the default.
                boolean wifiDenied = NetManagermentUtils.getInstance(context).getWifiCheckedInt(pi.packageName, 1) == 0;

                boolean dataDenied = false;
                // The data-denied flag comes from one of two permission stores depending on the
                // runtime control version; type 1 for category 24 counts as denied.
                if (RefactorPermissionUtils.getRuntimeCtrlVersion() > 0) {
                    dataDenied = ZTEPermissionSettingUtils.getInstance()
                            .getAppCategoryPermissionType(24, pi.packageName) == 1;
                } else {
                    dataDenied = mPermUtils
                            .getAppCategoryPermissionType(24, pi.packageName) == 1;
                }
                // A state of 1 sets wifiState, 0 sets neither, and any other value sets
                // mobileState.
                int netState = NetworkUtil.getNetworkState(context);
                Log.i(TAG_NET_PERM, "netState=" + netState);
                boolean wifiState = false;
                boolean mobileState = false;
                if (netState == 1) {
                    wifiState = true;
                } else if (netState != 0) {
                    mobileState = true;
                }

                // The package is recorded even if the denied network is not the active one; for
                // example, Wi-Fi denied while on mobile data with data allowed shows nothing, yet
                // the package is skipped until another package is checked.
                if (wifiDenied || dataDenied) {
                    mLastDeniedNetPkg = packageName;
                }

                Log.i(TAG_NET_PERM, "wifiDenied=" + wifiDenied + "___wifiState=" + wifiState
                        + "___dataDenied=" + dataDenied + "___mobileState=" + mobileState
                );

                // Wi-Fi is checked first, so at most one dialog shows, and only if the user has
                // not opted out of reminders for that network type.
                if (wifiState && wifiDenied) {
                    if(!NetTrafficUtils.getNetDeniedNotRemind(packageName, NetDeniedDialog1.WLAN))
                        NetTrafficUtils.showNetDeniedDialog(packageName, NetDeniedDialog1.WLAN);
                } else if( mobileState && dataDenied) {
                    if(!NetTrafficUtils.getNetDeniedNotRemind(packageName, NetDeniedDialog1.DATA))
                        NetTrafficUtils.showNetDeniedDialog(packageName, NetDeniedDialog1.DATA);
                }
            } catch (Exception e) {
                Log.w(TAG_NET_PERM, "checkNetPermission Exception=" + e.getMessage());
            }
        }
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so every
     * delayed message below runs on that thread in time order.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_APP_LOCK_MSG:
                    String packageName = (String) msg.obj;
                    // needLockedApp is asked again at delivery time, so a change during the delay
                    // cancels the lock.
                    final boolean needLocked = PrivacyFacade.needLockedApp(packageName);
                    Log.d(TAG, "SHOW_APP_LOCK_MSG::"
                            + "packageName is: " + packageName
                             + " needLocked=" + needLocked);
                    if (needLocked) {
                        PrivacyFacade.doAppLockVerify(packageName);
                    }
                    break;
                case CANCEL_APP_LOCK_MSG:
                    Log.d(TAG, "CANCEL_APP_LOCK_MSG");
                    PrivacyFacade.hideAppLockVerify((String) msg.obj);
                    break;
                case SHOW_APP_LOCK_MSG_CHECK:
                    String pkg = (String) msg.obj;
                    // The entry is removed afterwards in either case so a stale result cannot
                    // affect a later check.
                    Object isLock = PrivacyFacade.pkgHasLocked.get(pkg);
                    boolean hasLocked = null != isLock && (Boolean) isLock
                            && PrivacyModel.getInstance().isUsOnTaskTop();
                    Log.d(TAG, "Relock packageName hasLocked: "
                            + hasLocked + " packageName=" + pkg);
                    // If another package resumed during the 1100 ms, the re-check is dropped.
                    if (!mLastResumedPkg.equals(pkg)) {
                        Log.w(TAG, "Activity has changed in 1100s");
                    } else if (!hasLocked) {
                        doReceiveAppLockEvent(EVENT_TYPE_LOCK, pkg);
                    }
                    PrivacyFacade.pkgHasLocked.remove((String) msg.obj);
                    break;
                case CLEAR_FIGER_APP_INFO:
                    // msg.obj holds the boxed long start time posted by checkAppLockStatus.
                    long bTap = Long.parseLong(msg.obj.toString());
                    Log.d(TAG, "finger2App startTime same? ");
                    if (finger2App != null
                            && bTap == finger2App.startTime) {
                        Log.d(TAG, "= true");
                        finger2App = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Event types for doReceiveAppLockEvent; other values are ignored there.
     */
    public static final int EVENT_TYPE_LOCK = 0;
    public static final int EVENT_TYPE_UNLOCK = 0x1;

    /**
     * Replaces any earlier record; startTime is compared with System.currentTimeMillis(), so it
     * must be on the same clock.
     */
    public void setFinger2App(String packageName, long startTime) {
        this.finger2App = new FilterView(packageName, startTime);
    }

    public FilterView getFinger2App() {
        return finger2App;
    }

    /**
     * Returns true only after the JSON is written to Settings.System, which happens only when the
     * framework locks apps and the API level is 23 or higher; any exception is logged and false is
     * returned.
     */
    private boolean setAppLockFilterViewInfo2Framework() {
        boolean result = false;
        if (PortFunction.isAppLockByFrameWork()) {
            JSONObject appLockFilterViewInfo = new JSONObject();
            try {
                appLockFilterViewInfo.put("app_lock_filter_view_list", filterViewList2String(filterViewList));
                appLockFilterViewInfo.put("filter_at_screen_locked", filterViewList2String(filterAtScreenLocked));
                if (Build.VERSION.SDK_INT>=23){
                    Context cont = HeartyServiceApp.getContext().getApplicationContext();
                    Settings.System.putString(cont.getContentResolver(),
                            "app_lock_filter_2_framework_info", appLockFilterViewInfo.toString());
                    Log.d(TAG, "appLockFilterViewInfo: " + appLockFilterViewInfo.toString());
                    result = true;
                }else{
                    Log.d(TAG , "heartyServiceApp don't write!");
                }
            } catch (JSONException e) {
                Log.d(TAG, "JSONException = ", e);
            } catch (Exception e) {
                Log.d(TAG, "err = ", e);
            }
        } else {
            Log.d(TAG, "curr should not write 2 framework!");
        }
        return result;
    }

    /**
     * Joins each entry's toString with ";" and removes the trailing separator; for example, two
     * entries give "a,b,0;c,d,0", and an empty list gives "".
     */
    private String filterViewList2String(List<FilterView> filterViewList) {
        String result = "";
        if (filterViewList.isEmpty()) {
            return result;
        }

        StringBuffer stringBuffer = new StringBuffer();
        for (FilterView filterView : filterViewList) {
            stringBuffer.append(filterView.toString()).append(";");
        }
        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        return stringBuffer.toString();
    }

    /**
     * Returns true when a lock should be applied to pkgName: it must be locked, need locking, and
     * not be started by the one calling package excluded here; filter views and a recent
     * mode0Patch return false.
     */
    public boolean checkAppLockStatus(String pkgName, String shortComponentName, String strCallingPkg) {
        Log.d(TAG, "checkAppLockStatus packageName=" + pkgName
                + " shortComponentName =" + shortComponentName + " callerPkgName =" + strCallingPkg);
        HeartyServiceApp.checkInServiceProcess();
        boolean result = false;
        if (PrivacyFacade.isPackageLocked(pkgName)
                && !(strCallingPkg != null && strCallingPkg.equals("com.ztefingerprint.service"))
                && PrivacyFacade.needLockedApp(pkgName)) {
            if (shortComponentName != null) {
                // Takes the part after "/"; a relative name is rebuilt by removing the slash, so
                // "com.a/.Main" gives "com.a.Main" and "com.a/com.a.Main" gives "com.a.Main".
                // Without "/" indexOf returns -1, so the whole string is kept.
                String activityName = shortComponentName.substring(shortComponentName.indexOf("/") + 1);
                if (activityName.startsWith(".")) {
                    activityName = shortComponentName.replaceAll("\\/", "");
                }
                if (isFilterView(pkgName, activityName) || isScreenLockFilterView(pkgName, activityName)) {
                    Log.d(TAG, "FilterView, return!");
                    return result;
                }
            }

            // In model 0, an app hasLockedApp reports true for is not locked again within 1500 ms
            // of a filter-view hit, so switching into and out of such a screen keeps the app open.
            int mode = PrivacyModel.getInstance().getAppLockModel();
            if (PrivacyFacade.hasLockedApp(pkgName)
                    && (mode0Patch != null)
                    && mode == 0){
                long time = System.currentTimeMillis() - mode0Patch.startTime;
                if(time < 1500) {
                    Log.d(TAG, "app was flicker by some one,do nothing...");
                    return result;
                }
            }
            if (needGoLock(pkgName)) {
                Log.d(TAG,"need framework lock app!");
                result = true;
            }
        }
        return result;
    }

    /**
     * Same matching as isFilterView, including "*", but over the screen-on list.
     */
    public boolean isFilterViewAtScreenOn(String packageName, String activity) {
        for (FilterView filterView : this.filterAtScreenOn) {
            if ((filterView.packageName.equals(packageName) || filterView.packageName
                    .equals("*"))
                    && filterView.activityName.equals(activity)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Normalizes "pkg/.Cls" to pkgName + ".Cls" and "pkg/full.Cls" to "full.Cls", then, for a
     * filter view, stamps mode0Patch with the current time and in model 0 pushes the lock
     * parameters to the framework.
     */
    public void checkStrategy4FrmNewest(String pkgName, String activity) {
        if (StringUtils.hasText(activity) && activity.contains("/")) {
              activity = activity.substring(activity.indexOf("/") + 1);
              if(activity.startsWith(".")){
                  activity = pkgName + activity;
              }
        }
        Log.d(TAG, "checkStrategy4FrmNewest pkgName=" + pkgName
                + " activity=" + activity);
        if (isFilterView(pkgName, activity)) {
            // The existing record is updated in place rather than replaced.
            if (mode0Patch == null) {
                mode0Patch = new FilterView(pkgName, activity, System.currentTimeMillis());
            }else{
                mode0Patch.packageName = pkgName;
                mode0Patch.activityName = activity;
                mode0Patch.startTime = System.currentTimeMillis();
            }
            if(PrivacyModel.getInstance().getAppLockModel() == 0){
                PrivacyFacade.updatePrivacyLockParamToFrame("checkStrategy4FrmNewest_update_direct");
            }
            Log.d(TAG, "mode0Patch view=" + mode0Patch);
        }
    }

    /**
     * In model 0 the framework is updated so it no longer applies the 1500 ms suppression.
     */
    public void clearMode0Patch() {
        this.mode0Patch = null;
        if(PrivacyModel.getInstance().getAppLockModel() == 0){
            PrivacyFacade.updatePrivacyLockParamToFrame("clearMode0Patch");
        }
    }

    /**
     * -1 means no filter-view hit is recorded.
     */
    long getMode0PathStartTime(){
        return mode0Patch != null ? mode0Patch.startTime : -1;
    }

    /**
     * Used both for fixed exemption entries, whose startTime stays 0, and for the time-stamped
     * finger2App and mode0Patch records; the fields are mutable so mode0Patch can be reused.
     */
    static final class FilterView {
        String packageName;// 控件带包名
        String activityName;// 控件类名
        long startTime;// 开启时间

        private FilterView(String packageName, String activityName) {
            this.activityName = activityName;
            this.packageName = packageName;
        }

        /**
         * Leaves activityName null, so toString prints "null" in that position.
         */
        private FilterView(String packageName, long startTime) {
            this.packageName = packageName;
            this.startTime = startTime;
        }

        private FilterView(String packageName, String activityName, long startTime) {
            this.activityName = activityName;
            this.packageName = packageName;
            this.startTime = startTime;
        }

        /**
         * The "package,activity,time" form is what filterViewList2String writes into the framework
         * setting.
         */
        @Override
        public String toString() {
            return packageName + "," + activityName + "," + startTime;
        }
    }

}
