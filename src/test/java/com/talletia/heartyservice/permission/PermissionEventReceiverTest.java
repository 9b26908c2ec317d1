package com.talletia.heartyservice.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;

import com.talletia.heartyservice.apksmanager.AppsTestSupport;
import com.talletia.heartyservice.main.HeartyServiceApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PermissionEventReceiverTest {

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(HeartyServiceApp.class, "sProcessType",
                ReflectionHelpers.getStaticField(HeartyServiceApp.class, "SERVICE_PROCESS"));
        ReflectionHelpers.setStaticField(PermissionLogsDBHelper.class, "sInstance", null);
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : org.robolectric.Shadows.shadowOf(
                RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof PermissionEventReceiver) {
                return; // the app's start registered it
            }
        }
        ReflectionHelpers.setStaticField(PermissionEventReceiver.class, "sPermissionEventReceiver", null);
        PermissionEventReceiver.startMonitor();
    }

    private static int logCount() {
        try (Cursor c = PermissionLogsDBHelper.getAllLogs()) {
            return c.getCount();
        }
    }

    @Test
    public void permissionEventIsLoggedAndDeleteAllClearsTheLog() {
        Intent event = new Intent(PermissionSettingUtils.ACTION_PERMISSION_EVENT);
        event.putExtra(PermissionSettingUtils.EXTRA_PACKAGE, "com.example.game");
        event.putExtra(PermissionSettingUtils.EXTRA_PERMISSION, "android.permission.READ_CONTACTS");
        event.putExtra(PermissionSettingUtils.EXTRA_EVENT_TYPE, PermissionSettingUtils.APP_PERMISSION_GRANTED);
        RuntimeEnvironment.getApplication().sendBroadcast(event);
        AppsTestSupport.waitFor(() -> logCount() == 1);

        try (Cursor c = PermissionLogsDBHelper.getAllLogs()) {
            assertTrue(c.moveToFirst());
            assertEquals("com.example.game", c.getString(c.getColumnIndex(PermissionLogsDBHelper.COLUMN_PACKAGE)));
            assertEquals("android.permission.READ_CONTACTS",
                    c.getString(c.getColumnIndex(PermissionLogsDBHelper.COLUMN_PERMISSION)));
            assertEquals(PermissionSettingUtils.APP_PERMISSION_GRANTED,
                    c.getInt(c.getColumnIndex(PermissionLogsDBHelper.COLUMN_TYPE)));
        }

        PermissionEventReceiver.sendDeleteAllPermissionLogsEvent();
        AppsTestSupport.waitFor(() -> logCount() == 0);
    }

    @Test
    public void networkPermissionEventsAreNotLogged() {
        PermissionEventReceiver.sendPermissionEvent("com.example.game", "android.permission.INTERNET", 1, false, -9999);
        PermissionEventReceiver.sendPermissionEvent("com.example.game", "android.permission.CAMERA", 0, false, -9999);
        AppsTestSupport.waitFor(() -> logCount() == 1);
        try (Cursor c = PermissionLogsDBHelper.getAllLogs()) {
            c.moveToFirst();
            assertEquals("android.permission.CAMERA", c.getString(c.getColumnIndex(PermissionLogsDBHelper.COLUMN_PERMISSION)));
        }
    }

    @Test
    public void deleteAllFromAnotherAppLeavesTheLog() throws Exception {
        PermissionEventReceiver.sendPermissionEvent("com.example.game", "android.permission.CAMERA", 0, false, -9999);
        AppsTestSupport.waitFor(() -> logCount() == 1);

        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        Context otherApp = RuntimeEnvironment.getApplication().createPackageContext("com.example.other", 0);
        otherApp.sendBroadcast(new Intent(PermissionSettingUtils.ACTION_DELETE_ALL_PERMISSION_LOGS));
        // The log's one worker thread runs a delete that got through before the next event's insert.
        PermissionEventReceiver.sendPermissionEvent("com.example.game", "android.permission.READ_CONTACTS", 0, false, -9999);
        AppsTestSupport.waitFor(() -> logCount() == 2);
    }
}
