/*
 * Checks that a user-switched broadcast makes the app redo its network rule setup. The test forces
 * the security extension version, clears the iptables_init_complete flag, sends the broadcast for
 * user 10 to this package, and waits until the flag reads true again.
 */
package com.talletia.heartyservice.tdomain.receiver;

import static com.talletia.heartyservice.speedup.SpeedUpServiceTest.waitUntil;

import android.content.Intent;

import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.ZTEPrivacyManagerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ZTEUserSwitchReceiverTest {

    @Test
    public void userSwitchReappliesTheNetworkRules() throws Exception {
        // a device whose security extension takes iptables rules
        ReflectionHelpers.setStaticField(ZTEPrivacyManagerUtils.class, "sSecurityExtentionVersion", 6);
        // Cleared first, so only work triggered by this broadcast can set it back to true.
        SettingUtils.putBooleanSetting("iptables_init_complete", false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ZTEUserSwitchReceiver.ACTION_ZTE_USER_SWITCHED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("android.intent.extra.user_handle", 10));
        waitUntil(() -> SettingUtils.getBooleanSetting("iptables_init_complete", false));
    }
}
