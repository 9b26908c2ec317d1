/*
 * Checks the protected-app settings screen and its search box. install() registers labelled
 * packages with the shadow package manager, and the InstalledPackages cache is reset so it is
 * rebuilt with them. The list appears only after looper work, so the test polls until both apps
 * are shown. shown() reads the activity's subjects field reflectively and flattens each subject's
 * items into package names, which is how filtering by the SearchView query is observed.
 */
package com.talletia.heartyservice.speedup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.SearchView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.MultiSubListAdapter;
import com.talletia.heartyservice.speedup.settings.WhiteListInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class ClearAppSettingsActivityTest {

    private static void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // nonLocalizedLabel gives the app a display name without needing a string resource.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static List<String> shown(ClearAppSettingsActivity activity) {
        List<String> names = new ArrayList<String>();
        // The type argument is given explicitly because getField's return type is inferred; each
        // item is cast to WhiteListInfo to read pkgname.
        for (MultiSubListAdapter.Subject subject : ReflectionHelpers.<List<MultiSubListAdapter.Subject>>getField(activity, "subjects")) {
            for (CommonListItem item : subject.getCommonListItems()) {
                names.add(((WhiteListInfo) item).pkgname);
            }
        }
        return names;
    }

    @Test
    public void protectedListSearchShowsOnlyTheMatchingApps() {
        install("com.example.game", "Space Game");
        install("com.example.chat", "Chat");
        // Reset after installing, so the cache is rebuilt with the two packages just added.
        InstalledPackages.getInstance().resetPackages();
        ClearAppSettingsActivity activity = Robolectric.buildActivity(ClearAppSettingsActivity.class).setup().get();
        // Polls at most 50 times in 100 ms steps, about five seconds of looper time, and stops as
        // soon as two names are shown.
        for (int i = 0; i < 50 && shown(activity).size() < 2; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(shown(activity).contains("com.example.game"));
        assertTrue(shown(activity).contains("com.example.chat"));

        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.search).getActionView();
        // submit is false, so the filtering happens on the text change alone; "game" matches only
        // com.example.game.
        search.setQuery("game", false);
        List<String> found = shown(activity);
        assertEquals(1, found.size());
        assertEquals("com.example.game", found.get(0));
        // a query that matches nothing shows the empty view
        search.setQuery("zzz", false);
        assertTrue(shown(activity).isEmpty());
    }
}
