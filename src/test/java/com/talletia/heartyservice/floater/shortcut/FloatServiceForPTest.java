package com.talletia.heartyservice.floater.shortcut;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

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
}
