/*
 * Tests the uninstall guard. When the device-admin disable request arrives, a password lock view
 * is added to the window manager. A wrong password leaves the lock and shows a short error toast;
 * the right one removes it. A second test checks that the start screen forwards to the password
 * login and finishes.
 */
package com.talletia.heartyservice.antiunload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.privacy.PasswordSetting;
import com.talletia.heartyservice.privacy.PrivacyFacade;
import com.talletia.heartyservice.privacy.PrivacyHelper;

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

    /**
     * Lists the views that the shadow window manager holds as added, which is how the lock overlay
     * is found.
     */
    private static List<View> windowViews(Context context) {
        return ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void disablingTheAdminAsksForThePasswordAndOnlyTheRightOneRemovesTheLock() {
        Application app = RuntimeEnvironment.getApplication();
        // The stored password and its key pair are both set to "1234", the value that later
        // unlocks.
        PrivacyFacade.setOldPassword("1234");
        assertTrue(PrivacyHelper.createRSAKeyPair("1234", 0));

        // The receiver returns the warning text and adds the lock overlay as a side effect.
        CharSequence message = new AntiUnloadAdminReceiver().onDisableRequested(app,
                new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED));
        assertEquals(app.getString(R.string.anti_unload_dilog_message), message.toString());

        // Exactly one overlay, so the type check below covers the only added view.
        assertEquals(1, windowViews(app).size());
        View lock = windowViews(app).get(0);
        assertTrue(lock instanceof AntiUnloadTextLockView);

        ((EditText) lock.findViewById(R.id.password_input)).setText("0000");
        // A wrong entry leaves the overlay in place and shows password_error as a short toast.
        lock.findViewById(R.id.login_btn).performClick();
        assertEquals(1, windowViews(app).size());
        assertEquals(app.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());

        ((EditText) lock.findViewById(R.id.password_input)).setText("1234");
        // The right entry removes the overlay entirely.
        lock.findViewById(R.id.login_btn).performClick();
        assertTrue(windowViews(app).isEmpty());
    }

    @Test
    public void startActivityForwardsToTheAntiUnloadLogin() {
        AntiUnloadStartActivity activity = Robolectric.buildActivity(AntiUnloadStartActivity.class).setup().get();
        // The start screen launches the next screen during setup, so it is already queued.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.talletia.heartyservice.intent.action.startActivity.PRIVACY_LOGIN_ANTI_UNLOAD", next.getAction());
        // The action resolves to PasswordSetting, which checks the password.
        assertEquals(PasswordSetting.class.getName(),
                activity.getPackageManager().resolveActivity(next, 0).activityInfo.name); // the login that checks the password
        // The start screen finishes itself after forwarding.
        assertTrue(activity.isFinishing());
    }
}
