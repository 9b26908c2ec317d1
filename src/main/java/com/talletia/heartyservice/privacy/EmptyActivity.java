/*
 * An Activity that requests sensor-driven orientation and calls finish inside onCreate, so
 * launching it shows no lasting screen.
 */
package com.talletia.heartyservice.privacy;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

public class EmptyActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        finish();
    }
}
