/*
 * Runs the memory-clean animation for one home-screen widget. The first onStart records the widget
 * id, used-memory percent, available memory and free storage, shows the spinner, and schedules
 * MSG_ANIM at 1 s and a forced MSG_REAL_FINISH at 10 s. MSG_ANIM binds the speed-up service, whose
 * callback lists caches and processes, closes processes and posts the results to mHandler. The
 * toast waits for two MSG_TOAST messages while PERCENT_UPDATE walks the widget number to the new
 * percent. When both are done, MSG_FINISH starts WidgetMemUpdateService and MSG_REAL_FINISH
 * unbinds and stops the service.
 */
package com.talletia.heartyservice.appwidget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AppCacheInfo;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.speedup.ISpeedUpCallBack;
import com.talletia.heartyservice.speedup.ISpeedUpService;
import com.talletia.heartyservice.speedup.SpeedUpCallbackAdapter;

import java.io.File;
import java.util.List;

/**
 * 处理Widget清理时候的动画,并通过更新百分比的方式,来获得动态数字的效果
 * widget动画步骤: 启动service--》显示动画(progressbar)--》开始清理button--》清理完成,停止动画--》恢复button
 * 更新widget百分比,是在button转动同时,动态更新百分比数字
 *
 */
public class WidgetAnimService extends Service {

