/*
 * Watches which app comes to the front and, when PaySecurityFloater.isChargeApp accepts it, warns
 * with a dialog about the first of four risks found in a fixed order: the app itself is flagged by
 * the scan, another app is flagged, there is a Wi-Fi warning, or there is a fake base station. The
 * static enable check creates or tears down a single instance. Its constructor and receiver post
 * package changes to a main-thread handler, which starts a background CheckTask, and that task
 * posts a show-dialog message back. Dismissing a dialog without acting starts a new task that
 * resumes at the next risk. mLock guards mCheckTask, and a task reports only while it is still the
 * current one.
 */
package com.talletia.heartyservice.paysecurity;

import android.app.ActivityManager;
import com.talletia.mifavor.widget.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.VirusScanResult;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.engine.EngineInterface;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.HeartyServiceMainActivity;

import java.util.List;

public class PaySecurityCheck {
    private static final String TAG = "PaySecurityCheck";

    private static final int MSG_SHOW_DIALOG = 3;
    private static final int MSG_PKG_CHANGE = 4;
    private static final String APP_CHANGE_EVENT = "zte.intent.action.APP_CHANGE_EVENT";

    /**
     * Risk levels are ordered by priority: CheckTask checks every level at or above its mType, and
     * ignorePkg resumes at type + 1, so the numbers must stay consecutive and in this order.
     */
    private static final int RISK_NOT_OFFICE_APK = 1;
    private static final int RISK_VIRUS = 2;
    private static final int RISK_WIFI = 3;
    private static final int RISK_FAKE_BS = 4;

    private static PaySecurityCheck sInstance = null;

    private EngineInterface mEngineInterface = null;
    private BroadcastReceiver mReceiver = null;
    /**
     * Package of the latest full check; dialogs and ignore requests for any other package are
     * dropped.
     */
    private String mLastPkg = null;

    private final Object mLock = new Object();
    /**
     * The one task allowed to report; it is replaced or cleared under mLock, and each task
     * compares itself against it before posting.
     */
    private CheckTask mCheckTask = null;
    private AlertDialog mDialog = null;

    /**
     * True while the shown dialog is the Wi-Fi one, so closeWifiRiskDialog leaves other risk
     * dialogs open.
     */
    private boolean mIsWifi = false;

    /**
     * Runs on the main looper, so dialogs are shown and checks are started on the main thread;
     * MSG_SHOW_DIALOG carries the risk type in arg1, the Wi-Fi warning string resource in arg2 and
     * the package in obj.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_DIALOG: {
                    int type = msg.arg1;
                    String pkg = (String)msg.obj;
                    int wifiWarning = msg.arg2;
                    showPayCheckDialog(pkg, type, wifiWarning);
                    break;
                }
                case MSG_PKG_CHANGE: {
                    checkPaySecurity((String)msg.obj);
                    break;
                }
            }
        }
    };

    private PaySecurityCheck() {
        Context context = HeartyServiceApp.getApplication();
        mEngineInterface = EngineInterface.getInstance();
        // Posts the package already in front, so a payment app that is open when the feature is
        // enabled gets checked without waiting for a broadcast.
        postPkgChange(getTopPkg());
        mReceiver = new PaySecurityReceiver();
        IntentFilter filter = new IntentFilter(APP_CHANGE_EVENT);
        context.registerReceiver(mReceiver, filter);
    }

    /**
     * Syncs the singleton with the setting: enabling creates it once, and disabling unregisters
     * the receiver, closes any dialog, cancels the running task and drops the instance; being
     * synchronized on the class keeps two calls from creating two instances.
     */
    public synchronized static void checkPaySecurityCheckEnable() {
        HeartyServiceApp.checkThreadValid();
        boolean isPaySecurityCheckEnable = PaySecuritySettingUtils.isPaySecurityCheckEnable();
        Log.i(TAG, "checkPaySecurityCheckEnable" + isPaySecurityCheckEnable);
        if (isPaySecurityCheckEnable) {
            if (sInstance == null) {
                sInstance = new PaySecurityCheck();
            }
        } else {
            if (sInstance != null) {
                sInstance.destroySelf();
                sInstance = null;
            }
        }
    }

