/*
 * Runs a one-key device examination that scores the device from 100 down, lists each finding in a
 * needs-attention or passed section, and lets the user fix items one at a time or all together.
 * ExaminationTask runs the checks in a fixed order on a pool thread and reports each step with
 * sendMsg as BEGIN and END messages to ExaminationHandler, which runs on the main thread, sets the
 * progress text, logs rows and adjusts mark. For the speed-up scans the task blocks in taskWaiting
 * until the bound ISpeedUpService answers through mISpeedUpCallBack, whose methods call taskGo.
 * When the task ends, showStar turns mark and subtractStar into a star level and a score. Row
 * buttons then fix single items through onClick, and the bottom button runs ClearTask, which
 * applies the fix it knows for each listed type and gives back that type's points.
 */
package com.talletia.heartyservice.examination;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AppCacheInfo;
import com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.ExaminationOptimizableResult;
import com.talletia.heartyservice.common.datatype.MultiSubListAdapter;
import com.talletia.heartyservice.common.datatype.PermissionScanResult;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.datatype.StateType;
import com.talletia.heartyservice.common.datatype.VirusScanResult;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorActivity;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.CallBack;
import com.talletia.heartyservice.common.utils.RetrieveUtil;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.heartyservice.net.NetTrafficSettingDatas;
import com.talletia.heartyservice.privacy.PasswordSetting;
import com.talletia.heartyservice.privacy.PrivacySetting;
import com.talletia.heartyservice.speedup.BackgroundAutorunAppActivity;
import com.talletia.heartyservice.speedup.ISpeedUpCallBack;
import com.talletia.heartyservice.speedup.ISpeedUpService;
import com.talletia.heartyservice.speedup.SpeedUpCallbackAdapter;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.autorun.old.AutoRunOldUtils;
import com.talletia.heartyservice.permission.PermissionSettingUtils;
/**
 * Serves both as the adapter's row builder, through updateViewInfo, and as the click listener for
 * the bottom button and every row's state button. currentColorId and currentTheme are inherited
 * rather than declared here.
 */
