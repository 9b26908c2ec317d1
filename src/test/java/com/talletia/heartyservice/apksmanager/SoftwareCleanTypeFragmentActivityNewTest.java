/*
 * Tests the downloaded-apps tab of the software screen. The test installs two apps, opens the
 * screen with the action that selects the tab and reads the tab fragment's backing list by
 * reflection until both packages have appeared.
 */
package com.talletia.heartyservice.apksmanager;

import android.content.Intent;

import com.talletia.heartyservice.common.datatype.CommonListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Job 1: the downloaded-apps tab of the software screen lists the apps the user installed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class SoftwareCleanTypeFragmentActivityNewTest {

    @Test
    public void downloadedAppsAreListed() {
        AppsTestSupport.installApp("com.example.game", 1000, 200, 30);
        AppsTestSupport.installApp("com.example.mail", 4000, 500000, 0);
        // The action string in the intent is what opens the software screen on its downloaded-apps
        // tab.
        SoftwareCleanTypeFragmentActivityNew activity = Robolectric.buildActivity(SoftwareCleanTypeFragmentActivityNew.class,
                new Intent("com.talletia.heartyservice.intent.action.startActivity.THIRDPARTY_APPSR")).setup().get();
        SoftwareCleanFragment downloaded = ReflectionHelpers.getField(activity, "mSoftwareDataFragmentNew");
        Set<String> listed = new HashSet<>();
        // The set is never cleared between polls, so a package seen in any poll stays counted.
        AppsTestSupport.waitFor(() -> {
            List<CommonListItem> items = ReflectionHelpers.getField(downloaded, "mDataBackedListItems");
            // The loop runs over a copy, so changes the fragment makes to its list during the loop
            // can't break the iteration.
            for (CommonListItem item : new ArrayList<>(items)) {
                listed.add(((SoftwareListItem) item).getPackageName());
            }
            return listed.contains("com.example.game") && listed.contains("com.example.mail");
        });
    }
}
