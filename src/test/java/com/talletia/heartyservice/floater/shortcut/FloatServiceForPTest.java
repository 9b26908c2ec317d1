package com.talletia.heartyservice.floater.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SettingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatServiceForPTest {

    private int floatersShown() {
        int count = 0;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(R.id.floatingview_mem) != null) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void floatingButtonStaysOnScreenWhileTheServiceRuns() {
        ServiceController<FloatServiceForP> service = Robolectric.buildService(FloatServiceForP.class).create();
        assertEquals(1, floatersShown());
        service.destroy();
        assertEquals(0, floatersShown());
    }

    private static List<String> startedByTheFloater() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.clearStartedServices();
        FloatingManager.initFloater();
        List<String> started = new ArrayList<>();
        for (Intent intent = app.getNextStartedService(); intent != null; intent = app.getNextStartedService()) {
            started.add(intent.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void theFloaterStartsTheFloatingButtonService() {
        SettingUtils.putBooleanSetting(RuntimeEnvironment.getApplication(), "pref_show_shortcut_float", true);
        assertTrue(startedByTheFloater().contains(FloatServiceForP.class.getName()));
    }

    /** On a fresh install the settings screen shows the float off, and the float's watchdog keeps it hidden. */
    @Test
    public void theFloaterStartsNoFloatingButtonServiceWhileTheFloatWasNeverSwitchedOn() {
        assertFalse(startedByTheFloater().contains(FloatServiceForP.class.getName()));
    }
}
