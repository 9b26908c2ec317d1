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

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PermissionAskDialogTest {

    @Test
    public void askEventShowsTheDialogAndAllowingTurnsWifiOnAndReportsAllowed() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(false);
        askWifiOn(app, "com.example.game");

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(wifi.isWifiEnabled());
        Intent answer = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("permission.intent.action.PERMISSION_EVENT_HS".equals(sent.getAction())) {
                answer = sent;
            }
        }
        assertEquals(0, answer.getIntExtra("permission.intent.extra.eventType", -1));

        // Another package asks within 10 s of the dismissal; the first one is asked again later.
        wifi.setWifiEnabled(false);
        AlertDialog second = askWifiOnAndDeny(app, "com.example.chat");
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        askWifiOn(app, "com.example.game");
        AlertDialog third = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(third != dialog && third != second && third.isShowing());
    }

    private static void askWifiOn(Application app, String pkg) {
        Intent ask = new Intent("permission.intent.action.PERMISSION_EVENT");
        ask.putExtra("permission.intent.extra.package", pkg);
        ask.putExtra("permission.intent.extra.permission", Manifest.permission.CHANGE_WIFI_STATE);
        ask.putExtra("permission.intent.extra.eventType", 2);
        ask.putExtra("permission.intent.extra.needNotify", true);
        app.sendBroadcast(ask);
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog askWifiOnAndDeny(Application app, String pkg) {
        askWifiOn(app, pkg);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }
}
