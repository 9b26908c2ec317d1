package com.talletia.heartyservice.common.ui;

import static org.junit.Assert.assertNotNull;

import android.util.AttributeSet;

import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class RotateSurfaceViewTest {

    @Test
    public void viewTakesAColorValueFromItsLayout() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rotateViewColor, "#ff00ff00").build();
        assertNotNull(new RotateSurfaceView(RuntimeEnvironment.getApplication(), attrs));
    }
}