public class MainExamActivity extends ZTEMiFavorActivity implements MultiSubListAdapter.ListViewCallBacks,
        View.OnClickListener {

    /**
     * Image that carries the scanning animation; it is shown while an examination or clean-up runs
     * and hidden by endAnimation.
     */
    private ImageView examTranslate;

    /**
     * Loaded by the first startAnimation call and reused after that.
     */
    private Animation mAnimation = null;

    /**
     * True only while the result page offers a clean-up. showStar sets it when mark is below 100,
     * and onClick clears it before starting ClearTask, so a second tap finishes the activity
     * instead.
     */
    private boolean needStartClearTask = false;

    /**
     * Two alternative layouts: the running view while a task works and the result view afterwards.
     * Each switch between them shows one and hides the other.
     */
    private View mExamLayoutRes;
    private View mExamLayoutRunning;
    private TextView examScore;

    private ListView mListView;

    /**
     * Non-null only after onCreate has called bindService because module 1 exists. onDestroy uses
     * it to decide whether to unbind, then nulls it.
     */
    private ServiceConnection mSpeedUpServiceConnection = null;

    /**
     * Set in onServiceConnected and nulled on disconnect. The speed-up scans and the RUNNINGAPP
     * fixes call it.
     */
    private ISpeedUpService mISpeedUpService = null;

    private MultiSubListAdapter adapter;

    private TextView examItemTxt;
    private PackageManager packageManager = null;
    /**
     * Built while the activity is constructed on the main thread, so this no-argument Handler
     * binds to the main looper. Every sendMsg from a worker or callback thread is therefore
     * handled on the UI thread.
     */
    private ExaminationHandler mExaminationHandler = new ExaminationHandler();
    /**
     * Each AsyncTask can execute only once. mExaminationTask runs once per activity, and
     * mClearTask is nulled when it finishes so the button cannot start it again.
     */
    private ExaminationTask mExaminationTask = new ExaminationTask();
    private ClearTask mClearTask = new ClearTask();

    /**
     * Monitor shared by taskGo and taskWaiting. The examination thread waits on it, and the
     * service callbacks signal it.
     */
    private Object wait = new Object();

    /**
     * Set by taskGo and consumed by taskWaiting, so a callback that arrives before the wait is not
     * lost.
     */
    private boolean taskGoPending = false;

    /**
     * Backing lists for the two adapter sections. log22OptimizeList and log2OkList append rows,
     * and the adapter's subjects are rebuilt from these lists after each change. Fixing a row
     * switches its state to SELECT in place; the row is not moved between lists.
     */
    private List<CommonListItem> to_optimize_list = new ArrayList<CommonListItem>();
    private List<CommonListItem> ok_list = new ArrayList<CommonListItem>();
    private List<CommonListItem> clear_list = new ArrayList<CommonListItem>();

    /**
     * Filled by UpdateRunningProcessList: total_run counts all reported processes and can_close
     * counts those marked EXPLICIT_CHECKED. Only can_close decides the RUNNINGAPP row.
     */
    private int total_run = 0;
    private int can_close = 0;

    /**
     * The last row logged with type SENSITIVEPERMISSION. MSG_CLEARPERMISSIONSCANRESULT_END reuses
     * its text.
     */
    private CommonListItem tmp_permission_item = null;
    /**
     * Score out of 100. It is reset at MSG_START_EXAMINATIONTASK, lowered by each failed check (5,
     * 3 or 30 points) and raised by the same amount when that item is fixed. showStar maps it to a
     * star level and clamps it to 100 at the top.
     */
    private int mark = 100;

    private Button mBtnOnOff;

    /**
     * Points the backup check took off: 3 when the backup is old, otherwise 0. onResume gives back
     * exactly this amount once a backup is confirmed, then resets it.
     */
    private int mBackupDecrease = 0;

    /**
     * Set at MSG_EXAMINATIONTASK_END. Until then, row buttons stay hidden, clicks on them are
     * ignored, and onResume restarts the animation.
     */
    private boolean examinationCompleted = false;
    /**
     * Score label of the row that updateViewInfo built most recently.
     */
    private TextView score;

    private List<View> starViews = new ArrayList<View>();

    /**
     * Value for the "launcher" extra when the RETRIEVE row opens the retrieve setting guide. It
     * only goes into an Intent extra, so sharing 3 with MSG_CHECK_NETWORKTRAFFICMONITOR_END causes
     * no clash in the handler.
     */
    private static final int RETRIEVE_FROM_HEARTYSERVICE = 3;
    /**
     * Message codes for ExaminationHandler, paired as BEGIN (show progress text or start a service
     * call) and END (log the result row and adjust mark) for each check, plus the per-item END
     * codes that ClearTask sends. handleMessage switches on these codes, so they must stay
     * distinct from one another.
     */
    private static final int MSG_CHECK_NETWORKTRAFFICMONITOR_BEGIN = 2;
    private static final int MSG_CHECK_NETWORKTRAFFICMONITOR_END = 3;
    private static final int MSG_CHECK_SAVEELECTRICITYPROTECTOR_BEGIN = 4;
    private static final int MSG_CHECK_SAVEELECTRICITYPROTECTOR_END = 5;
    private static final int MSG_CHECK_PERMISSIONMONITOR_BEGIN = 6;
    private static final int MSG_CHECK_PERMISSIONMONITOR_END = 7;
    private static final int MSG_CHECK_AUTO_UPDATE_BEGIN = 38;
    private static final int MSG_CHECK_AUTO_UPDATE_END = 39;
    private static final int MSG_CHECK_RETRIEVE_BEGIN = 41;
    private static final int MSG_CHECK_RETRIEVE_END = 42;
    private static final int MSG_CHECK_BACKUP_BEGIN = 43;
    private static final int MSG_CHECK_BACKUP_END = 44;
    private static final int MSG_CHECK_PRIVACY_BACKUP_BEGIN = 51;
    private static final int MSG_CHECK_PRIVACY_BACKUP_END = 52;
    private static final int MSG_OPEN_NETWORKTRAFFICMONITOR_END = 28;
    private static final int MSG_OPEN_SAVEELECTRICITYPROTECTOR_END = 29;
    private static final int MSG_OPEN_PERMISSIONMONITOR_END = 30;
    private static final int MSG_OPEN_AUTO_UPDATE_END = 40;
    private static final int MSG_CLEARTASK_END = 27;
    private static final int MSG_SCAN_APP_CACHE_BEGIN = 10;
    private static final int MSG_SCAN_APP_CACHE_END = 11;
    private static final int MSG_SCAN_APP_DATA_BEGIN = 36;
    private static final int MSG_SCAN_APP_DATA_END = 37;
    private static final int MSG_SCAN_AUTORUN_APP_BEGIN = 12;
    private static final int MSG_SCAN_AUTORUN_APP_END = 13;
    private static final int MSG_SCAN_RUNNING_PROCESS_BEGIN = 14;
    private static final int MSG_SCAN_RUNNING_PROCESS_END = 15;
    private static final int MSG_INITANTIVIRUSENGINE_BEGIN = 16;
    private static final int MSG_INITANTIVIRUSENGINE_END = 17;
    private static final int MSG_SCANAPPFORVINUS_BEGIN = 18;
    private static final int MSG_SCANAPPFORVINUS_END = 19;
    private static final int MSG_SCANAPPFORVINUS_NULL = 20;
    private static final int MSG_CLOUDVINUSSCAN_BEGIN = 21;
    private static final int MSG_CLOUDVINUSSCAN_END = 22;
    private static final int MSG_DOPERMISSIONSCAN_BEGIN = 23;
    private static final int MSG_DOPERMISSIONSCAN_END = 24;
    private static final int MSG_EXAMINATIONTASK_END = 25;
    private static final int MSG_START_CLEARTASK = 26;
    private static final int MSG_START_EXAMINATIONTASK = 1;
    private static final int MSG_CLEAR_APP_CACHE_END = 31;
    private static final int MSG_DISABLE_AUTORUN_APP_END = 32;
    private static final int MSG_CLOSE_RUNNING_PROCESS_END = 33;
    private static final int MSG_REMOVENOTSECURITYAPP_END = 34;
    private static final int MSG_CLEARPERMISSIONSCANRESULT_END = 35;
    private static final int MSG_CHECK_TRAFFIC_SET_BEGIN = 49;
    private static final int MSG_CHECK_TRAFFIC_SET_END = 50;

    /**
     * Traffic settings store, keyed by SIM slot id. The TRAFFIC_SET check reads it and the
     * TRAFFIC_SET dialog writes it.
     */
    private NetTrafficSettingDatas mNetTrafficSettingDatas = NetTrafficSettingDatas.getInstance(HeartyServiceApp
            .getDefault());

    /**
     * Views of the row that updateViewInfo built most recently. Every call overwrites them, and
     * onDestroy nulls them.
     */
    private RelativeLayout itemSpeedItemLayout = null;
    private Button itemStateBtn;
    private TextView itemAppName;
    private ImageView itemOK;
    private ExamListItem itemExamListItem;
    private ExamType itemExamType;
    /**
     * Filled by UpdateAppDataList during the app-data scan. It is handed to StorageListActivity
     * when the NOSTORAGE row is opened.
     */
    private ArrayList<AppCacheInfo> mAppCacheInfoList;
    /**
     * The NOSTORAGE row clicked before StorageListActivity starts. onActivityResult removes it and
     * logs a fresh row.
     */
    private CommonListItem noStorageItem;

    /**
     * Rows whose fix opens another screen. onResume checks each outcome; when it is confirmed,
     * onResume marks the row done and nulls the field, so the points are given back only once.
     */
    private ExamListItem mRetrieveItem = null;
    private ExamListItem mBackupItem = null;
    private ExamListItem mPrivacyBackupItem = null;

    /**
     * Callable from the worker and callback threads, because sendMessage queues the message for
     * the main thread, where messages are handled in the order they were sent.
     */
    private void sendMsg(int m, Object obj) {
        Message msg = new Message();
        msg.what = m;
        msg.obj = obj;
        mExaminationHandler.sendMessage(msg);
    }

    /**
     * Releases one taskWaiting call. The flag keeps a signal that arrives before the examination
     * thread starts waiting. A second taskGo before that wait only sets the flag again, so the two
     * signals count as one.
     */
    private void taskGo() {
        synchronized (wait) {
            taskGoPending = true;
            wait.notify();
        }
    }

    /**
     * Blocks the examination thread until taskGo has run since the last wait, then consumes that
     * signal. The while loop re-checks the flag after every wake-up. An interrupt from
     * cancel(true) surfaces here as InterruptedException.
     */
    private void taskWaiting() throws InterruptedException {
        synchronized (wait) {
            while (!taskGoPending) {
                wait.wait();
            }
            taskGoPending = false;
        }
    }

    /**
     * Adds a passed row in state SELECT and rebuilds the adapter subjects, keeping the
     * needs-attention section, when non-empty, above the passed section. Returns the new row.
     */
    private ExamListItem log2OkList(String showlog, ExamType type) {
        ExamListItem examItem = new LogItem(showlog, type, StateType.SELECT);
        // Kept so MSG_CLEARPERMISSIONSCANRESULT_END can reuse this row's text.
        if (type == ExamType.SENSITIVEPERMISSION)
            tmp_permission_item = examItem;
        ok_list.add(examItem);
        adapter.clearSuject();
        if (to_optimize_list.size() > 0) {
            adapter.addSubjectDynamic(getString(R.string.exam_need_optimize), to_optimize_list);
        }
        adapter.addSubjectDynamic(getString(R.string.exam_need_optimized), ok_list);
        return examItem;
    }

    /**
     * Adds a needs-attention row in state UNSELECT with its point value, e.g. -5, which
     * updateViewInfo shows once the examination ends. mark is not changed here; callers subtract
     * the points themselves.
     */
    private void log22OptimizeList(String showlog, ExamType type, int score) {
        ExamListItem examItem = new LogItem(showlog, type, StateType.UNSELECT);
        if (type == ExamType.SENSITIVEPERMISSION)
            tmp_permission_item = examItem;
        examItem.setScore(score);
        to_optimize_list.add(examItem);
        adapter.clearSuject();
        adapter.addSubjectDynamic(getString(R.string.exam_need_optimize), to_optimize_list);
        if (ok_list.size() > 0)
            adapter.addSubjectDynamic(getString(R.string.exam_need_optimized), ok_list);
    }

    /**
     * Marks a row fixed in place and gives it new text. The lists are unchanged, so
     * notifyDataSetChanged is enough and the subjects are not rebuilt. A null obj does nothing.
     */
    private void log2ClearList(String showlog, ExamType type, Object obj) {
        if (obj != null) {
            ExamListItem examItem = (ExamListItem) obj;
            examItem.setStateType(StateType.SELECT);
            examItem.setRefName(showlog);
            examItem.setTag(type);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks a row fixed by setting SELECT and rebuilding the subjects; the row stays in its list.
     * It then redraws the result through showStar. A row that is already SELECT is left alone, so
     * a repeat call changes nothing.
     */
    private void from2OptimizeList2OkList(ExamListItem item) {
        if (item.getStateType() != StateType.SELECT) {
            item.setStateType(StateType.SELECT);
            adapter.clearSuject();
            if (to_optimize_list.size() > 0) {
                adapter.addSubjectDynamic(getString(R.string.exam_need_optimize), to_optimize_list);
            }
            adapter.addSubjectDynamic(getString(R.string.exam_need_optimized), ok_list);
            showStar();
        }
    }

    /**
     * Drops a row from the needs-attention list and rebuilds the subjects. A null item does
     * nothing.
     */
    private void removeFromOptimizeList(CommonListItem item) {
        if (item != null) {
            to_optimize_list.remove(item);
            adapter.clearSuject();
            if (to_optimize_list.size() > 0) {
                adapter.addSubjectDynamic(getString(R.string.exam_need_optimize), to_optimize_list);
            }
            adapter.addSubjectDynamic(getString(R.string.exam_need_optimized), ok_list);
        }
    }

    /**
     * Switches to the result view and turns mark into a level: 100 or more gives 5 (and clamps
     * mark to 100), 85 to 99 gives 4, 71 to 84 gives 3, 55 to 70 gives 2, and below 55 gives 1.
     * subtractStar then lowers both the level and the score; for example, mark 90 with
     * subtractStar 1 shows level 3 and score 70.
     */
    public void showStar() {

        mExamLayoutRes.setVisibility(View.VISIBLE);
        mExamLayoutRunning.setVisibility(View.GONE);

        // Below 100 a clean-up is offered. Once ClearTask has run and nulled itself, the button
        // only reads complete, and a tap finishes the activity.
        if (mark < 100) {
            needStartClearTask = true;
            if (mClearTask == null) {
                mBtnOnOff.setText(getString(R.string.complete_lable));
            } else {
                mBtnOnOff.setText(getString(R.string.exam_one_key_optimize));
            }
        } else {
            needStartClearTask = false;
            mBtnOnOff.setText(getString(R.string.congratulations));
        }
        setButtonTheme(mBtnOnOff);
        mBtnOnOff.setTextColor(getResources().getColor(R.color.white));

        if (mark >= 100) {
            mark = 100;
            setExamLevel(5, subtractStar);
            setExamScore(mark, subtractStar);
        } else if (mark >= 85) {
            setExamLevel(4, subtractStar);
            setExamScore(mark, subtractStar);
        } else if (mark > 70) {
            setExamLevel(3, subtractStar);
            setExamScore(mark, subtractStar);
        } else if (mark >= 55) {
            setExamLevel(2, subtractStar);
            setExamScore(mark, subtractStar);
        } else {
            setExamLevel(1, subtractStar);
            setExamScore(mark, subtractStar);
        }

    }

    /**
     * Lowers the level by subtract with a floor of 0; for example, level 2 minus 5 gives 0.
     */
    private void setExamLevel(int level, int subtract) {
        if (level - subtract > 0) {
            setExamLevel(level - subtract);
        } else {
            setExamLevel(0);
        }
    }

    /**
     * Each subtracted star costs 20 points, so mark 65 with subtract 2 gives 25. The app-wide
     * score is floored at 0, but the label shows the value as computed, e.g. -5 for mark 95 with
     * subtract 5.
     */
    private void setExamScore(int score, int subtract) {
        int i = score - subtract * 20;
        HeartyServiceApp.setExamScore(i > 0 ? i : 0); // HS 给首页的接口赋值
        examScore.setText(i + "");
        mExamLayoutRes.setVisibility(View.VISIBLE);
        mExamLayoutRunning.setVisibility(View.GONE);
    }

    /**
     * Stops the animation whenever the screen leaves the foreground. onResume restarts it only
     * while the examination is unfinished.
     */
    @Override
    protected void onPause() {
        endAnimation();
        super.onPause();
    }

    /**
     * cancel(true) interrupts the task threads, so the next Thread.sleep or taskWaiting in a task
     * throws InterruptedException and the task returns. The service callback is then unregistered
     * and the service unbound. Any exception from that is swallowed, and the connection field is
     * nulled in finally so this runs at most once.
     */
    @Override
    protected void onDestroy() {
        boolean is_cancel = mExaminationTask.cancel(true);
        if (mClearTask != null)
            mClearTask.cancel(true);
        Log.e("chenlu", "mExaminationTask.cancel(true);is_cancel=" + is_cancel);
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
        // Drops references to the views of the last row built.
        itemAppName = null;
        itemExamListItem = null;
        itemExamType = null;
        itemSpeedItemLayout = null;
        itemStateBtn = null;
        super.onDestroy();
    }

    /**
     * Views, action bar and list are set up before the examination can start, because the
     * MSG_START_EXAMINATIONTASK case uses the adapter and the views. With module 1 present, the
     * start waits for the speed-up service to connect; otherwise it is queued at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageManager = getPackageManager();
        setContentView(R.layout.exam_one_key);
        eventInit();
        initActionBar(getString(R.string.one_key_exam), null);
        listInit();
        if (HeartyServiceApp.isModuleExist(1)) {
            mSpeedUpServiceConnection = new SpeedUpServiceConnection();
            Intent intentSpeedUpService = new Intent("com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
            intentSpeedUpService.setPackage("com.talletia.heartyservice");
            bindService(intentSpeedUpService, mSpeedUpServiceConnection, BIND_AUTO_CREATE);
        } else {
            sendMsg(MSG_START_EXAMINATIONTASK, null);
        }
        // This broadcast is sent on every creation, however the examination starts.
        Intent intent = new Intent("com.talletia.heartyservice.intent.action.clean_autocheck_score");
        sendBroadcast(intent);
    }

    /**
     * Rechecks the rows whose fixes opened other screens. A row counts as fixed only when its
     * status confirms it: a retrieve status above 0, a backup time above 0, or a privacy notice
     * less than 2592000000 ms (30 days) away. A confirmed row gets its points back (3,
     * mBackupDecrease, or none), and its field is nulled.
     */
    @Override
    protected void onResume() {
        if (mRetrieveItem != null) {

            int status = StandardInterfaceUtils.getRetrieveStatus();
            // Requires both a positive status and the find-back feature, the same condition under
            // which ExaminationTask treated retrieve as passed.
            if (status > 0 && StandardInterfaceUtils.includePhoneFindBack()) {
                mRetrieveItem.setRefName(getString(R.string.retrieve_open));
                mark = mark + 3;
                from2OptimizeList2OkList(mRetrieveItem);
                mRetrieveItem = null;
            }
        }
        if (mBackupItem != null) {
            long time = StandardInterfaceUtils.getBackupStatus();
            if (time > 0) {
                mBackupItem.setRefName(getString(R.string.last_backup_time,
                        new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time))));
                // mBackupDecrease is 0 when the row was logged as never backed up, so that case
                // gives nothing back.
                mark = mark + mBackupDecrease;
                mBackupDecrease = 0;
                from2OptimizeList2OkList(mBackupItem);
                mBackupItem = null;
            }
        }
        if (mPrivacyBackupItem != null) {
            boolean hasBackupRecently = false;
            long lastNoticeTime = PrivacySetting.getLastNoticeTime();
            long currentTime = System.currentTimeMillis();
            // Math.abs means a notice time up to 30 days in the future also counts as recent.
            if (Math.abs(currentTime - lastNoticeTime) < 2592000000L) {
                hasBackupRecently = true;
            }
            if (hasBackupRecently) {
                mPrivacyBackupItem.setRefName(getString(R.string.last_privacy_backup_time, new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm").format(new Date(lastNoticeTime))));
                from2OptimizeList2OkList(mPrivacyBackupItem);
                mPrivacyBackupItem = null;
            }

        }
        // After a pause, the animation restarts only while the examination still runs.
        if (!examinationCompleted) {
            startAnimation();
        }
        super.onResume();
        HeartyServiceApp.getDefault().check(14);
    }

    /**
     * Finds the fixed views, applies the theme background, shows the running layout first and
     * hooks the bottom button to onClick.
     */
    private void eventInit() {
        mExamLayoutRunning = findViewById(R.id.exam_layout_running);
        mExamLayoutRes = findViewById(R.id.exam_layout_res);

        FrameLayout mExamItemContainer = (FrameLayout) findViewById(R.id.exam_item_txt_container);

        // setMifavorTheme
        mExamItemContainer.setBackgroundResource(currentColorId);
        mExamLayoutRunning.setBackgroundResource(currentColorId);
        mExamLayoutRes.setBackgroundResource(currentColorId);

        mExamLayoutRunning.setVisibility(View.VISIBLE);
        mExamLayoutRes.setVisibility(View.GONE);
        needStartClearTask = false;

        examTranslate = (ImageView) findViewById(R.id.imageView_flash);
        examItemTxt = (TextView) findViewById(R.id.exam_item_txt);

        examScore = (TextView) findViewById(R.id.one_key_examing_score);

        mBtnOnOff = (Button) findViewById(R.id.button_OnOff);
        mBtnOnOff.setOnClickListener(this);
    }

    /**
     * Shows the title and an up arrow. When the theme flag resource is true, the bar takes the
     * current theme color, or a fixed green when ThemeUtils returns -1, and that id is stored in
     * currentColorId.
     */
    protected void initActionBar(String title, Drawable icon) {
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(title);
        actionBar.setIcon(icon);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);

        // setMifavorTheme
        if (getResources().getBoolean(R.bool.config_mifavor_3_0_enable)) {
            HeartyServiceApp app = (HeartyServiceApp) getApplication();
            int colorId = ThemeUtils.getCurrentColorId(app);

            if (colorId != -1) {
                actionBar.setBackgroundDrawable(getResources().getDrawable(colorId));
                currentColorId = colorId;
            } else {
                actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green_mf_3_0));
                currentColorId = R.color.green_mf_3_0;
            }
        }
    }

    /**
     * The up arrow behaves as back; other items go to the parent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Creates the adapter with this activity as its row builder and links the adapter and the list
     * view both ways. It starts with no subjects.
     */
    private void listInit() {
        mListView = (ListView) findViewById(R.id.one_key_exam_list);

        adapter = new MultiSubListAdapter(this, null);
        adapter.clearSuject();
        adapter.setListViewCallBacks(this);
        mListView.setAdapter(adapter);
        adapter.setListView(mListView);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    /**
     * Loads the animation on first use only and restarts it on the image each time.
     */
    private void startAnimation() {
        if (mAnimation == null) {
            mAnimation = AnimationUtils.loadAnimation(this, R.anim.exam_translate_anim);
        }
        examTranslate.setVisibility(View.VISIBLE);
        examTranslate.startAnimation(mAnimation);

    }

    private void endAnimation() {
        examTranslate.setVisibility(View.INVISIBLE);
        examTranslate.clearAnimation();

    }

    /**
     * Handles the bottom button and every row state button. The bottom button starts ClearTask
     * when a clean-up is offered and still possible; otherwise it finishes the activity. A row
     * button acts only after the examination has ended, and the row's item is read from the button
     * tag set in updateViewInfo.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.button_OnOff: {
                // Cleared first, so a second tap while ClearTask runs goes to finish().
                if (needStartClearTask && mClearTask != null) {
                    needStartClearTask = false;

                    mExamLayoutRunning.setVisibility(View.VISIBLE);
                    mExamLayoutRes.setVisibility(View.GONE);
                    mBtnOnOff.setText(getString(R.string.stop_lable));

                    startAnimation();
                    // Runs on the thread pool rather than the default serial executor, so it can
                    // run alongside other AsyncTasks instead of waiting in the serial queue.
                    mClearTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    finish();
                }

            }
                break;
            case R.id.itemStates:
                if (examinationCompleted) {
                    ExamListItem examItem = (ExamListItem) v.getTag();
                    // The item's tag holds its ExamType; valueOf on its text recovers the enum.
                    ExamType examType = ExamType.valueOf(examItem.getTag().toString());
                    switch (examType) {
                        case AUTORUNNING:
                            Log.e("chenlu", "AUTORUNNING");
                            Intent i;

                            // Picks the autorun manager, either by action or as the local
                            // BackgroundAutorunAppActivity. A failed start is only logged, and no
                            // points change for this type.
                            if (AutoRunOldUtils.ifSupportAutorunInFrak()) {
                                i = new Intent();
                                i.setAction("com.talletia.powersavemode.autorunmanager");
                            } else {
                                i = new Intent(this, BackgroundAutorunAppActivity.class);
                            }
                            i.putExtra("speedup_main_type", 1);
                            try {
                                startActivity(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case NETTRAFFIC:
                            Log.e("chenlu", "NETTRAFFIC");
                            examItem.setRefName(getString(R.string.networktrafficmonitor_open));
                            // Points given back match what the check took: 5 for most checks and
                            // 30 for the virus check.
                            mark = mark + 5;
                            break;
                        case POWERPROTECTED:
                            Log.e("chenlu", "POWERPROTECTED");
                            StandardInterfaceUtils.setSaveElectricityProtectorStatus(1);
                            examItem.setRefName(getString(R.string.saveelectricityprotector_open));
                            mark = mark + 5;
                            break;
                        case AUTOUPDATE:
                            Log.e("chenlu", "AUTOUPDATE");
                            HeartyServiceApp.setOption("hs_auto_update", true);
                            examItem.setRefName(getString(R.string.autoupdate_open));
                            mark = mark + 5;
                            break;
                        case PERMISSION:
                            Log.e("chenlu", "PERMISSION");
                            examItem.setRefName(getString(R.string.permissionmonitor_open));
                            mark = mark + 5;
                            break;
                        case MEMORYANDDEVICE:
                            Log.e("chenlu", "MEMORYANDDEVICE");
                            break;
                        case VIRRUS:
                            Log.e("chenlu", "VIRRUS");

                            // Removes each app the scanner reported; a null or empty list skips
                            // this step.
                            List<VirusScanResult> list = StandardInterfaceUtils.getDetectedNotSecurityAppList();
                            if (list != null && list.size() > 0) {
                                for (VirusScanResult item : list) {
                                    StandardInterfaceUtils.removeNotSecurityApp(item);
                                }
                            }
                            examItem.setRefName(getString(R.string.vinus_has_been_cleared));
                            mark = mark + 30;
                            break;
                        case GABAGECLEAR:
                            Log.e("chenlu", "GABAGECLEAR");
                            StandardInterfaceUtils.freeStorage();
                            examItem.setRefName(getString(R.string.cache_has_been_cleared));
                            mark = mark + 5;
                            break;
                        case SENSITIVEPERMISSION:
                            Log.e("chenlu", "SENSITIVEPERMISSION");

                            Intent intent = new Intent();
                            intent.setAction("com.talletia.heartyservice.intent.action.startActivity.PERMISSION_SCANNER");
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Adds 5 only when the row was not yet SELECT.
                            if (((ExamListItem) v.getTag()).getStateType() != StateType.SELECT)
                                mark = mark + 5;
                            break;
                        case RUNNINGAPP:
                            Log.e("chenlu", "RUNNINGAPP");
                            try {
                                // Asks the service to close running processes with a null
                                // argument; the row then reads 0 background processes.
                                mISpeedUpService.closeRunningProcess(null);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            examItem.setRefName(getString(R.string.there_is_backgroundprocess, 0));
                            mark = mark + 5;
                            break;
                        // Opens the setting guide when retrieve is already in use, or the install
                        // screen otherwise. The row is remembered for onResume only when
                        // startActivity succeeds. If no activity handles the action, startActivity
                        // throws and a not-installed dialog appears instead.
                        case RETRIEVE: {
                            Log.e("chenlu", "RETRIEVE");
                            final String packageName = "com.talletia.retrieve";
                            Intent applistIntent = new Intent();
                            if (RetrieveUtil.getRetrieveIsUsed(this)) {
                                applistIntent.setAction("com.talletia.RetrieveSetting.view.SettingGuideActivity");
                                applistIntent.putExtra("launcher", RETRIEVE_FROM_HEARTYSERVICE);
                            } else {
                                applistIntent.setAction("com.talletia.heartyservice.intent.action.startApk.RETRIEVE");
                            }
                            try {
                                startActivity(applistIntent);
                                mRetrieveItem = examItem;
                                HeartyServiceApp.getDefault().check(21);
                            } catch (Exception e) {

                                // 未开启
                                AppUtils.bkupFbkNotInstallDialog(this, packageName);
                            }
                        }
                            break;
                        // Opens the limit dialog for the first ready SIM. The row is marked set
                        // from the positive listener, not here.
                        case TRAFFIC_SET: {
                            Log.e("chenlu", "TRAFFIC_SET");
                            final ExamListItem trafficSetExamListItem = examItem;

                            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String valueStr = ((EditText) ((Dialog) dialog).findViewById(R.id.editor))
                                            .getText().toString();
                                    RadioButton unit_g = ((RadioButton) ((Dialog) dialog).findViewById(R.id.unit_g));

                                    // Empty text keeps -1. Zero or negative values also become -1,
                                    // and a value in GB is converted to MB: 1.5 with the GB button
                                    // checked is stored as 1536. The float is cast to int when
                                    // stored.
                                    float setnum = -1;
                                    if (!TextUtils.isEmpty(valueStr)) {
                                        try {
                                            setnum = Float.parseFloat(valueStr);
                                        } catch (NumberFormatException e) {
                                            // Unreadable text such as a lone "." leaves the
                                            // stored threshold unchanged.
                                            return;
                                        }
                                    }
                                    if (setnum <= 0) {
                                        setnum = -1;
                                    } else {
                                        if (unit_g.isChecked()) {
                                            setnum = setnum * 1024f; // to be M unit
                                        }

                                    }
                                    mNetTrafficSettingDatas.setMonthThreshold(SimManager.getInstance()
                                            .getFirstReadyId(), (int) setnum);

                                    // The widget is told to refresh its traffic display on each
                                    // save, including when the threshold is cleared to -1.
                                    sendBroadcast(new Intent("com.talletia.heartyservice.appwidget.WidgetReceiver."
                                            + "updateTraffic"));
                                    // Only a positive limit marks the row set. No points change,
                                    // matching the 0 points the check logs.
                                    if (trafficSetExamListItem != null && setnum > 0) {
                                        trafficSetExamListItem.setRefName(getString(R.string.traffic_set_has_set));
                                        from2OptimizeList2OkList(trafficSetExamListItem);
                                    }
                                }
                            };
                            AppUtils.realShowNetSetDialog(this, null, positiveListener, -1,
                                    SimManager.getInstance().getFirstReadyId());

                            break;
                        }
                        // Opens cloud backup. On success, the row waits for onResume to confirm a
                        // backup time. The action string also serves as the name passed to the
                        // not-installed dialog.
                        case BACKUP: {
                            Log.e("chenlu", "BACKUP");
                            final String packageName = "com.talletia.heartyservice.intent.action.startApk.CLOUDBACKUP";
                            Intent applistIntent = new Intent();
                            applistIntent.setAction(packageName);
                            try {
                                startActivity(applistIntent);
                                mBackupItem = examItem;
                                HeartyServiceApp.getDefault().check(20);
                            } catch (Exception e) {
                                // 未开启
                                AppUtils.bkupFbkNotInstallDialog(this, packageName);
                            }
                        }
                            break;
                        // The privacy backup intent is handed to PrivacyFacade.setOutIntent before
                        // it starts. If the start fails, the cloud backup not-installed dialog
                        // appears.
                        case PRIVACY_BACKUP: {
                            Log.e("xxxxxx", "PRIVACY_BACKUP");
                            final String packageName = "com.talletia.heartyservice.intent.action.startApk.CLOUDBACKUP";
                            Intent applistIntent = new Intent();
                            applistIntent.setAction("com.talletia.backup.action.privacy");
                            applistIntent.putExtra("startType", "backupPrivacy");
                            com.talletia.heartyservice.privacy.PrivacyFacade.setOutIntent(applistIntent);
                            try {
                                startActivity(applistIntent);
                                mPrivacyBackupItem = examItem;
                                HeartyServiceApp.getDefault().check(20);
                            } catch (Exception e) {
                                // 未开启
                                AppUtils.bkupFbkNotInstallDialog(this, packageName);
                            }
                        }
                            break;
                        // Shows per-app storage for the list gathered by the app-data scan, then
                        // returns early, skipping the SELECT step below. onActivityResult with
                        // request code 0 rebuilds this row.
                        case NOSTORAGE: {
                            Intent rsoS = new Intent(this, StorageListActivity.class);
                            rsoS.putParcelableArrayListExtra("appcacheinfo_list", mAppCacheInfoList);
                            noStorageItem = (CommonListItem) v.getTag();
                            startActivityForResult(rsoS, 0);
                        }
                            return;
                    }
                    // these items are moved to the ok list only once the started screen confirms the change
                    if (examType != ExamType.RETRIEVE &&
                            examType != ExamType.PRIVACY_BACKUP &&
                            examType != ExamType.BACKUP &&
                            examType != ExamType.TRAFFIC_SET) {
                        from2OptimizeList2OkList((ExamListItem) v.getTag());
                    }
                }

                break;
        }
    }

    /**
     * Reruns the storage check after StorageListActivity, whatever its result code. The percent is
     * truncated to one decimal, so 2.376 becomes 2.3. The old row is removed and a new one logged
     * by free space: under 5 MiB scores -100 with subtractStar 5, 5 to 10 MiB -40 with 2, 10 to 50
     * MiB -20 with 1, and 50 to 100 MiB or under 3 percent 0 with 0. With more room, no row is
     * logged and subtractStar resets to 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            long available = SysInfo.getAvailableInternalMemorySize();

            double tmp = available * 100.0 / SysInfo.getTotalInternalMemorySize();
            float availablePercent = (int) (tmp * 10) / 10f;
            removeFromOptimizeList(noStorageItem);

            if (available < 5 * 1048576L) {
                log22OptimizeList(getString(R.string.no_storage, availablePercent + "%"), ExamType.NOSTORAGE, -100);
                subtractStar = 5;
            } else if (available < 10 * 1048576L && available >= 5 * 1048576L) {
                log22OptimizeList(getString(R.string.no_storage, availablePercent + "%"), ExamType.NOSTORAGE, -40);
                subtractStar = 2;
            } else if (available < 50 * 1048576L && available >= 10 * 1048576L) {
                log22OptimizeList(getString(R.string.no_storage, availablePercent + "%"), ExamType.NOSTORAGE, -20);
                subtractStar = 1;
            } else if (available < 100 * 1048576L && available >= 50 * 1048576L || availablePercent < 3) {
                log22OptimizeList(getString(R.string.no_storage, availablePercent + "%"), ExamType.NOSTORAGE, 0);
                subtractStar = 0;
            } else {
                subtractStar = 0;
            }
            // Redraws level and score with the new subtractStar; mark is not changed.
            showStar();
        }
    }

    /**
     * The examination starts only once the service is connected, because the app-cache, app-data,
     * autorun and process scans go through it. On disconnect, the interface field is nulled.
     */
    private class SpeedUpServiceConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mISpeedUpService = ISpeedUpService.Stub.asInterface(service);
            sendMsg(MSG_START_EXAMINATIONTASK, null);
        }

        public void onServiceDisconnected(ComponentName className) {
            mISpeedUpService = null;
        }

    };

    /**
     * Applies the fix for each listed type on its worker thread and reports it through a per-type
     * END message; the handler then marks the row and gives back its points. Types with no case
     * here, such as RETRIEVE, BACKUP, PRIVACY_BACKUP, TRAFFIC_SET and NOSTORAGE, are passed over
     * and keep their rows.
     */
    private class ClearTask extends AsyncTask<Void, Object, Boolean> {

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // Sets the progress text before any fix runs.
            sendMsg(MSG_START_CLEARTASK, null);

            // Rows already in state SELECT are still visited here, but their END handlers skip
            // them, so points are not returned twice.
            for (CommonListItem listItem : to_optimize_list) {
                ExamType examType = ExamType.valueOf(listItem.getTag().toString());
                switch (examType) {
                    case AUTORUNNING:
                        Log.e("chenlu", "AUTORUNNING");
                        sendMsg(MSG_DISABLE_AUTORUN_APP_END, listItem);
                        break;
                    case NETTRAFFIC:
                        Log.e("chenlu", "NETTRAFFIC");
                        sendMsg(MSG_OPEN_NETWORKTRAFFICMONITOR_END, listItem);
                        break;
                    case POWERPROTECTED:
                        Log.e("chenlu", "POWERPROTECTED");
                        // Fixes that need no service run here on the worker thread; the matching
                        // END case only updates the row.
                        StandardInterfaceUtils.setSaveElectricityProtectorStatus(1);
                        sendMsg(MSG_OPEN_SAVEELECTRICITYPROTECTOR_END, listItem);
                        break;
                    case AUTOUPDATE:
                        Log.e("chenlu", "AUTOUPDATE");
                        HeartyServiceApp.setOption("hs_auto_update", true);
                        sendMsg(MSG_OPEN_AUTO_UPDATE_END, listItem);
                        break;
                    case PERMISSION:
                        Log.e("chenlu", "PERMISSION");
                        sendMsg(MSG_OPEN_PERMISSIONMONITOR_END, listItem);
                        break;
                    case MEMORYANDDEVICE:
                        Log.e("chenlu", "MEMORYANDDEVICE");
                        break;
                    case VIRRUS:
                        Log.e("chenlu", "VIRRUS");

                        List<VirusScanResult> list = StandardInterfaceUtils.getDetectedNotSecurityAppList();
                        if (list != null && list.size() > 0) {
                            for (VirusScanResult item : list) {
                                StandardInterfaceUtils.removeNotSecurityApp(item);
                            }
                        }
                        sendMsg(MSG_REMOVENOTSECURITYAPP_END, listItem);
                        break;
                    case GABAGECLEAR:
                        Log.e("chenlu", "GABAGECLEAR");
                        StandardInterfaceUtils.freeStorage();
                        sendMsg(MSG_CLEAR_APP_CACHE_END, listItem);
                        break;
                    case SENSITIVEPERMISSION:
                        Log.e("chenlu", "SENSITIVEPERMISSION");
                        sendMsg(MSG_CLEARPERMISSIONSCANRESULT_END, listItem);
                        break;
                    case RUNNINGAPP:
                        Log.e("chenlu", "RUNNINGAPP");
                        try {
                            mISpeedUpService.closeRunningProcess(null);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        sendMsg(MSG_CLOSE_RUNNING_PROCESS_END, listItem);
                        break;
                }

            }
            // The handler nulls mClearTask and shows the final result.
            sendMsg(MSG_CLEARTASK_END, null);
            return null;
        }

    }

    /**
     * Set by UpdateAppCacheList.
     */
    private List<AppCacheInfo> mCacheList = null;

    /**
     * Receives the speed-up scan results. Each method stores what the next handler step needs,
     * then calls taskGo to release the examination thread waiting on that scan. The callback is
     * registered at the app-cache and app-data scans and unregistered after the process scan.
     */
    private ISpeedUpCallBack mISpeedUpCallBack = new SpeedUpCallbackAdapter() {

        @Override
        public void UpdateRunningProcessList(List<RunningProcessInfo> runningProcessList, long usedMemory, int progress)
                throws RemoteException {
            // Both counts are reset first, so a null or empty list leaves 0 and the RUNNINGAPP row
            // is logged as passed.
            total_run = 0;
            can_close = 0;
            if (runningProcessList != null && runningProcessList.size() > 0) {
                total_run = runningProcessList.size();
                for (RunningProcessInfo processInfo : runningProcessList) {
                    if (processInfo.is_checked == RunningProcessInfo.EXPLICIT_CHECKED) {
                        can_close++;
                    }
                }
            }
            taskGo();
        }

        @Override
        public void UpdateAppCacheList(List<AppCacheInfo> appCacheList) throws RemoteException {
            mCacheList = appCacheList;
            taskGo();
        }

        @Override
        public void UpdateAppDataList(List<AppCacheInfo> appDataList) throws RemoteException {
            // Cast to ArrayList because the list is later passed to putParcelableArrayListExtra.
            mAppCacheInfoList = (ArrayList<AppCacheInfo>) appDataList;
            taskGo();
        }

        @Override
        public void UpdateBackgroundAutoRunAppList(List<BackgroundAutoRunAppInfo> backgroundAutoRunAppList)
                throws RemoteException {
            // Only the wake-up matters; the autorun count is read later from
            // getExaminationOptimizableResult.
            taskGo();
        }

    };

    /**
     * Receives each per-app virus result; the result is used only to show the scanned app's name
     * as progress.
     */
    private CallBack mCallBack = new CallBack() {

        @Override
        public void cb(VirusScanResult obj) {
            sendMsg(MSG_SCANAPPFORVINUS_END, obj);
        }

    };

    /**
     * Runs the checks in this order: traffic limit, retrieve, backup, privacy backup, the four
     * speed-up scans, virus scan and permission scan. Most checks send a BEGIN, pause 100 ms and
     * send an END carrying the result. An interrupt, such as cancel(true) in onDestroy, ends the
     * task at its next sleep or wait by returning null.
     */
    private class ExaminationTask extends AsyncTask<Void, Object, Boolean> {
        private final int sleepInterval = 100;

        @Override
        protected Boolean doInBackground(Void... arg0) {

            sendMsg(MSG_CHECK_TRAFFIC_SET_BEGIN, null);
            try {
                Thread.sleep(sleepInterval);
            } catch (InterruptedException e) {
                return null;
            }
            // A monthly threshold above 0 on either SIM slot 0 or slot 1 counts as set.
            if (mNetTrafficSettingDatas.getMonthThreshold(0) > 0
                    || mNetTrafficSettingDatas.getMonthThreshold(1) > 0) {
                sendMsg(MSG_CHECK_TRAFFIC_SET_END, true);
            } else {
                sendMsg(MSG_CHECK_TRAFFIC_SET_END, false);
            }

            // A retrieve status of -1 skips the check and logs no row; a status above 0 passes,
            // and any other value costs 3 points.
            if (StandardInterfaceUtils.includePhoneFindBack()) {
                int status = StandardInterfaceUtils.getRetrieveStatus();
                if (status != -1) {
                    sendMsg(MSG_CHECK_RETRIEVE_BEGIN, null);
                    try {
                        Thread.sleep(sleepInterval);
                    } catch (InterruptedException e) {
                        return null;
                    }
                    if (status > 0) {
                        sendMsg(MSG_CHECK_RETRIEVE_END, true);
                    } else {
                        sendMsg(MSG_CHECK_RETRIEVE_END, false);
                    }
                }
            }

            // Skipped in the foreign version. Backup times below -1 log no row; -1 means never
            // backed up (0 points), a time above 0 shows the last backup, and 0 costs 3 points.
            if (!XmlParseUtils.isForeignVersion()) {
                long time = StandardInterfaceUtils.getBackupStatus();
                if (time >= -1) {
                    sendMsg(MSG_CHECK_BACKUP_BEGIN, null);
                    try {
                        Thread.sleep(sleepInterval);
                    } catch (InterruptedException e) {
                        return null;
                    }
                    sendMsg(MSG_CHECK_BACKUP_END, time);

                }
            }

            // PrivacyBackup
            sendMsg(MSG_CHECK_PRIVACY_BACKUP_BEGIN, null);
            try {
                Thread.sleep(sleepInterval);
            } catch (InterruptedException e) {
                return null;
            }
            // The privacy check runs on the main looper. When privacy backup is supported, its
            // result is a "flag:time" string such as "false:0".
            new Handler(HeartyServiceApp.getDefault().getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    boolean hasBackupRecently = false;
                    boolean isPrivacyBackupSupport = true;
                    long lastNoticeTime = 0;
                    // check if support privacy backup && if the user have backup privacy in one month
                    if (PrivacySetting.isPrivacyBackupSupport()) {
                        lastNoticeTime = PrivacySetting.getLastNoticeTime();
                        long currentTime = System.currentTimeMillis();
                        if (Math.abs(currentTime - lastNoticeTime) < 2592000000L) {
                            hasBackupRecently = true;
                        }
                        // A false checkData or a thrown exception both mark privacy backup
                        // unsupported; then no END message is sent and no row appears.
                        try {
                            if (!com.talletia.heartyservice.privacy.PrivacyModel.getInstance()
                                    .checkData(com.talletia.heartyservice.privacy.PrivacyFacade.getPrivacySQLiteOpenHelper().getWritableDatabase(),
                                            null)) {
                                isPrivacyBackupSupport = false;
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                            isPrivacyBackupSupport = false;
                        }
                    } else {
                        isPrivacyBackupSupport = false;
                    }
                    if (isPrivacyBackupSupport) {
                        String backupState = "";
                        backupState += hasBackupRecently + ":" + lastNoticeTime;
                        sendMsg(MSG_CHECK_PRIVACY_BACKUP_END, backupState);
                    }
                }
            });

            // Each speed-up scan follows the same handshake: the BEGIN handler asks the service
            // for data, the callback calls taskGo, and this thread, released from taskWaiting,
            // sends the END that logs the row. The scans run one at a time because one taskGo
            // releases only the current wait.
            if (HeartyServiceApp.isModuleExist(1)) {
                sendMsg(MSG_SCAN_APP_CACHE_BEGIN, null);
                try {
                    taskWaiting();
                } catch (InterruptedException e) {
                    Log.e("chenlu", "wait SCAN_APP_CACHE break;");
                    return null;
                }
                sendMsg(MSG_SCAN_APP_CACHE_END, null);

                sendMsg(MSG_SCAN_APP_DATA_BEGIN, null);
                try {
                    taskWaiting();
                } catch (InterruptedException e) {
                    Log.e("chenlu", "wait SCAN_APP_DATA break;");
                    return null;
                }
                sendMsg(MSG_SCAN_APP_DATA_END, null);

                sendMsg(MSG_SCAN_AUTORUN_APP_BEGIN, null);
                try {
                    taskWaiting();
                } catch (InterruptedException e) {
                    Log.e("chenlu", "wait SCAN_AUTORUN_APP break;");
                    return null;
                }
                sendMsg(MSG_SCAN_AUTORUN_APP_END, null);

                sendMsg(MSG_SCAN_RUNNING_PROCESS_BEGIN, null);
                try {
                    taskWaiting();
                } catch (InterruptedException e) {
                    Log.e("chenlu", "wait SCAN_RUNNING_PROCESS break;");
                    return null;
                }
                sendMsg(MSG_SCAN_RUNNING_PROCESS_END, null);
            }

            virusScan: if (!XmlParseUtils.isPresetCTVersion()) {
                sendMsg(MSG_INITANTIVIRUSENGINE_BEGIN, null);
                // If the engine fails to start, the virus scan is skipped and the task goes on
                // with the permission scan.
                if (true == StandardInterfaceUtils.initAntivirusEngine()) {
                    sendMsg(MSG_INITANTIVIRUSENGINE_END, true);
                } else {
                    sendMsg(MSG_INITANTIVIRUSENGINE_END, false);
                    break virusScan;
                }

                // Only user-installed apps are scanned, meaning those whose FLAG_SYSTEM bit is
                // clear.
                List<PackageInfo> appListInfo = packageManager.getInstalledPackages(0);
                List<String> list = new ArrayList<String>();
                if (appListInfo != null && appListInfo.size() > 0) {
                    for (PackageInfo info : appListInfo) {
                        if (((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
                            list.add(info.packageName);
                        }
                    }
                    // With no user apps the per-app scan is skipped, and the NULL message logs a
                    // passed virus row.
                    if (list.size() == 0) {
                        try {
                            Thread.sleep(sleepInterval);
                        } catch (InterruptedException e) {
                            return null;
                        }
                        sendMsg(MSG_SCANAPPFORVINUS_NULL, null);
                    } else {
                        StandardInterfaceUtils.scanAppForVinus(list, mCallBack);
                    }
                }
                // The cloud scan runs only when enabled. MSG_CLOUDVINUSSCAN_END follows either way
                // and decides the virus row from the detected list.
                if (StandardInterfaceUtils.getOpenCloudScan(MainExamActivity.this)) {
                    sendMsg(MSG_CLOUDVINUSSCAN_BEGIN, null);
                    StandardInterfaceUtils.cloudVinusScan();
                    try {
                        Thread.sleep(sleepInterval);
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
                sendMsg(MSG_CLOUDVINUSSCAN_END, null);
            }

            sendMsg(MSG_DOPERMISSIONSCAN_BEGIN, null);
            // The permission scan runs on this worker thread, and its result travels to the
            // handler in the END message.
            final PermissionScanResult result = PermissionSettingUtils.getInstance().doPermissionScan();

            try {
                Thread.sleep(sleepInterval);
            } catch (InterruptedException e) {
                return null;
            }
            sendMsg(MSG_DOPERMISSIONSCAN_END, result);
            try {
                Thread.sleep(sleepInterval);
            } catch (InterruptedException e) {
                return null;
            }
            // Last message: it shows the result and enables the row buttons.
            sendMsg(MSG_EXAMINATIONTASK_END, null);

            return null;
        }
    };

    /**
     * Runs on the main thread and applies each step message. BEGIN codes set progress text or
     * start a service call, END codes log a row into one of the two sections and subtract points,
     * and clear-task END codes mark rows fixed and add points back.
     */
    private class ExaminationHandler extends Handler {

        @Override
        public void handleMessage(Message m) {
            int what = m.what;

            switch (what) {

                // Lists, score and completion flag are reset before the task starts, so results
                // from an earlier run cannot mix in.
                case MSG_START_EXAMINATIONTASK:
                    to_optimize_list.clear();
                    ok_list.clear();
                    adapter.clearSuject();
                    mark = 100;
                    examinationCompleted = false;
                    // The task is a single AsyncTask instance, so this case can start it only once
                    // per activity.
                    mExaminationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    mExamLayoutRunning.setVisibility(View.VISIBLE);
                    mExamLayoutRes.setVisibility(View.GONE);
                    examItemTxt.setText(R.string.exam_start);
                    mBtnOnOff.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_negative_selector));
                    mBtnOnOff.setTextColor(getResources().getColor(R.color.btn_text_color_selector));
                    break;
                case MSG_CHECK_NETWORKTRAFFICMONITOR_BEGIN:
                    examItemTxt.setText(R.string.check_networktrafficmonitor);
                    break;
                // In each check END case, a failure takes its points and logs the same negative
                // value on the row, so the points shown match the deduction.
                case MSG_CHECK_NETWORKTRAFFICMONITOR_END:
                    boolean status_network = (Boolean) m.obj;
                    if (status_network) {
                        log2OkList(getString(R.string.networktrafficmonitor_open), ExamType.NETTRAFFIC);
                    } else {
                        log22OptimizeList(getString(R.string.networktrafficmonitor_close), ExamType.NETTRAFFIC, -5);
                        mark = mark - 5;
                    }
                    break;
                case MSG_CHECK_SAVEELECTRICITYPROTECTOR_BEGIN:
                    examItemTxt.setText(R.string.check_saveelectricityprotector);
                    break;
                case MSG_CHECK_SAVEELECTRICITYPROTECTOR_END:
                    boolean status_protector = (Boolean) m.obj;
                    if (status_protector) {
                        log2OkList(getString(R.string.saveelectricityprotector_open), ExamType.POWERPROTECTED);
                    } else {
                        log22OptimizeList(getString(R.string.saveelectricityprotector_close), ExamType.POWERPROTECTED,
                                -5);
                        mark = mark - 5;
                    }
                    break;
                case MSG_CHECK_PERMISSIONMONITOR_BEGIN:
                    examItemTxt.setText(R.string.check_permissionmonitor);
                    break;
                case MSG_CHECK_PERMISSIONMONITOR_END:
                    boolean status_permission = (Boolean) m.obj;
                    if (status_permission) {
                        log2OkList(getString(R.string.permissionmonitor_open), ExamType.PERMISSION);

                    } else {
                        log22OptimizeList(getString(R.string.permissionmonitor_close), ExamType.PERMISSION, -5);
                        mark = mark - 5;
                    }
                    break;
                case MSG_SCAN_APP_CACHE_BEGIN:
                    examItemTxt.setText(R.string.scan_app_cache);
                    // The callback is registered before data is requested, so the reply that calls
                    // taskGo has somewhere to land.
                    if (mISpeedUpService != null) {
                        try {
                            mISpeedUpService.registerCallBack(mISpeedUpCallBack);
                            mISpeedUpService.listAppCache();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case MSG_SCAN_APP_CACHE_END:
                    ExaminationOptimizableResult local = StandardInterfaceUtils.getExaminationOptimizableResult();
                    // Any app with cache costs 5 points, and the row shows the total cache size
                    // formatted for display.
                    if (local.exist_cache_app_num == 0) {
                        log2OkList(getString(R.string.there_is_no_cache), ExamType.GABAGECLEAR);
                    } else {
                        log22OptimizeList(
                                getString(R.string.there_is_cache,
                                        Formatter.formatFileSize(getBaseContext(), local.appcache)),
                                ExamType.GABAGECLEAR, -5);
                        mark = mark - 5;
                    }

                    break;
                case MSG_SCAN_AUTORUN_APP_BEGIN:
                    examItemTxt.setText(R.string.scan_autorun_app);
                    try {
                        mISpeedUpService.listBackgroundAutoRunApp();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_SCAN_AUTORUN_APP_END:
                    ExaminationOptimizableResult local1 = StandardInterfaceUtils.getExaminationOptimizableResult();
                    // Autorun apps never lower the score; both outcomes go to the passed section,
                    // with the count in the text when it is above 0.
                    if (local1.auto_run_app_num == 0) {
                        log2OkList(getString(R.string.there_is_no_autorun), ExamType.AUTORUNNING);
                    } else {
                        log2OkList(getString(R.string.there_is_autorun, local1.auto_run_app_num), ExamType.AUTORUNNING);
                    }
                    break;
                case MSG_SCAN_RUNNING_PROCESS_BEGIN:
                    examItemTxt.setText(R.string.scan_backgroundprocess);
                    try {
                        mISpeedUpService.listRunningProcess();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_SCAN_RUNNING_PROCESS_END:
                    // Only processes marked EXPLICIT_CHECKED count: 0 passes, and any other number
                    // costs 5.
                    if (can_close == 0) {
                        log2OkList(getString(R.string.there_is_backgroundprocess, can_close), ExamType.RUNNINGAPP);
                    } else {
                        log22OptimizeList(getString(R.string.there_is_backgroundprocess, can_close), ExamType.RUNNINGAPP,
                                -5);
                        mark = mark - 5;
                    }
                    // This is the last speed-up scan, so the callback is unregistered here.
                    if (mISpeedUpService != null) {
                        try {
                            mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case MSG_CHECK_AUTO_UPDATE_BEGIN:
                    examItemTxt.setText(R.string.check_autoupdate);
                    break;
                case MSG_CHECK_AUTO_UPDATE_END:
                    boolean is_suport_autoupdate = (Boolean) m.obj;
                    if (is_suport_autoupdate) {
                        log2OkList(getString(R.string.autoupdate_open), ExamType.AUTOUPDATE);
                    } else {
                        log22OptimizeList(getString(R.string.autoupdate_close), ExamType.AUTOUPDATE, -5);
                        mark = mark - 5;
                    }
                    break;
                case MSG_CHECK_RETRIEVE_BEGIN:
                    examItemTxt.setText(R.string.check_retrieve);
                    break;
                case MSG_CHECK_RETRIEVE_END:
                    boolean is_suport_retrieve = (Boolean) m.obj;
                    if (is_suport_retrieve) {
                        log2OkList(getString(R.string.retrieve_open), ExamType.RETRIEVE);
                    } else {
                        log22OptimizeList(getString(R.string.retrieve_close), ExamType.RETRIEVE, -3);
                        mark = mark - 3;
                    }
                    break;
                case MSG_CHECK_BACKUP_BEGIN:
                    examItemTxt.setText(R.string.check_backup);
                    break;

                case MSG_CHECK_TRAFFIC_SET_BEGIN:
                    examItemTxt.setText(R.string.check_traffic_set_level);
                    break;
                case MSG_CHECK_TRAFFIC_SET_END:
                    // A missing traffic limit is listed with 0 points and no deduction.
                    if ((Boolean) m.obj) {
                        log2OkList(getString(R.string.traffic_set_has_set), ExamType.TRAFFIC_SET);
                    } else {
                        log22OptimizeList(getString(R.string.traffic_set_not_set), ExamType.TRAFFIC_SET, 0);
                    }
                    break;
                case MSG_CHECK_BACKUP_END:
                    // The task sends the time as a Long; the unboxing here relies on that.
                    long backup_status = (Long) m.obj;
                    if (backup_status > 0) {
                        log2OkList(getString(R.string.last_backup_time,
                                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(backup_status))),
                                ExamType.BACKUP);
                    } else {
                        // -1 is logged without deduction; 0 costs 3 points and records them in
                        // mBackupDecrease for onResume.
                        if (backup_status == -1) {
                            log22OptimizeList(getString(R.string.no_backup), ExamType.BACKUP, 0);
                        } else {
                            log22OptimizeList(getString(R.string.long_time_not_backup), ExamType.BACKUP, -3);
                            mBackupDecrease = 3;
                            mark = mark - mBackupDecrease;
                        }
                    }
                    break;
                case MSG_CHECK_PRIVACY_BACKUP_BEGIN:
                    examItemTxt.setText(R.string.check_privacy_backup);
                    break;
                case MSG_CHECK_PRIVACY_BACKUP_END:
                    String backupState = (String) m.obj;
                    // Splits "flag:time" at the first colon. Only the flag decides whether a row
                    // is logged, and a recent backup logs none.
                    int index = backupState.indexOf(":");
                    boolean hasBackupRecently = Boolean.valueOf(backupState.substring(0, index));
                    Long.valueOf(backupState.substring(index + 1));
                    // privacy backup done within one month needs no tip
                    if (!hasBackupRecently) {
                        log22OptimizeList(getString(R.string.long_time_not_backup_privacy),
                                ExamType.PRIVACY_BACKUP, 0);
                    }
                    break;
                case MSG_START_CLEARTASK:

                    examItemTxt.setText(R.string.exam_clear_start);

                    break;
                // Nulling the task makes showStar and the bottom button treat the clean-up as
                // done: the button reads complete, and a tap finishes the activity.
                case MSG_CLEARTASK_END:

                    mClearTask = null;

                    examItemTxt.setText(R.string.exam_clear_end);
                    endAnimation();

                    showStar();
                    mBtnOnOff.setText(R.string.complete_lable);
                    break;
                case MSG_OPEN_NETWORKTRAFFICMONITOR_END:
                    // Rows already SELECT are skipped so no points are returned twice; every
                    // clear-task END case below applies the same check.
                    if (((ExamListItem) m.obj).getStateType() != StateType.SELECT) {
                        log2ClearList(getString(R.string.networktrafficmonitor_open), ExamType.NETTRAFFIC, m.obj);
                        mark = mark + 5;
                    }
                    break;
                case MSG_OPEN_SAVEELECTRICITYPROTECTOR_END:
                    if (((ExamListItem) m.obj).getStateType() != StateType.SELECT) {
                        log2ClearList(getString(R.string.saveelectricityprotector_open), ExamType.POWERPROTECTED, m.obj);
                        mark = mark + 5;
                    }
                    break;
                case MSG_OPEN_PERMISSIONMONITOR_END:
                    if (((ExamListItem) m.obj).getStateType() != StateType.SELECT) {
                        log2ClearList(getString(R.string.permissionmonitor_open), ExamType.PERMISSION, m.obj);
                        mark = mark + 5;
                    }
                    break;
                case MSG_CLEAR_APP_CACHE_END:
                    if (((ExamListItem) m.obj).getStateType() != StateType.SELECT) {
                        log2ClearList(getString(R.string.cache_has_been_cleared), ExamType.GABAGECLEAR, m.obj);
                        mark = mark + 5;
                    }
                    break;
                // No points are added here, since the autorun check takes none.
                case MSG_DISABLE_AUTORUN_APP_END:
                    if (((ExamListItem) m.obj).getStateType() != StateType.SELECT) {
                        log2ClearList(getString(R.string.there_is_no_autorun), ExamType.AUTORUNNING, m.obj);
                    }
                    break;
                case MSG_CLOSE_RUNNING_PROCESS_END:
                    if (((ExamListItem) m.obj).getStateType() != StateType.SELECT) {
                        log2ClearList(getString(R.string.there_is_backgroundprocess, 0), ExamType.RUNNINGAPP, m.obj);
                        mark = mark + 5;
                    }
                    break;
                case MSG_REMOVENOTSECURITYAPP_END:
                    if (((ExamListItem) m.obj).getStateType() != StateType.SELECT) {
                        log2ClearList(getString(R.string.vinus_has_been_cleared), ExamType.VIRRUS, m.obj);
                        mark = mark + 30;
                    }
                    break;
                case MSG_CLEARPERMISSIONSCANRESULT_END:
                    if (((ExamListItem) m.obj).getStateType() != StateType.SELECT) {
                        // Reuses the text of the last SENSITIVEPERMISSION row.
                        log2ClearList(tmp_permission_item.getRefName(), ExamType.SENSITIVEPERMISSION, m.obj);
                    }
                    break;
                case MSG_SCAN_APP_DATA_BEGIN:
                    examItemTxt.setText(R.string.scan_app_cache);
                    try {
                        // Registers again before the app-data request; the cache stage registered
                        // the same callback.
                        mISpeedUpService.registerCallBack(mISpeedUpCallBack);
                        mISpeedUpService.listAppData();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_SCAN_APP_DATA_END:
                    // Free space sets subtractStar by band below 50 MiB: 10 to 50 MiB gives 1, 5
                    // to 10 MiB gives 2, and under 5 MiB gives 5; above 50 MiB it keeps its value.
                    // A row needs attention under 100 MiB or under 3 percent free, scored at -20
                    // per subtracted star; for example, 8 MiB free gives subtractStar 2 and -40.
                    long available = SysInfo.getAvailableInternalMemorySize();

                    double tmp = available * 100.0 / SysInfo.getTotalInternalMemorySize();
                    float availablePercent = (int) (tmp * 10) / 10f;
                    if (available < 50 * 1048576L && available >= 10 * 1048576L) {
                        subtractStar = 1;
                    } else if (available < 10 * 1048576L && available >= 5 * 1048576L) {
                        subtractStar = 2;
                    } else if (available < 5 * 1048576L) {
                        subtractStar = 5;
                    }
                    // Integer division floors to whole MiB, so 99.9 MiB counts as 99.
                    if (available / 1048576L < 100 || availablePercent < 3) {
                        log22OptimizeList(getString(R.string.no_storage, availablePercent + "%"), ExamType.NOSTORAGE,
                                -1 * subtractStar * 20);
                    } else {
                        log2OkList(getString(R.string.storage_ok, availablePercent + "%"), ExamType.NOSTORAGE);
                    }
                    break;
                case MSG_OPEN_AUTO_UPDATE_END:
                    if (((ExamListItem) m.obj).getStateType() != StateType.SELECT) {
                        log2ClearList(getString(R.string.autoupdate_open), ExamType.AUTOUPDATE, m.obj);
                        mark = mark + 5;
                    }
                    break;
                case MSG_INITANTIVIRUSENGINE_BEGIN:
                    examItemTxt.setText(R.string.init_antivirus_engine);
                    break;
                case MSG_SCANAPPFORVINUS_BEGIN:

                    break;
                case MSG_SCANAPPFORVINUS_END:
                    // Progress shows the scanned app's label; a package that cannot be found is
                    // only logged.
                    VirusScanResult scanResult = (VirusScanResult) m.obj;
                    try {
                        ApplicationInfo appInfo = packageManager.getApplicationInfo(scanResult.pkgName,
                                PackageManager.GET_META_DATA);
                        examItemTxt.setText(getString(R.string.scan_app_for_vinus,
                                packageManager.getApplicationLabel(appInfo).toString()));
                        Log.e("chenlu", packageManager.getApplicationLabel(appInfo).toString());
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    break;
                case MSG_SCANAPPFORVINUS_NULL:
                    log2OkList(getString(R.string.there_is_no_vinus), ExamType.VIRRUS);
                    break;
                case MSG_CLOUDVINUSSCAN_BEGIN:
                    examItemTxt.setText(R.string.cloud_vinus_scan);
                    break;
                case MSG_CLOUDVINUSSCAN_END:
                    @SuppressWarnings("unchecked")
                    List<VirusScanResult> cloudScanResults = (List<VirusScanResult>) m.obj;
                    // The virus row is decided by the full detected list: an empty list passes,
                    // and otherwise 30 points are taken and the count is shown.
                    List<VirusScanResult> list_all = StandardInterfaceUtils.getDetectedNotSecurityAppList();
                    if (list_all.size() == 0) {
                        log2OkList(getString(R.string.there_is_no_vinus), ExamType.VIRRUS);
                    } else {
                        log22OptimizeList(getString(R.string.there_is_vinus, list_all.size()), ExamType.VIRRUS, -30);
                        mark = mark - 30;
                    }
                    break;
                case MSG_DOPERMISSIONSCAN_BEGIN:
                    examItemTxt.setText(R.string.do_permission_scan);
                    break;
                case MSG_DOPERMISSIONSCAN_END:
                    PermissionScanResult result = (PermissionScanResult) m.obj;
                    // Permission findings never lower the score. A non-zero count still logs a
                    // SENSITIVEPERMISSION row, which keeps its manage button.
                    if (result.permissionAppNum == 0) {
                        log2OkList(getString(R.string.there_is_no_permission), ExamType.NOSENSITIVEPERMISSION);
                    } else {
                        log2OkList(getString(R.string.there_is_permission, result.permissionAppNum),
                                ExamType.SENSITIVEPERMISSION);
                    }
                    break;
                // Shows the result, marks the examination complete and refreshes the rows so their
                // buttons and point labels appear.
                case MSG_EXAMINATIONTASK_END:
                    examItemTxt.setText(R.string.exam_end);
                    endAnimation();
                    showStar();
                    examinationCompleted = true;
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            super.handleMessage(m);
        }
    }

    /**
     * Stars taken off for low storage (0, 1, 2 or 5), each worth 20 score points in setExamScore.
     * Set by the app-data scan and by onActivityResult.
     */
    private int subtractStar = 0;

    /*
     * 设置状态背景
     */
    private void setOKViewTheme(View view) {
        // Themes 0 to 3 each pick a check box drawable; any other value leaves the background
        // unchanged.
        switch (currentTheme) {
            case 0:
                view.setBackgroundResource(R.drawable.checkbox_blue_click);
                break;
            case 1:
                view.setBackgroundResource(R.drawable.checkbox_gold_click);
                break;
            case 2:
                view.setBackgroundResource(R.drawable.checkbox_green_click);
                break;
            case 3:
                view.setBackgroundResource(R.drawable.checkbox_purple_click);
                break;
            default:
                break;
        }
    }

    /**
     * Builds one row for the adapter. A SELECT row shows the OK icon, except SENSITIVEPERMISSION
     * and AUTORUNNING rows, which keep their button; an AUTORUNNING row shows the OK icon only
     * when there are no autorun apps. Any other row gets a button labeled by its type, visible
     * once the examination has ended, plus its negative points, e.g. -5.
     */
    @Override
    public View updateViewInfo(CommonListItem listItem, int position, View convertView, ViewGroup parent) {

        itemExamListItem = (ExamListItem) listItem;

        // No view, or a recycled header (the adapter's MultiSubLayout), which cannot hold the item
        // layout: a new row is inflated in its place.
        if (!(convertView instanceof RelativeLayout)) {
            itemSpeedItemLayout = new RelativeLayout(this);
            layoutInit(itemSpeedItemLayout, R.layout.exam_one_key_item);
        } else {
            itemSpeedItemLayout = (RelativeLayout) convertView;
        }

        itemAppName = (TextView) itemSpeedItemLayout.findViewById(R.id.refName);
        itemStateBtn = (Button) itemSpeedItemLayout.findViewById(R.id.itemStates);
        // apply the theme to the item button once it has been found
        setButtonTheme(itemStateBtn);

        score = (TextView) itemSpeedItemLayout.findViewById(R.id.score);
        // Cleared first because a recycled row may still carry another item's points.
        score.setText(null);

        itemOK = (ImageView) itemSpeedItemLayout.findViewById(R.id.itemOK);

        setOKViewTheme(itemOK);

        itemAppName.setText(itemExamListItem.getRefName());

        itemExamType = ExamType.valueOf(itemExamListItem.getTag().toString());
        // The autorun count comes from the shared optimizable result, not from the row.
        ExaminationOptimizableResult local = StandardInterfaceUtils.getExaminationOptimizableResult();
        if (itemExamListItem.getStateType() == StateType.SELECT && itemExamType != ExamType.SENSITIVEPERMISSION
                && itemExamType != ExamType.AUTORUNNING) {
            itemStateBtn.setVisibility(View.GONE);
            itemOK.setVisibility(View.VISIBLE);
        } else if (itemExamType == ExamType.AUTORUNNING && local.auto_run_app_num == 0) {
            itemStateBtn.setVisibility(View.GONE);
            itemOK.setVisibility(View.VISIBLE);
        } else {
            if (examinationCompleted) {
                if (itemExamListItem.getScore() < 0)
                    score.setText(String.valueOf(itemExamListItem.getScore()));
                itemStateBtn.setVisibility(View.VISIBLE);
            } else {
                itemStateBtn.setVisibility(View.GONE);
            }
            itemOK.setVisibility(View.GONE);

            setButtonText(itemExamType, itemStateBtn);
        }

        // onClick reads the row's item back from this tag.
        itemStateBtn.setTag(itemExamListItem);
        itemStateBtn.setOnClickListener(this);
        return itemSpeedItemLayout;
    }

    /**
     * Labels the row button by type. Types with no case, such as NOSENSITIVEPERMISSION, keep
     * whatever text the button already had.
     */
    private void setButtonText(ExamType examType, Button button) {
        switch (examType) {
            case AUTORUNNING:
            case SENSITIVEPERMISSION:
                button.setText(getString(R.string.manager));
                break;
            case NETTRAFFIC:
            case POWERPROTECTED:
            case AUTOUPDATE:
            case PERMISSION:
            case RETRIEVE:
                button.setText(getString(R.string.exam_app_open));
                break;
            case MEMORYANDDEVICE:
            case GABAGECLEAR:
            case RUNNINGAPP:
                button.setText(getString(R.string.clear));
                break;
            case VIRRUS:
                button.setText(getString(R.string.kill_virus));
                break;
            case TRAFFIC_SET:
                button.setText(getString(R.string.settings));
                break;
            case BACKUP:
            case PRIVACY_BACKUP:
                button.setText(R.string.software_manager_backup);
                break;
            case NOSTORAGE:
                button.setText(getString(R.string.look_over));
                break;
            default:
                break;
        }
    }

    /**
     * Sets the verdict text by level (below 3 urgent, 3 or 4 needs optimizing, 5 perfect) and
     * passes the level to the app. When the star list is not empty and the level exceeds its size,
     * nothing changes.
     */
    public void setExamLevel(int level) {
        if (starViews.isEmpty() || level <= starViews.size()) {
            for (int i = 0; i < level; i++) {
            }
            for (int i = level; i < starViews.size(); i++) {
            }
            String text = getString(R.string.exam_result);
            if (level < 3) {
                examItemTxt.setText(text + getString(R.string.exam_result_optimize_emergecy));
            } else if (level <= 4) {
                examItemTxt.setText(text + getString(R.string.exam_result_optimize));
            } else {
                examItemTxt.setText(text + getString(R.string.exam_result_perfect));
            }
            HeartyServiceApp.setExamResult(level); // 给首页赋值;
        }
    }

    /**
     * Inflates the row layout into the given RelativeLayout with attachToRoot true, so the
     * container becomes the row's root.
     */
    protected void layoutInit(RelativeLayout speedItemLayout, int listItemId) {
        ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(listItemId, speedItemLayout, true);
    }

    /** A logged row; this screen checks and optimizes by the item's ExamType itself. */
    private static class LogItem extends ExamListItem {
        LogItem(String refName, ExamType type, StateType stateType) {
            super(refName, type, stateType);
        }

        /**
         * Both hooks are empty; checking and fixing happen by type in ExaminationTask, the handler
         * and onClick.
         */
        @Override
        public void check() {
        }

        @Override
        public void doOptimize() {
        }
    }
}
