/*
 * Runs a virus scan on a background thread through an AntiVirusScanAdapter and shows its progress,
 * log lines and results. The adapter reports back through the IScanObserver methods, which post
 * messages to mHandle rather than touching views, so the title, progress bar, log text and result
 * list change on the handler's thread. scanOver does its work once per activity, guarded by
 * mScanOverDone. It turns the adapter's results into a ScanReport, stores the report and its
 * summary, and broadcasts a refresh notification. Afterwards, deleting a listed file or
 * uninstalling a listed package lowers the pending count and updates the stored log and summary.
 */
package com.talletia.heartyservice.antivirus.JallaRen;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallaren.security.adapter.AntiVirusAdapter;
import com.jallaren.security.adapter.AntiVirusScanAdapter;
import com.jallaren.security.adapter.IScanObserver;
import com.jallaren.security.adapter.ResultItem;
import com.jallaren.security.adapter.ScanReport;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorActivity;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.talletia.heartyservice.common.ui.ThemeUtils;
public class ZTEVirusScanningActivity extends ZTEMiFavorActivity implements IScanObserver, View.OnClickListener {
    private static final String TAG = "ZTEVieusScanningActivity";
    /**
     * Message codes read by mHandle; each posting method below sets one of them as the message's
     * what.
     */
    private static final int MSG_REFESH_TEXT = 0;
    private static final int MSG_REFESH_LIST = 1;
    private static final int MSG_REMOTE_START = 2;
    private static final int MSG_REMOTE_OVER = 3;
    private static final int MSG_REFESH_TITLE_TEXT = 4;
    private static final int MSG_PUBLISH_PROGRESS= 5;

    private TextView mContentShower;
    private TextView mTitleText;
    private Context mContext;
    private ListView mResultListView;
    private VirusScanResultAdapter mVirusScanResultAdapter;
    private List<ResultItem> mResultList;
    private AntiVirusScanAdapter mScanController;
    private long mBeginTime;
    private Button mButtonOnOff;
    /**
     * Number of scan results. scanOver and generateScanReport set it from the adapter's result
     * list, and each successful removal lowers it by one. It picks between the no-virus title and
     * the formatted count title.
     */
    private int mQresultnum = 0;
    /**
     * Set only by MSG_REMOTE_OVER. Once true, the button finishes the activity instead of stopping
     * the scan, and onResume no longer restarts the animation.
     */
    private boolean scanCompleted = false;
    /**
     * Read and set only inside synchronized (this) in scanOver, so its summary work runs at most
     * once even if several end callbacks or a button press race.
     */
    private boolean mScanOverDone = false;
    /**
     * Taken from the "type" intent extra. With 2 and cloud scan off, the scan ends after the
     * package pass. generateScanReport maps 2 to report type 0 and any other value to 1.
     */
    private int mScanType;
    private long mScanTime;
    /**
     * Counts items that onScanItem reports as not a virus. The scan thread resets it to 0 before
     * scanning, and scanOver prints it in the summary.
     */
    private int mScanPkgMum = 0;
    private MyRemoveReceiver mMyRemoveReceiver;

    private ImageView mImageBtn;
    private TextView mImageBtnText;

    /**
     * Call counter used by addText to post only every third update unless forced.
     */
    private int refreashTimes = 0;
    private Animation mAnimation = null;
    ProgressBar scan_progress;
    private ImageView examTranslate;
    
    protected PackageManager mPackageManager = null;
    /**
     * Null until generateScanReport builds it. deleteVirusFile and the package-removed receiver
     * then change its cured and waiting counts.
     */
    private ScanReport mScanReport;
    private ImageView mStar1,mStar2,mStar3,mStar4,mStar5;
    
    /**
     * Prefix for the progress title, such as the tip followed by " 42%...", loaded from resources
     * in onCreate.
     */
    String progressTip = null;

    /**
     * Built with no explicit Looper, so it is bound to the thread that constructs the activity,
     * and every message posted below is handled there.
     */
    private Handler mHandle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFESH_TEXT:
                    mContentShower.setText((String) msg.obj);
                    break;

