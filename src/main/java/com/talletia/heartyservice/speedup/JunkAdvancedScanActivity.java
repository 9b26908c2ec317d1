/*
 * Runs the deep junk scan screen. It binds to a speed-up service, asks it to list system garbage
 * and leftover app files, and takes the results through a callback object. It then swaps a
 * placeholder expandable list for a five-page tab pager covering cache, packages, music, pictures
 * and videos. Category sizes always come from the static SpeedupSettingUtils store, which the
 * service fills. The isScanningOfType flags record which scan or clean kinds are still pending,
 * and the base class's isScanOrCleanFinished chooses between the tabs and the placeholder list.
 * One-tap clean collects checked items from every page, subtracts their sizes, sends a single list
 * to the service, and checkCleanResult closes the cycle.
 */
package com.talletia.heartyservice.speedup;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import androidx.viewpager.widget.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.common.datatype.SysGarbageFileInfo;
import com.talletia.heartyservice.common.ui.TabPageIndicator;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.intercept.Common.CommonFragmentAdapter;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.micode.fileexplorer.FileExplorerTabActivity;

import com.talletia.heartyservice.common.ui.ThemeUtils;
/**
 * Implements ListViewBtnOnClickCallback so each page adapter can route its button clicks back
 * here. The activity re-registers itself on the adapter of whichever page is current, both in
 * tabFragmentInit and in the pager listener.
 */
public class JunkAdvancedScanActivity extends BaseAdvancedScanActivity implements ListViewBtnOnClickCallback {
    private View mSelectAllBtn;
    private static final String TAG = "JunkAdvancedScanActivity";
    private ViewPager mViewPager;

    /**
     * The five page fragments are created together in tabViewFirstInit and stay null before the
     * first switch to tabs. That is why getSelectedItemCount, oneKeyClean and giveUpTouchEvent
     * check each one for null first.
     */
    private AdvancedCacheFragment mCacheFragment;
    private AdvancedPackageFragment mPackageFragment;
    private AdvancedMusicFragment mMusicFragment;
    private AdvancedPictureFragment mPictureFragment;
    private AdvancedVideoFragment mVideoFragment;

    /**
     * These indices address both SCAN_TYPE_SET and isScanningOfType, so they must stay dense from
     * 0 and below SCAN_TYPE_SET.length. There are six kinds, and both arrays have six entries.
     */
    private static final int SCAN_TYPE_BiGFILE = 0;
    private static final int SCAN_TYPE_DELETEAPP_FILE = 1;
    private static final int SCAN_TYPE_INTALLAPP_FILE = 2;
    private static final int SCAN_TYPE_SYS_JUNK_ADVANCED = 3;
    private static final int SCAN_TYPE_SYS_TEMP_FILE = 4;
    private static final int SCAN_TYPE_APK = 5;
    // 设置是否开启具体的项目的扫描
    private static final boolean[] SCAN_TYPE_SET = {
            true,
            true,
            true,
            true,
            true,
            true,
    };

    /**
     * The aggregate detail dialogs list paths until a post-incremented counter passes this value.
     * Tracing count++ > 10 from 0: the check first succeeds after the 12th path is appended, so at
     * most 12 paths are shown before the etc string.
     */
    private final static int MAX_DETAIL_COUNT = 10;
    /**
     * Holds the animated size shown while a scan or clean runs. onServiceConnected resets it to 0,
     * oneKeyClean seeds it with the remaining total, and updateDisplaySize moves it toward the
     * real total: only upward during a scan and only downward during a clean.
     */
    private long faketotalsize = 0;

    private OnAllBtnClickListener mAllBtnClickListener;
    
    /**
     * Comes from the launching intent's "has_scan_appfile" extra and defaults to 0. A value of 1
     * clears the two app-file pending flags in onCreate and stops onServiceConnected from
     * requesting listAppFile again.
     */
    private int has_scan_appfile = 0;

    /**
     * Listener for a select-all button. The activity only stores it through
     * setAllBtnClickListener.
     */
    public static interface OnAllBtnClickListener {
        public void onAllBtnClick(View btnView, boolean checked);
    }

