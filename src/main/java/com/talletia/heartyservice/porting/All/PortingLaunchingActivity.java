/*
 * A trampoline activity. It copies the launching intent and points the copy at an activity class
 * that depends on the action and is named after the current virus-database engine. It then starts
 * that activity and closes itself.
 */
package com.talletia.heartyservice.porting.All;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;

public class PortingLaunchingActivity extends Activity {

    private static final String TAG = "PortingLaunchingActivity";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        // The clone keeps the caller's data and extras, so the target activity receives them
        // unchanged.
        Intent targetIntent = (Intent) intent.clone();
        try {
            String activityName = null;
            if (action.equals("com.talletia.heartyservice.intent.action.startActivity.VIRUS_SCANNER")) {
                activityName = "com.talletia.heartyservice.antivirus."
                        + StandardInterfaceUtils.getCurrentVirusDBEngine()
                                .getEngineName()
                        + ".ZTEVirusScanActivity";
            } else if (action
                    .equals("com.talletia.heartyservice.intent.action.startActivity.HARASSMENT_INTERCEPT")) {
                activityName = "com.talletia.heartyservice.intercept."
                        + StandardInterfaceUtils.getCurrentVirusDBEngine()
                                .getEngineName() + ".ZTEInterceptActivity";
            }
            // This clears the flags copied from the incoming intent, so they do not carry over to
            // the new launch.
            targetIntent.setFlags(0);
            targetIntent.setClassName("com.talletia.heartyservice", activityName);
            Log.d(TAG, "targetIntent is: " + targetIntent);
            startActivity(targetIntent);
        } catch (Exception e) {
            Log.e(TAG, "startActivity error, targetIntent is: " + targetIntent,
                    e);
        }
        // This runs whether or not the start succeeded, so this activity never stays open on
        // screen.
        finish();
    }
}