    private static final String TAG = "WidgetAnimService";
    /**
     * These are the what codes for mHandler. Only MSG_REAL_FINISH clears every pending message and
     * stops the service, whether it comes from the timeout or after MSG_FINISH.
     */
    private static final int MSG_FINISH = 1;
    private static final int MSG_TOAST = 2;
    private static final int PERCENT_UPDATE = 3;
    private static final int MSG_REAL_FINISH = 4;
    private static final int MSG_ANIM = 5;
    private AppWidgetManager mAppWidgetManager;
    /**
     * Stays -1 when the start intent lacks widget_id_key, and setMemPercent then skips its
     * updates.
     */
    private int widgetId;
    /**
     * Holds the startId of the first start. While it is set, later starts are ignored, so repeated
     * taps during one run do not restart the animation.
     */
    private int firstId = -1; // 初始化widget的id
    /**
     * Percent shown on the widget, moved step by step toward percentNew, which the process
     * callback sets after cleaning.
     */
    private int percentOld;
    private int percentNew;
    private int percentDecrease;
    /**
     * Available memory at the start and the baseline for memDecrease, which is positive when
     * cleaning raised available memory.
     */
    private long memOld = 0;
    private long memDecrease = 0;
    private long cacheMemoryOld = 0;
    private long cacheMemoryNew = 0;
    /**
     * Stays 0 until the first running-process list arrives. That list triggers
     * closeRunningProcess, and any later list is read as the result of closing.
     */
    private int closeProcessStep = 0;
    /**
     * Counts down once per MSG_TOAST. One message comes from the cache list and one from the
     * post-close process list, so the toast waits for both.
     */
    private int toastLock = 2;
    private int step = 0;
    /**
     * showToast sets finish2 and the end of the percent animation sets finish3. MSG_FINISH
     * proceeds only when both are true, in either order.
     */
    private boolean finish2 = false;
    private boolean finish3 = false;
    
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A null intent carries no widget id, so the service only schedules its own shutdown.
        if (intent == null){
            mHandler.sendEmptyMessageDelayed(MSG_REAL_FINISH, 200);
            return;
        }
        mAppWidgetManager = AppWidgetManager.getInstance(this);
        if (firstId == -1) {
            firstId = startId;
            widgetId = intent.getIntExtra("widget_id_key", -1);
            percentOld = intent.getIntExtra("widget_mem_percent", 0);
            // Without a usable percent extra, used memory is computed here; for example, total
            // 4000 and available 1000 give (3000 × 100) / 4000 = 75.
            if (percentOld <= 0) {
                long total = SysInfo.getTotalMemory();
                long avail = SysInfo.getAvailMemory();
                if (total > 0) {
                    float percent = (total - avail)*100f/total;
                    percentOld = (int) percent;
                }
            }
            memOld = SysInfo.getAvailMemory();
            showWidgetProgress(true);
            mHandler.sendEmptyMessageDelayed(MSG_ANIM, 1000); //启动动画
            // Hard limit: whatever state cleaning is in, everything is stopped 10 s after the
            // first start.
            mHandler.sendEmptyMessageDelayed(MSG_REAL_FINISH, 10000); //10秒后结束
            setWidgetTitle(R.string.widget_title_2);
            cacheMemoryOld = getDataAvail();
        }
    }

    /**
     * Free bytes on the data partition, computed in long as available blocks times block size; for
     * example, 1000 blocks of 4096 bytes give 4,096,000.
     */
    private long getDataAvail() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath() + "/data/");
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    private long currentTime() {
        return  System.currentTimeMillis();
    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REAL_FINISH: // 10S后, 直接停止动画,并结束
                    // Removing every pending message, this one included, keeps the 10 s timeout
                    // from firing again after a normal finish.
                    removeMessages(MSG_FINISH);
                    removeMessages(MSG_TOAST);
                    removeMessages(PERCENT_UPDATE);
                    removeMessages(MSG_REAL_FINISH);
                    removeMessages(MSG_ANIM);
                    stopService();
                    break;
                case MSG_FINISH: // 结束动画
                    // Both the toast path and the end of the percent animation send MSG_FINISH,
                    // and the first arrival finds one flag unset and does nothing.
                    if (finish2 && finish3) {
                        startService(new Intent(WidgetAnimService.this, WidgetMemUpdateService.class)); //更新百分比
                        mHandler.sendEmptyMessage(MSG_REAL_FINISH);
                    }
                    break;
                case MSG_ANIM: // 开始动画,并清理
                    // Turns off the spinner's indeterminate mode and shows the static image again;
                    // cleaning starts once the bind connects.
                    showWidgetProgress(false);
                    if (mISpeedUpService == null) {
                        Intent speedUpIntent = new Intent(
                                "com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
                        speedUpIntent.setPackage("com.talletia.heartyservice");
                        WidgetAnimService.this.bindService(speedUpIntent, mSpeedUpServiceConnection,
                                Context.BIND_AUTO_CREATE);
                    }
                    break;
                case MSG_TOAST:
                    toastLock--;
                    if (toastLock <= 0) {
                        showToast();
                        mHandler.sendEmptyMessage(MSG_FINISH);
                    }
                    break;
                case PERCENT_UPDATE: // 更新百分比
                    if (percentNew != percentOld) {
                        // Moves a tenth of the remaining gap per 200 ms tick, and at least 1. For
                        // example, 80 toward 52 gives -28/10 = -2, so 78; once the gap is under 10
                        // it moves by 1 until it lands exactly on percentNew.
                        step = (percentNew - percentOld)/10; //每次更新一部分
                        if (step == 0) {
                            step = percentNew > percentOld ? 1 : -1;
                        }
                        percentOld += step;
                        setMemPercent(percentOld);
                        this.sendEmptyMessageDelayed(PERCENT_UPDATE, 200);
                    } else {
                        setMemPercent(percentOld);
                        finish3 = true;
                        this.sendEmptyMessage(MSG_FINISH); //动画结束
                    }
                    break;
            }
        }
    };

    /**
     * Rebuilds the widget view with the number and a click intent that restarts this service
     * carrying the shown percent. A percent of 0 is left out, so onStart recomputes it.
     * FLAG_CANCEL_CURRENT with request code widgetId replaces this widget's previous intent.
     */
    private void setMemPercent(int percent) {
        if (widgetId >= 0) {
            RemoteViews widget = new RemoteViews(getPackageName(), R.layout.mem_widget_layout);
            widget.setTextViewText(R.id.mem_widget_percent, percent + "");
            Intent intent = new Intent(this, WidgetAnimService.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("widget_id_key", widgetId);
            if (percent > 0) {
                intent.putExtra("widget_mem_percent", percent);
            }
            PendingIntent pendingIntent = PendingIntent.getService(this, widgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            widget.setOnClickPendingIntent(R.id.mem_widget, pendingIntent);
            mAppWidgetManager.updateAppWidget(widgetId, widget);
        }
    }

    private void showWidgetProgress(boolean show) {
        RemoteViews widget = new RemoteViews(getPackageName(), R.layout.mem_widget_layout);
        // When show is true, the progress circle goes into indeterminate mode and the static image
        // is hidden; false reverses both.
        widget.setProgressBar(R.id.progress_circle, 0, 0, show);
        widget.setViewVisibility(R.id.image_progress_widget, show ? View.GONE : View.VISIBLE);
        Intent intent = new Intent(this, WidgetAnimService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("widget_id_key", widgetId);
        PendingIntent pendingIntent = PendingIntent.getService(this, widgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        widget.setOnClickPendingIntent(R.id.mem_widget, pendingIntent);
        mAppWidgetManager.updateAppWidget(widgetId, widget);
    }

    private void setWidgetTitle(int title) {
        // Asks the widget receiver by broadcast to set the title. widget_title_2 is sent during
        // cleaning, and stopService restores widget_title_1.
        Intent intent = new Intent("com.talletia.heartyservice.appwidget.WidgetReceiver.updateMem");
        intent.putExtra("title", getString(title));
        intent.putExtra("widget_id", widgetId);
        WidgetAnimService.this.sendBroadcast(intent);
    }

    private void showToast() {
        String memfreed;
        if (memDecrease > 0) {
            memfreed = StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, WidgetAnimService.this, memDecrease);
        } else {
            memfreed = "0 MB";
        }
        cacheMemoryNew = getDataAvail();
        long cacheFreed = cacheMemoryNew - cacheMemoryOld;
        // Storage gain is free space on the data partition since onStart. The "too short" text
        // appears only when neither memory nor storage grew; otherwise both figures show, one
        // that did not grow as "0 MB".
        if(memDecrease <= 0 && cacheFreed <= 0){
            Toast.makeText(WidgetAnimService.this,getString(R.string.cleanup_period_is_too_short), 0).show();
        }else{
            Toast.makeText(WidgetAnimService.this, getString(R.string.widget_clear_result, memfreed,
                    cacheFreed > 0 ? StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, WidgetAnimService.this, cacheFreed) : "0 MB"), 0).show();
        }
        finish2 = true;
    }

    private class SpeedUpServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mISpeedUpService = ISpeedUpService.Stub.asInterface(service);

            try {
                // The callback is registered before listAppCache and listRunningProcess so that
                // their results reach UpdateAppCacheList and UpdateRunningProcessList.
                mISpeedUpService.registerCallBack(mISpeedUpCallBack);
                // debugTime1 and debugTime2 only time the list calls for the Log.d lines in the
                // callback.
                debugTime1 = currentTime();
                mISpeedUpService.listAppCache();
                debugTime2 = currentTime();
                mISpeedUpService.listRunningProcess();
            } catch (RemoteException e1) {
                e1.printStackTrace();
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
    };
    
    private long debugTime1 = 0;
    private long debugTime2 = 0;
    private long debugTime3 = 0;
    private ISpeedUpService mISpeedUpService = null;
    private SpeedUpServiceConnection mSpeedUpServiceConnection = new SpeedUpServiceConnection();
    
    /**
     * Results arrive here and are passed on to mHandler as messages, so the widget and toast work
     * runs on the thread whose looper mHandler was created with.
     */
    public ISpeedUpCallBack mISpeedUpCallBack = new SpeedUpCallbackAdapter() {

        @Override
        public void UpdateRunningProcessList(
                List<RunningProcessInfo> processlist, long availMem,
                int runningServiceCount) throws RemoteException {

            if (closeProcessStep == 0) { // 结束进程
                Log.d(TAG , "hs debug widget mem list:" + (currentTime() - debugTime2));
                debugTime3 = currentTime();
                mISpeedUpService.closeRunningProcess(null);
                closeProcessStep ++;
            } else if (closeProcessStep > 0) { //结束进程
                Log.d(TAG , "hs debug widget mem clean:" + (currentTime() - debugTime3));
                // For example, 1000 available at the start and 1300 now give a memDecrease of 300,
                // the amount shown as freed.
                memDecrease = availMem - memOld;
                mHandler.sendEmptyMessage(MSG_TOAST);
                long total = SysInfo.getTotalMemory();
                if (total > 0) {
                    // Computed in long before the cast; for example, total 4000 and availMem 1300
                    // give 270000 / 4000 = 67 as the target percent.
                    percentNew = (int) ((total - availMem) * 100L / total);
                }
                mHandler.sendEmptyMessage(PERCENT_UPDATE);
            }
        }

        @Override
        public void UpdateAppCacheList(List<AppCacheInfo> appCacheList)
                throws RemoteException {
            // This is the result of listAppCache. It only logs the elapsed time and counts as one
            // of the two MSG_TOAST messages.
            Log.d(TAG , "hs debug widget cache clean:" + (currentTime() - debugTime1));
            mHandler.sendEmptyMessage(MSG_TOAST);
        }
    };

    public void stopService() {
        // Restores the idle title before releasing the speed-up service, and an unregister failure
        // is ignored.
        setWidgetTitle(R.string.widget_title_1); // 动画复原
        if (mISpeedUpService != null) {
            try {
                mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
            } catch (Exception e) {
            }
        }
        try {
            // Unbinding is tried even before a connection arrives. Any exception is swallowed, and
            // stopSelf still runs.
            unbindService(mSpeedUpServiceConnection);
        } catch (Exception e) {
        }
        WidgetAnimService.this.stopSelf();
    }
}
