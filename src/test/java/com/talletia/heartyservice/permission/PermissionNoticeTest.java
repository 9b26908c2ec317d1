/*
 * Checks when a freshly installed app raises the permission notice dialog. Each test forces the
 * service process type, resets the SystemActionReceiver registry and both notice singletons,
 * restarts the monitor and switches notices on. The installed helper then broadcasts
 * PACKAGE_ADDED, with or without EXTRA_REPLACING, and idles the main looper. A new app that asks
 * for permissions must get a showing dialog and a notice-clean broadcast. Updates, apps asking for
 * nothing, and installs after notices are switched off get neither.
 */
package com.talletia.heartyservice.permission;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.talletia.heartyservice.apksmanager.AppsTestSupport;
import com.talletia.heartyservice.common.contant.HeartyServiceIntent;
import com.talletia.heartyservice.common.utils.SystemActionReceiver;
import com.talletia.heartyservice.main.HeartyServiceApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PermissionNoticeTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(HeartyServiceApp.class, "sProcessType",
                ReflectionHelpers.getStaticField(HeartyServiceApp.class, "SERVICE_PROCESS"));
        // A fresh map drops receivers kept from earlier tests, so startMonitor registers against
        // this test's application.
        ReflectionHelpers.setStaticField(SystemActionReceiver.class, "mReceivers", new HashMap<>());
        // Both singletons are cleared so that startMonitor builds new instances.
        ReflectionHelpers.setStaticField(PermissionNotice.class, "sPermissionNotice", null);
        ReflectionHelpers.setStaticField(NewAppPermissionNotice.class, "sInstance", null);
        PermissionNotice.startMonitor();
        PermissionSettingUtils.setShowPermNotice(true);
    }

    private void installed(String pkg, boolean replacing) {
        // A package: URI whose scheme-specific part is the package name.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        added.putExtra(Intent.EXTRA_REPLACING, replacing);
        app.sendBroadcast(added);
        ShadowLooper.idleMainLooper();
    }

    private boolean cleanNoticeSent() {
        // Scans every broadcast the application has sent during this test.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (HeartyServiceIntent.ACTION_PERMISSION_NOTICE_CLEAN.equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void newAppWithPermissionsGetsTheNoticeAndOldNoticesAreCleared() {
        AppsTestSupport.installApp("com.example.game", 0, 0, 0,
                Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS);
        installed("com.example.game", false);

        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // Besides the dialog, a notice-clean broadcast must have gone out to clear older notices.
        assertTrue(cleanNoticeSent());
    }

    @Test
    public void updatesAppsWithoutPermissionsAndNoticesSwitchedOffGetNoNotice() {
        AppsTestSupport.installApp("com.example.game", 0, 0, 0, Manifest.permission.READ_CONTACTS);
        AppsTestSupport.installApp("com.example.mail", 0, 0, 0, Manifest.permission.READ_CONTACTS);
        AppsTestSupport.installApp("com.example.clock", 0, 0, 0);
        // Three cases follow: game is a replacement of an existing install, clock asks for no
        // permission, and mail is new with a permission but arrives after notices are switched
        // off.
        installed("com.example.game", true);
        installed("com.example.clock", false);
        PermissionSettingUtils.setShowPermNotice(false);
        installed("com.example.mail", false);
        // No dialog in any of the three cases, and no notice-clean broadcast either.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(cleanNoticeSent());
    }

}
