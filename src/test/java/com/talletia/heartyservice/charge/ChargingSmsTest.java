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
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ChargingSmsTest {
    private static final String CHARGING = "You have subscribed to Daily Jokes, 2 yuan a month";

    private final Application app = RuntimeEnvironment.getApplication();

    /** The broadcast of a received SMS, as one GSM deliver PDU with a UCS-2 text. */
    static Intent smsReceived(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre
        pdu.write(0x04); // SMS-DELIVER
        pdu.write(from.length());
        pdu.write(0x81);
        String digits = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        pdu.write(0x00); // protocol
        pdu.write(0x08); // UCS-2
        pdu.write(new byte[] {0x62, 0x21, 0x71, 0x13, 0x74, 0x41, 0x08}, 0, 7);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp");
    }

    @Test
    public void chargingSmsOpensTheWarningOrdinaryOrPdulessOpenNothing() {
        app.sendBroadcast(smsReceived("13800138000", "How are you? Dinner at 8"));
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
        app.sendBroadcast(smsReceived("10658000", CHARGING));
        ShadowLooper.idleMainLooper();

        Intent dlg = shadowOf(app).getNextStartedActivity();
        assertEquals(ChargeInboxChargingSmsDlg.class.getName(), dlg.getComponent().getClassName());
        assertEquals("10658000", dlg.getStringExtra(ChargeInboxChargingSmsDlg.CHARGING_SMS_ADDRESS_KEY));
        assertEquals(CHARGING, dlg.getStringExtra(ChargeInboxChargingSmsDlg.CHARGING_SMS_CONTENT_KEY));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void monitorOffOpensNothing() {
        HeartyServiceApp.setChargeMonitorEnable(false);
        app.sendBroadcast(smsReceived("10658000", CHARGING));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
