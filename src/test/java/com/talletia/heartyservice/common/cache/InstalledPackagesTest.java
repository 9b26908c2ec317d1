/*
 * Checks that the installed-package cache follows install and removal broadcasts. The cache is
 * filled first. A package is then added to the shadow PackageManager and announced with
 * ACTION_PACKAGE_ADDED, after which it must be in the third-party map. Removing it and sending
 * ACTION_PACKAGE_REMOVED must take it out again.
 */
package com.talletia.heartyservice.common.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.talletia.heartyservice.main.HeartyServiceApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** In the UI process, where it is set up, the package cache follows package-added/removed broadcasts through SystemActionReceiver. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class InstalledPackagesTest {

    @Test
    public void cacheFollowsInstallsAndRemovals() {
        Context app = HeartyServiceApp.getDefault();
        InstalledPackages packages = InstalledPackages.getInstance();
        // The first call fills the cache before the package exists, so the later check shows an
        // update driven by the broadcast, not a first load.
        packages.getThirdPartPackages();
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new android.content.pm.ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        // The package goes into the shadow PackageManager before the broadcast, so it already
        // exists when the added broadcast is handled.
        shadowOf(app.getPackageManager()).installPackage(game);

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        // Broadcasts are delivered on the main looper, so it is idled before the cache is read.
        ShadowLooper.idleMainLooper();
        assertTrue(packages.getThirdPartPackages().containsKey("com.example.game"));

        // Removal follows the same order: the package leaves the PackageManager first, then the
        // removed broadcast is sent.
        shadowOf(app.getPackageManager()).removePackage("com.example.game");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")));
        ShadowLooper.idleMainLooper();
        assertFalse(packages.getThirdPartPackages().containsKey("com.example.game"));
    }
}