    private void destroySelf() {
        // Guarded by mReceiver, so a second call does nothing.
        if (mReceiver != null) {
            HeartyServiceApp.getApplication().unregisterReceiver(mReceiver);
            mReceiver = null;
            reset();
        }
    }

    /**
     * Reads the top activity of the most recent task; any failure, such as an empty task list, is
     * logged and yields null, which postPkgChange ignores.
     */
    public String getTopPkg(){
        String packageName;
        try {
            ActivityManager mAm = (ActivityManager)HeartyServiceApp.getDefault().getSystemService(Context.ACTIVITY_SERVICE);
            List runningTasks = mAm.getRunningTasks(1);
            android.app.ActivityManager.RunningTaskInfo runningTaskInfo = (android.app.ActivityManager.RunningTaskInfo)runningTasks.get(0);
            ComponentName mComponentName = runningTaskInfo.topActivity;
            packageName = mComponentName.getPackageName();
        } catch (Exception e) {
            Log.e(TAG, "getTopPkg", e);
            packageName = null;
        }
        return packageName;
    }

    private void reset() {
        closeDialog();
        // This locks mLock itself, but checkPaySecurity calls it while already holding mLock; Java
        // monitors are reentrant, so this does not block.
        synchronized (mLock) {
            if (mCheckTask != null) {
                mCheckTask.cancel(true);
                mCheckTask = null;
            }
        }
    }

