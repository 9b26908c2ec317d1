/*
 * Accepts broadcast intents and takes no action on them, since onReceive has an empty body.
 */
package com.talletia.heartyservice.antivirus.Tencent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageAddReceiver extends BroadcastReceiver {

    /**
     * Android creates receivers through a public no-argument constructor.
     */
    public PackageAddReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
