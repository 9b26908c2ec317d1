/*
 * Tracks, per newly installed package, how many permissions it has and how many ads a background
 * scan found, and turns those counts into a permission dialog or an ad notification. A
 * package-added broadcast drives the main path: it records the package name, starts an
 * AdFilterTask unless the package is a system app or a replacement, and then computes the
 * permission count through several exclusions. When the scan finishes, onFilterCompleted stores
 * the ad count and refreshes the notification, the registered callbacks and the security UI. The
 * counts and the package name live in instance fields that the clean and refresh broadcasts reset
 * or reread, while the callback list is static and shared.
 */
package com.talletia.heartyservice.permission;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.indicator.HSNotificationManager;
import com.talletia.heartyservice.intercept.Tencent.ZTEInterceptActivity;
import com.talletia.heartyservice.interceptad.AdFilterTask;
import com.talletia.heartyservice.interceptad.ApplicationAdInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;

import java.util.ArrayList;
import java.util.List;

import com.talletia.heartyservice.common.utils.ZTEPrivacyManagerUtils;
/**
 * Serves both as the broadcast receiver and as the callback of the ad scan that it starts itself.
 */
public class PermissionNoticeProvider extends BroadcastReceiver implements AdFilterTask.AdFilterCallback {

    private static final String TAG = "PermissionNoticeProvider";
    private static PermissionNoticeProvider mInstance = null;
    /**
     * Action and extra of the broadcast that takes the place of the permission dialog when
     * checkFeatureSupport(18) holds.
     */
    private static final String ZTE_ACTION_APP_FIRST_START_EVENT = "zte.intent.action.APP_FIRST_START_NEW_EVENT";
    private static final String EXTRA_PACKAGE = "zte.intent.extra.package";
    /**
     * Static, so every instance notifies the same callbacks; registerCallback does not check for
     * duplicates, and only resetCallback empties the list.
     */
    private static List<NotifyCallback> shortCutList = new ArrayList<NotifyCallback>();
    /**
     * Set on package-added and read by showPermissionNotifies; the clean_permission_notice action
     * resets it to 0.
     */
    private int permCount = 0;
    /**
     * Holds the size of the last scan result; the clean_ad_notice action resets it to 0.
     */
    private int adCount = 0;
    /**
     * Package name from the last package-added event; refreshADNotifies clears it after it posts
     * an ad notification.
     */
    private String newAppName = null;
    private Context mContext;
    private static final String PKGInstallerName = "com.android.packageinstaller";
    /**
     * If any package sharing the installer's uid is in this list, the permission notice is skipped
     * for a fresh install.
     */
    private static final String[] whiteListInstallerShowNotice = {
            "com.talletia.backup.mmi", // back-up
            "cuuca.sendfiles.Activity", // SharerActivity
            };
    /**
     * Packages for which package-added handling stops at once, before the ad scan and the
     * permission count.
     */
    private static final String[] whiteListAppShowNotice = {
        "com.android.zte.AutoEmodeTest", // FT 测试
        };
    /**
     * Recomputed from the installer uid on every package-added event, which first sets it to
     * false.
     */
    private boolean isInstallByHeartyService = false;
    /**
     * Computed once, when the class loads, from the package installer's meta-data.
     */
    private static boolean isHSPackageInstallerExist ;

    static {
        try {
            ApplicationInfo mAppInfo = HeartyServiceApp.getDefault().getPackageManager().getApplicationInfo(PKGInstallerName, PackageManager.GET_META_DATA);

            if((mAppInfo != null) && (mAppInfo.metaData != null)) {
                // A missing key unboxes null and throws, and so does a non-Integer value; the
                // catch below then leaves the flag false.
                int metaInfo=(Integer)mAppInfo.metaData.get("isHSPackageManager");
                if(metaInfo == 1) {
                   isHSPackageInstallerExist = true;
                } else {
                      isHSPackageInstallerExist = false;
                }
            } else {
                 isHSPackageInstallerExist = false;
            }
        } catch (Exception e) {
            Log.e(TAG,"",e);
            isHSPackageInstallerExist =false;
        }
        Log.d(TAG, "static : isHSPackageInstallerExist =" + isHSPackageInstallerExist);
     }

    /**
     * Created on the first call with the application context; later calls return the same object.
     */
    public static PermissionNoticeProvider getInstance() {
        if (mInstance == null)
            mInstance = new PermissionNoticeProvider(HeartyServiceApp.getDefault());
        return mInstance;
    }
    public PermissionNoticeProvider(Context context) {
        mContext = context;
    }

