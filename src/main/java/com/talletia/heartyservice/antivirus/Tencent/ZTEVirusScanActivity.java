/*
 * Shows a virus scan screen that either runs a live scan through VirusScanPresenter or, when the
 * launching intent carries a "virus_result_list" of VirusScanResult objects, lists those results
 * without creating a presenter. Presenter callbacks arrive through the IVirusScanView methods,
 * which only post messages to mHandle, so view updates run on the handler's thread in the order
 * the callbacks fired. The list switches between ScanCategoryAdapter, for categories being scanned
 * or a safe result, and VirusAdapter, for found threats, while showScanOkView and showUnSafeView
 * redraw the header. Deleting and install checks run on ThreadPoolUtil workers and post
 * refreshRunnable back to mHandle. Once new intent results are merged, mPresenter is set to null
 * and intentVirusCommonList becomes the only item source.
 */
package com.talletia.heartyservice.antivirus.Tencent;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.antivirus.VirusDBUtils;
import com.talletia.heartyservice.antivirus.VirusLogHelper;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.VirusScanResult;
import com.talletia.heartyservice.common.ui.GradientProgressBar;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.NubiaUtil;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.ThreadPoolUtil;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.ProgressDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The presenter reports scan start, progress, the cloud phase, the end of the scan and deletions
 * through the IVirusScanView callbacks implemented here.
 */
public class ZTEVirusScanActivity extends AbstractHeartyActivity implements IVirusScanView {
    private final static String TAG = ZTEVirusScanActivity.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mInflater;
    private ListView mResultListView;
    private VirusScanPresenter mPresenter;
    /**
     * Set only by onScanEnd, and shrunk only by the ignore dialog when no intent items are in use.
     */
    private List<VirusListItem> mScannedVirusList;
    /**
     * Created on the first onScanCloudStart call; its being non-null afterwards is what stops
     * MSG_CLOUD_SCAN_START from being sent a second time.
     */
    private List<CommonListItem> mCloudScanItem;
    /**
     * Rows for ScanCategoryAdapter, built in initValue: three fixed categories, plus a cloud row
     * when ConfigDao.getNeedCloudScan() is true, so the size is 3 or 4.
     */
    private List<ScanCategory> mScanCategoryList;
    private ScanCategoryAdapter scanCategoryAdapter;
    private VirusAdapter virusAdapter;
    private TextView mProgressTxv;
    private TextView mPercentSign;
    private TextView mMainSummaryTxt;
    private TextView mSecondSummaryTxt;
    private TextView mTipTxt;
    private ImageView mScanFinishImg;
    private GradientProgressBar gradientProgressBar;
    /**
     * Loaded on first use and shared by both result views, so the animation resource is read at
     * most once per activity.
     */
    private Animation mShowCleanResultAnimation = null;
    /**
     * Settings key under which recordScanTime stores the wall-clock time in milliseconds at which
     * a scan was started.
     */
    public static final String LAST_VIRUS_SCAN_RECORD = "lastVirusScanRecord";
    /**
     * A theme type of 1 selects the coloured-header style with white text; any other value keeps
     * the header and tints the text with mThemeColor instead. mThemeColor is read again in
     * initValue with the activity as context.
     */
    private int mThemeType = ThemeUtils.getCurrentThemeType();
    private int mThemeColor = ThemeUtils.getCurrentThemeColor();
    private View mContainerHeader;

    /**
     * Message codes for mHandle; each IVirusScanView callback below turns one presenter event into
     * one of these.
     */
    private static final int MSG_SCAN_START = 1;
    private static final int MSG_SCAN_OVER = 2;
    private static final int MSG_PUBLISH_PROGRESS = 3;
    private static final int MSG_CLOUD_SCAN_START = 4;
    private static final int MSG_DELETE_VIRUS_APP = 5;
    private static final int MSG_SCAN_PAUSE = 6;
    /**
     * Makes the presenter's found items get copied into intentVirusCommonList only once, on the
     * first UpdateIntentVirusCommonListRunnable, even if several new intents arrive.
     */
    private boolean hasAddScanFinishedVirus = false;
    /**
     * Created empty in initValue, so hasIntentVirus, not a null check, tells whether intent mode
     * is active. Worker runnables and the handler both read and change it, which is why most
     * accesses lock on the list itself.
     */
    private ArrayList<VirusListItem> intentVirusCommonList;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * creating the activity, the main thread for a launched activity; every view change from a
     * callback or worker goes through it.
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCAN_START: {
                    VirusLogHelper.i("MSG_SCAN_START");
                    break;
                }
                // Stops the spinner and picks the result view: with no virus the category list
                // stays and is redrawn, otherwise the list is switched to VirusAdapter and the
                // unsafe header is shown with animation.
                case MSG_SCAN_OVER:
                    if (gradientProgressBar != null) {
                        gradientProgressBar.endRotating();
                    }
                    if (mPresenter != null) {
                        if (!mPresenter.hasVirusApp()) {
                            // Redrawing lets each category row show the tinted check image instead
                            // of the spinner once the presenter reports isScanFinish.
                            scanCategoryAdapter.notifyDataSetChanged();
                            showScanOkView(true);
                        } else {
                            mResultListView.setAdapter(virusAdapter);
                            showUnSafeView(true);
                        }

                    }
                    break;
                case MSG_PUBLISH_PROGRESS:
                    // arg1 and obj are filled by onUpdateProgress with the percentage and the name
                    // of the app being scanned.
                    int progress = msg.arg1;
                    String appName = (String) msg.obj;
                    updateProgressAndAppName(progress, appName);
                    break;
                case MSG_CLOUD_SCAN_START:
                    mMainSummaryTxt.setText(getResources().getString(R.string.virus_cloud_scanning));
                    mSecondSummaryTxt.setVisibility(View.GONE);
                    break;
                // Sent after a delete or ignore. The header is chosen from the presenter's state
                // when one exists, else from the intent list through hasVirusApp; the list is then
                // redrawn so cleaned rows show as deleted.
                case MSG_DELETE_VIRUS_APP:
                    if (mPresenter != null) {
                        if (!mPresenter.hasVirusApp()) {
                            showScanOkView(true);
                        } else {
                            showUnSafeView(true);
                        }
                    } else {
                        if (hasVirusApp() == false) {
                            showScanOkView(true);
                        } else {
                            showUnSafeView(true);
                        }
                    }
                    virusAdapter.notifyDataSetChanged();
                    break;
                case MSG_SCAN_PAUSE:

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Counts intent items not yet cleaned; for example, three items with two cleaned gives 1 and
     * so true. An empty list gives 0 and false, which selects the safe header.
     */
    public boolean hasVirusApp() {
        int validVirusNum = 0;
        for (CommonListItem commonListItem : intentVirusCommonList) {
            VirusListItem tempItem = (VirusListItem) commonListItem;
            if (!tempItem.isCleaned()) {
                validVirusNum++;
            }
        }

        return validVirusNum > 0 ? true : false;
    }


