/*
 * Checks two unlock paths of the privacy login. The first test builds the login screen twice,
 * before and after registering a fingerprint settings provider, and expects the finger area to be
 * hidden and then shown with the fingerprint drawable. Before that, it sets the password, the key
 * pair and the fingerprint password, and makes the face service unbindable. The second test
 * watches the SkyEye observer while SkyEyeActivity asks for an eye unlock by action. It feeds back
 * an OK result and expects one true to be delivered and the activity to finish.
 */
package com.talletia.heartyservice.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Job 10: the login screen offers fingerprint unlock only on a device with enrolled fingers linked to the privacy space; SkyEye hands on the eye unlock's result. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintOfferTest {

    /** The device's fingerprint settings: fingers enrolled and linked to the privacy space. */
    public static class FingerprintSettings extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // String.valueOf turns the boolean into text, so URIs ending in "fingerquery" or
            // "zone" get the type "true" and every other URI gets "false".
            return String.valueOf("fingerquery".equals(uri.getLastPathSegment()) || "zone".equals(uri.getLastPathSegment()));
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    private static View fingerArea() {
        // Each call builds a fresh login screen, so a provider registered between two calls is
        // seen only by the later one. Window focus is given after setup, as a shown screen would
        // have it.
        ActivityController<PasswordSetting> controller = Robolectric.buildActivity(PasswordSetting.class,
                new Intent(PasswordSetting.ACTION_PRIVACY_LOGIN)).setup();
        controller.windowFocusChanged(true);
        return controller.get().findViewById(R.id.login_layout).findViewById(R.id.finger_icon_layout);
    }

    @Test
    public void fingerprintIsOfferedOnlyWhenTheDeviceHasLinkedFingers() {
        PrivacyFacade.setOldPassword("1234");
        PrivacyHelper.createRSAKeyPair("1234", 0);
        // The password fingerprint unlock stands for, kept at the first login.
        PrivacyHelper.setFingerPrintVerifyPassword("1234");
        // A device without the face service.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName("com.talletia.faceverify", "com.talletia.faceverify.FaceVerifyService"));

        // No fingerprint provider is registered yet, so the finger area stays hidden.
        assertEquals(View.GONE, fingerArea().getVisibility());

        // From here on, FingerprintSettings answers for the authority "com.talletia.fingerprints"
        // for the rest of this test.
        Robolectric.setupContentProvider(FingerprintSettings.class, "com.talletia.fingerprints");
        View finger = fingerArea();
        assertEquals(View.VISIBLE, finger.getVisibility());
        // The sensor is being listened to.
        ImageView icon = finger.findViewById(R.id.finger_icon);
        assertEquals(R.drawable.finger_print, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void skyEyeAsksTheEyeUnlockAndHandsOnItsResult() {
        List<Object> results = new ArrayList<>();
        // The observer is added before SkyEyeActivity is built so that the result delivered later
        // lands in results. Each notification appends its argument.
        PrivacyModel.getInstance().getSkyEyeObserver().addObserver((o, result) -> results.add(result));
        SkyEyeActivity skyEye = Robolectric.buildActivity(SkyEyeActivity.class, new Intent()).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(skyEye).getNextStartedActivityForResult();
        assertEquals("com.talletia.skyeye.unlock.screen", asked.intent.getAction());

        // An OK result carrying eye_verify_result 1 is expected to reach the observer as a single
        // Boolean true.
        shadowOf(skyEye).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("eye_verify_result", 1));
        assertEquals(Collections.singletonList(true), results);
        assertTrue(skyEye.isFinishing());
    }
}
