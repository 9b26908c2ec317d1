/*
 * Runs a virus or malware scan on a worker thread and shows its progress and findings in this
 * screen. The thread walks the scanner manager through phases: installed packages always, then, in
 * full mode, uninstalled APKs and selected files under /data/data. MyQScanListener turns each
 * phase callback into mHandle messages that update the log text, title, progress bar and result
 * list. At the end of each phase, generateScanReport counts findings, stores a report and the
 * flagged apps, filters the records and posts them to the Handler. The button cancels a running
 * scan through mIsCancel and cancelScan, and closes the screen once MSG_REMOTE_OVER has set
 * scanCompleted.
 */
package com.talletia.heartyservice.antivirus.Tencent;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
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

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.VirusDBUtils;
import com.talletia.heartyservice.common.datatype.VirusScanResult;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorActivity;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.indicator.NoticeProvider;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.porting.Tencent.PortingInterfaceUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pelmelix.common.module.qscanner.QScanResultEntity;
import pelmelix.fg.creator.ManagerCreatorF;
import pelmelix.fg.module.qscanner.QScanListenerV2;
import pelmelix.fg.module.qscanner.QScannerManagerV2;

import com.talletia.heartyservice.common.ui.ThemeUtils;
/**
 * Screen that starts the scan in onCreate and holds the shared state that the scan thread, the
 * listener and the Handler read and write: mIsCancel, mScanTime, mQresultnum, mResultList and
 * mScanReport.
 */
