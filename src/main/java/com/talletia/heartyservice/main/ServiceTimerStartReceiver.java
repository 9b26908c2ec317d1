package com.talletia.heartyservice.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ServiceTimerStartReceiver extends BroadcastReceiver {
    public static final String TAG = "ServiceTimerStartReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "time start ing ===============");
    }
}
