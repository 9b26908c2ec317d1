package com.talletia.heartyservice.antiunload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.privacy.PasswordSetting;
import com.talletia.heartyservice.privacy.PrivacyFacade;
import com.talletia.heartyservice.privacy.PrivacyHelper;
import com.talletia.heartyservice.setting.GeneralSettingsFragmentActivity;
import com.talletia.heartyservice.setting.HeartyServiceSoftwareSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AntiUnloadTest {

    private static List<View> windowViews(Context context) {
        return ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void disablingTheAdminAsksForThePasswordAndOnlyTheRightOneRemovesTheLock() {
        Application app = RuntimeEnvironment.getApplication();
        PrivacyFacade.setOldPassword("1234");
        assertTrue(PrivacyHelper.createRSAKeyPair("1234", 0));

        CharSequence message = new AntiUnloadAdminReceiver().onDisableRequested(app,
                new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED));
        assertEquals(app.getString(R.string.anti_unload_dilog_message), message.toString());

        assertEquals(1, windowViews(app).size());
        View lock = windowViews(app).get(0);
        assertTrue(lock instanceof AntiUnloadTextLockView);

        ((EditText) lock.findViewById(R.id.password_input)).setText("0000");
        lock.findViewById(R.id.login_btn).performClick();
        assertEquals(1, windowViews(app).size());
        assertEquals(app.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());

        ((EditText) lock.findViewById(R.id.password_input)).setText("1234");
        lock.findViewById(R.id.login_btn).performClick();
        assertTrue(windowViews(app).isEmpty());
    }

    @Test
    public void startActivityForwardsToTheAntiUnloadLogin() {
        AntiUnloadStartActivity activity = Robolectric.buildActivity(AntiUnloadStartActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.talletia.heartyservice.intent.action.startActivity.PRIVACY_LOGIN_ANTI_UNLOAD", next.getAction());
        assertEquals(PasswordSetting.class.getName(),
                activity.getPackageManager().resolveActivity(next, 0).activityInfo.name); // the login that checks the password
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchLogsInAndOnlyTheRightPasswordAsksToActivateTheAdmin() {
        PrivacyFacade.setOldPassword("1234");
        assertTrue(PrivacyHelper.createRSAKeyPair("1234", 0));
        // A device without the face service.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName("com.talletia.faceverify", "com.talletia.faceverify.FaceVerifyService"));
        GeneralSettingsFragmentActivity settings =
                Robolectric.buildActivity(GeneralSettingsFragmentActivity.class).setup().get();
        HeartyServiceSoftwareSettingsFragment fragment = (HeartyServiceSoftwareSettingsFragment)
                settings.getSupportFragmentManager().findFragmentByTag("general_settings");
        fragment.findPreference(settings.getString(R.string.anti_unload_settings)).performClick();
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(PasswordSetting.class.getName(),
                settings.getPackageManager().resolveActivity(login, 0).activityInfo.name);

        PasswordSetting screen = Robolectric.buildActivity(PasswordSetting.class, login).setup().get();
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // screens started on entry
        }
        EditText input = screen.findViewById(R.id.password_input_area).findViewById(R.id.edit_input);
        input.setText("0000");
        screen.findViewById(R.id.login_btn).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        input.setText("1234");
        screen.findViewById(R.id.login_btn).performClick();
        Intent addAdmin = shadowOf(screen).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, addAdmin.getAction());
        assertEquals(new ComponentName(screen, AntiUnloadAdminReceiver.class),
                addAdmin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
    }
}
