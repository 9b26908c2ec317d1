/*
 * Opens the system package installer for an APK URI, picking the intent form by platform level.
 */
package com.avast.android.common.packages;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public class PackageUtils {

    public static void startAndroidPackageInstaller(Context context, Uri appUri) {
        Intent intent;
        // ACTION_INSTALL_PACKAGE exists only from API 14 (Ice Cream Sandwich), so older releases
        // reach the installer activity by explicit component with ACTION_VIEW.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Older platforms: target the package installer activity directly.
            intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setComponent(new ComponentName("com.android.packageinstaller",
                    "com.android.packageinstaller.PackageInstallerActivity"));
        } else {
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        }

        intent.setDataAndType(appUri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the context may not be an Activity, and startActivity from
        // such a context throws without it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
