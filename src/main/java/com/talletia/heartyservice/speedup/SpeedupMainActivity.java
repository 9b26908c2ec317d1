/*
 * Runs the quick-clean screen. It binds to the speed-up service, asks it to scan running
 * processes, app caches and app files, and rebuilds an expandable list of junk groups each time a
 * service callback reports that a type has finished. The per-type flags in isScanningOfType,
 * guarded by lock, decide whether a callback shows the placeholder list from listViewFirstInit or
 * the full list from listViewInit. oneKeyClean sends the checked rows back to the service for
 * clearing. The callbacks, onPause and the size display all read oneKeyCleanOk, which this class
 * sets to 1 after a scan with junk left, 2 while a clean runs and 3 once a clean leaves nothing.
 * Started with speedup_main_type 1, the screen lists auto-run apps instead and starts no scan.
 */
package com.talletia.heartyservice.speedup;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AppCacheInfo;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.talletia.heartyservice.strategy.StratigyParser;
import com.talletia.heartyservice.autorun.old.AutoRunOldUtils;
/**
 * Fields used here but not declared here, such as adapter, mHandler, lock, listItems,
 * oneKeyCleanOk and the total_ counters, are inherited from JunkScanCommonActivity, and this class
 * fills in its list-building and clean hooks.
 */
public class SpeedupMainActivity extends JunkScanCommonActivity {

    private static final boolean DEBUG = false;
    private static final String TAG = "SpeedupMainActivity";
    /**
     * The size shown while a scan or clean is still running. oneKeyClean seeds it with the
     * selected bytes, and each call to updateDisplaySize moves it one step toward the real total.
     * It only ever rises while scanning and only ever falls while cleaning.
     */
    private long faketotalsize = 0;
    /**
     * Comes from the speedup_main_type extra. A value of 1 selects the auto-run list mode, and any
     * other value, including a missing extra, runs the junk scan.
     */
    private int enterType = 0;
    /**
     * Set to 1 by UpdateAppFileList once both app-file flags in isScanningOfType are cleared.
     * startAdvancedClean forwards it under the same extra name.
     */
    private int has_scan_appfile = 0;

    /**
     * These are indices into SCAN_TYPE_SET and isScanningOfType, and also the order in which
     * onServiceConnected issues the scan requests.
     */
    private static final int SCAN_TYPE_RUNNING_PROCESS = 0;
    private static final int SCAN_TYPE_APP_CACHE = 1;
    private static final int SCAN_TYPE_APP_FILE = 2;
    private static final int SCAN_TYPE_UNISTALLAPP_FILE = 3;
    private static final int SCAN_TYPE_MORE_CLEAN = 4;

    /**
     * Enables each scan type by index. All four entries are true, so onServiceConnected requests
     * all three service scans and listViewFirstInit shows every placeholder group. The length of
     * this array also sets the length of isScanningOfType.
     */
    private static final boolean[] SCAN_TYPE_SET = {
            true,
            true,
            true, true
    };