    /**
     * The order matters: the layout must be set before initView looks up views, initValue must
     * create intentVirusCommonList before getIntentVirusResult fills it, and the intent items must
     * be loaded before initVirusScanPresenter, since their presence decides whether a presenter
     * and a scan are started at all.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLayout();
        initValue();
        getIntentVirusResult();
        initView();
        initVirusScanPresenter();
        initActionBar(getString(R.string.main_label_virus), null);
        // Two analytics events are sent on every creation: one naming the function and its entry
        // path, and one marking that a scan check began.
        Bundle bundle = new Bundle();
		bundle.putString("function_name","antivirus");
		bundle.putString("path", "Optimize");
		ZteTrackManager.getInstance().sendEvent("SE_main_function", bundle);
		ZteTrackManager.getInstance().sendEvent("SE_antivirus_checking");
    }

    /**
     * A new intent is ignored while the presenter is scanning. Because setIntent is not called,
     * getIntent keeps returning the first intent; new results reach the screen only through
     * OnNewIntentRunnable.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
        if (mPresenter != null && mPresenter.isScanning()) {
            return;
        } else {
            if (intent != null) {

                ArrayList<VirusScanResult> virusList = intent.getParcelableArrayListExtra("virus_result_list");
                // Merging runs on a worker because it calls isAppInstalled and builds icons
                // through PackageManager for each new result.
                ThreadPoolUtil.getInstance().executeRunnable(new OnNewIntentRunnable(virusList));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.virus_scan_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_settings:
                // Opens the scanner settings screen by its action string, with request code 1.
                Intent intent = new Intent("com.talletia.heartyservice.action_virus_scanner_setting");
                startActivityForResult(intent, 1);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * The layout is reloaded for the new orientation, so every view reference is looked up again;
     * the adapter in use is captured first and put back on the new list view, and the header is
     * restored without animation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ListAdapter adapter = mResultListView.getAdapter();
        loadLayout();
        initView();
        mResultListView.setAdapter(adapter);
        restoreHeaderState();
    }

    /**
     * Rebuilds the header after a layout reload from current state. With no presenter it follows
     * the intent items; while scanning it restarts the spinner and the cloud-phase text; after a
     * finished scan it shows the safe or unsafe header. No adapter change and no new scan happen
     * here.
     */
    private void restoreHeaderState() {
        if (mPresenter == null) {
            if (hasVirusApp()) {
                showUnSafeView(false);
            } else {
                showScanOkView(false);
            }
        } else if (mPresenter.isScanning()) {
            if (gradientProgressBar != null) {
                gradientProgressBar.startRotating();
            }
            if (!ConfigDao.getNeedCloudScan()) {
                mTipTxt.setVisibility(View.GONE);
            }
            // In the cloud phase the local scan is done, so the progress text is fixed at "100"
            // and the app-name line is hidden, matching what MSG_CLOUD_SCAN_START shows.
            if (mPresenter.isScanCloud()) {
                mProgressTxv.setText("100");
                mMainSummaryTxt.setText(getResources().getString(R.string.virus_cloud_scanning));
                mSecondSummaryTxt.setVisibility(View.GONE);
            }
        } else if (mPresenter.isScanFinish()) {
            if (mPresenter.hasVirusApp()) {
                showUnSafeView(false);
            } else {
                showScanOkView(false);
            }
        }
    }

    @Override
    public boolean enableControl() {
        return true;
    }

