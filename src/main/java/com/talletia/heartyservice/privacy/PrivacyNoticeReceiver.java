/*
 * Handles the automatic privacy-backup broadcast. When backup is supported, its notice is enabled,
 * and at least PrivacySetting.ONE_MONTH_MILLIS has passed since the last notice, it checks that
 * the privacy database opens and passes PrivacyModel.checkData. It then posts a notification that
 * opens the backup/restore activity and records the time.
 */
package com.talletia.heartyservice.privacy;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.indicator.Notifier;
import com.talletia.heartyservice.main.HeartyServiceApp;

public final class PrivacyNoticeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Log.i("PrivacySetting", "onReceive: intent == null");
            return;
        }

        final String action = intent.getAction();
        Log.i("PrivacySetting", "onReceive: action:" + action);

        // Any other action is logged and ignored.
        if ("com.talletia.heartyservice.PRIVACY_BACKUP_AUTO_NOTICE".equals(action)) {
            if (PrivacySetting.isPrivacyBackupSupport()
                    && PrivacySetting.isEnablePrivacyBackupNotice()) {
                long lastTime = PrivacySetting.getLastNoticeTime();
                long now = System.currentTimeMillis();
                // Math.abs lets a stored time lying more than a month in the future, for example
                // after a clock change, also trigger the notice.
                if ((Math.abs(now - lastTime) >= PrivacySetting.ONE_MONTH_MILLIS)) {
                    try {
                        // 这里调用getWritableDatabase方法，是为了检查数据库能否正常打开
                        if (!PrivacyModel.getInstance().checkData(PrivacyFacade.getPrivacySQLiteOpenHelper()
                                .getWritableDatabase(), null)) {
                            // Returning before setLastNoticeTime leaves the old time, so the next
                            // broadcast tries again.
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    context = context.getApplicationContext();
                    Intent i = new Intent(PrivacySetting.PRIVACY_BACKUP_RESTORE_ACTION);
                    // The "startType" extra tells the target activity to start in backup mode.
                    i.putExtra("startType", "backupPrivacy");
                    PendingIntent pi = PendingIntent.getActivity(
                            context, 0, i, PendingIntent.FLAG_IMMUTABLE);
                    Notifier.sendNotification(Notifier.buildNotification(pi,
                            context.getString(R.string.privacy_backup_notice),
                            context.getString(R.string.privacy_backup_notice_note),
                            R.drawable.privacy, R.drawable.notice_privacy), 256);
                    // The time is saved only after the notification is sent.
                    PrivacySetting.setLastNoticeTime(now);
                }
            }
        }
    }
}
