/*
 * Static helpers that ask the PackageManager about installed packages, start activities for
 * installed apps or view links, and render protobuf client parameters as a single readable line
 * for logging. The class holds no state and cannot be instantiated.
 */
package com.avast.android.offerwall.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.avast.android.offerwall.internal.proto.OfferwallProto;

import java.util.Iterator;

public final class Util {

    /**
     * Checks existence of an application via a package.
     */
    public static boolean isApplicationInstalled(Context context, String packageName) {
        // A null or empty package name counts as not installed, and the PackageManager is never
        // asked.
        boolean result = false;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                // Only whether the lookup succeeds matters. NameNotFoundException means the
                // package is absent; it is swallowed, so the result stays false.
                packageManager.getPackageInfo(packageName, 0);
                result = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return result;
    }

    /**
     * Try to start an Application via a package.
     */
    public static void launchApplication(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // Returns null when the package is missing or has no launcher activity, and nothing is
        // started in that case.
        Intent installedPackageIntent = packageManager.getLaunchIntentForPackage(packageName);
        if (installedPackageIntent != null) {
            context.startActivity(installedPackageIntent);
        }
    }

    private Util() {
    }

    public static void openGooglePlay(Context context, String url) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-activity context start the activity. CLEAR_TOP closes activities
        // above an existing instance of the target in its task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The url is not validated. startActivity throws ActivityNotFoundException when no app
        // handles it.
        i.setData(Uri.parse(url));
        context.startActivity(i);
    }

    public static String clientParamsToString(OfferwallProto.ClientParameters params) {
        StringBuilder sb = new StringBuilder();
        // Each field is written as "Name: value", comma-separated inside braces, in a fixed order.
        sb.append("{ ActionType: " + params.getActionType());
        sb.append(", Element: " + params.getElement());
        sb.append(", ActualTimestamp: " + params.getActualTimestamp());
        sb.append(", Product: " + params.getProduct());
        sb.append(", MobilePartnerID: " + params.getMobilePartnerID());
        sb.append(", ApplicationId: " + params.getApplicationId());
        sb.append(", GoogleAccount: " + params.getGoogleAccount());
        sb.append(", AndroidHardwareId: " + params.getAndroidHardwareId());
        sb.append(", AmsGuid: " + params.getAmsGuid());
        sb.append(", LicenseType: " + params.getLicenseType());
        sb.append(", ProgramLanguageIsoCode: " + params.getProgramLanguageIsoCode());
        sb.append(", InternalVersion:" + params.getInternalVersion());
        sb.append(", MarketingVersion: " + params.getMarketingVersion());
        sb.append(", OfferwallVersion: " + params.getOfferwallVersion());
        sb.append(", DeviceType: " + params.getDeviceType());
        sb.append(", GoogleAdvertisingId: " + params.getGoogleAdvertisingId());
        sb.append(", GoogleAdvertisingLimitedTrackingEnabled: " + params.getGoogleAdvertisingLimitedTrackingEnabled());
        sb.append(", MobileCarries: " + params.getMobileCarrier());
        sb.append(", DeviceManufacturer: " + params.getDeviceManufacturer());
        sb.append(", Device model: " + params.getDeviceModel());
        sb.append(", ScreenDpi: " + params.getScreenDpi());

        sb.append(", InstalledPackagedNames: [");
        // Joins the package names with ", " and leaves no trailing separator. For example,
        // packages a and b produce "InstalledPackagedNames: [a, b] }", and an empty list produces
        // "[] }".
        Iterator<String> pkgIter = params.getInstalledAndroidPackagesList().iterator();
        while (pkgIter.hasNext()) {
            sb.append(pkgIter.next());
            if (pkgIter.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append("] }");

        return sb.toString();
    }
}
