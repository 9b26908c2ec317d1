/*
 * Hosts the privacy settings screen and keeps privacy options in the app-wide "settings"
 * SharedPreferences file. The activity only places a PrivacySettingsFragment in its blank layout.
 * The static helpers read and write preferences through HeartyServiceApp.getDefault(), so they can
 * be called without an activity. The disguise password and its enable flag work as a pair: set,
 * checked and reset together, with loadLastDisguise migrating older values into the pair. The
 * fingerprint password goes through DesUtils on both write and read.
 */
package com.talletia.heartyservice.privacy;

import androidx.fragment.app.FragmentTransaction;

import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.DesUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

public class PrivacySetting extends ZTEMiFavorFragmentActivity {
    /**
     * Public keys into the "settings" file, so other classes can read the same entries that these
     * helpers write.
     */
    public static final String PREF_PRIVACY_DISGUISE_PASSWORD = "privacy_disguise_password";
    public static final String PREF_PRIVACY_DISGUISE_ENABLE = "privacy_disguise_enable";
    public static final String PREF_PRIVACY_NOTIFICATION_ENABLE = "privacy_notification_enable";
    public static final String PREF_PRIVACY_ENTER_NAME = "privacy_enter_name";
    public static final String PREF_PRIVACY_PATTERN_VIBRATE = "privacy_pattern_vibrate";
    public static final String PREF_PRIVACY_PATTERN_SHOW_TRACK = "privacy_pattern_show_track";
    /**
     * Key for the fingerprint password as returned by DesUtils.encrypt; only the two fingerprint
     * helpers below use it.
     */
    private static final String PREF_PRAVACY_FINGER_PRINT_PASSWORD = "finger_print_verify";
    public static final String PRIVACY_PATTERN_FEEDBACK = "privacy_pattern_feedback";
    public static final String PRIVACY_BACKUP = "privacy_backup";
    public static final String PRIVACY_RESTORE = "privacy_restore";
    private static final String TAG = "PrivacySetting";
    public static final String PRIVACY_BACKUP_NOTICE = "privacy_backup_notice";
    public static final String PRIVACY_BACKUP_LAST_NOTICE_TIME = "privacy_backup_last_notice_time";
    /**
     * 30*24*60*60 is 2,592,000 as an int, and the 1000L factor promotes the product to long,
     * giving 2,592,000,000. Plain int math would overflow, since the result exceeds
     * Integer.MAX_VALUE (2,147,483,647).
     */
    public static final long ONE_MONTH_MILLIS = 30 * 24 * 60 * 60 * 1000L; // one month
    /**
     * Intent action probed by isPrivacyBackupSupport to see whether any installed activity handles
     * it.
     */
    public static final String PRIVACY_BACKUP_RESTORE_ACTION = "com.talletia.backup.action.privacy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the fragment transaction so that the R.id.content container
        // exists when the fragment is attached.
        setContentView(R.layout.common_blank_content);

        initActionBar(getString(R.string.privacy_setting), null);

        // The fragment manager restores the existing fragment on recreation.
        if (savedInstanceState != null) {
            return;
        }

