/*
 * Refreshes the battery notice through the NoticeProvider singleton on each broadcast received,
 * and keeps the receiving context.
 */
package com.talletia.heartyservice.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talletia.heartyservice.indicator.NoticeProvider;

public class RestartHeartyReceiver extends BroadcastReceiver {
    Context mContext;
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("", " restart ing ===============");
        NoticeProvider.getInstance().updateBatteryNotice();
        mContext = context;
     
    }

   

}
