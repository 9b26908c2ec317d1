package com.talletia.heartyservice.charge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.main.UiProcessApp;
import com.talletia.heartyservice.net.NetTrafficSettingDatas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = UiProcessApp.class)
public class ChargeQureyActivityTest {

    @Test
    public void feeQueryFromProtectionSendsTheBalanceCommandToTheCarrier() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(0, TelephonyManager.SIM_STATE_READY);
        NetTrafficSettingDatas sim = NetTrafficSettingDatas.getInstance(app);
        sim.setCorrectionConfigProvice(-1, "10");
        sim.setCorrectionConfigCity(-1, "10");
        sim.setCorrectionConfigCarrier(-1, "CMCC");
        sim.setCorrectionConfigBrand(-1, "30001");
        sim.setCorrectionConfigSMSCharge(-1, "CXYE");
        // the sandbox's SIM has no subscription: SDK26SimDefault maps it to its -1000 id
        SmsManager sms = SmsManager.getSmsManagerForSubscriptionId(-1000);

        ChargeProtection protection = Robolectric.buildActivity(ChargeProtection.class).setup().get();
        ListView rows = (ListView) protection.findViewById(R.id.softListView);
        rows.performItemClick(null, 2, 2);
        Intent query = shadowOf(protection).getNextStartedActivity();
        assertEquals(ChargeQureyActivity.class.getName(), query.getComponent().getClassName());

        ChargeQureyActivity activity = Robolectric.buildActivity(ChargeQureyActivity.class, query).setup().get();
        activity.findViewById(R.id.query_btn).performClick();

        ShadowSmsManager.TextSmsParams sent = shadowOf(sms).getLastSentTextMessageParams();
        assertEquals("10086", sent.getDestinationAddress());
        assertEquals("CXYE", sent.getText());
    }
}