        // Display the fragment as the main content.
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.add(R.id.content, new PrivacySettingsFragment());
        transaction.commit();
    }

    public void handleClickEvent(View v) {

    }

    // Moves disguise settings from the legacy preference file into "settings".
    public static void loadLastDisguise() {

        Context context = HeartyServiceApp.getDefault();
        SharedPreferences disguisePref = context.getSharedPreferences(
                "privacy_disguise",
                Context.MODE_PRIVATE);

        // A null or empty legacy password skips the whole migration and leaves the legacy file
        // untouched.
        String pss = disguisePref.getString("password", null);
        if (!TextUtils.isEmpty(pss)) {
            SharedPreferences settingsPref = context.getSharedPreferences(
                    "settings", Context.MODE_PRIVATE);
            // Copies the values only when "settings" has neither key, so a disguise already set in
            // the new file is never overwritten.
            if (!settingsPref.contains(PREF_PRIVACY_DISGUISE_ENABLE)
                    && !settingsPref.contains(PREF_PRIVACY_DISGUISE_PASSWORD)) {
                settingsPref
                        .edit()
                        .putBoolean(
                                PREF_PRIVACY_DISGUISE_ENABLE,
                                disguisePref
                                        .getBoolean(
                                                "enable",
                                                false))
                        .putString(PREF_PRIVACY_DISGUISE_PASSWORD, pss).commit();
            }

            // clear
            disguisePref.edit().clear().commit();
        }
    }

    /**
     * Returns true only when disguise is enabled, a non-empty password is stored, and it equals
     * the argument. For example, a stored "" with an argument of "" gives false, and so does any
     * match while the enable flag is false.
     */
    public static boolean checkDisguise(String password) {
        boolean result = false;

        Context context = HeartyServiceApp.getDefault();

        SharedPreferences pref = context.getSharedPreferences("settings",
                Context.MODE_PRIVATE);
        boolean enable = pref.getBoolean(PREF_PRIVACY_DISGUISE_ENABLE, false);
        if (enable) {
            String disguisePassword = pref.getString(
                    PREF_PRIVACY_DISGUISE_PASSWORD, "");
            if (!TextUtils.isEmpty(disguisePassword)
                    && disguisePassword.equals(password)) {
                result = true;
            }
        }

        return result;
    }


    public static void setFingerPrintVerifyPassword(String password) {
        Context context = HeartyServiceApp.getDefault();
        SharedPreferences pref = context.getSharedPreferences("settings",
                Context.MODE_PRIVATE);
        // The password is encrypted before storing, and getFingerPrintVerifyPassword decrypts it,
        // so callers always deal in plain values.
        String encryptPass = DesUtils.encrypt(password);
        pref.edit().putString(PREF_PRAVACY_FINGER_PRINT_PASSWORD, encryptPass).commit();
    }

    public static String getFingerPrintVerifyPassword() {
        Context context = HeartyServiceApp.getDefault();
        SharedPreferences pref = context.getSharedPreferences("settings",
                Context.MODE_PRIVATE);
        // When nothing is stored, the empty default is handed to DesUtils.decrypt as is.
        String password = pref.getString(PREF_PRAVACY_FINGER_PRINT_PASSWORD, "");
        String decryptPass = DesUtils.decrypt(password);
        return decryptPass;
    }

    public static void setDisguisePassword(String password) {
        Context context = HeartyServiceApp.getDefault();
        SharedPreferences pref = context.getSharedPreferences("settings",
                Context.MODE_PRIVATE);
        // The password is written even when empty, and then disguise is enabled as well, in two
        // separate commits.
        pref.edit().putString(PREF_PRIVACY_DISGUISE_PASSWORD, password)
                .commit();

        // enable
        if (!pref.getBoolean(PREF_PRIVACY_DISGUISE_ENABLE, false)) {
            pref.edit().putBoolean(PREF_PRIVACY_DISGUISE_ENABLE, true).commit();
        }
    }

    /**
     * Checks only the stored password, not the enable flag, so this can return true while
     * checkDisguise rejects every input.
     */
    public static boolean hasDisguisePassword() {
        Context context = HeartyServiceApp.getDefault();
        SharedPreferences pref = context.getSharedPreferences("settings",
                Context.MODE_PRIVATE);
        String pss = pref.getString(PREF_PRIVACY_DISGUISE_PASSWORD, "");

        return !TextUtils.isEmpty(pss);
    }

    public static boolean isEnableNotification() {
        Context context = HeartyServiceApp.getDefault();
        SharedPreferences pref = context.getSharedPreferences("settings",
                Context.MODE_PRIVATE);
        // Defaults to true, so notifications count as enabled until the user turns them off.
        return pref.getBoolean(PREF_PRIVACY_NOTIFICATION_ENABLE, true);
    }

    public static boolean isPrivacyBackupSupport() {
        Context context = HeartyServiceApp.getDefault();
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(PRIVACY_BACKUP_RESTORE_ACTION);
        // resolveActivity with flags 0 returns null when no activity matches the action, which
        // means backup is unsupported.
        if (pm.resolveActivity(intent, 0) != null) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isEnablePrivacyBackupNotice() {
        // Without an RSA key pair the notice is always off, whatever the stored preference says.
        if (PrivacyFacade.getPrivacySQLiteOpenHelper().isRSAKeyPairExist()) {
            Context context = HeartyServiceApp.getDefault();
            SharedPreferences pref = context.getSharedPreferences("settings",
                    Context.MODE_PRIVATE);
            return pref.getBoolean(PRIVACY_BACKUP_NOTICE, true);
        } else {
            return false;
        }

    }

    public static String getEnterName() {
        return HeartyServiceApp.getDefault()
                .getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString(PREF_PRIVACY_ENTER_NAME, "");
    }

    public static void setEnterName(String name) {
        // Null is turned into "", so the stored name is never null.
        if (TextUtils.isEmpty(name)) {
            name = "";
        }

        SharedPreferences pref = HeartyServiceApp.getDefault()
                .getSharedPreferences("settings", Context.MODE_PRIVATE);
        pref.edit().putString(PREF_PRIVACY_ENTER_NAME, name).commit();
    }

    public static void resetDisguisePassword() {
        final Context context = HeartyServiceApp.getDefault();
        SharedPreferences pref = context.getSharedPreferences("settings",
                Context.MODE_PRIVATE);
        boolean enable = pref.getBoolean(PREF_PRIVACY_DISGUISE_ENABLE, false);
        // The dialog is shown only when a non-empty disguise password was active. It is posted to
        // the main looper so this method can be called from any thread.
        if (enable) {
            String disguisePassword = pref.getString(
                    PREF_PRIVACY_DISGUISE_PASSWORD, "");
            if (!TextUtils.isEmpty(disguisePassword)) {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, ResetDisguisePasswordDialog.class);
                        StandardInterfaceUtils.startActivitySafe(null, intent);

                    }
                });
            }
        }

        //clear
        pref.edit().putString(PREF_PRIVACY_DISGUISE_PASSWORD, "").commit();
        pref.edit().putBoolean(PREF_PRIVACY_DISGUISE_ENABLE, false).commit();
    }

    public static boolean getPatternVibrate() {
        return HeartyServiceApp.getDefault()
                .getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getBoolean(PREF_PRIVACY_PATTERN_VIBRATE, true);
    }

    public static void setPatternVibrate(boolean enable) {
        SharedPreferences pref = HeartyServiceApp.getDefault()
                .getSharedPreferences("settings", Context.MODE_PRIVATE);
        pref.edit().putBoolean(PREF_PRIVACY_PATTERN_VIBRATE, enable).commit();
    }

    public static boolean getPatternShowTrack() {
        return HeartyServiceApp.getDefault()
                .getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getBoolean(PREF_PRIVACY_PATTERN_SHOW_TRACK, true);
    }

    public static void setPatternShowTrack(boolean enable) {
        SharedPreferences pref = HeartyServiceApp.getDefault()
                .getSharedPreferences("settings", Context.MODE_PRIVATE);
        pref.edit().putBoolean(PREF_PRIVACY_PATTERN_SHOW_TRACK, enable).commit();
    }

    public static long getLastNoticeTime() {
        return HeartyServiceApp.getDefault()
                .getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getLong(PRIVACY_BACKUP_LAST_NOTICE_TIME, -1);
    }

    public static void setLastNoticeTime(long time) {
        SharedPreferences pref = HeartyServiceApp.getDefault()
                .getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Stores the caller's value unchanged; the unit is whatever the caller uses, and the
        // reader does not convert it.
        pref.edit().putLong(PRIVACY_BACKUP_LAST_NOTICE_TIME, time).commit();
    }
}
