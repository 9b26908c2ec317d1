/*
 * Broadcast receiver for two actions. The first switches lock-screen cleaning on (default switch
 * value plus a delay of 3) or off in the "settings" preferences. The second adds a package to, or
 * removes it from, the StratigyParser white list. An intent that lacks the required extra, or
 * carries any other action, changes nothing.
 */
package com.talletia.heartyservice.speedup.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.strategy.StratigyParser;

public class HSInterfaceReciever extends BroadcastReceiver {
    private static final String TAG = "HSInterfaceReciever";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Log.i(TAG, "onReceive: intent == null");
        } else {
            String action = intent.getAction();
            Log.i(TAG, "onReceive: action:" + action);
            // Fetched for every non-null intent, even though only the lock-screen action uses it.
            SharedPreferences sp = SettingUtils.getSharedPreferences("settings");  
            if("com.talletia.heartyservice.intent.action.SET_LOCK_SCREEN_CLEAN".equals(action)) {
                if(intent.hasExtra("enable")) {
                    boolean enable = intent.getBooleanExtra("enable", false);
                    Log.i(TAG, " 2 onReceive: enable:" + enable);
                    if (enable) {
                        SettingUtils.putIntSetting(sp, "lock_screen_clean_switch", SpeedUpIntent.LOCK_SWITCH_DEFAULT);
                        SettingUtils.putIntSetting(sp, "lock_screen_clean_delay", 3); 
                    } else {
                        // Disabling writes only the switch, so the last stored delay stays as it
                        // was.
                        SettingUtils.putIntSetting(sp, "lock_screen_clean_switch", 0);
                    }
                } 
            } else if("com.talletia.heartyservice.intent.action.SET_APP_WHITE_LIST".equals(action)) {
                if(intent.hasExtra("flag")) {
                    // The default true is never used, because hasExtra has already confirmed the
                    // extra. The pkg value may be null if that extra is absent, and it is passed
                    // on unchanged.
                    boolean flag = intent.getBooleanExtra("flag", true);
                    String pkg = intent.getStringExtra("pkg");
                    Log.i(TAG, " 3 onReceive: pkg:" + pkg +", flag=" + flag); 
                    if(flag) {
                        StratigyParser.getInstance().addWhiteApp(pkg);
                    } else {
                        StratigyParser.getInstance().removeWhiteApp(pkg);
                    }
                }
            }
        }
    }
}
