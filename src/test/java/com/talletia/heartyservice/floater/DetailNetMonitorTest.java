/*
 * Feeds DetailNetMonitor a received-byte counter that keeps growing through ShadowTrafficStats and
 * waits until its speed text is no longer "0.0K/S". It then checks that the first row of the
 * package list shows the same text, and takes the activity through pause, stop and destroy.
 */
package com.talletia.heartyservice.floater;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.apksmanager.AppsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class DetailNetMonitorTest {

    @Test
    public void showsTheCurrentSpeedWhileTrafficFlows() {
        // A one-element array lets the polling lambda change the counter; it starts at 1 MiB (1 <<
        // 20 bytes).
        int[] received = {1 << 20};
        ShadowTrafficStats.setTotalRxBytes(received[0]);
        ActivityController<DetailNetMonitor> screen = Robolectric.buildActivity(DetailNetMonitor.class).setup();
        TextView speed = screen.get().findViewById(R.id.textView3);

        AppsTestSupport.waitFor(() -> {
            // Each poll adds 10240 bytes, so the monitor's next sample sees a difference from the
            // last one and reports a nonzero speed.
            ShadowTrafficStats.setTotalRxBytes(received[0] += 10240);
            return !"0.0K/S".equals(speed.getText().toString());
        });
        LinearLayout rows = screen.get().findViewById(R.id.packagelist);
        // The top package row must show the same text as the overall speed field.
        assertEquals(speed.getText(), ((TextView) rows.getChildAt(0).findViewById(R.id.text)).getText());
        screen.pause().stop().destroy();
    }
}
