package com.talletia.heartyservice.intercept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;
import com.talletia.heartyservice.apksmanager.AppsTestSupport;
import com.talletia.heartyservice.common.utils.SMSContentObserver;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.intercept.Common.IInterceptInterfaceService;
import com.talletia.heartyservice.intercept.Common.InterceptInterfaceService;
import com.talletia.heartyservice.intercept.Tencent.CallLogDao;
import com.talletia.heartyservice.intercept.Tencent.CallLogx;
import com.talletia.heartyservice.intercept.Tencent.ContactDao;
import com.talletia.heartyservice.intercept.Tencent.IInterceptSettingService;
import com.talletia.heartyservice.intercept.Tencent.InterceptSettingService;
import com.talletia.heartyservice.intercept.Tencent.InterceptTestSupport;
import com.talletia.heartyservice.intercept.Tencent.InterceptUtils;
import com.talletia.heartyservice.intercept.Tencent.SMSDao;
import com.talletia.heartyservice.intercept.Tencent.SmsLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Set;

/** Jobs 3 and 4: the providers answer insert and query, imported key words block messages; the services serve other apps. */
@RunWith(RobolectricTestRunner.class)
public class InterceptProvidersTest {

    private ContentResolver mResolver;

    @Before
    public void setUp() {
        InterceptTestSupport.start();
        InterceptUtils.getInstance().init();
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private int count(String uri, String selection, String[] args) {
        try (Cursor c = mResolver.query(Uri.parse(uri), null, selection, args, null)) {
            return c.getCount();
        }
    }

    @Test
    public void zteInterceptProvider_storesKeyWordsSegmentsListsAndLogs() {
        String base = "content://" + ZTEInterceptProvider.AUTHORITY_ZTE_INTERCEPT + "/";
        ContentValues keyWord = new ContentValues();
        keyWord.put("key_word", "loan");
        keyWord.put("sub_id", "-1");
        ContentValues segment = new ContentValues();
        segment.put("num_section", "165");
        segment.put("sub_id", "-1");
        segment.put("type", 1);
        assertTrue(mResolver.insert(Uri.parse(base + "key_word"), keyWord) != null);
        assertEquals(2, mResolver.bulkInsert(Uri.parse(base + "num_segment"),
                new ContentValues[] {segment, new ContentValues(segment)}));
        assertEquals(1, count(base + "key_word", "key_word=?", new String[] {"loan"}));
        assertEquals(2, count(base + "num_segment", "type=?", new String[] {"1"}));
        assertEquals(2, mResolver.delete(Uri.parse(base + "num_segment"), "num_section=?", new String[] {"165"}));

        ContentValues call = new ContentValues();
        call.put("number", "13300000001");
        call.put("privateflag", 0);
        assertTrue(mResolver.insert(Uri.parse(base + "call"), call) != null);
        assertEquals(1, count(base + "call", null, null));
    }

    @Test
    public void interceptProvider_exportsListsAndUnreadLogs() {
        String uri = "content://com.talletia.heartyservice.intercept";
        ContentValues black = new ContentValues();
        black.put("name", "x");
        black.put("detail", "133 0000 0002");
        black.put("type", 0);
        black.put("intercept_type", 3);
        mResolver.insert(Uri.parse(uri), black);
        try (Cursor c = mResolver.query(Uri.parse(uri), null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("13300000002", c.getString(c.getColumnIndex("detail")));
        }

        CallLogx call = new CallLogx();
        call.phonenum = "13300000003";
        call.date = System.currentTimeMillis();
        CallLogDao.getInstance().insert(call);
        assertEquals(1, count(uri + "/unread_calllog", null, null));
        assertEquals(0, count(uri + "/unread_sms", null, null));
    }

    @Test
    public void interceptProvider_deletesANumberGivenWithSpaces() {
        String uri = "content://com.talletia.heartyservice.intercept";
        ContentValues black = new ContentValues();
        black.put("name", "x");
        black.put("detail", "133 0000 0010");
        black.put("type", 0);
        black.put("intercept_type", 3);
        mResolver.insert(Uri.parse(uri), black);
        assertTrue(ContactDao.isInBlackList("13300000010", -1));

        assertEquals(1, mResolver.delete(Uri.parse(uri), null, new String[] {"133 0000 0010", "0"}));
        assertFalse(ContactDao.isInBlackList("13300000010", -1));
    }

    @Test
    public void interceptProvider_updateMovesAWhiteListedNumberToTheBlackList() {
        ContactDao.getInstance().addToWhiteList("13300000010", "");
        ContentValues black = new ContentValues();
        black.put("name", "x");
        black.put("phone_number", "13300000010");
        black.put("enable_calling", true);
        black.put("enable_sms", true);
        black.put("type", 0);
        assertEquals(1, mResolver.update(Uri.parse("content://com.talletia.heartyservice.intercept"), black, null, null));
        assertTrue(ContactDao.isInBlackList("13300000010", -1));
        assertFalse(ContactDao.isInWhiteList("13300000010", -1));
    }

    @Test
    public void interceptProvider_importedKeyWordsBlockMessages() {
        String uri = "content://com.talletia.heartyservice.intercept";
        for (String name : new String[] {"loan", "casino", "loan", ""}) {
            ContentValues keyWord = new ContentValues();
            keyWord.put("name", name);
            keyWord.put("type", 2);
            mResolver.insert(Uri.parse(uri), keyWord);
        }
        // The repeated and the empty key word are not stored.
        assertEquals(2, count("content://" + ZTEInterceptProvider.AUTHORITY_ZTE_INTERCEPT + "/key_word", null, null));

        ConfigDao.setSMSInterceptModeFlags(-1, InterceptUtils.INTERCEPT_KEY_WORD_MODE);
        SMSContentObserver observer = new SMSContentObserver(new Handler(Looper.getMainLooper()));
        String[][] messages = {{"13300000007", "a cheap loan today"}, {"13300000008", "see you at noon"},
                {"13300000009", "online casino bonus"}};
        for (String[] message : messages) {
            InterceptTestSupport.FakeSmsProvider.receive(message[0], message[1]);
            observer.onChange(false);
        }

        List<SmsLog> blocked = SMSDao.getInstance().getAll();
        assertEquals(2, blocked.size());
        for (SmsLog sms : blocked) {
            assertEquals(InterceptUtils.INTERCEPT_TYPE_KEY_WORD, sms.interceptType);
            assertFalse("13300000008".equals(sms.phonenum));
        }
        assertEquals(1, InterceptTestSupport.FakeSmsProvider.count());
    }

    @Test
    public void services_changeListsAnswerChecksAndSwitchSmsInterception() throws Exception {
        IInterceptInterfaceService lists = IInterceptInterfaceService.Stub.asInterface(
                Robolectric.setupService(InterceptInterfaceService.class).onBind(new Intent()));
        assertTrue(lists.addToBlackList("133-0000-0004", "", 3));
        assertEquals(2, lists.getNumberState("13300000004"));
        assertTrue(lists.addToWhiteList("13300000004", ""));
        assertEquals(1, lists.getNumberState("13300000004"));
        assertTrue(lists.removeFromWhiteList("13300000004"));
        assertEquals(-1, lists.getNumberState("13300000004"));

        lists.addToBlackList("13300000005", "", 3);
        assertTrue(lists.needIntercept("13300000005", 0));
        assertFalse(lists.needIntercept("13300000006", 0));

        IInterceptSettingService setting = IInterceptSettingService.Stub.asInterface(
                Robolectric.setupService(InterceptSettingService.class).onBind(new Intent()));
        Set<Thread> before = AppsTestSupport.liveThreads();
        setting.enableInterceptSMS(false);
        AppsTestSupport.joinAppThreads(before, InterceptSettingService.class.getName() + "$");
        assertFalse(SettingUtils.getBooleanSetting(RuntimeEnvironment.getApplication(),
                "intercept_setting_sms_enable", true));
    }
}
