package com.talletia.heartyservice.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1 and 11: a password is set, logged in with and changed; the provider then answers lookups. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPasswordTest {

    @Test
    public void setPassword_loginChangeAndLookup() {
        PrivacyFacade.setOldPassword("1234");
        assertTrue(PrivacyHelper.createRSAKeyPair("1234", 0));
        assertTrue(PrivacyFacade.checkPrivacyPassword("1234"));
        assertFalse(PrivacyFacade.checkPrivacyPassword("4321"));
        assertFalse(PrivacyFacade.checkPrivacyPassword(""));

        assertTrue(PrivacyHelper.changePassword("5678", 0));
        assertTrue(PrivacyFacade.checkPrivacyPassword("5678"));
        assertFalse(PrivacyFacade.checkPrivacyPassword("1234"));

        // A private number is found by the dialer's phone_lookup, and the space reports a key.
        ContactDataItem phone = new ContactDataItem();
        phone.mimetype = "vnd.android.cursor.item/phone_v2";
        phone.data1 = "13800138000";
        assertEquals(1, PrivacyFacade.getPrivacySQLiteOpenHelper()
                .insertContactData(java.util.Collections.singletonList(phone)));
        Robolectric.setupContentProvider(PrivacyContentProvider.class, "com.talletia.heartyservice.privacy.provider");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String base = "content://com.talletia.heartyservice.privacy.provider/";
        try (android.database.Cursor cur = resolver.query(Uri.parse(base + "phone_lookup/13800138000"),
                null, null, null, null)) {
            assertEquals(1, cur.getCount());
        }
        try (android.database.Cursor cur = resolver.query(Uri.parse(base + "phone_lookup/13900139000"),
                null, null, null, null)) {
            assertEquals(0, cur.getCount());
        }
        assertEquals("1", resolver.getType(Uri.parse(base + "auth_exist_lookup")));
    }
}