public class ZTEVieusScanningActivity extends ZTEMiFavorActivity implements
        View.OnClickListener {
    private static final String TAG = "ZTEVieusScanningActivity";

    /**
     * Message codes handled by mHandle; the listener and the scan thread post these instead of
     * touching the views directly.
     */
    private static final int MSG_REFESH_TEXT = 0;

    private static final int MSG_REPORT_RESULT = 1;

    private static final int MSG_REMOTE_START = 2;

    private static final int MSG_REMOTE_OVER = 3;

    private static final int MSG_REFESH_TITLE_TEXT = 4;

    private static final int MSG_PUBLISH_PROGRESS = 5;

    private static final int MSG_PUBLISH_SCANTYPE = 6;

    private TextView mTitleText;

    private TextView mContentShower;

    private ListView mResultListView;

    private Button mButtonOnOff;

    private MyQScanListener mListener;

    /**
     * Set once by the scan thread before the first phase and read in scanOver, so each phase
     * reports time counted from the start of the whole scan.
     */
    private long mScanTime;

    /**
     * Equals mResultList's size after each MSG_REPORT_RESULT and is decremented by
     * removeQScanRecord; the final title and later retitling are chosen from it.
     */
    private int mQresultnum = 0;

    private Context mContext;

    /**
     * Set to true only by MSG_REMOTE_OVER and reset by MSG_REMOTE_START; onClick uses it to choose
     * between finishing and cancelling, and onResume uses it to decide whether to restart the
     * animation.
     */
    private boolean scanCompleted = false;

    /**
     * Assigned on the scan thread; onClick and onDestroy test it for null, so a press before it is
     * assigned cancels nothing.
     */
    private QScannerManagerV2 mQScannerManager = null;

    private VirusScanResultAdapter mVirusScanResultAdapter;

    private int refreashTimes = 0;//刷新次数,控制速度

    //扫描到的记录
    ArrayList<QScanRecordEntity> mResultList = null;

    //本次扫描报告
    private QScanReportEntity mScanReport;

    //动画相关定义
    private ImageView examTranslate;

    private Animation scanTranslate;

    private Animation mAnimation = null;

    //扫描模式：0 快速扫描，1 全盘扫描
    private int mScanMode = 0;

    /**
     * Written by onClick and onDestroy and read by the scan thread between phases; once true, the
     * later phases, the /data/data cleanup and MSG_REMOTE_OVER are skipped.
     */
    private boolean mIsCancel = false;

    //调用参数定义：来自病毒查杀还是恶意软件防护
    public static int FROM_VIRUS_CHECK = 0;

    public static int FROM_DEFEND_INDECENCY = 1;

    /**
     * Chooses the action bar title, the wording of the result title and whether malwareFilter
     * keeps every record or only types 9, 10 and 11.
     */
    private int mInvokedFrom = FROM_VIRUS_CHECK;

    protected PackageManager mPackageManager = null;

    /**
     * Prefix of the percentage title; MSG_PUBLISH_PROGRESS and MSG_REMOTE_START append the number
     * and a percent sign to it.
     */
    String progressTip = null;

    ProgressBar scan_progress;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Leaves before any view or thread is created, so no scan starts in this case.
		if(XmlParseUtils.isPresetCTVersion()){
			finish();
			return;
		}
        Intent intent = getIntent();
        // Without the extra, the screen runs in malware-defence mode, not virus-check mode.
        mInvokedFrom = intent.getIntExtra("InvokedFrom",
                FROM_DEFEND_INDECENCY);
        String actionbarTitle = getString(R.string.virus_check_label);
        if (mInvokedFrom == FROM_DEFEND_INDECENCY) {
            actionbarTitle = getString(R.string.defend_indecency_label);

        }
        initActionBar(actionbarTitle, null);
        mPackageManager = getPackageManager();
        Log.d(TAG, "dev ,onCreate 1");
        mContext = this;
        setContentView(R.layout.scanning_activity);
        progressTip = getResources().getString(R.string.virus_check_progress_tip);
        scan_progress = (ProgressBar) findViewById(R.id.scan_progress);
        mTitleText = (TextView) findViewById(R.id.exam_item_txt);
        mContentShower = (TextView) findViewById(R.id.content_shower);
        mContentShower.setMovementMethod(ScrollingMovementMethod.getInstance());
        mResultListView = (ListView) findViewById(R.id.result_listView);
        mResultList = new ArrayList<QScanRecordEntity>();
        mVirusScanResultAdapter = new VirusScanResultAdapter(this, mResultList);
        mResultListView.setAdapter(mVirusScanResultAdapter);
        mResultListView.setVisibility(View.GONE);
        mButtonOnOff = (Button) findViewById(R.id.button_OnOff);
        mButtonOnOff.setOnClickListener(this);
        mScanReport = new QScanReportEntity();
        mContentShower.setText(R.string.init_antivirus_engine);

        //创建listener
        mListener = new MyQScanListener();
        // The action falls back to the overall scan when the extra is absent; an action matching
        // neither constant leaves mScanMode at its initial 0, the quick scan.
        String action = ZTEVirueScanFragment.OverallScanAction;
        if (intent.getStringExtra(ZTEVirueScanFragment.ScanAction) != null) {
            action = intent.getStringExtra(ZTEVirueScanFragment.ScanAction);
        }
        if (ZTEVirueScanFragment.QuickScanAction.equals(action)) {
            mScanMode = 0;
        } else if (ZTEVirueScanFragment.OverallScanAction.equals(action)) {
            mScanMode = 1;
        }
        //在新线程中执行查毒
        Thread thread = new Thread() {
            public void run() {
                super.run();
                // The scan runs off the main thread; every view change from here goes through
                // mHandle messages.
                mScanTime = System.currentTimeMillis();
                try {
                    //获取查毒管理器
                    mQScannerManager = (QScannerManagerV2) ManagerCreatorF
                            .getManager(QScannerManagerV2.class);
                    //扫描安装包
                    mQScannerManager.scanInstalledPackages(mListener, false);

                    //云查杀	
                    boolean isCloudScan = ConfigDao.getInstance()
                            .getNeedCloudScan();

                    //扫描SD卡
                    if ((mScanMode == 1) && (!mIsCancel)) {
                        // Only a full scan that has not been cancelled goes on to uninstalled
                        // APKs; the cloud flag read above is passed through unchanged.
                        mQScannerManager.scanUninstalledApks(mListener,
                                isCloudScan);
                    }

                    // Fetched once and used by both the /data/data scan and the cleanup below.
                    List<VirusScanResult> virusScanNotSecurityApkList = StandardInterfaceUtils
                            .getDetectedNotSecurityAppList();
                    //扫描选定的/data/data目录下的文件
                    if ((!mIsCancel) && (mScanMode == 1)
                            && (virusScanNotSecurityApkList != null && virusScanNotSecurityApkList
                                    .size() > 0)) {
                        ArrayList<String> paths = new ArrayList<String>();
                        for (VirusScanResult vsr : virusScanNotSecurityApkList) {
                            switch (vsr.apkType) {
                                // Only entries of apkType 2 whose path starts with /data/data/ and
                                // names an existing regular file are rescanned; other types and
                                // missing files are left out.
                                case 2:
                                    if ((vsr.path != null)
                                            && (vsr.path.startsWith("/data/data/"))) {
                                        File file = new File(vsr.path);
                                        if (file.exists() && (!file.isDirectory())) {
                                            paths.add(vsr.path);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        // An empty paths list is still passed when no entry qualifies.
                        mQScannerManager.scanSelectedPackages(paths, mListener,
                                isCloudScan);
                    }

                    //清空检查出的非官方安装包记录
                    if ((!mIsCancel) && (mScanMode == 1)
                            && (virusScanNotSecurityApkList != null && virusScanNotSecurityApkList
                                    .size() > 0)) {

                        // Removes the whole fetched list from the table, including entries of
                        // other types that were not rescanned.
                        VirusDBUtils
                                .deleteNotSecurityAppFromTable(virusScanNotSecurityApkList);

                    }

                    // Only the end of the last phase completes the scan; until then the button
                    // stops it.
                    if (!mIsCancel) {
                        Message msg = mHandle.obtainMessage();
                        Log.i(TAG, "scan over");
                        msg.what = MSG_REMOTE_OVER;
                        msg.sendToTarget();
                    }

                    //释放查毒引擎
                    mQScannerManager.freeScanner();
                } catch (Exception e) {
                    // An exception in any phase is only printed; the steps after the failing call
                    // do not run.
                    e.printStackTrace();
                }
            };
        };
        // The scan starts before the views below are looked up; onResume, which runs after
        // onCreate, starts the animation.
        thread.start();
        examTranslate = (ImageView) findViewById(R.id.imageView_flash);
        // Loaded here so startAnimation finds it ready; startAnimation loads it again only if it
        // is null.
        mAnimation = AnimationUtils.loadAnimation(this,
                R.anim.exam_translate_anim);
    }

    /**
     * Carries one phase's report and its filtered records from generateScanReport to the Handler
     * as msg.obj.
     */
    public final class QScanResult {
        QScanReportEntity scanReport = null;

        ArrayList<QScanRecordEntity> records = null;

    }
    //用于更新界面的消息Handler
    private Handler mHandle = new Handler() {
        // mHandle is built with the no-argument Handler constructor while the activity object is
        // created, so it runs on that thread's Looper and is where all view updates requested by
        // the listener happen.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_REFESH_TEXT:
                    mContentShower.setText((String) msg.obj);
                    break;
                case MSG_REFESH_TITLE_TEXT:
                    mTitleText.setText((String) msg.obj);
                    break;
                case MSG_PUBLISH_PROGRESS:
                    int progress = (Integer) msg.obj;
                    // Only 0 to 99 updates the bar and title; for example 42 gives the tip
                    // followed by " 42%...", while 100 or a negative value leaves both unchanged
                    // here.
                    if (progress >= 0 && progress <= 99) {
                        scan_progress.setProgress(progress);
                        mTitleText.setText(progressTip + " " + progress + "%...");
                    }
                    break;
                case MSG_PUBLISH_SCANTYPE:
                    int Stype = (Integer) msg.obj;
                    //判断扫描类型：1 SD卡扫描，2 云查杀
                    switch (Stype) {
                        case 1:
                            {
                                mTitleText.setText(R.string.scanning_sd);
                            }
                            break;
                        case 2:
                            {
                                mTitleText
                                        .setText(R.string.cloud_vinus_scan_start);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case MSG_REMOTE_START:
                    // Sent when the package phase starts; it turns the button into a stop button
                    // and shows 0 percent.
                    scanCompleted = false;
                    mTitleText.setText(progressTip + " 0%");
                    mButtonOnOff.setText(R.string.stop_lable);
                    mButtonOnOff.setBackgroundResource(R.drawable.btn_negative_selector);
                    mButtonOnOff.setTextColor(getResources().getColor(R.color.btn_text_color_selector));
                    break;
                case MSG_REMOTE_OVER:
                    // The animation stops here, and onResume will not restart it once
                    // scanCompleted is true.
                    scanCompleted = true;
                    endAnimation();
                    Log.i(TAG, "case end animation");
                    // mQresultnum was set by the last MSG_REPORT_RESULT; zero selects the
                    // no-finding text for the current mode.
                    if (mQresultnum == 0) {
                        if (mInvokedFrom == FROM_DEFEND_INDECENCY) {
                            mTitleText.setText(R.string.there_is_no_malware);

                        } else {
                            mTitleText.setText(R.string.there_is_no_vinus);

                        }
                    } else if (mQresultnum >= 1) {
                        // The count fills the format argument of the mode's resource; for example
                        // 3 findings in defence mode give there_is_malware formatted with 3.
                        if (mQresultnum == 1) {
                            String mainRiskText = "";
                            if (mInvokedFrom == FROM_DEFEND_INDECENCY) {
                                mainRiskText = String.format(
                                        mContext.getString(R.string.there_is_malware),
                                        mQresultnum);
                            } else {
                                mainRiskText = String.format(
                                        mContext.getString(R.string.there_is_vinus),
                                        mQresultnum);

                            }
                            mTitleText.setText(mainRiskText);
                        } else {
                            String mainRiskText = "";
                            if (mInvokedFrom == FROM_DEFEND_INDECENCY) {
                                mainRiskText = String.format(
                                        mContext.getString(R.string.there_is_malware),
                                        mQresultnum);
                            } else {
                                mainRiskText = String.format(
                                        mContext.getString(R.string.there_is_vinus),
                                        mQresultnum);
                            }
                            mTitleText.setText(mainRiskText);
                        }
                    }
                    // From now on the button finishes the activity instead of cancelling.
                    mButtonOnOff.setText(R.string.complete_lable);
                    mButtonOnOff.setBackgroundResource(R.drawable.btn_positive_selector);
                    mButtonOnOff.setTextColor(getResources().getColor(R.color.white));
                    break;
                case MSG_REPORT_RESULT:
                    //更新数据
                    QScanResult qresult = (QScanResult) msg.obj;
                    // The filtered list is appended to mResultList; removeQScanRecord later works on
                    // this list.
                    mResultList.addAll(qresult.records);
                    // Each phase's report replaces the previous one, so removeQScanRecord updates
                    // the report of the latest finished phase.
                    mScanReport = qresult.scanReport;
                    mQresultnum = mResultList.size();
                    mVirusScanResultAdapter.setDataList(mResultList);
                    // The list replaces the log text as soon as any record exists; with none, the
                    // log text stays visible.
                    if (mResultList.size() > 0) {
                        mResultListView.setVisibility(View.VISIBLE);
                        mContentShower.setVisibility(View.GONE);
                    } else {
                        mResultListView.setVisibility(View.GONE);
                        mContentShower.setVisibility(View.VISIBLE);
                    }
                    mVirusScanResultAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    protected void initActionBar(String title, Drawable icon) {
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(title);
        actionBar.setIcon(icon); //置空
        actionBar.setDisplayHomeAsUpEnabled(true);         
     
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // The single-argument call replaces every display option with show-title, and the masked
        // call below then sets only home-as-up, leaving both title and up arrow on.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, 
                ActionBar.DISPLAY_HOME_AS_UP);
        // A stored color id of -1 means none was saved, so the default green is used; either
        // choice is recorded in currentColorId.
        if (getResources().getBoolean(R.bool.config_mifavor_3_0_enable)) {
            HeartyServiceApp app = (HeartyServiceApp) this.getApplication(); 
            int colorFromApp = ThemeUtils.getCurrentColorId(app);
            int colorToUse = -1;
            if (colorFromApp != -1) {
                colorToUse = colorFromApp; 
                actionBar.setBackgroundDrawable(getResources().getDrawable(colorToUse));
                currentColorId = colorToUse;
            } else {
                //应用没有存储颜色id，则使用默认绿色
                colorToUse = R.color.green_mf_3_0;
                actionBar.setBackgroundDrawable(getResources().getDrawable(colorToUse));
                currentColorId = colorToUse;
            }

        }
    }

    /**
     * The up arrow behaves like the back key; any other item goes to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                consumed = true;
                break;
            default:
                break;
        }
        if (!consumed) {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    /**
     * While the scan runs, the press sets mIsCancel before cancelScan, so when the current manager
     * call returns the scan thread skips the remaining phases and sends no MSG_REMOTE_OVER.
     */
    @Override
    public void onClick(View v) {
        //手动中断扫描
        if (v == mButtonOnOff) {
            if (scanCompleted) {
                finish();
            } else {
                try {
                    if (mQScannerManager != null) {
                        mIsCancel = true;
                        Log.i(TAG, "click the button");
                        mQScannerManager.cancelScan();
                    }
                } catch (Exception e) {
                    Log.w(TAG, "mQScannerManager ", e);
                }
            }
        }
    }

    //扫描类型：0 安装包，1 SD卡，2 云查杀
    private final class MyQScanListener extends QScanListenerV2 {
        /**
         * Rolling window of log lines, at most 21, cleared at the end of each phase.
         */
        private List<String> mSb = new ArrayList<String>();

        /**
         * Rebuilt from mSb on every addText so each refresh message carries the whole window.
         */
        private StringBuffer addTextBuilder = new StringBuffer();

        private Message addTextMsg;

        //每批次扫描结束
        public void scanOver(List<QScanResultEntity> results) {
            // Clearing starts the log window afresh, so the phase summary lines below are the
            // first lines shown.
            mSb.clear();
            String text = String.format(mContext
                    .getString(R.string.scan_sofetware_file_result),
                    results.size());
            addText(text, false);
            // Whole seconds since the scan's start, which mScanTime keeps for every phase. For
            // example, a start of 1,000,000 ms and a now of 1,045,500 ms gives 45, with the
            // division truncating.
            text = String.format(mContext.getString(R.string.scan_used_time),
                    (System.currentTimeMillis() - mScanTime) / 1000);
            addText(text, true);
            // The report is built and MSG_REPORT_RESULT is queued before the scan thread sends
            // MSG_REMOTE_OVER after the last phase. The Handler therefore sets mQresultnum before
            // it chooses the final title.
            generateScanReport(results);

            // Sent at the end of every phase with the antivirus entry and the viewed flag.
            Intent intent = new Intent();
            intent.setAction("com.talletia.heartyservice.intent.action.REFRESH_NOTIFICATION");
            // 设置启动通知的入口
            intent.putExtra("from", "antivirus");
            // 提示通知已经查看过 
            intent.putExtra(NoticeProvider.NOTICE_VIRUS_VIEWED_KEY,
                    NoticeProvider.NOTICE_VIRUS_VIEWED);
            mContext.sendBroadcast(intent); 
            Log.i("devlog", "EXTRA_NOTIFICATION_FROM_ANTIVIRUS");
        }

        /**
         * Type 0 is the package phase, 1 the SD card phase and 2 the cloud phase; another type
         * adds no line but still runs scanOver.
         */
        @Override
        public void onScanFinished(int scanType, List<QScanResultEntity> arg1) {
            if (scanType == 0) {
                addText(mContext
                        .getString(R.string.package_vinus_scan_end), true);
            } else if (scanType == 1) {
                addText(mContext.getString(R.string.scan_sd_end), true);
            } else if (scanType == 2) {
                addText(mContext.getString(R.string.cloud_vinus_scan_end), true);
            }
            // Every finished phase runs scanOver. Each phase therefore stores its own report and
            // sends its own broadcast.
            mListener.scanOver(arg1);
        }

        /**
         * Only the package phase sends MSG_REMOTE_START and the scanning-item title; types 1 and 2
         * publish their type so the title names the SD or cloud phase.
         */
        @Override
        public void onScanStarted(int scanType) {
            if (scanType == 0) {
                addText(
                        mContext.getString(R.string.package_vinus_scan_start),
                        true);
                Message msg = mHandle.obtainMessage();
                msg.what = MSG_REMOTE_START;
                msg.sendToTarget();
                addTitleText(mContext.getString(R.string.scanning_item));
            } else if (scanType == 1) {
                publishScanningType(1);
                addText(
                        mContext.getString(R.string.scan_sd_begin), true);
            } else if (scanType == 2) {
                publishScanningType(2);
                addText(
                        mContext.getString(R.string.cloud_vinus_scan_start),
                        true);
            }
        }

        /**
         * Only adds a log line; the button state, scanCompleted and the title are left as they
         * were.
         */
        public void onScanCanceled(int scanType) {
            addText(
                    mContext.getString(R.string.vinus_scan_cancel), true);
        }

        public void onScanPaused(int scanType) {
            addText(
                    mContext.getString(R.string.vinus_scan_cancel_stop),
                    true);
        }

        /**
         * The numeric error code is appended directly after the message text.
         */
        public void onScanError(int scanType, int error) {
            addText(mContext
                    .getString(R.string.cloud_vinus_scan_erro) + error, true);
        }

        /**
         * Every progress call also sets the bar directly; the posted MSG_PUBLISH_PROGRESS sets it
         * again along with the title.
         */
        public void onScanProgress(int scanType, int progress,
                QScanResultEntity arg2) {
            if (scanType == 0) {
                //进度条百分比更新
                publishProgress(progress);
                scan_progress.setProgress(progress);
                // The package is shown by its application label; if the package is not found, no
                // line is added.
                try {
                    ApplicationInfo appInfo = getPackageManager()  
                            .getApplicationInfo(arg2.packageName,
                                    PackageManager.GET_META_DATA);
                    addText(mContext
                            .getString(R.string.scanning_package)
                            + getPackageManager()
                                    .getApplicationLabel(appInfo), false);
                } catch (PackageManager.NameNotFoundException e) {
                    // 找不到应用时不显示该条记录
                }

            } else if (scanType == 1) {
                publishProgress(progress);
                scan_progress.setProgress(progress);
                // The scan-type message follows the progress message, so the Handler writes the
                // percentage title and then overwrites it with the SD card text; only the bar
                // keeps the percentage.
                publishScanningType(1);
                addText(mContext.getString(R.string.scanning_sd)
                        + arg2.packageName, false);
            } else if (scanType == 2) {
                publishProgress(progress);
                scan_progress.setProgress(progress);
                publishScanningType(2);

            }
        }

        /**
         * Title text changes go through the Handler as MSG_REFESH_TITLE_TEXT.
         */
        private void addTitleText(String text) {
            Message msg = mHandle.obtainMessage();
            msg.what = MSG_REFESH_TITLE_TEXT;
            msg.obj = text;
            msg.sendToTarget();
        }

        /**
         * The int is boxed into msg.obj, and the Handler casts it back to Integer.
         */
        private void publishProgress(int progress) {
            //发送进度给Handler
            Message msg = mHandle.obtainMessage(MSG_PUBLISH_PROGRESS, progress);
            mHandle.sendMessage(msg);
        }

        /**
         * Type 1 selects the SD card title and 2 the cloud title in the Handler; other values
         * change nothing.
         */
        private void publishScanningType(int ScanningType) {
            //发送扫描类型给Handler
            Message msg = mHandle.obtainMessage(MSG_PUBLISH_SCANTYPE,
                    ScanningType);
            mHandle.sendMessage(msg);
        }

        /**
         * Once the window holds 21 lines, the oldest is dropped before the new one is added, so it
         * never grows past 21.
         */
        private void addText(String text, boolean isShow) {
            if (mSb.size() == 21) {
                mSb.remove(0);
            }
            mSb.add(text + "\n");
            addTextBuilder.delete(0, addTextBuilder.length());
            for (String s : mSb) {
                addTextBuilder.append(s);
            }
            //每3条记录或需立即显示时刷新一次，延迟35毫秒发送
            if (((refreashTimes++ % 3) == 0) || isShow) {
                addTextMsg = new Message();
                addTextMsg.what = MSG_REFESH_TEXT;
                addTextMsg.obj = addTextBuilder.toString();
                mHandle.sendMessageDelayed(addTextMsg, 35);
            }
        }
    }

    //在扫描过的文件中过滤出恶意软件文件并返回
    private ArrayList<QScanRecordEntity> malwareFilter(
            ArrayList<QScanRecordEntity> records) {
        // Virus-check mode keeps every record; defence mode keeps only types 9, 10 and 11, so
        // records of types 3 and 10 leave only the type 10 record.
        ArrayList<QScanRecordEntity> result = new ArrayList<QScanRecordEntity>();
        if (mInvokedFrom == FROM_VIRUS_CHECK) {
            result.addAll(records);
        } else {
            for (QScanRecordEntity entiry : records) {
                switch (entiry.type) {
                    case 9:
                    case 10:
                    case 11:
                        result.add(entiry);
                        break;
                    default:
                        break;
                }
            }
        }
        return result;
    }

    //处理扫描的结果，并保存报告
    private void generateScanReport(List<QScanResultEntity> results) {
        // Each result of type 2, 3, 8, 9, 10 or 11 raises its own counter and mWaitingDealing and
        // yields one record and one app-table entry; any other type is ignored. For example,
        // results of types 3, 3, 11 and 0 give mVirusFound 2, mTrojanFound 1, mWaitingDealing 3
        // and three records.
        ArrayList<QScanRecordEntity> records = new ArrayList<QScanRecordEntity>();
        List<VirusScanResult> virusScanNotSecurityApkList = new ArrayList<VirusScanResult>();
        QScanReportEntity report = new QScanReportEntity();
        report.mScanMode = mScanMode;

        for (QScanResultEntity result : results) {
            int seriousType = 0;
            switch (result.type) {
                case 2:
                    ++report.mRiskFound;
                    ++report.mWaitingDealing;
                    seriousType = 2;
                    break;
                case 3:
                    ++report.mVirusFound;
                    ++report.mWaitingDealing;
                    seriousType = 1;
                    break;
                case 8:
                    ++report.mNotOfficialFound;
                    ++report.mWaitingDealing;
                    seriousType = 4;
                    break;
                case 9:
                    ++report.mRiskPayFound;
                    ++report.mWaitingDealing;
                    seriousType = 5;
                    break;
                case 10:
                    ++report.mRiskStealAccountFound;
                    ++report.mWaitingDealing;
                    seriousType = 6;
                    break;
                case 11:
                    ++report.mTrojanFound;
                    ++report.mWaitingDealing;
                    seriousType = 7;
                    break;
                default:
                    break;
            }

            // A nonzero seriousType marks one of the six listed types.
            if (seriousType != 0) {
                VirusScanResult vsr = new VirusScanResult();
                PortingInterfaceUtils.setVirusScanResultApkType(vsr, result);
                virusScanNotSecurityApkList.add(vsr);
                QScanRecordEntity record = new QScanRecordEntity(result, 0);
                records.add(record);
            }

        }
        //添加扫描出来的非官方安装包到非官方安装包列表
        VirusDBUtils.insertAppInfoToTable(virusScanNotSecurityApkList, false);

        //扫描报告存储到数据库
        long id = storeScanReport(report);
        // The id returned by the insert stays on the report that reportResult hands to the
        // Handler, where it becomes mScanReport.
        report.mID = id;
        // Filtering comes after the database writes, so in defence mode the stored counts and app
        // table still include types the list hides.
        ArrayList<QScanRecordEntity> resultRecird = malwareFilter(records);
        //向主线程报告结果
        reportResult(resultRecird, report);
    }

    //向主线程报告扫描到的恶意软件和报告
    private void reportResult(ArrayList<QScanRecordEntity> records,
            QScanReportEntity report) {
        // The message targets mHandle, so the records reach mResultList on the Handler's thread.
        Message msg = mHandle.obtainMessage();
        msg.what = MSG_REPORT_RESULT;
        //构造QScanResult 返回结果
        QScanResult qResult = new QScanResult();
        qResult.scanReport = report;
        qResult.records = records;
        msg.obj = qResult;
        msg.sendToTarget();
    }

    //存储本次扫描的报告
    private long storeScanReport(QScanReportEntity report) {
        // The date has minute precision; the same string is saved as the last scan text, while the
        // long value takes a fresh currentTimeMillis.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String date = dateFormat.format(new java.util.Date().getTime());
        report.mScanDate = date;
        QScanInfoDao dao = new QScanInfoDao(mContext);
        //插入记录,可以通过ID找到插入的Record
        long id = dao.insertReport(report);
        //保存查毒时间
        ConfigDao.getInstance().setLastScanTimeLong(System.currentTimeMillis());
        ConfigDao.getInstance().setLastScanTimeStr(date);
        return id;
    }

    /*
     * 开始扫描动画
     */
    private void startAnimation() {
        // Reloads the animation only if it was never loaded.
        if (mAnimation == null) {
            mAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.exam_translate_anim);
        }
        //改变状态
        examTranslate.setVisibility(View.VISIBLE);
        examTranslate.startAnimation(mAnimation);
    }

    private void endAnimation() {
        // Hides the image and stops its animation; onPause and MSG_REMOTE_OVER both call this.
        examTranslate.setVisibility(View.INVISIBLE);
        examTranslate.clearAnimation();
    }

    @Override
    protected void onResume() {
        // The animation runs only while the scan is unfinished, so returning to a finished scan
        // keeps it hidden.
        if (!scanCompleted) {
            startAnimation(); //扫描还没有结束就一直开启动画
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stopped on every pause; onResume restarts it if the scan is still running.
        endAnimation();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen cancels a running scan the same way the stop button does, including
        // setting mIsCancel first.
        try {
            if (mQScannerManager != null) {
                mIsCancel = true;
                mQScannerManager.cancelScan();
            }
        } catch (Exception e) {
            Log.w(TAG, "mQScannerManager ", e);
        }
        super.onDestroy();

    }

    /**
     * Acts only on an item held in mResultList, compared with contains. It records one cure and
     * one fewer waiting item in mScanReport and writes it, then lowers mQresultnum, retitles,
     * drops the item and refreshes the list. For example, with 2 records, removing one leaves 1
     * and a title formatted with 1.
     */
    public void removeQScanRecord(QScanRecordEntity ItemQsr) {
        //  只有扫出来的才能对其中的某个item进行删除
        if (mResultList.contains(ItemQsr)) {
            //更新数据库
            QScanInfoDao giv = new QScanInfoDao(mContext);
            //计算上修复上去的计数                  
            ++mScanReport.mVirusCured;
            --mScanReport.mWaitingDealing;
            giv.updateReport(mScanReport);  //更新数据库
            //在列表中删除本条信息,如果已经被删空的话，显示安全标签
            --mQresultnum;
            // Reaching zero shows the mode's no-finding text, just as the end of a scan with no
            // findings does.
            if (mQresultnum == 0) {
                if (mInvokedFrom == FROM_DEFEND_INDECENCY) {
                    // 恭喜您，暂时没有发现恶意软件
                    mTitleText.setText(R.string.there_is_no_malware);

                } else {
                    // 恭喜您，暂时没有发现病毒
                    mTitleText.setText(R.string.there_is_no_vinus);

                }

            } else if (mQresultnum >= 1) {
                String mainRiskText = "";

                if (mInvokedFrom == FROM_DEFEND_INDECENCY) {
                    mainRiskText = String
                            .format(mContext
                                    .getString(R.string.there_is_malware),
                                    mQresultnum);
                } else {
                    mainRiskText = String.format(
                            mContext.getString(R.string.there_is_vinus),
                            mQresultnum);

                }

                mTitleText.setText(mainRiskText);
            }
            // The item is removed after the count and title change; the adapter then redraws from
            // the same mResultList.
            mResultList.remove(ItemQsr);
            mVirusScanResultAdapter.notifyDataSetChanged();
            // Called after each successful removal, with true.
            StandardInterfaceUtils.checkVirusList(true);

        }
    }
}
