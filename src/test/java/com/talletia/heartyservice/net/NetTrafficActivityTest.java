package com.talletia.heartyservice.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.apksmanager.AppsTestSupport;
import com.talletia.heartyservice.main.ShadowNetworkStatsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 1: the overview shows this month's and today's mobile use from the phone's stats (its SIM's subscriber id is unreadable here). */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class NetTrafficActivityTest {

    @Test
    public void overviewShowsTheMobileUseOfTheApps() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        ShadowNetworkStatsService.addUsage(10501, "rmnet_data0", null, 3L * 1024 * 1024, 0L);
        ShadowNetworkStatsService.addUsage(10502, "rmnet_data0", null, 1024L * 1024, 1024L * 1024);
        ShadowNetworkStatsService.addUsage(10501, "wlan0", null, 50L * 1024 * 1024, 0L); // Wi-Fi is no mobile use

        NetTrafficActivity activity = Robolectric.buildActivity(NetTrafficActivity.class,
                new Intent("com.talletia.heartyservice.intent.action.startActivity.NET_SCANNER")).setup().get();
        TextView month = activity.findViewById(R.id.net_traffic_month_used);
        TextView today = activity.findViewById(R.id.net_traffic_today_used);
        String expected = NetTrafficUtils.getInstance(app).getTrafficDisplayString(5.0) + " ";
        AppsTestSupport.waitFor(() -> expected.equals(month.getText().toString()));
        assertEquals(expected, today.getText().toString());
    }

    @Test
    public void eachCardShowsItsOwnSimWhenTheSecondOpensFirst() {
        NetTrafficActivity activity = Robolectric.buildActivity(NetTrafficActivity.class,
                new Intent("com.talletia.heartyservice.intent.action.startActivity.NET_SCANNER")).setup().get();
        NetTrafficCardViewPagerAdapter cards = new NetTrafficCardViewPagerAdapter(activity, null, null);
        FrameLayout pager = new FrameLayout(activity);
        View second = (View) cards.instantiateItem(pager, 1); // the pager opens on the second SIM's card
        View first = (View) cards.instantiateItem(pager, 0);
        assertEquals(0, first.findViewById(R.id.net_traffic_adjust).getTag()); // the adjust button's tag is its SIM
        assertEquals(1, second.findViewById(R.id.net_traffic_adjust).getTag());
    }
}
