/*
 * Broadcast receiver that shows the send_correction_sms_failed toast when a SENT_SMS_ACTION
 * broadcast arrives with any result code other than RESULT_OK. Other actions, and successful
 * sends, produce no feedback.
 */
package com.talletia.heartyservice.net;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.talletia.heartyservice.R;

public class SendSMSBroadcastDispatcher extends BroadcastReceiver {
    private static final String TAG = "TrafficCorrection";
    /**
     * The sender's Intent must use this exact action; any other action is ignored.
     */
    public static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "action=" + action);
        if (!TextUtils.isEmpty(action) && SENT_SMS_ACTION.equals(action)) {
            // getResultCode gives the result set on this broadcast; Activity.RESULT_OK means the
            // send succeeded, and every other code shows the toast.
            if (Activity.RESULT_OK != getResultCode()) {
                Toast.makeText(context, R.string.send_correction_sms_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
