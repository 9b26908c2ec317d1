package com.talletia.heartyservice.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SettingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 1 and 11: a password is set, logged in with and changed; the provider then answers lookups and the space's receivers go at the app's end; a pattern is drawn, confirmed and logged in with, and named by the password manager, whose feedback turns its track over. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPasswordTest {

    @Test
    public void setPassword_loginChangeAndLookup() {
        PrivacyFacade.setOldPassword("1234");
        assertTrue(PrivacyHelper.createRSAKeyPair("1234", 0));
        assertTrue(PrivacyFacade.checkPrivacyPassword("1234"));
        assertFalse(PrivacyFacade.checkPrivacyPassword("4321"));
        assertFalse(PrivacyFacade.checkPrivacyPassword(""));

        assertTrue(PrivacyHelper.changePassword("5678", 0));
        assertTrue(PrivacyFacade.checkPrivacyPassword("5678"));
        assertFalse(PrivacyFacade.checkPrivacyPassword("1234"));

        // A private number is found by the dialer's phone_lookup, and the space reports a key.
        ContactDataItem phone = new ContactDataItem();
        phone.mimetype = "vnd.android.cursor.item/phone_v2";
        phone.data1 = "13800138000";
        assertEquals(1, PrivacyFacade.getPrivacySQLiteOpenHelper()
                .insertContactData(java.util.Collections.singletonList(phone)));
        Robolectric.setupContentProvider(PrivacyContentProvider.class, "com.talletia.heartyservice.privacy.provider");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String base = "content://com.talletia.heartyservice.privacy.provider/";
        try (android.database.Cursor cur = resolver.query(Uri.parse(base + "phone_lookup/13800138000"),
                null, null, null, null)) {
            assertEquals(1, cur.getCount());
        }
        try (android.database.Cursor cur = resolver.query(Uri.parse(base + "phone_lookup/13900139000"),
                null, null, null, null)) {
            assertEquals(0, cur.getCount());
        }
        assertEquals("1", resolver.getType(Uri.parse(base + "auth_exist_lookup")));
        // the system reads the last handled SMS and call ids the space keeps
        PrivacyFacade.getPrivacySQLiteOpenHelper().setMaxHandledSmsId(42);
        PrivacyFacade.getPrivacySQLiteOpenHelper().setMaxHandledCalllogId(17);
        try (android.database.Cursor cur = resolver.query(Uri.parse(base + "privacy_lookup/max_sms_id"), null, null, null, null)) {
            assertTrue(cur.moveToFirst());
            assertEquals(42, cur.getInt(0));
        }
        try (android.database.Cursor cur = resolver.query(Uri.parse(base + "privacy_lookup/max_callog_id"), null, null, null, null)) {
            assertTrue(cur.moveToFirst());
            assertEquals(17, cur.getInt(0));
        }

        // The space's receivers, registered once the user entered, are let go as the app ends:
        // Robolectric ends it (onTerminate) after the test.
        SettingUtils.putBooleanSetting("user_enter", true);
        PrivacyFacade.initPrivacySpace(false);
    }

    /** Draws the dots (0-8, row by row) on the login screen's pattern as a finger does. */
    private static void draw(PasswordSetting screen, int... dots) {
        View pattern = screen.findViewById(R.id.lockPattern);
        float cell = Math.min(pattern.getWidth(), pattern.getHeight()) / 3f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = (pattern.getWidth() - cell * 3) / 2 + cell * (dot % 3 + 0.5f);
            float y = (pattern.getHeight() - cell * 3) / 2 + cell * (dot / 3 + 0.5f);
            pattern.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, x, y, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    private static PasswordSetting openLogin() {
        PasswordSetting screen = Robolectric.buildActivity(PasswordSetting.class,
                new Intent(PasswordSetting.ACTION_PRIVACY_LOGIN)).setup().get();
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // screens started on entry
        }
        return screen;
    }

    @Test
    public void patternSetConfirmedAndLoggedInWith() throws Exception {
        // A device without the face service.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName("com.talletia.faceverify", "com.talletia.faceverify.FaceVerifyService"));
        PasswordSetting setup = openLogin();
        TextView label = setup.findViewById(R.id.password_lbl);
        assertEquals(setup.getString(R.string.set_pattern), label.getText().toString());
        draw(setup, 0, 1, 2, 5, 8);
        assertEquals(setup.getString(R.string.confirm_pattern), label.getText().toString());
        // a different pattern does not confirm: the pattern is set again
        draw(setup, 0, 3, 6, 7);
        assertEquals(setup.getString(R.string.set_pattern), label.getText().toString());
        draw(setup, 0, 1, 2, 5, 8);
        draw(setup, 0, 1, 2, 5, 8);
        // the security question, then the space's keys are made
        ((EditText) setup.findViewById(R.id.answer)).setText("Rex");
        setup.findViewById(R.id.button2).performClick();
        for (int i = 0; i < 1000 && shadowOf(setup).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(MainPrivacyActivity.class.getName(),
                shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, PrivacyFacade.getOldPasswordType());
        assertTrue(PrivacyFacade.checkPrivacyPassword("01258"));
        assertFalse(PrivacyFacade.checkPrivacyPassword("0367"));

        PasswordSetting login = openLogin();
        draw(login, 0, 3, 6, 7);
        assertNull(shadowOf(login).getNextStartedActivity());
        // four tries left
        assertEquals(login.getString(R.string.pattern_error1, 4), ((TextView) login.findViewById(R.id.password_lbl)).getText().toString());
        draw(login, 0, 1, 2, 5, 8);
        assertEquals(MainPrivacyActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // The password manager names the type and offers the pattern's feedback
        PasswordManagerActivity manager = Robolectric.buildActivity(PasswordManagerActivity.class).setup().get();
        PasswordSettingsFragment settings = (PasswordSettingsFragment) manager.getSupportFragmentManager()
                .findFragmentById(R.id.content);
        assertEquals(manager.getString(R.string.pattern_password),
                settings.findPreference("privacy_password_type").getSummary().toString());
        // its feedback dialog turns the pattern's track over
        boolean track = PrivacyFacade.getPatternShowTrack();
        settings.findPreference("privacy_pattern_feedback").performClick();
        android.app.AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        android.widget.ListView choices = feedback.getListView();
        assertEquals(2, choices.getAdapter().getCount());
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        feedback.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(!track, PrivacyFacade.getPatternShowTrack());
    }

    @Test
    public void fingerprintBoxTap_asksOnce() {
        // A device with a fingerprint sensor and no enrolled fingers.
        android.content.pm.PackageInfo fingerprints = new android.content.pm.PackageInfo();
        fingerprints.packageName = PrivacyFacade.FINGER_PRINT_AUTHORITY;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(fingerprints);
        PrivacyModel.getInstance().checkDeviceFingerPrint();
        PasswordManagerActivity manager = Robolectric.buildActivity(PasswordManagerActivity.class).setup().get();
        PasswordSettingsFragment settings = (PasswordSettingsFragment) manager.getSupportFragmentManager()
                .findFragmentById(R.id.content);
        settings.findPreference(manager.getString(R.string.key_finger_visit_privacy)).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());
    }
}
