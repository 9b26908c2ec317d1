package com.talletia.heartyservice.apksmanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/** Job 1: the installed apps list each app with the size its code, data and cache take on the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class InstalledAppsActivityTest {

    private static Map<String, String> rows(ListView list) {
        Map<String, String> rows = new HashMap<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView title = row.findViewById(R.id.title_text);
            if (title != null) {
                rows.put(title.getText().toString(), ((TextView) row.findViewById(R.id.summary_text)).getText().toString());
            }
        }
        return rows;
    }

    private static String size(long bytes) {
        Application app = RuntimeEnvironment.getApplication();
        return StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, app, bytes) + "   V1.0"; // the size, then the version as the row labels it
    }

    @Test
    public void listsTheAppsWithTheirSizes() {
        AppsTestSupport.installApp("com.example.mail", 4000, 500000, 0);
        AppsTestSupport.installApp("com.example.notes", 9000, 7000, 3000);

        InstalledAppsActivity activity = Robolectric.buildActivity(InstalledAppsActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        AppsTestSupport.waitFor(() -> size(504000).equals(rows(list).get("com.example.mail"))
                && size(19000).equals(rows(list).get("com.example.notes")));
    }

    private static View shownRow(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.title_text);
            if (text != null && title.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void anAppTickedForUninstallStaysTickedWhileTheListIsSearched() {
        AppsTestSupport.installApp("com.example.mail", 4000, 500000, 0);
        AppsTestSupport.installApp("com.example.notes", 9000, 7000, 3000);

        InstalledAppsActivity activity = Robolectric.buildActivity(InstalledAppsActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        AppsTestSupport.waitFor(() -> shownRow(list, "com.example.mail") != null && shownRow(list, "com.example.notes") != null);
        shadowOf(activity).clickMenuItem(R.id.unInstalled);
        AppsTestSupport.waitFor(() -> shownRow(list, "com.example.mail").findViewById(R.id.check).isShown());
        shownRow(list, "com.example.mail").performClick();
        assertTrue(((CheckBox) shownRow(list, "com.example.mail").findViewById(R.id.check)).isChecked());

        SearchView search = ReflectionHelpers.getField(activity, "searchText");
        search.setQuery("com.example", false);
        AppsTestSupport.waitFor(() -> shownRow(list, "com.example.mail") != null && shownRow(list, "com.example.notes") != null);
        assertTrue(((CheckBox) shownRow(list, "com.example.mail").findViewById(R.id.check)).isChecked());
    }
}