    /**
     * Non-null only between bindService in onCreate and stopService. stopService nulls it in a
     * finally block, so the unbind happens at most once.
     */
    private ServiceConnection mSpeedUpServiceConnection = null;
    private class SpeedUpServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mISpeedUpService = ISpeedUpService.Stub.asInterface(service);
            // The service reports single-item cleans and full scans through the same callbacks, so
            // singleClean must start false for results to take the scan path.
            singleClean = false;
            faketotalsize = 0 ;
            SpeedupSettingUtils.stopScanOrClean = false;
            install_app_pkgname.clear();
            try {
                // The callback is registered before any listing request, so results reported by
                // the service reach mISpeedUpCallBack rather than being lost.
                mISpeedUpService.registerCallBack(mISpeedUpCallBack);
                // Queues handler message 1 after updateSizeInterval. onPause removes it with
                // removeMessages(1).
                mHandler.sendEmptyMessageDelayed(1, updateSizeInterval);
                Log.d(TAG, " jdoe debug onServiceConnected ,has_scan_appfile=" + has_scan_appfile);
                // 专清5分钟内不进行重复扫描，直接使用已有的扫描结果.
                if (SpeedupSettingUtils.lastAdvancedScanTime != 0 && SpeedupSettingUtils.lastAdvancedScanTime >= System.currentTimeMillis() - 300000) {
                    // Reuse path: no service calls are made, and every category total is read back
                    // from the store exactly as the callbacks would read it.
                    total_installed_apk_file_advanced = SpeedupSettingUtils.getAdvancedExistAppFileSize();// deletedapk_installapp
                    total_deleted_apk_file_advanced = SpeedupSettingUtils.getAdvancedDeletedAppFileSize();// deletedapk_deletedapp
                    total_big_file = SpeedupSettingUtils.getBigFileSize();
                    total_system_junk_advanced = SpeedupSettingUtils.getAppLogFileSize() + SpeedupSettingUtils.getBlankFileSize()
                            + SpeedupSettingUtils.getUselessFileSize(); // system junk
                    temp_file_size = SpeedupSettingUtils.getTmpFileSize();
                    // The store keeps three APK size entries, and their sum is the package total.
                    // For example, 10 + 20 + 5 MB gives 35 MB.
                    total_apk_size = SpeedupSettingUtils.getSDcardApkSize()[0] + SpeedupSettingUtils.getSDcardApkSize()[1]
                            + SpeedupSettingUtils.getSDcardApkSize()[2];
                    total_music_size = SpeedupSettingUtils.getMusicFileSize();
                    total_picture_size = SpeedupSettingUtils.getmImageJunkSize();
                    total_video_size = SpeedupSettingUtils.getAdvancedVideoSize();
                    // 50MB
                    if (getTotalJunkSize() > 52428800L) {
                        updateBackgroundColor(3, 800, 0L);
                    } else {
                        updateBackgroundColor(1, 800, 0L);
                    }
                    // No callback follows on this path, so the tabs are built directly from the
                    // stored results.
                    tabViewInit();
                } else {
                    // The timestamp is stamped before the requests go out, so any re-entry within
                    // five minutes takes the reuse branch even while this scan is still running.
                    SpeedupSettingUtils.lastAdvancedScanTime = System.currentTimeMillis();
                    // 系统垃圾文件的扫描;
                    if (SCAN_TYPE_SET[SCAN_TYPE_SYS_TEMP_FILE]) {
                        // The stored APK list and big-file list are emptied before listing, so the
                        // new results replace the old entries instead of adding to them.
                        SpeedupSettingUtils.clearSDcardApktoList();
                        SpeedupSettingUtils.clearSysGarbage_bigfile();
                        mISpeedUpService.listSysGarbage();
                    }
                    // 卸载残余文件和不存在文件的扫描;
                    if (SCAN_TYPE_SET[SCAN_TYPE_DELETEAPP_FILE] && has_scan_appfile == 0) {
                        // The stored leftover list is emptied before listAppFile.
                        // UpdateAppFileList then reads the new totals from the store.
                        SpeedupSettingUtils.clearAdvancedAppFileInfoList();
                        mISpeedUpService.listAppFile(null);
                    }
                    
                }
                
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            if (mISpeedUpService != null) {
                try {
                    mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mISpeedUpService = null;
        }
    }

    /**
     * Receives results from the service. Pending flags and progressIndex are changed under lock,
     * and all view work is posted to mHandler instead of being done inside the callback.
     */
    private ISpeedUpCallBack mISpeedUpCallBack = new SpeedUpCallbackAdapter() {
        @Override
        public void UpdateAppFileList(java.util.List<AppFileInfo> appFileList, int apptype)
                throws RemoteException {
            total_installed_apk_file_advanced = SpeedupSettingUtils.getAdvancedExistAppFileSize();// deletedapk_installapp
            total_deleted_apk_file_advanced = SpeedupSettingUtils.getAdvancedDeletedAppFileSize();// deletedapk_deletedapp
            Log.d(TAG, "UpdateAppFileList ");
            synchronized (lock) {
                if (apptype == 102
                        || apptype == 103
                        || singleClean) {
                    if (singleClean) {
                        mHandler.sendEmptyMessageDelayed(3, 0L);
                    }
                } else {
                    // oneKeyCleanOk 2 marks a one-tap clean in progress. One reply then ends every
                    // pending kind at once, because the clean went out as a single request.
                    if (oneKeyCleanOk == 2) {
                        for (int index = 0; index < isScanningOfType.length; index++) {
                            isScanningOfType[index] = false;
                        }
                    } else {
                        // This re-enters the same lock the thread already holds. Java monitors are
                        // reentrant, so the nested block cannot block itself.
                        synchronized (lock) {
                            // Type 101 ends the installed-app kind and type 100 ends the
                            // deleted-app kind. Any other type ends both.
                            if (apptype == 101) {
                                isScanningOfType[SCAN_TYPE_INTALLAPP_FILE] = false;
                                Log.e(TAG,"UpdateAppFileList, isScanningOfType[2]="+isScanningOfType[SCAN_TYPE_INTALLAPP_FILE]);
                            } else if (apptype == 100) {
                                isScanningOfType[SCAN_TYPE_DELETEAPP_FILE] = false;
                                Log.e(TAG,"UpdateAppFileList, isScanningOfType[1]="+isScanningOfType[SCAN_TYPE_DELETEAPP_FILE]);
                            } else {
                                isScanningOfType[SCAN_TYPE_INTALLAPP_FILE] = false;
                                isScanningOfType[SCAN_TYPE_DELETEAPP_FILE] = false;
                            }
                        }
                    }

                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            synchronized (lock) {
                                // Rounds progress up to the next multiple of 250. For example, 310
                                // gives temp = 250 - 60 = 190, so progress becomes 500. A value
                                // already at 500 moves on to 750.
                                int temp = 250 - progressIndex % 250;
                                progressIndex = progressIndex + temp;
                            }
                            // Once nothing is pending the pager replaces the list. Until then the
                            // placeholder list is rebuilt so it shows the refreshed total.
                            if (isScanOrCleanFinished()) {
                                tabViewInit();
                            } else {
                                listViewFirstInit();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void UpdateSysGarbageFile(java.util.List<SysGarbageFileInfo> sysGarbageList)
                throws RemoteException {
            total_big_file = SpeedupSettingUtils.getBigFileSize();
            total_system_junk_advanced = SpeedupSettingUtils.getAppLogFileSize() + SpeedupSettingUtils.getBlankFileSize()
                    + SpeedupSettingUtils.getUselessFileSize(); // system junk
            temp_file_size = SpeedupSettingUtils.getTmpFileSize();
            total_apk_size = SpeedupSettingUtils.getSDcardApkSize()[0] + SpeedupSettingUtils.getSDcardApkSize()[1]
                    + SpeedupSettingUtils.getSDcardApkSize()[2];
            total_music_size = SpeedupSettingUtils.getMusicFileSize();
            total_picture_size = SpeedupSettingUtils.getmImageJunkSize();
            total_video_size = SpeedupSettingUtils.getAdvancedVideoSize();
            // During a single-item clean the reply only triggers message 3. The scan flags and
            // progress are left alone.
            if (singleClean) {
                mHandler.sendEmptyMessageDelayed(3, 0L);
            } else {
                synchronized (lock) {
                    int temp = 250 - progressIndex % 250;
                    progressIndex = progressIndex + temp;
                    isScanningOfType[SCAN_TYPE_SYS_JUNK_ADVANCED] = false;
                    isScanningOfType[SCAN_TYPE_BiGFILE] = false;
                    isScanningOfType[SCAN_TYPE_SYS_TEMP_FILE] = false;
                    isScanningOfType[SCAN_TYPE_APK] = false;

                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG,"JunkAdvancedScanActivity isScanOrCleanFinished():2-"+isScanOrCleanFinished());
                        if (isScanOrCleanFinished()) {
                            tabViewInit();
                        } else {
                            listViewFirstInit();
                        }
                    }

                });
            }
        }
    }; // SpeedUpCallbackAdapter()

    /**
     * Read only through IsSpinnerActionBar. Nothing in this class sets it to false, and while it
     * is true the package-selection clearing in onPageScrolled is skipped.
     */
    private boolean mIsSpinnerActionBar = true;
    private View mCustomViewGroupNull = null;

    private View mSelectAllActionBar = null;

    @Override
    protected void setAllTheme() {
        switch (currentTheme) {
            case 0:
                setTheme(R.style.HeartyService2NoActionBarTabBlue);
                break;
            case 1:
                setTheme(R.style.HeartyService2NoActionBarTabGold);
                break;
            case 2:
                setTheme(R.style.HeartyService2NoActionBarTabGreen);
                break;
            case 3:
                setTheme(R.style.HeartyService2NoActionBarTabPurple);
                break;
            default:
                break;
        }
    }

    public void setAllBtnClickListener(OnAllBtnClickListener listener) {
        mAllBtnClickListener = listener;
    }

    public boolean IsSpinnerActionBar() {
        return mIsSpinnerActionBar;
    }

    public void setActionBarSelectAll(boolean selectAll) {
        mSelectAllBtn.setSelected(selectAll);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        advanced_clean_tab = (LinearLayout) findViewById(R.id.advanced_clean_tab);

        initActionBar();

        size_hint_tv.setText(R.string.adv_total_size_s);
        // The flags are sized from SCAN_TYPE_SET. An enabled kind becomes pending only when no
        // scan ran in the last five minutes. For example, a scan 2 minutes ago leaves every flag
        // false, while one 6 minutes ago sets all six to true.
        isScanningOfType = new boolean[SCAN_TYPE_SET.length];
        for (int index = 0; index < isScanningOfType.length; index++) {
            if (!SCAN_TYPE_SET[index]) {
                isScanningOfType[index] = false;
            } else if (SpeedupSettingUtils.lastAdvancedScanTime == 0
                    || SpeedupSettingUtils.lastAdvancedScanTime < System.currentTimeMillis() - 300000) {
                isScanningOfType[index] = true;
            }
        }

        // 专清扫描中，有扫描卸载残留的操作，如果先前扫描过了，就不会进行占用扫描时间的重复扫描卸载残留的操作.
        has_scan_appfile = getIntent().getIntExtra("has_scan_appfile", 0);
        Log.d(TAG,"onCreate, has_scan_appfile="+has_scan_appfile);
        // The leftover kinds were already scanned before this screen opened, so their flags are
        // cleared to match the skipped listAppFile request.
        if (has_scan_appfile == 1){
            isScanningOfType[SCAN_TYPE_INTALLAPP_FILE]= false;
            isScanningOfType[SCAN_TYPE_DELETEAPP_FILE]= false;
        }
        
        // Binds only when no interface is held yet. The package name makes the action intent
        // explicit, which bindService requires on current Android, and BIND_AUTO_CREATE starts the
        // service if it is not running.
        if (mISpeedUpService == null) {
            mSpeedUpServiceConnection = new SpeedUpServiceConnection();
            // bind SpeedUpService
            Intent intentSpeedUpService = new Intent("com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
            intentSpeedUpService.setPackage("com.talletia.heartyservice");
            bindService(intentSpeedUpService, mSpeedUpServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The placeholder list and hint are shown at once. The tabs appear only after the
        // callbacks, or the reuse path, call tabViewInit.
        scanHintTextview.setText(R.string.adv_junk_tips_1);
        title.setText(R.string.DeepCleanJunkFiles);
        listViewFirstInit();
        // 记录最近一次专清扫描的时间戳.
        SettingUtils.putLongSetting(this, "lastAdvancedScanTime",
                    System.currentTimeMillis());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "currentFragIndex =" + currentFragIndex);
        tabFragmentInit();

        try {
            if (mISpeedUpService != null) {
                try {
                    mISpeedUpService.registerCallBack(mISpeedUpCallBack);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
        if (isContinuousScan()) {
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeMessages(1);
        mHandler.removeMessages(2);
        if (mPictureFragment != null && mPictureFragment.adapter != null)
            mPictureFragment.adapter.restoreButtonSize();
        if (mVideoFragment != null && mVideoFragment.adapter != null)
            mVideoFragment.adapter.restoreButtonSize();
        try {
            if (mISpeedUpService != null) {
                try {
                    mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
        SpeedupSettingUtils.stopScanOrClean = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopService();
        SpeedupSettingUtils.stopScanOrClean = false;

    }

    /**
     * Unregisters the callback before unbinding, and swallows any exception from either call. The
     * finally block nulls the connection so that repeated calls do nothing.
     */
    private void stopService() {
        if (mSpeedUpServiceConnection != null) {
            try {
                if (mISpeedUpService != null) {
                    try {
                        mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                unbindService(mSpeedUpServiceConnection);
            } catch (Exception e) {
            } finally {
                mSpeedUpServiceConnection = null;
            }
        }
    }

    /**
     * The action bar background is recoloured only when the config flag is on. currentColorId
     * keeps the chosen colour so tabViewInit can give the tab indicator the same background.
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            if (this.getResources().getBoolean(R.bool.config_mifavor_3_0_enable)) {
                HeartyServiceApp mApplication = (HeartyServiceApp) getApplication();
                int colorBackground = ThemeUtils.getCurrentColorId(mApplication);
                if (colorBackground != -1) {
                    actionBar.setBackgroundDrawable(getResources().getDrawable(colorBackground));
                    currentColorId = colorBackground;
                } else {
                    actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green_mf_3_0));
                    currentColorId = R.color.green_mf_3_0;
                }
            }
        }
    }

    @Override
    public void listViewFirstInit() {
        listItems = new ArrayList<GarbageListItem>();
        updateButtonDisplay(R.string.stop_lable, false, 0);
        GarbageListItem bigfileItem = new GarbageListItem();
        bigfileItem.grouptype = 5;
        bigfileItem.items = new ArrayList<GarbageChildItem>();
        bigfileItem.name = getString(R.string.settings_whitelist_cache);
        bigfileItem.subhead = getString(R.string.sys_garbage_subhead);
        try {
            if (bigfileItem.items.size() >= 0)
                listItems.add(bigfileItem);
        } catch (Exception e) {
        }

        GarbageListItem deletedApkFileItem = new GarbageListItem();
        // Group types 100 and 101 are the same values oneKeyClean matches in the cache page's
        // groups. These placeholder groups have no children, though, so they never contribute
        // items.
        deletedApkFileItem.grouptype = 100;
        deletedApkFileItem.items = new ArrayList<GarbageChildItem>();
        deletedApkFileItem.subhead = getString(R.string.sys_garbage_subhead);
        deletedApkFileItem.name = getString(R.string.category_apk);

        GarbageListItem installedApkFileItem = new GarbageListItem();
        installedApkFileItem.grouptype = 101;
        installedApkFileItem.items = new ArrayList<GarbageChildItem>();
        installedApkFileItem.subhead = getString(R.string.sys_garbage_subhead);
        installedApkFileItem.name = getString(R.string.category_music);

        try {
            if (deletedApkFileItem.items.size() >= 0)
                listItems.add(deletedApkFileItem);
            if (installedApkFileItem.items.size() >= 0)
                listItems.add(installedApkFileItem);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // This group sets no grouptype, so it keeps the field's default value.
            GarbageListItem SyscacheItem = new GarbageListItem();
            SyscacheItem.items = new ArrayList<GarbageChildItem>();
            SyscacheItem.subhead = getString(R.string.sys_garbage_subhead);
            SyscacheItem.name = getString(R.string.category_picture);
            if (SyscacheItem.items.size() >= 0)
                listItems.add(SyscacheItem);
        } catch (Exception e) {
            e.printStackTrace();
        }

        GarbageListItem tempfileItem = new GarbageListItem();
        tempfileItem.grouptype = 6;
        tempfileItem.items = new ArrayList<GarbageChildItem>();
        tempfileItem.subhead = getString(R.string.sys_garbage_subhead);
        tempfileItem.name = getString(R.string.category_video);
        try {
            if (tempfileItem.items.size() >= 0)
                listItems.add(tempfileItem);
        } catch (Exception e) {
        }

        // During a scan this shows the real running total. updateDisplaySize may later overwrite
        // it with the animated value.
        String fakesizestr = Formatter.formatFileSize(HeartyServiceApp.getDefault(),
                getTotalJunkSize());
        displaySize_unit(fakesizestr);
        adapterInit(listItems, R.id.quick_clear_list);
    }

    /**
     * Must run only once, because pagersFragment is final and only ever appended to. tabViewInit
     * guards it with mViewPager == null. The page order here has to match the titles and the 0 to
     * 4 indices used in every switch on currentFragIndex.
     */
    private void tabViewFirstInit() {
        mViewPager = (ViewPager) findViewById(R.id.tabviewpager);
        // A limit of 5 is more than the four other pages, so every fragment stays alive.
        // oneKeyClean and getSelectedItemCount read all five adapters, not just the visible one.
        mViewPager.setOffscreenPageLimit(5);
        /* 缓存Fragment */
        mCacheFragment = new AdvancedCacheFragment();
        pagersFragment.add(mCacheFragment);
        /* 应用程序安装包Fragment */
        mPackageFragment = new AdvancedPackageFragment();
        pagersFragment.add(mPackageFragment);

        mMusicFragment = new AdvancedMusicFragment();
        pagersFragment.add(mMusicFragment);

        mPictureFragment = new AdvancedPictureFragment();
        pagersFragment.add(mPictureFragment);

        mVideoFragment = new AdvancedVideoFragment();
        pagersFragment.add(mVideoFragment);

        ArrayList<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.settings_whitelist_cache));
        titles.add(getString(R.string.category_apk));
        titles.add(getString(R.string.category_music));
        titles.add(getString(R.string.category_picture));
        titles.add(getString(R.string.category_video));

        mViewPager.setAdapter(new CommonFragmentAdapter(getFragmentManager(), pagersFragment,
                titles));
    }

    /**
     * Holds the page fragments in tab order. It stays empty until tabViewFirstInit runs, and
     * tabFragmentInit uses that as its not-ready signal.
     */
    private final ArrayList<Fragment> pagersFragment = new ArrayList<Fragment>();

    private void tabFragmentInit() {
        // The sticky layout listener is set before the empty check, so giveUpTouchEvent is
        // consulted even while the placeholder list is showing; the default branch there covers
        // that case.
        stickyLayout.setOnGiveUpTouchEventListener(this);
        if (pagersFragment == null || pagersFragment.size() <= 0)
            return;
        // Only the current page is refreshed. The others refresh in onPageSelected when the user
        // reaches them.
        switch (currentFragIndex) {
            case 0:

                mCacheFragment.listviewInit();
                if (mCacheFragment.adapter != null) {
                    ListViewBtnOnClickCallback cacheFragCallback = this;
                    mCacheFragment.adapter.setOnClickCallback(cacheFragCallback);
                }
                break;
            case 1:

                mPackageFragment.listviewInit();
                if (mPackageFragment.adapter != null) {
                    ListViewBtnOnClickCallback packFragCallback = this;
                    mPackageFragment.adapter.setOnClickCallback(packFragCallback);
                }
                break;
            case 2:

                mMusicFragment.listviewInit();
                if (mMusicFragment.adapter != null) {
                    ListViewBtnOnClickCallback musicFragCallback = this;
                    mMusicFragment.adapter.setOnClickCallback(musicFragCallback);
                }
                break;
            case 3:

                mPictureFragment.listviewInit();
                if (mPictureFragment.adapter != null) {
                    ListViewBtnOnClickCallback picturFragCallback = this;
                    mPictureFragment.adapter.setOnClickCallback(picturFragCallback);
                }
                break;
            case 4:

                mVideoFragment.listviewInit();
                if (mVideoFragment.adapter != null) {
                    ListViewBtnOnClickCallback videoFragCallback = this;
                    mVideoFragment.adapter.setOnClickCallback(videoFragCallback);
                }
                break;
            default:
                break;
        }
        // Once tabs exist the button becomes enabled one-tap clean, showing one_key_clean_size.
        updateButtonDisplay(R.string.btn_1tap_clean, true, one_key_clean_size);
    }

    @Override
    protected void tabViewInit() {
        switchClearBtnState(true);
        isAllClean = false;
        junk_scan_progress_frame.setVisibility(View.GONE);
        size_unit_tv.setVisibility(View.VISIBLE);
        size_hint_tv.setVisibility(View.VISIBLE);
        size_count_tv.setVisibility(View.VISIBLE);

        progress_framelayout.setVisibility(View.GONE);
        quick_clear_list.setVisibility(View.GONE);
        if (mViewPager == null) {
            tabViewFirstInit();
        }
        tabFragmentInit();
        final TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);
        indicator.setVisibility(View.VISIBLE);
        indicator.setBackgroundResource(currentColorId);
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // Each page compares its adapter's item count with the store's count and rebuilds
                // its list only when they differ. It then points the adapter's callback at this
                // activity.
                currentFragIndex = index;
                switch (currentFragIndex) {
                    case 0:
                        // The expected cache-page rows are counted like this: big files minus
                        // filtered big-file paths, plus leftover files, plus temp files, plus one
                        // row for each non-empty useless, blank or log group. For example, 8 - 2 +
                        // 3 + 4 = 13, and useless 5, blank 0, log 2 adds 2, giving 15.
                        int count = SpeedupSettingUtils.getSysGarbage_bigfile().size()
                                - SpeedupSettingUtils.needFilterPathForBigFileCount
                                + SpeedupSettingUtils.getAdvancedAppFileInfoList().size()
                                + SpeedupSettingUtils.getSysGarbage_tempfile().size();
                        if (SpeedupSettingUtils.getSysGarbage_uselessfile().size() > 0) {
                            count = count + 1;
                        }
                        if (SpeedupSettingUtils.getSysGarbage_blankfile().size() > 0) {
                            count = count + 1;
                        }
                        if (SpeedupSettingUtils.getSysGarbage_applogfile().size() > 0) {
                            count = count + 1;
                        }
                        Log.d(TAG, "tabViewInit,FRAGPAGE_CACHE, 0="
                                + SpeedupSettingUtils.needFilterPathForBigFileCount);
                        Log.d(TAG, "tabViewInit,FRAGPAGE_CACHE, 1="
                                + SpeedupSettingUtils.getSysGarbage_bigfile().size());
                        Log.d(TAG, "tabViewInit,FRAGPAGE_CACHE, 2="
                                + SpeedupSettingUtils.getAdvancedAppFileInfoList().size());
                        Log.d(TAG, "tabViewInit,FRAGPAGE_CACHE, 3="
                                + SpeedupSettingUtils.getSysGarbage_tempfile().size());
                        Log.d(TAG, "tabViewInit,FRAGPAGE_CACHE, 4="
                                + SpeedupSettingUtils.getSysGarbage_uselessfile().size());
                        Log.d(TAG, "tabViewInit,FRAGPAGE_CACHE, 5="
                                + SpeedupSettingUtils.getSysGarbage_blankfile().size());
                        Log.d(TAG, "tabViewInit,FRAGPAGE_CACHE, 6="
                                + SpeedupSettingUtils.getSysGarbage_applogfile().size());
                        Log.d(TAG, "tabViewInit,FRAGPAGE_CACHE, count=" + count
                                + ", adapter.getAllItemsCount()=" + mCacheFragment.adapter.getAllItemsCount());
                        // 数据数量变化时重新初始化列表
                        if (mCacheFragment.adapter != null &&  mCacheFragment.adapter.listItems != null 
                                && mCacheFragment.adapter.getAllItemsCount() != count) {
                            mCacheFragment.listviewInit();
                        }
                        if (mCacheFragment.adapter != null) {
                            ListViewBtnOnClickCallback cacheFragCallback = JunkAdvancedScanActivity.this;
                            mCacheFragment.adapter.setOnClickCallback(cacheFragCallback);
                        }
                        break;
                    case 1:
                        if (mPackageFragment.adapter != null && mPackageFragment.adapter.getAllItemsCount() 
                                != SpeedupSettingUtils.getSDcardApksInfoList().size()) {
                            mPackageFragment.listviewInit();
                        }
                        if (mPackageFragment.adapter != null) {
                            ListViewBtnOnClickCallback packFragCallback = JunkAdvancedScanActivity.this;
                            mPackageFragment.adapter.setOnClickCallback(packFragCallback);

                        }
                        break;
                    case 2:
                        if (mMusicFragment.adapter != null && mMusicFragment.adapter.listItems != null 
                                && mMusicFragment.adapter.listItems.size() != SpeedupSettingUtils.getMusicFileList().size()) {
                            mMusicFragment.listviewInit();
                        }
                        if (mMusicFragment.adapter != null) {
                            ListViewBtnOnClickCallback musicFragCallback = JunkAdvancedScanActivity.this;
                            mMusicFragment.adapter.setOnClickCallback(musicFragCallback);

                        }
                        break;
                    case 3:
                        // The picture and video pages compare against the size of the grouped map
                        // or list, not the file count, since their adapters show one cell per
                        // entry there.
                        if (mPictureFragment.adapter != null && mPictureFragment.adapter.getCount() 
                                != SpeedupSettingUtils.getGruopImageMap().size()) {
                            mPictureFragment.listviewInit();
                        }
                        if (mPictureFragment.adapter != null) {
                            ListViewBtnOnClickCallback picFragCallback = JunkAdvancedScanActivity.this;
                            mPictureFragment.adapter.setOnClickCallback(picFragCallback);

                        }
                        break;
                    case 4:

                        if (mVideoFragment.adapter != null && mVideoFragment.adapter.getCount() 
                                != SpeedupSettingUtils.getmAdvancedVideoList().size()) {
                            mVideoFragment.listviewInit();
                        }
                        if (mVideoFragment.adapter != null) {
                            ListViewBtnOnClickCallback videoFragCallback = JunkAdvancedScanActivity.this;
                            mVideoFragment.adapter.setOnClickCallback(videoFragCallback);

                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // position is the leftmost page in view, so during a swipe the callback goes to
                // that page's adapter. A swipe from page 0 past 65 percent toward page 1 clears
                // the package page's selection when not in spinner mode.
                currentFragIndex = position;
                if (position == 0 && positionOffset > 0.65
                        && !IsSpinnerActionBar()) {
                    mPackageFragment.clearSelectedListViewItem();
                }
                currentFragIndex = position;
                switch (currentFragIndex) {
                    case 0:

                        if (mCacheFragment.adapter != null) {
                            ListViewBtnOnClickCallback cacheFragCallback = JunkAdvancedScanActivity.this;
                            mCacheFragment.adapter.setOnClickCallback(cacheFragCallback);
                        }
                        break;
                    case 1:

                        if (mPackageFragment.adapter != null) {
                            ListViewBtnOnClickCallback packFragCallback = JunkAdvancedScanActivity.this;
                            mPackageFragment.adapter.setOnClickCallback(packFragCallback);
                        }
                        break;
                    case 2:
                        if (mMusicFragment.adapter != null) {
                            ListViewBtnOnClickCallback musicFragCallback = JunkAdvancedScanActivity.this;
                            mMusicFragment.adapter.setOnClickCallback(musicFragCallback);
                        }
                        break;
                    case 3:
                        if (mPictureFragment.adapter != null) {
                            ListViewBtnOnClickCallback picturFragCallback = JunkAdvancedScanActivity.this;
                            mPictureFragment.adapter.setOnClickCallback(picturFragCallback);
                        }
                        break;
                    case 4:
                        if (mVideoFragment.adapter != null) {
                            ListViewBtnOnClickCallback videoFragCallback = JunkAdvancedScanActivity.this;
                            mVideoFragment.adapter.setOnClickCallback(videoFragCallback);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public int getSelectedItemCount() {
        int selectedItemCount = 0;
        if (mCacheFragment != null && mCacheFragment.adapter != null) {
            for (GarbageListItem item : mCacheFragment.adapter.listItems) {
                for (GarbageChildItem childitem : item.items) {
                    if (childitem.isChecked) {
                        selectedItemCount++;
                    }
                }
            }
        }

        if (mPackageFragment != null && mPackageFragment.adapter != null) {
            for (GarbageListItem item : mPackageFragment.adapter.listItems) {
                for (GarbageChildItem childitem : item.items) {
                    if (childitem.isChecked) {
                        selectedItemCount++;
                    }
                }
            }
        }
        if (mMusicFragment != null && mMusicFragment.adapter != null) {
            for (GarbageChildItem item : mMusicFragment.adapter.listItems) {
                if (item.isChecked) {
                    selectedItemCount++;
                }
            }
        }

        if (mPictureFragment != null && mPictureFragment.adapter != null) {
            selectedItemCount = selectedItemCount
                    + mPictureFragment.adapter.getAppFileInfos_selected().size();
        }
        if (mVideoFragment != null && mVideoFragment.adapter != null) {
            selectedItemCount = selectedItemCount
                    + mVideoFragment.adapter.getJunkvideo_selected().size();
        }
        Log.d(TAG, "getSelectedItemCount=" + selectedItemCount);
        return selectedItemCount;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
        // The child is read from the base adapter. Both dialogs look it up again in the cache
        // page's adapter using the same group and child positions.
        GarbageListItem group = (GarbageListItem) adapter.getGroup(groupPosition);
        GarbageChildItem childItem = (GarbageChildItem) adapter.getChild(groupPosition,
                childPosition);
        Log.d(TAG, "onChildClick,childItem.childtype=" + childItem.childtype);
        if (5 == childItem.childtype) {
            showFileDetailDlg(groupPosition, childPosition, 5);
        } else if (206 == childItem.childtype
                || 205 == childItem.childtype) {
            AppFileInfo appFileInfo = (AppFileInfo) childItem.tag;
            List<AppFileInfo> deletedApkFileInfoList = new ArrayList<AppFileInfo>();
            long size = appFileInfo.fileSize;
            Log.d(TAG, "onChildClick,TYPE_DELETED_APK_FILE_ADVANCED.size=" + size);
            try {
                String path = appFileInfo.path;
                String name = appFileInfo.name;
                String lable = appFileInfo.lable;
                File appfile = new File(path);
                showCacheDetailDlg(groupPosition, childPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (childItem.childtype == 200) {
            showFileDetailDlg(groupPosition, childPosition, 200);
        } else if (childItem.childtype == 201) {
            showFileDetailDlg(groupPosition, childPosition, 201);
        } else if (childItem.childtype == 202) {
            showFileDetailDlg(groupPosition, childPosition, 202);
        } else if (childItem.childtype == 6) {
            showFileDetailDlg(groupPosition, childPosition, 6);
        } else if (childItem.childtype == 4) {
            showFileDetailDlg(groupPosition, childPosition, 4);
        } else if (childItem.childtype == 9) {
            showFileDetailDlg(groupPosition, childPosition, 9);
        }
        return true;
    }

    @Override
    protected void switchClearBtnState(boolean isCleanOk) {
        if (isCleanOk) {
            if (clean_button != null) {
                clean_button.setOnClickListener(this);
                junk_scan_progress_bar.setVisibility(View.VISIBLE);
                junk_scan_progress_bar.setEnabled(true);
                ic_speed.clearAnimation();
                if (oneKeyCleanOk == 1) {
                    ic_speed.setVisibility(View.GONE);
                } else {
                    ic_speed.setVisibility(View.GONE);
                }
            }
        } else {
            if (clean_button != null) {
            }
        }
    }

    @Override
    public long getTotalJunkSize() {
        long junksize = total_installed_apk_file_advanced
                + total_deleted_apk_file_advanced + total_big_file + total_system_junk_advanced
                + temp_file_size + total_apk_size + total_music_size + total_picture_size
                + total_video_size;
        if (junksize < 0)
            junksize = 0;
        return junksize;
    }

    @Override
    public View getPinnedHeader() {
        Log.d(TAG, "getPinnedHeader,");
        return null;
    }

    @Override
    public void showCacheDetailDlg(int groupPosition, int childPosition) {
        String path = "";
        String title = "";
        String warning = "";
        Long size = 0l;
        Drawable appIcon = getResources().getDrawable(R.drawable.big_file_folder);

        GarbageListItem group = (GarbageListItem) mCacheFragment.adapter.getGroup(groupPosition);
        final GarbageChildItem childItem = (GarbageChildItem) mCacheFragment.adapter.getChild(groupPosition, childPosition);
        switch (childItem.childtype) {
            case 203:
            case 204:
            case 205:
            case 206:
                AppFileInfo appFileInfo = (AppFileInfo) childItem.tag;
                path = appFileInfo.path;
                title = appFileInfo.name;
                // Types 203 and 206 get a residual warning built from the file name, while 204 and
                // 205 use the label. A null label falls back to one of two tips, chosen by clean
                // type.
                if (childItem.childtype == 203 || childItem.childtype == 206) {
                    warning = getString(R.string.stdResidualCheckWarning, appFileInfo.name);
                } else {
                    warning = appFileInfo.lable;
                }
                if (warning == null) {
                    if (appFileInfo.getCleantype().equals(SpeedupConstant.TYPE_QUICK_JUNK_CLEAN)) {
                        warning = getString(R.string.junk_scene_tips_private_data);
                    } else {
                        warning = getString(R.string.adv_junk_tips_1);
                    }
                }
                try {
                    // The icon falls back to the folder drawable when getAppIcon throws.
                    appIcon = getAppIcon(childItem.childtype, appFileInfo.packagename);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                size = appFileInfo.fileSize;
                break;

            default:
                break;
        }
        String msg = Formatter.formatFileSize(HeartyServiceApp.getDefault(), size);
        msg = getString(R.string.cache_detail_folder_size, msg);
        Html.fromHtml(msg).toString();

        LayoutInflater mInflater = getLayoutInflater();
        LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.cache_detail_dialog, null);
        final AlertDialog detailDialog = (new AlertDialog.Builder(this)).create();
        detailDialog.setIcon(appIcon);
        detailDialog.setTitle(title);

        detailDialog.setView(layout);
        TextView warningTv = (TextView) layout.findViewById(R.id.warningTv);
        TextView locationTv = (TextView) layout.findViewById(R.id.locationTv);
        TextView openfolder_dlg = (TextView) layout.findViewById(R.id.openfolder);
        warningTv.setText(Html.fromHtml(warning));
        locationTv.setText(getString(R.string.fm_folder_info_location, path));
        String openfolderMsg = msg;
        openfolder_dlg.setText(Html.fromHtml(openfolderMsg));
        final String localPath = path;
        // Opens the file explorer at this path. The path is passed both as the data URI and, with
        // its last segment cut off by truncateSuffixPath, as the root directory extra.
        openfolder_dlg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(JunkAdvancedScanActivity.this,
                        FileExplorerTabActivity.class);
                String uri = new File(localPath).toString();
                intent.setData(Uri.parse(uri));
                intent.putExtra("root_directory", StandardInterfaceUtils.truncateSuffixPath(uri));
                startActivity(intent);
                detailDialog.dismiss();
            }
        });

        detailDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }

                });

        detailDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getString(R.string.clean),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Nothing happens when the service is unbound. Otherwise the item's type
                        // is set from the row before sending, so the service gets the category
                        // with the file. The row is removed from the base list, also from the
                        // cache page's list for 205 and 206, and then from the store.
                        if (mISpeedUpService != null) {
                            List<AppFileInfo> mSysGarbageList = new ArrayList<AppFileInfo>();
                            switch (childItem.childtype) {
                                case 203:
                                case 204:
                                case 205:
                                case 206:

                                    AppFileInfo appFileInfo = (AppFileInfo) childItem.tag;
                                    appFileInfo.type = childItem.childtype;
                                    mSysGarbageList.add(appFileInfo);
                                    try {

                                        mISpeedUpService.clearAppFile(mSysGarbageList);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                    adapter.removeViewInList(groupPosition, childPosition);
                                    if ((childItem.childtype == 205 || childItem.childtype == 206)
                                            && mCacheFragment.adapter != null)
                                        mCacheFragment.adapter.removeViewInList(groupPosition, childPosition);
                                    SpeedupSettingUtils.removeAdvancedAppFileInfo(appFileInfo);
                                    break;
                                default:
                                    Log.d(TAG, "error type!!!!");
                                    break;
                            }

                        }

                    }
                });
        detailDialog.show();
        setCustomAlertDialogStyle(detailDialog);

    }

    @Override
    public void showFileDetailDlg(int groupPosition, int childPosition, int type) {

        GarbageListItem item = (GarbageListItem) mCacheFragment.adapter.getGroup(groupPosition);
        final GarbageChildItem childItem = (GarbageChildItem) mCacheFragment.adapter.getChild(groupPosition, childPosition);
        long filesize;
        String filepath = "";
        String appName = "";
        String filename = "";
        String logpathlist = "";
        String ufpathlist = "";
        String efpathlist = "";
        long logtotalsize;
        long uftotalsize;
        long eftotalsize;
        int count = 0;
        String msg = "";
        Log.d(TAG, "JunkAdvancedScanActivity showFileDetailDlg childItem =" + childItem);
        switch (type) {
            case 5:
                final AppFileInfo bigFileInfo = (AppFileInfo) childItem.tag;
                filepath = bigFileInfo.path;
                filesize = bigFileInfo.fileSize;
                msg = Formatter.formatFileSize(HeartyServiceApp.getDefault(), filesize);
                msg = getString(R.string.fileDetails,
                        bigFileInfo.path, msg,
                        1, filepath);
                appName = bigFileInfo.name;
                break;
            case 9:
                AppFileInfo uselessApkInfo = (AppFileInfo) childItem.tag;
                filepath = uselessApkInfo.path;
                filesize = uselessApkInfo.fileSize;
                msg = Formatter.formatFileSize(HeartyServiceApp.getDefault(), filesize);
                msg = getString(R.string.fileDetails,
                        uselessApkInfo.path, msg,
                        1, filepath);
                appName = uselessApkInfo.name;
                break;
            case 6:
                final AppFileInfo tempFileInfo = (AppFileInfo) childItem.tag;
                filepath = tempFileInfo.path;
                filesize = tempFileInfo.fileSize;
                msg = Formatter.formatFileSize(HeartyServiceApp.getDefault(), filesize);
                msg = getString(R.string.fileDetails,
                        tempFileInfo.path, msg,
                        1, filepath);
                appName = tempFileInfo.name;
                break;

            case 200:
                filename = getString(R.string.app_log);
                appName = filename;
                logtotalsize = SpeedupSettingUtils.getAppLogFileSize();
                for (String i : SpeedupSettingUtils.getAppLogPathList()) {
                    logpathlist = logpathlist + i + "\n";
                    if (count++ > MAX_DETAIL_COUNT) {
                        logpathlist = logpathlist + getString(R.string.string_etc);
                        break;
                    }
                }
                msg = Formatter.formatFileSize(HeartyServiceApp.getDefault(), logtotalsize);
                msg = getString(R.string.fileDetails,
                        filename, msg,
                        SpeedupSettingUtils.getSysGarbage_applogfile().size(),
                        logpathlist);
                break;
            case 201:
                filename = getString(R.string.uselss_file);
                appName = filename;
                uftotalsize = SpeedupSettingUtils.getUselessFileSize();
                for (String i : SpeedupSettingUtils.getSysGarbage_uselessPathList()) {
                    ufpathlist = ufpathlist + i + "\n";
                    if (count++ > MAX_DETAIL_COUNT) {
                        ufpathlist = ufpathlist + getString(R.string.string_etc);
                        break;
                    }
                }
                msg = Formatter.formatFileSize(HeartyServiceApp.getDefault(), uftotalsize);
                msg = getString(R.string.fileDetails,
                        filename, msg,
                        SpeedupSettingUtils.getSysGarbage_uselessfile().size(),
                        ufpathlist);
                break;
            case 202:
                filename = getString(R.string.blank_file);
                appName = filename;
                eftotalsize = SpeedupSettingUtils.getBlankFileSize();
                for (String i : SpeedupSettingUtils.getSysGarbage_blankpath_list()) {
                    efpathlist = efpathlist + i + "\n";
                    if (count++ > MAX_DETAIL_COUNT) {
                        efpathlist = efpathlist + getString(R.string.string_etc);
                        break;
                    }
                }
                msg = Formatter.formatFileSize(HeartyServiceApp.getDefault(), eftotalsize);
                msg = getString(R.string.fileDetails,
                        filename, msg,
                        SpeedupSettingUtils.getSysGarbage_blankfile().size(),
                        efpathlist);
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(msg)) {
            LayoutInflater mInflater = getLayoutInflater();
            LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.process_detail_dialog,
                    null);
            final AlertDialog detailDialog = (new AlertDialog.Builder(this)).create();
            detailDialog.setTitle(appName);
            detailDialog.setIcon(getResources().getDrawable(R.drawable.big_file_folder));
            detailDialog.setView(layout);

            TextView process_ram = (TextView) layout.findViewById(R.id.process_ram);
            process_ram.setMovementMethod(ScrollingMovementMethod.getInstance());
            ImageView task_uninstall_icon = (ImageView) layout
                    .findViewById(R.id.task_uninstall_icon);
            TextView unistalltext = (TextView) layout.findViewById(R.id.unistalltext);
            LinearLayout ignore_forcestop = (LinearLayout) layout
                    .findViewById(R.id.ignore_forcestop);
            ignore_forcestop.setVisibility(View.GONE);
            task_uninstall_icon.setVisibility(View.GONE);
            unistalltext.setVisibility(View.GONE);
            process_ram.setText(msg);
            detailDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                    getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }

                    });

            detailDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                    getString(R.string.clean),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Types 5, 9 and 6 set singleClean before calling the service, so its
                            // reply goes through handler message 3 rather than the scan-progress
                            // path. The row is then dropped from the cache page.
                            switch (type) {
                                case 5:
                                    try {
                                        if (mISpeedUpService != null) {
                                            List<AppFileInfo> mSysGarbageList = new ArrayList<AppFileInfo>();

                                            final AppFileInfo childInfo = (AppFileInfo) childItem.tag;
                                            mSysGarbageList.add(childInfo);
                                            try {
                                                singleClean = true;
                                                mISpeedUpService.clearAppFile(mSysGarbageList);
                                                if (mCacheFragment.adapter != null)
                                                    mCacheFragment.adapter.removeViewInList(groupPosition, childPosition);
                                                // Big files are removed from the store, and type 6
                                                // removes from the temp store. Type 9 removes only
                                                // the row.
                                                SpeedupSettingUtils.removeSysGarbage_bigfile(childInfo);
                                            } catch (RemoteException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 9:
                                    try {
                                        if (mISpeedUpService != null) {
                                            List<AppFileInfo> mSysGarbageList = new ArrayList<AppFileInfo>();
                                            AppFileInfo childInfo = (AppFileInfo) childItem.tag;
                                            mSysGarbageList.add(childInfo);
                                            try {
                                                singleClean = true;
                                                mISpeedUpService.clearAppFile(mSysGarbageList);
                                            } catch (RemoteException e) {
                                                e.printStackTrace();
                                            }
                                            if (mCacheFragment.adapter != null)
                                                mCacheFragment.adapter.removeViewInList(groupPosition, childPosition);
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 6:
                                    try {
                                        if (mISpeedUpService != null) {
                                            List<AppFileInfo> mSysGarbageList = new ArrayList<AppFileInfo>();
                                            final AppFileInfo childInfo = (AppFileInfo) childItem.tag;
                                            mSysGarbageList.add(childInfo);
                                            try {
                                                singleClean = true;
                                                mISpeedUpService.clearAppFile(mSysGarbageList);
                                            } catch (RemoteException e) {
                                                e.printStackTrace();
                                            }
                                            if (mCacheFragment.adapter != null)
                                                mCacheFragment.adapter.removeViewInList(groupPosition, childPosition);
                                            SpeedupSettingUtils.removeSysGarbage_tempfile(childInfo);
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 200:
                                case 201:
                                case 202:
                                    // Cleans a whole group at once. The group header's remaining
                                    // count is every system junk file minus the cleaned group. For
                                    // example, with log 4, useless 3 and blank 2 files, cleaning
                                    // useless shows 6. The row's subhead reads 0KB.
                                    int totalfilecount = SpeedupSettingUtils.getSysGarbage_applogfile().size()
                                            + SpeedupSettingUtils.getSysGarbage_uselessfile().size()
                                            + SpeedupSettingUtils.getSysGarbage_blankfile().size();
                                    List<AppFileInfo> sysJunkList = new ArrayList<AppFileInfo>();
                                    if (200 == childItem.childtype) {
                                        sysJunkList
                                                .addAll(SpeedupSettingUtils.getSysGarbage_applogfile());
                                        totalfilecount = totalfilecount
                                                - SpeedupSettingUtils.getSysGarbage_applogfile()
                                                        .size();
                                        childItem.subhead = "0KB";
                                    } else if (201 == childItem.childtype) {
                                        sysJunkList
                                                .addAll(SpeedupSettingUtils.getSysGarbage_uselessfile());
                                        totalfilecount = totalfilecount
                                                - SpeedupSettingUtils.getSysGarbage_uselessfile()
                                                        .size();
                                        childItem.subhead = "0KB";
                                    } else if (202 == childItem.childtype) {
                                        sysJunkList
                                                .addAll(SpeedupSettingUtils.getSysGarbage_blankfile());
                                        totalfilecount = totalfilecount
                                                - SpeedupSettingUtils.getSysGarbage_blankfile()
                                                        .size();
                                        childItem.subhead = "0KB";
                                    }
                                    if (mCacheFragment.adapter != null)
                                        mCacheFragment.adapter.removeViewInList(groupPosition,
                                                childPosition);
                                    if (totalfilecount < 0)
                                        totalfilecount = 0;
                                    item.subhead = getString(R.string.sys_file_junk_hint,
                                            totalfilecount);
                                    try {
                                        if (mISpeedUpService != null) {
                                            try {
                                                mISpeedUpService.clearAppFile(sysJunkList);
                                            } catch (RemoteException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // The cache page is redrawn after every branch, so the removed row and
                            // the updated subheads show at once.
                            mCacheFragment.adapter.notifyDataSetChanged();

                        }
                    });
            detailDialog.show();
            setCustomAlertDialogStyle(detailDialog);

        }

    }

    @Override
    void updateDisplaySize() {
        long junksize;
        if (oneKeyCleanOk == 2) {
            junksize = getTotalJunkSize() - one_key_clean_othersize;
        } else {
            junksize = getTotalJunkSize();
        }

        String totalsizestr = Formatter.formatFileSize(HeartyServiceApp.getDefault(),
                junksize);
        String fakesizestr = "";
        long faketotalsizenew;
        if (!isScanOrCleanFinished()) {
            // Clean mode steps down by a thousandth of the total on each call, and is never
            // allowed to rise. For example, with 20 MB left and a display of 100 MB, the value
            // snaps to 99 percent (19.8 MB) and then drops by about 20 KB per call.
            if (oneKeyCleanOk == 2) {
                faketotalsizenew = faketotalsize - junksize / 1000;
                if (junksize == 0)
                    faketotalsizenew = 0;
                if (faketotalsize < 0)
                    faketotalsizenew = 0;
                if (faketotalsize < 1 * junksize / 10) {
                    faketotalsizenew = 6 * junksize / 10;
                } else if (faketotalsize > 99 * junksize / 100) {
                    faketotalsizenew = 99 * junksize / 100;
                }
                if (faketotalsizenew < faketotalsize) {
                    faketotalsize = faketotalsizenew;
                }
            } else {
                // Scan mode jumps to 70 percent and then climbs by a five-hundredth per call. For
                // example, with a 100 MB total, a display of 0 becomes 70 MB, then 70.2 MB, and so
                // on, rising by 0.2 MB per call until it passes 99 MB. After that it holds.
                faketotalsizenew = faketotalsize + junksize / 500;
                if (faketotalsize > junksize) {
                    faketotalsizenew = junksize;
                } else if (faketotalsize > 99 * junksize / 100) {
                    faketotalsizenew = 99 * junksize / 100;
                } else if (faketotalsize < 7 * junksize / 10) {
                    faketotalsizenew = 7 * junksize / 10;
                } else if (faketotalsize < 0) {
                    faketotalsizenew = 0;
                }
                if (faketotalsizenew > faketotalsize) {
                    faketotalsize = faketotalsizenew;
                }
            }
            fakesizestr = Formatter.formatFileSize(HeartyServiceApp.getDefault(), faketotalsize);
        }
        if (!TextUtils.isEmpty(fakesizestr)) {
            totalsizestr = fakesizestr;
        }
        displaySize_unit(totalsizestr);
    }

    @Override
    public void startAdvancedClean() {
    }

    @Override
    public void oneKeyClean() {
        List<AppFileInfo> bigFileList = new ArrayList<AppFileInfo>();
        List<AppFileInfo> clearAppFileList = new ArrayList<AppFileInfo>();
        List<AppFileInfo> clearDeletedAppFileList = new ArrayList<AppFileInfo>();
        List<AppFileInfo> sysAppLogJunkList = new ArrayList<AppFileInfo>();
        List<AppFileInfo> sysUselessFileList = new ArrayList<AppFileInfo>();
        List<AppFileInfo> sysEmptyFileList = new ArrayList<AppFileInfo>();
        List<AppFileInfo> tempJunkList = new ArrayList<AppFileInfo>();
        List<AppFileInfo> apkJunkList = new ArrayList<AppFileInfo>();
        List<AppFileInfo> totallist = new ArrayList<AppFileInfo>();
        SpeedupSettingUtils.hintContent.clear();
        if (mCacheFragment != null && mCacheFragment.adapter != null) {
            for (GarbageListItem item : mCacheFragment.adapter.listItems) {
                switch (item.grouptype) {
                    case 5:
                        for (GarbageChildItem childitem : item.items) {
                            if (childitem.isChecked) {
                                total_big_file = total_big_file - childitem.childsize;
                                AppFileInfo appFileInfo = (AppFileInfo) childitem.tag;
                                SpeedupSettingUtils.hintContent.add(appFileInfo.path);
                                bigFileList.add(appFileInfo);
                            }
                        }
                        break;
                    case 6:
                        for (GarbageChildItem childitem : item.items) {
                            if (childitem.isChecked) {
                                temp_file_size = temp_file_size - childitem.childsize;
                                AppFileInfo appFileInfo = (AppFileInfo) childitem.tag;
                                SpeedupSettingUtils.hintContent.add(appFileInfo.path);
                                tempJunkList.add(appFileInfo);
                            }
                        }
                        break;
                    case 100:
                        AppFileInfo appFileInfo;
                        for (GarbageChildItem childItem : item.items) {
                            if (childItem.isChecked) {
                                appFileInfo = (AppFileInfo) childItem.tag;
                                total_deleted_apk_file_advanced = total_deleted_apk_file_advanced
                                        - childItem.childsize;
                                clearDeletedAppFileList.add(appFileInfo);
                                SpeedupSettingUtils.hintContent.add(appFileInfo.path);
                            }
                        }
                        break;
                    case 101:
                        for (GarbageChildItem childItem : item.items) {
                            if (childItem.isChecked) {
                                total_installed_apk_file_advanced = total_installed_apk_file_advanced
                                        - childItem.childsize;
                                appFileInfo = (AppFileInfo) childItem.tag;
                                clearAppFileList.add(appFileInfo);
                                SpeedupSettingUtils.hintContent.add(appFileInfo.path);
                            }
                        }
                        break;
                    // In group 105, a checked system junk row stands for its whole stored group.
                    // Child types 200, 201 and 202 pull in every stored log, useless or blank
                    // file.
                    case 105:
                        for (GarbageChildItem childItem: item.items) {
                            if (childItem.isChecked) {
                                total_system_junk_advanced = total_system_junk_advanced
                                        - childItem.childsize;
                                if (childItem.childtype == 200) {
                                    sysAppLogJunkList.addAll(SpeedupSettingUtils .getSysGarbage_applogfile());
                                } else if (childItem.childtype == 201) {
                                    sysUselessFileList.addAll(SpeedupSettingUtils.getSysGarbage_uselessfile());
                                } else if (childItem.childtype == 202) {
                                    sysEmptyFileList.addAll(SpeedupSettingUtils.getSysGarbage_blankfile());
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        if (mPackageFragment != null && mPackageFragment.adapter != null) {
            for (GarbageListItem item : mPackageFragment.adapter.listItems) {
                switch (item.grouptype) {
                    case 9:
                    case 10:
                    case 11:
                        for (GarbageChildItem childitem : item.items) {
                            if (childitem.isChecked) {
                                total_apk_size = total_apk_size - childitem.childsize;
                                AppFileInfo appFileInfo = (AppFileInfo) childitem.tag;
                                SpeedupSettingUtils.hintContent.add(appFileInfo.path);
                                apkJunkList.add(appFileInfo);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        if (mMusicFragment != null && mMusicFragment.adapter != null) {
            for (GarbageChildItem item : mMusicFragment.adapter.listItems) {
                if (item.isChecked) {
                    total_music_size = total_music_size - item.childsize;
                    AppFileInfo appFileInfo = (AppFileInfo) item.tag;
                    SpeedupSettingUtils.hintContent.add(appFileInfo.path);
                    tempJunkList.add(appFileInfo);
                }
            }
        }

        if (mPictureFragment != null && mPictureFragment.adapter != null) {

            List<AppFileInfo> list = mPictureFragment.adapter.getAppFileInfos_selected();
            for (AppFileInfo appFileInfo : list) {
                SpeedupSettingUtils.hintContent.add(appFileInfo.path);
                tempJunkList.add(appFileInfo);
                total_picture_size = total_picture_size - appFileInfo.fileSize;
            }
            // Selected pictures and videos are removed from their adapters here, while collecting,
            // and not after the service reply.
            mPictureFragment.adapter.removeListSelected();
        }
        if (mVideoFragment != null && mVideoFragment.adapter != null) {
            List<AppFileInfo> list = mVideoFragment.adapter.getJunkvideo_selected();
            for (AppFileInfo appFileInfo : list) {
                SpeedupSettingUtils.hintContent.add(appFileInfo.path);
                tempJunkList.add(appFileInfo);
                total_video_size = total_video_size - appFileInfo.fileSize;
            }
            mVideoFragment.adapter.removeListSelected();
        }

        // With nothing checked, only a toast is shown, and the state and progress stay as they
        // were.
        if ((bigFileList.size() + clearAppFileList.size() + clearDeletedAppFileList.size()
                + sysAppLogJunkList.size() + sysUselessFileList.size() + sysEmptyFileList.size()
                + tempJunkList.size() + apkJunkList.size()) == 0) {
            Toast.makeText(this, getString(R.string.unlock_the_items_to_be_cleaned),
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (mISpeedUpService == null) {
            Log.e(TAG, "mISpeedUpService == null");
        } else {
            singleClean = false;
            SpeedupSettingUtils.stopScanOrClean = false;
            junk_scan_progress_frame.setVisibility(View.VISIBLE);
            mListView.collapseGroup(sign);

            progressIndex = 0;
            junk_scan_progress.setProgress(progressIndex);
            // oneKeyCleanOk 2 puts the callbacks and updateDisplaySize into clean mode. A single
            // UpdateAppFileList reply then ends every pending kind.
            oneKeyCleanOk = 2;
            updateButtonDisplay(R.string.stop_lable, false, one_key_clean_size);
            long junkTotalSize = total_big_file + total_deleted_apk_file_advanced
                    + total_installed_apk_file_advanced
                    + total_system_junk_advanced + temp_file_size + total_apk_size
                    + total_music_size + total_picture_size + total_video_size;
            // Seeds the falling animation with the total that is left after the subtractions
            // above.
            faketotalsize = junkTotalSize;
            // A kind is pending only if it has items to send. For example, cleaning only two big
            // files marks the big-file kind alone.
            if (bigFileList.size() > 0) {
                isScanningOfType[SCAN_TYPE_BiGFILE] = true;
                totallist.addAll(bigFileList);
            } else {
                isScanningOfType[SCAN_TYPE_BiGFILE] = false;
            }
            if (clearAppFileList.size() > 0) {
                isScanningOfType[SCAN_TYPE_INTALLAPP_FILE] = true;
                totallist.addAll(clearAppFileList);
            } else {
                isScanningOfType[SCAN_TYPE_INTALLAPP_FILE] = false;
            }
            if (clearDeletedAppFileList.size() > 0) {
                isScanningOfType[SCAN_TYPE_DELETEAPP_FILE] = true;
                totallist.addAll(clearDeletedAppFileList);
            } else {
                isScanningOfType[SCAN_TYPE_DELETEAPP_FILE] = false;
            }
            if (sysAppLogJunkList.size() + sysUselessFileList.size()
                    + sysEmptyFileList.size() > 0) {
                isScanningOfType[SCAN_TYPE_SYS_JUNK_ADVANCED] = true;
                totallist.addAll(sysAppLogJunkList);
                totallist.addAll(sysUselessFileList);
                totallist.addAll(sysEmptyFileList);
            } else {
                isScanningOfType[SCAN_TYPE_SYS_JUNK_ADVANCED] = false;
            }

            if (tempJunkList.size() > 0) {
                isScanningOfType[SCAN_TYPE_SYS_TEMP_FILE] = true;
                totallist.addAll(tempJunkList);
            } else {
                isScanningOfType[SCAN_TYPE_SYS_TEMP_FILE] = false;
            }

            if (apkJunkList.size() > 0) {
                isScanningOfType[SCAN_TYPE_APK] = true;
                totallist.addAll(apkJunkList);
            } else {
                isScanningOfType[SCAN_TYPE_APK] = false;
            }
            try {
                // All kinds go to the service in one request. isAllClean is set only when the call
                // did not throw.
                mISpeedUpService.clearAppFile(totallist);
                isAllClean = true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // This is the lifetime cleaned total before the clean. checkCleanResult subtracts it
            // from the new persisted total to report this run. For example, 300 MB before and 345
            // MB after reports 45 MB.
            last_total_clean_size = SettingUtils.getLongSetting(this, "total_junk_clean_key",
                    0L);
            ic_speed.setVisibility(View.VISIBLE);
            ic_speed.startAnimation(animation);
            mHandler.sendEmptyMessageDelayed(2, updateSizeInterval);
        }
    }

    @Override
    public void startAutoRunappManage() {

    }

    @Override
    public void checkCleanResult() {
        Log.d(TAG, "checkCleanResult, getTotalJunkSize="
                + getTotalJunkSize());

        if (isScanOrCleanFinished()) {
            size_unit_tv.setVisibility(View.GONE);
            size_hint_tv.setVisibility(View.GONE);
            size_count_tv.setVisibility(View.GONE);
            junk_scan_progress_frame.setVisibility(View.GONE);
            sProgressHint.setVisibility(View.GONE);
            applyRotation(-90.00f, 0.00f);
            long total_clean_size = SettingUtils.getLongSetting(this,
                    "total_junk_clean_key", 0L);
            long currenCleanSize = total_clean_size - last_total_clean_size;
            Log.d(TAG, "checkCleanResult, total = " + total_clean_size + ",last_total_clean_size="
                    + last_total_clean_size);

            // A negative difference, which happens when the stored total is lower than the
            // baseline, is shown as 0.
            if (currenCleanSize < 0)
                currenCleanSize = 0;

            String pattern1 = Formatter.formatFileSize(HeartyServiceApp.getDefault(),
                    currenCleanSize);
            String pattern2 = Formatter.formatFileSize(HeartyServiceApp.getDefault(),
                    total_clean_size);
            sProgressHint.setText(getString(R.string.already_cleaned, pattern1, pattern2));

         
            one_key_clean_size = 0;
            updateButtonDisplay(R.string.btn_1tap_clean, true, one_key_clean_size);
            oneKeyCleanOk = 3;

            mHandler.removeMessages(2);
            junk_scan_progress.setProgress(1000);
        }

    }

    @Override
    public boolean giveUpTouchEvent(MotionEvent event) {
        Log.d(TAG, "giveUpTouchEvent,currentFragIndex=" + currentFragIndex + ", event=" + event);
        switch (currentFragIndex) {
            case 0:
                if (mCacheFragment != null && mCacheFragment.mListView != null
                        && mCacheFragment.mListView.getFirstVisiblePosition() == 0) {
                    View view = mCacheFragment.mListView.getChildAt(0);
                    if (view != null && view.getTop() < 0)
                        return false;
                    return true;
                }
                break;
            case 1:
                if (mPackageFragment != null && mPackageFragment.mListView != null
                        && mPackageFragment.mListView.getFirstVisiblePosition() == 0) {
                    View view = mPackageFragment.mListView.getChildAt(0);
                    if (view != null && view.getTop() < 0)
                        return false;
                    return true;
                }
                break;
            case 2:
                if (mMusicFragment != null && mMusicFragment.listview != null
                        && mMusicFragment.listview.getFirstVisiblePosition() == 0) {
                    View view = mMusicFragment.listview.getChildAt(0);
                    if (view != null && view.getTop() < 0)
                        return false;
                    return true;
                }
                break;
            case 3:
                if (mPictureFragment != null && mPictureFragment.mGroupGridView != null
                        && mPictureFragment.mGroupGridView.getFirstVisiblePosition() == 0) {
                    View view = mPictureFragment.mGroupGridView.getChildAt(0);
                    if (view != null && view.getTop() < 0)
                        return false;
                    return true;
                }
                break;
            case 4:
                if (mVideoFragment != null && mVideoFragment.mGroupGridView != null
                        && mVideoFragment.mGroupGridView.getFirstVisiblePosition() == 0) {
                    View view = mVideoFragment.mGroupGridView.getChildAt(0);
                    if (view != null && view.getTop() < 0)
                        return false;
                    return true;
                }
                break;
            default:
                if (mListView != null && mListView.getFirstVisiblePosition() == 0) {
                    View view = mListView.getChildAt(0);
                    if (view != null && view.getTop() < 0)
                        return false;
                    return true;
                }
                break;
        }
        return false;
    }

}
