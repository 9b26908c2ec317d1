/*
 * Installs two test apps that differ only in one size value (512 KB and 3 MB) and gives each an
 * icon. It then opens StorageListActivity and waits for its list to get an adapter, because the
 * list is filled asynchronously. Finally it checks that the adapter puts the larger app first and
 * that the row views format sizes as "3M" and "512K".
 */
package com.talletia.heartyservice.examination;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.apksmanager.AppsTestSupport;
import com.talletia.heartyservice.common.datatype.AppCacheInfo;
import com.talletia.heartyservice.main.UiProcessApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = UiProcessApp.class)
public class StorageListActivityTest {

    @Test
    public void appsAreListedByTheirDataLargestFirst() {
        AppsTestSupport.installApp("com.example.small", 0, 512 * 1024, 0);
        AppsTestSupport.installApp("com.example.large", 0, 3 * 1024 * 1024, 0);
        for (String pkg : new String[] {"com.example.small", "com.example.large"}) {
            // The package manager shadow is given an icon for each package so the list can fetch
            // one when it builds rows.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(pkg, new ColorDrawable());
        }

        StorageListActivity activity = Robolectric.buildActivity(StorageListActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.list);
        AppsTestSupport.waitFor(() -> list.getAdapter() != null);

        AppCacheInfo first = (AppCacheInfo) list.getAdapter().getItem(0);
        assertEquals("com.example.large", first.packageName);
        // A null convert view makes the adapter inflate a fresh row; 3 * 1024 * 1024 bytes must
        // show as "3M".
        TextView size = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.app_storage);
        assertEquals("3M", size.getText().toString());
        int small = -1;
        // The small app's position is searched for instead of being assumed to be 1, so the check
        // does not depend on what other packages the list holds.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("com.example.small".equals(((AppCacheInfo) list.getAdapter().getItem(i)).packageName)) {
                small = i;
            }
        }
        // 512 * 1024 = 524288 bytes must show as "512K".
        assertEquals("512K", ((TextView) list.getAdapter().getView(small, null, list)
                .findViewById(R.id.app_storage)).getText().toString());
    }
}
