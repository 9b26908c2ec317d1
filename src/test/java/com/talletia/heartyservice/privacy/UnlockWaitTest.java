package com.talletia.heartyservice.privacy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** On the unlock screen the fifth wrong password hides the input and shows the wait before the next try. */
@RunWith(RobolectricTestRunner.class)
public class UnlockWaitTest {

    @Test
    public void fiveWrongPasswordsShowTheWait() {
        Application app = AppLockTest.lockBank("1234", 0);
        // A device without the face service.
        shadowOf(app).declareComponentUnbindable(
                new ComponentName("com.talletia.faceverify", "com.talletia.faceverify.FaceVerifyService"));
        AppUnlockActivity screen = Robolectric.buildActivity(AppUnlockActivity.class,
                new Intent(app, AppUnlockActivity.class).putExtra("packageName", "com.example.bank")).setup().get();
        ShadowLooper.idleMainLooper();
        EditText input = screen.findViewById(R.id.password_input_area).findViewById(R.id.edit_input);
        for (int i = 0; i < 5; i++) {
            input.setText("4321");
            screen.findViewById(R.id.login_btn).performClick();
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(screen.findViewById(R.id.app_unlock_login_layout).isShown());
        assertTrue(screen.findViewById(R.id.over_time_tip).isShown());
        assertFalse(screen.isFinishing());
    }
}
