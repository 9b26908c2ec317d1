package com.talletia.heartyservice.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.apksmanager.AppsTestSupport;
import com.talletia.heartyservice.appwidget.TrafficAdjustActivity;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.engine.EngineInterface;
import com.talletia.heartyservice.engine.TrafficCorrectionAPI;
import com.talletia.heartyservice.setting.SettingsScreensTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The plan settings' calibration row opens the region setting, which shows its preset cities; once a
 * region is saved there, the row shows it and the widget's Adjust calibrates instead of asking for the
 * region again. The automatic calibration row keeps the interval chosen in its dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class CalibrationRowTest {

    private static final String ADJUST = "com.talletia.heartyservice.appwidget.WidgetReceiver.adjustTraffic";

    @Test
    public void savedRegionLetsTheWidgetCalibrate() {
        calibrateAfterSavingTheRegion();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void savedRegionLetsTheWidgetCalibrateOnALargerScreen() {
        calibrateAfterSavingTheRegion();
    }

    /** Taps the view after scrolling it whole onto the screen; a list's row answers once its pressed state ends. */
    private static void tap(Activity activity, View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        ShadowLooper.idleMainLooper();
        SettingsScreensTest.tap(activity, view);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Scrolls the plan settings' row of the key whole onto the screen and gives its summary, checked for room. */
    private static TextView summary(Activity plan, RecyclerView rows, int key) {
        int at = ((PreferenceGroupAdapter) rows.getAdapter()).getPreferenceAdapterPosition(plan.getString(key));
        rows.scrollToPosition(at);
        ShadowLooper.idleMainLooper();
        View row = rows.findViewHolderForAdapterPosition(at).itemView;
        row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
        ShadowLooper.idleMainLooper();
        TextView summary = row.findViewById(android.R.id.summary);
        Rect shown = new Rect();
        assertTrue(row.getGlobalVisibleRect(shown) && shown.height() == row.getHeight()
                && summary.getHeight() >= summary.getLayout().getHeight());
        return summary;
    }

    private static void calibrateAfterSavingTheRegion() {
        Application app = RuntimeEnvironment.getApplication();
        // The start's threads read these settings through MODE_MULTI_PROCESS: the file is made first.
        SettingUtils.getSharedPreferences(NetTrafficSettings.NET_TRAFFIC_SETTING).edit().commit();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);

        // Before a region is saved, the widget's Adjust asks for it.
        app.sendBroadcast(new Intent(ADJUST).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertEquals(TrafficAdjustActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The data usage screen's plan row, then the plan settings' calibration row.
        NetTrafficActivity usage = Robolectric.buildActivity(NetTrafficActivity.class,
                new Intent("com.talletia.heartyservice.intent.action.startActivity.NET_SCANNER")).setup().get();
        ListView menu = usage.findViewById(R.id.normal_menu_panel);
        int planRow = 0;
        while (!usage.getString(R.string.traffic_set).equals(((CommonListItem) menu.getItemAtPosition(planRow)).getRefName())) {
            planRow++;
        }
        tap(usage, menu.getChildAt(planRow - menu.getFirstVisiblePosition()));
        Intent planIntent = shadowOf(usage).getNextStartedActivity();
        ActivityController<NetTrafficPackagesSettingActivity> planShown = Robolectric.buildActivity(
                NetTrafficPackagesSettingActivity.class, planIntent).setup();
        NetTrafficPackagesSettingActivity plan = planShown.get();
        NetSettingsPackagesFragment planFragment = (NetSettingsPackagesFragment) plan.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        RecyclerView rows = planFragment.getListView();
        int calibration = ((PreferenceGroupAdapter) rows.getAdapter()).getPreferenceAdapterPosition(
                plan.getString(R.string.key_calibration_setting));
        rows.scrollToPosition(calibration);
        ShadowLooper.idleMainLooper();
        View calibrationRow = rows.findViewHolderForAdapterPosition(calibration).itemView;
        assertEquals(plan.getString(R.string.stats_adjustment_title),
                ((TextView) calibrationRow.findViewById(android.R.id.title)).getText().toString());
        tap(plan, calibrationRow);
        Intent regionIntent = shadowOf(plan).getNextStartedActivity();
        assertEquals(SimInfoSettingActivity.class.getName(), regionIntent.getComponent().getClassName());

        // The region setting shows each preset city, then the chooser entry.
        SimInfoSettingActivity region = Robolectric.buildActivity(SimInfoSettingActivity.class, regionIntent)
                .setup().get();
        CharSequence[] presets = region.getResources().getTextArray(R.array.sim_info_preset_cities);
        GridView cities = region.findViewById(R.id.city_grid);
        assertEquals(presets.length + 1, cities.getCount());
        for (int i = 0; i < presets.length; i++) {
            TextView shown = cities.getChildAt(i - cities.getFirstVisiblePosition()).findViewById(android.R.id.text1);
            assertEquals(presets[i].toString(), shown.getText().toString());
        }

        // A city but no carrier: the save is refused. Then a carrier and its brand: it is kept.
        int city = presets.length - 2;
        tap(region, cities.getChildAt(city - cities.getFirstVisiblePosition()));
        tap(region, region.findViewById(R.string.save));
        assertEquals(region.getString(R.string.please_select_carrier), ShadowToast.getTextOfLatestToast());
        GridView carriers = region.findViewById(R.id.sim_carrier);
        int carrier = carriers.getCount() - 1;
        tap(region, carriers.getChildAt(carrier));
        GridView brands = region.findViewById(R.id.sim_brand_grid);
        int brand = brands.getCount() - 1;
        tap(region, brands.getChildAt(brand));
        tap(region, region.findViewById(R.string.save));
        assertTrue(region.isFinishing());
        TrafficCorrectionAPI engine = EngineInterface.getInstance().getTrafficCorrection();
        assertEquals(presets[city].toString(), engine.getCurCodeNameItem(-1, TrafficCorrectionAPI.CITIES).mName);
        assertEquals(carriers.getItemAtPosition(carrier), engine.getCurCodeNameItem(-1, TrafficCorrectionAPI.CARRIERS));
        assertEquals(brands.getItemAtPosition(brand), engine.getCurCodeNameItem(-1, TrafficCorrectionAPI.BRANDS));

        // Back on the plan settings, the calibration row shows the saved region.
        planShown.pause().resume();
        assertEquals(((CodeNameItem) carriers.getItemAtPosition(carrier)).mName + " "
                + ((CodeNameItem) brands.getItemAtPosition(brand)).mName + " " + presets[city],
                summary(plan, rows, R.string.key_calibration_setting).getText().toString());

        // The automatic calibration row shows the interval its dialog has ticked; the one chosen is kept and shown.
        TextView interval = summary(plan, rows, R.string.key_net_traffic_adjust_automatically_at_regular_intervals);
        tap(plan, interval);
        ListView intervals = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(intervals.getItemAtPosition(intervals.getCheckedItemPosition()).toString(), interval.getText().toString());
        int everyThreeDays = 2;
        intervals.performItemClick(intervals.getChildAt(everyThreeDays), everyThreeDays, everyThreeDays);
        ShadowLooper.idleMainLooper();
        assertEquals(3, NetTrafficSettingDatas.getInstance(app).getAutoAdjustInterval(-1));
        assertEquals(intervals.getItemAtPosition(everyThreeDays).toString(), summary(plan, rows,
                R.string.key_net_traffic_adjust_automatically_at_regular_intervals).getText().toString());

        // Now the widget's Adjust calibrates: the carrier's stand-in answers with its network error.
        ShadowToast.reset();
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(ADJUST).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.calibrating))); // its answer may already follow
        String failed = app.getString(R.string.traffic_correction_error);
        AppsTestSupport.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
    }
}
