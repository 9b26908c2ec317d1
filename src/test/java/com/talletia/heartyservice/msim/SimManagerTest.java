/*
 * Checks SimManager against Robolectric's telephony shadows. With one phone slot it is not
 * multi-SIM. With two slots and two active subscriptions, it maps each slot to its ICC id and each
 * ICC id back to its slot. The static mInstance is cleared before each getInstance, so the new
 * instance is built from the shadow state set just before.
 */
package com.talletia.heartyservice.msim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

/** Job 12: over two subscriptions SimManager reports multi-SIM and each SIM's ids. */
@RunWith(RobolectricTestRunner.class)
public class SimManagerTest {

    @Test
    public void twoSubscriptions_giveMultiSimAndPerSlotIds() {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing mInstance makes getInstance build a fresh SimManager from the one-slot phone
        // count set below it.
        ReflectionHelpers.setStaticField(SimManager.class, "mInstance", null);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneCount(1);
        assertFalse(SimManager.getInstance().isMultiSim());

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneCount(2);
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE))
                .setActiveSubscriptionInfos(
                        SubscriptionInfoBuilder.newBuilder().setId(5).setSimSlotIndex(0)
                                .setIccId("89860000000000000001").buildSubscriptionInfo(),
                        SubscriptionInfoBuilder.newBuilder().setId(7).setSimSlotIndex(1)
                                .setIccId("89860000000000000002").buildSubscriptionInfo());
        // Cleared again so that the single-slot instance made above is not returned for the
        // two-slot checks.
        ReflectionHelpers.setStaticField(SimManager.class, "mInstance", null);
        SimManager sims = SimManager.getInstance();

        assertTrue(sims.isMultiSim());
        assertEquals("89860000000000000001", sims.getSubscriptionId(0));
        assertEquals("89860000000000000002", sims.getSubscriptionId(1));
        // getCallIdFromSys is the reverse of getSubscriptionId: the ICC id set on slot 1 gives 1,
        // and slot 0's gives 0.
        assertEquals(1, sims.getCallIdFromSys("89860000000000000002"));
        assertEquals(0, sims.getCallIdFromSys("89860000000000000001"));
    }
}
