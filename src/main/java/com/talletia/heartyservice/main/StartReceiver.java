/*
 * On each broadcast, certain build variants apply the autorun setting. When the setting is on,
 * autorun is enabled and the broadcast is forwarded to TMSBootReceiver if the virus database
 * engine name matches. When it is off, autorun is disabled and the service is stopped. Every
 * broadcast then records its time in sBootTime and runs the network adjustment check.
 */
package com.talletia.heartyservice.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talletia.heartyservice.common.utils.AutoRunSwitch;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.net.NetTrafficUtils;

import pelmelix.common.TMSBootReceiver;

public class StartReceiver extends BroadcastReceiver {
    public static long sBootTime = 0L;
    private TMSBootReceiver mTMSBootReceiver = null;
    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d("StartReceiver", "onReceive___" + intent.getAction());
        if (XmlParseUtils.isCTCUVersion() || XmlParseUtils.isCMVersion() || XmlParseUtils.isForeignVersion()) {

            // A missing setting counts as true, so autorun is on by default.
            if (SettingUtils.getBooleanSetting(context, "hs_autorun_setting_flag", true)) {
                AutoRunSwitch.setAutoRun(context, true);
                if ("Tencent".equals(StandardInterfaceUtils.getVirusDBEngineName())) {
                    // Created once per receiver instance as an empty anonymous subclass, then
                    // reused.
                    if (null == mTMSBootReceiver) {
            			mTMSBootReceiver = new TMSBootReceiver() {
            				
            			};
            		}
            		mTMSBootReceiver.onReceive(context, intent);
                }
            } else {

                AutoRunSwitch.setAutoRun(context, false);
                AutoRunSwitch.stopHeartyService(context);

            }
        }
        // Set for every broadcast, whatever the build variant or setting.
        sBootTime = System.currentTimeMillis();
        NetTrafficUtils.getInstance(context).checkNetAjustWhenAppStart();
    }

}
