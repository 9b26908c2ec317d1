package com.talletia.heartyservice.privacy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Numbers imported into the private space before its password is set: the screen asks for the
 * password first, naming the space, and its OK goes on to the password setting with the import
 * to do after it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class AddPrivacyContactTest {

    @Test
    public void importWithoutPasswordAsksForItFirst() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AddPrivacyContactActivity.importPrivacyNumbers(caller,
                new ArrayList<String>(Arrays.asList("13800138000", "13900139000")));
        Intent start = shadowOf(caller).getNextStartedActivity();
        AddPrivacyContactActivity screen = Robolectric.buildActivity(AddPrivacyContactActivity.class, start).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.init_privacy_message, screen.getString(R.string.privacy_protect)),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PasswordSetting.class.getName(), next.getComponent().getClassName());
        assertEquals(start.getStringArrayListExtra(PrivacyFacade.NUMBERS_ARRAY),
                ((Intent) next.getParcelableExtra("target_intent")).getStringArrayListExtra(PrivacyFacade.NUMBERS_ARRAY));
    }
}
