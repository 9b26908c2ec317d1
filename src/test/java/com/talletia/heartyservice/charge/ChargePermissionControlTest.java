/*
 * Installs four apps with different permission sets and checks which of them the call-protection
 * screen lists. The test opens charge protection, taps the row that leads to permission control
 * and checks the type passed on. It then starts that screen from the intent, polls until its
 * adapter exists and collects the shown app names. Only apps requesting CALL_PHONE are expected.
 */
package com.talletia.heartyservice.charge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.main.UiProcessApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = UiProcessApp.class)
public class ChargePermissionControlTest {
    /**
     * Builds a minimal PackageInfo whose label is set directly and installs it through the shadow
     * package manager. It then broadcasts PACKAGE_ADDED so any receivers see the new app. An empty
     * permission list is stored as null, which matches a package that requests none.
     */
    private static void install(Application app, String pkg, String label, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.requestedPermissions = permissions.length == 0 ? null : permissions;
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
    }

    @Test
    public void callProtectionListsTheAppsThatMayPlaceCalls() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "com.example.dialer", "Dialer", android.Manifest.permission.CALL_PHONE);
        install(app, "com.example.taxi", "Taxi", android.Manifest.permission.INTERNET, android.Manifest.permission.CALL_PHONE);
        install(app, "com.example.notes", "Notes", android.Manifest.permission.INTERNET);
        install(app, "com.example.clock", "Clock"); // asks for no permission at all
        // Delivers the PACKAGE_ADDED broadcasts before the screens are opened.
        ShadowLooper.idleMainLooper();

        ChargeProtection protection = Robolectric.buildActivity(ChargeProtection.class).setup().get();
        ((ListView) protection.findViewById(R.id.softListView)).performItemClick(null, 5, 5);
        Intent open = shadowOf(protection).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("per_ctrl_type", -1));
        ChargePermissionControl control = Robolectric.buildActivity(ChargePermissionControl.class, open).setup().get();
        ListView apps = (ListView) control.findViewById(R.id.list);
        // Waits at most 200 rounds of 10 ms for the list to get an adapter, idling the main looper
        // each time so posted results can land.
        for (int i = 0; i < 200 && apps.getAdapter() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        Set<String> listed = new HashSet<String>();
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            listed.add(((TextView) apps.getAdapter().getView(i, null, apps).findViewById(R.id.app_name)).getText().toString());
        }
        // Dialer and Taxi request CALL_PHONE. Notes has only INTERNET, and Clock has a null
        // permission array, so neither is expected.
        assertEquals(new HashSet<String>(Arrays.asList("Dialer", "Taxi")), listed);
    }
}
