/*
 * Feeds hand-built SMS intents straight to InboxSmsReceiver.onReceive and reads whether it aborted
 * the broadcast. The space has a password, a key pair and one private phone number stored. A
 * message from another number must pass, while one from the private number must be aborted.
 * Exactly one PRIVACY.INBOX_SMS_INTERCEPT broadcast must follow, carrying the number's converted
 * form in "ac".
 */
package com.talletia.heartyservice.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.provider.Telephony;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Collections;
import java.util.List;

/** Job 4: an SMS from a private contact is announced to the space and kept from the inbox; others pass. */
@RunWith(RobolectricTestRunner.class)
public class InboxSmsReceiverTest {

    /** A GSM SMS-DELIVER from the given 11-digit number with the body "hello". */
    private static Intent smsFrom(String number) {
        StringBuilder digits = new StringBuilder();
        // The number is padded with F to an even length and each pair of characters is swapped.
        // For "13800138000" this gives "3108108300F0". A number of even length would make the
        // padded length odd, and the last charAt(i + 1) would go out of range.
        String padded = number + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            digits.append(padded.charAt(i + 1)).append(padded.charAt(i));
        }
        String hex = "00040B81" + digits + "0000" + "21010100000000" + "05E8329BFD06";
        byte[] pdu = new byte[hex.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            // Each two hex characters are parsed in base 16 into one byte of the PDU.
            pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu}).putExtra("format", "3gpp");
    }

    private static boolean receive(Intent sms) {
        InboxSmsReceiver receiver = new InboxSmsReceiver();
        receiver.onReceive(RuntimeEnvironment.getApplication(), sms);
        // Aborting the broadcast is what keeps a message from the inbox, so the result tells
        // whether the message was intercepted.
        return shadowOf(receiver).isBroadcastAborted();
    }

    @Test
    public void smsFromPrivateContactIsKeptFromTheInbox() {
        Application app = RuntimeEnvironment.getApplication();
        // Gives the data directory 100000 blocks, of which 50000 are free and available, under the
        // shadow StatFs.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        PrivacyFacade.setOldPassword("1234");
        assertTrue(PrivacyHelper.createRSAKeyPair("1234", 0));
        ContactDataItem phone = new ContactDataItem();
        phone.mimetype = "vnd.android.cursor.item/phone_v2";
        phone.data1 = "13800138000";
        PrivacyFacade.getPrivacySQLiteOpenHelper().insertContactData(Collections.singletonList(phone));

        assertFalse(receive(smsFrom("13900139000")));
        assertTrue(receive(smsFrom("13800138000")));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        int intercepted = 0;
        for (Intent intent : sent) {
            if ("PRIVACY.INBOX_SMS_INTERCEPT".equals(intent.getAction())) {
                intercepted++;
                assertEquals(PrivacyHelper.convertNumberToAC("13800138000"), intent.getStringExtra("ac"));
            }
        }
        // Only the private number's message may produce an intercept broadcast, so the count must
        // be exactly one.
        assertEquals(1, intercepted);
    }
}
