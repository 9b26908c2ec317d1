package com.talletia.heartyservice.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Job 2: the plan and off-peak settings are saved per SIM. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class NetTrafficPackagesSettingTest {

    private static void enter(NetSettingsPackagesTypeFragment fragment, int key, String value, boolean gigabytes) {
        fragment.onPreferenceClick(fragment.findPreference(fragment.getString(key)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editor)).setText(value);
        ((RadioButton) dialog.findViewById(gigabytes ? R.id.unit_g : R.id.unit_m)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void monthLimitAndRefuelingBagAreSaved() {
        NetTrafficPackagesSettingActivity plan = Robolectric.buildActivity(NetTrafficPackagesSettingActivity.class,
                new Intent("com.talletia.heartyservice.intent.action.startActivity.NET_TRAFFIC_PACKAGES_SETTING"))
                .setup().get();
        NetSettingsPackagesFragment planFragment = (NetSettingsPackagesFragment) plan.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        planFragment.onPreferenceClick(planFragment.findPreference(plan.getString(R.string.key_net_traffic_max_month)));
        Intent next = shadowOf(plan).getNextStartedActivity();
        assertEquals(NetTrafficPackagesTypeSettingActivity.class.getName(), next.getComponent().getClassName());

        NetTrafficPackagesTypeSettingActivity type = Robolectric.buildActivity(NetTrafficPackagesTypeSettingActivity.class, next)
                .setup().get();
        NetSettingsPackagesTypeFragment fragment = (NetSettingsPackagesTypeFragment) type.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        NetTrafficSettingDatas settings = NetTrafficSettingDatas.getInstance(type);
        int sim = ReflectionHelpers.getField(fragment, "mCurrentSim"); // the data SIM as the screen picks it
        settings.setPackageType(sim, NetSettingsPackagesTypeFragment.MONTH_TYPE);

        enter(fragment, R.string.package_type_month_traffic, "2", true);
        assertEquals(2048L, settings.getMonthThreshold(sim));
        enter(fragment, R.string.refueling_bag_key, "300", false);
        assertEquals(300d, settings.getMonthRefuelingBag(sim), 0d);

        enter(fragment, R.string.package_type_month_traffic, "two", true); // not a number: the code saves 0
        assertEquals(0L, settings.getMonthThreshold(sim));
    }

    /** Day plan: after a daily quota with no month quota, a card type with no daily quota and a month quota enable the month warn and closing day. */
    @Test
    public void monthQuotaOfTheDayPlanEnablesTheMonthWarn() {
        ActivityController<NetTrafficPackagesTypeSettingActivity> controller =
                Robolectric.buildActivity(NetTrafficPackagesTypeSettingActivity.class).setup();
        NetSettingsPackagesTypeFragment fragment = (NetSettingsPackagesTypeFragment) controller.get()
                .getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        NetTrafficSettingDatas settings = NetTrafficSettingDatas.getInstance(controller.get());
        int sim = ReflectionHelpers.getField(fragment, "mCurrentSim");
        settings.setPackageType(sim, NetSettingsPackagesTypeFragment.DAY_TYPE);
        settings.setPackageCardType(sim, 0);
        settings.setDailyTrafficNet(sim, 1, 0); // card type 1 has no daily quota
        controller.pause().resume(); // the screen shows the day plan

        enter(fragment, R.string.package_type_day_traffic_value_preference, "100", false);
        settings.setPackageCardType(sim, 1);
        enter(fragment, R.string.package_type_day_traffic_value_in_month_preference, "3", true);

        assertTrue(fragment.findPreference(fragment.getString(R.string.daily_month_traffic_net_express_threshold_preference)).isEnabled());
        assertTrue(fragment.findPreference(fragment.getString(R.string.key_net_traffic_set_value_day)).isEnabled());
    }

    /** The off-peak screen switches off-peak data on and keeps its limit; a lone "." keeps the limit it had. */
    @Test
    public void offPeakDataIsSwitchedOnWithItsLimit() {
        OffPeekDataSettingsFragmentActivity activity = Robolectric.buildActivity(OffPeekDataSettingsFragmentActivity.class,
                new Intent().putExtra(OffPeekDataSettingsFragment.CURRENT_SIM, 1)).setup().get();
        OffPeekDataSettingsFragment fragment = (OffPeekDataSettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        fragment.onPreferenceClick(fragment.findPreference(activity.getString(R.string.key_net_traffic_off_peek_data_usage)));

        for (String value : new String[] {"1.5", "."}) {
            fragment.onPreferenceClick(fragment.findPreference(activity.getString(R.string.key_net_traffic_off_peek_data_limit)));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.editor)).setText(value);
            ((RadioButton) dialog.findViewById(R.id.unit_g)).setChecked(true);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }

        NetTrafficSettingDatas settings = NetTrafficSettingDatas.getInstance(activity);
        assertEquals(true, settings.getOffPeekDataIsOpen(1));
        assertEquals(1536, settings.getOffPeekDataThreshold(1));
        assertEquals(false, settings.getOffPeekDataIsOpen(0));
    }

    /** A tap on the off-peak switch turns off-peak data on. */
    @Test
    public void offPeakSwitchTapTurnsItOn() {
        OffPeekDataSettingsFragmentActivity activity = Robolectric.buildActivity(OffPeekDataSettingsFragmentActivity.class,
                new Intent().putExtra(OffPeekDataSettingsFragment.CURRENT_SIM, 1)).setup().get();
        OffPeekDataSettingsFragment fragment = (OffPeekDataSettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        fragment.findPreference(activity.getString(R.string.key_net_traffic_off_peek_data_usage)).performClick();
        assertEquals(true, NetTrafficSettingDatas.getInstance(activity).getOffPeekDataIsOpen(1));
    }

    /** A single-SIM phone (card -1) keeps the daily limit it was given. */
    @Test
    public void dailyLimitOfTheSingleSimIsKept() {
        NetTrafficSettingDatas settings = NetTrafficSettingDatas.getInstance(RuntimeEnvironment.getApplication());
        settings.setDailyTrafficNet(-1, 1, 123);
        assertEquals(123d, settings.getDailyTrafficNet(-1, 1), 0d);
    }
}
