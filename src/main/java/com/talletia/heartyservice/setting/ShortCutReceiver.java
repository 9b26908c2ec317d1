/*
 * Broadcast receiver whose onReceive ignores every intent it gets, so a delivered broadcast has no
 * effect.
 */
package com.talletia.heartyservice.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShortCutReceiver extends BroadcastReceiver {

    private static final String TAG = "ShortCutReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
