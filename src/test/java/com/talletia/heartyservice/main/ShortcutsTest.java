package com.talletia.heartyservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.privacy.PrivacyFacade;
import com.talletia.heartyservice.setting.AddShortcutActivity;
import com.talletia.heartyservice.setting.GeneralSettingsFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = UiProcessApp.class)
public class ShortcutsTest {

    @Test
    public void launcherShortcutOpensTheRealScreenWithTheTheme() {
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
        edit.pause();
        List<ShortCutItem> shown = HeartyServiceApp.getShowShortCutItems();
        assertEquals(3, shown.size());
        assertTrue(shown.get(2) instanceof PermissionShortCutItem);
    }

    /** The tools of the Tools page as its configuration names them: action, title and icon ids. */
    private static List<Object[]> toolsPage(Activity activity) throws Exception {
        List<Object[]> tools = new ArrayList<Object[]>();
        XmlResourceParser parser = activity.getResources().getXml(R.xml.tools_configuration);
        for (int type = parser.next(); type != XmlResourceParser.END_DOCUMENT; type = parser.next()) {
            if (type == XmlResourceParser.START_TAG && "favorite".equals(parser.getName())) {
                Object[] tool = new Object[3];
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    String name = parser.getAttributeName(i);
                    if (name.equals("fav_intentAction")) tool[0] = parser.getAttributeValue(i);
                    if (name.equals("fav_title")) tool[1] = parser.getAttributeResourceValue(i, 0);
                    if (name.equals("fav_icon")) tool[2] = parser.getAttributeResourceValue(i, 0);
                }
                tools.add(tool);
            }
        }
        return tools;
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void addShortcutsListsEachToolAndPinsTheTappedOnes() throws Exception {
        PrivacyFacade.setEnterName("Vault");
        GeneralSettingsFragmentActivity settings =
                Robolectric.buildActivity(GeneralSettingsFragmentActivity.class).setup().get();
        androidx.preference.PreferenceFragmentCompat general = (androidx.preference.PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentByTag("general_settings");
        general.findPreference(settings.getString(R.string.add_shortcuts)).performClick();
        ActivityController<AddShortcutActivity> add = Robolectric.buildActivity(
                AddShortcutActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = add.get().findViewById(R.id.shortcuts_list_view);

        // a row per tool, named as on the Tools page (the privacy space by the name its user gave it)
        List<Object[]> tools = toolsPage(add.get());
        assertEquals(tools.size(), list.getChildCount());
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < tools.size(); i++) {
            String title = tools.get(i)[0].toString().endsWith(".PRIVACY_START") ? "Vault"
                    : add.get().getString((Integer) tools.get(i)[1]);
            assertEquals(title, ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
            assertTrue(list.getChildAt(i).findViewById(R.id.icon).getHeight() > 0);
            titles.add(title);
        }

        // each tapped row is pinned with its tool's action, title and icon
        int[] tapped = {0, 7};
        for (int row : tapped) {
            list.getChildAt(row).performClick();
        }
        ShortcutManager shortcuts = add.get().getSystemService(ShortcutManager.class);
        Map<String, ShortcutInfo> pinned = new HashMap<String, ShortcutInfo>();
        for (ShortcutInfo info : shortcuts.getPinnedShortcuts()) {
            pinned.put(info.getId(), info);
        }
        assertEquals(tapped.length, pinned.size());
        for (int row : tapped) {
            ShortcutInfo info = pinned.get(titles.get(row));
            assertEquals(titles.get(row), info.getShortLabel().toString());
            assertEquals(tools.get(row)[0], info.getIntent().getAction());
            assertEquals(tools.get(row)[2], info.getIcon().getResId());
        }

        // back from the launcher, a second tap on a pinned row only says it is there
        add.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).performClick();
        assertEquals(tapped.length, shortcuts.getPinnedShortcuts().size());
        assertEquals(add.get().getString(R.string.added_shortcut_to_home, titles.get(0)), ShadowToast.getTextOfLatestToast());
    }
}
