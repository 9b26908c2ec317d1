/*
 * Stores one password entry in a local SQLite table with its text fields encrypted. Creating it
 * with a non-negative id loads the matching row: the stored per-row key is first decrypted with
 * decryptStringRSA and the private key from PrivacyFacade, and that key then decrypts each text
 * field. saveToDB does the reverse with a fresh random key, and stores that key encrypted with the
 * public key. mId ties the object to a row: while it is -1, saveToDB inserts a new row; otherwise
 * it replaces the row with that id, and deleteFromDB resets it to -1. Both writes call
 * notifyDBChange unless an exception is thrown.
 */
package com.talletia.heartyservice.privacy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.talletia.heartyservice.common.datatype.CommonListItem;

/**
 * manage password record
 */
public class PasswordRecord extends CommonListItem {
    /**
     * Log tag used by every error message in this class.
     */
    private static final String TAG = "PasswordRecord";
    
    /**
     * The single table that all queries, deletes and saves in this class use.
     */
    protected static final String PASSWORD_PROTECTOR_TABLE = "passwordprotector";
    
    /**
     * These fields hold plaintext after a successful load, and keep their defaults (-1 or null)
     * when no row was loaded.
     */
    public int mAccountType = -1;
    public String mAccountDescription = null;
    public String mUserName = null;
    public String mPassword = null;
    public String mNotes = null;

    /**
     * -1 means the object is not linked to a row, and saveToDB inserts; any value of zero or more
     * makes saveToDB replace that row.
     */
    public long mId = -1;

    /**
     * Constructor. 
     * @param id The id of password record.
     */
    public PasswordRecord(long id) {
        // A negative id skips loading entirely and leaves every field at its default; the editor
        // relies on this to start a new record.
        if (id >= 0) {
            Cursor cur = null;
            try {
                final SQLiteDatabase db = PrivacyFacade.getPrivacySQLiteOpenHelper().getReadableDatabase();
                // The projection is Columns.COLUMNS, so the COLUMN_INDEX constants below match
                // cursor positions; the id is appended straight into the selection string.
                cur = db.query(PASSWORD_PROTECTOR_TABLE, Columns.COLUMNS, Columns._ID + "=" + id,
                        null, null, null, null);
                // Exactly one row is required; with zero rows every field keeps its default and
                // mId stays -1.
                if (cur != null && cur.getCount() == 1) {
                    // The key must be decrypted before any field, because each decryptString call
                    // needs keyData.
                    cur.moveToFirst();
                    
                    // first step, get the stored key and decrypt it with the private key
                    byte[] keyData = PrivacyHelper.decryptStringRSA(cur.getString(Columns.COLUMN_INDEX_KEY),
                            PrivacyFacade.getPrivateKey());
                    
                    // second step, decrypt the field by the decrypted key.
                    this.mAccountType = cur.getInt(Columns.COLUMN_INDEX_ACCOUNT_TYPE);
                    this.mAccountDescription = PrivacyHelper.decryptString(cur.getString(Columns.COLUMN_INDEX_ACCOUNT_DESCRIPTION),
                            keyData);
                    this.mUserName = PrivacyHelper.decryptString(cur.getString(Columns.COLUMN_INDEX_USER_NAME),
                            keyData);
                    this.mPassword = PrivacyHelper.decryptString(cur.getString(Columns.COLUMN_INDEX_PASSWORD),
                            keyData);
                    this.mNotes = PrivacyHelper.decryptString(cur.getString(Columns.COLUMN_INDEX_NOTES),
                            keyData);
                    // mId is set only after every field has decrypted; if an exception comes
                    // earlier, mId stays -1 and a later save inserts a new row instead of
                    // replacing this one.
                    this.mId = id;
                } else {
                    Log.e(TAG, "can not found id = " + id + " recourd");
                }
            } catch (Exception e) {
                // Any failure is only logged, so the object can be left partly filled, with some
                // fields decrypted and mId still -1.
                Log.e(TAG, "get password record id = " + id + " failed", e);
            } finally {
                // The cursor is closed on every path, including the not-found and exception paths.
                if(cur != null){
                	cur.close();
                }
            }
        }
    }
    
