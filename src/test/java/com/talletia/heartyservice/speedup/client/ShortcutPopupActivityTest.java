package com.talletia.heartyservice.speedup.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.floater.shortcut.FloatServiceForP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class ShortcutPopupActivityTest {

    /** A control a user can see and tap: it has room and shows the given word. */
    private static void assertShown(TextView control, String word) {
        assertTrue(control.isShown());
        assertTrue(control.getWidth() > 0 && control.getHeight() > 0);
        assertEquals(word, control.getText().toString());
    }

    @Test
    public void closeFloatStopsTheFloatingButtonsService() {
        Application app = RuntimeEnvironment.getApplication();
        SettingUtils.putBooleanSetting(app, "pref_show_shortcut_float", true);
        // a tap on the float opens its popup; its settings button opens a menu that holds "close float"
        ShortcutPopupActivity popup = Robolectric.buildActivity(ShortcutPopupActivity.class,
                new Intent(app, ShortcutPopupActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        TextView settings = (TextView) popup.findViewById(R.id.title_setting);
        assertShown(settings, app.getString(R.string.settings));

        settings.performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        TextView close = (TextView) menu.getContentView().findViewById(R.id.close_float_container);
        assertShown(close, app.getString(R.string.close_floating_box));

        close.performClick();
        assertFalse(SettingUtils.getBooleanSetting(app, "pref_show_shortcut_float", true));
        assertEquals(FloatServiceForP.class.getName(), shadowOf(popup).getNextStoppedService().getComponent().getClassName());
        assertTrue(popup.isFinishing());
    }
}
