/*
 * Watches package-added broadcasts and, for each newly installed or updated app, decides whether
 * to set up its permission records and whether to show a permission notice. startMonitor creates
 * the single instance and registers its callback with SystemActionReceiver for
 * ACTION_PACKAGE_ADDED; stopMonitor unregisters it and drops the instance. The callback uses
 * dealPkgAddedRefactor when RefactorPermissionUtils.getRuntimeCtrlVersion() is above zero and
 * dealPkgAdded otherwise. Both run a similar chain of early exits (excluded package, CTS package,
 * system app, grant-by-default package, install through the package installer) before starting
 * background permission setup. The installer flag read once in the constructor is shared by both
 * paths.
 */
package com.talletia.heartyservice.permission;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.common.utils.SystemActionReceiver;
import com.talletia.heartyservice.common.utils.ZTEPrivacyManagerUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.permission.refactor.PermUtils;
import com.talletia.heartyservice.permission.refactor.RefactorPermissionUtils;
import com.talletia.heartyservice.permission.refactor.ZTEPermissionSettingUtils;

import java.util.HashSet;
import java.util.Set;

public class PermissionNotice {
    private static final String TAG = "HS_PERM_TAG";
    private static final String PKG_INSTALLER_NAME = "com.android.packageinstaller";
    /**
     * If any package sharing the installer's UID is in this list, the notice steps are skipped,
     * but only after background permission setup has already been started.
     */
    private static final String [] INSTALLER_DONOT_SHOW_NOTICE = new String[] {
            "com.talletia.backup.mmi",
            "cuuca.sendfiles.Activity",
            "com.talletia.zbackup.platservice",
            "com.ume.appservice",
            "com.talletia.mdm",
            "com.talletia.aliveupdate",
    };
    /**
     * Installed package names that cause an immediate return, before any permission setup or
     * notice.
     */
    private static final String [] APP_DONOT_SHOW_NOTICE = new String[] {
            "com.android.zte.AutoEmodeTest",
    };
    private static final int SHOW_DETAIL_PERMS = -1;
    /**
     * Broadcast sent with EXTRA_PACKAGE naming the new app when
     * ZTEPrivacyManagerUtils.checkFeatureSupport(18) is true.
     */
    private static final String ZTE_ACTION_APP_FIRST_START_EVENT
            = "zte.intent.action.APP_FIRST_START_NEW_EVENT";
    private static final String EXTRA_PACKAGE = "zte.intent.extra.package";
    /**
     * Created and cleared only inside the synchronized startMonitor and stopMonitor; non-null
     * means the callback is currently registered.
     */
    private static PermissionNotice sPermissionNotice = null;

    /**
     * Set to true in the constructor only when the package installer's meta-data holds
     * isHSPackageManager equal to 1. When true, installs whose installer UID includes that package
     * skip all further handling in both paths.
     */
    private boolean mIsHSPackageInstallerExist = false;

