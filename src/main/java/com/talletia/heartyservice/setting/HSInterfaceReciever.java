/*
 * Handles two broadcast actions from other components. One turns lock-screen cleaning on or off,
 * and the other adds or removes a package from the StratigyParser whitelist.
 */
package com.talletia.heartyservice.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talletia.heartyservice.common.utils.AutoRunSwitch;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.strategy.StratigyParser;

public class HSInterfaceReciever extends BroadcastReceiver {
    private static final String TAG = "HSInterfaceReciever";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is logged and ignored.
        if (intent == null) {
            Log.i(TAG, "onReceive: intent == null");
            return;
        }
        String action = intent.getAction();
        Log.i(TAG, "onReceive: action:" + action);
        if ("com.talletia.heartyservice.intent.action.SET_LOCK_SCREEN_CLEAN".equals(action)) {
        	// Nothing changes unless the enable extra is present. Enabling also turns auto-run on
        	// and stores a delay of 10; disabling stores a delay of -1.
        	if (intent.hasExtra("enable")) {
        		boolean enable = intent.getBooleanExtra("enable", false);
        		HeartyServiceApp.setOption("hs_lock_screen_clean", enable);
        		if (enable) {
        			AutoRunSwitch.setAutoRun(HeartyServiceApp.getDefault(), true);
        			SettingUtils.putIntSetting(context, "lock_screen_clean_delay", 10);
        		} else {
					SettingUtils.putIntSetting(context, "lock_screen_clean_delay", -1);
        		}
        	}
        }  else if ("com.talletia.heartyservice.intent.action.SET_APP_WHITE_LIST".equals(action)) {
            // Nothing changes without the flag extra. The flag defaults to true, so it adds when
            // in doubt, and pkg is null if its extra is missing.
            if (intent.hasExtra("flag")) {  
                boolean flag = intent.getBooleanExtra("flag", true);
                String pkg = intent.getStringExtra("pkg");
                if (flag) {
                    StratigyParser.getInstance().addWhiteApp(pkg);
                } else {
                    StratigyParser.getInstance().removeWhiteApp(pkg);
                }
           }
        }
    }
}
