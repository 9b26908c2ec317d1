/*
 * Holds one password_protector row as public fields plus the inherited title and id, and moves it
 * through the shared DisguiseSQLiteOpenHelper. The constructor loads a row by id, saveToDB inserts
 * or replaces depending on whether id is set, and deleteFromDB removes the row.
 */
package com.talletia.heartyservice.privacy;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.talletia.heartyservice.common.datatype.CommonItem;

public class DisguisePasswordRecord extends CommonItem {

    private static final String TAG = "DisguisePasswordRecord";

    public int account_type = -1;
    public String user_name = null;
    public String password = null;
    public String notes = null;

    /**
     * A negative id skips the query and yields an empty record that saveToDB will insert; id is
     * assigned only after exactly one matching row is read, so a missing row or a failed query
     * leaves it untouched.
     */
    public DisguisePasswordRecord(long id) {
        if (id >= 0) {
            Cursor cur = null;
            try {
                cur = DisguiseSQLiteOpenHelper.getInstance().getReadableDatabase().query(
                        "password_protector",
                        null,
                        "_id=" + id,
                        null,
                        null, null, null);
                if (cur != null && cur.getCount() == 1) {
                    cur.moveToFirst();
                    account_type = cur.getInt(cur.getColumnIndex("account_type"));
                    // The account_description column is kept in the inherited title field.
                    title = cur.getString(cur.getColumnIndex("account_description"));
                    user_name = cur.getString(cur.getColumnIndex("user_name"));
                    password = cur.getString(cur.getColumnIndex("password"));
                    notes = cur.getString(cur.getColumnIndex("notes"));
                    this.id = id;
                } else {
                    Log.e(TAG, "can not found id = " + id + " recourd");
                }
            } catch (Exception e) {
                Log.e(TAG, "get password record id = " + id + " failed", e);
            } finally {
                if (cur != null)
                    cur.close();
            }
        }
    }

    public boolean deleteFromDB() {
        boolean ret = true;
        try {
            DisguiseSQLiteOpenHelper dbh = DisguiseSQLiteOpenHelper.getInstance();
            dbh.delete("password_protector",
                    "_id=?", new String[] { String.valueOf(id) });
            // Clearing id makes a later saveToDB insert a fresh row instead of replacing the
            // deleted one.
            id = -1;
        } catch (Exception e) {
            ret = false;
            Log.e(TAG, "Delete password record id = " + id + " failed", e);
        }
        return ret;
    }


    public long saveToDB() {
        long ret = -1;
        try {
            ContentValues cv = new ContentValues();
            cv.put("account_type", account_type);
            cv.put("account_description", title);
            cv.put("user_name", user_name);
            cv.put("password", password);
            cv.put("notes", notes);
            DisguiseSQLiteOpenHelper dbh = DisguiseSQLiteOpenHelper.getInstance();
            // With an id set, the row is written by replace under that same _id.
            if (this.id >= 0) {
                cv.put("_id", this.id);
                ret = dbh.replace("password_protector", "_id", cv);
            } else {
                ret = dbh.insert("password_protector", null, cv);
                // Only a non-negative insert result is taken as the new id, so a failed insert
                // leaves id unchanged.
                if (ret >= 0) {
                    id = ret;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Save password record id = " + id + " failed", e);
        }
        // This is -1 when an exception was thrown, otherwise the value returned by replace or
        // insert.
        return ret;
    }
}