    public String getNewAppName() {
        return newAppName;
    }
    public int getPermissionCount() {
        return permCount;
    }
    public int getAdCount() {
        return adCount;
    }

    @Override
    public void updateDialog(String appName) {
    }

    /**
     * Refreshes only the ad notification; the permission notice is shown from onReceive.
     */
    private void updateNotifier() {
        LogUtil.i(TAG, "updateNotifier abc");
        refreshADNotifies();
    }

    public static void registerCallback(NotifyCallback item) {
        shortCutList.add(item);
    }

    public static void resetCallback() {
        shortCutList.clear();
    }

    /**
     * Calls each registered callback in registration order so that it can reread the counts.
     */
    private void updateShortCut() {
        for (NotifyCallback item : shortCutList) {
            item.updateNotice();
        }
    }
    private void updateSecurityUI(){
        mContext.sendBroadcast(new Intent("com.talletia.heartyservice.intent.action.REFRESH_SECURITY"));
    }

    @Override
    public void onFilterCompleted(List<ApplicationAdInfo> result) {
        adCount = result.size();
        updateNotifier();
        updateShortCut();
        updateSecurityUI();
    }

    /**
     * Holds the last package-added intent; showPermissionNotifies shows nothing while it is null
     * and clears it after each attempt.
     */
    Intent mIntent = null;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // The two clean actions zero only their own count and refresh shortcuts and UI; they do
        // not touch the posted notification.
        if (action.equals("com.talletia.heartyservice.intent.action.clean_ad_notice")) {
            adCount = 0;
            updateShortCut();
            updateSecurityUI();
        } else if (action.equals("com.talletia.heartyservice.intent.action.clean_permission_notice")) {
            permCount = 0;
            updateShortCut();
            updateSecurityUI();
        } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            mIntent = intent;
            Uri uri = intent.getData();
            if (uri != null) {
                // For data "package:com.example.app" this yields "com.example.app".
                newAppName = uri.getSchemeSpecificPart();
                // The -1 default means the installer is unknown, which skips both installer-uid
                // checks below.
                int installorUid = mIntent.getIntExtra("INSTALLER_UID", -1);
                String installorPkgName = mIntent.getStringExtra("INSTALLER_PACKAGE_NAME");
                Log.d(TAG," newAppName =" + newAppName +"\n INSTALLER_UID =" + installorUid
                        + "\n installorPkgName =" + installorPkgName);

                /**
                 * Special judgment without those installed by the
                 * notice automatically
                 */
                for (int i = 0; i < whiteListAppShowNotice.length; i++){
                    String name = whiteListAppShowNotice[i];
                    // An exact match ends handling, so newAppName keeps the new value but neither
                    // count changes.
                    if (newAppName.equals(name)){
                        Log.d(TAG, newAppName + " is one of whiteListAppShowNotice, exit.");
                        return ;
                    }
                }


                // don't show dialog when system app is updated
                boolean isUpdateApp = mIntent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                // EXTRA_REPLACING is true when an existing package was reinstalled or updated.
                Log.d(TAG, "isUpdateApp =" + isUpdateApp);
                
                boolean isUpdatedSysApp = false;
                try {
                    // A NameNotFoundException leaves isUpdatedSysApp false, so the package is then
                    // treated as a non-system app.
                    PackageInfo pi = context.getPackageManager().getPackageInfo(newAppName, 0);
                    //re-validating if pi.applicationInfo is really be systemApplication
                    if (pi != null && pi.applicationInfo != null && ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
                        isUpdatedSysApp = true;
                        Log.d(TAG, " newAppName =" + newAppName + ", isUpdatedSysApp" + isUpdatedSysApp);
                    }
                }catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG,"",e);
                }
                
                // The ad scan runs only for fresh, non-system installs, outside one hard-coded
                // package. The substring gives the same name as newAppName: "package:" is 8
                // characters long.
                if(!(newAppName.equals("com.tencent.android.qqplaza4zte")) && !isUpdateApp
                        && !isUpdatedSysApp){
                    new AdFilterTask(context, intent.getDataString()
                            .substring("package:".length()),
                            this).execute();
                }
                
                isInstallByHeartyService =false;
                // check whether the installer uid belongs to our package installer
                if (isHSPackageInstallerExist) {
                    // The installer uid is checked only when the installer's meta-data marked it
                    // as this service's installer.
                    if (installorUid != -1) {
                        try {
                            PackageManager pm = HeartyServiceApp.getDefault().getPackageManager();
                            String[] packagesUidName = pm.getPackagesForUid(installorUid);
                            // getPackagesForUid can return several packages for a shared uid; any
                            // one of them matching the installer name is enough.
                            if (packagesUidName != null && packagesUidName[0] != null) {
                                List<String> nameList = new ArrayList<String>();
                                for (int i = 0; i < packagesUidName.length; i++) {
                                    nameList.add(packagesUidName[i]);
                                }
                                if (nameList.contains(PKGInstallerName)) {
                                    isInstallByHeartyService = true;
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "", e);
                        }
                    }
                }

                Log.d(TAG, "isHSPackageInstallerExist =" + isHSPackageInstallerExist
                        + ", isInstallByHeartyService =" + isInstallByHeartyService );
                /**
                 * don't show permission dialog when system app is updated and
                 * app is installed by us
                 */
                if ( isInstallByHeartyService || newAppName.equals("com.tencent.android.qqplaza4zte")
                        || isUpdatedSysApp) {
                    // Zeroing here keeps a count from an earlier package out of a later
                    // getPermissionCount call.
                    Log.d(TAG, "set permCount =0");
                    permCount = 0;
                    return;
                }
                // Stored before the isCtsPakage and settings checks, so the count stays readable
                // even when one of those returns early.
                permCount = PermissionSettingUtils.getPermissionNumber(newAppName);
                Log.d(TAG, "permCount:" + permCount);
                if (PermissionSettingUtils.getInstance().isCtsPakage(newAppName)) {
                    Log.d(TAG, "this is a CTS APK, return ");
                    return;
                }
                // In the security test version, permissions are set up off the receiver thread: an
                // update appends to the existing setup, and a fresh install starts one.
                if (XmlParseUtils.isSecurityTestVersion()) {

                    final String mCurpkgName = newAppName;
                    final boolean mCurisUpdateApp = isUpdateApp;
                    final Thread thread = new Thread(new Runnable(){
                        
                        public void run() {
                            PermissionSettingUtils permUtils = PermissionSettingUtils
                                    .getInstance();
                            if (mCurisUpdateApp) {
                                permUtils.InitPackegeAppendPermissions(mCurpkgName);
                            } else {
                                permUtils.InitPackegePermissions(mCurpkgName);
                            }
                        }
                    });
                    thread.start();
                }

                // Boolean unboxing: a null result would throw here.
                Boolean showPermNotice = PermissionSettingUtils.getShowPermNotice();
                if (!showPermNotice) {
                    Log.d(TAG, "showPermNotice =" + showPermNotice);
                    return;
                }
                boolean isWhiteListInstaller = false;
                // check whether the installer is one of the whitelisted installers
                if (showPermNotice) {
                    if (!isUpdateApp) {
                        if (installorUid != -1) {
                            try {
                                PackageManager pm = HeartyServiceApp.getDefault().getPackageManager();
                                String[] packagesUidName = pm.getPackagesForUid(installorUid);
                                if (packagesUidName != null && packagesUidName[0] != null) {
                                    List<String> nameList = new ArrayList<String>();
                                    for (int i = 0; i < packagesUidName.length; i++) {
                                        nameList.add(packagesUidName[i]);
                                    }
                                    // The loop stops at the first whitelisted installer found
                                    // among the uid's packages.
                                    for (int i = 0; i < whiteListInstallerShowNotice.length; i++) {
                                        if (nameList.contains(whiteListInstallerShowNotice[i])) {
                                            isWhiteListInstaller = true;
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "", e);
                            }
                        }
                    }
                }
                Log.d(TAG, "showPermNotice =" + showPermNotice
                        + "; \nisUpdateApp =" + isUpdateApp
                        + "; \nisWhiteListInstaller =" + isWhiteListInstaller
                        + "; \nisHSPackageInstallerExist =" + isHSPackageInstallerExist
                        + "; \nisInstallByHeartyService =" + isInstallByHeartyService);
                // The notice needs a fresh install that was not made by a whitelisted installer or
                // by this service's installer.
                if(showPermNotice && !isUpdateApp && !isWhiteListInstaller && !isInstallByHeartyService) {
                    if (ZTEPrivacyManagerUtils.checkFeatureSupport(18)) {

                        /**
                         * the pkg has complete install progress,need send use
                         * new config event
                         */
                        Intent mIntent = new Intent(ZTE_ACTION_APP_FIRST_START_EVENT);
                        // This local mIntent hides the field, so the field keeps the package-added
                        // intent on this branch.
                        mIntent.putExtra(EXTRA_PACKAGE, newAppName);
                        mContext.sendBroadcast(mIntent);
                        Log.d(TAG, "send App perms config event to packageInstaller, pkg is: " + newAppName);
                    }else {
                        // Shows the dialog through the singleton's counts and this object's
                        // pending intent.
                        showPermissionNotifies();
                    }
                }
            } else {
                Log.d(TAG, "ACTION_PACKAGE_ADDED intent.getData() == null");
            }
        } else if (action.equals("com.talletia.heartyservice.intent.action.REFRESH_NOTIFICATION")) {
            // Reposts the ad notification from current state; if newAppName was already cleared,
            // nothing is posted.
            updateNotifier();
            updateShortCut();
            updateSecurityUI();
        } else if(action.equals("com.talletia.heartyservice.intent.action.install_by_heartyservice")) {
            // Because each package-added event sets this flag to false before the uid check, the
            // value set here is replaced there.
            isInstallByHeartyService = true;
        }
    }

    /**
     * Returns the package name itself when the package is not found or has no ApplicationInfo, so
     * the result is never null.
     */
    private static CharSequence getAppName(String pkgName) {
        CharSequence appName = pkgName;
        try {
            PackageManager pm = HeartyServiceApp.getDefault().getPackageManager();
            ApplicationInfo appInfo = pm.getPackageInfo(pkgName, 0).applicationInfo;
            if (appInfo != null)
                appName = appInfo.loadLabel(pm);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appName;
    }

   /**
    * Reads the count and the name from the getInstance object, but the pending intent from this
    * one.
    */
   public void showPermissionNotifies() {
       LogUtil.i(TAG, "refresh showPermissionNotifies .....");
       PermissionNoticeProvider pnp = PermissionNoticeProvider.getInstance();
       int permissionNum = pnp.getPermissionCount();
       String packageName = PermissionNoticeProvider.getInstance().getNewAppName();
       if(packageName != null) {
           try {
               // A count of 0 shows no dialog, yet mIntent is still cleared below, so calling
               // again before another install shows nothing.
               if(permissionNum > 0 && mIntent != null) {
                   String appName = getAppName(packageName).toString();
                   NewAppPermissionNotice.getInstance().showNoticPermsDialog(packageName, appName, permissionNum);
               }
           } catch (Exception e) {
               Log.e(TAG,"",e);
           }
           mIntent = null;
       }
       
    }

    /**
     * Implemented by shortcut views that must reread the counts after they change.
     */
    public interface NotifyCallback {
        public void updateNotice();
    }

    /**
     * Posts the ad notification only when a package name is set and the ad count is above 0, both
     * read from the getInstance object.
     */
    public void refreshADNotifies() {
        LogUtil.i(TAG, "refresh ADNoticeProvider .....");
        PermissionNoticeProvider pnp = PermissionNoticeProvider.getInstance();
        int ad = pnp.getAdCount();
        String packageName = PermissionNoticeProvider.getInstance().getNewAppName();
        if (packageName != null && ad > 0) {
            String title = getAppName(PermissionNoticeProvider.getInstance().getNewAppName()).toString();
            // For example, with 3 ads the text is the notice_ad string, a space and "3".
            String content = HeartyServiceApp.getDefault().getString(R.string.notice_ad) + " " + ad;
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("target", "intercepted_setting");
            // Opens the intercept activity with target "intercepted_setting"; CLEAR_TOP and
            // SINGLE_TOP reuse an existing instance of it.
            intent.setComponent(new ComponentName(HeartyServiceApp.getDefault(), ZTEInterceptActivity.class));
            
            // FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same request code
            // and intent before creating this one.
            PendingIntent pendingIntent = PendingIntent.getActivity(HeartyServiceApp.getDefault(),
                    R.drawable.ic_launcher, intent,PendingIntent.FLAG_CANCEL_CURRENT);
            // The fixed id makes each ad notification replace the previous one.
            HSNotificationManager.getInstance().sendNotification(HSNotificationManager.TYPE_INTERCEPT_AD, title, content, pendingIntent);
            // After a notification is posted the name is cleared, so refreshes do nothing until
            // the next install sets it again.
            newAppName = null;
        }
    }
}
