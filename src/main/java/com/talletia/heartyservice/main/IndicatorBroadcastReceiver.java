/*
 * Handles notification clicks by first collapsing the status bar. It then either forwards the
 * click to Notifier, or cancels a notification and may start the ACTION_START activity.
 */
package com.talletia.heartyservice.main;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.indicator.Notifier;

public class IndicatorBroadcastReceiver extends BroadcastReceiver {

    private static final String ACTION_START = "com.talletia.heartyservice.intent.action.startActivity.EXAMINATION";

    @Override
    public void onReceive(Context mContext, Intent intent) {
        Log.e("20140428", "intent:" + intent.getAction());
        NotificationManager mNotificationManager = (NotificationManager) HeartyServiceApp.getDefault()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notifier mNotifier = Notifier.getInstance();
        // 关闭系统的状态栏
        StandardInterfaceUtils.collapseStatusBar();
        // An id of 0, which is also the default when the extra is missing, sends the click to
        // Notifier with the notification_key and notification_extra extras. A positive id cancels
        // that notification. A negative id does nothing beyond collapsing the status bar.
        int id = intent.getIntExtra("click_notification_id_key", 0);
        if (id == 0) {
            mNotifier.dispatchClickEvent(
                    intent.getIntExtra("notification_key", 0),
                    intent.getStringExtra("notification_extra"));
        } else if (id > 0) {
            mNotificationManager.cancel(id);
            boolean startExam = intent.getBooleanExtra("start_exam",
                    false);
            if (startExam) {
                Intent i = new Intent(ACTION_START);
                // NEW_TASK is needed because a receiver's context is not an Activity. CLEAR_TOP
                // removes activities above an existing instance instead of stacking another one.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(i);
            }
        }
    }
}
