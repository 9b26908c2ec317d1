/*
 * Sends each broadcast it receives on to a receiver picked at run time from the engine that
 * StandardInterfaceUtils reports as current. The delegate is created by reflection and takes over
 * this receiver's pending result.
 */
package com.talletia.heartyservice.porting.All;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;

/**
 * Delegates to com.talletia.heartyservice.antivirus.<engineName>.PackageAddReceiver. Each engine must
 * supply that class with a public no-argument constructor.
 */
public class PortingPackageAddReceiver extends BroadcastReceiver {
    private static final String TAG = "PortingPackageAddReceiver";

    public PortingPackageAddReceiver() {
    }

    // Forwards the broadcast to the current engine's PackageAddReceiver
    @Override
    public void onReceive(Context context, Intent intent) {
        // Declared outside the try so the catch can log whichever class name was being tried.
        String receiverName = "";
        try {
            String engineName = StandardInterfaceUtils.getCurrentVirusDBEngine().getEngineName();
            receiverName = "com.talletia.heartyservice.antivirus." + engineName + ".PackageAddReceiver";
            Class<?> pkgAddReceiverClazz = context.getClassLoader().loadClass(receiverName);
            BroadcastReceiver pkgAddReceiver = (BroadcastReceiver) pkgAddReceiverClazz.newInstance();
            Log.d(TAG, "receiverName is: " + receiverName);
            // This hands the delegate this broadcast's pending result, so calls such as goAsync
            // act on the live broadcast.
            pkgAddReceiver.setPendingResult(getPendingResult());
            pkgAddReceiver.onReceive(context, intent);
        } catch (Exception e) {
            // Every failure is logged and swallowed, and the broadcast goes unhandled. This covers
            // a missing engine, a class that is absent or not a BroadcastReceiver, and an
            // exception thrown inside the delegate.
            Log.e(TAG, "Can't load PackageAddReceiver class:" + receiverName, e);
        }
    }
    
}
