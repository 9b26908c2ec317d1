/*
 * Forwards package broadcasts about other apps to AntivirusService, passing the package name and a
 * numeric command chosen by the action: 25 for added, 26 for changed or replaced, 27 for removed.
 * A broadcast about this app itself, one with an empty package name, or one with any other action
 * starts nothing.
 */
package com.talletia.heartyservice.antivirus.Avast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PackageAddReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("porting", "PackageAddReceiver-onReceive()!");
		// The package name is the scheme-specific part of the data URI, so package:com.example.app
		// gives com.example.app. The intent must carry data.
		String packageName = intent.getData().getSchemeSpecificPart();
		if (packageName == null || packageName.length() == 0) {
			// they sent us a bad intent
			return;
		}
		// The comparison with this app's own package name ignores case.
		if (packageName.equalsIgnoreCase(context.getPackageName())) {
			// if same as our self then don't call
		} else {
			// construct the intent and start AntivirusService directly
			Intent PackageIntent = new Intent();
			PackageIntent.setClass(context, AntivirusService.class);
			PackageIntent.putExtra("packageName", packageName);
            if("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())){
        		PackageIntent.putExtra("command", 25);
            	context.startService(PackageIntent);
            }else if("android.intent.action.PACKAGE_CHANGED".equals(intent.getAction())
            		||"android.intent.action.PACKAGE_REPLACED".equals(intent.getAction())){
        		PackageIntent.putExtra("command", 26);
            	context.startService(PackageIntent);

        	}else if("android.intent.action.PACKAGE_REMOVED".equals(intent.getAction())){
        		PackageIntent.putExtra("command", 27);
            	context.startService(PackageIntent);
        	}
		}
	}

}
