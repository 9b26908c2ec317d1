package com.talletia.heartyservice.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/** On the unlock screen a wrong password tells the tries left; the fifth hides the input and shows the seconds to wait before the next try. */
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
        TextView error = screen.findViewById(R.id.password_lbl2);
        for (int i = 0; i < 5; i++) {
            input.setText("4321");
            screen.findViewById(R.id.login_btn).performClick();
            if (i == 0) {
                // one wrong try: four left, said in words
                String wrong = error.getText().toString();
                assertEquals(screen.getString(R.string.password_error1, 4), wrong);
                assertTrue(wrong, wrong.startsWith("Wrong password"));
            }
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(screen.findViewById(R.id.app_unlock_login_layout).isShown());
        TextView tip = screen.findViewById(R.id.over_time_tip);
        assertTrue(tip.isShown());
        // The fifth try was 20 s ago (the wait runs on the real clock): the next tick shows the
        // seconds left of the 60 s wait, 40, or a little less on a slow machine.
        long set = System.currentTimeMillis();
        PrivacyModel.getInstance().setErrorLoginTime(new Date(set - 20_000));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int least = PrivacyModel.getInstance().getErrTimesCheckingData(System.currentTimeMillis() - set + 20_000)[0];
        String wait = tip.getText().toString();
        boolean shown = false;
        for (int left = least; left <= 40; left++) {
            shown |= wait.equals(screen.getString(R.string.over_times, left)) && wait.contains(" " + left + " seconds");
        }
        assertTrue(wait, shown);
        assertFalse(screen.isFinishing());
    }
}
