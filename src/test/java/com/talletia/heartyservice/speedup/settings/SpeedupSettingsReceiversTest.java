/*
 * Sends the speed-up settings broadcasts through the app's receivers and checks their effects.
 * send() restricts each broadcast to this package and idles the main looper, so the receivers have
 * run before any assertion. The lock-screen test reads the stored switch indirectly: it delivers
 * SCREEN_OFF to a fresh LockScreenCleanReceiver and checks whether that receiver bound the
 * speed-up service. The white-list test first seeds an app row through the content provider. The
 * GPS test checks that a keyboard change leaves the cached GPS flag alone.
 */
package com.talletia.heartyservice.speedup.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.talletia.heartyservice.speedup.SpeedupSettingUtils;
import com.talletia.heartyservice.strategy.LockScreenCleanReceiver;
import com.talletia.heartyservice.strategy.StratigyParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeedupSettingsReceiversTest {
    private static final String SET_LOCK_SCREEN_CLEAN = "com.talletia.heartyservice.intent.action.SET_LOCK_SCREEN_CLEAN";
    private static final String SET_APP_WHITE_LIST = "com.talletia.heartyservice.intent.action.SET_APP_WHITE_LIST";
    private final Application app = RuntimeEnvironment.getApplication();

    private void send(Intent intent) {
        // setPackage limits delivery to this app's receivers; idling afterwards delivers the
        // broadcast before the caller asserts.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns true only if the receiver's own mSpeedUpServiceConnection is among the bound
     * connections after screen off; the field is read reflectively so it can be compared with what
     * the shadow recorded.
     */
    private boolean screenOffCleanBindsSpeedUpService() {
        LockScreenCleanReceiver receiver = new LockScreenCleanReceiver();
        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        return shadowOf(app).getBoundServiceConnections().contains(
                org.robolectric.util.ReflectionHelpers.getField(receiver, "mSpeedUpServiceConnection"));
    }

    @Test
    public void lockCleanBroadcastTurnsScreenOffCleaningOffAndOn() {
        send(new Intent(SET_LOCK_SCREEN_CLEAN).putExtra("enable", false));
        assertFalse(screenOffCleanBindsSpeedUpService());

        send(new Intent(SET_LOCK_SCREEN_CLEAN).putExtra("enable", true));
        // After the switch is re-enabled the expected result follows LOCK_SWITCH_DEFAULT: a
        // non-zero default expects a bind, zero expects none.
        assertEquals(SpeedUpIntent.LOCK_SWITCH_DEFAULT != 0, screenOffCleanBindsSpeedUpService());
    }

    @Test
    public void whiteListBroadcastProtectsAndReleasesAnApp() {
        // The app is first inserted into the provider's app_info table with allow_killed 1, so the
        // broadcasts below act on a known row.
        ContentValues appInfo = new ContentValues();
        appInfo.put("pkg_name", "com.example.chat");
        appInfo.put("app_type_id", 255);
        appInfo.put("is_key_app", 0);
        appInfo.put("allow_killed", 1);
        app.getContentResolver().insert(
                Uri.parse("content://com.talletia.heartyservice.speedup.provider/app_info"), appInfo);

        send(new Intent(SET_APP_WHITE_LIST).putExtra("flag", true)
                .putExtra("pkg", "com.example.chat"));
        assertTrue(StratigyParser.getInstance().isInWhiteApps("com.example.chat"));

        send(new Intent(SET_APP_WHITE_LIST).putExtra("flag", false)
                .putExtra("pkg", "com.example.chat"));
        assertFalse(StratigyParser.getInstance().isInWhiteApps("com.example.chat"));
    }

    @Test
    public void keyboardChangeKeepsTheGpsState() {
        // GPS is first reported enabled; the input-method change that follows must leave
        // SpeedupSettingUtils.gpsStatus true.
        send(new Intent(GPSStatusReceiver.GPS_ENABLED_CHANGE_ACTION).putExtra("enabled", true));
        send(new Intent(GPSStatusReceiver.INPUT_METHOD_CHANGED_ACTION));
        assertTrue(SpeedupSettingUtils.gpsStatus);
    }
}