                case MSG_REFESH_LIST:
                    // The result list replaces the log text only when there is at least one
                    // result; an empty list brings the log text back.
                    if (mResultList.size() > 0) {
                        mResultListView.setVisibility(View.VISIBLE);
                        mContentShower.setVisibility(View.GONE);
                    } else {
                        mResultListView.setVisibility(View.GONE);
                        mContentShower.setVisibility(View.VISIBLE);
                    }

                    mVirusScanResultAdapter.notifyDataSetChanged();
                    break;

                case MSG_REMOTE_START:
                    scanCompleted = false;
                    // The title restarts at 0%. onScanPackage posts a title change right after
                    // this message, so that text shows until the first progress message arrives.
                    mTitleText.setText(progressTip + " " + "0%");
                    mButtonOnOff.setText(R.string.stop_lable);
                    mButtonOnOff.setBackgroundResource(R.drawable.btn_negative_selector);
                    mButtonOnOff.setTextColor(getResources().getColor(R.color.btn_text_color_selector));
                    break;

                case MSG_REMOTE_OVER:
                    scanCompleted = true;
                    endAnimation();
                    // mQresultnum is assigned in scanOver before this message is posted, so the
                    // handler reads the final count.
                    if (mQresultnum == 0) {
                        mTitleText.setText(R.string.there_is_no_vinus);
                    } else if (mQresultnum >= 1) {
                        String data = String.format(mContext.getString(R.string.there_is_vinus),
                                mQresultnum);
                        mTitleText.setText(data);
                    }
                    mButtonOnOff.setText(R.string.complete_lable);
                    mButtonOnOff.setBackgroundResource(R.drawable.btn_positive_selector);
                    mButtonOnOff.setTextColor(getResources().getColor(R.color.white));
                    break;

