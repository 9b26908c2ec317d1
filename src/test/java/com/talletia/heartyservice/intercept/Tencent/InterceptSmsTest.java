/*
 * Tests the SMS path against the fake system SMS store from InterceptTestSupport. One test puts a
 * message from a black-listed sender into the fake store and fires the content observer by hand.
 * It expects the message to move into the intercept log and then restores it. The other test calls
 * checkSMS on built messages while changing the SMS mode flags, white list, contacts, key words
 * and segments, and it reads the intercept type that checkSMS sets.
 */
package com.talletia.heartyservice.intercept.Tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;
import com.talletia.heartyservice.common.utils.SMSContentObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 2 and 5: a new message is checked, and a blocked one moves from the system store to the intercept log and back. */
@RunWith(RobolectricTestRunner.class)
public class InterceptSmsTest {

    @Before
    public void setUp() {
        InterceptTestSupport.start();
    }

    /**
     * Builds an incoming message for checkSMS without storing it anywhere.
     */
    private static SmsLog message(String number, String body) {
        SmsLog sms = new SmsLog();
        sms.phonenum = number;
        sms.body = body;
        sms.type = 1;
        return sms;
    }

    @Test
    public void newMessageFromBlackList_movesToInterceptStoreAndCanBeRestored() {
        ContactDao.getInstance().addToBlackList("10690000001", "", 3);
        SMSContentObserver observer = new SMSContentObserver(new Handler(Looper.getMainLooper()));
        // receive sends no change notification, so onChange is called directly.
        InterceptTestSupport.FakeSmsProvider.receive("10690000001", "win a prize");

        observer.onChange(false);

        // Zero rows in the fake store shows that the blocked message was deleted from it.
        assertEquals(0, InterceptTestSupport.FakeSmsProvider.count());
        List<SmsLog> blocked = SMSDao.getInstance().getAll();
        assertEquals(1, blocked.size());
        assertEquals("win a prize", blocked.get(0).getBody());
        assertEquals(InterceptUtils.INTERCEPT_TYPE_BLACK_LIST, blocked.get(0).interceptType);

        // Restoring puts it back in the inbox and out of the log.
        assertTrue(SMSDao.getInstance().recover(blocked.get(0)));
        assertEquals(1, InterceptTestSupport.FakeSmsProvider.count());
        assertTrue(SMSDao.getInstance().getAll().isEmpty());
    }

    @Test
    public void checkSMS_appliesWhiteListStrangerAnonymousKeyWordAndSegment() {
        ContactDao.getInstance().addToWhiteList("10690000002", "");
        InterceptTestSupport.CONTACTS.put("13500000003", "Cy");
        ConfigDao.setSMSInterceptModeFlags(-1, InterceptUtils.INTERCEPT_STRANGER_MODE
                | InterceptUtils.INTERCEPT_ANONYMOUS_MODE);
        // The white-listed sender passes even with stranger mode on. 13500000004 is unknown and is
        // blocked as a stranger, while the contact Cy passes.
        assertFalse(InterceptUtils.checkSMS(message("10690000002", "hi")));
        SmsLog stranger = message("13500000004", "hi");
        assertTrue(InterceptUtils.checkSMS(stranger));
        assertEquals(InterceptUtils.INTERCEPT_TYPE_STRANGER, stranger.interceptType);
        assertFalse(InterceptUtils.checkSMS(message("13500000003", "hi")));

        ConfigDao.setSMSInterceptModeFlags(-1, InterceptUtils.INTERCEPT_KEY_WORD_MODE
                | InterceptUtils.INTERCEPT_NUMBER_SEGMENT_MODE);
        ContentValues keyWord = new ContentValues();
        keyWord.put("key_word", "free gift");
        keyWord.put("sub_id", "-1");
        // The key word goes in through the key_word URI of the provider that start registers.
        RuntimeEnvironment.getApplication().getContentResolver().insert(
                Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/key_word"), keyWord);
        // freegift, written without the space, is still expected to match the key word free gift.
        SmsLog spam = message("13500000005", "a freegift for you");
        assertTrue(InterceptUtils.checkSMS(spam));
        assertEquals(InterceptUtils.INTERCEPT_TYPE_KEY_WORD, spam.interceptType);
        // A contact is expected to pass even when the text contains the key word exactly.
        assertFalse(InterceptUtils.checkSMS(message("13500000003", "a free gift for you")));

        com.talletia.heartyservice.intercept.Common.NumSectionInfo segment =
                new com.talletia.heartyservice.intercept.Common.NumSectionInfo();
        segment.setNumSegmeng("171");
        segment.setSubId("-1");
        // This segment uses type 0, while the call test uses 1. The sender 17100000006 is expected
        // to match 171 under this type.
        segment.setType(0);
        InterceptUtils.getInstance().addNumSegment(segment);
        SmsLog fromSegment = message("17100000006", "hello");
        assertTrue(InterceptUtils.checkSMS(fromSegment));
        assertEquals(InterceptUtils.INTERCEPT_TYPE_NUMBER_SEGMENT, fromSegment.interceptType);
    }
}
