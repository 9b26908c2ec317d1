package com.talletia.heartyservice.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Telephony;

import com.talletia.heartyservice.main.HeartyServiceApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import pelmelix.bg.creator.ManagerCreatorB;
import pelmelix.bg.module.aresengine.AresEngineManager;
import pelmelix.bg.module.aresengine.IntelliSmsChecker;
import pelmelix.common.module.aresengine.SmsEntity;

@RunWith(RobolectricTestRunner.class)
public class ChargingSmsTest {
    /** A GSM deliver PDU from +31641600986 saying "How are you?". */
    private static final String PDU =
            "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";

    private final Application app = RuntimeEnvironment.getApplication();

    private static Intent smsReceived() {
        byte[] pdu = new byte[PDU.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            pdu[i] = (byte) Integer.parseInt(PDU.substring(2 * i, 2 * i + 2), 16);
        }
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu}).putExtra("format", "3gpp");
    }

    /** The checker of the engine flags every message it is asked about as a charging one. */
    private static void flagAllAsCharging() {
        ReflectionHelpers.setField(ManagerCreatorB.getManager(AresEngineManager.class), "mSmsChecker",
                new IntelliSmsChecker() {
                    @Override
                    public boolean isChargingSms(SmsEntity sms) {
                        return true;
                    }
                });
    }

    @Test
    public void flaggedSmsOpensTheWarningWithNumberAndBody() {
        flagAllAsCharging();
        new ChargingInboxSmsReceiver().onReceive(app, smsReceived());

        Intent dlg = shadowOf(app).getNextStartedActivity();
        assertEquals(ChargeInboxChargingSmsDlg.class.getName(), dlg.getComponent().getClassName());
        assertEquals("+31641600986", dlg.getStringExtra(ChargeInboxChargingSmsDlg.CHARGING_SMS_ADDRESS_KEY));
        assertEquals("How are you?", dlg.getStringExtra(ChargeInboxChargingSmsDlg.CHARGING_SMS_CONTENT_KEY));
    }

    @Test
    public void ordinarySmsOrMonitorOffOpensNothing() {
        new ChargingInboxSmsReceiver().onReceive(app, smsReceived());
        assertNull(shadowOf(app).getNextStartedActivity());

        flagAllAsCharging();
        HeartyServiceApp.setChargeMonitorEnable(false);
        new ChargingInboxSmsReceiver().onReceive(app, smsReceived());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
