package com.talletia.heartyservice.apksmanager;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** The installed-software screen lists each installed app with the size its code, data and cache take. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class InstalledSoftwareFragmentActivityTest {

    private static Map<String, String> rows(ListView list) {
        Map<String, String> rows = new HashMap<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.put(((TextView) row.findViewById(R.id.refName)).getText().toString(),
                    ((TextView) row.findViewById(R.id.storageSpace)).getText().toString());
        }
        return rows;
    }

    private static String size(long bytes) {
        return Formatter.formatFileSize(RuntimeEnvironment.getApplication(), bytes);
    }

    @Test
    public void listsTheInstalledAppsWithTheirSizes() {
        AppsTestSupport.installApp("com.example.mail", 4000, 500000, 0);
        AppsTestSupport.installApp("com.example.notes", 9000, 7000, 3000);

        Intent intent = new Intent("com.talletia.heartyservice.intent.action.startActivity.INSTALLED_SOFTWARE");
        assertEquals(InstalledSoftwareFragmentActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        InstalledSoftwareFragmentActivity activity =
                Robolectric.buildActivity(InstalledSoftwareFragmentActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.apks_manager_list);
        AppsTestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        Map<String, String> rows = rows(list);
        assertEquals(size(504000), rows.get("com.example.mail"));
        assertEquals(size(19000), rows.get("com.example.notes"));
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