                case MSG_REFESH_TITLE_TEXT:
                    mTitleText.setText((String) msg.obj);
                    break;
                case MSG_PUBLISH_PROGRESS:
                    int progrss = (Integer) msg.obj;
                    // Values outside 0..99 are dropped, so the progress title never reaches 100%.
                    // The final title comes from MSG_REMOTE_OVER instead.
                    if(progrss >= 0 && progrss <= 99){
                        scan_progress.setProgress(progrss);
                        mTitleText.setText(progressTip + " " + progrss + "%...");
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning right after finish keeps the rest of onCreate from running, so no UI, scan
        // thread or receiver is set up in that case.
        if (XmlParseUtils.isPresetCTVersion()) {
            finish();
            return;
        }

        initActionBar(getString(R.string.virus_check_label), null);

        mPackageManager = getPackageManager();

        Log.d(TAG, "dev ,onCreate 1");
        mContext = this;
        setContentView(R.layout.scanning_activity);
        
        this.progressTip=this.getResources().getString(R.string.virus_check_progress_tip);

        scan_progress = (ProgressBar)findViewById(R.id.scan_progress);
        mTitleText = (TextView) findViewById(R.id.exam_item_txt);
        mContentShower = (TextView) findViewById(R.id.content_shower);
        mContentShower.setMovementMethod(ScrollingMovementMethod.getInstance());
        mResultListView = (ListView) findViewById(R.id.result_listView);

        mResultList = new ArrayList<ResultItem>();
        mVirusScanResultAdapter = new VirusScanResultAdapter(this, mResultList);

        mResultListView.setAdapter(mVirusScanResultAdapter);
        mResultListView.setVisibility(View.GONE);

        mButtonOnOff = (Button) findViewById(R.id.button_OnOff);
        mButtonOnOff.setOnClickListener(this);

        mContentShower.setText(R.string.init_antivirus_engine);

        // scan type 2 is the quick (package only) scan
        mScanType = getIntent().getIntExtra("type", 2);
        mScanController = new AntiVirusScanAdapter(mContext);
        mScanController.setObserver(this);
        mScanController.setScanType(mScanType);

        mContentShower.setText(R.string.init_antivirus_engine);

        mBeginTime = System.currentTimeMillis();
        // The package scan runs first, and the cloud scan follows only when it is enabled. The
        // field is read again after the package scan so that a controller cleared by onDestroy in
        // the meantime is not used for the cloud pass.
        new Thread() {
            public void run() {
                super.run();
                mScanPkgMum = 0;
                AntiVirusScanAdapter controller = mScanController;
                if (controller == null) {
                    return;
                }
                controller.startScanPackages();
                controller = mScanController;
                if (AntiVirusAdapter.getOpenCloudScan(mContext) && controller != null) {
                    controller.startCloudScan();
                }
            };
        }.start();

        // Listens for uninstalls so that a removed package can be taken off the result list.
        // onDestroy unregisters it.
        mMyRemoveReceiver = new MyRemoveReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(mMyRemoveReceiver, filter);

        examTranslate = (ImageView) findViewById(R.id.imageView_flash);
        // Loaded here so the first onResume can animate; startAnimation reloads it if it is ever
        // null.
        mAnimation = AnimationUtils.loadAnimation(this, R.anim.exam_translate_anim);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * The icon argument may be null, as onCreate passes it. The colour branch runs only when the
     * config_mifavor_3_0_enable resource is true.
     */
    protected void initActionBar(String title, Drawable icon) {
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(title);
        actionBar.setIcon(icon);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        // The single-argument setDisplayOptions call above replaces every display option with
        // show-title only. This masked call turns home-as-up back on without clearing the title
        // flag.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        if (getResources().getBoolean(R.bool.config_mifavor_3_0_enable)) {
            HeartyServiceApp app = ((HeartyServiceApp) getApplication());
            int colorId = ThemeUtils.getCurrentColorId(app);
            // A colour id of -1 means no theme colour, so the default green is used. Either choice
            // is recorded in the inherited currentColorId.
            if (colorId != -1) {
                actionBar.setBackgroundDrawable(getResources().getDrawable(colorId));
                currentColorId = colorId;
            } else {
                actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green_mf_3_0));
                currentColorId = R.color.green_mf_3_0;
            }
        }
    }

    private void startAnimation() {
        if (mAnimation == null) {
            mAnimation = AnimationUtils.loadAnimation(this, R.anim.exam_translate_anim);
        }
        examTranslate.setVisibility(View.VISIBLE);
        examTranslate.startAnimation(mAnimation);
        // Both start and end reset the bar to 0, so after a pause the bar stays empty until the
        // next progress message.
        scan_progress.setProgress(0);
    }

    private void endAnimation() {
        examTranslate.setVisibility(View.INVISIBLE);
        examTranslate.clearAnimation();
        scan_progress.setProgress(0);
    }

    @Override
    protected void onResume() {
        // The sweep animation is restarted only while the scan is still running; onPause always
        // stops it.
        if (!scanCompleted) {
            startAnimation();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        endAnimation();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // setCanRun(false) asks the adapter to stop. Clearing the field makes a later scanOver
        // return early and makes the scan thread skip the cloud pass.
        if (mScanController != null) {
            mScanController.setCanRun(false);
            mScanController = null;
        }
        if (mMyRemoveReceiver != null) {
            unregisterReceiver(mMyRemoveReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onScanBegin() {
    }

    @Override
    public void onScanEnd() {
    }

    @Override
    public void onScanErr(int error) {
        // An error ends the scan the same way as normal completion, with a summary built from the
        // results collected so far.
        scanOver();
    }

    @Override
    public void onScanItem(int progress, int itemType, String path, String packageName, boolean isVirus,
            boolean isSubFile) {
        // Every item moves the progress bar, virus or not; isSubFile is not used.
        publishProgress(progress);

        // Only items that are not viruses are counted and logged. Type 2 items are logged as
        // packages, type 1 items as SD card files, and other types are counted but not logged.
        if (!isVirus) {
            mScanPkgMum += 1;
            // item type 2: installed package, 1: file on the SD card
            if (itemType == 2) {
                addText(
                        mContext.getString(R.string.scanning_package) + packageName, false);
                System.gc();
            } else if (itemType == 1) {
                addText(
                        mContext.getString(R.string.scanning_sd) + packageName, false);
            }
        }
    }

    @Override
    public void onScanFiles() {
    }

    @Override
    public void onScanFilesEnded() {
        // Forced display so the end-of-file-scan line shows at once. When cloud scan is on, the
        // scan ends in onScanCloudDone instead.
        addText(mContext.getString(R.string.scan_sd_end), true);
        if (!AntiVirusAdapter.getOpenCloudScan(mContext)) {
            scanOver();
        }
    }

    @Override
    public void onScanPackage() {
        addText(mContext.getString(R.string.package_vinus_scan_start), true);
        // The start message is posted before the title text, so the handler resets the button and
        // title first and then shows the scanning-item title.
        Message msg = mHandle.obtainMessage();
        msg.what = MSG_REMOTE_START;
        msg.sendToTarget();
        addTitleText(mContext.getString(R.string.scanning_item));
    }

    @Override
    public void onScanPackageEnd() {
        addText(mContext.getString(R.string.package_vinus_scan_end), true);
        // Only the quick scan, type 2, ends after the package pass, and only when cloud scan is
        // off. Other types wait for onScanFilesEnded.
        if (mScanType == 2
                && !AntiVirusAdapter.getOpenCloudScan(mContext)) {
            scanOver();
        }
    }

    @Override
    public void onScanCloud() {
        addText(mContext.getString(R.string.cloud_vinus_scan_start), true);
    }

    @Override
    public void onScanCloudDone(int code) {
        addText(mContext.getString(R.string.cloud_vinus_scan_end), true);
        // The result code is not used; cloud completion always ends the scan.
        scanOver();
    }

    private void scanOver() {
        // A local copy keeps one controller reference for the whole method even if onDestroy
        // clears the field midway.
        AntiVirusScanAdapter controller = mScanController;
        synchronized (this) {
            if (controller == null || mScanOverDone) {
                return;
            }
            mScanOverDone = true;
        }
        // An empty text message is posted, and the retained lines are cleared under the same lock
        // addText uses, so the summary starts a fresh log.
        String tmp = "";
        Message msg = mHandle.obtainMessage();
        msg.what = MSG_REFESH_TEXT;
        msg.obj = tmp;
        msg.sendToTarget();
        synchronized (this) {
            mSb.clear();
        }

        String data = String.format(mContext.getString(R.string.scan_sofetware_file_result),
                mScanPkgMum);
        addText(data, false);

        // Whole seconds by integer division; for example, 2599 ms becomes 2.
        mScanTime = (System.currentTimeMillis() - mBeginTime) / 1000;
        data = String.format(mContext.getString(R.string.scan_used_time), mScanTime);
        addText(data, true);

        // The count must be set before MSG_REMOTE_OVER is posted, because the handler reads it to
        // pick the title.
        mQresultnum = controller.getResult().size();
        Log.d(TAG, "mQresultnum =" + mQresultnum);
        Message msg1 = mHandle.obtainMessage();
        msg1.what = MSG_REMOTE_OVER;
        msg1.sendToTarget();

        generateScanReport(controller);

        Intent intent = new Intent();
        intent.setAction("com.talletia.heartyservice.intent.action.REFRESH_NOTIFICATION");
        intent.putExtra("from", "antivirus");
        mContext.sendBroadcast(intent);
        Log.i("scanner", "EXTRA_NOTIFICATION_FROM_ANTIVIRUS");
    }

    private void addTitleText(String text) {
        Message msg = mHandle.obtainMessage();
        msg.what = MSG_REFESH_TITLE_TEXT;
        msg.obj = text;
        msg.sendToTarget();
    }

    private void publishProgress(int progress) {
        Message msg = mHandle.obtainMessage(MSG_PUBLISH_PROGRESS,progress);
        mHandle.sendMessage(msg);
    }


    private List<String> mSb = new ArrayList<String>();
    private StringBuffer addTextBuilder = new StringBuffer();

    // Keeps the last lines of scan output and refreshes the view every third call or when forced.
    private synchronized void addText(String text, boolean isShow) {
        // The list never holds more than 21 entries: the 22nd call drops the oldest line first,
        // leaving 21. The whole text is rebuilt on each call.
        if (mSb.size() == 21) {
            mSb.remove(0);
        }
        mSb.add(text + "\n");
        addTextBuilder.delete(0, addTextBuilder.length());
        for (String itemStr : mSb) {
            addTextBuilder.append(itemStr);
        }
        // The counter is tested before it increments, so calls 0, 3, 6 and so on post an update,
        // and any call with isShow true also posts. Each message carries a snapshot string, so
        // later edits to the buffer do not change text already queued.
        if (refreashTimes++ % 3 == 0 || isShow) {
            Message msg = new Message();
            msg.what = MSG_REFESH_TEXT;
            msg.obj = addTextBuilder.toString();
            mHandle.sendMessageDelayed(msg, 35L);
        }
    }

    /**
     * Builds the stored report from the adapter's result list and makes that same list the one
     * shown. deleteVirusFile and the receiver later edit this list.
     */
    private void generateScanReport(AntiVirusScanAdapter controller) {
        ArrayList<ResultItem> resultItemList = controller.getResult();
        Log.d(TAG, "mScanController" + resultItemList.toString());
        mResultList = resultItemList;
        mQresultnum = resultItemList.size();
        mScanReport = new ScanReport();
        // Only type 1 results flagged as risk apps count as risks; all other results count as
        // viruses. For example, 5 results with 2 risky give mVirusFound 3 and mWaitingDealing 5.
        for (ResultItem resultItem : resultItemList) {
            if (resultItem.getType() == 1
                    && resultItem.isRiskApp()) {
                mScanReport.mRiskFound++;
            }
        }
        // report type 0: quick scan, 1: overall scan
        mScanReport.mType = (mScanType == 2) ? 0
                : 1;
        mScanReport.mVirusFound = mQresultnum - mScanReport.mRiskFound;
        mScanReport.mWaitingDealing = mQresultnum;
        mScanReport.mTime = System.currentTimeMillis();
        // The id returned by addLog is kept so that later updateLog calls refer to this report.
        mScanReport.mId = storeScanReport(mScanReport);

        // The adapter gets the new list before MSG_REFESH_LIST is posted, so the refresh shows the
        // new results.
        mVirusScanResultAdapter.setDataList(mResultList);
        Message msg = mHandle.obtainMessage();
        msg.what = MSG_REFESH_LIST;
        msg.sendToTarget();
    }

    /**
     * Adds the report to the log and returns its id. It also saves the scan time twice, as
     * milliseconds and as a local "yyyy-MM-dd HH:mm" string, plus a summary. The summary's counts
     * are passed as strings in the order mode, virus, risk, cured and waiting.
     */
    private long storeScanReport(ScanReport scanReport) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String date = simpleDateFormat.format(Long.valueOf(new Date().getTime()));
        long id = AntiVirusAdapter.addLog(mContext, scanReport);
        String modeString;
        if (scanReport.mType == 1) {
            modeString = getString(R.string.overall_scan);
        } else {
            modeString = getString(R.string.quick_scan);
        }
        String data = String.format(mContext.getResources().getString(
                R.string.show_report_summary), modeString, scanReport.mVirusFound + "",
                scanReport.mRiskFound + "", scanReport.mVirusCured + "",
                scanReport.mWaitingDealing + "");
        AntiVirusAdapter.setLastScanTimeLong(mContext, System.currentTimeMillis());
        AntiVirusAdapter.setLastScanTime(mContext, date);
        AntiVirusAdapter.setLastScanResult(mContext, data);
        return id;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_OnOff) {
            // After completion the button only closes the screen. Before completion it stops the
            // adapter and ends the scan at once with the results found so far. If scanOver has
            // already run, its guard makes the call a no-op.
            if (scanCompleted) {
                finish();
                return;
            }
            if (mScanController != null) {
                mScanController.setCanRun(false);
            }
        }

        scanOver();

    }

    /**
     * Returns true when the path does not exist or is a directory, so such an entry still counts
     * as handled. Only a failed delete returns false.
     */
    private boolean removeFile(String filePath) {
        boolean flag = true;
        File apkFile = new File(filePath);
        if (apkFile.exists() && !apkFile.isDirectory()) {
            flag = apkFile.delete();
        }
        return flag;
    }

    /**
     * The position indexes the list shown by the adapter. It needs mScanReport to be built by
     * generateScanReport first, and it touches views directly, so it must run on the main thread.
     */
    public void deleteVirusFile(int position) {
        String apkPath = mResultList.get(position).getFilePath();
        boolean isSuccess = removeFile(apkPath);
        if (isSuccess) {
            mResultList.remove(position);
            mVirusScanResultAdapter.setDataList(mResultList);
            mVirusScanResultAdapter.notifyDataSetChanged();

            // One result moves from waiting to cured. For example, waiting 5 and cured 0 become 4
            // and 1, and the stored log is updated under the same id.
            mScanReport.mVirusCured++;
            mScanReport.mWaitingDealing--;
            AntiVirusAdapter.updateLog(mContext, mScanReport);
            mQresultnum--;
            if (mQresultnum == 0) {
                mTitleText.setText(R.string.there_is_no_vinus);
            } else if (mQresultnum >= 1) {
                String data;
                if (mQresultnum == 1) {
                    data = String.format(mContext
                            .getString(R.string.there_is_vinus), mQresultnum);
                } else {
                    data = String.format(mContext
                            .getString(R.string.there_is_vinus), mQresultnum);
                }
                mTitleText.setText(data);
            }
            String modeString;
            if (mScanReport.mType == 1) {
                modeString = getString(R.string.overall_scan);
            } else {
                modeString = getString(R.string.quick_scan);
            }

            // The stored last-scan summary is rebuilt with the same format that storeScanReport
            // uses, so it matches the new counts.
            String data = String.format(mContext.getResources().getString(
                    R.string.show_report_summary), modeString, mScanReport.mVirusFound + "",
                    mScanReport.mRiskFound + "", mScanReport.mVirusCured + "",
                    mScanReport.mWaitingDealing + "");
            AntiVirusAdapter.setLastScanResult(mContext, data);
        }
    }

    /**
     * Receives package removals on the main thread, since it is registered without a handler, and
     * removes the matching result as cured.
     */
    public class MyRemoveReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("MyRemoveReceiver", intent.getAction());
            // The package name is the scheme-specific part of the intent's package: URI.
            String pkgname = intent.getData().getSchemeSpecificPart();
            // A removal that is part of an update is skipped, so reinstalling a listed app does
            // not mark it cured.
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;
            }
            if (mResultList.size() > 0) {
                if (contain(pkgname)) {
                    remove(pkgname);
                    mVirusScanResultAdapter.setDataList(mResultList);
                    mVirusScanResultAdapter.notifyDataSetChanged();

                    mScanReport.mVirusCured++;
                    mScanReport.mWaitingDealing--;
                    AntiVirusAdapter.updateLog(mContext, mScanReport);
                    mQresultnum--;
                    if (mQresultnum == 0) {
                        mTitleText.setText(R.string.there_is_no_vinus);
                    } else if (mQresultnum >= 1) {
                        String data;
                        if (mQresultnum == 1) {
                            data = String.format(mContext.getString(R.string.there_is_vinus),
                                    mQresultnum);
                        } else {
                            data = String.format(mContext.getString(R.string.there_is_vinus),
                                    mQresultnum);
                        }
                        mTitleText.setText(data);
                    }

                    String modeString;
                    if (mScanReport.mType == 1) {
                        modeString = getString(R.string.overall_scan);
                    } else {
                        modeString = getString(R.string.quick_scan);
                    }
                    String data = String.format(mContext.getResources().getString(
                            R.string.show_report_summary), modeString, mScanReport.mVirusFound
                            + "", mScanReport.mRiskFound + "", mScanReport.mVirusCured + "",
                            mScanReport.mWaitingDealing + "");
                    AntiVirusAdapter.setLastScanResult(mContext, data);
                }
            }
        }

        /**
         * Entries with a null package name, such as file results, are skipped. The search stops at
         * the first match.
         */
        private boolean contain(String pkgname) {
            boolean flag = false;
            int size = mResultList.size();
            Log.e("MyRemoveReceiver", "mResultList size=" + size);
            for (int i = 0; i < size; i++) {
                if (mResultList.get(i).getPackageName() != null) {
                    if (mResultList.get(i).getPackageName().equals(pkgname)) {
                        flag = true;
                        break;
                    }
                }
            }
            return flag;
        }

        /**
         * Removes only the first match. The break is needed because the loop bound was read before
         * the removal and the list then shrinks.
         */
        private void remove(String pkgname) {
            int size = mResultList.size();
            for (int i = 0; i < size; i++) {
                if (mResultList.get(i).getPackageName() != null) {
                    if (mResultList.get(i).getPackageName().equals(pkgname)) {
                        mResultList.remove(i);
                        break;
                    }
                }
            }
        }
    }

}
