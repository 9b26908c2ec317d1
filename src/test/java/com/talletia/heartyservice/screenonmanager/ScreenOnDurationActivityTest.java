/*
 * Installs two launcher apps, feeds usage events and opens ScreenOnDurationActivity, then reads
 * today's page for the total time in front and the number of most used apps. The pages are kept in
 * the private field mViews, which is read by reflection once the activity has built it; page 0 is
 * today.
 */
package com.talletia.heartyservice.screenonmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScreenOnDurationActivityTest {

    /** An app with a launcher entry, as the screen counts only those. */
    private static void install(Application app, String pkg) {
        // The package, a Main activity and a MAIN/LAUNCHER filter on that activity are all
        // registered, so the app has a launcher entry.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void todayPageShowsTheTimeAppsWereInFront() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "com.example.game");
        install(app, "com.example.reader");
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // the reader 200 s, the game 60 s, and the game's pause reported twice
        shadowOf(usm).addEvent("com.example.reader", now - 300000, UsageEvents.Event.ACTIVITY_RESUMED);
        shadowOf(usm).addEvent("com.example.reader", now - 100000, UsageEvents.Event.ACTIVITY_PAUSED);
        shadowOf(usm).addEvent("com.example.game", now - 70000, UsageEvents.Event.ACTIVITY_RESUMED);
        shadowOf(usm).addEvent("com.example.game", now - 10000, UsageEvents.Event.ACTIVITY_PAUSED);
        // A second pause with no resume before it adds nothing: the game counts 70 s − 10 s = 60
        // s, not 65 s.
        shadowOf(usm).addEvent("com.example.game", now - 5000, UsageEvents.Event.ACTIVITY_PAUSED);

        Intent open = new Intent("com.talletia.heartyservice.intent.action.startActivity.screenondruation")
                .setClass(app, ScreenOnDurationActivity.class);
        ScreenOnDurationActivity activity = Robolectric.buildActivity(ScreenOnDurationActivity.class, open).setup().get();
        // mViews stays null until the pages are built. Each of up to 200 rounds advances the main
        // looper by 100 ms and sleeps 25 ms of real time.
        for (int i = 0; i < 200 && ReflectionHelpers.getField(activity, "mViews") == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        View today = ReflectionHelpers.<List<View>>getField(activity, "mViews").get(0);
        // 200 s + 60 s = 4 min 20 s
        assertEquals(app.getString(R.string.elapsed_time_format_mm_ss, 4, 20),
                ((TextView) today.findViewById(R.id.time_of_screen_on)).getText().toString());
        // Both installed apps have time today, so the most used list shows two items.
        assertEquals(2, ((RecyclerView) today.findViewById(R.id.most_used_apps)).getAdapter().getItemCount());
    }
}
