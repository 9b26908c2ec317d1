/*
 * Shows the device's used-memory percentage and the results of four scans (running processes, app
 * cache, autorun apps, background autorun apps) from a bound speed-up service. Each resume resets
 * the scan flags and counters, starts the rotation animation, runs a background memory task,
 * starts a 3-second repeating alarm that re-runs that task, and binds the service. On connection a
 * callback is registered and the scans are requested; each callback result fills its text row, and
 * once the running, autorun and cache results are in, clicks are allowed and the animation stops.
 * Pause unregisters the callback, unbinds the service and stops the alarm.
 */
package com.talletia.heartyservice.speedup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.os.ProcessStats;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.AppCacheInfo;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.common.datatype.AutoRunAppInfo;
import com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.datatype.SpeedType;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.List;

public class MainSpeedingActivity extends AbstractHeartyActivity implements View.OnClickListener {
    private View oneKeySpeedingBtn = null;
    private View runningAppView = null;
    private View clearedGarbageView = null;
    private View autorunView = null;
    private View backgroundAutorunView = null;

    /**
     * Guards the alarm and receiver pair so they are registered once and unregistered only if
     * registered, since unregistering a receiver that is not registered throws.
     */
    private boolean mCPUUpdateStarted = false;
    private PendingIntent mPendingUpdateCPUIntent = null;

    private ProcessStats  mProcessStats;
    /**
     * Non-null while a memory task is pending; the alarm receiver and idle handler start a new one
     * only when this is null, and onPostExecute clears it.
     */
    private UpdateCPUTask mUpdateCPUTask = null;

    /**
     * Created anew on each resume and set to null on pause, so every resume binds with a fresh
     * connection.
     */
    private ServiceConnection mSpeedUpServiceConnection = null;
    private Idler mIdler = new Idler();
    private ISpeedUpService mISpeedUpService = null;

    private TextView runningAppInfo = null;
    private TextView appCacheInfo = null;
    private TextView autorunAppInfo = null;
    private TextView backgroundAutorunAppInfo = null;

    /**
     * Counts the scan results that gate clicks: autorun, running-process and cache results each
     * add one, and reaching WAIT_TASKS_NUMBER sets allScanFinished. Reset to zero on every resume.
     */
    private int task = 0;
    /**
     * Counted only by cache results; the cache row text is written when it reaches
     * WAIT_TASKS_2_NUMBER.
     */
    private int task_2 = 0;
    private Object lock = new Object();
    private int WAIT_TASKS_NUMBER = 3;
    private int WAIT_TASKS_2_NUMBER = 1;
    private boolean isListRunningProcessDone = false;
    private boolean isListAutoRunAppDone = false;
    private boolean isListBackgroundAutoRunAppDone = false;
    private boolean isListAppCacheDone = false;
    private boolean isListAppFileDone = false;
    private int total_run = 0;
    private int can_close = 0;
    private int total_auto = 0;
    private int total_background_auto = 0;
    private long total_cache = 0;

    private TextView memoryPercent = null;
    private long usedMemoryPercent = 0;

    private ImageView oneKeySpeedupImg;
    private ImageView icSpeedImg;

    private Animation animation = null;
    /**
     * Looked up by the same id as icSpeedImg, so both fields name one view; this one carries the
     * rotation animation that runs while scans are pending.
     */
    private ImageView ic_speed = null;

