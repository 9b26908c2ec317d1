/*
 * Exposes the AntiHarassHandler black and white list through content-provider style insert, query
 * and delete calls. It translates between the provider's columns and the handler's list type and
 * rule codes. The static UriMatcher picks the branch. The bare authority uses the
 * name/detail/type/intercept_type columns, and every other uri, unmatched ones included, uses
 * name/phone_number/type. The unread_sms and unread_calllog paths list intercepted numbers. init
 * must run before any other call because every handler lookup uses the stored context. Each insert
 * first deletes the number's existing entry, so a number holds at most one entry.
 */
package com.talletia.heartyservice.intercept.JallaRen;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.jallaren.antispam.controller.AntiHarassHandler;
import com.jallaren.antispam.model.BlackWhiteList;
import com.talletia.heartyservice.common.datatype.InterceptResult;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.intercept.Common.InterceptProvider;

import java.util.Iterator;
import java.util.List;

public class InterceptProviderAPI implements InterceptProvider.VirusEngineAPI {
    private static final String TAG = "InterceptProviderAPI";
    private static final int INTERCEPT_ALL = 0;
    private static final int INTERCEPT_UNREAD_SMS = 1;
    private static final int INTERCEPT_UNREAD_CALLLOG = 2;
    /**
     * Uris outside the three registered paths match as UriMatcher.NO_MATCH (-1), which falls into
     * the default branches of insert and query.
     */
    private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private Context mContext;
    
    static {
        // A null path registers the authority uri itself, with no path segment.
        sURLMatcher.addURI("com.talletia.heartyservice.intercept", null, INTERCEPT_ALL);
        sURLMatcher.addURI("com.talletia.heartyservice.intercept", "unread_sms", INTERCEPT_UNREAD_SMS);
        sURLMatcher.addURI("com.talletia.heartyservice.intercept", "unread_calllog", INTERCEPT_UNREAD_CALLLOG);
    }

    @Override
    public boolean init(Context context){
        mContext = context;
        return true;
    }
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The uri and selection are ignored, and only selectionArgs[0] is read as the number. The
        // count is 1 whenever that array has an element, whether or not an entry was actually
        // removed.
        int deleteCount = 0;
        
        if (selectionArgs != null && selectionArgs.length >= 1) {
            String phoneNum = selectionArgs[0];
            if (phoneNum != null) {
                // Spaces are stripped so the number matches how insert stores it, e.g. "138 0013
                // 8000" becomes "13800138000".
                phoneNum = phoneNum.replaceAll(" ", "");
            }
            
            AntiHarassHandler.getInstance(mContext).deleteOneBlackWhiteList(phoneNum);
            deleteCount = 1;
        }
        
