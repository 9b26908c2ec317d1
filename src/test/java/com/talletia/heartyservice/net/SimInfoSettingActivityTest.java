/*
 * Walks the SIM info screen as a user would: the last city grid entry starts
 * LocationChooseActivity for a result, a province and city are picked there, and the result is
 * handed back. A carrier and the first brand are then picked and saved. The checks read the
 * traffic correction engine and NetTrafficUtils for SIM -1 to see the city, the province code, the
 * carrier, and that checkConfigValid returns 0.
 */
package com.talletia.heartyservice.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.engine.EngineInterface;
import com.talletia.heartyservice.engine.TrafficCorrectionAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

/** Job 7: the city picked in the chooser and the carrier picked on the grid become the correction's setting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class SimInfoSettingActivityTest {

    @Test
    public void chosenCityAndCarrierAreSavedForTheCorrection() {
        // The start's threads read these settings through MODE_MULTI_PROCESS: the file is made first.
        SettingUtils.getSharedPreferences(NetTrafficSettings.NET_TRAFFIC_SETTING).edit().commit();
        SimInfoSettingActivity sim = Robolectric.buildActivity(SimInfoSettingActivity.class).setup().get();
        GridView cities = sim.findViewById(R.id.city_grid);
        int chooser = cities.getCount() - 1; // the last entry opens the location chooser
        cities.performItemClick(null, chooser, chooser);
        // The chooser is not launched; its intent is captured so the test can build that activity
        // itself and hand its result back by hand.
        ShadowActivity.IntentForResult asked = shadowOf(sim).getNextStartedActivityForResult();
        assertEquals(LocationChooseActivity.class.getName(), asked.intent.getComponent().getClassName());

        LocationChooseActivity chooserScreen = Robolectric.buildActivity(LocationChooseActivity.class, asked.intent).setup().get();
        ExpandableListView list = chooserScreen.findViewById(R.id.list);
        ExpandableListAdapter regions = list.getExpandableListAdapter();
        int group = 0;
        // Groups and their children are maps with a NAME entry, and both loops look the names up,
        // so the test does not depend on list order.
        while (!"廣東".equals(((Map) regions.getGroup(group)).get("NAME"))) {
            group++;
        }
        int city = 0;
        while (!"深圳".equals(((Map) regions.getChild(group, city)).get("NAME"))) {
            city++;
        }
        list.expandGroup(group);
        // With only this group expanded, every earlier group takes one row, so the child's flat
        // position is the group index, plus one for the group's own row, plus the child index;
        // group 3 and city 2 give row 6.
        list.performItemClick(null, group + 1 + city, 0);
        assertTrue(chooserScreen.isFinishing());
        // The chooser's result code and intent are delivered to the SIM screen as if it had
        // returned normally.
        shadowOf(sim).receiveResult(asked.intent, shadowOf(chooserScreen).getResultCode(),
                shadowOf(chooserScreen).getResultIntent());

        GridView carriers = sim.findViewById(R.id.sim_carrier);
        ListAdapter carrierItems = carriers.getAdapter();
        int cmcc = 0;
        // The carrier is found by its code, not by a fixed position in the grid.
        while (!"CMCC".equals(((CodeNameItem) carrierItems.getItem(cmcc)).mCode)) {
            cmcc++;
        }
        carriers.performItemClick(null, cmcc, cmcc);
        GridView brands = sim.findViewById(R.id.sim_brand_grid);
        brands.performItemClick(null, 0, 0);
        // Saving finishes the screen, which the next line checks before the stored values are
        // read.
        sim.findViewById(R.string.save).performClick();

        assertTrue(sim.isFinishing());
        TrafficCorrectionAPI correction = EngineInterface.getInstance().getTrafficCorrection();
        // All the reads are for SIM -1: the city by name, the province by code, and the carrier
        // through NetTrafficUtils.
        assertEquals("深圳", correction.getCurCodeNameItem(-1, TrafficCorrectionAPI.CITIES).mName);
        assertEquals("20", correction.getCurCodeNameItem(-1, TrafficCorrectionAPI.PROVINCES).mCode);
        assertEquals("CMCC", NetTrafficUtils.getCorrectionCarrier(-1).mCode);
        assertEquals(0, correction.checkConfigValid(-1));
    }
}
