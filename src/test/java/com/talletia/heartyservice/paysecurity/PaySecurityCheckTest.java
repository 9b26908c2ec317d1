/*
 * Drives the pay security check end to end. A fake privacy binder reports the framework version,
 * and a payment app is both recorded in the speedup provider's app_info table and flagged as a
 * virus in the virus database. The check is then switched on, and an app-change broadcast naming
 * the app brings it to the front. The warning dialog comes from a background thread, so the test
 * polls the main looper until it appears. Clicking its positive button must start the uninstall
 * screen for that package.
 */
package com.talletia.heartyservice.paysecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.VirusDBUtils;
import com.talletia.heartyservice.common.datatype.VirusScanResult;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.privacy.IZTEPrivacyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** Job 13: switched on in the settings, the pay check warns when a payment app that the scan flagged comes to the front. */
@RunWith(RobolectricTestRunner.class)
public class PaySecurityCheckTest {

    @Test
    public void flaggedPaymentAppInFront_warnsAndOffersRemoval() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // A device whose framework reports app changes (privacy service version 10).
        ShadowServiceManager.addBinderService("privacy", IZTEPrivacyManager.class, new IZTEPrivacyManager.Stub() {
            @Override
            public int getSecurityExtentionVersion() {
                return 10;
            }
        });
        ContentValues payApp = new ContentValues();
        payApp.put("pkg_name", "com.example.pay");
        payApp.put("app_type_id", 9);
        app.getContentResolver().insert(Uri.parse("content://com.talletia.heartyservice.speedup.provider/app_info"), payApp);
        VirusScanResult flagged = new VirusScanResult();
        flagged.pkgName = "com.example.pay";
        // TYPE_VIRUS is the result that marks the app as flagged by the scan.
        flagged.resultCode = VirusScanResult.TYPE_VIRUS;
        flagged.apkType = 0;
        flagged.modifyTime = String.valueOf(System.currentTimeMillis());
        VirusDBUtils.insertAppInfoToTable(Collections.singletonList(flagged), false);
        // Makes the settings file before the start's threads read it.
        SettingUtils.getSharedPreferences("pay_security").edit().commit();

        // The switch is turned on and the looper idled before the app-change event, so whatever
        // the switch sets up has run by the time the event arrives.
        PaySecuritySettingUtils.setPaySecurityCheckEnable(true);
        ShadowLooper.idleMainLooper();
        app.sendBroadcast(new Intent("zte.intent.action.APP_CHANGE_EVENT")
                .putExtra("zte.intent.extra.package", "com.example.pay"));
        // Runs up to one second of queued main-looper work, including posts delayed by the
        // broadcast.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The check runs on a background thread.
        for (int i = 0; i < 750 && ShadowDialog.getLatestDialog() == null; i++) {
            // At most 750 polls of 20 ms, about 15 seconds, before the dialog is read regardless.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.remove_not_office),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Drains every activity already started, so the next one read is the one the button
        // starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens started by the setup
        }
        // The positive button, labelled remove_not_office, is the removal offer.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        // For a package: URI the scheme-specific part is the bare package name.
        assertEquals("com.example.pay", uninstall.getData().getSchemeSpecificPart());
    }
}
