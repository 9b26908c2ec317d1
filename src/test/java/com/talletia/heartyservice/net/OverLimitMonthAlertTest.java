/*
 * Seeds monthly-plan settings for SIM -1 (100 MB with an 80% warning) and mobile usage, then
 * starts OverLimitMonthAlert twice. With 110 MB used it must show its over-limit dialog; after a
 * reset to 20 MB, the activity must be finishing as soon as setup returns.
 */
package com.talletia.heartyservice.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.ShadowNetworkStatsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 3: use past the month's plan opens the over-limit alert; use below the warning level closes it at once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class OverLimitMonthAlertTest {

    @Test
    public void alertsOnlyPastTheWarningLevel() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // made before the settings: see NetTrafficUtilsTest
        SettingUtils.getSharedPreferences("com_talletia_onekeyhelper_net_setting").edit().commit();
        NetTrafficSettingDatas settings = NetTrafficSettingDatas.getInstance(app);
        settings.setPackageType(-1, NetSettingsPackagesTypeFragment.MONTH_TYPE);
        settings.setMonthThreshold(-1, 100);
        settings.setMonthFlowWarnPct(80, -1);
        // 70 MB received by one uid and 40 MB sent by another count together as 110 MB, past the
        // 100 MB plan.
        ShadowNetworkStatsService.addUsage(10601, "rmnet_data0", null, 70L * 1024 * 1024, 0L);
        ShadowNetworkStatsService.addUsage(10602, "rmnet_data0", null, 0L, 40L * 1024 * 1024);

        OverLimitMonthAlert alert = Robolectric.buildActivity(OverLimitMonthAlert.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.data_use_exceeds_limit_title), shadowOf(dialog).getTitle().toString());
        // The expected message is the resource string formatted with an empty argument.
        assertEquals(app.getString(R.string.data_use_exceeds_limit_message, ""),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());

        // The reset drops the 110 MB, so only 20 MB remains, below the 80 MB warning level.
        ShadowNetworkStatsService.reset();
        ShadowNetworkStatsService.addUsage(10601, "rmnet_data0", null, 20L * 1024 * 1024, 0L);
        assertTrue(Robolectric.buildActivity(OverLimitMonthAlert.class).setup().get().isFinishing());
    }
}
