package com.talletia.heartyservice.main;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import org.robolectric.Shadows;

import java.util.Collections;

/**
 * The app as it starts in its ":ui" process: Robolectric runs one process named after the
 * package, so the process list HeartyServiceApp reads is given the UI process's name first.
 * Screens' tests and the start run with @Config(application = UiProcessApp.class).
 */
public class UiProcessApp extends HeartyServiceApp {
    @Override
    protected void attachBaseContext(Context base) {
        // HeartyServiceApp reads its process type while attaching; the process runs the app's package
        ActivityManager am = (ActivityManager) base.getSystemService(Context.ACTIVITY_SERVICE);
        Shadows.shadowOf(am).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo("com.talletia.heartyservice:ui", Process.myPid(),
                        new String[] {base.getPackageName()})));
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // ServiceCommandReceiver runs in the service process on a device, not beside the screens
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper
                : Shadows.shadowOf(this).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof ServiceCommandReceiver) {
                unregisterReceiver(wrapper.broadcastReceiver);
            }
        }
        // binding the speed-up service, which runs beside the screens, hands its binder to them
        Shadows.shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                new android.content.Intent("com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE")
                        .setPackage(getPackageName()),
                new android.content.ComponentName(this, com.talletia.heartyservice.speedup.SpeedUpService.class),
                org.robolectric.Robolectric.buildService(com.talletia.heartyservice.speedup.SpeedUpService.class)
                        .create().get().onBind(null));
        // the phone has no face-verify service: binding it fails, as on a device without one
        Shadows.shadowOf(this).declareComponentUnbindable(
                new android.content.ComponentName("com.talletia.faceverify", "com.talletia.faceverify.FaceVerifyService"));
        // and binding the resource monitor's local service hands its binder, as in one process
        Shadows.shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                new android.content.Intent("com.talletia.heartyservice.action.startService.EmmageeService")
                        .setPackage(getPackageName()),
                new android.content.ComponentName(this, com.talletia.heartyservice.speedup.monitor.EmmageeService.class),
                org.robolectric.Robolectric.buildService(com.talletia.heartyservice.speedup.monitor.EmmageeService.class)
                        .create().get().onBind(null));
    }
}
