package com.talletia.heartyservice.privacy.password;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

/**
 * Manual choice of a dataset; the service never asks for it (no pinned datasets), so it only
 * gives the sender and closes without a result.
 */
public class ManualActivity extends Activity {

    public static IntentSender getManualIntentSenderForResponse(Context context) {
        Intent intent = new Intent(context, ManualActivity.class);
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender();
    }

    @Override
    protected void onResume() {
        super.onResume();
        finish();
    }
}
