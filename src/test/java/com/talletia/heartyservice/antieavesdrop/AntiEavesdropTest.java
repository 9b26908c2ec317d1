/*
 * Tests the call-recording protection switch on its screen and the in-call tip driven by the phone
 * state listener. setUp registers a fake privacy binder service and clears the static fields that
 * cache the privacy manager, the tip view and the listener. Without that reset, one test's state
 * would carry into the next. The call test changes the shadow call state, then runs the main
 * looper so the listener sees each change, and reads the tip through reflection.
 */
package com.talletia.heartyservice.antieavesdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.ZTEPrivacyManagerUtils;
import com.talletia.heartyservice.intercept.Tencent.InterceptTestSupport;
import com.talletia.privacy.IZTEPrivacyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** Job 13: the screen switches call-recording protection, and the in-call tip follows the call state and says protection is on. */
@RunWith(RobolectricTestRunner.class)
public class AntiEavesdropTest {

    @Before
    public void setUp() {
        InterceptTestSupport.start();
        // A device whose privacy service supports anti-recording.
        ShadowServiceManager.addBinderService("privacy", IZTEPrivacyManager.class, new IZTEPrivacyManager.Stub() {
            @Override
            public int getSecurityExtentionVersion() {
                return 10;
            }
        });
        // These are process-wide statics: resetting them makes the code fetch the fake service
        // again and start with no tip or listener.
        ReflectionHelpers.setStaticField(ZTEPrivacyManagerUtils.class, "sPrivacyManager", null);
        ReflectionHelpers.setStaticField(AntiEavesdropUtils.class, "sAntiEavesdropTip", null);
        ReflectionHelpers.setStaticField(AntiEavesdropUtils.class, "sAntiEavesdropPhoneStateListener", null);
    }

    @Test
    public void button_switchesProtectionOnAndOff() {
        // Starting from disabled makes the first click the one that turns protection on.
        AntiEavesdropUtils.disableAntieavesdrop();
        MainAntiEavesdropActivity activity = Robolectric.buildActivity(MainAntiEavesdropActivity.class).setup().get();
        Button button = activity.findViewById(R.id.anti_eavesdrop_btn);

        button.performClick();
        assertTrue(AntiEavesdropUtils.isAntieavesdropEnable());
        assertEquals(activity.getString(R.string.anti_eavesdrop_now_is_open),
                ((TextView) activity.findViewById(R.id.anti_eavesdrop_txt)).getText().toString());

        // A second click turns it off again, so the button toggles.
        button.performClick();
        assertFalse(AntiEavesdropUtils.isAntieavesdropEnable());
    }

    @Test
    public void duringACall_theTipShowsAndGoesAtHangUp() {
        AntiEavesdropUtils.enableAntieavesdrop();
        // Monitoring is started after enabling, so call state changes reach the tip code.
        AntiEavesdropUtils.startMonitor();
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);

        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13100000001");
        // Call state callbacks arrive on the main looper and only run when it is idled.
        ShadowLooper.idleMainLooper();
        // The tip is private static state, so it is read by reflection.
        ViewGroup tip = ReflectionHelpers.getStaticField(AntiEavesdropUtils.class, "sAntiEavesdropTip");
        assertNotNull(tip);
        // Answering keeps the one tip, which says that protection is on.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "13100000001");
        ShadowLooper.idleMainLooper();
        // assertSame, not just not-null: going off-hook reuses the tip made while ringing instead
        // of building a new one.
        assertSame(tip, ReflectionHelpers.getStaticField(AntiEavesdropUtils.class, "sAntiEavesdropTip"));
        ArrayList<View> lines = new ArrayList<>();
        // Exactly one visible view in the tip carries the "now open" text.
        tip.findViewsWithText(lines, tip.getContext().getString(R.string.anti_eavesdrop_now_is_open),
                View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, lines.size());
        assertEquals(View.VISIBLE, lines.get(0).getVisibility());

        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        ShadowLooper.idleMainLooper();
        // Going idle removes the tip and clears the field.
        assertNull(ReflectionHelpers.getStaticField(AntiEavesdropUtils.class, "sAntiEavesdropTip"));
        // A second hang-up finds no tip to remove.
        AntiEavesdropUtils.closeAntiEavesdropTip();
        // Closing with no tip leaves the field null and throws nothing.
        assertNull(ReflectionHelpers.getStaticField(AntiEavesdropUtils.class, "sAntiEavesdropTip"));
    }
}
