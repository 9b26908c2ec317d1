/*
 * Forwards install, change or replace, and removal events for other apps to AntivirusService as
 * start commands 25, 26 and 27, with the package name as an extra.
 */
package com.talletia.heartyservice.antivirus.JallaRen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PackageAddReceiver  extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("porting", "PackageAddReceiver-onReceive()!");
        // The name is the scheme-specific part of the data URI; for example,
        // package:com.example.app gives com.example.app.
        String packageName = intent.getData().getSchemeSpecificPart();
        if (packageName == null || packageName.length() == 0 ) {
            return;
        }
        // Events about this app itself are dropped, compared case-insensitively.
        if(!packageName.equalsIgnoreCase(context.getPackageName ())){
            Intent PackageIntent = new Intent();
            PackageIntent.setClass(context, AntivirusService.class);
            PackageIntent.putExtra("packageName", packageName);
            // For any other action the intent is built but no service is started.
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                PackageIntent.putExtra(AntivirusService.COMMAND, 25);
                context.startService(PackageIntent);
            }else if (Intent.ACTION_PACKAGE_CHANGED.equals(intent.getAction())||Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
                PackageIntent.putExtra(AntivirusService.COMMAND, 26);
                context.startService(PackageIntent);
            }else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                PackageIntent.putExtra(AntivirusService.COMMAND, 27);
                context.startService(PackageIntent);
            }
        }
    }
}
