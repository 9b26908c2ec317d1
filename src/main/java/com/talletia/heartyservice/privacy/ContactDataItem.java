/*
 * Carries one contact data row as public fields. attach copies every field into ContentValues
 * under the data table's column names, with the photo bytes going to the data15 column, so one
 * insert or update can take the whole row.
 */
package com.talletia.heartyservice.privacy;

import android.content.ContentValues;

/**
 * One row of the private data table (a contact's name, number, e-mail...), as ContactsContract.Data holds it.
 */
public class ContactDataItem {
    public String mimetype;
    public long rawContactId;
    public int isPrimary;
    public int isSuperPrimary;
    public int dataVersion;
    public String data1;
    public String data2;
    public byte[] photo;
    public String ac;
    public String cl;

    public void attach(ContentValues values) {
        values.put("mimetype", mimetype);
        values.put("raw_contact_id", rawContactId);
        values.put("is_primary", isPrimary);
        values.put("is_super_primary", isSuperPrimary);
        values.put("data_version", dataVersion);
        values.put("data1", data1);
        values.put("data2", data2);
        values.put("data15", photo);
        values.put("ac", ac);
        values.put("cl", cl);
    }
}
