/*
 * Checks the face-verify manager's stored switches and that authentication reports a plain failure
 * when its service cannot be bound.
 */
package com.talletia.faceverify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaceVerifyManagerTest {

    @Test
    public void switchesReadBackAndAuthenticationFailsWithoutTheFaceService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Marks the face service unbindable, so the manager's bind attempt fails.
        shadowOf(app).declareComponentUnbindable(
                new ComponentName("com.talletia.faceverify", "com.talletia.faceverify.FaceVerifyService"));
        FaceVerifyManager manager = new FaceVerifyManager(app);

        // The switch starts closed and reads back as open once set with the app's own package
        // name.
        assertFalse(manager.isSpecSwitchOpen(FaceVerifyManager.PATH_SCREEN_DIRECT));
        manager.setSpecSwitchState(FaceVerifyManager.PATH_SCREEN_DIRECT, true, app.getPackageName());
        assertTrue(manager.isSpecSwitchOpen(FaceVerifyManager.PATH_SCREEN_DIRECT));

        List<String> results = new ArrayList<>();
        // Authenticates with a null first argument and zero flags; only the callback outcome is
        // checked.
        manager.authenticate(null, 0, 0, new FaceVerifyManager.AuthenticationCallback() {
            public void onAuthenticationSucceeded(int result) {
                results.add("succeeded");
            }

            public void onAuthenticationFailed() {
                results.add("failed");
            }

            public void onAuthenticationError(int result, String message) {
                results.add("error");
            }

            public void onAuthenticationHelp(int code, String help) {
                results.add("help");
            }
        }, 0, app.getPackageName());
        // the manager waits 2 s for the service before it gives up
        long deadline = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            // Idles the main looper so a callback posted to it can run.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one callback, onAuthenticationFailed, is expected, not an error or help message.
        assertEquals(List.of("failed"), results);
    }
}
