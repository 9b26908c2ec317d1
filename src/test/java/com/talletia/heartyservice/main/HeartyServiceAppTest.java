/*
 * Exercises three kinds of state the app keeps in the default Robolectric application: per-screen
 * module counters, on/off options, and the order of the shortcuts shown.
 */
package com.talletia.heartyservice.main;

import static org.junit.Assert.assertEquals;

import com.talletia.heartyservice.setting.HeartyServiceSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeartyServiceAppTest {

    @Test
    public void screensCountTheirModuleOpeningsUntilReset() {
        HeartyServiceApp app = HeartyServiceApp.getDefault();
        app.check(19);
        app.check(19);
        // The counter bumped by check(19) is read back under the key "i19"; two calls give 2.
        assertEquals(2, app.find("i19"));
        app.reset("i19");
        assertEquals(0, app.find("i19"));
    }

    @Test
    public void settingsOptionsKeepWhatTheUserChose() {
        // Expects the option on before this test changes it.
        assertEquals(true, HeartyServiceSettings.isOptionOn("hs_auto_check"));
        HeartyServiceSettings.setOption("hs_auto_check", false);
        assertEquals(false, HeartyServiceSettings.isOptionOn("hs_auto_check"));
    }

    @Test
    public void editedShortcutOrderIsShownNextTime() {
        List<ShortCutItem> all = HeartyServiceApp.getAllShortCutItems();
        // Reverses a copy so the list from getAllShortCutItems is left as it was.
        List<ShortCutItem> reversed = new ArrayList<ShortCutItem>(all);
        java.util.Collections.reverse(reversed);
        HeartyServiceApp.updateShowShortCutItems(reversed);
        assertEquals(reversed, HeartyServiceApp.getShowShortCutItems());
    }
}