    /**
     * delete this password record from database
     * @return true if success, else false.
     */
    public boolean deleteFromDB() {
        // Returns true whenever no exception is thrown; the count of deleted rows is ignored, so
        // this is true even if no row matched.
        try {
            final SQLiteDatabase db = PrivacyFacade.getPrivacySQLiteOpenHelper().getWritableDatabase();

            db.delete(PASSWORD_PROTECTOR_TABLE, Columns._ID + "=?", 
                    new String[] { String.valueOf(mId) });
            
            // After the reset, a later saveToDB on this object inserts a new row instead of
            // replacing the deleted id.
            mId = -1;
            
            // successfully deleted!
            notifyDBChange();
        } catch (Exception e) {
            // mId still holds the old id here, because the reset happens only after a successful
            // delete.
            Log.e(TAG, "Delete password record id = " + mId + " failed", e);
            return false;
        }
        
        return true;
    }
    
    /**
     * save this password record to database
     * @return the row id if success, else -1.
     */
    public long saveToDB() {
        // Create ContentValues instance contains the necessary fields.
        long id = -1;
        // Returns the row id from replace or insert; it stays -1 if an exception is thrown before
        // either call returns.
        try {
            ContentValues values = new ContentValues();
            
            values.put(Columns.ACCOUNT_TYPE, mAccountType);

            // a new key is generated for each save
            byte[] keyData = PrivacyHelper.createRandomAESKey();
            
            // All four text fields share one key, and that key is stored in the same row so the
            // constructor can recover them.
            values.put(Columns.ACCOUNT_DESCRIPTION, PrivacyHelper.encryString(mAccountDescription, keyData));
            values.put(Columns.USER_NAME, PrivacyHelper.encryString(mUserName, keyData));
            values.put(Columns.PASSWORD, PrivacyHelper.encryString(mPassword, keyData));
            values.put(Columns.NOTES, PrivacyHelper.encryString(mNotes, keyData));
            // encrypt the AES key as RSA with the public key
            values.put(Columns.KEY, PrivacyHelper.encryStringRSA(keyData, PrivacyFacade.getPublicKey()));
            
            // An existing id is written explicitly so replace overwrites that row; for example,
            // mId 5 replaces row 5, or inserts it if it is gone.
            if (mId >= 0) {
                values.put(Columns._ID, mId);
                final SQLiteDatabase db = PrivacyFacade.getPrivacySQLiteOpenHelper().getWritableDatabase();
                id = db.replace(PASSWORD_PROTECTOR_TABLE, Columns._ID, values);
            } else{
                id = PrivacyFacade.getPrivacySQLiteOpenHelper().getWritableDatabase().insert(PASSWORD_PROTECTOR_TABLE, null, values);
                // insert returns -1 on failure, so mId is updated only when a real row id comes
                // back.
                if (id >= 0) {
                    mId = id;
                }
            }
            // This runs after either write, even when it returned -1, as long as no exception was
            // thrown.
            notifyDBChange();
        } catch(Exception e) {
            Log.e(TAG, "Save password record id = " + mId + " failed", e);
        }      
        
        return id;
    }

    /**
     * Forwards to the static notifyDBChange on PasswordProtectorActivity.
     */
    public void notifyDBChange() {
        PasswordProtectorActivity.notifyDBChange();
    }
    
    /**
     * Constants for column of password record.
     */
    public static class Columns implements BaseColumns {
        public static final String ACCOUNT_TYPE = "account_type";
        public static final String ACCOUNT_DESCRIPTION = "account_description";
        public static final String USER_NAME = "user_name";
        public static final String PASSWORD = "password";
        public static final String NOTES = "notes";
        public static final String KEY = "key";
        
        /**
         * Each index equals that column's position in COLUMNS; reordering one without the other
         * would make the constructor read the wrong fields.
         */
        public static final int COLUMN_INDEX_ID = 0;
        public static final int COLUMN_INDEX_KEY = 1;
        public static final int COLUMN_INDEX_ACCOUNT_TYPE = 2;
        public static final int COLUMN_INDEX_ACCOUNT_DESCRIPTION = 3;
        public static final int COLUMN_INDEX_USER_NAME = 4;
        public static final int COLUMN_INDEX_PASSWORD = 5;
        public static final int COLUMN_INDEX_NOTES = 6;

        /**
         * The projection order that the COLUMN_INDEX constants depend on.
         */
        protected static final String[] COLUMNS = new String[] {
            _ID,
            KEY,
            ACCOUNT_TYPE,
            ACCOUNT_DESCRIPTION,
            USER_NAME,
            PASSWORD,
            NOTES,
        };
    }
}