    /**
     * Must run after loadLayout, since it looks up views in the current content view. Theme type 1
     * gives white header text on a theme-coloured header with dark status bar icons; any other
     * type tints the progress, percent sign and tip with the theme colour.
     */
    private void initView() {
        mResultListView = (ListView) findViewById(R.id.list_view);
        mResultListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mContainerHeader = findViewById(R.id.header_container);
        mProgressTxv = (TextView) findViewById(R.id.scan_progress);
        mPercentSign = (TextView) findViewById(R.id.percent_sign);
        mScanFinishImg = (ImageView) findViewById(R.id.scan_finish_img);
        mMainSummaryTxt = (TextView) findViewById(R.id.main_summary);
        mSecondSummaryTxt = (TextView) findViewById(R.id.second_summary);
        mTipTxt = (TextView) findViewById(R.id.tip);
        gradientProgressBar = (GradientProgressBar) findViewById(R.id.gradientProgressBar);
        if (1 == mThemeType) {
            // 白色字体
            int whiteColor = getResources().getColor(R.color.white);
            mProgressTxv.setTextColor(whiteColor);
            mTipTxt.setTextColor(whiteColor);
            mMainSummaryTxt.setTextColor(whiteColor);
            mSecondSummaryTxt.setTextColor(whiteColor);
            mContainerHeader.setBackgroundColor(mThemeColor);
            int black90Color = getResources().getColor(R.color.black_90);
            setActionBarContentColor(mThemeColor, black90Color);
            setIndicatorColorChange(0);
            setDarkStatusIcon(true);

        } else {
            mProgressTxv.setTextColor(mThemeColor);
            mPercentSign.setTextColor(mThemeColor);
            mTipTxt.setTextColor(mThemeColor);
        }
    }

    /**
     * With intent items, those are shown with the unsafe header and no presenter is created, so no
     * scan runs and no scan time is recorded. Otherwise a new presenter is created, and whatever
     * state it reports picks the adapter and header before startScan is called on every path that
     * reaches it.
     */
    private void initVirusScanPresenter() {

        if (hasIntentVirus()) {
            mResultListView.setAdapter(virusAdapter);
            showUnSafeView(false);
            return;
        }

        // This is the only place mPresenter is created; it stays null in intent mode.
        mPresenter = new VirusScanPresenter(this, mContext);

        if (mPresenter.isScanning()) {
            mResultListView.setAdapter(scanCategoryAdapter);
            if (gradientProgressBar != null) {
                gradientProgressBar.startRotating();
            }
            // The tip text is hidden only when cloud scanning is off.
            if (ConfigDao.getNeedCloudScan()) {
            } else {
                mTipTxt.setVisibility(View.GONE);
            }
            if (mPresenter.isScanCloud()) {
                mProgressTxv.setText("100");
                mMainSummaryTxt.setText(getResources().getString(R.string.virus_cloud_scanning));
                mSecondSummaryTxt.setVisibility(View.GONE);
            }
        } else if (mPresenter.isScanFinish() == true) {
            if (mPresenter.hasVirusApp() == false) {
                mResultListView.setAdapter(scanCategoryAdapter);
                showScanOkView(false);
            } else {
                mResultListView.setAdapter(virusAdapter);
                showUnSafeView(false);
            }
        }

        startScan();
    }

    /**
     * True only for a non-null, non-empty list. Deleting marks items cleaned but keeps them, so
     * this stays true after deletions; only the ignore dialog removes items.
     */
    private boolean hasIntentVirus() {
        return (intentVirusCommonList != null && intentVirusCommonList.size() > 0);
    }

