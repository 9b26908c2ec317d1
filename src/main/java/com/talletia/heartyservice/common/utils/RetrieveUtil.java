/*
 * Reads retrieve-setting values as strings from a content provider. Each getter passes a key to
 * getRetrieveData and interprets the answer, and the literal string "null" stands for "nothing
 * read".
 */
package com.talletia.heartyservice.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class RetrieveUtil {
    public static final String AUTHORITY = "com.talletia.RetrieveSetting.data.RetrieveSettingProvider";
    public static final String CONTENT_URI_STR = "content://com.talletia.RetrieveSetting.data.RetrieveSettingProvider/retrieve";

    public static final String ZTE_RETRIEVE_IS_ACTIVE = "zte_retrieve_is_active";
    public static final String ZTE_RETRIEVE_IS_USED = "zte_retrieve_is_used";
    public static final String ZTE_RETRIEVE_STATE = "zte_retrieve_state";
    public static final String ZTE_RETRIEVE_IS_OPEN = "zte_retrieve_is_open";
    
    /**
     * True only for the exact lowercase text "true"; "null" and any other text give false.
     */
    public static boolean getRetrieveIsUsed(Context context) {
        String result = getRetrieveData(context, ZTE_RETRIEVE_IS_USED);
        return "true".equals(result);
    }

    public static boolean getRetrieveIsActive(Context context) {
        String result = getRetrieveData(context, ZTE_RETRIEVE_IS_ACTIVE);
        return "true".equals(result);
    }

    public static int getRetrieveState(Context context) {
        String result = getRetrieveData(context, ZTE_RETRIEVE_STATE);
        // -2 marks the case where no number was read.
        try {
            // A column holding SQL NULL comes back as a null string, and Integer.valueOf then
            // throws NumberFormatException, which also gives -2.
            return !"null".equals(result)?Integer.valueOf(result):-2;
        } catch (NumberFormatException e) {
            return -2;
        }
    }
    
    public static boolean getRetrieveIsOpen(Context context) {
        String result = getRetrieveData(context, ZTE_RETRIEVE_IS_OPEN);
        return "true".equals(result);
    }
    
    /**
     * Passes the key as the selection and reads the same key as a column from the first row only.
     * With no cursor, no rows, a missing column or any exception, the result stays "null".
     * getColumnIndex returns -1 for a missing column, so getString throws and is caught. The
     * cursor is always closed in finally.
     */
    public static String getRetrieveData(Context context, String key) {
        Cursor cursor = null;
        String id = "null";
        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = Uri.parse(CONTENT_URI_STR);
            String selectionString = key;
            cursor = cr.query(uri, null, selectionString, null, null);

            if (cursor != null) {
                // The break makes this loop act as a single check that a first row exists.
                while (cursor.moveToFirst()) {
                    id = cursor.getString(cursor.getColumnIndex(key));
                    break;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }
}
