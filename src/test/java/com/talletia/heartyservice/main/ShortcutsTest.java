/*
 * Runs the shortcut screens under UiProcessApp. One test starts ShortCutEntry with an alias action
 * and checks that it forwards to the plain action with theme extras, then finishes. The other
 * opens EditShortCutActivity, adds the first unselected shortcut, pauses, and checks the resulting
 * shown list.
 */
package com.talletia.heartyservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SettingUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = UiProcessApp.class)
public class ShortcutsTest {

    @Test
    public void launcherShortcutOpensTheRealScreenWithTheTheme() {
        // The started action must be the alias minus its trailing .ALIAS, and the entry must close
        // itself right after forwarding.
        Activity entry = Robolectric.buildActivity(ShortCutEntry.class, new Intent(
                "com.talletia.heartyservice.intent.action.startActivity.VIRUS_SCANNER.ALIAS")).setup().get();
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals("com.talletia.heartyservice.intent.action.startActivity.VIRUS_SCANNER", next.getAction());
        assertTrue(next.hasExtra("themeType") && next.hasExtra("themeColor"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void editPanelAddsAShortcutAndSavesTheOrder() {
        // makes the settings file before the start's backup thread reads it
        SettingUtils.getSharedPreferences("settings").edit().commit();
        org.robolectric.android.controller.ActivityController<EditShortCutActivity> edit =
                Robolectric.buildActivity(EditShortCutActivity.class).setup();
        LinearLayout unselected = edit.get().findViewById(R.id.unselect_scrollview);
        assertEquals(2, unselected.getChildCount());
        unselected.getChildAt(0).findViewById(R.id.add_btn).performClick();
        // The shown list is read only after pause, so the new order is expected to be saved by the
        // time onPause has run.
        edit.pause();
        List<ShortCutItem> shown = HeartyServiceApp.getShowShortCutItems();
        // The added shortcut is expected at the end of a three-item list, and it must be a
        // PermissionShortCutItem.
        assertEquals(3, shown.size());
        assertTrue(shown.get(2) instanceof PermissionShortCutItem);
    }
}