    /**
     * Set only in onCreate, so the app-file scan is requested on the first service connection of
     * this activity instance and skipped on later resumes.
     */
    private boolean firstScan = true;
    private boolean allScanFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_speeding);

        initActionBar(getString(R.string.main_speeding_label), null);

        // The same PendingIntent drives both setRepeating and cancel, so cancelling it in
        // stopAutoRefreshTimer stops exactly the alarm started here.
        Intent update = new Intent("autorefresh");
        mPendingUpdateCPUIntent = PendingIntent.getBroadcast(this, 0, update, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        eventInit();
        firstScan = true;
    }

    private void eventInit() {
        if (XmlParseUtils.isForeignVersion()) {
            ((TextView) findViewById(R.id.gabage_cleared_txt)).setText(R.string.cache_clean);
        }
        oneKeySpeedingBtn = findViewById(R.id.onekey_btn);
        oneKeySpeedingBtn.setOnClickListener(this);
        oneKeySpeedupImg = (ImageView) findViewById(R.id.onekey_speedup);
        icSpeedImg = (ImageView) findViewById(R.id.ic_speed);
        runningAppView = findViewById(R.id.running_app_item);
        runningAppView.setOnClickListener(this);
        clearedGarbageView = findViewById(R.id.clear_garbage_item);
        clearedGarbageView.setOnClickListener(this);
        autorunView = findViewById(R.id.auto_running_app_item);
        autorunView.setOnClickListener(this);
        backgroundAutorunView = findViewById(R.id.background_auto_running_app_item);
        backgroundAutorunView.setOnClickListener(this);
        runningAppInfo = (TextView) findViewById(R.id.running_app_info);
        appCacheInfo = (TextView) findViewById(R.id.app_cache_info);
        autorunAppInfo = (TextView) findViewById(R.id.autorun_app_info);
        backgroundAutorunAppInfo = (TextView) findViewById(R.id.background_autorun_app_info);
        memoryPercent = (TextView) findViewById(R.id.mainscreen_ram);

        calcRam();
        // Computes and shows the memory figure once at creation, before the first background task
        // has run.
        updateMemory();
        ic_speed = (ImageView) findViewById(R.id.ic_speed);
        animation = (AnimationSet) AnimationUtils.loadAnimation(MainSpeedingActivity.this,
                R.anim.exam_rotate_anim);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarted on every resume; it is cleared by whichever scan callback brings the task
        // count to three.
        ic_speed.startAnimation(animation);
        Log.i("MemoryView", "onResume");
        runningAppInfo.setText(R.string.querying_data);
        appCacheInfo.setText(R.string.querying_data);
        autorunAppInfo.setText(R.string.querying_data);
        backgroundAutorunAppInfo.setText(R.string.querying_data);
        isListRunningProcessDone = false;
        isListAutoRunAppDone = false;
        isListBackgroundAutoRunAppDone = false;
        isListAppCacheDone = false;
        // Both counters restart at zero so the completion checks count only the results of this
        // resume's scans.
        task = 0;
        task_2 = 0;
        mSpeedUpServiceConnection = new SpeedUpServiceConnection();
        HeartyServiceApp.getDefault().check(26);
        if (mUpdateCPUTask == null) {
            mUpdateCPUTask = new UpdateCPUTask();
            mUpdateCPUTask.execute();
        }

        // The alarm fires right away and then every 3000 ms, each time re-running calcRam through
        // the broadcast receiver.
        startAutoRefreshTimer(3000L);
        if (mSpeedUpServiceConnection != null) {
            Intent intentSpeedUpService = new Intent("com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
            intentSpeedUpService.setPackage("com.talletia.heartyservice");
            bindService(intentSpeedUpService, mSpeedUpServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("MemoryView", "onResume");
        // Removing an idle handler that is not in the queue has no effect, so this is harmless
        // whether or not mIdler was added.
        Looper.myQueue().removeIdleHandler(mIdler);
        if (mSpeedUpServiceConnection != null) {
            try {
                if (mISpeedUpService != null) {
                    try {
                        // The callback is unregistered before unbinding so the service no longer
                        // reports into this paused screen.
                        mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                unbindService(mSpeedUpServiceConnection);
            } catch (Exception ex) {} finally {
                mSpeedUpServiceConnection = null;
            }
        }
        stopAutoRefreshTimer();
    }

    @Override
    public void onClick(View v) {
        // Every click is refused with a toast until the three counted scans have reported.
        if (!allScanFinished) {
            Toast.makeText(MainSpeedingActivity.this, R.string.speedup_wait_toast, Toast.LENGTH_SHORT).show();
        } else {
            int viewId = v.getId();
            Intent intent = null;
            switch (viewId) {
                case R.id.onekey_btn:
                    // With nothing to close, no enabled autorun entries and no cache, the one-key
                    // action is refused; any one positive value opens OneKeySpeedActivity with the
                    // one-key action name.
                    if (can_close <= 0 && total_auto <= 0 && total_cache <= 0) {
                        Toast.makeText(MainSpeedingActivity.this, R.string.do_not_need_one_key_speeding,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        intent = new Intent(this, OneKeySpeedActivity.class);
                        intent.setAction(SpeedType.ONKEYSPEED.name());
                    }
                    break;
                case R.id.running_app_item:
                    // With the scan done and nothing to close the user gets a toast; if the scan
                    // is not done the click silently does nothing.
                    if (isListRunningProcessDone && can_close > 0) {
                        intent = new Intent(this, RunningAppActivity.class);
                    } else if (isListRunningProcessDone) {
                        Toast.makeText(MainSpeedingActivity.this, R.string.do_not_need_close_app, Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case R.id.clear_garbage_item:
                    if (isListAppCacheDone) {
                        intent = new Intent(this, GarbageClearedActivity.class);
                    }
                    break;
                case R.id.auto_running_app_item:
                    if (isListAutoRunAppDone) {
                        intent = new Intent(this, AutorunAppActivity.class);
                    }
                    break;
                case R.id.background_auto_running_app_item:
                    // The background-autorun result does not count toward allScanFinished, so this
                    // row can still be unready after clicks are enabled.
                    if (isListBackgroundAutoRunAppDone) {
                        intent = new Intent(this, BackgroundAutorunAppActivity.class);
                    }
                    break;
            }
            // Starts an activity only when a case above created an intent; refused or unready
            // cases leave it null.
            if (StringUtils.isObjNotNull(intent)) {
                startActivity(intent);
            }
        }
    }

    private void startAutoRefreshTimer(long refreshDataInterval) {
        if (!mCPUUpdateStarted) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("autorefresh");
            registerReceiver(mIntentReceiver, intentFilter);
            AlarmManager ams = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME alarms do not wake the device, so refreshes pause while it sleeps.
            int alarmType = AlarmManager.ELAPSED_REALTIME;
            ams.setRepeating(alarmType, SystemClock.elapsedRealtime(), refreshDataInterval, mPendingUpdateCPUIntent);
            mCPUUpdateStarted = true;
        }
    }

    private void stopAutoRefreshTimer() {
        if (mCPUUpdateStarted) {
            unregisterReceiver(mIntentReceiver);
            AlarmManager ams = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            ams.cancel(mPendingUpdateCPUIntent);
            mCPUUpdateStarted = false;
        }
    }

    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Skips the tick if the previous memory task has not finished, so at most one task
            // runs at a time.
            if (mUpdateCPUTask == null) {
                mUpdateCPUTask = new UpdateCPUTask();
                mUpdateCPUTask.execute();
            }
        }
    };

    private void updateMemory() {
        memoryPercent.setText("" + (int) usedMemoryPercent);
        // The threshold is inclusive: 80 shows the red images, 79 the normal ones.
        if (usedMemoryPercent >= 80) {
            oneKeySpeedupImg.setImageResource(R.drawable.speedup_circle_red);
            icSpeedImg.setImageResource(R.drawable.ic_speed_red);
        } else {
            oneKeySpeedupImg.setImageResource(R.drawable.new_speedup_circle);
            icSpeedImg.setImageResource(R.drawable.ic_speed);
        }
    }

    private void calcRam() {
        long totalMemory = SysInfo.getTotalMemory();
        long availMemory = SysInfo.getAvailMemory();
        long usedMemory = totalMemory - availMemory;
        // the used percentage is rounded up and clamped to 0..100
        long remainder = (usedMemory * 100) % totalMemory;
        // For example, total 4000 and available 1500 give used 2500; 250000 / 4000 = 62 with
        // remainder 2000, so the result becomes 63.
        usedMemoryPercent = ((usedMemory * 100) / totalMemory);
        if (remainder > 0) {
            usedMemoryPercent += 1;
        }
        if (usedMemoryPercent < 0) {
            usedMemoryPercent = 0;
        }
        if (usedMemoryPercent > 100) {
            usedMemoryPercent = 100;
        }
    }

    /**
     * calcRam reads memory off the main thread; onPostExecute runs on the main thread, so
     * updateMemory touches views there and clearing the field lets the next tick start a task.
     */
    private class UpdateCPUTask extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... params) {
            calcRam();
            return null;
        }

        protected void onPostExecute(Void arg) {
            updateMemory();
            mUpdateCPUTask = null;
        }
    };

    private class SpeedUpServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mISpeedUpService = ISpeedUpService.Stub.asInterface(service);
            try {
                Log.d("MSA","dev debug onServiceConnected 000");
                // Registration comes before the scan requests so the service already holds the
                // callback when the requests are made.
                mISpeedUpService.registerCallBack(mISpeedUpCallBack);
                mISpeedUpService.listRunningProcess();
                mISpeedUpService.listAutoRunApp();
                mISpeedUpService.listAppCache();
                if(firstScan){
                    mISpeedUpService.listAppFile(null);
                    firstScan = false;
                }
                // Requested last; its result fills the fourth row but is not counted toward
                // allScanFinished.
                mISpeedUpService.listBackgroundAutoRunApp();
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
            // Cleared so onPause does not call into a disconnected service.
            mISpeedUpService = null;
        }
    }

    /**
     * Repeats the resume work of starting a memory task, the alarm and the bind; returning false
     * removes the handler from the queue after one run.
     */
    private final class Idler implements MessageQueue.IdleHandler {
        @Override
        public final boolean queueIdle() {
            if (mUpdateCPUTask == null) {
                mUpdateCPUTask = new UpdateCPUTask();
                mUpdateCPUTask.execute();
            }

            startAutoRefreshTimer(3000L);
            if (mSpeedUpServiceConnection != null) {
                Intent intentSpeedUpService = new Intent("com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
                intentSpeedUpService.setPackage("com.talletia.heartyservice");
                bindService(intentSpeedUpService, mSpeedUpServiceConnection, Context.BIND_AUTO_CREATE);
            }
            return false;
        }
    }

    private ISpeedUpCallBack mISpeedUpCallBack = new SpeedUpCallbackAdapter() {

        @Override
        public void UpdateAutoRunAppList(List<AutoRunAppInfo> autoRunAppList) {
            // Reset first so a null or empty list reports zero instead of the previous total.
            total_auto = 0;
            if (autoRunAppList != null && autoRunAppList.size() > 0) {
                for (AutoRunAppInfo loaclAutoRunAppInfo : autoRunAppList) {
                    // Adds each entry's enable value, so the total counts only entries with a
                    // positive enable value rather than the list size.
                    total_auto += loaclAutoRunAppInfo.enable;
                }
            }
            String infoText = getString(R.string.available_autorun_info, total_auto);
            autorunAppInfo.setText(infoText);
            autorunAppInfo.setVisibility(View.VISIBLE);
            // Counting and the completion check share one lock so concurrent results cannot both
            // miss, or both hit, the count of three.
            synchronized (lock) {
                task++;
                isListAutoRunAppDone = true;
                // Equality means only the result that brings the count to exactly three sets the
                // flag and stops the animation.
                if (task == WAIT_TASKS_NUMBER) {
                    allScanFinished = true;
                    ic_speed.clearAnimation();
                }
            }
        }

        @Override
        public void UpdateRunningProcessList(List<RunningProcessInfo> runningProcessList, long freeMemory, int what) {
            total_run = 0;
            can_close = 0;
            if (runningProcessList != null && runningProcessList.size() > 0) {
                // The first number shown is every listed process; the second counts only entries
                // whose is_checked is 1, and that count decides whether the running-app screen can
                // open.
                total_run = runningProcessList.size();
                for (RunningProcessInfo runningProcessInfo : runningProcessList) {
                    if (runningProcessInfo.is_checked == 1) {
                        can_close++;
                    }
                }
            }
            String infoText = getString(R.string.running_app_info, total_run, can_close);
            runningAppInfo.setText(infoText);
            runningAppInfo.setVisibility(View.VISIBLE);
            synchronized (lock) {
                task++;
                isListRunningProcessDone = true;
                if (task == WAIT_TASKS_NUMBER) {
                    allScanFinished = true;
                    ic_speed.clearAnimation();
                }
            }
        }

        @Override
        public void UpdateAppCacheList(List<AppCacheInfo> appCacheList) {
            // The cache size comes from SpeedupSettingUtils rather than from the list passed in; a
            // zero here, together with zero closable and zero autorun, makes the one-key button
            // refuse.
            total_cache = SpeedupSettingUtils.getAppCache();

            synchronized (lock) {
                task++;
                task_2 ++;
                isListAppCacheDone = true;
                if (task == WAIT_TASKS_NUMBER) {
                    allScanFinished = true;
                    ic_speed.clearAnimation();
                }
                // With WAIT_TASKS_2_NUMBER at 1, the first cache result after a resume writes the
                // formatted size, for example "1.5 MB", into the cache row.
                if (task_2 == WAIT_TASKS_2_NUMBER) {
                    String infoText = getString(R.string.available_garbage_info, Formatter.formatFileSize(
                            getBaseContext(), total_cache));
                    appCacheInfo.setText(infoText);
                    appCacheInfo.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void UpdateBackgroundAutoRunAppList(List<BackgroundAutoRunAppInfo> backgroundAutoRunAppList)
                throws RemoteException {
            // The count shown is read from SpeedupSettingUtils, not taken from the list size.
            total_background_auto = SpeedupSettingUtils.getBackgroundAutoRunAppNum();
             String infoText = getString(R.string.available_background_autorun_info, total_background_auto);
             backgroundAutorunAppInfo.setText(infoText);
             backgroundAutorunAppInfo.setVisibility(View.VISIBLE);
            synchronized (lock) {
                // Only marks the row as ready for clicks; task is not incremented here.
                isListBackgroundAutoRunAppDone = true;
            }
        }

        @Override
        public void UpdateAppDataList(List<AppCacheInfo> appCacheList) throws RemoteException {
        }

        @Override
        public void UpdateAppFileList(List<AppFileInfo> appFileList, int what) throws RemoteException {
            // App-file results are only logged; they change no state or view here.
            Log.d("Garbage", "dev debug UpdateAppFileList 000");
        }
    };
}
