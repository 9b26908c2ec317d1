/*
 * Runs the ad screens in the UI process app. Scan records are written straight into
 * FeatureParser's record store. The list screen should then show only the app with a known ad id.
 * The detail screen is built from the intent that the row tap starts, and its forbid button should
 * mark the app blocked.
 */
package com.talletia.heartyservice.interceptad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.apksmanager.AppsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class AdvertisementScreensTest {

    /** A package the ad scan has already looked at (the host gives no dex to scan). */
    private static void scanned(String pkg, String adIds) throws Exception {
        // The version stored is the installed versionCode, so the record matches the version
        // parsePackage is given later.
        ContentValues record = new ContentValues();
        record.put("pkgname", pkg);
        record.put("version", RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(pkg, 0).versionCode);
        record.put("ads", adIds);
        // Records start unblocked; after the forbid click the test expects 1.
        record.put("isblock", 0);
        FeatureParser.getInstance().getRecordDBHelper().insert(record);
    }

    @Test
    public void anAppWithAKnownAdSdkIsListedAndItsDetailScreenBlocksIt() throws Exception {
        AppsTestSupport.installApp("com.example.game", 0, 0, 0);
        scanned("com.example.game", "2");
        // The app's own package is recorded with no ad ids, so it is not expected in the list.
        scanned(RuntimeEnvironment.getApplication().getPackageName(), "");
        AdvertisementActivity list = Robolectric.buildActivity(AdvertisementActivity.class).setup().get();
        ListView apps = list.findViewById(R.id.ad_list);
        // The list fills asynchronously; waits until exactly one app is listed.
        AppsTestSupport.waitFor(() -> apps.getAdapter().getCount() == 1);

        apps.performItemClick(null, 0, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        AdDetailActivity screen = Robolectric.buildActivity(AdDetailActivity.class, detail).setup().get();
        // One row, for ad id 2.
        assertEquals(1, ((ListView) screen.findViewById(R.id.ad_list)).getAdapter().getCount());
        screen.findViewById(R.id.forbid).performClick();
        // Reads the record back through parsePackage; isblock 1 shows the forbid click was saved.
        assertEquals(1, FeatureParser.getInstance().parsePackage(RuntimeEnvironment.getApplication()
                .getPackageManager().getPackageInfo("com.example.game", 0)).isblock);
    }
}