        return deleteCount;
    }
    
    @Override
    public String getType(Uri uri) {
       return null;
    }
    
    /**
     * Reads the detail, name, type and intercept_type values, and does nothing when detail is null
     * or empty. Both type and intercept_type must be present, since unboxing a missing Integer
     * throws NullPointerException; this holds even for white-list rows, whose intercept_type is
     * not used.
     */
    private void insertContact(ContentValues initialValues) {
        String phoneNum = initialValues.getAsString("detail");
        String name = initialValues.getAsString("name");
        if (!TextUtils.isEmpty(phoneNum)) {
            phoneNum = phoneNum.replaceAll(" ", "");
            AntiHarassHandler aHHandler = AntiHarassHandler.getInstance(mContext);
            aHHandler.deleteOneBlackWhiteList(phoneNum);
        
            // Provider type 0 is the black list (JallaRen type 1), anything else the white list (JallaRen type 0)
            int type = (initialValues.getAsInteger("type") == 0) ? 
                    1 : 0;
            int rule = 0;
            int intercept_type = initialValues.getAsInteger("intercept_type");
            if (type == 0) {
                rule = 0;
            } else {
                // The intercept_type bits map to the rule like this: 3 gives rule 3, bit 1 gives
                // rule 2 and bit 2 gives rule 1. For 0, the method returns after the delete above,
                // so the number's old entry is removed and nothing replaces it. queryAll reverses
                // this mapping.
                if (intercept_type == 3) {
                    rule = 3;
                } else if ((intercept_type & 1) != 0) {
                    rule = 2;
                } else if ((intercept_type & 2) != 0) {
                    rule = 1;
                } else {
                    return;
                }
            }
            
            aHHandler.insertBlackWhiteList(phoneNum, name, type, rule);
        }
    }
    
    /**
     * Rows with type 2 reach here and are dropped, yet insert still returns the uri as if they had
     * been stored.
     */
    private void insertKeyword(ContentValues initialValues) {
        // Keywords are not supported.
    }

    /**
     * Types 0 and 1 go to insertContact and type 2 goes to insertKeyword. Any other type is
     * ignored without an error.
     */
    private void insertAllType(Uri uri, ContentValues initialValues) {
        int type = initialValues.getAsInteger("type");
        
        switch (type) {
            case 0:
            case 1:
                insertContact(initialValues);
                break;
            case 2:
                insertKeyword(initialValues);
                break;
        }
    }
    
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Only the bare authority uses the contact-style columns. unread_sms, unread_calllog and
        // unmatched uris all take the phone_number branch.
        final int match = sURLMatcher.match(uri);
        Log.i(TAG, "Insert uri=" + uri + ", match=" + match);
        			
        switch (match) {
            case INTERCEPT_ALL:
                insertAllType(uri, contentValues);
                break;
            default: {
                String phoneNum = contentValues.getAsString("phone_number");
                String name = contentValues.getAsString("name");
                if (phoneNum == null) {
                    return null;
                }
                
                phoneNum = phoneNum.replaceAll(" ", "");
                // Both flags must be present, because they are unboxed. The rule is encoded as in
                // insertContact: both flags give 3, calling only gives 2 and SMS only gives 1. If
                // neither flag is set on a black-list row, null is returned after the existing
                // entry has already been deleted.
                boolean enableForCalling = contentValues.getAsBoolean("enable_calling");
                boolean enableForSMS = contentValues.getAsBoolean("enable_sms");
                AntiHarassHandler aHHandler = AntiHarassHandler.getInstance(mContext);
                aHHandler.deleteOneBlackWhiteList(phoneNum);
                
                int type = (contentValues.getAsInteger("type") == 0) ? 
                        1 : 0;
                int rule = 0;
                if (type == 0) {
                    rule = 0;
                } else {
                    if (enableForCalling && enableForSMS) {
                        rule = 3;
                    } else if (enableForCalling) {
                        rule = 2;
                    } else if (enableForSMS) {
                        rule = 1;
                    } else {
                        return null;
                    }
                }
                
                aHHandler.insertBlackWhiteList(phoneNum, name, type, rule);
                
                break;
            }
        }
        // Returns the uri it was given, not a per-row uri, including when insertAllType stored
        // nothing.
        return uri;
    }
    
    /**
     * Builds a single "number" column from the intercepted list, keeping results whose type equals
     * the argument. query passes 1 for SMS and 0 for calls. A null list gives an empty cursor.
     */
    private Cursor queryUnread(int type) {
        String [] FIELDNAME = new String[1];
        FIELDNAME[0] = "number";
        MatrixCursor matrixCursor = new MatrixCursor(FIELDNAME);
        Object[] rows = null;
        
        List<InterceptResult> resultList = StandardInterfaceUtils.getInterceptedPhoneAndMsgList();
        if (resultList != null) {
            for(InterceptResult it: resultList) {
                if (it.type == type) {
                    rows = new Object[1];
                    rows[0] = it.number;
                    matrixCursor.addRow(rows);
                }
            }
        }
        return matrixCursor;
    }
    
    /**
     * Projection, selection and sortOrder are ignored. Black-list entries (JallaRen type 1) come
     * first with provider type 0, then white-list entries with type 1 and intercept_type 0.
     */
    private Cursor queryAll(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String [] FIELDNAME = new String[4];
        FIELDNAME[0] = "name";
        FIELDNAME[1] = "detail";
        FIELDNAME[2] = "type";
        FIELDNAME[3] = "intercept_type";
        Object[] rows = null;
        List<BlackWhiteList> list = AntiHarassHandler.getInstance(mContext).getAllBlackWhiteListByType(1);
        // The initial capacity counts only black-list rows. MatrixCursor grows when the white-list
        // rows are added.
        MatrixCursor matrixCursor = new MatrixCursor(FIELDNAME, list.size());
        
        Iterator<BlackWhiteList> iter = list.iterator();
        while (iter.hasNext())
        {
            BlackWhiteList ll = iter.next();
            rows = new Object[4];
            rows[0] = ll.getName();
            rows[1] = ll.getAddress();
            rows[2] = 0;
            // Swaps the two rule bits back into intercept_type. Rule 2 becomes 1, rule 1 becomes 2
            // and rule 3 becomes 3, which reverses insertContact's mapping.
            int newRule = 0;
            int rule = ll.getRule();
            if ((rule & 2) != 0) {
                newRule = newRule | 1;
            }
            if ((rule & 1) != 0) {
                newRule = newRule | 2;
            }
            rows[3] = newRule;
            matrixCursor.addRow(rows);
        }
        
        list = AntiHarassHandler.getInstance(mContext).getAllBlackWhiteListByType(0);
        iter = list.iterator();
        while (iter.hasNext())
        {
            BlackWhiteList ll = iter.next();
            rows = new Object[4];
            rows[0] = ll.getName();
            rows[1] = ll.getAddress();
            rows[2] = 1;
            rows[3] = 0;
            matrixCursor.addRow(rows);
        }
        
        return matrixCursor;
    }
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The projection, selection, selectionArgs and sortOrder are only used by queryAll, which
        // ignores them, so every branch returns all of its rows.
        final int match = sURLMatcher.match(uri);
        Cursor cursor = null;
        
        Log.i(TAG, "query uri=" + uri + ", match=" + match);
        switch (match) {
        case INTERCEPT_ALL:
            cursor = queryAll(uri, projection, selection, selectionArgs, sortOrder);
            break;
            
        case INTERCEPT_UNREAD_SMS:
            cursor = queryUnread(1);
            break;
            
        case INTERCEPT_UNREAD_CALLLOG:
            cursor = queryUnread(0);
            break;
            
        // enable_calling and enable_sms are always reported as 0, whatever rule is stored. The
        // type column turns JallaRen type 1 into 0 and anything else into 1.
        default: {
            String [] FIELDNAME = new String[5];
            FIELDNAME[0] = "name";
            FIELDNAME[1] = "phone_number";
            FIELDNAME[2] = "type";
            FIELDNAME[3] = "enable_calling";
            FIELDNAME[4] = "enable_sms";
            Object[] rows = null;
            List<BlackWhiteList> list = AntiHarassHandler.getInstance(mContext).getAllBlackWhiteListByType(1);
            MatrixCursor matrixCursor = new MatrixCursor(FIELDNAME, list.size());
            
            cursor = matrixCursor;
            
            for (BlackWhiteList ll : list)
            {
                rows = new Object[5];
                rows[0] = ll.getName();
                rows[1] = ll.getAddress();
                rows[2] = (ll.getType() == 1) ? 0 : 1;
                rows[3] = 0;
                rows[4] = 0;
                matrixCursor.addRow(rows);
            }
            
            list = AntiHarassHandler.getInstance(mContext).getAllBlackWhiteListByType(0);
            for (BlackWhiteList ll : list)
            {
                rows = new Object[5];
                rows[0] = ll.getName();
                rows[1] = ll.getAddress();
                rows[2] = (ll.getType() == 1) ? 0 : 1;
                rows[3] = 0;
                rows[4] = 0;
                matrixCursor.addRow(rows);
            }
            
            break;
        }
        }
        
        return cursor;
    }
    
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates are ignored and always report 0 rows. Changes go through insert, which replaces
        // a number's entry.
        return 0;
    }
}
