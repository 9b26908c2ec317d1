/*
 * Reads a subscription id and a dialog flag from its launch intent and sends the user to one of
 * two places. With the flag set, it passes the id in a bundle to AppUtils.showAdjDialog and
 * finishes at once. Otherwise it starts SimInfoSettingActivity for that id.
 */
package com.talletia.heartyservice.appwidget;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.net.SimInfoSettingActivity;

public class TrafficAdjustActivity extends Activity{
    private static final String TAG = "TrafficAdjustActivity";

    /**
     * Stays -1 when the intent has no subscription extra, and is passed on unchanged.
     */
    private int subscription = -1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscription = getIntent().getIntExtra("subscription",-1);
        boolean showDialog = getIntent().getBooleanExtra("show_adj_dialog",false);

        if (showDialog) {
            Bundle bundle = new Bundle();
            bundle.putInt("subscription",subscription);
            AppUtils.showAdjDialog(TrafficAdjustActivity.this, bundle);
            // Finishes right after asking for the dialog, so this activity leaves no screen of its
            // own behind.
            finish();
        } else {
            SimInfoSettingActivity.startSelf(subscription,this,true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "devuser debug TrafficAdjustActivity onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "devuser debug TrafficAdjustActivity onPause");
    }
}
