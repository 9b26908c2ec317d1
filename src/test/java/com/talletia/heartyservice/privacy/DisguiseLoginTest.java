package com.talletia.heartyservice.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 6: the decoy password at login opens the decoy space; the reset dialog leads to setting a new decoy password. */
@RunWith(RobolectricTestRunner.class)
public class DisguiseLoginTest {

    @Test
    public void decoyPasswordOpensDecoySpace() {
        PrivacyFacade.setOldPassword("1234");
        assertTrue(PrivacyHelper.createRSAKeyPair("1234", 0));
        PrivacyFacade.setDisguisePassword("5678");
        // A device without the face service.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName("com.talletia.faceverify", "com.talletia.faceverify.FaceVerifyService"));

        PasswordSetting login = Robolectric.buildActivity(PasswordSetting.class,
                new Intent(PasswordSetting.ACTION_PRIVACY_LOGIN)).setup().get();
        while (shadowOf(login).getNextStartedActivity() != null) {
            // screens started on entry
        }
        EditText input = login.findViewById(R.id.password_input_area).findViewById(R.id.edit_input);
        input.setText("5678");
        login.findViewById(R.id.login_btn).performClick();
        Intent decoy = shadowOf(login).getNextStartedActivity();
        assertEquals(DisguiseCommFragmentActivity.class.getName(), decoy.getComponent().getClassName());
        assertFalse(PrivacyFacade.checkPrivacyPassword("5678"));
        DisguiseCommFragmentActivity space = Robolectric.buildActivity(DisguiseCommFragmentActivity.class, decoy).setup().get();
        assertFalse(space.isFinishing());

        // After a password type change, the reset dialog leads to setting a new decoy password.
        ResetDisguisePasswordDialog reset = Robolectric.buildActivity(ResetDisguisePasswordDialog.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("com.talletia.heartyservice.intent.action.ACTION_SET_DISGUISE_PASSWORD",
                shadowOf(reset).getNextStartedActivity().getAction());
    }
}
