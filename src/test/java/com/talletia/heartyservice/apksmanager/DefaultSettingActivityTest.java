/*
 * Tests the defaults screen. The test registers preferred activities for two of three installed
 * apps and then waits until the screen's list holds exactly those two packages, so an app that is
 * the default for nothing must not be listed.
 */
package com.talletia.heartyservice.apksmanager;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Job 5: the defaults screen lists the apps that are set to open something by default. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class DefaultSettingActivityTest {

    /**
     * The filter holds only the action, matches with MATCH_CATEGORY_EMPTY and has no component
     * set, and the preferred component is the package's Main activity.
     */
    private static void setDefaultFor(String pkg, String action) {
        RuntimeEnvironment.getApplication().getPackageManager().addPreferredActivity(new IntentFilter(action),
                IntentFilter.MATCH_CATEGORY_EMPTY, null, new ComponentName(pkg, pkg + ".Main"));
    }

    @Test
    public void appsWithDefaultsAreListed() {
        AppsTestSupport.installApp("com.example.browser", 0, 0, 0);
        AppsTestSupport.installApp("com.example.gallery", 0, 0, 0);
        AppsTestSupport.installApp("com.example.notes", 0, 0, 0); // the default for nothing: not listed
        setDefaultFor("com.example.browser", Intent.ACTION_VIEW);
        setDefaultFor("com.example.gallery", Intent.ACTION_PICK);

        DefaultSettingActivity activity = Robolectric.buildActivity(DefaultSettingActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.apks_manager_list);
        Set<String> listed = new HashSet<>();
        // The set is rebuilt on every poll because the adapter can change between polls. Equality
        // with the expected set requires both apps and excludes the notes app.
        AppsTestSupport.waitFor(() -> {
            listed.clear();
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                listed.add(((SoftwareListItem) list.getAdapter().getItem(i)).getPackageName());
            }
            return listed.equals(new HashSet<>(Arrays.asList("com.example.browser", "com.example.gallery")));
        });
    }
}
