package com.talletia.heartyservice.appaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.text.format.DateFormat;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;

import com.talletia.heartyservice.apksmanager.AppsTestSupport;
import com.talletia.heartyservice.appaction.lineChart.LineChartActivity;
import com.talletia.heartyservice.appaction.lineChart.SimpleLineChart;
import com.talletia.heartyservice.apksmanager.InstalledAppsDisplayManager;
import com.talletia.heartyservice.apksmanager.NotCommonlyUsedAppsActivity;
import com.talletia.heartyservice.clear.AppNotUsedNotifyManager;
import com.talletia.heartyservice.common.datatype.CommonListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppActionProviderTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ShadowSystemProperties.override(AppActionDBHelper.prop_key, "1");
    }

    /** One session of the app that ended the given time ago and lasted a minute. */
    private void use(String pkg, long agoMillis) {
        long end = System.currentTimeMillis() - agoMillis;
        AppActionDBHelper.setAppTimeAction(context, new AppActionTimeItem(pkg, end - 60000L, end));
    }

    @Test
    public void providerAnswersOnlyWhereAppActionIsOn() {
        assertTrue(AppNotUsedNotifyManager.appActionExist(context));
        ShadowSystemProperties.override(AppActionDBHelper.prop_key, "0");
        assertFalse(AppNotUsedNotifyManager.appActionExist(context));
    }

    @Test
    public void rankingShowsLaunchCountsOfRecordedUse() {
        AppsTestSupport.installApp("com.example.game", 0, 0, 0);
        AppsTestSupport.installApp("com.example.mail", 0, 0, 0);
        AppsTestSupport.installApp("com.example.news", 0, 0, 0);
        use("com.example.game", TimeUnit.MINUTES.toMillis(30));
        use("com.example.game", TimeUnit.MINUTES.toMillis(10));
        use("com.example.mail", TimeUnit.MINUTES.toMillis(20));
        use("com.example.news", TimeUnit.DAYS.toMillis(2));

        AppRankingActivity activity = Robolectric.buildActivity(AppRankingActivity.class).setup().get();
        BarChartView chart = (BarChartView) activity.findViewById(com.talletia.heartyservice.R.id.bar_chart);
        AppsTestSupport.waitFor(() -> chart.getItems().length == 2);
        assertEquals(2f, chart.getItems()[0].itemValue, 0f);
        assertEquals(1f, chart.getItems()[1].itemValue, 0f);

        List<AppActionDayItem> top = AppActionDBHelper.getTop5Apps(context);
        assertEquals("com.example.game", top.get(0).pkgName);
        assertEquals(2, top.get(0).launch_count);
        assertEquals(3, top.size());
    }

    /** The usage screen shows each app's launches as recorded, not its ranking score. */
    @Test
    public void usageScreenCountsTheRecordedLaunches() {
        AppsTestSupport.installApp("com.example.game", 0, 0, 0);
        AppsTestSupport.installApp("com.example.mail", 0, 0, 0);
        use("com.example.game", TimeUnit.MINUTES.toMillis(10));
        use("com.example.game", TimeUnit.DAYS.toMillis(1));
        use("com.example.mail", TimeUnit.MINUTES.toMillis(20));
        use("com.example.removed", TimeUnit.MINUTES.toMillis(5)); // no longer installed: not listed

        AppActionStatsActivity activity = Robolectric.buildActivity(AppActionStatsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        AppsTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            String pkg = ((CommonListItem) list.getAdapter().getItem(i)).getRefName();
            TextView count = list.getAdapter().getView(i, null, list).findViewById(R.id.app_traffics2);
            assertEquals(activity.getString(R.string.app_launch_count, pkg.equals("com.example.game") ? 2 : 1),
                    count.getText().toString());
        }

        // a tap on the game's row opens its days: one launch today and one yesterday, none of the mail's
        int game = "com.example.game".equals(((CommonListItem) list.getAdapter().getItem(0)).getRefName()) ? 0 : 1;
        shadowOf(list).performItemClick(game);
        TopAppPeriodActivity days = Robolectric.buildActivity(TopAppPeriodActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        BarChartView chart = days.findViewById(R.id.bar_chart);
        AppsTestSupport.waitFor(() -> chart.getItems() != null && chart.getItems().length == 7);
        float total = 0;
        for (BarChartView.BarChartItemBean bar : chart.getItems()) {
            total += bar.itemValue;
            if (bar.itemType.equals(DateFormat.format("MM/dd", System.currentTimeMillis()).toString())) {
                assertEquals(1f, bar.itemValue, 0f);
            }
        }
        assertEquals(2f, total, 0f);
    }

    /** The hub's most-used row opens the chart of every app's launches, today's first. */
    @Test
    public void hubsMostUsedRowChartsTheLaunchesOfEachDay() {
        AppsTestSupport.installApp("com.example.game", 0, 0, 0);
        AppsTestSupport.installApp("com.example.mail", 0, 0, 0);
        use("com.example.game", TimeUnit.MINUTES.toMillis(2));
        use("com.example.mail", TimeUnit.MINUTES.toMillis(4));
        use("com.example.game", TimeUnit.DAYS.toMillis(1));

        // the main screen's menu opens the hub by its class
        HeathyGuardActivity hub = Robolectric.buildActivity(HeathyGuardActivity.class,
                new Intent(context, HeathyGuardActivity.class)).setup().get();
        hub.findViewById(R.id.use_most).performClick();
        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertEquals(LineChartActivity.class.getName(), opened.getComponent().getClassName());
        LineChartActivity chart = Robolectric.buildActivity(LineChartActivity.class, opened).setup().get();
        SimpleLineChart line = chart.findViewById(R.id.simpleLineChart);
        assertEquals("2", line.getYItems()[0]);
        assertEquals("1", line.getYItems()[1]);
        assertEquals(DateFormat.format("MM/dd", System.currentTimeMillis()).toString(), line.getXItems()[0]);
    }

    /** The record lists each use of an installed app; a zero-length session and a removed app's are none. */
    @Test
    public void recordListsEachUseOfAnInstalledApp() {
        AppsTestSupport.installApp("com.example.game", 0, 0, 0);
        AppsTestSupport.installApp("com.example.mail", 0, 0, 0);
        use("com.example.game", TimeUnit.MINUTES.toMillis(10));
        use("com.example.game", TimeUnit.DAYS.toMillis(3));
        use("com.example.mail", TimeUnit.MINUTES.toMillis(20));
        use("com.example.removed", TimeUnit.MINUTES.toMillis(5));
        long now = System.currentTimeMillis();
        AppActionDBHelper.setAppTimeAction(context, new AppActionTimeItem("com.example.mail", now, now));

        AppActionRecordActivity activity = Robolectric.buildActivity(AppActionRecordActivity.class).setup().get();
        List<String> titles = new ArrayList<>();
        AppsTestSupport.waitFor(() -> {
            titles.clear();
            List<CommonListItem> rows = ReflectionHelpers.getField(activity, "mCommonList");
            for (CommonListItem row : new ArrayList<>(rows)) {
                titles.add(ReflectionHelpers.getField(row.getTag(), "title"));
            }
            Collections.sort(titles);
            return titles.size() == 3;
        });
        String game = activity.getString(R.string.app_launch, "com.example.game");
        assertEquals(Arrays.asList(game, game, activity.getString(R.string.app_launch, "com.example.mail")), titles);
    }

    /** An import reads each entry of config.ini on its own: one it can't read is skipped, the others are stored. */
    @Test
    public void importSkipsAnEntryItCannotRead() throws Exception {
        AppsTestSupport.installApp("com.example.game", 0, 0, 0);
        AppsTestSupport.installApp("com.example.mail", 0, 0, 0);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        String day = (yesterday.get(Calendar.MONTH) + 1) + "/" + yesterday.get(Calendar.DATE);
        File sd = new File(context.getCacheDir(), "sd"); // the import reads the internal storage
        sd.mkdirs();
        shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "internal", sd, "internal", android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsRemovable(false).build());
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(sd)));
        shadowOf(Looper.getMainLooper()).idle();
        Files.write(new File(sd, "config.ini").toPath(), Arrays.asList(
                "com.example.game=" + day + " 9:30 45," + day + " 10:x 5",
                "com.example.mail=" + day + " 11:15 20"));

        AppActionRecordActivity activity = Robolectric.buildActivity(AppActionRecordActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.app_action_input);
        List<String> imported = new ArrayList<>();
        try (Cursor rows = context.getContentResolver().query(Uri.parse(AppActionDBHelper.CONTENT_URI_APP_TIME),
                null, null, null, null)) {
            while (rows.moveToNext()) {
                imported.add(rows.getString(rows.getColumnIndex("pkgname")));
            }
        }
        Collections.sort(imported);
        assertEquals(Arrays.asList("com.example.game", "com.example.mail"), imported);
    }

    /** Job 2: only the app unused for fifteen days is listed on the rarely-used screen. */
    @Test
    public void appsNotUsedForFifteenDaysAreTheRarelyUsedOnes() {
        AppsTestSupport.installApp("com.example.old", 0, 0, 0);
        AppsTestSupport.installApp("com.example.used", 0, 0, 0);
        use("com.example.old", TimeUnit.DAYS.toMillis(30));
        use("com.example.used", TimeUnit.HOURS.toMillis(1));

        List<String> notUsed = InstalledAppsDisplayManager.getRecentNotUsedApp();
        assertTrue(notUsed.contains("com.example.old"));
        assertFalse(notUsed.contains("com.example.used"));

        NotCommonlyUsedAppsActivity screen = Robolectric.buildActivity(NotCommonlyUsedAppsActivity.class).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        List<String> listed = new ArrayList<>();
        AppsTestSupport.waitFor(() -> {
            listed.clear();
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.title_text);
                if (title != null) {
                    listed.add(title.getText().toString());
                }
            }
            return listed.equals(Collections.singletonList("com.example.old"));
        });
    }
}