    @Override
    protected void setAllTheme() {
        // Maps currentTheme 0 to 3 onto the blue, gold, green and purple no-action-bar styles. Any
        // other value leaves the activity's current theme unchanged.
        switch (currentTheme) {
            case 0:
                setTheme(R.style.HeartyService2NoActionBarBlue);
                break;
            case 1:
                setTheme(R.style.HeartyService2NoActionBarGold);
                break;
            case 2:
                setTheme(R.style.HeartyService2NoActionBarGreen);
                break;
            case 3:
                setTheme(R.style.HeartyService2NoActionBarPurple);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default of 0 means a plain launch with no extra runs the full junk scan.
        enterType = getIntent().getIntExtra("speedup_main_type", 0);
        Log.d(TAG, "hqb, onCreate,type = " + enterType);

        // In auto-run mode the size header, progress frames and clean button are hidden, because
        // this mode only lists apps and never starts a scan or clean.
        if (enterType == 1) {
            header_framelayout.setVisibility(View.GONE);
            junk_scan_progress_frame.setVisibility(View.GONE);
            title.setText(R.string.autorun_title);
            progress_framelayout.setVisibility(View.GONE);
            button_layout.setVisibility(View.GONE);
            // In this mode the flag is set both here and again in onServiceConnected. onDestroy
            // sets it back to false.
            SpeedupSettingUtils.stopScanOrClean = true;
            // Builds the auto-run group straight from the list held in SpeedupSettingUtils,
            // without waiting for the service connection.
            listViewInitExam();

        }
        else {
            title.setText(R.string.quick_cleared);
            header_framelayout.setVisibility(View.VISIBLE);
            junk_scan_progress_frame.setVisibility(View.VISIBLE);
            progress_framelayout.setVisibility(View.VISIBLE);
            button_layout.setVisibility(View.VISIBLE);

        }

        // Copies SCAN_TYPE_SET so that every enabled type starts out marked as pending. Each
        // service callback then clears its own entry under lock as that type finishes.
        isScanningOfType = new boolean[SCAN_TYPE_SET.length];
        for (int i = 0; i < isScanningOfType.length; i++) {
            if (!SCAN_TYPE_SET[i]) {
                isScanningOfType[i] = false;
            }
            else
                isScanningOfType[i] = true;
        }

        // Clicks on the progress bar go to this activity's onClick handler.
        junk_scan_progress_bar.setOnClickListener(this);
        mSpeedUpServiceConnection = new SpeedUpServiceConnection();
        // The action is resolved only inside the package named on the next line. BIND_AUTO_CREATE
        // creates the service if it is not running. No scan is requested here; the requests go out
        // from onServiceConnected once the binder arrives.
        Intent intentSpeedUpService = new Intent("com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
        intentSpeedUpService.setPackage("com.talletia.heartyservice");
        bindService(intentSpeedUpService, mSpeedUpServiceConnection,
                Context.BIND_AUTO_CREATE);

        // Stores the current time under lastAdvancedScanTime each time this screen is created,
        // whichever mode it runs in.
        SettingUtils.putLongSetting(this, "lastAdvancedScanTime",
                System.currentTimeMillis());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "hqb, onStart");

    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        Log.d(TAG, "hqb, onNewIntent, ");

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "hqb, onResume");

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "hqb, onPause");
        // In state 1 the size count, unit and hint views get their single-line, right-aligned,
        // 60-size layout back. In state 3, a clean with nothing left, leaving the screen also
        // finishes it.
        if (oneKeyCleanOk == 1) {
            size_unit_tv.setVisibility(View.VISIBLE);
            size_hint_tv.setVisibility(View.VISIBLE);
            size_count_tv.setSingleLine(true);
            size_count_tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            size_count_tv.setTextSize(60);
        }
        else if (oneKeyCleanOk == 3) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "hqb, onDestroy");

        // Clears the shared stop flag so a later screen does not inherit it, then drops the
        // service binding.
        SpeedupSettingUtils.stopScanOrClean = false;
        stopService();

    }

    /**
     * Unregisters the callback and then unbinds, so the service stops calling into this activity
     * before the binding goes away.
     */
    private void stopService() {
        if (mSpeedUpServiceConnection != null) {
            try {
                if (mISpeedUpService != null)
                    try {
                        mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                unbindService(mSpeedUpServiceConnection);
            } catch (Exception e) {
            } finally {
                // Runs even when unbinding throws, and errors from unbindService are discarded.
                // With the connection nulled, a second call does nothing.
                mSpeedUpServiceConnection = null;
            }
        }
    }

    /**
     * Receives the service binder, resets every junk total and, outside auto-run mode, starts all
     * enabled scans.
     */
    private class SpeedUpServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className,
                IBinder service) {
            mISpeedUpService = ISpeedUpService.Stub.asInterface(service);
            // The totals are zeroed on every connection, so a reconnect shows sizes counted from
            // fresh callbacks rather than from old ones.
            total_cache = 0;
            total_deleted_apk_file = 0;
            total_installed_apk_file = 0;
            total_system_junk_quick = 0;
            total_more_clean = 0;
            faketotalsize = 0;
            singleClean = false;
            try {
                mISpeedUpService.registerCallBack(mISpeedUpCallBack);
                // If init was true it is cleared here, before the mode check below reads it again.
                if (init) {
                    init = false;
                }
                // Auto-run mode only registers the callback and sets the stop flag; it never
                // issues a scan request.
                if (enterType == 1) {
                    SpeedupSettingUtils.stopScanOrClean = true;

                }
                else {
                    // init has already been cleared above, so this check is false at this point
                    // and the else branch below is the one that runs.
                    if (init) {
                        init = false;
                    }
                    else {
                        // Clears the stop flag before the scan requests, because the service may
                        // read it while scanning.
                        boolean needscan = false;
                        SpeedupSettingUtils.stopScanOrClean = false;
                        // Message 1 is the periodic size-update tick. listViewInit removes it once
                        // every scan type is done.
                        mHandler.sendEmptyMessageDelayed(1,
                                updateSizeInterval);

                        if (SCAN_TYPE_SET[SCAN_TYPE_RUNNING_PROCESS]) {
                            mISpeedUpService.listRunningProcess();
                            needscan = true;
                        }
                        if (SCAN_TYPE_SET[SCAN_TYPE_APP_CACHE]) {
                            mISpeedUpService.listAppCache();
                            needscan = true;
                        }
                        if (SCAN_TYPE_SET[SCAN_TYPE_APP_FILE]) {
                            // Clears the set of installed package names so that the
                            // distinct-package count in listViewInit reflects only this scan.
                            install_app_pkgname.clear();
                            mISpeedUpService.listAppFile(null);
                            needscan = true;
                        }
                        // While at least one scan is running, the main button is relabelled to
                        // stop.
                        if (needscan)
                            updateButtonDisplay(R.string.stop_lable, false);
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Dropping the reference makes oneKeyClean and the dialog clean buttons, which check
            // for null, skip their service calls until the service is bound again.
            if (mISpeedUpService != null) {
                try {
                    mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mISpeedUpService = null;
        }
    };

    @Override
    public void listViewFirstInit() {
        listItems = new ArrayList<GarbageListItem>();

        GarbageListItem cacheItem = new GarbageListItem();
        cacheItem.grouptype = 1;
        cacheItem.items = new ArrayList<GarbageChildItem>();
        cacheItem.name = getString(R.string.garbage_title, "");
        cacheItem.subhead = getString(R.string.garbage_subhead);

        try {
            // The cache group is added whenever app-cache scanning is enabled, even though it has
            // no rows yet.
            if (cacheItem.items.size() >= 0 && SCAN_TYPE_SET[SCAN_TYPE_APP_CACHE]) {
                listItems.add(cacheItem);
            }
        } catch (Exception e) {
        }

        long temptotal_deleted_apk_file = total_deleted_apk_file;
        // Zeroing this total means the header below counts only cache and deleted-app files until
        // listViewInit recomputes the installed-app figure.
        total_installed_apk_file = 0;

        GarbageListItem deletedApkFileItem = new GarbageListItem();
        deletedApkFileItem.grouptype = 203;
        deletedApkFileItem.items = new ArrayList<GarbageChildItem>();
        String expand_size = Formatter.formatFileSize(
                HeartyServiceApp.getDefault(), total_deleted_apk_file);
        if (expand_size.equals("0.00 B")) {
            temptotal_deleted_apk_file = 0;
        }
        deletedApkFileItem.name = getString(R.string.deleted_apk_file_title, "");
        deletedApkFileItem.subhead = getString(R.string.garbage_subhead);

        GarbageListItem installedApkFileItem = new GarbageListItem();
        installedApkFileItem.grouptype = 204;
        installedApkFileItem.items = new ArrayList<GarbageChildItem>();
        installedApkFileItem.name = getString(R.string.installed_apk_file_title, "");
        installedApkFileItem.subhead = getString(R.string.garbage_subhead);

        try {
            // The installed-app group goes before the deleted-app group, the same order
            // listViewInit uses, so group positions match between the two builds.
            if (installedApkFileItem.items.size() >= 0 && SCAN_TYPE_SET[SCAN_TYPE_APP_FILE]) {
                listItems.add(installedApkFileItem);
            }
            if (deletedApkFileItem.items.size() >= 0 && SCAN_TYPE_SET[SCAN_TYPE_UNISTALLAPP_FILE]) {
                listItems.add(deletedApkFileItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The header here shows the raw total directly rather than the animated value produced by
        // updateDisplaySize.
        String str = Formatter.formatFileSize(HeartyServiceApp.getDefault(),
                getTotalJunkSize());

        displaySize_unit(str);

        // Rebinds the adapter to the list view, replacing any earlier list.
        adapterInit(listItems, R.id.quick_clear_list);
    }

    @Override
    protected void listViewInit() {

        if (!isScanOrCleanFinished())
            return;
        // State 2 means this rebuild follows a clean. The state moves to 3 and the scan results
        // held in SpeedupSettingUtils are cleared before the code below reads them.
        if (oneKeyCleanOk == 2) {
            oneKeyCleanOk = 3;
            // clear the object , free memory
            SpeedupSettingUtils.getRunningProcessInfoList().clear();
            SpeedupSettingUtils.getAppCacheInfoList().clear();
            SpeedupSettingUtils.getStandardAppFileInfoList().clear();
        }
        // Switches the screen to its result layout: the progress frame is hidden and the size
        // views are shown.
        switchClearBtnState(true);
        junk_scan_progress_frame.setVisibility(View.GONE);
        size_unit_tv.setVisibility(View.VISIBLE);
        size_hint_tv.setVisibility(View.VISIBLE);
        size_count_tv.setVisibility(View.VISIBLE);

        // Stops the size-update ticks (1 during a scan, 2 during a clean) and fills the progress
        // bar, whose full scale is 1000.
        mHandler.removeMessages(1);
        mHandler.removeMessages(2);
        junk_scan_progress.setProgress(1000);
        lastScanDate = System.currentTimeMillis();
        listItems = new ArrayList<GarbageListItem>();

        List<AppCacheInfo> list_cache = SpeedupSettingUtils
                .getAppCacheInfoList();

        SpeedupSettingUtils.getInstance();
        total_cache = SpeedupSettingUtils.getAppCache();

        GarbageListItem cacheItem = new GarbageListItem();
        cacheItem.grouptype = 1;
        cacheItem.items = new ArrayList<GarbageChildItem>();
        cacheItem.name = getString(R.string.garbage_title, "");
        cacheItem.isChecked = true;

        // The total is rebuilt from the entries listed below so that it matches the rows; the
        // value read just above is overwritten. A failed package lookup skips only that entry,
        // which is then neither listed nor counted.
        total_cache = 0;
        try {
            // Each cache entry becomes one checked row of child type 1. Its AppCacheInfo is kept
            // as the tag, which oneKeyClean and shwoAppCacheDetailDlg cast back.
            for (AppCacheInfo appCacheInfo : list_cache) {
              try {
                // A package that can no longer be found throws here and is caught by the inner
                // try, so only that entry is skipped.
                ApplicationInfo appInfo = packageManager
                        .getApplicationInfo(appCacheInfo.packageName,
                                PackageManager.GET_META_DATA);
                String appName = appInfo.loadLabel(packageManager).toString();
                Drawable appIcon = packageManager
                        .getApplicationIcon(appInfo);

                String itemsummery = getString(R.string.system_cache_summery);

                total_cache += appCacheInfo.cache;

                GarbageChildItem childItem = new GarbageChildItem(
                        1, appIcon, appName,
                        itemsummery, appCacheInfo.cache, true,
                        appCacheInfo);

                cacheItem.items.add(childItem);
              } catch (Exception e) {
                e.printStackTrace();
              }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The subhead carries the row count. For example, three listed caches give the hint string
        // formatted with 3.
        cacheItem.subhead = getString(R.string.app_cache_clean_hint,
                cacheItem.items.size());
        cacheItem.groupsize = total_cache;

        // The cache group is shown only if at least one row was built.
        if (cacheItem.items.size() > 0) {
            listItems.add(cacheItem);
        }

        SpeedupSettingUtils.getInstance();
        List<AppFileInfo> list_file = SpeedupSettingUtils
                .getStandardAppFileInfoList();

        GarbageListItem deletedApkFileItem = new GarbageListItem();
        deletedApkFileItem.grouptype = 203;
        deletedApkFileItem.items = new ArrayList<GarbageChildItem>();
        deletedApkFileItem.isChecked = true;
        deletedApkFileItem.name = getString(R.string.deleted_apk_file_title, "");

        GarbageListItem installedApkFileItem = new GarbageListItem();
        installedApkFileItem.grouptype = 204;
        installedApkFileItem.items = new ArrayList<GarbageChildItem>();
        installedApkFileItem.name = getString(R.string.installed_apk_file_title, "");
        installedApkFileItem.isChecked = true;
        total_installed_apk_file = 0;
        total_deleted_apk_file = 0;

        try {
            // Splits the file entries by type. Type 204 goes to the installed-app group, and every
            // other type goes to the deleted-app group 203. Each group's size is the sum of its
            // rows.
            for (AppFileInfo appFileInfo : list_file) {

                String expandsize = Formatter.formatFileSize(
                        HeartyServiceApp.getDefault(),
                        appFileInfo.fileSize);
                String lable = appFileInfo.lable;
                // The label keeps only the text after the first full-width comma, or, if there is
                // none, after the first ASCII comma. For example, "Foo，cache" becomes "cache". A
                // label with neither comma is kept whole.
                String splitsymbal = "，";
                if (lable != null) {
                    int index = lable.indexOf(splitsymbal);
                    if (index != -1) {

                        lable = lable.substring(index + 1, lable.length());
                    }
                    else {
                        splitsymbal = ",";
                        index = lable.indexOf(splitsymbal);
                        if (index != -1)
                            lable = lable
                                    .substring(index + 1, lable.length());
                    }
                }

                String subhead = lable;

                Drawable appIcon = getAppIcon(appFileInfo.type,
                        appFileInfo.packagename);
                if (appFileInfo.type == 204) {
                    String title = appFileInfo.name;
                    // Keeps one entry per package name, so five files from two packages give a
                    // count of 2 for the subhead below.
                    if (!install_app_pkgname
                            .contains(appFileInfo.packagename)) {
                        install_app_pkgname
                                .add(appFileInfo.packagename);
                    }
                    // Entries whose package name is ADVERTISEMENT use the standard tab string as
                    // their subhead instead of the label.
                    if (TextUtils.equals(appFileInfo.packagename,
                            "ADVERTISEMENT")) {


                        subhead = getString(R.string.junk_standard_tab);
                    }
                    total_installed_apk_file += appFileInfo.fileSize;
                    GarbageChildItem childItem = new GarbageChildItem(
                            204,
                            appIcon, title, subhead,
                            appFileInfo.fileSize, true, appFileInfo);
                    installedApkFileItem.items.add(childItem);
                }
                else {
                    // Any type other than 204 is counted here, so this total covers every
                    // non-installed file entry.
                    total_deleted_apk_file += appFileInfo.fileSize;

                    String subhead1 = getString(R.string.junk_standard_tab);

                    GarbageChildItem childItem = new GarbageChildItem(
                            203, appIcon,
                            appFileInfo.name, subhead1,
                            appFileInfo.fileSize, true, appFileInfo);
                    deletedApkFileItem.items.add(childItem);

                }

            }
            installedApkFileItem.groupsize = total_installed_apk_file;
            // Formats the hint with the number of distinct packages and the number of rows, for
            // example 2 and 5.
            installedApkFileItem.subhead = getString(
                    R.string.install_app_junk_hint,
                    install_app_pkgname.size(), installedApkFileItem.items
                            .size());

            // The group is added only if it has rows and its scan type is enabled. The deleted-app
            // group below follows the same rule.
            if (installedApkFileItem.items.size() > 0
                    && SCAN_TYPE_SET[SCAN_TYPE_APP_FILE]) {
                listItems.add(installedApkFileItem);
            }

            deletedApkFileItem.groupsize = total_deleted_apk_file;
            deletedApkFileItem.subhead = getString(
                    R.string.deleted_app_junk_hint,
                    deletedApkFileItem.items.size());


            if (deletedApkFileItem.items.size() > 0
                    && SCAN_TYPE_SET[SCAN_TYPE_UNISTALLAPP_FILE]) {

                listItems.add(deletedApkFileItem);
            }
        } catch (Exception e) {
            Log.e(TAG,
                    "error to add deletedApkFileItem,installedApkFileItem");
            e.printStackTrace();
        }

        // Group 8 is always added, with no child rows. Its size comes from the advanced scan
        // figures, and getTotalJunkSize does not include it, so it never affects the button state.
        GarbageListItem moreCleanItem = new GarbageListItem();
        moreCleanItem.grouptype = 8;
        moreCleanItem.items = new ArrayList<GarbageChildItem>();
        total_more_clean = SpeedupSettingUtils.getAdvancedExistAppFileSize()
                + SpeedupSettingUtils.getAdvancedDeletedAppFileSize();
        moreCleanItem.name = getString(R.string.DeepCleanJunkFiles);
        moreCleanItem.groupsize = total_more_clean;
        moreCleanItem.subhead = getString(R.string.group_name_clean_more);
        try {
            Drawable appIcon = getResources().getDrawable(R.drawable.kongbai);

            String itemsummery = getString(R.string.sys_garbage_subhead);

            GarbageChildItem childItem = new GarbageChildItem(
                    8, appIcon,
                    getResources().getString(R.string.DeepCleanJunkFiles),
                    itemsummery, 0, false, null);

            if (moreCleanItem.items.size() >= 0) {
                listItems.add(moreCleanItem);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        long totalsize = getTotalJunkSize();

        String expandsize = Formatter.formatFileSize(
                HeartyServiceApp.getDefault(), totalsize);

        // The one-key size is the sum of the three counted totals. The other-size offset is reset
        // to 0, so updateDisplaySize subtracts nothing during the next clean.
        one_key_clean_size = getTotalJunkSize();
        one_key_clean_othersize = 0;

        // After a clean (state above 1), a zero total moves the screen to complete, state 3. Any
        // other case, including a scan that found nothing, sets state 1.
        if (one_key_clean_size == 0 && oneKeyCleanOk > 1) {
            updateButtonDisplay(R.string.complete_lable, true);
            oneKeyCleanOk = 3;

        }
        else {

            updateButtonDisplay(R.string.btn_1tap_clean, true);
            oneKeyCleanOk = 1;
        }
        // Every type has finished at this point, so updateDisplaySize shows the real total rather
        // than an animated one.
        updateDisplaySize();

        adapterInit(listItems, R.id.quick_clear_list);

        // When the total is zero after a clean, checkCleanResult runs and the protection flag is
        // cleared. A scan that found nothing only relabels the button to complete.
        if (getTotalJunkSize() == 0) {
            updateButtonDisplay(R.string.complete_lable, true);
            if (oneKeyCleanOk == 3) {
                checkCleanResult();
                SpeedupSettingUtils.mRemoveProtection = false;
            }
        }
        else {
            updateButtonDisplay(R.string.btn_1tap_clean, true);
        }

    }

    /**
     * Builds the auto-run list, a single group of type 7. Its rows are apps that start at boot, in
     * the background, or both.
     */
    private void listViewInitExam() {
        switchClearBtnState(true);
        ic_speed.setVisibility(View.GONE);
        listItems = new ArrayList<GarbageListItem>();

        List<BackgroundAutoRunAppInfo> backgroundAutoRunAppInfos = SpeedupSettingUtils
                .getBackgroundAutoRunAppInfoList();

        GarbageListItem autoRunAppItem = new GarbageListItem();
        autoRunAppItem.grouptype = 7;
        autoRunAppItem.items = new ArrayList<GarbageChildItem>();
        autoRunAppItem.name = getString(R.string.background_auto_running_app);

        autoRunAppItem.subhead = getString(R.string.sys_garbage_subhead_click_set);

        // Counts the listed apps whose stoppedState is 0. The group size is therefore a number of
        // apps, not bytes.
        total_autorun_app = 0;
        try {
            // The lookup sits inside the single outer try, so one package that cannot be found
            // ends the loop and the whole group is left out.
            for (BackgroundAutoRunAppInfo autoRunapp : backgroundAutoRunAppInfos) {
                ApplicationInfo appInfo = packageManager
                        .getApplicationInfo(autoRunapp.packageName,
                                PackageManager.GET_META_DATA);

                String appName = packageManager
                        .getApplicationLabel(appInfo).toString();

                Drawable appIcon = packageManager
                        .getApplicationIcon(appInfo);

                String subhead;
                int size;

                int autoRunType = autoRunapp.autoRunType;
                // The row size encodes the kind of auto-run, not bytes: 3 for boot and background,
                // 1 for boot only, and 2 for any other type.
                if (autoRunapp.autoRunType == BackgroundAutoRunAppInfo.BOOTANDBACKGROUNDAUTORUN) {

                    subhead = getString(R.string.boot_startup) + " "
                            + getString(R.string.background_startup);
                    size = 3;
                }
                else if (autoRunapp.autoRunType == BackgroundAutoRunAppInfo.BOOTAUTORUN) {

                    subhead = getString(R.string.boot_startup);
                    size = 1;
                }
                else {

                    subhead = getString(R.string.background_startup);
                    size = 2;
                }

                if (autoRunapp.stoppedState == 0)
                    total_autorun_app += 1;
                GarbageChildItem childItem = new GarbageChildItem(
                        7, appIcon, appName,
                        subhead, size, false, autoRunapp);
                autoRunAppItem.items.add(childItem);
            }

            autoRunAppItem.groupsize = total_autorun_app;
            if (autoRunAppItem.items.size() > 0) {
                listItems.add(autoRunAppItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        adapterInit(listItems, R.id.quick_clear_list);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id) {
        Log.d(TAG, "onChildClick,groupPosition=" + groupPosition + ",childPosition=" + childPosition + ",id=" + id);
        GarbageListItem group = (GarbageListItem) adapter.getGroup(groupPosition);
        GarbageChildItem childItem = (GarbageChildItem) adapter
                .getChild(groupPosition, childPosition);
        Log.d(TAG, "onChildClick,childItem.type=" + childItem.childtype);
        if (1 == childItem.childtype) {
            shwoAppCacheDetailDlg(groupPosition, childPosition);
        } else if (203 == childItem.childtype) {
            AppFileInfo appFileInfo = (AppFileInfo) childItem.tag;
            List<AppFileInfo> list_file = new ArrayList<AppFileInfo>();
            long size = appFileInfo.fileSize;
            Log.d(TAG, "onChildClick,TYPE_DELETED_APK_FILE.size=" + size);
            // new File throws NullPointerException for a null path, so an entry without a path
            // opens no dialog; the exception is only printed.
            try {
                String path = appFileInfo.path;
                String name = appFileInfo.name;
                String lable = appFileInfo.lable;
                @SuppressWarnings("unused")
                File file = new File(path);
                showCacheDetailDlg(groupPosition, childPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (204 == childItem.childtype) {
            AppFileInfo appFileInfo = (AppFileInfo) childItem.tag;
            try {
                String path = appFileInfo.path;
                String name = appFileInfo.name;
                String lable = appFileInfo.lable;
                @SuppressWarnings("unused")
                File file = new File(path);
                showCacheDetailDlg(groupPosition, childPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (8 == childItem.childtype) {
            startAdvancedClean();
        }

        // Returns true for every child, so the list view never handles the tap itself.
        return true;
    }

    @Override
    public long getTotalJunkSize() {
        long totalsize = total_cache + total_deleted_apk_file
                + total_installed_apk_file;
        // A negative sum is clamped to 0.
        if (totalsize < 0)
            totalsize = 0;
        return totalsize;
    }

    @Override
    public void startAdvancedClean() {

        Intent intent = new Intent(
                "com.talletia.heartyservice.intent.action.JunkAdvancedScanActivity");
        intent.putExtra("has_scan_appfile", has_scan_appfile);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
    }

    @Override
    public void startAutoRunappManage() {
        Intent intent = null;
        // When AutoRunOldUtils.ifSupportAutorunInFrak() is true, the external auto-run manager
        // action is used; otherwise this package's BackgroundAutorunAppActivity opens.
        if (AutoRunOldUtils.ifSupportAutorunInFrak()) {
            intent = new Intent();
            intent.setAction("com.talletia.powersavemode.autorunmanager");
        }
        else {
            intent = new Intent(this, BackgroundAutorunAppActivity.class);
        }
        // FLAG_ACTIVITY_NEW_TASK starts the target in a new task rather than on top of this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    @Override
    public void oneKeyClean() {
        List<RunningProcessInfo> closeRunningprocessList = new ArrayList<RunningProcessInfo>();
        List<AppCacheInfo> clearAppCacheList = new ArrayList<AppCacheInfo>();
        List<AppFileInfo> clearAppFileList = new ArrayList<AppFileInfo>();
        List<AppFileInfo> clearDeletedAppFileList = new ArrayList<AppFileInfo>();

        long junkTotalSize = 0;

        // Cleared before each run and then filled with package names for caches and file paths for
        // files, in the order the rows are met.
        SpeedupSettingUtils.hintContent.clear();
        // Reads adapter.listItems, so rows removed or unchecked since the last build are not sent.
        for (GarbageListItem item : adapter.listItems) {

            // Only groups 1, 203 and 204 are collected; rows of any other group type are skipped.
            switch (item.grouptype) {
                case 1:
                    for (GarbageChildItem childItem : item.items) {
                        if (childItem.isChecked) {
                            AppCacheInfo appCacheInfo = (AppCacheInfo) childItem.tag;
                            clearAppCacheList.add(appCacheInfo);

                            SpeedupSettingUtils.hintContent
                                    .add(appCacheInfo.packageName);
                            junkTotalSize += appCacheInfo.cache;
                        }
                    }

                    break;
                case 203:
                    // The deleted-app total is zeroed as soon as this group is reached, before any
                    // row is read.
                    total_deleted_apk_file = 0;
                    for (GarbageChildItem childItem : item.items) {
                        if (childItem.isChecked) {
                            AppFileInfo appFileInfo = (AppFileInfo) childItem.tag;
                            clearDeletedAppFileList.add(appFileInfo);

                            SpeedupSettingUtils.hintContent
                                    .add(appFileInfo.path);
                            junkTotalSize += appFileInfo.fileSize;
                            Log.d(TAG, "oneKeyClean,TYPE_DELETED_APK_FILE.size="
                                    + appFileInfo.fileSize
                                    + ",path="
                                    + appFileInfo.path);
                        }
                    }

                    break;
                case 204:

                    for (GarbageChildItem childItem : item.items) {
                        if (childItem.isChecked) {
                            AppFileInfo appFileInfo = (AppFileInfo) childItem.tag;
                            clearAppFileList.add(appFileInfo);
                            junkTotalSize += appFileInfo.fileSize;
                            SpeedupSettingUtils.hintContent
                                    .add(appFileInfo.path);
                            Log.d(TAG, "oneKeyClean,TYPE_DELETED_APK_FILE.size="
                                    + appFileInfo.fileSize
                                    + ",path="
                                    + appFileInfo.path);
                        }

                    }

                    break;
            }
        }
        // If nothing is selected, a toast asks the user to check items, and no state changes.
        if (closeRunningprocessList.size() + clearAppCacheList.size()
                + clearAppFileList.size() + clearDeletedAppFileList.size() == 0) {
            Toast.makeText(this,
                    getString(R.string.unlock_the_items_to_be_cleaned), Toast.LENGTH_SHORT)
                    .show();
        }
        else {
            // With no service bound, the clean is only logged, and the screen state stays as it
            // was.
            if (mISpeedUpService == null) {
                Log.e(TAG, "mISpeedUpService == null");
            }
            else {
                singleClean = false;

                SpeedupSettingUtils.stopScanOrClean = false;

                junk_scan_progress_frame.setVisibility(View.VISIBLE);
                // Collapses the group whose index is held in sign.
                mListView.collapseGroup(sign);

                progressIndex = 0;
                junk_scan_progress.setProgress(progressIndex);

                // State 2 makes the callbacks rebuild with listViewInit and makes
                // updateDisplaySize count down.
                oneKeyCleanOk = 2;
                updateButtonDisplay(R.string.stop_lable, false);
                // The animated size starts at the sum of the selected rows. For example, caches of
                // 300 and files of 700 start the display at 1000.
                faketotalsize = junkTotalSize;
                try {
                    // Each flag is set from whether that type has anything to clear, so only the
                    // types actually sent stay pending for their callbacks.
                    if (closeRunningprocessList.size() > 0) {
                        isScanningOfType[SCAN_TYPE_RUNNING_PROCESS] = true;
                        mISpeedUpService
                                .closeRunningProcess(closeRunningprocessList);
                    }
                    else {
                        isScanningOfType[SCAN_TYPE_RUNNING_PROCESS] = false;
                    }
                    if (clearAppCacheList.size() > 0) {
                        isScanningOfType[SCAN_TYPE_APP_CACHE] = true;
                        mISpeedUpService.clearAppCache(clearAppCacheList);
                    }
                    else {
                        isScanningOfType[SCAN_TYPE_APP_CACHE] = false;
                    }
                    // The file flags are set from the two lists separately, before they are merged
                    // below, so the 101 and 100 callbacks can each clear their own flag.
                    if (clearAppFileList.size() > 0) {
                        isScanningOfType[SCAN_TYPE_APP_FILE] = true;
                    }
                    else {
                        isScanningOfType[SCAN_TYPE_APP_FILE] = false;
                    }
                    if (clearDeletedAppFileList.size() > 0) {
                        isScanningOfType[SCAN_TYPE_UNISTALLAPP_FILE] = true;
                    }
                    else {
                        isScanningOfType[SCAN_TYPE_UNISTALLAPP_FILE] = false;
                    }
                    // Deleted-app files are appended to the installed-app list, so one
                    // clearAppFile call covers both groups.
                    for (AppFileInfo appfileinfo : clearDeletedAppFileList) {
                        clearAppFileList.add(appfileinfo);
                    }

                    if (clearAppFileList.size() > 0) {
                        mISpeedUpService.clearAppFile(clearAppFileList);
                        isAllClean = true;
                    }

                    updateDisplaySize();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Loads the running clean total saved under total_junk_clean_key.
                last_total_clean_size = SettingUtils.getLongSetting(this,
                        "total_junk_clean_key", 0);


                ic_speed.setVisibility(View.VISIBLE);
                ic_speed.startAnimation(animation);
                // Message 2 is the clean-phase size tick, removed again by listViewInit.
                mHandler.sendEmptyMessageDelayed(2, updateSizeInterval);
            }
        }
    }

    @Override
    public View getPinnedHeader() {
        return null;
    }

    /**
     * Shows one app's cache size in the shared process dialog layout, with the process-only
     * controls hidden. The clean button clears just that entry.
     */
    private void shwoAppCacheDetailDlg(final int groupPosition,
            final int childPosition) {
        String msg = null;
        Long filesize = 0L;

        GarbageListItem group = (GarbageListItem) adapter.getGroup(groupPosition);
        final GarbageChildItem childItem = (GarbageChildItem) adapter
                .getChild(groupPosition, childPosition);
        final AppCacheInfo appCacheInfo = (AppCacheInfo) childItem.tag;
        filesize = appCacheInfo.cache;
        String appPath = Formatter.formatFileSize(
                HeartyServiceApp.getDefault(), filesize);
        msg = getString(R.string.file_info_size, appPath);

        String appName = null;
        Drawable appIcon = null;
        // If the package is gone, the dialog still opens, with a null title and icon.
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(
                    appCacheInfo.packageName,
                    PackageManager.GET_META_DATA);
            appName = packageManager.getApplicationLabel(appInfo).toString();
            appIcon = packageManager.getApplicationIcon(appInfo);
        } catch (PackageManager.NameNotFoundException e2) {
            e2.printStackTrace();
        }

        final LinearLayout view = (LinearLayout) getLayoutInflater().inflate(
                R.layout.process_detail_dialog, null);
        final AlertDialog detailDialog = new AlertDialog.Builder(this)
                .create();
        detailDialog.setIcon(appIcon);
        detailDialog.setTitle(appName);
        detailDialog.setView(view);


        TextView process_ram = (TextView) view.findViewById(R.id.process_ram);

        ImageView task_uninstall_icon = (ImageView) view
                .findViewById(R.id.task_uninstall_icon);
        TextView unistalltext = (TextView) view.findViewById(R.id.unistalltext);
        LinearLayout ignore_forcestop = (LinearLayout) view
                .findViewById(R.id.ignore_forcestop);

        ignore_forcestop.setVisibility(View.GONE);
        task_uninstall_icon.setVisibility(View.GONE);
        unistalltext.setVisibility(View.GONE);


        process_ram.setText(msg);
        detailDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                            int i) {
                    }
                });
        // Sends a one-item clear request and removes the row even if the remote call throws. With
        // no service bound, neither happens.
        detailDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.clean),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                            int i) {
                        try {
                            if (mISpeedUpService != null) {

                                List<AppCacheInfo> clearList = new ArrayList<AppCacheInfo>();
                                clearList.add(appCacheInfo);
                                try {
                                    mISpeedUpService.clearAppCache(clearList);
                                } catch (RemoteException e) {

                                    e.printStackTrace();
                                }
                                adapter.removeViewInList(groupPosition,
                                        childPosition);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                });

        detailDialog.show();
        // The custom style is applied after show().
        setCustomAlertDialogStyle(detailDialog);
    }

    /**
     * Shows a running process with options to uninstall it, add it to the whitelist, open its
     * system details, or close it. Every option dismisses the dialog, except the clean and cancel
     * buttons, which close it themselves.
     */
    private void showProcessDetailDlg(final int groupPosition,
            final int childPosition) {
        String msg = "";

        GarbageListItem group = (GarbageListItem) adapter.getGroup(groupPosition);
        final GarbageChildItem childItem = (GarbageChildItem) adapter
                .getChild(groupPosition, childPosition);
        final RunningProcessInfo runningProcessInfo = (RunningProcessInfo) childItem.tag;

        String appName = null;
        Drawable appIcon = null;
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(
                    runningProcessInfo.packageName,
                    PackageManager.GET_META_DATA);
            appName = packageManager.getApplicationLabel(appInfo).toString();
            appIcon = packageManager.getApplicationIcon(appInfo);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        final LinearLayout view = (LinearLayout) getLayoutInflater().inflate(
                R.layout.process_detail_dialog, null);
        final AlertDialog detailDialog = new AlertDialog.Builder(this)
                .create();
        detailDialog.setIcon(appIcon);
        detailDialog.setTitle(appName);
        detailDialog.setView(view);

        ImageView task_uninstall_icon = (ImageView) view
                .findViewById(R.id.task_uninstall_icon);
        TextView unistalltext = (TextView) view.findViewById(R.id.unistalltext);

        TextView process_ram = (TextView) view.findViewById(R.id.process_ram);
        TextView ignorehint = (TextView) view.findViewById(R.id.ignorehint);
        TextView forcestop = (TextView) view.findViewById(R.id.forcestop);

        process_ram.setText(msg);
        ignorehint.setText(Html.fromHtml(getString(R.string.pm_longclick_ignore)));
        forcestop.setText(Html.fromHtml(getString(R.string.pm_task_detail_force_stop)));

        boolean isSystemApp = StandardInterfaceUtils.isSystemApp(this,
                runningProcessInfo.packageName);

        // The uninstall icon and text are hidden for system apps, so only user apps offer
        // uninstall.
        if (isSystemApp) {
            task_uninstall_icon.setVisibility(View.GONE);
            unistalltext.setVisibility(View.GONE);
        }
        else {
            task_uninstall_icon.setVisibility(View.VISIBLE);
            unistalltext.setVisibility(View.VISIBLE);
        }
        unistalltext.setText(Html.fromHtml(getString(R.string.uninstall_apk)));

        unistalltext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                StandardInterfaceUtils
                        .uninstallApp(runningProcessInfo.packageName);

                detailDialog.dismiss();
            }
        });

        ignorehint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The package is added to the whitelist first. If the label lookup then fails, the
                // row stays in place and the toast shows an empty name.
                StratigyParser.getInstance().addWhiteApp(runningProcessInfo.packageName);
                String appName = "";
                try {
                    ApplicationInfo appInfo = packageManager
                            .getApplicationInfo(
                                    runningProcessInfo.packageName,
                                    PackageManager.GET_META_DATA);
                    appName = packageManager
                            .getApplicationLabel(appInfo).toString();

                    SpeedupSettingUtils
                            .removeRunningProcessList(runningProcessInfo);
                    adapter.removeViewInList(groupPosition, childPosition);
                } catch (PackageManager.NameNotFoundException e1) {
                    e1.printStackTrace();
                }

                Toast.makeText(SpeedupMainActivity.this, getString(R.string.pm_ignore_tip, appName), Toast.LENGTH_SHORT)
                        .show();

                detailDialog.dismiss();
            }
        });

        forcestop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the system's app details page for the package.
                StandardInterfaceUtils.showInstalledAppDetails(
                        SpeedupMainActivity.this,
                        runningProcessInfo.packageName);

                detailDialog.dismiss();
            }
        });


        detailDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface,
                            int i) {
                    }
                });
        detailDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.clean),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                            int i) {
                        try {
                            if (mISpeedUpService != null) {
                                // Reads the process from the row tag again and sends a one-item
                                // close request. The row is removed even if that call throws.
                                RunningProcessInfo runningProcessInfo = (RunningProcessInfo) childItem.tag;
                                List<RunningProcessInfo> closeList = new ArrayList<RunningProcessInfo>();
                                closeList.add(runningProcessInfo);
                                try {
                                    mISpeedUpService
                                            .closeRunningProcess(closeList);
                                } catch (RemoteException e) {

                                    e.printStackTrace();
                                }
                                adapter.removeViewInList(groupPosition,
                                        childPosition);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                });

        detailDialog.show();
        setCustomAlertDialogStyle(detailDialog);
    }

    @Override
    void updateDisplaySize() {
        long totalsize = 0;
        if (oneKeyCleanOk == 2) {
            totalsize = getTotalJunkSize() - one_key_clean_othersize;
        }
        else {
            totalsize = getTotalJunkSize();
        }

        String totalsizestr = Formatter.formatFileSize(
                HeartyServiceApp.getDefault(), totalsize);
        String fakesizestr = "";
        if (!isScanOrCleanFinished()) {
            long faketotalsizenew = 0;
            if (oneKeyCleanOk == 2) {
                // Cleaning step. With total 1000 and fake 1000, the step gives 999, the 99% cap
                // gives 990, and fake becomes 990; after that it drops by total/1000, so 989 and
                // so on. If fake falls under a tenth of the total, the 60% value is not lower, so
                // it stops there.
                faketotalsizenew = faketotalsize - totalsize / 1000;
                if (totalsize == 0 || faketotalsize < 0)
                    faketotalsizenew = 0;
                if (faketotalsize < 1 * totalsize / 10)
                    faketotalsizenew = 6 * totalsize / 10;
                else if (faketotalsize > 99 * totalsize / 100)
                    faketotalsizenew = 99 * totalsize / 100;

                // The new value is kept only if it is lower, so the count never rises during a
                // clean.
                if (faketotalsizenew < faketotalsize) {
                    faketotalsize = faketotalsizenew;
                }
            }
            else {
                // Scanning step. With total 1000 and fake 0, the 60% floor gives 600. Later calls
                // add 10 each (610, 620 and so on) until fake passes 990, after which it is held
                // at or just above the total.
                faketotalsizenew = faketotalsize + totalsize / 100;
                if (faketotalsize > totalsize)
                    faketotalsizenew = totalsize;
                else if (faketotalsize > 99 * totalsize / 100)
                    faketotalsizenew = 99 * totalsize / 100;
                else if (faketotalsize < 6 * totalsize / 10)
                    faketotalsizenew = 6 * totalsize / 10;
                else if (faketotalsize < 0)
                    faketotalsizenew = 0;
                // The new value is kept only if it is higher, so the count never falls during a
                // scan.
                if (faketotalsizenew > faketotalsize) {
                    faketotalsize = faketotalsizenew;
                }
            }
            fakesizestr = Formatter.formatFileSize(
                    HeartyServiceApp.getDefault(), faketotalsize);
        }
        // fakesizestr is filled only while work is unfinished, so a finished screen shows the real
        // formatted total.
        if (!TextUtils.isEmpty(fakesizestr))
            totalsizestr = fakesizestr;
        displaySize_unit(totalsizestr);
    }

    /**
     * Receives the service's scan and clean reports. Each report clears its type flag under lock
     * and posts the list rebuild to mHandler instead of changing views inside the callback.
     */
    private ISpeedUpCallBack mISpeedUpCallBack = new SpeedUpCallbackAdapter() {
        @Override
        public void UpdateRunningProcessList(
                List<RunningProcessInfo> runningProcessList, long freeMemory, int state)
                throws RemoteException {

            // In a single-item clean, the callback only sends message 3 and leaves the flags and
            // the list as they are.
            if (singleClean)
                mHandler.sendEmptyMessageDelayed(3, 0);
            else {
                synchronized (lock) {
                    isScanningOfType[SCAN_TYPE_RUNNING_PROCESS] = false;
                }
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        // In state 1, the full list is built only when this was the last pending
                        // type; otherwise the placeholder list is shown. In the clean phase,
                        // listViewInit itself returns early until every type is done.
                        if (oneKeyCleanOk == 1) {
                            if (isScanOrCleanFinished()) {
                                listViewInit();
                            }
                            else {
                                listViewFirstInit();
                            }
                            // Moves the progress up to the next multiple of 250. For example, 130
                            // gains 120 to reach 250, and 250 gains a full 250 to reach 500.
                            int value = 250 - progressIndex % 250;
                            progressIndex = progressIndex + value;
                        }
                        else {
                            int value = 250 - progressIndex % 250;
                            progressIndex = progressIndex + value;
                            listViewInit();
                        }
                    }
                });
            }
        }

        @Override
        public void UpdateScanProgress(int scanTyoe, String content,
                long filesize, int isCleaning) throws RemoteException {
        }

        @Override
        public void UpdateAppCacheList(List<AppCacheInfo> mAppCahceList)
                throws RemoteException {

            // The cache total is read from SpeedupSettingUtils rather than added up from the list
            // passed in.
            total_cache = SpeedupSettingUtils.getAppCache();
            Log.e(TAG, "UpdateAppCacheList, total_cache=" + total_cache);
            if (singleClean) {
                mHandler.sendEmptyMessageDelayed(3, 0);
            }
            else {
                synchronized (lock) {
                    isScanningOfType[SCAN_TYPE_APP_CACHE] = false;
                }
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        if (oneKeyCleanOk == 1) {

                            if (isScanOrCleanFinished()) {
                                listViewInit();
                            }
                            else {
                                listViewFirstInit();
                            }

                            int value = 250 - progressIndex % 250;
                            progressIndex = progressIndex + value;
                        }
                        else {

                            int value = 250 - progressIndex % 250;
                            progressIndex = progressIndex + value;
                            listViewInit();
                        }
                    }
                });
            }

        }

        @Override
        public void UpdateAppFileList(List<AppFileInfo> mAppFileList, int type)
                throws RemoteException {

            // Both file totals are read from SpeedupSettingUtils before the type decides what is
            // refreshed, so they update even when no rebuild follows.
            total_installed_apk_file = SpeedupSettingUtils.getStandardExistAppFileSize();
            total_deleted_apk_file = SpeedupSettingUtils.getStandardDeletedAppFileSize();

            Log.e(TAG, "UpdateAppFileList, type=" + type + "total_installed_apk_file=" + total_installed_apk_file
                    + ", total_deleted_apk_file=" + total_deleted_apk_file + ", total_more_clean=" + total_more_clean);
            synchronized (lock) {

                // Types 102 and 103 change no flag and post no rebuild. A single-item clean only
                // sends message 3.
                if (type == 102
                        || type == 103
                        || singleClean) {
                    if (singleClean)
                        mHandler.sendEmptyMessageDelayed(
                                3, 0);
                }
                else {

                    synchronized (lock) {
                        // Type 101 finishes the installed-app file type, type 100 the deleted-app
                        // file type, and any other type finishes both.
                        if (type == 101) {
                            isScanningOfType[SCAN_TYPE_APP_FILE] = false;
                            Log.e(TAG,
                                    "UpdateAppFileList, isScanningOfType[2]="
                                            + isScanningOfType[SCAN_TYPE_APP_FILE]);
                        }
                        else if (type == 100) {
                            isScanningOfType[SCAN_TYPE_UNISTALLAPP_FILE] = false;
                            Log.e(TAG,
                                    "UpdateAppFileList, isScanningOfType[3]="
                                            + isScanningOfType[SCAN_TYPE_UNISTALLAPP_FILE]);
                        }
                        else {
                            isScanningOfType[SCAN_TYPE_APP_FILE] = false;
                            isScanningOfType[SCAN_TYPE_UNISTALLAPP_FILE] = false;
                        }
                        // has_scan_appfile becomes 1 only when both file flags are clear, and
                        // nothing here sets it back to 0.
                        if (!isScanningOfType[SCAN_TYPE_APP_FILE]
                                && !isScanningOfType[SCAN_TYPE_UNISTALLAPP_FILE]) {
                            has_scan_appfile = 1;

                        }
                    }
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (oneKeyCleanOk == 1) {
                                if (isScanOrCleanFinished()) {
                                    listViewInit();
                                }
                                else {

                                    listViewFirstInit();
                                }

                                int value = 250 - progressIndex % 250;
                                progressIndex = progressIndex + value;
                            }
                            else {
                                // In the clean phase this callback advances the progress to the
                                // next multiple of 500. For example, 250 becomes 500 and 500
                                // becomes 1000.
                                int halftime = 500;
                                int value = halftime - progressIndex % halftime;
                                progressIndex = progressIndex + value;

                                listViewInit();
                            }
                        }
                    });
                }
            }
        }
    };
}
