/*
 * Runs a malware scan of installed apps and, depending on the scan type passed in the launching
 * intent, also of files, then shows the findings and saves a summary report. onCreate starts a
 * worker thread that launches the app-scan task; its callbacks feed onPreExe, onPostScanProgress
 * and onPostExe. onPostExe either ends the scan through scanOver or chains the directory scan,
 * whose callbacks reach updateResultsInfo and onPostExe again. Progress and log text go to the
 * views through mHandle messages, and matches pile up in mResultList. scanOver hands that list to
 * the scan controller, stores a report and broadcasts a notification refresh; deleting a match or
 * uninstalling a listed package later lowers the counts in that report.
 */
package com.talletia.heartyservice.antivirus.Avast;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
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

import com.avast.android.sdk.engine.ScanResultStructure;
import com.avast.android.sdk.util.ScanAllAppsAsyncTask;
import com.avast.android.sdk.util.ScanDirectoryAsyncTask;
import com.avast.android.sdk.util.ScanDirectoryProgress;
import com.avast.android.sdk.util.ScanProgress;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.Tencent.QScanReportEntity;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorActivity;
import com.talletia.heartyservice.common.utils.XmlParseUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ZTEVirusScanningActivity extends ZTEMiFavorActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When the preset check finishes the activity here, onDestroy still runs with
        // mScanController and mMyRemoveReceiver unset, which is why it tests both for null.
        super.onCreate(savedInstanceState);
        if (XmlParseUtils.isPresetCTVersion()) {
            finish();
            return;
        }
        initActionBar(getString(R.string.virus_check_label), null);
        mPackageManager = getPackageManager();
        Log.d(TAG, "cxd ,onCreate 1");
        mContext = this;
        setContentView(R.layout.scanning_activity);
        progressTip = getResources().getString(R.string.virus_check_progress_tip);
        scan_progress = (ProgressBar)findViewById(R.id.scan_progress);
        mTitleText = (TextView)findViewById(R.id.exam_item_txt);
        mContentShower = (TextView)findViewById(R.id.content_shower);
        mContentShower.setMovementMethod(ScrollingMovementMethod.getInstance());
        mResultListView = (ListView)findViewById(R.id.result_listView);
        mResultList = new ArrayList<ResultItem>();
        mVirusScanResultAdapter = new VirusScanResultAdapter(this, mResultList);
        mResultListView.setAdapter(mVirusScanResultAdapter);
        mResultListView.setVisibility(View.GONE);
        mButtonOnOff = (Button)findViewById(R.id.button_OnOff);
        mButtonOnOff.setOnClickListener(this);
        Intent intent = getIntent();
        int type = intent.getIntExtra("type", 0);
        // The "type" extra defaults to 0. The controller keeps it, and onPostExe later reads it
        // back through the static getScanType to decide whether the file scan follows the app
        // scan.
        mScanController = new AntiVirusScanAdapter(mContext);
        mScanController.setScanType(type);
        mContentShower.setText(R.string.init_antivirus_engine);
        mBeginTime = System.currentTimeMillis();
        // The scan is started from a worker thread. AsyncTask.execute calls onPreExecute on the
        // calling thread, so onPreExe runs on this thread and reaches the views only through
        // mHandle messages.
        new Thread() {
            public void run() {
                super.run();
                mScanPkgMum = 0;
                startScanPackages();
            };
        }.start();
        // Watches uninstalls for the whole life of the activity so a listed package can be dropped
        // once it is removed. It is unregistered in onDestroy.
        mMyRemoveReceiver = new MyRemoveReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(mMyRemoveReceiver, filter);
        examTranslate = (ImageView)findViewById(R.id.imageView_flash);
        mAnimation = AnimationUtils.loadAnimation(this, R.anim.exam_translate_anim);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // The up arrow in the action bar acts like the back key; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    protected void initActionBar(String name, Drawable icon) {
        ActionBar actionBar = getActionBar();
        // 设置标题和图标
        actionBar.setTitle(name);
        actionBar.setIcon(icon);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The unmasked setDisplayOptions call replaces every display flag with title only, and the
        // masked call after it adds the up arrow back. The end result is title plus up arrow.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);

    }

    /**
     * What codes for mHandle. Each posted message carries one UI change for the main thread.
     */
    private final static int MSG_REFESH_TEXT = 0;

    private final static int MSG_REFESH_LIST = 1;

    private final static int MSG_REMOTE_START = 2;

    private final static int MSG_REMOTE_OVER = 3;

    private final static int MSG_REFESH_TITLE_TEXT = 4;

    private final static int MSG_PUBLISH_PROGRESS = 5;

    /**
     * Number of matches reported in the title. scanOver and generateScanReport set it from the
     * controller's list; deleteVirusFile and MyRemoveReceiver lower it by one per removed entry.
     */
    private int mQresultnum = 0;

    /**
     * Set only when MSG_REMOTE_OVER is handled. After that, the button closes the activity and
     * onResume no longer starts the scanning animation.
     */
    private boolean scanCompleted = false;

    private TextView mTitleText;

    private TextView mContentShower;

    private Button mButtonOnOff;

    private TextView mImageBtnText;

    private ImageView mImageBtn;

    private ImageView mStar1;

    private ImageView mStar2;

    private ImageView mStar3;

    private ImageView mStar4;

    private ImageView mStar5;

    private ListView mResultListView;

    private List<ResultItem> mResultList;

    private Context mContext;

    private long mBeginTime;

    private long mScanTime;

    private Intent mIntent;

    /**
     * Counts progress callbacks from both the app scan and the file scan, one per scanned package
     * or file. The total is shown in scanOver's summary line.
     */
    private int mScanPkgMum = 0;

    private List<ScanResultStructure> mScanResultList;

    private ScanResultStructure mScanResultStructure;

    private MyRemoveReceiver mMyRemoveReceiver;

    /**
     * Counter for addText's throttling: text is posted on every third call unless a call forces
     * it.
     */
    private int refreashTimes = 0;

    private Animation mAnimation = null;

    private ImageView examTranslate;

    ProgressBar scan_progress;

    String progressTip = null;

    /**
     * The field is initialised while the activity is constructed on the main thread, so this
     * Handler belongs to the main looper. Scan callbacks running elsewhere can therefore post view
     * updates through it.
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFESH_TEXT:
                    mContentShower.setText((String)msg.obj);
                    break;
                case MSG_REFESH_TITLE_TEXT:
                    mTitleText.setText((String)msg.obj);
                    break;
                case MSG_REFESH_LIST:
                    // The list and the plain text area take turns: matches hide the log text, and
                    // an empty list shows the log again.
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
                    mTitleText.setText(progressTip + " 0%");
                    mButtonOnOff.setText(R.string.stop_lable);
                    mButtonOnOff.setBackgroundResource(R.drawable.btn_negative_selector);
                    mButtonOnOff.setTextColor(getResources().getColor(R.color.btn_text_color_selector));
                    break;
                case MSG_PUBLISH_PROGRESS:
                    int progress = (Integer)msg.obj;
                    // Only 0 to 99 is shown, so a computed 100 never reaches the bar. When the
                    // scan finishes, MSG_REMOTE_OVER replaces the title instead.
                    if (progress >= 0 && progress <= 99) {
                        scan_progress.setProgress(progress);
                        mTitleText.setText(progressTip + " " + progress + "%...");
                    }
                    break;
                case MSG_REMOTE_OVER:
                    scanCompleted = true;
                    endAnimation();
                    // The count is set in scanOver before this message is sent. Zero shows the
                    // clean message; otherwise the number is formatted into the found-items text.
                    if (mQresultnum == 0) {
                        mTitleText.setText(R.string.there_is_no_vinus);
                    } else if (mQresultnum >= 1) {
                        String tip = String.format(mContext.getString(R.string.there_is_vinus),
                                mQresultnum);
                        mTitleText.setText(tip);
                    }
                    mButtonOnOff.setText(R.string.complete_lable);
                    mButtonOnOff.setBackgroundResource(R.drawable.btn_positive_selector);
                    mButtonOnOff.setTextColor(getResources().getColor(R.color.white));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Rolling buffer of the most recent log lines, each ending in a newline. addText rebuilds the
     * shown text from it every time.
     */
    private List<String> mSb = new ArrayList<String>();

    private StringBuffer addTextBuilder = new StringBuffer();

    /**
     * The animation is loaded again if missing, and the progress bar goes back to 0 each time the
     * sweep restarts.
     */
    private void startAnimation() {
        if (mAnimation  == null) {
            mAnimation = AnimationUtils.loadAnimation(this, R.anim.exam_translate_anim);
        }
        examTranslate.setVisibility(View.VISIBLE);
        examTranslate.startAnimation(mAnimation);
        scan_progress.setProgress(0);
    }

    private void endAnimation() {
        examTranslate.setVisibility(View.INVISIBLE);
        examTranslate.clearAnimation();
        scan_progress.setProgress(0);
    }
    @Override
    protected void onResume() {
        // Restarts the sweep animation on return only while the scan is still running. onPause
        // always stops it.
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
        if (mScanController != null) {
          // Tells the scan controller to stop before the reference is dropped.
          mScanController.setCanRun(false);
          mScanController = null;
        }
        if (mMyRemoveReceiver != null) {
            unregisterReceiver(mMyRemoveReceiver);
        }
        super.onDestroy();
    }

    private static final String TAG = "ZTEVieusScanningActivity";

    private AntiVirusScanAdapter mScanController;

    private ScanDirectoryAsyncTask mScanDirTask;

    private ScanAllAppsAsyncTask mScanTask;

    private VirusScanResultAdapter mVirusScanResultAdapter;

    private QScanReportEntity mScanReport;

    /**
     * Which scan the shared callbacks belong to: 0 for the app scan, 1 for the file scan. onPreExe
     * and onPostExe branch on it.
     */
    private int type_scan;

    public void onScanAllApps() {
        // A new task is created only when none exists or the last one has finished. A call while a
        // scan is running does nothing.
        if (mScanTask == null || mScanTask.getStatus() == AsyncTask.Status.FINISHED) {
            mScanTask = new MyScanAllAppsAsyncTask(mContext);
            mScanTask.execute();
        }
    }

    public void startFileShield() {
        Log.v(TAG, "startFileShieldPressed");
        // One service intent is created lazily and reused, so the start and stop calls refer to
        // the same AvastFileShieldService component.
        if (mIntent == null) {
            mIntent = new Intent(mContext, AvastFileShieldService.class);
        }
        startService(mIntent);
    }

    public void stopFileShield() {
        Log.v(TAG, "stopFileShieldPressed");
        if (mIntent == null) {
            mIntent = new Intent(mContext, AvastFileShieldService.class);
        }
        stopService(mIntent);

    }
    public void startScanPackages() {
        type_scan = 0;
        onScanAllApps();
    }
    public void startScanFile() {
        type_scan = 1;
        startFileShield();
    }

    public void onScanDir() {
        type_scan = 1;
        // If the directory task is already running, this call cancels it instead, so repeated
        // calls switch between starting and stopping it.
        if (mScanDirTask == null || mScanDirTask.getStatus() == AsyncTask.Status.FINISHED) {
            mScanDirTask = new MyScanDirectoryAsyncTask(this);
            mScanDirTask.execute();
        } else {
            mScanDirTask.cancel(true);
        }
    }

    public void onPreExe() {
        Log.v(TAG, "onAllAppsScanStarted");
        // Only the app scan prepares the screen: it logs the start line, switches the button to
        // stop, resets the title to 0% and posts the scanning title. The file scan adds nothing
        // here.
        if (type_scan == 0) {
            addText(mContext.getString(R.string.package_vinus_scan_start), true);
            Message msg = mHandle.obtainMessage();
            msg.what = MSG_REMOTE_START;
            msg.sendToTarget();
            addTitleText(mContext.getString(R.string.scanning_item));
        } else if (type_scan == 1) {
        }
    }

    public void onPostExe(Boolean result) {
        Log.v(TAG, "onAllAppsScanFinished; Finished successfully: " + result);
        if (type_scan == 0) {
            addText(mContext.getString(R.string.package_vinus_scan_end), true);
            Log.v("lsy", "AntiVirusScanAdapter.getScanType()=" + AntiVirusScanAdapter.getScanType());
            // Scan type 0 ends after the apps. Any other type goes on to the directory scan, which
            // sets type_scan to 1 so its own onPostExe call reaches scanOver.
            if (AntiVirusScanAdapter.getScanType() == 0) {
                Log.v("lsy", "AntiVirusScanAdapter.SCAN_QUICK----end");
                scanOver();
            } else {
                onScanDir();
            }
        } else if (type_scan == 1) {
            Log.v("lsy", "AntiVirusScanAdapter.TYPE_SCAN_FILE----end");
            addText(mContext.getString(R.string.file_vinus_scan_end), true);
            scanOver();
        }

    }

    /**
     * Sends the app-scan task's lifecycle and progress callbacks back to the activity's shared
     * handlers.
     */
    class MyScanAllAppsAsyncTask extends ScanAllAppsAsyncTask {
        private static final String TAG = "MyScanAllAppsAsyncTask";
        public MyScanAllAppsAsyncTask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            onPreExe();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onPostExe(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreScanProgressUpdate(ScanProgress result) {
            onPreScanProgress(result);
        }

        @Override
        protected void onPostScanProgressUpdate(ScanProgress result) {
            onPostScanProgress(result);
        }
    }

    /**
     * No action is taken before each package is scanned; only the post-scan update is used.
     */
    public void onPreScanProgress(ScanProgress result) {
    }

    public void onPostScanProgress(ScanProgress result) {
        // Integer percentage of objects scanned so far; for example, 37 of 120 gives 3700 / 120 =
        // 30.
        publishProgress(result.mScannedObjects * 100
                / result.mTotalObjectsToScan);
        Log.d(TAG, "result.mTotalObjectsToScan = " + result.mTotalObjectsToScan
                + "\n; result.mScannedObjects = " + result.mScannedObjects);
        mScanPkgMum++;
        List<ScanResultStructure> results = result.mScanResult;
        Iterator<ScanResultStructure> iter = results.iterator();
        int i = 0;
        int size = results.size();
        Log.v(TAG, "List<ScanResultStructure> results.size=" + size);
        // Gathers the infection types of every structure for this package, so the description
        // built when the last structure is reached covers all of them.
        String infectionTypes = "";
        while (iter.hasNext()) {
            i++;
            ScanResultStructure resultStructure = iter.next();
            ScanResultStructure.ScanResult scanResult = resultStructure.result;
            Log.v(TAG, "onPostScanProgress---scanResult=" + scanResult);
            Log.v(TAG, "onPostScanProgress---result.mScannedPackageName=" + result.mScannedPackageName);
            Log.v(TAG, "onPostScanProgress---resultStructure.infectionType=" + resultStructure.infectionType);
            infectionTypes += resultStructure.infectionType + ";";
            // A package is listed only when the last structure in its result list is neither
            // RESULT_OK nor RESULT_ERROR (an APK that could not be read). The description still
            // joins the infectionType of every entry with a trailing ";", as in "A;B;".
            if (scanResult != ScanResultStructure.ScanResult.RESULT_OK
                    && scanResult != ScanResultStructure.ScanResult.RESULT_ERROR && i == size) {
                ResultItem mResultItem = new ResultItem();
                try {
                    PackageInfo packInfo = getPackageManager().getPackageInfo(
                            result.mScannedPackageName, 0);
                    Log.v(TAG, "onPostScanProgress---packageInfo.applicationInfo.dataDir=" + packInfo.applicationInfo.dataDir);
                    // The item's file path is the app's data directory. If the package is not
                    // found, the item gets no path and no icon but is still listed.
                    mResultItem.setFilePath(packInfo.applicationInfo.dataDir);
                    mResultItem.setIcon(packInfo.applicationInfo.loadIcon(getPackageManager()));
                } catch (PackageManager.NameNotFoundException e) {
                    mResultItem.setIcon(null);
                }
                mResultItem.setPackageName(result.mScannedPackageName);
                mResultItem.setVirusDesc(infectionTypes);
                mResultItem.setIsNativeEngineVirus(true);
                mResultItem.setIsChecked(true);
                mResultItem.setIsDeleted(false);
                mResultItem.setScanResultStructure(resultStructure);
                mResultItem.setInfectionType(resultStructure.infectionType);
                // Type 0 marks an installed-app match. generateScanReport counts only type 0 items
                // as risk apps.
                mResultItem.setType(0);
                mResultList.add(mResultItem);
            }

            // One log line is added per result structure, not per package, and addText throttles
            // how often these reach the screen.
            addText(
                    mContext.getString(R.string.scanning_package)
                            + result.mScannedPackageName, false);
            System.gc();
            Log.d(TAG, "Result = " + resultStructure.result);
        }

    }

    private void scanOver() {

        // Empties the log view first and clears the line buffer, so the summary lines below start
        // a fresh text.
        String tmp = "";
        Message msg = mHandle.obtainMessage();
        msg.what = MSG_REFESH_TEXT;
        msg.obj = tmp;
        msg.sendToTarget();
        mSb.clear();
        tmp = String.format(
                mContext.getString(R.string.scan_sofetware_file_result),
                mScanPkgMum);
        addText(tmp, false);
        try {
            // Elapsed whole seconds since onCreate; for example, 83,500 ms gives 83.
            mScanTime = (System.currentTimeMillis() - mBeginTime) / 1000;
        } catch (Exception e) {
            Log.e("ZTEVieusScanningActivity", "scanOver() e:" + e);
            mScanTime = 15;
        }
        tmp = String
                .format(mContext.getString(R.string.scan_used_time), mScanTime);
        addText(tmp, true);
        if(mScanController != null){
            // The controller takes the collected matches, and the title count comes from its list.
            mScanController.setResultList(mResultList);
            mQresultnum = mScanController.getResultList().size();
            Log.d(TAG, "mQresultnum =" + mQresultnum);
        }
        // Sent before the report is stored. When scanOver runs on the main thread, the message is
        // handled only after this method returns, so it sees the report's count.
        Message msg1 = mHandle.obtainMessage();
        msg1.what = MSG_REMOTE_OVER;
        msg1.sendToTarget();
        generateScanReport();
        Intent intent = new Intent();
        // Broadcast so another component can refresh its notification after an antivirus scan.
        intent.setAction("com.talletia.heartyservice.intent.action.REFRESH_NOTIFICATION");
        intent.putExtra("from", "antivirus");
        mContext.sendBroadcast(intent);
        Log.i("zhangchi", "EXTRA_NOTIFICATION_FROM_ANTIVIRUS");

    }

    private void addTitleText(String addText) {
        Message msg = mHandle.obtainMessage();
        msg.what = MSG_REFESH_TITLE_TEXT;
        msg.obj = addText;
        msg.sendToTarget();
    }

    private void publishProgress(int progress) {
        Message msg = mHandle.obtainMessage(MSG_PUBLISH_PROGRESS, progress);
        mHandle.sendMessage(msg);
    }

    private void addText(String addText, boolean isShow) {
        // Keeps at most 21 lines by dropping the oldest before adding a new one.
        if (mSb.size() == 21) {
            mSb.remove(0);
        }
        mSb.add(addText + "\n");
        addTextBuilder.delete(0, addTextBuilder.length());
        for (String str : mSb) {
            addTextBuilder.append(str);
        }

        // Throttles screen updates: calls 1, 4, 7 and so on post the text (the counter is 0, 3, 6
        // before its increment), and isShow forces a post. Each post is delayed by 35 ms and
        // carries the whole buffer, so a later post replaces an earlier one.
        if ((refreashTimes++ % 3 == 0) || isShow) {
            Message addTextMsg = new Message();
            addTextMsg.what = MSG_REFESH_TEXT;
            addTextMsg.obj = addTextBuilder.toString();
            mHandle.sendMessageDelayed(addTextMsg, 35);
        }
    }

    private void generateScanReport() {
        if (mScanController == null) {
            return;
        }
        // From here on the activity uses the controller's list as its result list and count.
        List<ResultItem> appsResultList = mScanController.getResultList();
        Log.d(TAG, "mScanController" + appsResultList.toString());
        mResultList = appsResultList;
        mQresultnum = appsResultList.size();
        mScanReport = new QScanReportEntity();
        for (ResultItem resultItem : appsResultList) {
            // The loop counts installed-app items flagged as risky. Everything else counts as a
            // virus, and waiting-for-action is reset to the full count. For example, 5 results
            // with 2 risk apps give risk 2, virus 3 and waiting 5.
            if ((resultItem.getType() == 0) && (resultItem.isRiskApp())) {
                mScanReport.mRiskFound++;
                mScanReport.mWaitingDealing++;
            }
        }
        mScanReport.mScanMode = AntiVirusScanAdapter.getScanType();
        mScanReport.mVirusFound = mQresultnum - mScanReport.mRiskFound;
        mScanReport.mWaitingDealing = mQresultnum;
        long reportId = storeScanReport(mScanReport);
        Log.v("xxll", "reportId=" + reportId);
        // The stored row id is kept on the report so later updates from deleteVirusFile and
        // MyRemoveReceiver write to the same row.
        mScanReport.mID = reportId;
        Message msg = mHandle.obtainMessage();
        msg.what = MSG_REFESH_LIST;
        msg.sendToTarget();

    }

    /**
     * Turns engine result structures into list items named after each detection type, marked as
     * deleted and unchecked.
     */
    List<ResultItem> ScanResultToResultList(List<ScanResultStructure> mScanResultList) {
        List<ResultItem> re_list = new ArrayList<ResultItem>();
        Iterator<ScanResultStructure> iter = mScanResultList.iterator();
        while (iter.hasNext()) {
            ScanResultStructure resultStructure = iter.next();
            ResultItem mResultItem = new ResultItem();
            mResultItem.setFileName(resultStructure.detectionType.name());
            mResultItem.setIsDeleted(true);
            mResultItem.setIsChecked(false);
            mResultItem.setIsNativeEngineVirus(true);
            re_list.add(mResultItem);
        }
        return re_list;
    }

    private long storeScanReport(QScanReportEntity newQReport) {
        long id = -1;
        // The report is stamped with the current time to the minute before it is inserted, and the
        // insert's returned id is passed back.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String mScanDate = formatter.format(new Date(System.currentTimeMillis()));
        newQReport.mScanDate = mScanDate;
        AScanInfoDao qAcanInfoDao = new AScanInfoDao(mContext);
        id = qAcanInfoDao.insertReport(newQReport);
        return id;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_OnOff) {
            // After completion the same button reads as "complete" and just closes the screen.
            if (scanCompleted) {
                finish();
                return;
            }
            if (mScanTask == null || (mScanTask.getStatus() == AsyncTask.Status.FINISHED)) {
            } else {
                // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so onPostExe
                // never runs for it. The scanOver call below is what closes out a stopped scan.
                mScanTask.cancel(true);
            }
            if (mScanDirTask != null && mScanDirTask.getStatus() != AsyncTask.Status.FINISHED) {
                mScanDirTask.cancel(true);
            }
         }
        // Only the on/off button uses this listener, so every click that does not finish the
        // activity ends the scan here.
        scanOver();
    }

    private boolean removeFile(String filepath) {
        // Returns true when nothing is deleted, for example when the path does not exist or is a
        // directory. Only a failed delete of an existing file returns false.
        boolean result = true;
        File file = new File(filepath);
        if (file.exists() && !file.isDirectory()) {
            result = file.delete();
        }
        return result;
    }

    /**
     * Needs a finished scan, since mScanReport is set only in generateScanReport. When the file is
     * gone, the entry is dropped and the stored report counts one more cured and one fewer
     * waiting.
     */
    public void deleteVirusFile(int position) {
        String apkPath = mResultList.get(position).getFilePath();
        if (removeFile(apkPath)) {
            mResultList.remove(position);
            mVirusScanResultAdapter.setDataList(mResultList);
            mVirusScanResultAdapter.notifyDataSetChanged();
            removeQScanRecord();
            mQresultnum--;
            if (mQresultnum == 0) {
                mTitleText.setText(R.string.there_is_no_vinus);
            } else if (mQresultnum >= 1) {
                String tip;
                if (mQresultnum == 1)  {
                    tip = String.format(mContext.getString(R.string.there_is_vinus), mQresultnum);
                } else {
                    tip = String.format(mContext.getString(R.string.there_is_vinus), mQresultnum);
                }
                mTitleText.setText(tip);
            }

            String report = null;
            String mode = "";
            // Mode 1 is labelled as an overall scan and any other value as a quick scan. The
            // formatted summary is saved through the controller as the last scan result.
            if (mScanReport.mScanMode == 1) {
                mode = getString(R.string.overall_scan);
            } else {
                mode = getString(R.string.quick_scan);
            }

            report = String.format(mContext.getResources().getString(
                    R.string.show_report_summary),
                    mode,
                    ""+ mScanReport.mVirusFound,
                    ""+ mScanReport.mRiskFound,
                    ""+ mScanReport.mVirusCured,
                    ""+ mScanReport.mWaitingDealing);
            AntiVirusScanAdapter.setLastScanResult(mContext, report);
        }
    }

    /**
     * Moves one item from waiting to cured in the stored report row identified by mID.
     */
    public void removeQScanRecord() {
        AScanInfoDao aScanInfoDao = new AScanInfoDao(mContext);
        mScanReport.mVirusCured++;
        mScanReport.mWaitingDealing--;
        aScanInfoDao.updateReport(mScanReport);
    }

    /**
     * Connects the directory-scan task to the activity's file-result handling and to the shared
     * end-of-scan handling.
     */
    class MyScanDirectoryAsyncTask extends ScanDirectoryAsyncTask {

        public MyScanDirectoryAsyncTask(Context context) {
            super(context);
        }

        public MyScanDirectoryAsyncTask(Context context, List<String> listOfDirsToScan) {
            super(context, listOfDirsToScan);
        }

        @Override
        protected void onPreExecute() {
            Log.v(TAG, "onScanDirsStarted");
        }

        @Override
        protected void onPostScanProgressUpdate(ScanDirectoryProgress result) {
            updateResultsInfo(result);
        }
        @Override
        protected void onPostExecute(Boolean result) {
            Log.v(TAG, "onScanDirsFinished; Finished successfully: " + result);
            onPostExe(result);
        }
    }

    private void updateResultsInfo(ScanDirectoryProgress result) {
        Log.v(TAG, "result.mScannedObjects=" + result.mScannedObjects);
        Log.v(TAG, "result.mScannedFile=" + result.mScannedFile);
        mScanPkgMum++;
        List<ScanResultStructure> results = result.mScanResult;
        Iterator<ScanResultStructure> iter = results.iterator();
        int size = results.size();
        int i = 0;
        String infectionTypes = "";
        while (iter.hasNext()) {
            i++;
            ScanResultStructure resultStructure = iter.next();
            ScanResultStructure.ScanResult scanResult = resultStructure.result;
            infectionTypes += resultStructure.infectionType + ";";
            // Unlike the app scan, only RESULT_OK is skipped here, so files whose last result is
            // RESULT_ERROR are listed too. The file path also fills the package-name slot.
            if (scanResult != ScanResultStructure.ScanResult.RESULT_OK
                    && i == size) {
                String tt = result.mScannedFile + ": " + scanResult.name()
                        + " (" + resultStructure.infectionType + ")\n\n";
                Log.d(TAG, "tt = " + tt);
                ResultItem mResultItem = new ResultItem();
                mResultItem.setFilePath(result.mScannedFile);
                mResultItem.setVirusDesc(infectionTypes);
                mResultItem.setIcon(null);
                mResultItem.setPackageName(result.mScannedFile);
                mResultItem.setIsNativeEngineVirus(true);
                mResultItem.setIsChecked(true);
                mResultItem.setIsDeleted(false);
                mResultItem.setScanResultStructure(resultStructure);
                mResultItem.setInfectionType(resultStructure.infectionType);
                // Type 1 marks a file match, which generateScanReport counts as a virus and never
                // as a risk app.
                mResultItem.setType(1);
                mResultList.add(mResultItem);
            }
            addText(
                    mContext.getString(R.string.scanning_package)
                            + result.mScannedFile, false);
            System.gc();
            Log.d(TAG, "Result = " + resultStructure.result);

        }

    }
    public class MyRemoveReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // For a package broadcast, the scheme-specific part of the data URI is the package
            // name.
            String pkgname = intent.getData().getSchemeSpecificPart();
            // EXTRA_REPLACING is true while a package is being updated rather than uninstalled, so
            // the listed entry is kept.
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;
            }
            if (mResultList.size() > 0 && contain(pkgname)) {
                remove(pkgname);
                mVirusScanResultAdapter.setDataList(mResultList);
                mVirusScanResultAdapter.notifyDataSetChanged();
                // The list entry is removed even before any report exists, but the counts and the
                // stored row are updated only after a scan has produced mScanReport.
                if (mScanReport == null) {
                    return;
                }

                AScanInfoDao aScanInfoDao = new AScanInfoDao(mContext);
                mScanReport.mVirusCured++;
                mScanReport.mWaitingDealing--;
                aScanInfoDao.updateReport(mScanReport);

                mQresultnum--;
                if (mQresultnum == 0) {
                    mTitleText.setText(R.string.there_is_no_vinus);
                } else if (mQresultnum >= 1) {
                    String tip;
                    if (mQresultnum == 1)  {
                        tip = String.format(mContext.getString(R.string.there_is_vinus), mQresultnum);
                    } else {
                        tip = String.format(mContext.getString(R.string.there_is_vinus), mQresultnum);
                    }
                    mTitleText.setText(tip);
                }

                String report = null;
                String mode = "";
                if (mScanReport.mScanMode == 1) {
                    mode = getString(R.string.overall_scan);
                } else {
                    mode = getString(R.string.quick_scan);
                }

                report = String.format(mContext.getResources().getString(
                        R.string.show_report_summary),
                        mode,
                        ""+ mScanReport.mVirusFound,
                        ""+ mScanReport.mRiskFound,
                        ""+ mScanReport.mVirusCured,
                        ""+ mScanReport.mWaitingDealing);
                AntiVirusScanAdapter.setLastScanResult(mContext, report);
                Intent intent2 = new Intent();
                intent2.setAction("com.talletia.heartyservice.intent.action.REFRESH_NOTIFICATION");
                intent2.putExtra("from", "antivirus");
                mContext.sendBroadcast(intent2);

            }
        }

        /**
         * Linear search comparing package names. Items whose package name is null never match.
         */
        private boolean contain(String pkgname) {
            boolean contain = false;
            int size = mResultList.size();
            Log.e("MyRemoveReceiver", "mResultList size=" + size);
            for (int j = 0; j < size; j++) {
                if (mResultList.get(j).getPackageName() != null
                        && mResultList.get(j).getPackageName().equals(pkgname)) {
                    contain = true;
                    break;
                }
            }
            return contain;
        }

        /**
         * Removes only the first item with that package name and stops, so the index shift caused
         * by the removal does not matter.
         */
        private void remove(String pkgName) {
            int size = mResultList.size();
            for (int j = 0; j < size; j++) {
                if (mResultList.get(j).getPackageName() != null
                        && mResultList.get(j).getPackageName().equals(pkgName)) {
                    mResultList.remove(j);
                    break;
                }
            }
        }
    }

    protected PackageManager mPackageManager = null;
}
