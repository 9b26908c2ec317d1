/*
 * Forwards to the privacy login screen for app lock through an action intent, copying the
 * fromCardView flag (default false) and setting requestFingerPrintType to 4. It then finishes so
 * it does not stay in the back stack.
 */
package com.talletia.heartyservice.privacy;

import android.content.Intent;
import android.os.Bundle;

import com.talletia.mifavor.widget.ActivityHTS;

public class AppLockStartActivity extends ActivityHTS {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent("com.talletia.heartyservice.intent.action.startActivity.PRIVACY_LOGIN_APP_LOCK");
        intent.putExtra("fromCardView", getIntent().getBooleanExtra("fromCardView", false));
        intent.putExtra("requestFingerPrintType", 4);
        startActivity(intent);
        finish();
    }
}
