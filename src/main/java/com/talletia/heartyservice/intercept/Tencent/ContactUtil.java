package com.talletia.heartyservice.intercept.Tencent;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves black- and whitelist rows between Contact objects and the contactlist table. The ring and
 * SMS status columns hold 1 when the entry applies to calls or messages and 0 when it does not.
 */
public final class ContactUtil {

    public static final Uri CALL_LOG_URI = CallLog.Calls.CONTENT_URI;

    private ContactUtil() {
    }

    /**
     * The id is left out so that the table assigns it on insert.
     */
    public static ContentValues generateContentValues(Contact contact) {
        ContentValues values = new ContentValues();
        values.put(Contact.COLUMN_NAME, contact.name);
        values.put(Contact.COLUMN_NUMBER, contact.phonenum);
        values.put(Contact.COLUMN_TYPE, contact.type);
        values.put(Contact.COLUMN_RING_STATUS, contact.enableForCalling ? 1 : 0);
        values.put(Contact.COLUMN_SMS_STATUS, contact.enableForSMS ? 1 : 0);
        values.put(Contact.COLUMN_SIM_ID, contact.simid);
        return values;
    }

    /**
     * Reads the first row, or gives null when the cursor has none.
     */
    public static Contact getContactFromCursor(Cursor cursor) {
        if (cursor.moveToFirst()) {
            return readContact(cursor);
        }
        return null;
    }

    public static List<Contact> getContactsFromCursor(Cursor cursor) {
        List<Contact> list = new ArrayList<Contact>();
        while (cursor.moveToNext()) {
            list.add(readContact(cursor));
        }
        return list;
    }

    private static Contact readContact(Cursor cursor) {
        Contact contact = new Contact();
        contact.id = cursor.getInt(cursor.getColumnIndex(Contact.COLUMN_ID));
        contact.name = cursor.getString(cursor.getColumnIndex(Contact.COLUMN_NAME));
        contact.phonenum = cursor.getString(cursor.getColumnIndex(Contact.COLUMN_NUMBER));
        contact.type = cursor.getInt(cursor.getColumnIndex(Contact.COLUMN_TYPE));
        contact.enableForCalling = cursor.getInt(cursor.getColumnIndex(Contact.COLUMN_RING_STATUS)) != 0;
        contact.enableForSMS = cursor.getInt(cursor.getColumnIndex(Contact.COLUMN_SMS_STATUS)) != 0;
        contact.simid = cursor.getInt(cursor.getColumnIndex(Contact.COLUMN_SIM_ID));
        return contact;
    }
}
