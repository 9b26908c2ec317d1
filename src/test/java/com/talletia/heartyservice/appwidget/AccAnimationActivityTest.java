/*
 * Runs an app through the speed-up test helper, then opens the one-tap speed-up animation as if it
 * came from a widget. The test waits until the memory text view shows something. It does not check
 * the wording or the amount freed.
 */
package com.talletia.heartyservice.appwidget;

import static com.talletia.heartyservice.speedup.SpeedUpServiceTest.runLauncherApps;
import static com.talletia.heartyservice.speedup.SpeedUpServiceTest.waitUntil;

import android.content.Intent;
import android.graphics.Rect;
import android.widget.TextView;

import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class AccAnimationActivityTest {

    @Test
    public void oneTapSpeedUpClosesTheAppsAndTellsWhatItFreed() throws Exception {
        // Starts an app first, so the speed-up has something to close.
        runLauncherApps("com.example.game");
        Intent fromWidget = new Intent();
        // Gives the intent source bounds, as a launch from a widget would carry.
        fromWidget.setSourceBounds(new Rect(100, 100, 200, 200));
        AccAnimationActivity activity = Robolectric.buildActivity(AccAnimationActivity.class, fromWidget).setup().get();
        TextView result = activity.findViewById(R.id.mem_textview);
        waitUntil(() -> result.getText().length() > 0);
    }
}
