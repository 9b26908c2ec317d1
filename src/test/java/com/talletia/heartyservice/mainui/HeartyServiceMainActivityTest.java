package com.talletia.heartyservice.mainui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.mainui.shortcutpanel.shortcut.ItemInfo;
import com.talletia.heartyservice.mainui.shortcutpanel.shortcut.VirusItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class HeartyServiceMainActivityTest {

    @Test
    public void mainScreenHoldsTheOptimizingAndToolsPages() {
        HeartyServiceMainActivity activity = Robolectric.buildActivity(HeartyServiceMainActivity.class).setup().get();
        List<Class<?>> pages = new ArrayList<Class<?>>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            pages.add(f.getClass());
        }
        assertTrue(pages.contains(OptimizingFragment.class));
        assertTrue(pages.contains(ToolsFragment.class));
    }

    @Test
    public void toolGridComesFromTheToolsConfiguration() {
        LoadTools tools = new LoadTools(RuntimeEnvironment.getApplication(), (View.OnClickListener) null);
        List<ToolsGroupInfo> groups = tools.getToolsGroupInfos();
        assertEquals(2, groups.size());
        ItemInfo virus = null;
        for (ToolsGroupInfo group : groups) {
            for (ItemInfo info : group.featuresViewInfo.shortcuts) {
                if (info instanceof VirusItemInfo) {
                    virus = info;
                }
            }
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.main_label_virus), virus.title);
        assertEquals("com.talletia.heartyservice.intent.action.startActivity.VIRUS_SCANNER", virus.intent.getAction());
    }
}
