package com.talletia.heartyservice.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A new user chooses a PIN at the first setup by touching the switch to a PIN and the pad's keys, and after "Forgot password" a new one, at 320x470 dp and 360x640 dp xhdpi. */
@RunWith(RobolectricTestRunner.class)
public class PinSetupTest {

    /** Touches the window where (x, y) of the view lies, as a finger does. */
    private static void touch(Activity screen, View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = screen.getWindow().getDecorView();
        long time = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static void touch(Activity screen, View view) {
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        touch(screen, view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** Switches the pattern step to a PIN: the pad, whose keys are all inside the window. */
    private static KeyboardView pinPad(PasswordSetting screen) {
        touch(screen, screen.findViewById(R.string.set_simple_word_password));
        PrivacyPayPwdInputView field = screen.findViewById(R.id.simple_text_layout).findViewById(R.id.main_privacy_pwd_input);
        // each of its slots is shown at least 24 dp wide
        assertTrue(field.getWidth() / field.getMaxCount() >= 24 * screen.getResources().getDisplayMetrics().density);
        return PinUnlockTest.pad(screen);
    }

    static void type(PasswordSetting screen, KeyboardView keyboard, String digits) {
        for (char digit : digits.toCharArray()) {
            for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
                if (key.codes[0] == digit) {
                    touch(screen, keyboard, key.x + key.width / 2f, key.y + key.height / 2f);
                }
            }
        }
    }

    static PasswordSetting open(Intent intent) {
        PasswordSetting screen = Robolectric.buildActivity(PasswordSetting.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // screens started on entry
        }
        return screen;
    }

    private static PasswordSetting startPrivacy() {
        Activity start = Robolectric.buildActivity(PrivacyStartActivity.class,
                new Intent("com.talletia.heartyservice.intent.action.startActivity.PRIVACY_START")).setup().get();
        return open(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void newUserChoosesAPinByTapsAndANewOneAfterForgettingIt() throws Exception {
        // A device without the face service.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName("com.talletia.faceverify", "com.talletia.faceverify.FaceVerifyService"));
        // On a 360x640 dp phone, the app's privacy entry starts the first setup; a confirmation that differs is refused
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
        PasswordSetting setup = startPrivacy();
        type(setup, pinPad(setup), "13571375");
        assertEquals(setup.getString(R.string.set_simple_password_inf),
                ((TextView) setup.findViewById(R.id.simple_text_layout).findViewById(R.id.main_privacy_pwd_msg)).getText().toString());

        // At 320x470 dp the user sets 1357, answers the security question, and the space's keys are made
        RuntimeEnvironment.setQualifiers("w320dp-h470dp-mdpi");
        setup = startPrivacy();
        type(setup, pinPad(setup), "13571357");
        ((EditText) setup.findViewById(R.id.answer)).setText("Rex");
        touch(setup, setup.findViewById(R.id.button2));
        for (int i = 0; i < 1000 && shadowOf(setup).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(MainPrivacyActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        assertEquals(4, PrivacyFacade.getOldPasswordType());
        assertTrue(PrivacyFacade.checkPrivacyPassword("1357"));
        assertFalse(PrivacyFacade.checkPrivacyPassword("1375"));

        // The login's "Forgot password", the right answer, and a new PIN, at both sizes
        String old = "1357";
        for (String[] size : new String[][] {{"w320dp-h470dp-mdpi", "2468"}, {"w360dp-h640dp-xhdpi", "8024"}}) {
            RuntimeEnvironment.setQualifiers(size[0]);
            PasswordSetting login = open(new Intent(PasswordSetting.ACTION_PRIVACY_LOGIN));
            touch(login, login.findViewById(R.id.simple_text_layout).findViewById(R.id.simple_text_forget_password));
            ((EditText) login.findViewById(R.id.answer)).setText("Rex");
            touch(login, login.findViewById(R.id.button2));
            type(login, pinPad(login), size[1] + size[1]);
            assertEquals(MainPrivacyActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
            assertTrue(PrivacyFacade.checkPrivacyPassword(size[1]));
            assertFalse(PrivacyFacade.checkPrivacyPassword(old));
            old = size[1];
        }
    }
}
