package com.talletia.heartyservice.charge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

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
    public void queryButtonSendsTheBalanceCommandToTheCarrier() {
        NetTrafficSettingDatas sim = NetTrafficSettingDatas.getInstance(RuntimeEnvironment.getApplication());
        sim.setCorrectionConfigProvice(-1, "10");
        sim.setCorrectionConfigCity(-1, "10");
        sim.setCorrectionConfigCarrier(-1, "CMCC");
        sim.setCorrectionConfigBrand(-1, "30001");
        sim.setCorrectionConfigSMSCall(-1, "CXHF");

        // the sandbox has no SIM: SDK26SimDefault maps the default SIM to its -1000 id
        SmsManager sms = SmsManager.getSmsManagerForSubscriptionId(-1000);

        ChargeQureyActivity activity = Robolectric.buildActivity(ChargeQureyActivity.class).setup().get();
        activity.findViewById(R.id.query_btn).performClick();

        ShadowSmsManager.TextSmsParams sent = shadowOf(sms).getLastSentTextMessageParams();
        assertEquals("10086", sent.getDestinationAddress());
        assertEquals("CXHF", sent.getText());
    }
}