    /**
     * Null intents and empty actions are logged and ignored; only ACTION_PACKAGE_ADDED is acted
     * on, even if other actions reach this callback.
     */
    private SystemActionReceiver.CallBack mReceiverCallBack = new SystemActionReceiver.CallBack() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                PermLogHeler.e("intent is null");
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                PermLogHeler.e("action is Empty", null);
                return;
            }
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                // A runtime-control version above zero selects the refactored path; zero or a
                // negative value falls back to the legacy path.
                if(RefactorPermissionUtils.getRuntimeCtrlVersion() > 0) {
                    Log.d(TAG, "test debug permission db  before dealPkgAddedRefactor ACTION_PACKAGE_ADDED 000");
                    dealPkgAddedRefactor(intent);
                }else {
                    Log.d(TAG, "test debug permission db    before dealPkgAdded ACTION_PACKAGE_ADDED 111");
                    dealPkgAdded(intent);
                }
            }
        }
    };

    /**
     * Built with no Looper argument, so it binds to the looper of the thread that constructs the
     * instance, the one calling startMonitor. Handler() throws if that thread has no Looper. It is
     * used only for the delayed permission detail in the refactored path.
     */
    Handler handler = new Handler();

    /**
     * Reads the package installer's meta-data once. Any failure is logged and leaves the flag
     * false, including the installer not being installed or the value not being an Integer.
     */
    private PermissionNotice() {
        ApplicationInfo mAppInfo;
        try {
            mAppInfo = HeartyServiceApp.getPackageManagerInstance().getApplicationInfo(PKG_INSTALLER_NAME, PackageManager.GET_META_DATA);
            if(mAppInfo != null && mAppInfo.metaData != null){
                Bundle metaData = mAppInfo.metaData;
                if (metaData != null){
                    Integer metaInfoInteger = (Integer) metaData.get("isHSPackageManager");
                    if (metaInfoInteger != null) {
                        int metaInfo = metaInfoInteger;

                        if (metaInfo == 1) {
                            mIsHSPackageInstallerExist = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        PermLogHeler.i("mIsHSPackageInstallerExist = " + mIsHSPackageInstallerExist);
    }

    /**
     * Legacy handling. The permission-setup thread starts before the update and notice checks, so
     * an update still gets its appended permissions even though it never gets a notice.
     */
    private void dealPkgAdded(Intent intent) {
        // Package-added broadcasts carry a package: URI, so the scheme-specific part is the
        // package name.
        String packageName = intent.getData().getSchemeSpecificPart();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        // Defaults to -1 when the extra is absent. getPackagesForUid then returns an empty set, so
        // none of the installer checks below can match.
        final int installorUid = intent.getIntExtra("INSTALLER_UID", -1);
        final String installorPkgName = intent.getStringExtra("INSTALLER_PACKAGE_NAME");

        PermLogHeler.i("test debug packageName =" + packageName +",INSTALLER_UID =" + installorUid +",installorPkgName =" + installorPkgName);
        for (String appPkg : APP_DONOT_SHOW_NOTICE) {
            if (packageName.equals(appPkg)) {
                Log.i(TAG, "Is one of APP_DONOT_SHOW_NOTICE, exit.");
                return;
            }
        }

        if (PermissionSettingUtils.isCtsPakage(packageName)) {
            PermLogHeler.i("this is a CTS APK, exit");
            return;
        }
        
        PackageManager pm = HeartyServiceApp.getPackageManagerInstance();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(packageName, 0);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        if (pi == null || pi.applicationInfo == null) {
            Log.e(TAG, "pi or pi.applicationInfo is null");
            return;
        }

        // exit if it's system app
        if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            Log.i(TAG, "is system app, exit");
            return;
        }

        // Grant-by-default packages never get a notice. Their runtime permissions are granted on a
        // new thread only when the target SDK is M (23) or higher; for a target of 22, nothing is
        // granted and the method still returns.
        if(PermissionSettingUtils.isGrantDefaultButNotShowPackage(packageName)){
            PermLogHeler.d("test debug grantAppAllRuntimePackage dealPkgAdded 000 start,packageName=" + packageName
                    + ",targetSdkVersion=" + pi.applicationInfo.targetSdkVersion);
            if(pi.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "test debug  grantAppAllRuntimePackage dealPkgAdded run 111 start,packageName=" + packageName);
                        PermissionSettingUtils permissionSettingUtils = PermissionSettingUtils.getInstance();
                        permissionSettingUtils.grantAppAllRuntimePackage(packageName);
                        Log.d(TAG, "test debug grantAppAllRuntimePackage dealPkgAdded run 222 end,packageName=" + packageName);
                    }
                }).start();
            }
            return; //we will granted all permission at first, so not show notice
        }

        // Computed once and reused below for the INSTALLER_DONOT_SHOW_NOTICE check.
        Set<String> pkgSetForUid = getPackagesForUid(installorUid);
        if(mIsHSPackageInstallerExist){
            if(pkgSetForUid.contains(PKG_INSTALLER_NAME)){
                Log.i(TAG, "installed by HSPackageInstaller, exit");
                return;
            }
        }
        // EXTRA_REPLACING is true when an already installed package is being replaced.
        final boolean isUpdate = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

        // The thread is not joined, so the notice steps below can run before permission setup
        // finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PermissionSettingUtils permissionSettingUtils = PermissionSettingUtils.getInstance();
                if (isUpdate) {
                    permissionSettingUtils.InitPackegeAppendPermissions(packageName);
                }else {
                    permissionSettingUtils.InitPackegePermissionsSyncRuntime(packageName);
                }
            }
        }).start();

        if (isUpdate) {
            PermLogHeler.i("is update app, exit");
            return;
        }

        // exit if don't allow show dialog automatically
        boolean showPermNotice = PermissionSettingUtils.getShowPermNotice();
        // A disabled global notice setting stops here, after setup has started but before any
        // broadcast or dialog.
        if (!showPermNotice) {
            PermLogHeler.i("do not show notic, showPermNotice=" + showPermNotice);
            return;
        }

        for (String pkg : INSTALLER_DONOT_SHOW_NOTICE) {
            if (pkgSetForUid.contains(pkg)) {
                Log.i(TAG, "installer is in not notice list,installer pkg=" + pkg + ",app pkg=" + packageName);
                return;
            }
        }

        // When the feature is supported, the broadcast takes the place of the local dialog and the
        // method returns.
        if (ZTEPrivacyManagerUtils.checkFeatureSupport(18)){
            Intent intentApp = new Intent(ZTE_ACTION_APP_FIRST_START_EVENT);
            intentApp.putExtra(EXTRA_PACKAGE, packageName);
            HeartyServiceApp.getApplication().sendBroadcast(intentApp);
            PermLogHeler.i("send App perms config event to packageInstaller, pkg is: "
                    + packageName);
            return;
        }

        // A count of zero or less means there is nothing to announce, so no dialog is shown.
        int permissionNum = PermissionSettingUtils.getPermissionNumber(packageName);
        Log.i(TAG, "showPermissionNotifies permissionNum " + permissionNum);
        if (permissionNum <= 0) {
            return;
        }
        // Falls back to the package name if loading the label throws.
        String appName = packageName;
        try {
            appName = pi.applicationInfo.loadLabel(pm).toString();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        NewAppPermissionNotice.getInstance().showNoticPermsDialog(packageName, appName, permissionNum);
    }

    /**
     * Refactored handling. It adds an SMS whitelist exit and uses ZTEPermissionSettingUtils, then
     * splits on target SDK. Legacy-target apps get permission setup and may get a notice;
     * newer-target apps get only network and extended permission setup, with no notice.
     */
    @SuppressLint("StaticFieldLeak")
    private void dealPkgAddedRefactor(Intent intent) {
        String packageName = intent.getData().getSchemeSpecificPart();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        final int installorUid = intent.getIntExtra("INSTALLER_UID", -1);
        final String installorPkgName = intent.getStringExtra("INSTALLER_PACKAGE_NAME");

        PermLogHeler.i(" packageName =" + packageName +"\n INSTALLER_UID =" + installorUid
                +"\n installorPkgName =" + installorPkgName);
        for (String appPkg : APP_DONOT_SHOW_NOTICE) {
            if (packageName.equals(appPkg)) {
                PermLogHeler.i("Is one of APP_DONOT_SHOW_NOTICE, exit.");
                return;
            }
        }

        // Whitelisted SMS packages return before any setup.
        if (ZTEPermissionSettingUtils.isSmsWhiteList(packageName)) {
            PermLogHeler.i("this is sms whitelist!");
            return;
        }

        if (ZTEPermissionSettingUtils.isCtsPakage(packageName)) {
            PermLogHeler.i("this is a CTS APK, exit");
            return;
        }

        PackageManager pm = HeartyServiceApp.getPackageManagerInstance();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(packageName, 0);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        if (pi == null || pi.applicationInfo == null) {
            PermLogHeler.e("pi or pi.applicationInfo is null", null);
            return;
        }

        // exit if it's system app
        if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            PermLogHeler.i("is system app, exit");
            return;
        }

        PermLogHeler.i("targetSdkVersion=" + pi.applicationInfo.targetSdkVersion);
        if(PermissionSettingUtils.isGrantDefaultButNotShowPackage(packageName)){
            if(pi.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "test debug  grantAppAllRuntimePackage dealPkgAddedRefactor run 111 start,packageName=" + packageName);
                        ZTEPermissionSettingUtils permissionSettingUtils = ZTEPermissionSettingUtils.getInstance();
                        permissionSettingUtils.grantAppAllRuntimePackage(packageName);
                        Log.d(TAG, "test debug grantAppAllRuntimePackage dealPkgAddedRefactor run 222 end,packageName=" + packageName);
                    }
                }).start();
            }
            return; //we will granted all permission at first, so not show notice
        }

        Set<String> pkgSetForUid = getPackagesForUid(installorUid);
        if(mIsHSPackageInstallerExist){
            if(pkgSetForUid.contains(PKG_INSTALLER_NAME)){
                Log.d(TAG, "installed by HSPackageInstaller, exit");
                return;
            }
        }

        // Example: targetSdkVersion 22 takes this branch, while 23 (M) goes to the else branch,
        // which never shows anything.
        if(pi.applicationInfo.targetSdkVersion < Build.VERSION_CODES.M) {
            final boolean isUpdate = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            final PackageInfo pkgInfo = pi;
            // Under CTA v2 the local setup here and the delayed detail below are both skipped;
            // only the broadcast can still be sent.
            if(!PermUtils.supportCtaV2()){
            // AsyncTask runs the setup off the main thread, then notifies through
            // appPermssionChanged once the records are written.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    ZTEPermissionSettingUtils permissionSettingUtils = ZTEPermissionSettingUtils.getInstance();
                    if (isUpdate) {
                        permissionSettingUtils.initPackegeAppendPermissions(packageName, true);
                    }else {
                        permissionSettingUtils.initPackegePermissions(packageName, true,
                                pkgInfo.applicationInfo.targetSdkVersion);
                    }
                    ZTEPermissionSettingUtils.getInstance().initExtendedPerms(packageName,
                            pkgInfo.applicationInfo.uid);
                    RefactorPermissionUtils.appPermssionChanged();
                    return null;
                }
            }.execute();
            }
            // Updates stop after setup, so only fresh installs reach the notice logic.
            if (isUpdate) {
                PermLogHeler.i("is update app, exit");
                return;
            }

            // exit if don't allow show dialog automatically
            boolean showPermNotice = PermissionSettingUtils.getShowPermNotice();
            if (!showPermNotice) {
                PermLogHeler.i("do not show notic, showPermNotice=" + showPermNotice);
                return;
            }

            for (String pkg : INSTALLER_DONOT_SHOW_NOTICE) {
                if (pkgSetForUid.contains(pkg)) {
                    PermLogHeler.i("installer is in not notice list");
                    return;
                }
            }


            // Unlike dealPkgAdded, this broadcast does not return, so the delayed detail below can
            // still follow it.
            if (ZTEPrivacyManagerUtils.checkFeatureSupport(18)){
                Intent intentApp = new Intent(ZTE_ACTION_APP_FIRST_START_EVENT);
                intentApp.putExtra(EXTRA_PACKAGE, packageName);
                HeartyServiceApp.getApplication().sendBroadcast(intentApp);
                PermLogHeler.i("send App perms config event to packageInstaller, pkg is: "
                        + packageName);
            }

            // show the permission detail after a 1.5 second delay
            if(!PermUtils.supportCtaV2()){
                final PackageInfo pkgInfoForShow = pi;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showInstallActivity(packageName, pm, pkgInfoForShow);
                    }
                }, 1500);
            }
        }else {
            // Apps targeting M or higher only get their network and extended permissions
            // initialised in the background.
            final PackageInfo pkgInfo = pi;
            // The background task ends with appPermssionChanged, so listeners are told once the
            // records are written.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    ZTEPermissionSettingUtils.getInstance().initNetworkPerms(packageName,
                            pkgInfo.applicationInfo.uid);
                    ZTEPermissionSettingUtils.getInstance().initExtendedPerms(packageName,
                            pkgInfo.applicationInfo.uid);
                    RefactorPermissionUtils.appPermssionChanged();
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Loads the app label, falling back to the package name, then shows the permission detail. It
     * returns with nothing shown when PERMISSION_PARTY_ENABLE is set or the target is 23 or
     * higher. Its only caller posts it just for targets below 23, so in practice only the flag
     * decides.
     */
    private void showInstallActivity(String packageName, PackageManager pm, PackageInfo pi) {
        String appName = packageName;
        try {
            appName = pi.applicationInfo.loadLabel(pm).toString();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        if (ZTEPermissionSettingUtils.PERMISSION_PARTY_ENABLE
                || pi.applicationInfo.targetSdkVersion >= 23) {
            return;
        }
        PermLogHeler.i("showNoticPermsDialogRefactor, packageName=" + packageName);
        NewAppPermissionNotice.getInstance().shouPermissionDetail(packageName, appName);
    }

    /**
     * Collects every package sharing the installer's UID, since shared-UID apps map to several
     * names, and skips empty names. It returns an empty set for -1, for a null result, or when the
     * lookup throws, so callers never see null.
     */
    private Set<String> getPackagesForUid(int installorUid) {
        Set<String> installorPkgNameSet = new HashSet<String>();
        if (installorUid == -1) {
            return installorPkgNameSet;
        }

        try {
            String[] installorPkgsFromUid = HeartyServiceApp.getPackageManagerInstance()
                    .getPackagesForUid(installorUid);
            if(installorPkgsFromUid != null) {
                for (String pkg : installorPkgsFromUid) {
                    if (!TextUtils.isEmpty(pkg)) {
                        installorPkgNameSet.add(pkg);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        return installorPkgNameSet;
    }

    /**
     * Calls HeartyServiceApp.checkInServiceProcess() first. A second call while monitoring is
     * already running does nothing, so the callback is never registered twice.
     */
    public static synchronized void startMonitor() {
        HeartyServiceApp.checkInServiceProcess();
        if (sPermissionNotice == null) {
            sPermissionNotice = new PermissionNotice();
            SystemActionReceiver.addCallBack(Intent.ACTION_PACKAGE_ADDED,
                    "package", sPermissionNotice.mReceiverCallBack);
        }
    }

    /**
     * After this, the next startMonitor builds a fresh instance, which rereads the installer
     * meta-data and binds a new Handler.
     */
    public static synchronized void stopMonitor() {
        if (sPermissionNotice != null) {
            SystemActionReceiver.removeCallBack(Intent.ACTION_PACKAGE_ADDED,
                    sPermissionNotice.mReceiverCallBack);
            sPermissionNotice = null;
        }
    }
}