    private void checkPaySecurity(String pkg) {
        // Messages queued before the instance was dropped still reach the old object; this check
        // makes them do nothing.
        if(sInstance != this) return;
        if(TextUtils.isEmpty(pkg)) return;

        synchronized (mLock) {
            reset();
            mLastPkg = pkg;
            // -1 is below every risk level, so the task runs all four checks.
            mCheckTask = new CheckTask(-1);
            mCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pkg);
        }
    }

    private void ignorePkg(String pkg, int type) {
        if(sInstance != this) return;
        if(TextUtils.isEmpty(pkg)) return;
        if(!pkg.equals(mLastPkg)) return;
        // No level follows RISK_FAKE_BS, so ignoring it ends the checks for this package.
        if(type >= RISK_FAKE_BS) return;
        if(type < RISK_NOT_OFFICE_APK) return;

        synchronized (mLock) {
            if(mCheckTask != null) {
                // A full check is still running for this package and will report on its own, so no
                // partial check is started.
                if(mCheckTask.mType == -1) return;
                mCheckTask.cancel(true);
                mCheckTask = null;
            }
            // Resumes after the ignored risk; for example, ignoring RISK_VIRUS (2) starts a task
            // with mType 3 that checks only Wi-Fi and the fake base station.
            mCheckTask = new CheckTask(type + 1);
            mCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pkg);
        }
    }

    private void postPkgChange(String pkg) {
        if(!TextUtils.isEmpty(pkg)){
            // Dropping pending changes means a quick series of switches is checked only for the
            // last package.
            mHandler.removeMessages(MSG_PKG_CHANGE);
            // 已显示出告警，立即处理，否则延时
            if(mDialog != null){
                mHandler.sendMessage(mHandler.obtainMessage(MSG_PKG_CHANGE, pkg));
            }else {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PKG_CHANGE, pkg), 1000);
            }
        }
    }

    private void closeDialog() {
        if (mDialog != null) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
            // Cleared even if dismiss threw, so the reference taken by addRef when the dialog was
            // shown is released.
            mDialog = null;
            HeartyServiceMainActivity.releaseRef();
        }
    }

    private void showPayCheckDialog(final String pkg, final int type, final int wifiWarning) {
        if(sInstance != this) return;
        if(TextUtils.isEmpty(pkg)) return;
        // A dialog posted for a package that is no longer the latest checked one is dropped.
        if(!pkg.equals(mLastPkg)) return;
        if(type > RISK_FAKE_BS) return;
        if(type < RISK_NOT_OFFICE_APK) return;

        // Only one dialog is kept; any earlier one is closed before the new one replaces mDialog.
        closeDialog();
        final Context context = HeartyServiceApp.getContext();
        final Bundle bundle = new Bundle();
        bundle.putString("title", context.getString(R.string.pay_security_risk));
        switch (type) {
            case RISK_NOT_OFFICE_APK: {
                bundle.putString("notice", context.getString(R.string.pay_security_risk_not_office));
                bundle.putString("positive", context.getString(R.string.remove_not_office));
                bundle.putString("negative", context.getString(R.string.ignore_risk));
                break;
            }
            case RISK_VIRUS: {
                bundle.putString("notice", context.getString(R.string.pay_security_risk_virus));
                bundle.putString("positive", context.getString(R.string.deal_virus));
                bundle.putString("negative", context.getString(R.string.ignore_risk));
                break;
            }
            case RISK_WIFI: {
                // wifiWarning is a string resource id taken from WifiSecurityCheck.getWarning;
                // zero or less means there is no warning, so nothing is shown.
                if (wifiWarning > 0) {
                    bundle.putString("notice", context.getString(wifiWarning));
                    bundle.putString("positive", context.getString(R.string.disconnect));
                    bundle.putString("negative", context.getString(R.string.ignore_risk));
                } else {
                    return;
                }
                break;
            }
            // This dialog has only a positive button, and its dismissal reaches ignorePkg, which
            // stops at this level.
            case RISK_FAKE_BS: {
                bundle.putString("notice", context.getString(R.string.pay_security_risk_fake_bs));
                bundle.putString("positive", context.getString(R.string.ok));
                break;
            }
            default:
                return;
        }

        // The uninstall and virus-scan actions set not_ignore in the bundle so that a later
        // dismissal does not resume checking; Wi-Fi disconnect leaves it unset, so its dismissal
        // goes on to the fake base station check.
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (type) {
                    case RISK_NOT_OFFICE_APK: {
                        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                        intent.setData(Uri.fromParts("package", pkg, null));
                        StandardInterfaceUtils.startActivitySafe(null, intent);
                        bundle.putBoolean("not_ignore", true);
                        break;
                    }
                    case RISK_VIRUS: {
                        Intent intent = new Intent("com.talletia.heartyservice.intent.action.startActivity.VIRUS_SCANNER");
                        StandardInterfaceUtils.startActivitySafe(null, intent);
                        bundle.putBoolean("not_ignore", true);
                        break;
                    }
                    case RISK_WIFI: {
                        WifiSecurityCheck.disconnectWifi();
                        break;
                    }
                }
            }
        };

        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears state only for the dialog currently held, so the dismissal of a dialog
                // that was already replaced leaves the newer one untouched.
                if(mDialog == dialog){
                    mDialog = null;
                    HeartyServiceMainActivity.releaseRef();
                }
                if(!bundle.getBoolean("not_ignore", false)) {
                    ignorePkg(pkg, type);
                }
            }};

        mDialog = NoticeDlgUtil.showNoticeDialog(bundle, positiveListener, null, dismissListener);
        NoticeDlgUtil.setCustomWarningDialogStyle(mDialog);
        mDialog.setCanceledOnTouchOutside(false);
        if (type == RISK_WIFI) {
            mIsWifi = true;
        } else {
            mIsWifi = false;
        }
        // Paired with releaseRef in closeDialog or in the dismiss listener.
        HeartyServiceMainActivity.addRef();
    }

    private void postShowDialog(String pkg, int type, int wifiWarning) {
        // Called from the worker thread; dropping any pending show message keeps only the newest
        // risk to display.
        mHandler.removeMessages(MSG_SHOW_DIALOG);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_DIALOG, type, wifiWarning, pkg));
    }

    /**
     * Closes the dialog only when it is the Wi-Fi one; other risk dialogs stay open.
     */
    public static void closeWifiRiskDialog() {
        HeartyServiceApp.checkThreadValid();
        if (sInstance != null && sInstance.mDialog != null && sInstance.mIsWifi) {
            sInstance.closeDialog();
        }
    }

    private static class PaySecurityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Log.e(TAG, "intent is null");
            } else {
                final String action = intent.getAction();
                Log.i(TAG, "deal intent " + action);
                // Ignored after the feature is disabled; the extra names the package now in front.
                if (APP_CHANGE_EVENT.equals(action) && sInstance != null) {
                    sInstance.postPkgChange(intent.getStringExtra("zte.intent.extra.package"));
                }
            }
        }
    }

    private class CheckTask extends AsyncTask<Object, Void, Void> {
         final int mType;
         /**
          * The warning is read when the task is constructed, not when doInBackground runs.
          */
         private int mWifiWarning = WifiSecurityCheck.getWarning();

        CheckTask(int type) {
            mType = type;
        }

        @Override
        protected Void doInBackground(Object... params) {
            try {
                String pkg = (String) params[0];
                synchronized (mLock) {
                    // A task replaced before it started stops without doing any work.
                    if (mCheckTask != this) return null;
                }
                // Only packages that isChargeApp accepts are checked further.
                if (!PaySecurityFloater.isChargeApp(HeartyServiceApp.getApplication(), pkg)) {
                    return null;
                }

                boolean hasNotOffice = false;
                boolean hasVirus = false;
                // The scan list is read only when a level that needs it is still to be checked.
                if (mType <= RISK_VIRUS) {
                    List<VirusScanResult> virusList = StandardInterfaceUtils.getDetectedNotSecurityAppList();
                    if (virusList != null) {
                        for (VirusScanResult virusScanResult : virusList) {
                            if(virusScanResult == null) continue;
                            // A listed result for the checked package itself sets hasNotOffice; a
                            // listed result for any other package sets hasVirus.
                            if(virusScanResult.resultCode == 1
                                    || virusScanResult.resultCode == 2
                                    || virusScanResult.resultCode == 4
                                    || virusScanResult.resultCode == 5
                                    || virusScanResult.resultCode == 6
                                    || virusScanResult.resultCode == 7){
                                if(pkg.equals(virusScanResult.pkgName)) {
                                    hasNotOffice = true;
                                } else {
                                    hasVirus = true;
                                }
                            }
                        }
                    }
                }

                // Each level checks again under mLock that this task is still current before
                // posting, so a replaced task shows nothing; posting then returns, so a task
                // reports only its highest-priority risk.
                if (mType <= RISK_NOT_OFFICE_APK) {
                    synchronized (mLock) {
                        if (mCheckTask != this) return null;
                        if (hasNotOffice) {
                            postShowDialog(pkg, RISK_NOT_OFFICE_APK, 0);
                            return null;
                        }
                    }
                }

                if (mType <= RISK_VIRUS) {
                    synchronized (mLock) {
                        if (mCheckTask != this) return null;
                        if (hasVirus) {
                            postShowDialog(pkg, RISK_VIRUS, 0);
                            return null;
                        }
                    }
                }

                if (mType <= RISK_WIFI) {
                    synchronized (mLock) {
                        if (mCheckTask == this) {
                            if (mWifiWarning > 0) {
                                postShowDialog(pkg, RISK_WIFI, mWifiWarning);
                                return null;
                            } else {
                                // With no Wi-Fi warning, this asks for a refresh and falls through
                                // to the fake base station check.
                                WifiSecurityCheck.refreshWifi();
                            }
                        }
                    }
                }

                if (mType <= RISK_FAKE_BS) {
                    // Runs outside mLock; whether this task is still current is checked again
                    // after it returns.
                    boolean isFakeBs = mEngineInterface.checkFakeBS();
                    synchronized (mLock) {
                        if (mCheckTask != this) return null;
                        if (isFakeBs) {
                            postShowDialog(pkg, RISK_FAKE_BS, 0);
                            return null;
                        }
                    }
                }
            } finally {
                // Clearing the finished task lets ignorePkg start the next level; a leftover
                // full-check task with mType -1 would make it return early.
                synchronized (mLock) {
                    if (mCheckTask == this) {
                        mCheckTask = null;
                    }
                }
            }
            return null;
        }
    }
}
