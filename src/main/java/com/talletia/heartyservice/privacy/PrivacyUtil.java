/*
 * Queries and updates fingerprint-lock state and a separate skyeye feature through content
 * providers, and holds a shared Observable for skyeye changes. Fingerprint state is a bitmask:
 * getFingerPrintState builds it from the providers' getType answers, and PrivacyModel supplies the
 * flag that getFingerPrintMonitorEnable and checkFingerPrintFlag test requested bits against. When
 * a requested bit is missing, a confirmation dialog lets the user link it. Accepting writes to the
 * provider through updateFingerPrintRelated and broadcasts FINGER_SETTING_CHANGED. The query
 * methods catch and log provider failures and report them as false, or as the bits gathered so
 * far.
 */
package com.talletia.heartyservice.privacy;

import android.app.Activity;
import com.talletia.mifavor.widget.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.DialogActivity;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.Observable;

public class PrivacyUtil {

    public static final String FINGER_PRINT_AUTHORITY = "com.talletia.fingerprints";

    public static final String FINGER_SETTING_CHANGED =
            "com.talletia.fingerprints.SETTING_CHANGED";

    public static final Uri FINGER_PRINT_NUMBER_CONTENT_URI =
            Uri.parse("content://" + FINGER_PRINT_AUTHORITY + "/fingerquery");

    public static final Uri FINGER_PRINT_PROGRAM_LOCK_CONTENT_URI =
            Uri.parse("content://" + FINGER_PRINT_AUTHORITY + "/application");

    public static final Uri FINGER_PRINT_PRIVACY_LOCK_CONTENT_URI =
            Uri.parse("content://" + FINGER_PRINT_AUTHORITY + "/zone");

    /**
     * The flags are distinct bits (1, 2 and 4) that are combined with |; 0 means fingerprint is
     * not ready.
     */
    public static final int FLAG_FINGER_PRINT_UNREADY = 0;
    public static final int FLAG_FINGER_PRINT_READY = 1 << 0;
    public static final int FLAG_FINGER_PRINT_READY_PRIVACY_CONNECT = 1 << 1;
    public static final int FLAG_FINGER_PRINT_READY_APPLICATION_CONNECT = 1 << 2;

    public static final int STATE_SMS_SERVICE_DATE_UNKNOWN = -1;
    public static final int STATE_SMS_SERVICE_DATE_INCLUDE = 0;
    public static final int STATE_SMS_SERVICE_DATE_EXCLUDE = 1;
    public static final String KEY_STATE_SMS_SERVICE_DATE = "privacy_state_sms_service_date";
    private static final String TAG = PrivacyUtil.class.getSimpleName();

    /**
     * A single instance is created at class load and returned by getSkyEyeObserver.
     */
    private static SkyEyeObserver skyEyeObserver = new SkyEyeObserver();

    public static boolean getFingerPrintMonitorEnable(int requestFlag) {
        if (PrivacyModel.getInstance().getFingerPrintMonitorServicing()) {
            int flag = PrivacyModel.getInstance().getFlagFingerPrint();
            // Any shared bit is enough. Request 2 with flag 3 gives 2&3 = 2, so true; request 4
            // with flag 3 gives 0, so false. The result is false whenever the model reports that
            // the monitor is not servicing.
            if ((requestFlag & flag) > 0) {
                return true;
            }
        }
        return false;
    }

    public static int getFingerPrintState() {
        int state = 0;
        ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();

        try {
            // getType is used as a yes/no channel, where an answer of "true" in any case counts as
            // yes. The privacy and application URIs are queried only after the number URI answers
            // yes, so the state is 0, 1, or 1 combined with 2 and/or 4. Three yes answers give 7.
            String fingerNumEnable = cr.getType(PrivacyUtil
                    .FINGER_PRINT_NUMBER_CONTENT_URI);

            Log.e(TAG, " fingerNumEnable = " + fingerNumEnable);


            if ("true".equalsIgnoreCase(fingerNumEnable)) {
                state |= FLAG_FINGER_PRINT_READY;

                String privacyLock = cr.getType(PrivacyUtil
                        .FINGER_PRINT_PRIVACY_LOCK_CONTENT_URI);
                Log.i(TAG, " privacyLock = " + privacyLock);

                if ("true".equalsIgnoreCase(privacyLock)) {
                    state |= FLAG_FINGER_PRINT_READY_PRIVACY_CONNECT;
                }

                String applicationLock = cr.getType(PrivacyUtil
                        .FINGER_PRINT_PROGRAM_LOCK_CONTENT_URI);
                Log.i(TAG, " applicationLock = " + applicationLock);

                if ("true".equalsIgnoreCase(applicationLock)) {
                    state |= FLAG_FINGER_PRINT_READY_APPLICATION_CONNECT;
                }
            }

        } catch (Exception e) {
            // An exception keeps the bits already set. If the application query throws after the
            // privacy query said yes, the result is 3.
            Log.e(TAG, " ERROR : e = " + e);
        }

        Log.e(TAG, " finger print state = " + state);

        return state;
    }

