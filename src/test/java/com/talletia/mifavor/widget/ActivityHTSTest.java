/*
 * Checks the base activity's window setup and its handling of a permission denied for good. The
 * activity must be portrait with a transparent status bar. A denied READ_CONTACTS result with no
 * rationale is only reported the first time. The second identical result starts the
 * APP_PERMISSION_DIALOG activity, carrying the package name and the permissions.
 */
package com.talletia.mifavor.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;

import com.talletia.heartyservice.common.datatype.ZTEMiFavorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityHTSTest {

    @Test
    public void screenLocksOrientationAndSendsNeverAskAgainDenialsToThePermissionDialog() {
        ZTEMiFavorActivity screen = Robolectric.buildActivity(ZTEMiFavorActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        assertEquals(Color.TRANSPARENT, screen.getWindow().getStatusBarColor());

        // denied, and the system would not ask again (no rationale to show); the first time the
        // app asks, the denial is only reported, later ones go to the permission dialog
        String[] permissions = {Manifest.permission.READ_CONTACTS};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // The same request code and arrays are passed in both calls; after the first, no activity
        // may have been started.
        screen.onRequestPermissionsResult(4677, permissions, denied);
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.onRequestPermissionsResult(4677, permissions, denied);

        Intent dialog = shadowOf(screen).getNextStartedActivity();
        assertEquals("android.intent.action.APP_PERMISSION_DIALOG", dialog.getAction());
        // The dialog intent carries this package and exactly the permission array that was denied.
        assertEquals(screen.getPackageName(), dialog.getStringExtra("requested-package"));
        assertArrayEquals(permissions, dialog.getStringArrayExtra("requested-permission"));
    }
}
