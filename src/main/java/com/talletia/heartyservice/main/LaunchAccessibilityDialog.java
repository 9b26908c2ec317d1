/*
 * Shows a dialog-style screen that sends the user to the system accessibility settings and
 * finishes once HeartyServiceApp reports its accessibility service running. The start button opens
 * settings. Each onResume, including the first one and the return from settings, runs the check
 * and closes the screen when it passes.
 */
package com.talletia.heartyservice.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.talletia.heartyservice.R;

public class LaunchAccessibilityDialog extends Activity {
    private static final String TAG = "LaunchAccessibilityDialog";

    @SuppressWarnings("unused")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_accessibility_dialog);
        // Outside touches must not close the prompt, so it can only go away through the service
        // check.
        getWindow().setCloseOnTouchOutside(false);
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAccessibilitySettingActivity();
            }
        });
    }

    @Override
    protected void onResume() {
        // close once the accessibility service is running
        HeartyServiceApp app = (HeartyServiceApp) getApplication();

        if (app.checkIfAccessibilityRunning()) {
            finish();
        }
        super.onResume();

    }

    /**
     * The back key is swallowed, so the screen is left through onResume finishing it once the
     * service runs.
     */
    @Override
    public void onBackPressed() {
    }

    private void startAccessibilitySettingActivity() {
        Intent settingIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        startActivity(settingIntent);
        // the dialog stays open; onResume closes it once the service runs
    }

}