    public static void updateFingerPrintRelated(int flag) {
        ContentValues values = new ContentValues();
        values.put("isOpen", "true");

        ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
        // The privacy bit is checked first, so a flag of 6 (both bits) updates only the privacy
        // lock URI. A flag with neither bit writes nothing.
        if ((flag & PrivacyUtil.FLAG_FINGER_PRINT_READY_PRIVACY_CONNECT) > 0) {
            cr.update(PrivacyUtil.FINGER_PRINT_PRIVACY_LOCK_CONTENT_URI, values, null, null);
        } else if ((flag & PrivacyUtil.FLAG_FINGER_PRINT_READY_APPLICATION_CONNECT) > 0) {
            cr.update(PrivacyUtil.FINGER_PRINT_PROGRAM_LOCK_CONTENT_URI, values, null, null);
        }
    }

    public static void checkFingerPrintFlag(Activity activity, int requestFingerPrintFlag) {
        Log.e(TAG, "checkFingerPrintFlag() ");
        final int flag = PrivacyModel.getInstance().getFlagFingerPrint();
        // The dialog appears only when the requested bit is missing and the flag is nonzero. Flag
        // 1 with request 2 gives 2&1 = 0, so it shows. Flag 3 with request 2 shows nothing, and
        // flag 0 never shows it.
        if ((requestFingerPrintFlag & flag) == 0 && flag >= FLAG_FINGER_PRINT_READY) {
            showFingerPrintRelatedDialog(activity, requestFingerPrintFlag);


        }
    }

    private static void showFingerPrintRelatedDialog(final Activity activity, final int requestFingerPrintFlag) {
        Log.e(TAG, "showFingerPrintRelatedDialog() ");
        // A request exactly equal to the privacy-connect flag picks privacy_protect, and any other
        // request picks app_lock. The chosen text fills the format argument of the message.
        int i = requestFingerPrintFlag == PrivacyUtil
                .FLAG_FINGER_PRINT_READY_PRIVACY_CONNECT ? R
                .string.privacy_protect : R.string.app_lock;

        String arg = activity.getResources().getString(i);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.fingerprint_heartyservice_relate_dialog_title)
                .setMessage(
                        activity.getString(R.string.fingerprint_heartyservice_relate_dialog_content, arg))
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The provider is written before the broadcast, so a receiver of
                        // FINGER_SETTING_CHANGED that queries the provider can find the update.
                        updateFingerPrintRelated(requestFingerPrintFlag);
                        Intent intent = new Intent(PrivacyUtil.FINGER_SETTING_CHANGED);
                        activity.sendBroadcast(intent);

                        dialog.dismiss();
                    }
                }).
                        show();

        // The custom style is applied to the dialog returned by show(), after it is already
        // showing.
        DialogActivity.setCustomAlertDialogStyle(dialog);
    }

    public static boolean isDeviceWithFingerPrint() {
        boolean result = true;
        try {
            // getApplicationInfo throws when the package is unknown, and any exception makes the
            // result false. GET_UNINSTALLED_PACKAGES also matches a package that was uninstalled
            // but kept its data.
            ApplicationInfo applicationInfo = HeartyServiceApp.getDefault().getPackageManager()
                    .getApplicationInfo(
                            "com.talletia.fingerprints",
                            PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }

    public static boolean checkSkyeyeId(Context context) {
        boolean result = false;
        try {
            Uri checkedUrl = Uri.parse("content://com.talletia.skyeye_provider/skyeyeId");
            ContentResolver contentResolver = context.getContentResolver();

            String isExist = contentResolver.getType(checkedUrl);
            Log.i(TAG, "checkSkyeyeId==================>skyeye=" + isExist);
            // Only an exact, case-sensitive "true" counts, unlike the equalsIgnoreCase checks in
            // getFingerPrintState. A null answer or an exception gives false.
            if (null != isExist && isExist.equals("true")) {
                result = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "checkSkyeyeId==================>skyeye= fase" + e);

        }

        return result;
    }

    public static boolean checkUnlockApp(Context context) {
        boolean result = false;
        try {
            Uri checkedUrl = Uri.parse("content://com.talletia.skyeye_provider/unlockApp");
            ContentResolver contentResolver = context.getContentResolver();

            String isExist = contentResolver.getType(checkedUrl);
            Log.i(TAG, "checkUnlockApp==================>skyeye=" + isExist);
            // Same rule as checkSkyeyeId: only an exact "true" answer from the unlockApp URI gives
            // true.
            if (null != isExist && isExist.equals("true")) {
                result = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "checkUnlockApp==================>skyeye= fase" + e);

        }

        return result;
    }

    public static boolean isSkyEyeCanUse(Context context) {
        // && short-circuits, so the skyeyeId URI is queried only when the unlockApp URI answered
        // true.
        return checkUnlockApp(context) && checkSkyeyeId(context);
    }

    public static class SkyEyeObserver extends Observable {

        /**
         * Observable.setChanged is protected. Making it public lets holders of the shared instance
         * mark it changed, because notifyObservers does nothing until setChanged has been called.
         */
        @Override
        public void setChanged() {
            super.setChanged();
        }
    }

    public static SkyEyeObserver getSkyEyeObserver() {
        return skyEyeObserver;
    }

    public void setSkyEyeObserver(
            SkyEyeObserver skyEyeObserver) {
        // Although this is an instance method, it replaces the static shared field, so every later
        // getSkyEyeObserver caller gets the new object.
        PrivacyUtil.skyEyeObserver = skyEyeObserver;
    }
}
