package com.talletia.heartyservice.speedup.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.floater.shortcut.FloatServiceForP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class ShortcutPopupActivityTest {

    @Test
    public void closeFloatStopsTheFloatingButtonsService() {
        Application app = RuntimeEnvironment.getApplication();
        SettingUtils.putBooleanSetting(app, "pref_show_shortcut_float", true);
        // a tap on the float opens its popup; its settings menu holds "close float"
        ShortcutPopupActivity popup = Robolectric.buildActivity(ShortcutPopupActivity.class,
                new Intent(app, ShortcutPopupActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        popup.findViewById(R.id.title_setting).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.close_float_container).performClick();

        assertFalse(SettingUtils.getBooleanSetting(app, "pref_show_shortcut_float", true));
        assertEquals(FloatServiceForP.class.getName(), shadowOf(popup).getNextStoppedService().getComponent().getClassName());
        assertTrue(popup.isFinishing());
    }
}
