/*
 * Handles two broadcast actions: the system boot broadcast is re-sent as the app's own boot
 * action, limited to this package, after which the process ends itself, while the first-boot
 * analytics action queues one background task that reports the current settings of several
 * features. A null intent, or any other action, does nothing.
 */
package com.talletia.heartyservice.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talletia.heartyservice.apksmanager.AppFrozenManager;
import com.talletia.heartyservice.clear.ClearUtils;
import com.talletia.heartyservice.common.utils.ThreadPoolUtil;
import com.talletia.heartyservice.intercept.Tencent.InterceptUtils;
import com.talletia.heartyservice.net.NetTrafficContoler;
import com.talletia.heartyservice.net.NetTrafficUtils;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;

public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	Log.i("boot","Jason BootCompleteReceiver In ");
        if (intent != null) {
            String action = intent.getAction();
            Intent loadRuningApp = null;
            // Relays the system's boot as the app's own action to the service process, then ends
            // this process. Nothing placed after killProcess in this branch would run.
            if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(action)) {
                // setPackage keeps the relayed broadcast inside this app, so only its own
                // receivers get it.
                loadRuningApp = new Intent("com.talletia.heartyservice.intent.action.BOOT_COMPLETED")
                        .setPackage(context.getPackageName());
                context.sendBroadcast(loadRuningApp);
                android.os.Process.killProcess(android.os.Process.myPid());
            } else if("com.talletia.analytics.action.FIRST_BOOT".equalsIgnoreCase(action)) {
            	// The reports run as one task handed to the shared ThreadPoolUtil pool rather than
            	// on the thread that called onReceive.
            	ThreadPoolUtil.getInstance().executeRunnable(new Runnable(){
					@Override
					public void run() {
						// A single try covers every call, so an exception in one report skips all
						// reports after it; its trace is printed and the task ends.
						try {
							AppFrozenManager.getInstance().trackEventFrozenOption();
							InterceptUtils.getInstance().trackEventStatus();
							InterceptUtils.getInstance().trackEventForBlockNotify();
							InterceptUtils.getInstance().trackEventCallInterceptMode();
							InterceptUtils.getInstance().trackEventSMSInterceptMode();
							NetTrafficContoler.getInstance().trackEventNetTrafficControlOnlyClosed();
							NetTrafficContoler.getInstance().trackEventNetTrafficControlForAll();
							ClearUtils.sendJunkAlertTrack();
							ClearUtils.sendAutoUpdateClearLibTrack();
							SpeedupSettingUtils.sendAcceleratorSettingTrack();
							NetTrafficUtils.sendPackageManualSettingTrack(context);
							NetTrafficUtils.sendRealtimeStatusTrack(context);
							NetTrafficUtils.sendSetFlowIdleStatus(context);
						} catch(Exception e) {
							e.printStackTrace();
						}
					} 
            	});
            }
        }
    }
}
