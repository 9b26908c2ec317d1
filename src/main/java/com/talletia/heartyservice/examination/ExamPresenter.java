/*
 * Runs a device health exam for an exam view. Each check item reads one setting or device state,
 * marks itself SELECT (fine) or UNSELECT (needs attention), and reports a point deduction; the
 * presenter turns the deductions into a score from 50 to 100 and stores it as the
 * exam_result_score setting. Exams run one item at a time on a single-thread executor, either as a
 * read-only background pass or as a full pass that also fixes the items allowed to change silently
 * and reports the rest to the view. Items whose fix opens another screen register as the current
 * item, and the host must call onActivityResume on return so the item can re-check and the score
 * can be recounted. Two checks block their worker until another component answers: the running-app
 * check waits for UpdateRunningProcessList, and the trash check waits for setTrashNotify(true)
 * plus a notify on getTrashObj().
 */
package com.talletia.heartyservice.examination;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;
import com.talletia.heartyservice.antivirus.VirusDBUtils;
import com.talletia.heartyservice.clear.ClearSettingUtils;
import com.talletia.heartyservice.clear.ClearTrashUnionActivity;
import com.talletia.heartyservice.common.datatype.PermissionScanResult;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.datatype.StateType;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.AutoRunUtil;
import com.talletia.heartyservice.common.utils.LockScreenCleanXmlParse;
import com.talletia.heartyservice.common.utils.NubiaUtil;
import com.talletia.heartyservice.common.utils.RetrieveUtil;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.ThreadPoolUtil;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.common.utils.ZteFeatureUtil;
import com.talletia.heartyservice.intercept.Tencent.CallMarkInterceptModeSettingActivity;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.heartyservice.net.NetTrafficPackagesTypeSettingActivity;
import com.talletia.heartyservice.net.NetTrafficSettingDatas;
import com.talletia.heartyservice.net.NetTrafficUtils;
import com.talletia.heartyservice.paysecurity.PaySecuritySettingUtils;
import com.talletia.heartyservice.permission.PermissionSettingUtils;
import com.talletia.heartyservice.permission.refactor.RefactorPermissionUtils;
import com.talletia.heartyservice.permission.refactor.ZTEPermissionSettingUtils;
import com.talletia.heartyservice.speedup.ISpeedUpService;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;
import com.talletia.heartyservice.speedup.settings.SpeedUpIntent;
import com.talletia.heartyservice.speedup.ui.ClearAppSettingsActivity;
import com.talletia.heartyservice.speedup.SpeedUpService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExamPresenter {
    private final String TAG = "ExamPresenter";
    /**
     * Milliseconds per timed wait in the running-app and trash checks. Both waits loop on their
     * flag, so this value only sets how often the flag is re-checked after a missed notify; it
     * does not cap the total wait.
     */
    private static final int TIME_OUT = 3000;

    private Context mContext;
    /**
     * Builds the item lists. The background list is cached inside the factory, so every background
     * exam reuses the same item instances, while each full exam gets new ones.
     */
    private ExamItemFactory mExamItemFactory = null;

    private IExamView mView;
    private ExecutorService mExec;
    private ISpeedUpService mISpeedUpService = null;
    /**
     * Written by UpdateRunningProcessList on the caller's thread and read by the running-app check
     * on the executor thread once taskGo has woken it.
     */
    private List<RunningProcessInfo> mRunningProcessList;
    /**
     * Set only by startExamAndOptimize. reCountScore iterates this list, so any fix path that
     * recounts the score needs a full exam to have been started first.
     */
    private List<ExamListItem> mAllExamItem;
    /**
     * Hand-off flag for the running-app check: cleared just before the process list is requested
     * and set by taskGo, so a notify that arrives before the wait starts is not lost.
     */
    private volatile boolean isNotify = false;
    /**
     * Hand-off flag for the trash check, cleared before the scan starts and set from outside
     * through setTrashNotify.
     */
    private volatile boolean isTrashNotify = false;
    /**
     * Passed as the "launcher" extra when the phone-retrieve setup screen is opened.
     */
    private static final int RETRIEVE_FROM_HEARTYSERVICE = 3;
    /**
     * Floor for the stored score: however many deductions pile up, saveExamScore never stores less
     * than this.
     */
    private static final int MIN_SCORE = 50;
    /**
     * Score of the latest exam or recount. saveExamScore may clamp it in place, so it always reads
     * back as the stored value.
     */
    private int examScore = 100;
    /**
     * Score before the latest recount; exams set it equal to examScore, and recounts move the old
     * examScore into it.
     */
    private int lastScore = 100;
    /**
     * The only item allowed to receive onActivityResume. Registering a second item replaces the
     * first, so only the last fix that opened a screen gets the resume callback.
     */
    private ExamListItem currentOptimizingItem = null;
    /**
     * Checked between items only, so an item already inside check() (for example one that is
     * waiting on a lock) still finishes before the task stops.
     */
    private volatile boolean endBackgroundExam = false;
    /**
     * Monitor the running-app check waits on and taskGo notifies; both sides must use this same
     * object.
     */
    private final Object wait = new Object();
    /**
     * Monitor the trash check waits on. It is exposed through getTrashObj so the component that
     * finishes the trash scan can notify it.
     */
    private final Object trashObj = new Object();
    /**
     * May stay null; the trash check then skips its scan-and-clear step and only reports the
     * stored trash size.
     */
    private TrashInterface trashInterface;

    /**
     * A no-argument Handler binds to the looper of the thread that builds the presenter, so the
     * presenter must be constructed on a thread with a Looper (normally the main thread).
     * refreshRunnable is posted here to reach the view on that thread.
     */
    private Handler handler = new Handler();

    public ExamPresenter(Context context, IExamView view, ISpeedUpService speedUpService) {
        mContext = context;
        mView = view;
        // A single worker thread means a background exam and a full exam queued one after the
        // other never run at the same time; the second waits until the first returns.
        mExec = Executors.newSingleThreadExecutor();
        mISpeedUpService = speedUpService;
        mExamItemFactory = new ExamItemFactory();
    }
    
    /**
     * Resets the score to 100 and the stop flag, tells the view the exam began, then queues a
     * read-only pass over the cached background items. The result reaches the view through
     * onBackgroundExamFinish.
     */
    public void startBackgroundExam() {
        examScore = 100;
        endBackgroundExam = false;
        mView.onExamStart();
        if (mExec != null) {
            // mExec is null after destroy(), so starting an exam then only notifies the view, and
            // no finish callback follows.
            mExec.execute(new BackgroundExamTask(mExamItemFactory.generateBackgroundExamItems()));
        }
        Log.d(TAG, "start background exam");
    }
    
    /**
     * Unlike startBackgroundExam this does not reset examScore first; the task overwrites the
     * score when it finishes. The fresh item list is kept in mAllExamItem so later recounts can
     * walk it.
     */
    public void startExamAndOptimize() {
        endBackgroundExam = false;
        mView.onExamStart();
        mAllExamItem = mExamItemFactory.generateAllExamItem();
        
        if (mExec != null) {
            mExec.execute(new ExamAndOptimizeTask(mAllExamItem));
        }
    }
    
    /**
     * Only requests a stop: the running task sees the flag before its next item and returns
     * without saving a score or calling any finish callback on the view.
     */
    public void endBackgroundExam() {
        endBackgroundExam = true;
    }
    
    /**
     * Recomputes the score from the current item states: only items still UNSELECT that cannot be
     * fixed in the background count, each with the mScore its last subScore call left. For
     * example, an open virus item (41) and low phone storage (20) give 100 - 61 = 39, which
     * saveExamScore raises to 50.
     */
    private void reCountScore() {
        int subScore = 0;
        for (ExamListItem item : mAllExamItem) {
            if (item.getStateType() == StateType.UNSELECT && !item.canBackgroudOptimize) {
                subScore += item.mScore;
            }
        }
        // Logged before lastScore is overwritten, so the log shows the score from before the
        // previous recount.
        Log.i(TAG, "Jason reCountScore lastScore = " + lastScore + ", subScore = " + subScore);
        // The old score moves into lastScore before the new one is computed, so lastScore holds
        // the value from just before this recount.
        lastScore = examScore;
        examScore = 100 - subScore;
        saveExamScore();
    }
    
    /**
     * Clamps examScore in place to the range 50..100 and stores it. For example, 100 - 55 = 45 is
     * stored and kept as 50, and 72 is stored unchanged.
     */
    private void saveExamScore() {
        if (examScore >= 100) {
            examScore = 100;
            setExamScore(examScore);
        } else if (examScore < MIN_SCORE) {
            examScore = MIN_SCORE;
            setExamScore(examScore);
        } else {
            setExamScore(examScore);
        }
    }
    private void setExamScore(int score) {
        // Negative values become 0 here, although saveExamScore has already raised every value to
        // at least 50.
        int value = score > 0 ? score : 0;
        SettingUtils.putIntSetting(mContext, "exam_result_score", value);
    }

    /**
     * Full pass: checks each item, fixes in place those UNSELECT items that allow background
     * fixing, and reports each item to the view as fixed or not. Only items left UNSELECT without
     * a background fix reduce the score.
     */
    class ExamAndOptimizeTask implements Runnable {
        private List<ExamListItem> examItems;
        ExamAndOptimizeTask(List<ExamListItem> examItems) {
            this.examItems = examItems;
        }
        public void run() {
            int subScore = 0;
            for (ExamListItem item : examItems) {
                // Returning here skips the score update and onExamAndOptimizeFinish, so after a
                // stop the view gets no finish call for this pass.
                if (endBackgroundExam) {
                    Log.d(TAG, "background exam interrupt and return");
                    return;
                }
                // check() must come first: it sets the state type the branches below read, and it
                // refreshes the fields that subScore uses.
                item.check();
                if (item.getStateType() == StateType.UNSELECT) {
                    if (item.canBackgroudOptimize) {
                        // A background fix counts as fixed at once; its deduction is never added,
                        // even if a later check would still find it UNSELECT.
                        item.doOptimize();
                        mView.onFoundOptimizedItem(item);
                    } else {
                        // subScore is read right after check(), so it uses the values this check
                        // just measured.
                        subScore += item.subScore();
                        mView.onFoundUnOptimizedItem(item);
                    }
                } else if (item.getStateType() == StateType.SELECT) {
                    mView.onFoundOptimizedItem(item);
                }
            }
            // Both scores are set to the same value, so right after a full exam getLastScore
            // equals the fresh score until a recount moves it.
            examScore = 100 - subScore;
            lastScore = examScore;
            saveExamScore();
            mView.onExamAndOptimizeFinish();
            Log.d(TAG, "exam and optimize finish.");
        }
    }

    /**
     * Read-only pass: checks each cached background item and adds every item's subScore whatever
     * its state, since subScore returns 0 for items that are fine. Nothing is fixed and only the
     * final score is sent to the view.
     */
    class BackgroundExamTask implements Runnable {
        private List<ExamListItem> examItems;
        BackgroundExamTask(List<ExamListItem> examItems) {
            this.examItems = examItems;
        }
        public void run() {
            int subScore = 0;
            for (ExamListItem item : examItems) {
                if (endBackgroundExam) {
                    Log.d(TAG, "background exam interrupt and return");
                    return;
                }
                item.check();
                subScore += item.subScore();
            }
            // Items that keep the inherited subScore add whatever that base method returns; only
            // the overrides below give item-specific deductions.
            examScore = 100 - subScore;
            lastScore = examScore;
            saveExamScore();
            mView.onBackgroundExamFinish(examScore);
            Log.d(TAG, "background exam finish. score is " + examScore);
        }
    }

    // Wakes the running app check that waits for the process list.
    private void taskGo() {
        // The flag is set under the same lock the waiter holds, so the waiter either sees the flag
        // before it waits or is woken by this notify.
        synchronized (wait) {
            isNotify = true;
            wait.notify();
        }
    }
    /**
     * Called by fixes that leave this presenter for another screen, so the host's next
     * onActivityResume reaches the item that opened that screen.
     */
    private void registerCallBack(ExamListItem item) {
        currentOptimizingItem = item;
    }
    /**
     * Each item's resume handler clears the registration first, so a later resume of the host does
     * not run the same handler twice.
     */
    private void unregisterCallBack() {
        currentOptimizingItem = null;
    }

    public int getLastScore() {
        return lastScore;
    }

    /**
     * Must be called by the host each time it returns to the foreground; with no item registered
     * it does nothing. Each item's handler runs on the calling thread, and the trash item hands
     * its blocking work to a thread pool.
     */
    public void onActivityResume() {
        Log.i(TAG, "Jason onActivityResume in currentOptimizingItem = " + currentOptimizingItem);
        if (currentOptimizingItem != null) {
            currentOptimizingItem.onActivityOnResume();
        }
    }

    /**
     * Builds the item lists for both passes. The background list is built once and reused on later
     * calls, while the full list is built new on each call, so each full exam starts from fresh
     * item fields.
     */
    private class ExamItemFactory {
        private List<ExamListItem> backgroundItems = null;
        /**
         * Lazy cache without locking; it is only called from startBackgroundExam, on the thread
         * that starts the exam.
         */
        List<ExamListItem> generateBackgroundExamItems() {
            if (backgroundItems == null) {
                backgroundItems = new ArrayList<ExamListItem>();
                backgroundItems.add(new LockScreenCleanExamListItem());
                backgroundItems.add(new AutoUpdateVirusDBExamListItem());
                backgroundItems.add(new VirusExamListItem());
                backgroundItems.add(new RunningAppExamListItem());
                backgroundItems.add(new SDCardStorageExamListItem());
                backgroundItems.add(new InternalSDExamListItem());
                backgroundItems.add(new TrashExamListItem());
                backgroundItems.add(new WLANExamListItem());
                backgroundItems.add(new CloudScanExamListItem());
                backgroundItems.add(new DevelopModeExamListItem());
                backgroundItems.add(new USBDebuggingExamListItem());
                backgroundItems.add(new AutoInterceptExamListItem());
            }
            return backgroundItems;
        }

        /**
         * The full list adds the phone-retrieve, auto-run, traffic, white-list, SMS-intercept and
         * auto-clean items to the background set, subject to the feature checks below.
         */
        private List<ExamListItem> generateAllExamItem() {
            List<ExamListItem> list = new ArrayList<ExamListItem>();
            list.add(new LockScreenCleanExamListItem());
            list.add(new AutoUpdateVirusDBExamListItem());
            list.add(new VirusExamListItem());
            list.add(new RunningAppExamListItem());
            list.add(new SDCardStorageExamListItem());
            list.add(new InternalSDExamListItem());
            list.add(new TrashExamListItem());
            // The phone-retrieve item is left out when either of the two device-feature checks is
            // true.
            if (!NubiaUtil.isNubiaPro() && !ZteFeatureUtil.isVertuPro()) {
                list.add(new PhoneRetrieveExamListItem());
            }
            // With the SpeedUpService mindsync feature present, both the auto-run and the
            // white-list item are left out.
            if (!SpeedUpService.hasMindsyncFeature()) {
                list.add(new AutoRunAppExamListItem());
            }

            list.add(new TrafficSetExamListItem());
            if (!SpeedUpService.hasMindsyncFeature()) {
                list.add(new WhiteListExamListItem());
            }
            list.add(new WLANExamListItem());
            list.add(new CloudScanExamListItem());
            list.add(new DevelopModeExamListItem());
            list.add(new USBDebuggingExamListItem());
            list.add(new AutoInterceptExamListItem());
            list.add(new SMSInterceptModeExamListItem());
            list.add(new AutoCleanExamListItem());
            // sort the exam items by category
            Collections.sort(list, mExamItemSort);
            return list;
        }
    }

    /**
     * Orders items by their category field in ascending order. The values are small, so the
     * subtraction cannot overflow, and Collections.sort is stable, so items of equal category keep
     * the order they were added in.
     */
    private Comparator<ExamListItem> mExamItemSort = new Comparator<ExamListItem>() {
        @Override
        public int compare(ExamListItem item1, ExamListItem item2) {
            return (item1.category - item2.category);
        }
    };

    /**
     * Called when the speed-up service delivers its process list. The list is copied before the
     * worker is woken, so later changes to the caller's list do not affect the count in progress.
     */
    public void UpdateRunningProcessList(List<RunningProcessInfo> mRunningProcessList)
            throws RemoteException {
        try {
            // Copying a null list throws, and the early return then skips taskGo, so a waiting
            // running-app check stays in its timed loop until a non-null list arrives.
            this.mRunningProcessList = new ArrayList<RunningProcessInfo>(mRunningProcessList);
        } catch (Exception e) {
            return;
        }
        taskGo();
    }

    /**
     * The component that finishes the trash scan must call setTrashNotify(true) and then notify
     * this object while holding its lock; the flag alone is only noticed at the next 3-second
     * timeout.
     */
    public Object getTrashObj() {
        return trashObj;
    }

    public void setTrashNotify(boolean isTrashNotify) {
        this.isTrashNotify = isTrashNotify;
    }
    public void setTrashInterface(TrashInterface trashInterface) {
        this.trashInterface = trashInterface;
    }

    /**
     * shutdownNow interrupts the running task, which ends a blocked running-app or trash wait
     * through its InterruptedException handler. Setting mExec to null makes later start calls
     * queue nothing.
     */
    public void destroy() {
        if (mExec != null) {
            mExec.shutdownNow();
            mExec = null;
        }
    }

    /**
     * Auto cache cleaning: fine when ClearSettingUtils reports it switched on, and fixable in
     * place by switching it on.
     */
    private class AutoCleanExamListItem extends ExamListItem {
        private boolean enable = false;

        AutoCleanExamListItem() {
            String autoCleanItemdesp = mContext.getString(R.string.exam_item_description);
            initExamItem(2, true,
                    mContext.getString(R.string.auto_clean_cache),
                    mContext.getString(R.string.auto_clean_cache_enabled),
                    mContext.getString(R.string.auto_clean_cache_disabled),
                    mContext.getString(R.string.switch_enable), autoCleanItemdesp);
        }

        @Override
        public void doOptimize() {
            ClearSettingUtils.setClearOpen(true);
        }

        @Override
        public void check() {
            // The state follows only ClearSettingUtils.autoClearOpen(); the enable field keeps the
            // value of the last check.
            enable = ClearSettingUtils.autoClearOpen();
            if (enable) {
                this.setStateType(StateType.SELECT);
            } else {
                this.setStateType(StateType.UNSELECT);
            }
        }
    }

    /**
     * USB debugging: the device is fine while the global ADB_ENABLED setting is 0. An open setting
     * costs 2 points and can be switched off in place.
     */
    private class USBDebuggingExamListItem extends ExamListItem {
        private int enable = 0; //close
        
        USBDebuggingExamListItem() {
            canBackgroudOptimize = true;
            // ActivityManager.isUserAMonkey() is true while the UI is driven by the monkey test
            // tool; the item then keeps its background fix disabled, so an automated run does not
            // switch debugging off.
            if (ActivityManager.isUserAMonkey()) {
                canBackgroudOptimize = false;
            }
            String USBDebuggingDesp = mContext.getString(R.string.exam_item_description);
            initExamItem(0, canBackgroudOptimize,
                    mContext.getString(R.string.usb_debugging), 
                    mContext.getString(R.string.usb_debugging_closed),
                    mContext.getString(R.string.usb_debugging_opened),
                    mContext.getString(R.string.switch_disable), 
                    USBDebuggingDesp);
        }
        
        public void doOptimize() {
            // Writing a Settings.Global value needs the WRITE_SECURE_SETTINGS permission. The
            // check that follows reads the value back, so the score is only recounted if the write
            // took effect.
            Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
            check(); 
            if (this.getStateType() == StateType.SELECT) {
                mScore = 0;
                reCountScore();
            }
        }
        
        public void check() {
            // A missing setting reads as 0 and counts as closed; only the exact value 1 counts as
            // open.
            enable = Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
            if (enable == 1) {
                this.setStateType(StateType.UNSELECT);
            } else {
                this.setStateType(StateType.SELECT);
            }
        }
        
        /**
         * Uses the enable value from the last check(): 1 gives 2 points and any other value gives
         * 0. mScore is kept so reCountScore can read it later.
         */
        public int subScore() {
            if (enable == 1) {
                mScore = 2;
            } else {
                mScore = 0;
            }
            Log.i(TAG, "Jason usb mScore = " + mScore);
            return mScore;
        }
    }

    /**
     * Developer options: fine while DEVELOPMENT_SETTINGS_ENABLED is 0. The value 1 costs 2 points,
     * and the fix writes 0 and recounts once the new value reads back.
     */
    private class DevelopModeExamListItem extends ExamListItem {
        private int enable = 0; //close

        DevelopModeExamListItem() {
            // This flag is a local variable that is only passed to initExamItem, unlike the USB
            // item, which also assigns the inherited field.
            boolean canBackgroudOptimize = true;
            if (ActivityManager.isUserAMonkey()) {
                canBackgroudOptimize = false;
            }
            String Development_modedesp = mContext.getString(R.string.exam_item_description);
            initExamItem(0, canBackgroudOptimize,
                    mContext.getString(R.string.develop_mode),
                    mContext.getString(R.string.develop_mode_closed),
                    mContext.getString(R.string.develop_mode_opened),
                    mContext.getString(R.string.switch_disable), 
                    Development_modedesp);
        }
        public void doOptimize() {
            // Same read-back pattern as the USB item: the score is only recounted if the later
            // check sees the setting as 0.
            Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
            check();
            if (this.getStateType() == StateType.SELECT) {
                mScore = 0;
                reCountScore();
            }
        }

        public void check() {
            enable = Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
            Log.i(TAG, "Jason develop enable = " + enable);
            if (enable == 1) {
                this.setStateType(StateType.UNSELECT);
            } else {
                this.setStateType(StateType.SELECT);
            }
        }
        public int subScore() {
            if (enable == 1) {
                mScore = 2;
            } else {
                mScore = 0;
            }
            Log.i(TAG, "Jason develop mScore = " + mScore);
            return mScore;
        }
    }

    /**
     * Cloud virus scanning, kept as a boolean in the app's own settings under
     * virus_cloud_scan_enable. Off costs 5 points and is switched on in place.
     */
    private class CloudScanExamListItem extends ExamListItem {
        private final String CloudScan = "virus_cloud_scan_enable";
        private boolean isEnabled = false;

        CloudScanExamListItem() {
            String CloudScandesp = mContext.getString(R.string.exam_item_description);
            initExamItem(0, true,
                    mContext.getString(R.string.need_cloud_scan),
                    mContext.getString(R.string.cloud_scan_enabled), "", "", CloudScandesp);
        }
        public void doOptimize() {
            if (!isEnabled) {
                SettingUtils.putBooleanSetting(mContext, CloudScan, true);
                isEnabled = true;
                this.setStateType(StateType.SELECT);
            }
        }

        public void check() {
            // A missing key reads as true, so the item is fine until the setting is written as
            // false.
            isEnabled = SettingUtils.getBooleanSetting(mContext, CloudScan, true);
            if (isEnabled) {
                this.setStateType(StateType.SELECT);
            } else {
                this.setStateType(StateType.UNSELECT);
            }
        }
        /**
         * Uses isEnabled from the last check or fix: off costs 5 points, on costs none.
         */
        public int subScore() {
            if (isEnabled) {
                mScore = 0;
            } else {
                mScore = 5;
            }
            return mScore;
        }
    }

    /**
     * Network security checking through PaySecuritySettingUtils: off costs 5 points and is
     * switched on in place.
     */
    private class WLANExamListItem extends ExamListItem {
        private boolean isEnable = false;
        WLANExamListItem() {
            String WLANdesp = mContext.getString(R.string.exam_item_description);
            // No "not ok" title or action text is given; only the title, the ok text and the
            // description are set.
            initExamItem(0, true,
                    mContext.getString(R.string.wifi_security_setting),
                    mContext.getString(R.string.wlan_security_enabled),
                    null, null,
                    WLANdesp);
        }
        public void doOptimize() {
            // The guard skips the write when the last check already found the setting on.
            if (!isEnable) {
                PaySecuritySettingUtils.setPaySecurityCheckEnable(true);
                this.setStateType(StateType.SELECT);
                isEnable = true;
            }
        }
        public void check() {
            isEnable = PaySecuritySettingUtils.isPaySecurityCheckEnable();
            if (isEnable) {
                this.setStateType(StateType.SELECT);
            } else {
                this.setStateType(StateType.UNSELECT);
            }
        }
        public int subScore() {
            if (isEnable) {
                mScore = 0;
            } else {
                mScore = 5;
            }
            return mScore;
        }


    }

    /**
     * Trash size, read from the size the last quick scan stored. When the stored size is below the
     * threshold, the check starts a new scan and clearing through trashInterface and blocks the
     * thread until it is told the scan is done.
     */
    private class TrashExamListItem extends ExamListItem {

        /**
         * 500 << 20 is 524,288,000 bytes (500 MB); the int product fits, since it is below 2^31.
         */
        public static final long SIZE_THRESHOLD = (500 << 20);
        private long mSize = 0;
        /**
         * Free internal space in MB, from a right shift by 20.
         */
        long iAvail;
        /**
         * Set only by the resume runnable, so the "handled" title is shown just for the first
         * check after returning from the clean screen.
         */
        boolean resumeCheck = false;
        
        @Override
        public void check() {
            iAvail = (SDUtils.getAvailableSDSize(SDUtils.getInternalSD()) >> 20);
            // With under 500 MB free the check returns at once: the state type and mSize keep
            // their earlier values, and no scan is started.
            if (iAvail < 500) {
                return;
            }
            
            // -1 is returned when the public_clear_info preferences hold no stored size; since -1
            // is below the threshold, that case counts as fine.
            mSize = SettingUtils.getLongSetting(SettingUtils.getSharedPreferences("public_clear_info"), "quick_scan_trash_size", -1L);
            
            if(mSize < SIZE_THRESHOLD) {
                this.setStateType(StateType.SELECT);
                // After a clean screen returns with no stored size, the ok title changes to the
                // "handled" text and no new scan starts; the flag is then cleared so later checks
                // scan again.
                if (mSize == -1 && resumeCheck) {
                    okTitle = mContext.getString(R.string.has_handled);
                    resumeCheck = false;
                } else {
                    if (trashInterface != null) {
                        // The flag is cleared before the scan starts, so a scan that finishes
                        // before this thread reaches the wait still wakes it.
                        isTrashNotify = false;
                        trashInterface.startScanTrash();
                        
                        if (trashObj != null) {
                            synchronized (trashObj) {
                                try {
                                    // Loops until the flag is set: each wait gives up after 3 s
                                    // and re-checks, so a missed notify costs at most 3 s, but a
                                    // flag that is never set keeps this thread here.
                                    while (!isTrashNotify)
                                        trashObj.wait(TIME_OUT);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        
                        // Runs after the wait ends, including when the wait ends through an
                        // interrupt, because the catch only prints the trace.
                        trashInterface.clearTrash();
                    }
                }
            } else {
                this.setStateType(StateType.UNSELECT);
                // The title shows mSize converted to a readable unit for the current SDK level.
                optimizeTitle = mContext.getString(R.string.trash_size_not_ok, StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, HeartyServiceApp.getDefault(), mSize));
            }
        }

        @Override
        public int subScore() {
            // Worked case: 700 MB stored gives 5 points; 1.5 GB gives 10. A size of exactly
            // 524,288,000 bytes is not below the threshold, so check marks it UNSELECT, and here
            // it is not above it either, so it also gives 10.
            if (this.getStateType() == StateType.UNSELECT) {
                Log.i(TAG, "Jason Trash Exam mSize = " + mSize);
                // 1024 * 1024 * 1024 is 1,073,741,824 and still fits an int; the comparison then
                // widens it to long.
                if (mSize > SIZE_THRESHOLD && mSize < 1024 * 1024 * 1024) {
                    mScore = 5; // 500MB - 1GB, 5 Score
                } else {
                    mScore = 10;
                }
            } else {
                mScore = 0;
            }
            return mScore;
        }

        @Override
        public void doOptimize() {
            // Registered before the activity starts, so the host's next resume is routed back to
            // this item.
            registerCallBack(this);
            Intent intent = new Intent(mContext, ClearTrashUnionActivity.class);
            
            intent.setPackage(HeartyServiceApp.getDefault().getPackageName());
            // FLAG_ACTIVITY_NEW_TASK is required when mContext is not an Activity; the flag is
            // kept in every launch below for the same reason.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            // track event
            sendTrackEvent("op_cache");
        }

        @Override
        public void onActivityOnResume() {
            Log.d(TAG, "TrashExamListItem onActivityOnResume!");
            // The re-check can block on the trash scan wait, so it runs on the shared thread pool
            // instead of the caller's thread.
            ThreadPoolUtil.getInstance().executeRunnable(onActivityOnResumeRunnable);
        }

        /**
         * Order matters: unregister first, set resumeCheck so check() can detect a finished clean,
         * re-check, then recount only if the trash is now fine. The view update is posted to the
         * handler because this code runs on a pool thread.
         */
        private Runnable onActivityOnResumeRunnable = new Runnable() {
            @Override
            public void run() {
                unregisterCallBack();
                resumeCheck = true;
                check();
                if (TrashExamListItem.this.getStateType() == StateType.SELECT) {
                    mScore = 0;
                    reCountScore();
                }
                handler.post(refreshRunnable);
            }
        };
        private Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                mView.onListViewUpdate();
            }
        };

        @Override
        public String toString() {
            return "trash check";
        }

        TrashExamListItem() {
            String TrashExamdesp = mContext.getString(R.string.exam_item_description);
            // The second argument is false, so a full exam never fixes this item in place; it is
            // reported to the view as not fixed while UNSELECT.
            initExamItem(2, false,
                    mContext.getString(R.string.auto_check_exam_process3),
                    mContext.getString(R.string.there_is_no_cache), null,
                    mContext.getString(R.string.clean_trash), TrashExamdesp);
        }
    }

    /**
     * Phone storage: fine with at least 1024 MB free. Low space costs 20 points and is handled by
     * opening the cleaning screen.
     */
    private class InternalSDExamListItem extends ExamListItem {
        long iTotal;
        long iAvail;
        double availPercent;

        @Override
        public void check() {
            // Falls back to the external storage root when no internal one is found.
            File sdFile = SDUtils.getInternalSD();
            if (sdFile == null) {
                Log.d(TAG, "check: getInternalSD get null");
                sdFile = SDUtils.getExternalSD();
            }
            iAvail = (SDUtils.getAvailableSDSize(sdFile) >> 20);
            // Shifting -1 right by 20 still gives -1, so the error value survives the conversion
            // to MB and selects the ROM-size fallback.
            if (iAvail == -1) {
                iAvail = (SDUtils.getRomAvailableSize() >> 20);
            }
            // The total also goes through SDUtils.formatInternalStorageSize before the shift to
            // MB.
            iTotal = SDUtils.formatInternalStorageSize(SDUtils.getSDSize(sdFile)) >> 20;
            // Floating-point division: 800 MB free of 64,000 MB gives 1.25 (percent). A total of 0
            // gives Infinity or NaN instead of an exception.
            availPercent = ((double) iAvail / iTotal) * 100;
            // The cut-off uses the absolute free space, not the percentage; the percentage only
            // fills the titles.
            if (iAvail < 1024) {
                this.setStateType(StateType.UNSELECT);
                optimizeTitle = mContext.getString(R.string.no_phone_storage, availPercent);
            } else {
                this.setStateType(StateType.SELECT);
                okTitle = mContext.getString(R.string.phone_storage_ok, availPercent);
            }

        }

        @Override
        public int subScore() {
            if (this.getStateType() == StateType.UNSELECT) {
                mScore = 20;
                Log.d(TAG, "score: sdCard storage " + -mScore);
            } else {
                mScore = 0;
            }

            return mScore;
        }

        @Override
        public void doOptimize() {
            Log.d(TAG, "doOptimize SDCardStorageExamListItem");
            registerCallBack(this);
            Intent intent = new Intent(mContext,ClearTrashUnionActivity.class);
            intent.setPackage(HeartyServiceApp.getDefault().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            // track event
            sendTrackEvent("op_cleaner");
        }

        @Override
        public void onActivityOnResume() {
            // Runs on the thread that calls onActivityResume; the score is only recounted when
            // storage is now fine, otherwise the earlier 20-point deduction stays in mScore.
            unregisterCallBack();
            check();
            if (this.getStateType() == StateType.SELECT) {
                mScore = 0;
                reCountScore();
            }
            mView.onListViewUpdate();
        }

        InternalSDExamListItem() {
            String InternalSDExamdesp = mContext.getString(R.string.exam_item_storage_left_description);
            initExamItem(2, false,
                    mContext.getString(R.string.phone_storage_title), null, null,
                    mContext.getString(R.string.manager), InternalSDExamdesp);
        }
    }

    /**
     * External SD card: fine with at least 500 MB free. Low space costs 5 points and is handled by
     * opening the cleaning screen.
     */
    private class SDCardStorageExamListItem extends ExamListItem {
        long eTotal;
        long eAvail;
        double availPercent;

        @Override
        public void check() {
            // With no external card the check leaves the state and titles unchanged.
            if (SDUtils.getExternalSD() != null) {
                eTotal = SDUtils.getSDSize(SDUtils.getExternalSD()) >> 20;
                eAvail = SDUtils.getAvailableSDSize(SDUtils.getExternalSD()) >> 20;
                availPercent = ((double) eAvail / eTotal) * 100;
                // Same free-space rule as the phone storage item, but with a 500 MB limit; the
                // percentage is only shown in the title.
                if (eAvail < 500) {
                    this.setStateType(StateType.UNSELECT);
                    optimizeTitle = mContext.getString(R.string.no_sdcard, availPercent);
                } else {

                    this.setStateType(StateType.SELECT);
                    okTitle = mContext.getString(R.string.sdcard_ok, availPercent);
                }

            }
        }

        @Override
        public int subScore() {
            if (this.getStateType() == StateType.UNSELECT) {
                mScore = 5;
                Log.d(TAG, "score: sdCard storage " + -mScore);
            } else {
                mScore = 0;
            }

            return mScore;
        }

        @Override
        public void doOptimize() {
            Log.d(TAG, "doOptimize SDCardStorageExamListItem");
            registerCallBack(this);
            Intent intent = new Intent(mContext,ClearTrashUnionActivity.class);
            intent.setPackage(HeartyServiceApp.getDefault().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            // track event
            sendTrackEvent("op_cleaner");
        }

        @Override
        public void onActivityOnResume() {
            unregisterCallBack();
            check();
            if (this.getStateType() == StateType.SELECT) {
                // lastScore is set here and then set again inside reCountScore, which gives it the
                // same examScore value.
                lastScore = examScore;
                mScore = 0;
                reCountScore();
            }
            mView.onListViewUpdate();
        }

        SDCardStorageExamListItem() {
            String sdCardStorageExamdesp = mContext.getString(R.string.exam_item_storage_left_description);
            initExamItem(2, false,
                    mContext.getString(R.string.sdcard_title), null, null,
                    mContext.getString(R.string.manager), sdCardStorageExamdesp);
        }
    }

    /**
     * Apps on the speed-up white list: fine when the list is empty. A non-empty list opens the
     * clean-up settings screen; the item keeps the inherited subScore.
     */
    private class WhiteListExamListItem extends ExamListItem {
        int numWhiteList = 0;
        @Override
        public void check() {
            // The count also fills the "not ok" title, so the view shows how many apps are listed.
            numWhiteList = SpeedupSettingUtils.getWhiteListCount(mContext);
            if (numWhiteList == 0) {
                this.setStateType(StateType.SELECT);
            } else {
                this.setStateType(StateType.UNSELECT);
                optimizeTitle = mContext.getString(R.string.exam_white_list_num, numWhiteList);
                Log.i(TAG, "Jason whiteList optimizeTitle = " + optimizeTitle);
            }
        }

        @Override
        public void doOptimize() {

            Log.d(TAG, "doOptimize WhiteListExamListItem");
            registerCallBack(this);

            Intent intent = new Intent(mContext, ClearAppSettingsActivity.class);
            intent.setPackage(HeartyServiceApp.getDefault().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
        
        @Override
        public void onActivityOnResume() {
            // The state and title are refreshed, but the score is not recounted after returning
            // from the settings screen.
            unregisterCallBack();
            check();
            Log.i(TAG, "Jason whiteList onActivityOnResume ");
            mView.onListViewUpdate();
        }

        @Override
        public String toString() {
            return "Clean White list app check";
        }
        
        WhiteListExamListItem() {
            String WhiteListExamdesp = mContext.getString(R.string.exam_item_exam_white_description);
            initExamItem(2, false,
                    mContext.getString(R.string.exam_white_list), 
                    mContext.getString(R.string.exam_white_list), 
                    null,
                     mContext.getString(R.string.settings), 
                    WhiteListExamdesp);
        }

    }

    /**
     * Apps holding sensitive permissions: one of two scanner singletons is used, chosen by the
     * runtime control version.
     */
    private class PermissionExamListItem extends ExamListItem {
        PermissionScanResult result;

        @Override
        public void check() {
            // A runtime control version above 0 selects the ZTEPermissionSettingUtils scanner;
            // otherwise PermissionSettingUtils is used.
            if (RefactorPermissionUtils.getRuntimeCtrlVersion() > 0) {
                result = ZTEPermissionSettingUtils.getInstance().doPermissionScan();
            } else {
                result = PermissionSettingUtils.getInstance().doPermissionScan();
            }

            // A null scan result leaves the state and title from the previous check.
            if (result != null) {

                if (result.permissionAppNum == 0) {
                    this.setStateType(StateType.SELECT);
                } else {
                    this.setStateType(StateType.UNSELECT);
                    optimizeTitle = mContext.getString(R.string.there_is_permission,
                            result.permissionAppNum);
                }
            }
        }

        @Override
        public void doOptimize() {

            Log.d(TAG, "doOptimize PermissionExamListItem");

            Intent intent = new Intent();
            intent.putExtra("tab", "tab_monitor_app");
            // The same version test picks which scanner screen action to open, so the screen
            // matches the scanner that produced the count.
            intent.setAction(RefactorPermissionUtils.getRuntimeCtrlVersion() > 0
                    ? "com.talletia.heartyservice.intent.action.startActivity.PERMISSION_SCANNER_R"
                    : "com.talletia.heartyservice.intent.action.startActivity.PERMISSION_SCANNER");
            intent.setPackage(HeartyServiceApp.getDefault().getPackageName());
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }

        @Override
        public void onActivityOnResume() {
        }

        @Override
        public String toString() {
            return "Permission check";
        }

        PermissionExamListItem() {
            String permissonEexamdesp = mContext.getString(R.string.exam_item_description);
            initExamItem(0, false,
                    mContext.getString(R.string.sensitive_permission),
                    mContext.getString(R.string.there_is_no_permission), null,
                    mContext.getString(R.string.look_over), permissonEexamdesp);
        }
    }

    /**
     * Apps allowed to start on their own: fine when none is enabled. The fix opens the auto-run
     * manager screen.
     */
    private class AutoRunAppExamListItem extends ExamListItem {
        int autoRunAppNum = 0;
        Intent intent;

        @Override
        public void check() {
            autoRunAppNum = getAutoRunAppNum(mContext);
            // -1 means the count could not be taken (no auto-run framework or no package map); the
            // state is then left as it was.
            if (autoRunAppNum != -1) {
                if (autoRunAppNum == 0) {
                    this.setStateType(StateType.SELECT);
                } else {
                    this.setStateType(StateType.UNSELECT);
                    optimizeTitle = mContext.getString(R.string.there_is_autorun, autoRunAppNum);
                }
            }
        }

        @Override
        public void doOptimize() {
            Log.d(TAG, "doOptimize AutoRunAppExamListItem");
            registerCallBack(this);

            int autoRunVersion = AutoRunUtil.getAutoRunFrameworkVersion(mContext);
            // The auto-run screen is only opened, and the event only tracked, when the framework
            // version is 0 or higher; otherwise the fix does nothing, although the item stays
            // registered for the next resume.
            if (autoRunVersion >= 0) {

                intent = new Intent();
                intent.setAction("intent.action.heartyService.AppAutoRunManager");
                intent.setPackage(HeartyServiceApp.getDefault().getPackageName());
                // The extra value 1 is passed to the auto-run screen as speedup_main_type.
                intent.putExtra("speedup_main_type", 1);
                
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                // track event
                sendTrackEvent("op_auto_start");
            }
        }

        @Override
        public void onActivityOnResume() {
            Log.i(TAG, "Jason auto run resume");
            unregisterCallBack();
            check();
            mView.onListViewUpdate();
        }

        /**
         * Reads the framework version from mContext, while the count below uses the context
         * argument.
         */
        private int getAutoRunAppNum(Context context) {
            int ver = AutoRunUtil.getAutoRunFrameworkVersion(mContext);
            if (ver >= 0) {
                return getAutoRunAppNumByFramework(context);
            }
            return -1;
        }

        /**
         * Counts only entries whose package is currently enabled for auto launch; a null map gives
         * -1 instead of 0.
         */
        private int getAutoRunAppNumByFramework(Context context) {
            int autoNum = 0;
            Map<String, ApplicationInfo> autoRunMap = AutoRunUtil.getAutoLaunchPackages(context);
            if (autoRunMap == null) {
                autoNum = -1;
            } else {
                for (ApplicationInfo appInfo : autoRunMap.values()) {
                    if (AutoRunUtil.isAutoLaunchPackageEnabled(context, appInfo.packageName)) {
                        autoNum++;
                    }
                }
            }
            return autoNum;
        }

        @Override
        public String toString() {
            return "Auto running app check";
        }

        AutoRunAppExamListItem() {
            String AutoRunExamdesp = mContext.getString(R.string.exam_item_autorun_description);
            initExamItem(2, false,
                    mContext.getString(R.string.autorun_title),
                    mContext.getString(R.string.there_is_no_autorun), null,
                    mContext.getString(R.string.settings), AutoRunExamdesp);
        }

    }

    /**
     * Mobile data plan: fine when the plan type yields a positive value for the data SIM. The fix
     * opens the plan type settings screen.
     */
    private class TrafficSetExamListItem extends ExamListItem {
        @Override
        public void check() {
            // This assigns the field declared further down; getNetValue takes its own instance
            // instead of reading this field.
            mNetTrafficSettingDatas = NetTrafficSettingDatas
                    .getInstance(HeartyServiceApp.getDefault());

            // -1 is used when the device is not multi-SIM; on multi-SIM devices the current data
            // SIM is checked.
            int mCurrentSim = -1;
            if (SimManager.getInstance().isMultiSim()) {
                Log.i(TAG, "check isMultiSim");
                mCurrentSim = SimManager.getInstance().getDataSim();
            }

            if (getNetValue(mCurrentSim) > 0) {
                this.setStateType(StateType.SELECT);
            } else {
                this.setStateType(StateType.UNSELECT);
            }
        }

        /**
         * Maps the stored plan type to a number whose sign alone is used by check(): type 0 gives
         * the daily traffic value for the card type, type 1 gives the monthly threshold, type 2
         * gives Integer.MAX_VALUE, and any other type gives 0.
         */
        private double getNetValue(int mCurrentSim) {
            double mResultDouble = 0;
            NetTrafficSettingDatas mNetTrafficSettingDatas = NetTrafficSettingDatas
                    .getInstance(mContext);
            int mPackageType = mNetTrafficSettingDatas.getPackageType(mCurrentSim);
            Log.d(TAG, "selectPackageType-->" + mPackageType);
            switch (mPackageType) {
                case 0:
                    int mCardType = mNetTrafficSettingDatas.getPackageCardType(mCurrentSim);
                    mResultDouble = mNetTrafficSettingDatas.getDailyTrafficNet(mCurrentSim,
                            mCardType);
                    break;
                case 1:
                    mResultDouble = mNetTrafficSettingDatas.getMonthThreshold(mCurrentSim);
                    break;
                case 2:
                    // Type 2 always yields 2147483647, so check() treats it as set.
                    mResultDouble = 2147483647;
                    break;
                default:
                    break;
            }
            return mResultDouble;
        }

        private NetTrafficSettingDatas mNetTrafficSettingDatas = null;

        @Override
        public void doOptimize() {
            Log.d(TAG, "doOptimize TrafficSetExamListItem");

            // With no SIM ready only a toast is shown, but the tracking event after this block is
            // still sent.
            if (!SimManager.getInstance().hasSimReady()) {
                Toast.makeText(mContext, R.string.no_sim_card_toast, Toast.LENGTH_SHORT).show();
            } else {

                int mCurrentSim = -1;
                if (com.talletia.heartyservice.msim.SimManager.getInstance().isMultiSim()) {
                    Log.i(TAG, "isMultiSim");
                    mCurrentSim = com.talletia.heartyservice.msim.SimManager.getInstance().getDataSim();
                }
                Log.i(TAG, "mCurrentSim-->" + mCurrentSim);

                Intent newIntent = new Intent(mContext,
                        NetTrafficPackagesTypeSettingActivity.class);

                // The extras are only added when several SIMs are ready; the screen then gets
                // display type 2 and the current data SIM.
                if (NetTrafficUtils.isMultiSimAndAllSimReady()) {
                    Bundle bundle = new Bundle();
                    if (bundle != null) {
                        bundle.putInt("net_setting_display_type", 2);
                        bundle.putInt("current_sim", mCurrentSim);
                        newIntent.putExtras(bundle);
                    }
                }

                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(newIntent);
            }
            // track event
            sendTrackEvent("op_set_data");
        }

        @Override
        public String toString() {
            return "Traffic set check";
        }

        TrafficSetExamListItem() {
            String TrafficSetExamitemdesp = mContext.getString(R.string.exam_item_traffic_set_description);
            initExamItem(1, false,
                    mContext.getString(R.string.traffic_set),
                    mContext.getString(R.string.traffic_set_has_set),
                    mContext.getString(R.string.traffic_set_not_set),
                    mContext.getString(R.string.settings), TrafficSetExamitemdesp);
        }
    }

    /**
     * Background processes that can be closed, counted from the list the speed-up service delivers
     * through UpdateRunningProcessList. More processes cost more points, up to 20, and the fix
     * asks the service to close them in place.
     */
    private class RunningAppExamListItem extends ExamListItem {
        private int can_close = 0;

        @Override
        public void check() {
            // The count is reset first, so a failed or skipped request leaves subScore at 0
            // instead of the previous count.
            can_close = 0;
            // Without a speed-up service the state is not changed at all.
            if (mISpeedUpService != null) {
                try {
                    // The flag is cleared before the request, so a list delivered before the call
                    // returns still wakes the wait below.
                    isNotify = false;
                    mISpeedUpService.listRunningProcess();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // If the request fails, no wait happens and the state keeps its previous
                    // value.
                    return;
                }

                try {
                    synchronized (wait) {
                        // Leaves the loop only once taskGo has set the flag; each wait ends after
                        // 3 s to re-check it.
                        while (!isNotify) {
                            wait.wait(TIME_OUT);
                        }
                    }
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and the count then runs on whatever list is
                    // stored, which may be one from an earlier request.
                    Thread.currentThread().interrupt();
                }
                if (mRunningProcessList != null && mRunningProcessList.size() > 0) {
                    for (RunningProcessInfo processInfo : mRunningProcessList) {
                        // Only processes marked EXPLICIT_CHECKED or AUTO_KILLED count as closable;
                        // null entries are skipped.
                        if (processInfo != null
                                && (processInfo.is_checked == RunningProcessInfo.EXPLICIT_CHECKED || processInfo.is_checked == RunningProcessInfo.AUTO_KILLED)) {
                            can_close++;
                        }
                    }
                }
                Log.i(TAG, "Jason running app check can_close = " + can_close);
                // The count also fills the "not ok" title.
                if (can_close == 0) {
                    this.setStateType(StateType.SELECT);
                } else {
                    this.setStateType(StateType.UNSELECT);
                    optimizeTitle = mContext.getString(R.string.there_is_backgroundprocess,
                            can_close);
                }
            }
        }

        @Override
        public int subScore() {
            if (can_close > 0) {
                // Capped at 20: 7 closable processes cost 7 points, and 25 cost 20.
                mScore = can_close > 20 ? 20 : can_close; //max 20
                Log.d(TAG, "score: background app " + -mScore);
            } else {
                mScore = 0;
            }
            
            return mScore;
        }

        @Override
        public void doOptimize() {
            Log.d(TAG, "doOptimize RunningAppExamListItem");
            try {
                // The item is marked SELECT right after the call, even if the call failed, so the
                // full exam reports it as fixed either way.
                mISpeedUpService.closeRunningProcess(null);
            } catch (RemoteException e) {
                Log.d(TAG, "Exception: " + e.toString());
            }
            this.setStateType(StateType.SELECT);
        }

        @Override
        public String toString() {
            return "Running app check";
        }

        RunningAppExamListItem() {
            String RunningAppExamItemdesp = mContext.getString(R.string.accelerate);
            initExamItem(2, true,
                    mContext.getString(R.string.auto_check_exam_process1),
                    mContext.getString(R.string.there_is_no_backgroundprocess), null,
                    mContext.getString(R.string.accelerate), RunningAppExamItemdesp);
        }
    }

    /**
     * Apps the virus database lists as unsafe: any such app costs a flat 41 points. The fix opens
     * the virus scanner screen.
     */
    private class VirusExamListItem extends ExamListItem {
        int virusNum = 0;

        @Override
        public void check() {
            List<?> list = VirusDBUtils.getDetectedNotSecurityAppList();
            virusNum = list.size();
            Log.i(TAG, "Jason virus check virusNum = " + virusNum);
            if (virusNum == 0) {
                this.setStateType(StateType.SELECT);
            } else {
                this.setStateType(StateType.UNSELECT);
                optimizeTitle = mContext.getString(R.string.there_is_vinus, virusNum);
            }
        }

        @Override
        public int subScore() {
            if (virusNum == 0) {
                mScore = 0;
            } else {
                // A flat 41 points whatever the count: on its own this gives 59, and together with
                // any other deduction of 10 or more the score drops below 50 and is clamped to 50.
                mScore = 41;
            }
            Log.i(TAG, "Jason sub score: virus scan mScore = " + mScore + ", virusNum = " + virusNum);
            return mScore;
        }

        @Override
        public void doOptimize() {

            Log.d(TAG, "doOptimize VirusExamListItem");
            registerCallBack(this);

            Intent intent = new Intent();
            intent.setAction("com.talletia.heartyservice.intent.action.startActivity.VIRUS_SCANNER");
            intent.setPackage(HeartyServiceApp.getDefault().getPackageName());
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            // track event
            sendTrackEvent("op_antivirus");
        }

        @Override
        public void onActivityOnResume() {
            Log.i(TAG, "Jason VirusExamListItem onResume In ");
            // Unlike the other resume handlers, this one always recounts. subScore must run
            // between check and reCountScore because it is the only method that refreshes mScore,
            // which reCountScore reads; so the score can go up or down after a scan.
            unregisterCallBack();
            check();
            subScore();
            reCountScore();
            mView.onListViewUpdate();
        }

        @Override
        public String toString() {
            return "Virus Scan check";
        }

        VirusExamListItem() {
            String VirusExamItemdesp = mContext.getString(R.string.exam_item_virus_description);
            initExamItem(0, false,
                    mContext.getString(R.string.virus_check_label),
                    mContext.getString(R.string.there_is_no_vinus), null,
                    mContext.getString(R.string.do_handle), VirusExamItemdesp);
        }
    }

    /**
     * Phone retrieve: fine when the retrieve status is positive. The fix opens either the retrieve
     * setup screen or the app alias, depending on whether retrieve has been used before.
     */
    private class PhoneRetrieveExamListItem extends ExamListItem {
        @Override
        public void check() {
            int retrieveStatus = StandardInterfaceUtils.getRetrieveStatus();

            // -1 leaves the state from the previous check; 0 or below marks the item UNSELECT.
            if (retrieveStatus != -1) {
                if (retrieveStatus > 0)
                    this.setStateType(StateType.SELECT);
                else {
                    this.setStateType(StateType.UNSELECT);
                }
            }
        }

        @Override
        public void doOptimize() {

            Log.d(TAG, "doOptimize PhoneRetrieveExamListItem");
            registerCallBack(this);

            Intent intent = new Intent();
            // Once retrieve has been used, its setup screen is opened with the launcher extra;
            // otherwise the alias action is used.
            if (RetrieveUtil.getRetrieveIsUsed(mContext)) {
                intent.setAction("com.talletia.RetrieveSetting.view.SettingGuideActivity");
                intent.putExtra("launcher",
                        RETRIEVE_FROM_HEARTYSERVICE);
            } else {
                intent.setAction("com.talletia.heartyservice.intent.action.startApk.RETRIEVE.ALIAS");
            }
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } catch (Exception e) {
                // Any failure to start the activity shows the dialog from
                // AppUtils.bkupFbkNotInstallDialog for the retrieve package.
                AppUtils.bkupFbkNotInstallDialog(mContext, "com.talletia.retrieve");
            }
            // track event
            sendTrackEvent("op_find_device");
        }

        @Override
        public void onActivityOnResume() {
            unregisterCallBack();
            check();
            // The view is only refreshed when the item is now fine, and the score is never
            // recounted here.
            if (this.getStateType() == StateType.SELECT) {
                mView.onListViewUpdate();
            }
        }

        @Override
        public String toString() {
            return "Phone Retrieve check";
        }

        PhoneRetrieveExamListItem() {
            String phoneretrieveItemdesp = mContext.getString(R.string.exam_item_phoneretrieve_description);
            initExamItem(0, false,
                    mContext.getString(R.string.phone_find_back),
                    mContext.getString(R.string.retrieve_open),
                    mContext.getString(R.string.retrieve_close),
                    mContext.getString(R.string.settings), phoneretrieveItemdesp);
        }
    }

    /**
     * Automatic virus database updates, kept under virusdb_auto_update_enable with a default of
     * on. Off costs 5 points and is switched on in place.
     */
    private class AutoUpdateVirusDBExamListItem extends ExamListItem {

        @Override
        public void check() {
            // A missing key reads as true, so the item is fine until the setting is written as
            // false.
            if (SettingUtils.getBooleanSetting(mContext, "virusdb_auto_update_enable",
                    true)) {
                this.setStateType(StateType.SELECT);
            } else {
                this.setStateType(StateType.UNSELECT);
            }
        }

        @Override
        public int subScore() {
            if (this.getStateType() == StateType.UNSELECT) {
                mScore = 5;
                Log.d(TAG, "score: auto update virus db " + -mScore);
            } else {
                mScore = 0;
            }

            return mScore;
        }

        @Override
        public void doOptimize() {

            Log.d(TAG, "doOptimize AutoUpdateVirusDBExamListItem");
            SettingUtils.putBooleanSetting(mContext, "virusdb_auto_update_enable",
                    true);
            this.setStateType(StateType.SELECT);
        }

        @Override
        public String toString() {
            return "Auto Update virus DB check";
        }

        AutoUpdateVirusDBExamListItem() {
            String autoUpdateViruDBdesp = mContext.getString(R.string.exam_item_description);
            initExamItem(0, true,
                    mContext.getString(R.string.virus_db_auto_update),
                    mContext.getString(R.string.virus_db_autoupdate_open),
                    mContext.getString(R.string.virus_db_autoupdate_close),
                    mContext.getString(R.string.switch_enable), autoUpdateViruDBdesp);
        }
    }

    /**
     * Clean on screen lock: fine when lock_screen_clean_switch is 1. Off costs 5 points, and the
     * fix writes 1 in place.
     */
    private class LockScreenCleanExamListItem extends ExamListItem {

        @Override
        public void check() {
            LockScreenCleanXmlParse.parseXml();
            int lsResult = LockScreenCleanXmlParse.getLockScreenCleanDelay();
            Log.d("defaultSetting", "defaultSetting: " + lsResult);
            // The switch is only read when the parsed lock-screen clean delay is not -1; otherwise
            // the state keeps its previous value.
            if (lsResult != -1) {
                SharedPreferences sp = SettingUtils.getSharedPreferences("settings");
                int isLockScreen = SettingUtils.getIntSetting(sp,
                        "lock_screen_clean_switch",
                        SpeedUpIntent.LOCK_SWITCH_DEFAULT);

                // Any value other than 1 counts as off; a missing key falls back to
                // SpeedUpIntent.LOCK_SWITCH_DEFAULT.
                if (isLockScreen == 1) {
                    this.setStateType(StateType.SELECT);
                } else {
                    this.setStateType(StateType.UNSELECT);
                }
            }
        }

        @Override
        public int subScore() {
            if (this.getStateType() == StateType.UNSELECT) {
                mScore = 5;
                Log.d(TAG, "score: lock screen auto clean " + -mScore);
            } else {
                mScore = 0;
            }

            return mScore;
        }

        @Override
        public void doOptimize() {

            Log.d(TAG, "doOptimize LockScreenCleanExamListItem");
            SharedPreferences sp = SettingUtils.getSharedPreferences("settings");
            SettingUtils.putIntSetting(sp, "lock_screen_clean_switch", 1);
            this.setStateType(StateType.SELECT);
        }

        @Override
        public String toString() {
            return "Lock Screen Clean check";
        }

        LockScreenCleanExamListItem() {
            String lockScreenItemdesp = mContext.getString(R.string.exam_item_description);
            initExamItem(2, true,
                    mContext.getString(R.string.lock_screen_accelerate),
                    mContext.getString(R.string.lock_screen_clean_open),
                    mContext.getString(R.string.lock_screen_clean_close),
                    mContext.getString(R.string.exam_app_open), lockScreenItemdesp);
        }
    }

    /**
     * App update: needs attention when the stored has_update flag is true. Its doOptimize does
     * nothing.
     */
    private class HasUpdateExamListItem extends ExamListItem {
        private boolean hasUpdate = false;

        @Override
        public void check() {
            hasUpdate = SettingUtils.getBooleanSetting(
                    "has_update", false);
            if (hasUpdate) {
                this.setStateType(StateType.UNSELECT);
            } else {
                this.setStateType(StateType.SELECT);
            }
        }

        @Override
        public void doOptimize() {

        }

        HasUpdateExamListItem() {
            String hasUpdateitemdesp = mContext.getString(R.string.exam_item_setting_standard_mod_description);
            initExamItem(1, false,
                    mContext.getString(R.string.sw_update_title), mContext.getString(R.string.app_name) + mContext.getString(R.string.newest_version),
                    mContext.getString(R.string.app_name) + mContext.getString(R.string.has_new_version),
                    mContext.getString(R.string.update_action), hasUpdateitemdesp);
        }
    }

    /**
     * SMS intercept mode, stored per SIM slot; the item reads slot -1. The fix sets mode bit 1
     * unless the intercept config says the smart SMS intercept is not needed.
     */
    private class SMSInterceptModeExamListItem extends ExamListItem {
        private int mSimid = -1;

        private boolean enable = false;

        SMSInterceptModeExamListItem() {
            String SMSInterceptItemdesp = mContext.getString(R.string.exam_item_setting_standard_mod_description);
            initExamItem(1, false,
                    mContext.getString(R.string.setting_standard_mod),
                    mContext.getString(R.string.sms_intercept_enabled),
                    mContext.getString(R.string.sms_intercept_disabled),
                    mContext.getString(R.string.switch_enable), SMSInterceptItemdesp);
        }

        @Override
        public void check() {
            int flags = ConfigDao.getSMSInterceptModeFlags(mSimid);
            Log.i(TAG, "flags=" + flags);
            // Only bit 0 of the flags decides the state; the other bits are ignored.
            enable = (flags & 1) != 0;
            if (enable) {
                this.setStateType(StateType.SELECT);
            } else {
                this.setStateType(StateType.UNSELECT);
            }
        }

        @Override
        public void doOptimize() {
            // When the config says no smart SMS intercept is needed, the fix does nothing and no
            // event is tracked.
            if (!XmlParseUtils.notNeedSMSSmartIntercept()) {
                updateSMSInterceptModeFlags(1, true);
                this.setStateType(StateType.SELECT);
                mView.onListViewUpdate();
                // track event
                sendTrackEvent("op_block_msg");
            }

        }

        private void updateSMSInterceptModeFlags(int mode, boolean enable) {
            ConfigDao.updateSMSInterceptModeFlags(mSimid, mode, enable);
            // Besides slot -1, slot 1 is updated too when intercept settings are not per card and
            // the device is multi-SIM, so both SIMs get the mode.
            if (!ConfigDao.getInterceptSetingIsMitiCard() && SimManager.getInstance().isMultiSim()) {
                ConfigDao.updateSMSInterceptModeFlags(1, mode, enable);
            }
        }
    }

    /**
     * Automatic call interception, stored per SIM slot with slot -1 read here: bit 0 of the flags
     * means on. Off costs 3 points, and the fix opens the call intercept mode screen.
     */
    private class AutoInterceptExamListItem extends ExamListItem {
        private int mSimid = -1;

        private boolean enable = false;

        AutoInterceptExamListItem() {

            String AutoInterceptExamItemdesp = mContext.getString(R.string.exam_item_auto_intercept_call_description);
            initExamItem(1, false,
                    mContext.getString(R.string.auto_intercept_call),
                    mContext.getString(R.string.auto_intercept_call_enabled),
                    mContext.getString(R.string.auto_intercept_call_disabled),
                    mContext.getString(R.string.settings), AutoInterceptExamItemdesp);
        }

        @Override
        public void check() {
            int newFlags = ConfigDao.getCallInterceptModeFlags(mSimid);
            // Only bit 0 of the flags decides whether interception is on.
            enable = (newFlags & 1) != 0;

            if (enable) {
                this.setStateType(StateType.SELECT);
            } else {
                this.setStateType(StateType.UNSELECT);
            }
            Log.i(TAG, "Jason check Auto Intercept enable = " + enable);
        }

        @Override
        public int subScore() {
            if (enable) {
                mScore = 0;
            } else {
                mScore = 3;
            }
            return mScore;
        }

        @Override
        public void doOptimize() {

            registerCallBack(this);
            Intent intent = new Intent();
            intent.setClass(mContext, CallMarkInterceptModeSettingActivity.class);
            // The SIM slot is passed under the key "simdi", as written.
            intent.putExtra("simdi", mSimid);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            // track event
            sendTrackEvent("op_block_unkown");
        }

        @Override
        public void onActivityOnResume() {

            unregisterCallBack();
            check();

            Log.i(TAG, "Jason onResume Auto Intercept in enable = " + enable);
            // The score is recounted and the view refreshed only if interception is now on;
            // otherwise nothing changes on screen.
            if (this.getStateType() == StateType.SELECT) {
                mScore = 0;
                reCountScore();
                mView.onListViewUpdate();             
            }
        }
    }

    /**
     * Sends one analytics event named SE_optimize_settings, with the fix's name in event_type,
     * through the track manager singleton.
     */
    private void sendTrackEvent(String optimizeName) {
        Bundle bundle = new Bundle();
        bundle.putString("event_type", optimizeName);
        ZteTrackManager.getInstance().sendEvent("SE_optimize_settings", bundle);
    }
}
