package com.talletia.heartyservice.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: the password vault stores an account encrypted and reads it back decrypted. */
@RunWith(RobolectricTestRunner.class)
public class PasswordRecordTest {

    @Test
    public void accountRecord_storedEncryptedReadBackPlain() {
        PrivacyFacade.setOldPassword("1234");
        assertTrue(PrivacyHelper.createRSAKeyPair("1234", 0));
        PasswordRecord record = new PasswordRecord(-1);
        record.mAccountDescription = "Mail";
        record.mUserName = "alice";
        record.mPassword = "s3cret";
        long id = record.saveToDB();
        assertTrue(id >= 0);

        try (Cursor cur = PrivacyFacade.getPrivacySQLiteOpenHelper().getReadableDatabase().query(
                "passwordprotector", new String[] {"password"}, "_id=" + id, null, null, null, null)) {
            assertTrue(cur.moveToFirst());
            assertNotEquals("s3cret", cur.getString(0));
        }
        PasswordRecord stored = new PasswordRecord(id);
        assertEquals("alice", stored.mUserName);
        assertEquals("s3cret", stored.mPassword);
        assertEquals("Mail", stored.mAccountDescription);
    }
}
