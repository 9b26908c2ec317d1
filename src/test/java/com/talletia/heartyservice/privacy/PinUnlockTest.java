package com.talletia.heartyservice.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A PIN user (password type 4) switching to a locked app gets the unlock screen's number keys: a wrong PIN is refused, the right one opens the app; the login shows the whole pad and logs in on it. */
@RunWith(RobolectricTestRunner.class)
public class PinUnlockTest {

    /** Presses the unlock screen's number keys one by one, as a finger does. */
    private static void press(KeyboardView keyboard, String digits) {
        for (char digit : digits.toCharArray()) {
            for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
                if (key.codes[0] == digit) {
                    long time = SystemClock.uptimeMillis();
                    float x = key.x + key.width / 2f;
                    float y = key.y + key.height / 2f;
                    keyboard.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
                    keyboard.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
                }
            }
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void pinUserUnlocksALockedApp() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo bank = new PackageInfo();
        bank.packageName = "com.example.bank";
        bank.applicationInfo = new ApplicationInfo();
        bank.applicationInfo.packageName = bank.packageName;
        bank.applicationInfo.nonLocalizedLabel = "Bank One";
        shadowOf(app.getPackageManager()).installPackage(bank);
        // a four-digit PIN
        AppLockTest.lockBank("2580", 4);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens started by the setup
        }
        PrivacyFacade.checkAppLockStatus("com.example.bank", "com.example.bank.MainActivity");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent unlock = shadowOf(app).getNextStartedActivity();
        assertEquals(AppUnlockActivity.class.getName(), unlock.getComponent().getClassName());

        // A device without the face service.
        shadowOf(app).declareComponentUnbindable(
                new ComponentName("com.talletia.faceverify", "com.talletia.faceverify.FaceVerifyService"));
        AppUnlockActivity screen = Robolectric.buildActivity(AppUnlockActivity.class, unlock).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Bank One", ((TextView) screen.findViewById(R.id.app_name)).getText().toString());
        KeyboardView keyboard = screen.findViewById(R.id.main_privacy_pwd_keyboard_view);
        TextView prompt = screen.findViewById(R.id.main_privacy_pwd_msg);
        // a wrong PIN is refused: four tries left
        press(keyboard, "1234");
        assertEquals(screen.getString(R.string.password_error1, 4), prompt.getText().toString());
        assertFalse(screen.isFinishing());
        press(keyboard, "2580");
        assertTrue(screen.isFinishing());
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the app's own screen, opened on the PIN
        }
        // unlocked now, switching to it asks no more
        PrivacyFacade.checkAppLockStatus("com.example.bank", "com.example.bank.MainActivity");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The login's pad (its digit layout holds it), each of whose keys a check finds inside the window. */
    static KeyboardView pad(PasswordSetting login) {
        KeyboardView keyboard = login.findViewById(R.id.simple_text_layout).findViewById(R.id.main_privacy_pwd_keyboard_view);
        Rect shown = new Rect();
        assertTrue(keyboard.getGlobalVisibleRect(shown));
        int[] at = new int[2];
        keyboard.getLocationInWindow(at);
        for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
            assertTrue(shown.contains(at[0] + key.x, at[1] + key.y, at[0] + key.x + key.width, at[1] + key.y + key.height));
        }
        return keyboard;
    }

    @Test
    public void pinUserLogsInOnTheWholePad() {
        PrivacyFacade.setOldPassword("2580");
        assertTrue(PrivacyHelper.createRSAKeyPair("2580", 4));
        // A device without the face service.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName("com.talletia.faceverify", "com.talletia.faceverify.FaceVerifyService"));

        // Robolectric's default 320x470 dp
        PasswordSetting login = PinSetupTest.open(new Intent(PasswordSetting.ACTION_PRIVACY_LOGIN));
        KeyboardView keyboard = pad(login);
        press(keyboard, "1234");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(login.getString(R.string.password_error1, 4),
                ((TextView) login.findViewById(R.id.simple_text_layout).findViewById(R.id.main_privacy_pwd_msg)).getText().toString());
        press(keyboard, "2580");
        assertEquals(MainPrivacyActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());

        // a 360x640 dp phone, from the app lock's entry
        RuntimeEnvironment.setQualifiers("w360dp-h640dp");
        login = PinSetupTest.open(new Intent("com.talletia.heartyservice.intent.action.startActivity.PRIVACY_LOGIN_APP_LOCK"));
        press(pad(login), "2580");
        assertEquals(AppLockActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
