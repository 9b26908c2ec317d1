/*
 * Opens each listed screen with one shared intent and collects every failure instead of stopping
 * at the first, so a single run reports all the screens that break.
 */
package com.talletia.heartyservice.main;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The other screens of main/ and mainui/ open from their intents. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UiProcessApp.class)
public class OtherScreensTest {

    @Test
    public void eachScreenOpensWithItsContent() {
        Class<?>[] screens = {AgreementActivity.class, FrontCover.class, LaunchAccessibilityDialog.class,
                LaunchAccessibilitySetting.class, MarketStartActivity.class, NewSecurityActivity.class,
                PermissionAlert.class, SecurityActivity.class, SoftWareActivity.class, SoftWareActivityNew.class,
                HeartyServiceRealActivity.class, com.talletia.heartyservice.mainui.TestActivity.class,
                com.talletia.heartyservice.mainui.TestCardViewActivity.class};
        List<String> failed = new ArrayList<String>();
        for (Class<?> screen : screens) {
            try {
                @SuppressWarnings("unchecked")
                Activity a = Robolectric.buildActivity((Class<? extends Activity>) screen,
                        new android.content.Intent().putExtra("packageName", "com.example.a")
                                .putExtra("permission", android.Manifest.permission.CHANGE_WIFI_STATE)).setup().get();
                ShadowLooper.idleMainLooper();
                // A screen that finishes itself during setup passes without content; only a live
                // screen lacking android.R.id.content is reported.
                if (!a.isFinishing() && a.getWindow().getDecorView().findViewById(android.R.id.content) == null) {
                    failed.add(screen.getSimpleName() + ": no content");
                }
            } catch (Throwable t) {
                failed.add(screen.getSimpleName() + ": " + t);
                t.printStackTrace();
            }
        }
        // The failure list becomes the message, naming each screen that failed and why.
        assertTrue(failed.toString(), failed.isEmpty());
    }
}
