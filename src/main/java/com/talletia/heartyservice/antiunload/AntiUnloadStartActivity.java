package com.talletia.heartyservice.antiunload;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * Entry point that forwards to the privacy login for anti-unload by action string, then finishes
 * so it does not stay in the back stack.
 */
public class AntiUnloadStartActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        Intent intent = new Intent(
                "com.talletia.heartyservice.intent.action.startActivity.PRIVACY_LOGIN_ANTI_UNLOAD");
        startActivity(intent);
        finish();
    }
}
