package com.jallaren.antispam.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.jallaren.antispam.model.Sms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AntiHarassHandlerTest {

    @Test
    public void blackListEntryIsFoundByNumberAndRule() {
        AntiHarassHandler handler = AntiHarassHandler.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(handler.insertBlackWhiteList("123", "Spammer", 1, AntiHarassHandler.RULE_SMS));
        assertEquals(1, handler.getContactsType("123"));
        assertTrue(handler.isInBlackList("123"));
        assertTrue(handler.isInBlackListByRule("123", AntiHarassHandler.RULE_SMS));
        assertFalse(handler.isInBlackListByRule("123", AntiHarassHandler.RULE_CALL));
        assertEquals(-1, handler.getContactsType("456"));
        // Stored with a country prefix, the same number is still matched.
        assertTrue(handler.insertBlackWhiteList("+86 138 0013 8000", "", 0, 0));
        assertTrue(handler.isInWhiteList("13800138000"));
    }

    /** The phone's message store when it refuses this app's writes (the app is not the default SMS app). */
    public static class RefusingSmsProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { throw new SecurityException("not the default SMS app"); }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aBlockedMessageThePhoneDoesNotTakeBackStaysInTheBlockedList() {
        Robolectric.setupContentProvider(RefusingSmsProvider.class, "sms");
        AntiHarassHandler handler = AntiHarassHandler.getInstance(RuntimeEnvironment.getApplication());
        Sms sms = new Sms();
        sms.setAddress("10655");
        sms.setBody("Your parcel is waiting");
        sms.setDate(System.currentTimeMillis());
        handler.insertOneSmsRecord(sms);

        handler.restoreOneSms(handler.getAllSmsByAddress("10655").get(0));
        assertEquals("Your parcel is waiting", handler.getAllSmsByAddress("10655").get(0).getBody());
    }
}
