package com.talletia.heartyservice.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.talletia.heartyservice.antivirus.VirusScanUtils;
import com.talletia.heartyservice.examination.AutoCloseBackgroundProcessTask;
import com.talletia.heartyservice.examination.AutoExaminationTask;
import com.talletia.heartyservice.update.NewCheckUpdateTask;

/**
 * Runs the timed jobs of the settings (kinds 0 auto check, 1 virus scan, 2 app clearing, 3 auto
 * update): the one whose alarm sent its kind, and any whose period has passed, each when its option
 * is on. The job's timer then starts its next period.
 */
public class ServiceTimerStartReceiver extends BroadcastReceiver {
    public static final String TAG = "ServiceTimerStartReceiver";
    public static final String EXTRA_KIND = "timer_kind";
    private static final String[] OPTIONS = { "hs_auto_check", "hs_virus_scan", "hs_clear_app", "hs_auto_update" };

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "time start ing ===============");
        int alarmKind = intent.getIntExtra(EXTRA_KIND, -1);
        for (int kind = 0; kind < OPTIONS.length; kind++) {
            if (kind != alarmKind && !HeartyServiceApp.isTimerDue(kind)) {
                continue;
            }
            if (HeartyServiceApp.isOptionEnabled(OPTIONS[kind])) {
                runJob(context.getApplicationContext(), kind);
            }
            HeartyServiceApp.setSettingTimer(context.getApplicationContext(), kind);
        }
    }

    private static void runJob(Context context, int kind) {
        Log.i(TAG, "timed job " + kind);
        switch (kind) {
        case 0:
            new AutoExaminationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            break;
        case 1:
            VirusScanUtils.startScanService(VirusScanUtils.getAllInstalledApp());
            break;
        case 2:
            new AutoCloseBackgroundProcessTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            break;
        default:
            new NewCheckUpdateTask(context, NewCheckUpdateTask.ModeHeartyService, 0)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            break;
        }
    }
}
