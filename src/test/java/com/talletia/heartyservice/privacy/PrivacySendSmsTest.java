package com.talletia.heartyservice.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.EditText;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 5: an SMS sent from the space is kept as a sent private message; its sent and delivered results are announced; the contact's conversation sends another. */
@RunWith(RobolectricTestRunner.class)
public class PrivacySendSmsTest {

    @Test
    public void smsThreadsShowTheirOwnNumbersMessage() {
        PrivacyFacade.setOldPassword("1234");
        assertTrue(PrivacyHelper.createRSAKeyPair("1234", 0));
        PrivacySQLiteOpenHelper space = PrivacyFacade.getPrivacySQLiteOpenHelper();
        // one message sent to two numbers: both rows have the same date
        for (String number : new String[] {"13800138000", "13900139000"}) {
            assertTrue(space.insertSms(number, 1700000000000L, 0, 1, 2, null, "to both", 0));
        }
        List<CommonListItem> threads = space.getSmsThreads(null);
        assertEquals(2, threads.size());
        for (CommonListItem item : threads) {
            PrivacySmsRecordListItem sms = (PrivacySmsRecordListItem) item;
            try (Cursor cur = space.getReadableDatabase().query("privacysms", new String[] {"ac"}, "_id=?",
                    new String[] {String.valueOf(sms.getId())}, null, null, null)) {
                assertTrue(cur.moveToFirst());
                assertEquals(sms.getAc(), cur.getString(0));
            }
        }
    }

    @Test
    public void sendSms_storedAndResultsAnnounced() {
        Application app = RuntimeEnvironment.getApplication();
        String number = "13800138000";
        PrivacyFacade.setOldPassword("1234");
        assertTrue(PrivacyHelper.createRSAKeyPair("1234", 0));
        assertTrue(PrivacyHelper.sendSms(number, "hello", -1, 0, -1));

        long date;
        try (Cursor cur = PrivacyFacade.getPrivacySQLiteOpenHelper().getReadableDatabase().query("privacysms",
                new String[] {"date", "type"}, "ac=?", new String[] {PrivacyHelper.convertNumberToAC(number)},
                null, null, null)) {
            assertTrue(cur.moveToFirst());
            assertEquals(2, cur.getInt(1));
            date = cur.getLong(0);
        }
        String[] actions = {"PRIVACY.SENT_SMS_ACTION", "PRIVACY.DELIVERED_SMS_ACTION"};
        int[] toasts = {R.string.sent_sms_ok, R.string.received_sms_ok};
        for (int i = 0; i < 2; i++) {
            PendingIntent pi = PendingIntent.getBroadcast(app, 0, new Intent(actions[i],
                    Uri.parse("com.talletia.heartyservice.privacy/" + date), app, BroadcastDispatcher.class),
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            assertNotNull(pi);
            app.sendOrderedBroadcast(shadowOf(pi).getSavedIntent(), null, null, null, Activity.RESULT_OK, null, null);
            ShadowLooper.idleMainLooper();
            assertEquals(app.getString(toasts[i], number), ShadowToast.getTextOfLatestToast());
        }

        // The contact's conversation, as the contacts list opens it, sends a second message.
        Robolectric.setupContentProvider(PrivacyContentProvider.class, PrivacyContentProvider.AUTHORITY_PRIVACY);
        // the phone's data storage has room (1 GB free)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
        Bundle contact = new Bundle();
        contact.putString("name", "Ann");
        contact.putString("ac", PrivacyHelper.convertNumberToAC(number));
        contact.putString("number", number);
        SmsExplorerActivity conversation = Robolectric.buildActivity(SmsExplorerActivity.class,
                new Intent("intent.action.startActivity.PRIVACY_MESSAGE_BROWER").putExtra("message_name_ac", contact))
                .setup().get();
        ((EditText) conversation.findViewById(R.id.sms_edit_area)).setText("bye");
        conversation.findViewById(R.id.sms_send_btn).performClick();
        try (Cursor cur = PrivacyFacade.getPrivacySQLiteOpenHelper().getReadableDatabase().query("privacysms",
                new String[] {"date"}, "ac=?", new String[] {PrivacyHelper.convertNumberToAC(number)}, null, null, null)) {
            assertEquals(2, cur.getCount());
        }
        assertEquals("", ((EditText) conversation.findViewById(R.id.sms_edit_area)).getText().toString());
    }

    @Test
    public void failedDeliveryReport_isAnnouncedAsNotDelivered() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle info = new Bundle();
        info.putString("number", "13800138000");
        app.sendOrderedBroadcast(new Intent("PRIVACY.DELIVERED_SMS_ACTION").setClass(app, DeliverReceiver.class)
                .putExtra("info", info), null, null, null, Activity.RESULT_CANCELED, null, null);
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.received_sms_fail, "13800138000"), ShadowToast.getTextOfLatestToast());
    }
}
