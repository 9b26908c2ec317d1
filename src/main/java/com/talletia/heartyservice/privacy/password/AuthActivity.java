package com.talletia.heartyservice.privacy.password;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

/**
 * Sign-in step of a locked autofill response; the service sends no locked response, so it only
 * gives the sender and closes without a result.
 */
public class AuthActivity extends Activity {

    public static IntentSender getAuthIntentSenderForResponse(Context context) {
        Intent intent = new Intent(context, AuthActivity.class);
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender();
    }

    @Override
    protected void onResume() {
        super.onResume();
        finish();
    }
}
