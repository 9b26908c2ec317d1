/*
 * Sends the permission-ask broadcast for an app requesting CHANGE_WIFI_STATE and checks that a
 * dialog appears. Pressing its positive button must perform the requested change, turning Wi-Fi
 * on. It must also send a PERMISSION_EVENT_HS answer whose eventType is 0.
 */
package com.talletia.heartyservice.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PermissionAskDialogTest {

    @Test
    public void askEventShowsTheDialogAndAllowingTurnsWifiOnAndReportsAllowed() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = app.getSystemService(WifiManager.class);
        // Wi-Fi starts off, so a true isWifiEnabled later can only come from the allow button.
        wifi.setWifiEnabled(false);
        Intent ask = new Intent("permission.intent.action.PERMISSION_EVENT");
        ask.putExtra("permission.intent.extra.package", "com.example.game");
        ask.putExtra("permission.intent.extra.permission", Manifest.permission.CHANGE_WIFI_STATE);
        ask.putExtra("permission.intent.extra.eventType", 2);
        ask.putExtra("permission.intent.extra.needNotify", true);
        app.sendBroadcast(ask);
        // Runs the receiver's queued main-thread work so the dialog exists before it is read.
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(wifi.isWifiEnabled());
        Intent answer = null;
        // The last matching broadcast is kept, so if several answers were sent the latest one is
        // checked.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("permission.intent.action.PERMISSION_EVENT_HS".equals(sent.getAction())) {
                answer = sent;
            }
        }
        // The -1 default tells a missing extra apart from the expected 0.
        assertEquals(0, answer.getIntExtra("permission.intent.extra.eventType", -1));
    }
}
