/*
 * Switches VIP mode in the current virus database engine and records the state as 1 or 0 in the
 * system setting "vipmode_settings", which the query reads back.
 */
package com.talletia.heartyservice.intercept.Common;

import android.content.Context;
import android.provider.Settings;

import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.porting.All.VirusDBEngine;

public class VipModeUtils {
    public static void turnOnVipMode(Context context){
        VirusDBEngine engine = StandardInterfaceUtils.getCurrentVirusDBEngine();
        engine.turnOnVipMode();
        // Written only after the engine call returns.
        Settings.System.putInt(context.getContentResolver(), 
                "vipmode_settings", 1);
    }
    public static void turnOffVipMode(Context context){
        VirusDBEngine engine = StandardInterfaceUtils.getCurrentVirusDBEngine();
        engine.turnOffVipMode();
        Settings.System.putInt(context.getContentResolver(), 
                "vipmode_settings", 0);
    }
    public static boolean isVipModeOn(Context context){
        // A missing setting defaults to 0, and any value but 1 counts as off.
        return Settings.System.getInt(context.getContentResolver(), "vipmode_settings", 0) == 1;
    }
}
