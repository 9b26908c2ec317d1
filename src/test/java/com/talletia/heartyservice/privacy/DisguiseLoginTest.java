package com.talletia.heartyservice.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import androidx.preference.CheckBoxPreference;

import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 6: the decoy password at login opens the decoy space; the reset dialog leads to setting a new decoy password; the settings turn the decoy off and rename the space. */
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
        assertEquals(DisguiseMainActivity.class.getName(), decoy.getComponent().getClassName());
        assertFalse(PrivacyFacade.checkPrivacyPassword("5678"));
        DisguiseMainActivity space = Robolectric.buildActivity(DisguiseMainActivity.class, decoy).setup().get();
        assertFalse(space.isFinishing());

        // After a password type change, the reset dialog leads to setting a new decoy password.
        ResetDisguisePasswordDialog reset = Robolectric.buildActivity(ResetDisguisePasswordDialog.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("com.talletia.heartyservice.intent.action.ACTION_SET_DISGUISE_PASSWORD",
                shadowOf(reset).getNextStartedActivity().getAction());
    }

    @Test
    public void textUserSetsDecoyPasswordWithComplete() {
        PrivacyFacade.setOldPassword("1234");
        assertTrue(PrivacyHelper.createRSAKeyPair("1234", 0));
        // A device without the face service.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName("com.talletia.faceverify", "com.talletia.faceverify.FaceVerifyService"));
        PasswordSetting setup = Robolectric.buildActivity(PasswordSetting.class,
                new Intent("com.talletia.heartyservice.intent.action.ACTION_SET_DISGUISE_PASSWORD")).setup().get();
        ((EditText) setup.findViewById(R.id.password_input_area).findViewById(R.id.edit_input)).setText("5678");
        ((EditText) setup.findViewById(R.id.password_confirm_area).findViewById(R.id.edit_input)).setText("5678");
        setup.findViewById(R.id.button2).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(PrivacyFacade.checkDisguise("5678"));
    }

    @Test
    public void settingsTurnTheDecoyOffAndRenameTheSpace() {
        PrivacyFacade.setOldPassword("1234");
        assertTrue(PrivacyHelper.createRSAKeyPair("1234", 0));
        PrivacyFacade.setDisguisePassword("5678");
        PrivacyFacade.setEnterName("Vault");
        PrivacySettingActivity settings = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
        PrivacySettingsFragment fragment = (PrivacySettingsFragment) settings.getSupportFragmentManager()
                .findFragmentById(R.id.content);
        CheckBoxPreference decoy = fragment.findPreference("privacy_disguise_enable");
        // on once its password is set; the setting turns it off
        assertTrue(decoy.isChecked());
        decoy.performClick();
        assertFalse(decoy.isChecked());
        assertFalse(settings.getSharedPreferences("privacy_settings", 0).getBoolean("privacy_disguise_enable", true));

        // The space's name opens the rename screen, which keeps the name typed
        fragment.findPreference("privacy_enter_name").performClick();
        Intent rename = shadowOf(settings).getNextStartedActivity();
        assertEquals(PrivacyRenameActivity.class.getName(), rename.getComponent().getClassName());
        PrivacyRenameActivity renamer = Robolectric.buildActivity(PrivacyRenameActivity.class, rename).setup().get();
        EditText name = renamer.findViewById(R.id.entrace_name_area).findViewById(R.id.edit_input);
        assertEquals("Vault", name.getText().toString());
        name.setText("Safe");
        renamer.findViewById(R.id.ok_btn).performClick();
        assertEquals("Safe", PrivacyFacade.getEnterName());
        assertTrue(renamer.isFinishing());
    }
}