    /**
     * Applies only on API 23 and above: sets or clears the light-status-bar flag so status icons
     * draw dark or light, keeping the other visibility flags; on older versions nothing changes.
     */
    @Override
    public void setDarkStatusIcon(boolean bDark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                if (bDark) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
                decorView.invalidate();
            }
        }
    }

    /**
     * Picks the landscape or portrait layout; for any other orientation value no content view is
     * set.
     */
    private void loadLayout() {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.virus_scan_layout_land);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.virus_scan_layout);
        }
    }

    /**
     * Builds the helpers and adapters and the category rows; the order of adds is the order of
     * rows on screen.
     */
    private void initValue() {
        mContext = this;
        mInflater = LayoutInflater.from(mContext);
        mThemeColor = ThemeUtils.getCurrentThemeColor(this);

        scanCategoryAdapter = new ScanCategoryAdapter();
        virusAdapter = new VirusAdapter();
        intentVirusCommonList = new ArrayList<>();

        mScanCategoryList = new ArrayList<ZTEVirusScanActivity.ScanCategory>();

        // Each category holds a display name, an icon drawable and a colour resource used to tint
        // its icon background; a device-variant check selects an alternate set of icons.
        ScanCategory virusCategory = new ScanCategory();
        virusCategory.name = getString(R.string.virus);
        if(NubiaUtil.isNubiaPro()){
        	virusCategory.iconResId = R.drawable.ic_bug_report_nubia;
        }else{
        	virusCategory.iconResId = R.drawable.ic_bug_report;
        }
        virusCategory.iconBgId = R.color.red_background_color;
        mScanCategoryList.add(virusCategory);

        virusCategory = new ScanCategory();
        virusCategory.name = getString(R.string.risk_app);
        if(NubiaUtil.isNubiaPro()){
        	virusCategory.iconResId = R.drawable.ic_error_nubia;
        }else{
        	virusCategory.iconResId = R.drawable.ic_error;
        }
        
        virusCategory.iconBgId = R.color.orange_backgroun_color;
        mScanCategoryList.add(virusCategory);

        virusCategory = new ScanCategory();
        virusCategory.name = getString(R.string.not_official);
        if(NubiaUtil.isNubiaPro()){
        	virusCategory.iconResId = R.drawable.ic_vip_certification_nubia;
        }else{
        	virusCategory.iconResId = R.drawable.ic_vip_certification;
        }
        virusCategory.iconBgId = R.color.net_traffic_packages_color;
        mScanCategoryList.add(virusCategory);

        // The cloud row is added only when cloud scanning is configured, matching the tip that
        // initVirusScanPresenter hides otherwise.
        if (ConfigDao.getNeedCloudScan()) {
            virusCategory = new ScanCategory();
            virusCategory.name = getString(R.string.cloud_vinus_scan_start);
            if(NubiaUtil.isNubiaPro()){
            	virusCategory.iconResId = R.drawable.ic_cloud_scan_nubia;
            }else{
            	virusCategory.iconResId = R.drawable.ic_cloud_scan;
            }
            virusCategory.iconBgId = R.color.blue_background_color;
            mScanCategoryList.add(virusCategory);
        }

    }

    /**
     * Turns each VirusScanResult in the "virus_result_list" extra into a VirusListItem; a missing
     * extra leaves the list empty, which later means presenter mode.
     */
    private void getIntentVirusResult() {
        Intent intent = getIntent();
        if (intent != null) {

            ArrayList<VirusScanResult> intentVirusResultList = intent.getParcelableArrayListExtra("virus_result_list");
            if (intentVirusResultList != null) {
                for (VirusScanResult element : intentVirusResultList) {
                    intentVirusCommonList.add(generateVirusListItem(element));
                }
            }
        }
    }

    /**
     * The icon is resolved here, when the item is built, so getView only reads it from the item.
     * This runs on the main thread from onCreate and on a worker from OnNewIntentRunnable.
     */
    private VirusListItem generateVirusListItem(VirusScanResult virusScanResult) {
        VirusListItem virusListItem = new VirusListItem(
                0,
                virusScanResult.resultCode,
                virusScanResult.softName,
                virusScanResult.pkgName,
                virusScanResult.path,
                virusScanResult.introduction,
                true,
                getAppIcon(virusScanResult.pkgName, virusScanResult.path));
        return virusListItem;
    }

    /**
     * An installed package gives its own icon. If it is not installed, the APK at appPath is
     * parsed; when that fails too, the default activity icon is used. Any other exception also
     * gives the default icon and is logged.
     */
    private Drawable getAppIcon(String appPkg, String appPath) {
        PackageManager mPackageManager = getPackageManager();
        Drawable icon;
        try {
            icon = mPackageManager.getApplicationIcon(appPkg);
        } catch (PackageManager.NameNotFoundException e) {
            PackageInfo pkgInfo = mPackageManager.getPackageArchiveInfo(appPath, PackageManager.GET_ACTIVITIES);
            if (pkgInfo != null) {
                ApplicationInfo appInfo = pkgInfo.applicationInfo;
                // Pointing both source directories at the archive lets PackageManager load the
                // icon resource from that file.
                appInfo.sourceDir = appPath;
                appInfo.publicSourceDir = appPath;
                icon = mPackageManager.getApplicationIcon(appInfo);
            } else {
                icon = mPackageManager.getDefaultActivityIcon();
            }
        } catch (Exception e) {
            icon = mPackageManager.getDefaultActivityIcon();
            VirusLogHelper.trace(e);
        }
        return icon;
    }

    private void startScan() {
        // The time is stored before the presenter starts, so it marks when the scan began.
        recordScanTime();
        if (mPresenter != null) {
            mPresenter.startVirusScan();
        }

    }

    private void recordScanTime() {
        SettingUtils.putLongSetting(mContext, LAST_VIRUS_SCAN_RECORD, System.currentTimeMillis());
    }

    /**
     * Each callback only stores data or enqueues a message, so views change on mHandle's thread
     * whichever thread calls back.
     */
    @Override
    public void onScanStart() {
        mHandle.sendEmptyMessage(MSG_SCAN_START);
    }

    @Override
    public void onScanSDCardStart() {
    }

    @Override
    public void onScanCloudStart() {
        // Only the first call posts MSG_CLOUD_SCAN_START; later calls find the list already
        // created and do nothing.
        if (mCloudScanItem == null) {
            mCloudScanItem = new ArrayList<>();
            mCloudScanItem.add(new VirusListItem(
                    20,
                    0,
                    getString(R.string.cloud_vinus_scan_start),
                    null,
                    null,
                    null,
                    true,
                    getResources().getDrawable(R.drawable.ic_virus_cloud)));

            mHandle.sendEmptyMessage(MSG_CLOUD_SCAN_START);
        }
    }

    @Override
    public void onScanEnd(List<VirusListItem> scanVirusCache) {
        // The list is kept for the ignore dialog to remove from; the message drives the header and
        // adapter change.
        mScannedVirusList = scanVirusCache;
        mHandle.sendEmptyMessage(MSG_SCAN_OVER);
    }

    @Override
    public void onUpdateProgress(int progress, String appName) {
        // For example progress 42 with a name "Maps" makes the handler show "42" and put "Maps" in
        // the second summary line.
        Message msg = new Message();
        msg.what = MSG_PUBLISH_PROGRESS;
        msg.arg1 = progress;
        msg.obj = appName;
        mHandle.sendMessage(msg);
    }

    @Override
    public void onVirusDeleted() {
        mHandle.sendEmptyMessage(MSG_DELETE_VIRUS_APP);
    }

    private void updateProgressAndAppName(int progress, String appName) {

        mProgressTxv.setText(String.valueOf(progress));

        // An empty or null name keeps the previously shown name.
        if (!TextUtils.isEmpty(appName)) {
            mSecondSummaryTxt.setText(appName);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume re-checks installs off the main thread, so an app removed through the system
        // uninstaller is shown as cleaned on return.
        ThreadPoolUtil.getInstance().executeRunnable(onResumeRunnable);
    }

    /**
     * Relies on getPackageInfo throwing NameNotFoundException for an absent package; other
     * exceptions are not caught here.
     */
    private boolean isAppInstalled(String pkg) {
        boolean isExisted = false;
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
            isExisted = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            isExisted = false;
        }
        return isExisted;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The presenter releases its resources, and the progress bar reference is cleared so later
        // handler messages skip it through their null checks.
        if (mPresenter != null) {
            mPresenter.destroyResource();
        }
        if (gradientProgressBar != null) {
            gradientProgressBar.endRotating();
            gradientProgressBar = null;
        }
        super.onDestroy();
    }

    /**
     * Lists name, package, path and description, and offers three choices: ignore opens the
     * confirm dialog, cancel closes, and delete runs on a worker through the presenter when one
     * exists, else through deleteVirusReal. Errors while building or showing the dialog are
     * logged.
     */
    private void showVirusDetailDialog(final VirusListItem item) {
        try {
            CharSequence[] content = {
                    mContext.getString(R.string.software_name) + ": " + item.softName,
                    mContext.getString(R.string.package_name) + ": " + item.packageName,
                    mContext.getString(R.string.path) + ": " + item.path,
                    mContext.getString(R.string.description) + ": " + item.description
            };

            new AlertDialog.Builder(mContext)
                    .setItems(content, null)
                    .setTitle(R.string.virus_info)
                    .setNegativeButton(mContext.getString(R.string.ignore), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            showIgnoreDialog(item);
                        }
                    })
                    .setNeutralButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setPositiveButton(mContext.getString(R.string.delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (mPresenter != null) {
                                ThreadPoolUtil.getInstance().executeRunnable(new PresenterDeleteVirusRunnable(item));
                            } else {
                                ThreadPoolUtil.getInstance().executeRunnable(new DeleteVirusRunnable(item));
                            }
                            dialogInterface.dismiss();
                        }
                    })
                    .show();
        } catch (Exception e) {
            VirusLogHelper.trace(e);
        }

    }

    /**
     * Item type 2 is treated as a file: a null path or failed removal returns false; on success
     * stale file records are purged and the item marked cleaned. Other types are uninstalled by
     * package name. Without uninstall permission the system uninstall screen is opened and false
     * returned, so the cleaned flag comes later from onResumeRunnable once the package is gone.
     */
    public boolean deleteVirusReal(VirusListItem entity) {

        boolean isSuccessed = true;
        String pkg = entity.packageName;
        if (entity.itemType == 2) {
            String path = entity.path;
            if ((path == null) || !removeFile(path)) {
                isSuccessed = false;
            } else {
                deleteRecordForDeletedApk();
                entity.setCleaned(true);
            }
        } else {
            try {
                getPackageManager().deletePackage(pkg, null, 0);
                entity.setCleaned(true);
            } catch (SecurityException e) {
                // No permission to uninstall silently, hand over to the system uninstaller
                Uri packageURI = Uri.parse("package:" + pkg);
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                mContext.startActivity(uninstallIntent);
                return false;
            } catch (Exception e) {
                VirusLogHelper.trace(e);
                return false;
            }
            VirusLogHelper.i("Robin deleted virus app: " + pkg);
        }

        return isSuccessed;

    }


    /**
     * Returns true when the path does not exist or is a directory, since nothing is deleted then;
     * otherwise returns what File.delete reports. For example, a path already removed counts as
     * success.
     */
    private boolean removeFile(String path) {
        boolean result = true;
        File file = new File(path);
        if (file != null && file.exists() && !file.isDirectory()) {
            result = file.delete();
        }
        return result;
    }

    /**
     * Looks through stored not-secure entries for apkType 2 whose file no longer exists and
     * removes those records in one call; entries of other types are left alone.
     */
    private void deleteRecordForDeletedApk() {
        File file = null;
        ArrayList<VirusScanResult> deletedApk = new ArrayList<VirusScanResult>();
        List<VirusScanResult> virusList = VirusDBUtils.getDetectedNotSecurityAppList();
        if ((virusList != null) && (virusList.size() > 0)) {
            for (VirusScanResult item : virusList) {

                switch (item.apkType) {
                    case 2:
                        if (item.path != null) {
                            file = new File(item.path);
                            if (!file.exists()) {
                                deletedApk.add(item);
                            }
                        }
                        break;
                }
            }
        }
        if (deletedApk.size() > 0) {
            VirusDBUtils.deleteNotSecurityAppFromTable(deletedApk);
        }
    }

    /**
     * Confirming adds the item to the ignore set, marks it cleaned and removes it from whichever
     * list is in use, then posts MSG_DELETE_VIRUS_APP through onVirusDeleted so the header and
     * list are recomputed. This runs on the main thread from the dialog's button.
     */
    private void showIgnoreDialog(final VirusListItem item) {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.ignore)
                .setMessage(R.string.virus_ignore_description)
                .setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(mContext.getString(R.string.add), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                        VirusScanPresenter.ignoreThisVirus(item);
                        item.setCleaned(true);
                        if (hasIntentVirus()) {
                            synchronized (intentVirusCommonList) {
                                intentVirusCommonList.remove(item);
                            }
                        } else if (mScannedVirusList != null) {
                            mScannedVirusList.remove(item);
                        }
                        onVirusDeleted();
                    }
                })
                .show();
    }

    /**
     * Codes 2 and 8 share one label; 3 and any value not listed, including 0, fall to the generic
     * virus string.
     */
    public String getVirusType(int resourceType) {
        String ret = "";
        switch (resourceType) {
            case 1:
                ret = mContext.getString(R.string.virus_app); // 病毒
                break;
            case 7:
                ret = mContext.getString(R.string.trojan); // 木马
                break;
            case 2:
            case 8:
                // 高风险
                ret = mContext.getString(R.string.risk_app);
                break;
            case 4:
                ret = mContext.getString(R.string.not_official); // 非官方
                break;
            case 5:
                ret = mContext.getString(R.string.risk_pay); // 资费消耗
                break;
            case 6:
                ret = mContext.getString(R.string.risk_steal_account); // 隐私窃取
                break;
            default:
                ret = mContext.getString(R.string.virus);
                break;
        }
        return ret;
    }


    /**
     * Both ids are resource ids: iconResId names a drawable and iconBgId a colour, which getView
     * resolves.
     */
    private class ScanCategory {
        String name;
        int iconResId;
        int iconBgId;
    }


    /**
     * Inflates a fresh row on every call without reusing convertView. With a finished scan the row
     * shows the tinted check image and hides the spinner; during a scan the spinner gets a tinted
     * indeterminate drawable; with no presenter the layout's defaults stay.
     */
    private class ScanCategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return mScanCategoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return mScanCategoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ScanCategory scanCategory = (ScanCategory) getItem(position);

            View view = mInflater.inflate(R.layout.virus_scan_item, parent, false);
            TextView nameTxt = (TextView) view.findViewById(R.id.name);
            ImageView checkImg = (ImageView) view.findViewById(R.id.check_img);
            ImageView iconSrcImg = (ImageView) view.findViewById(R.id.icon_src);
            ImageView iconBgImg = (ImageView) view.findViewById(R.id.icon_bg);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);

            nameTxt.setText(scanCategory.name);
            iconSrcImg.setImageResource(scanCategory.iconResId);
            iconBgImg.setImageTintList(ColorStateList.valueOf(getResources().getColor(scanCategory.iconBgId)));
            if (mPresenter != null) {
                if (mPresenter.isScanFinish()) {
                    checkImg.setVisibility(View.VISIBLE);
                    checkImg.setImageTintList(ColorStateList.valueOf(mThemeColor));
                    progressBar.setVisibility(View.GONE);
                } else {
                    ProgressDrawable progressDrawable = new ProgressDrawable();
                    progressDrawable.setTint(getResources().getColor(R.color.black_54));
                    progressBar.setIndeterminateDrawable(progressDrawable);
                }
            }

            return view;
        }

    }

    /**
     * The source is chosen on each call: intent items when any exist, else the presenter's items,
     * else nothing. Count and item follow the same rule, so they agree as long as the source does
     * not switch between the two calls.
     */
    private class VirusAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return hasIntentVirus() ? intentVirusCommonList.size() : (mPresenter != null ? mPresenter.getFindVirusNum() : 0);
        }

        @Override
        public Object getItem(int position) {
            return hasIntentVirus() ? intentVirusCommonList.get(position) : (mPresenter != null ? mPresenter.getVirusItems().get(position) : null);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            final VirusListItem virusItem = (VirusListItem) getItem(position);
            // Happens only when there is neither a presenter nor any intent item.
            if (virusItem == null) {
                return null;
            }


            view = mInflater.inflate(R.layout.list_item_virus_scan, parent, false);

            ImageView icon = (ImageView) view.findViewById(R.id.app_icon);
            TextView softNameTxv = (TextView) view.findViewById(R.id.app_name);
            Button mHandleBtn = (Button) view.findViewById(R.id.delete_btn);
            TextView mDeleted = (TextView) view.findViewById(R.id.deleted);

            TextView virusTypeTxt = (TextView) view.findViewById(R.id.virus_type);
            virusTypeTxt.setText(getVirusType(virusItem.resultCode));

            icon.setImageDrawable(virusItem.getPackageDrawable());
            softNameTxv.setText(virusItem.softName);
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showVirusDetailDialog(virusItem);
                }
            };

            // A cleaned row shows the deleted label, a strike-through background and no button,
            // and gets no click listener, so the detail dialog cannot be reopened for it.
            if (virusItem.isCleaned()) {
                mDeleted.setVisibility(View.VISIBLE);
                softNameTxv.setBackgroundResource(R.drawable.deleted_line);
                mHandleBtn.setVisibility(View.GONE);

            } else {
                view.setOnClickListener(listener);
                mHandleBtn.setOnClickListener(listener);
            }

            return view;

        }
    }

    /**
     * Used when no presenter exists; the refresh is posted whether or not deletion worked, so the
     * row is redrawn either way.
     */
    private class DeleteVirusRunnable implements Runnable {
        private VirusListItem virusListItem;

        public DeleteVirusRunnable(VirusListItem virusListItem) {
            this.virusListItem = virusListItem;
        }

        @Override
        public void run() {
            deleteVirusReal(virusListItem);
            mHandle.post(refreshRunnable);
        }
    }

    /**
     * Used in presenter mode; only a successful delete posts the redraw message.
     */
    private class PresenterDeleteVirusRunnable implements Runnable {
        private VirusListItem virusListItem;

        public PresenterDeleteVirusRunnable(VirusListItem virusListItem) {
            this.virusListItem = virusListItem;
        }

        @Override
        public void run() {
            if (mPresenter != null && mPresenter.deleteVirusReal(virusListItem)) {
                onVirusDeleted();
            }
        }
    }

    /**
     * Runs on mHandle. After redrawing the list, it also posts MSG_DELETE_VIRUS_APP unless a scan
     * is still running, so the header is not replaced by a result in mid-scan.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            virusAdapter.notifyDataSetChanged();
            if (mPresenter == null || !mPresenter.isScanning()) {
                onVirusDeleted();
            }
        }
    };

    // Marks items whose app is no longer installed as cleaned
    private Runnable onResumeRunnable = new Runnable() {
        @Override
        public void run() {

            // An item with an empty package name also counts as gone and is marked cleaned. The
            // presenter's list is walked without a lock.
            if (hasIntentVirus()) {
                synchronized (intentVirusCommonList) {
                    for (VirusListItem commonListItem : intentVirusCommonList) {

                        String pkg = commonListItem.packageName;
                        if (!TextUtils.isEmpty(pkg) && isAppInstalled(pkg)) {
                        } else {
                            commonListItem.setCleaned(true);
                        }
                    }
                }

            } else if (mPresenter != null) {
                List<VirusListItem> virusItems = mPresenter.getVirusItems();
                for (VirusListItem virusListItem : virusItems) {
                    String pkg = virusListItem.packageName;
                    if (!TextUtils.isEmpty(pkg) && isAppInstalled(pkg)) {
                    } else {
                        virusListItem.setCleaned(true);
                    }
                }
            }

            // The marks are made on the worker; the redraw is posted back to the handler's thread.
            mHandle.post(refreshRunnable);
        }
    };

    /**
     * For each incoming result, matches by package name ignoring case. A match that was cleaned
     * but is installed again is set back to not cleaned; a result with no match becomes a new
     * item, and any presenter item with that package is removed so it is not listed twice after
     * merging. Example: with com.a cleaned and reinstalled, results com.a and com.b reset com.a
     * and post only com.b.
     */
    private class OnNewIntentRunnable implements Runnable {
        private ArrayList<VirusScanResult> virusList;

        public OnNewIntentRunnable(ArrayList<VirusScanResult> virusList) {
            this.virusList = virusList;
        }

        @Override
        public void run() {
            ArrayList<VirusListItem> tempVirusList = new ArrayList<>();
            // With no incoming list there is nothing to merge.
            if (virusList == null || intentVirusCommonList == null) {
                return;
            }
            for (VirusScanResult virusScanResult : virusList) {
                String pkgName = virusScanResult.pkgName;
                boolean isExist = false;
                synchronized (intentVirusCommonList) {
                    for (VirusListItem commonListItem : intentVirusCommonList) {
                        if (!TextUtils.isEmpty(pkgName) && pkgName.equalsIgnoreCase(commonListItem.packageName)) {
                            if (commonListItem.isCleaned()) {
                                if (isAppInstalled(commonListItem.packageName)) {
                                    commonListItem.setCleaned(false);
                                }
                            }
                            isExist = true;
                            break;
                        }
                    }
                }

                if (!isExist) {
                    tempVirusList.add(generateVirusListItem(virusScanResult));
                }

                if (mPresenter != null) {
                    Iterator<VirusListItem> iterator = mPresenter.getVirusItems().iterator();
                    while (iterator.hasNext()) {
                        VirusListItem virusListItem = iterator.next();
                        if (!TextUtils.isEmpty(pkgName) && pkgName.equalsIgnoreCase(virusListItem.packageName)) {
                            iterator.remove();
                        }
                    }
                }
            }

            // When every result matched an existing item, nothing is posted.
            if (tempVirusList.size() > 0) {
                mHandle.post(new UpdateIntentVirusCommonListRunnable(tempVirusList));
            }
        }
    }

    /**
     * Runs on mHandle. The first time a presenter exists, its found items are copied in ahead of
     * the new ones; the new items are appended, the list is switched to VirusAdapter if the
     * category list was showing, and the presenter is dropped, so from then on the screen stays in
     * intent mode.
     */
    private class UpdateIntentVirusCommonListRunnable implements Runnable {
        private ArrayList<VirusListItem> tempVirusList;

        public UpdateIntentVirusCommonListRunnable(ArrayList<VirusListItem> tempVirusList) {
            this.tempVirusList = tempVirusList;
        }

        @Override
        public void run() {
            if (intentVirusCommonList == null) {
                intentVirusCommonList = new ArrayList<>();
            }
            if (mPresenter != null) {
                if (!hasAddScanFinishedVirus) {
                    synchronized (intentVirusCommonList) {
                        intentVirusCommonList.addAll(mPresenter.getVirusItems());
                    }
                    hasAddScanFinishedVirus = true;
                }
            }
            synchronized (intentVirusCommonList) {
                intentVirusCommonList.addAll(tempVirusList);
            }

            if (intentVirusCommonList.size() > 0) {
                ListAdapter adapter = mResultListView.getAdapter();
                if (null != adapter && adapter instanceof ScanCategoryAdapter) {
                    mResultListView.setAdapter(virusAdapter);
                }
                // Without a presenter, onNewIntent no longer waits for a scan, deletions take the
                // local path and the header follows hasVirusApp.
                mPresenter = null;
            }

            mHandle.post(refreshRunnable);
        }
    }

    /**
     * Safe header: shows the finished image and safe texts and fills the ring to 100. Theme type 1
     * uses a white image on the theme-coloured header; other types tint the image, tip and ring
     * with the theme colour. Animation is requested only on live transitions, not when restoring
     * state.
     */
    private void showScanOkView(boolean isCallAnim) {

        mTipTxt.setVisibility(View.VISIBLE);
        mTipTxt.setText(R.string.safe);
        mProgressTxv.setVisibility(View.GONE);
        mSecondSummaryTxt.setVisibility(View.VISIBLE);
        mMainSummaryTxt.setText(getString(R.string.virus_scan_tip1));
        mSecondSummaryTxt.setText(R.string.virus_scan_safe_summary);
        mScanFinishImg.setVisibility(View.VISIBLE);

        if (gradientProgressBar != null) {
            gradientProgressBar.setPercent(100);
        }
        mPercentSign.setVisibility(View.GONE);
        if (1 == mThemeType) {
            mScanFinishImg.setBackgroundResource(R.drawable.ic_virse_safe_white);
            mContainerHeader.setBackgroundColor(mThemeColor);
        } else {
            mScanFinishImg.setBackgroundResource(R.drawable.ic_virus_safe);
            mScanFinishImg.setBackgroundTintList(ColorStateList.valueOf(mThemeColor));
            mTipTxt.setTextColor(mThemeColor);
            if (gradientProgressBar != null) {
                gradientProgressBar.setStripColor(mThemeColor);
                gradientProgressBar.setCustomStripColor(true);
            }
        }

        if (isCallAnim) {
            if (mShowCleanResultAnimation == null) {
                mShowCleanResultAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scan_result_show);
            }
            // Clearing first makes a running animation restart from the beginning.
            mScanFinishImg.clearAnimation();
            mScanFinishImg.startAnimation(mShowCleanResultAnimation);
        }
    }

    /**
     * Unsafe header: same layout as the safe one but in red, with the app-name line hidden. Theme
     * type 1 turns the whole header red; other types use the find-virus image, a red tip and a red
     * ring.
     */
    private void showUnSafeView(boolean isCallAnim) {

        mTipTxt.setVisibility(View.VISIBLE);
        mTipTxt.setText(R.string.virus_find_title);
        mMainSummaryTxt.setText(R.string.virus_scan_unsafe_summary);
        mSecondSummaryTxt.setVisibility(View.GONE);
        mProgressTxv.setVisibility(View.GONE);
        mScanFinishImg.setVisibility(View.VISIBLE);

        if (gradientProgressBar != null) {
            gradientProgressBar.setPercent(100);
        }
        mPercentSign.setVisibility(View.GONE);

        if (1 == mThemeType) {
            mScanFinishImg.setBackgroundResource(R.drawable.ic_virus_white);
            int redColor = getResources().getColor(R.color.red_text);
            mContainerHeader.setBackgroundColor(redColor);
        } else {
            mScanFinishImg.setBackgroundResource(R.drawable.ic_find_virus);
            // Removes a tint that showScanOkView may have put on the same image, so the find-virus
            // drawable shows its own colours.
            mScanFinishImg.setBackgroundTintList(null);
            mTipTxt.setTextColor(getResources().getColor(R.color.red_background_color));
            if (gradientProgressBar != null) {
                gradientProgressBar.setStripColor(getResources().getColor(R.color.red_text));
                gradientProgressBar.setCustomStripColor(true);
            }
        }

        if (isCallAnim) {
            if (mShowCleanResultAnimation == null) {
                mShowCleanResultAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scan_result_show);
            }
            mScanFinishImg.clearAnimation();
            mScanFinishImg.startAnimation(mShowCleanResultAnimation);
        }
    }

}
