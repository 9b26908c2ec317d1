/*
 * Exposes the intercept black and white list, stored in the "contactlist" table, and a list of
 * intercepted numbers to other apps. query routes the URI through sUriMatcher and checks a
 * permission before calling queryAll or queryUnread, which rebuild rows into MatrixCursors. insert
 * with a URI goes through insertContact, which first removes the number from the opposite list and
 * then adds it. Each database write posts MSG_BACK_UP_PRE to mHandler, which collapses bursts of
 * writes into one backupAll call two seconds after the last. delete and update change nothing.
 */
package com.talletia.heartyservice.intercept;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.common.datatype.InterceptResult;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.intercept.Common.DBHelper;
import com.talletia.heartyservice.intercept.Tencent.Contact;
import com.talletia.heartyservice.intercept.Tencent.ContactDao;
import com.talletia.heartyservice.intercept.Tencent.ContactUtil;
import com.talletia.heartyservice.intercept.Tencent.PhoneNumberUtil;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;

import java.util.Collections;
import java.util.List;

/**
 * InterceptProvider provide interface for other app access HS DB
 */

public class InterceptProvider extends ContentProvider {
    public static final String AUTHORITY_ZTE_INTERCEPT = "com.talletia.heartyservice.intercept";

    private static final String TAG = InterceptProvider.class.getSimpleName();

    /**
     * MSG_BACK_UP_PRE restarts the backup delay, and MSG_BACK_UP runs the actual backup.
     */
    private static final int MSG_BACK_UP_PRE = 0;

    private static final int MSG_BACK_UP = 1;

    // intercept sms call mask
    public static final int INTERCEPT_CALL = 1;

    public static final int INTERCEPT_SMS = 2;

    // black and white types
    public static final int TYPE_BLACK = 0;

    public static final int TYPE_WHITE = 1;

    private static final int INTERCEPT_BLACK_WHITE_LIST = 1;

    private static final int INTERCEPT_UNREAD_SMS = 2;

    private DBHelper dbHelper1;

    private static final UriMatcher sUriMatcher;

    /**
     * The Handler is built without a Looper argument, so it runs on the looper of the thread that
     * constructs the provider.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BACK_UP_PRE:
                    // Debounce step: any pending backup is dropped and rescheduled 2000 ms later.
                    // Five inserts 500 ms apart therefore give one backupAll, two seconds after
                    // the fifth.
                    removeMessages(MSG_BACK_UP);
                    sendMessageDelayed(obtainMessage(MSG_BACK_UP), 2000);
                    break;
                case MSG_BACK_UP:
                    ContactDao.getInstance().backupAll();
                    break;

                default:
                    break;
            }
        }

    };

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // A null path matches the bare authority URI, which maps to the black and white list.
        sUriMatcher.addURI(AUTHORITY_ZTE_INTERCEPT, null, INTERCEPT_BLACK_WHITE_LIST);
        sUriMatcher.addURI(AUTHORITY_ZTE_INTERCEPT, "unread_sms", INTERCEPT_UNREAD_SMS);
    }

    @Override
    public boolean onCreate() {
        // Creation succeeds only when the DBHelper singleton is available, and every query and
        // write below uses it.
        dbHelper1 = DBHelper.getInstance();
        boolean ret = (dbHelper1 != null);
        return ret;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
            @Nullable String[] selectionArgs, @Nullable String sortOrder) {

        if (null != uri) {
            Log.d(TAG, "query=" + uri.toString());
        }

        // All of projection, selection and sortOrder must pass isSecuritySqlPara, otherwise the
        // query is rejected with an exception before any URI matching.
        if (StandardInterfaceUtils.isSecuritySqlPara(selection)
                && StandardInterfaceUtils.isSecuritySqlPara(projection)
                && StandardInterfaceUtils.isSecuritySqlPara(sortOrder)) {
            // query is safe , continue query
        } else {

            throw new UnsupportedOperationException("Cannot update URL: " + uri);
        }

        Cursor cursor = null;
        // A URI that matches neither pattern returns a null cursor.
        switch (sUriMatcher.match(uri)) {
            case INTERCEPT_BLACK_WHITE_LIST:
                // enforceCallingOrSelfPermission throws SecurityException when the caller lacks
                // the permission, so no data is read.
                HeartyServiceApp
                        .getDefault()
                        .enforceCallingOrSelfPermission("com.talletia.heartyservice.permission.READ_SETTINGS",
                                TAG);
                cursor = queryAll(uri, projection, selection, selectionArgs, sortOrder);
                break;
            case INTERCEPT_UNREAD_SMS:
                HeartyServiceApp
                        .getDefault()
                        .enforceCallingOrSelfPermission("android.permission.ZTE_HS_INTERFACE",
                                TAG);

                // Only results whose type equals 1 are returned.
                cursor = queryUnread(1);
                break;
            default:
                break;
        }
        return cursor;
    }

    private void checkCallerIsValidate() {
    }

    /**
     * Ignores projection, selection, selectionArgs and sortOrder, reads the whole table, and
     * always returns the same five columns.
     */
    private Cursor queryAll(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Log.i(TAG, "queryAll uri=" + uri);
        List<Contact> list = Collections.emptyList();
        Cursor cur = null;
        try {
            cur = dbHelper1.query(
                    "contactlist", null, null, null, null, null,
                    null);
            if (null != cur) {
                list = ContactUtil.getContactsFromCursor(cur);
            }
        } catch (Exception e) {
            // A failed read leaves the list empty, so the caller gets an empty cursor instead of
            // an exception.
            Log.i(TAG, "queryAll() query failed! " + e.toString());
        } finally {
            if (null != cur)
                cur.close();
        }

        Log.i(TAG, "list.size()=" + list.size());

        MatrixCursor cursor = null;
        String[] column = new String[] { "name", "detail",
                "type", "intercept_type", "simid"};
        cursor = new MatrixCursor(column, list.size());
        for (Contact c : list) {
            Log.i(TAG, "(" + c.name + ", " + c.phonenum + ", " + c.type + ", " + c.simid + ")");
            // Rebuilds intercept_type from the two booleans: calling true with SMS false gives 1,
            // and both true gives 3.
            cursor.addRow(new Object[] { c.name, c.phonenum, c.type == TYPE_BLACK ? TYPE_BLACK : TYPE_WHITE,
                    (c.enableForCalling ? INTERCEPT_CALL : 0) | (c.enableForSMS ? INTERCEPT_SMS : 0), c.simid});
        }
        Log.i(TAG, "cursor.count=" + cursor.getCount());
        return cursor;
    }

    /**
     * Returns a one-column cursor of numbers, which is empty when the utility returns null.
     */
    private Cursor queryUnread(int readStatus) {

        String[] column = new String[] { "number" };
        MatrixCursor cursor = new MatrixCursor(column);
        List<InterceptResult> results = StandardInterfaceUtils.getInterceptedPhoneAndMsgList();
        if (results == null) {
            return cursor;
        } else {
            for (InterceptResult c : results) {
                if (c.type == readStatus) {
                    cursor.addRow(new Object[] { c.number });
                }
            }
        }
        return cursor;
    }

    /**
     * Fills an empty name from the number's looked-up name, then inserts the row. It returns true
     * when the insert id is nonzero; an exception leaves id at 0 and gives false, and skips the
     * backup.
     */
    public boolean insert(Contact contact) {
        Log.i(TAG, "insert___type=" + contact.type +"___simid="+contact.simid);
        long id = 0;
        if (contact != null) {
            if(TextUtils.isEmpty(contact.name)) {
                String name = StandardInterfaceUtils.getNumberName(contact.phonenum);
                if(!TextUtils.isEmpty(name)) {
                    contact.name = name;
                }
            }
            ContentValues cv = ContactUtil.generateContentValues(contact);
            try {
                id = dbHelper1.insert("contactlist",
                        cv);
                mHandler.sendMessage(mHandler.obtainMessage(MSG_BACK_UP_PRE));
            } catch (Exception e) {
                Log.i(TAG, "insert failed!" + e.toString());
            }
        }
        return id != 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    /**
     * Returns the given uri whatever the outcome, and ignores any URI other than the list URI.
     */
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        switch (sUriMatcher.match(uri)) {
            case INTERCEPT_BLACK_WHITE_LIST:
                HeartyServiceApp
                        .getDefault()
                        .enforceCallingOrSelfPermission("com.talletia.heartyservice.permission.READ_SETTINGS",
                                TAG);

                insertContact(values);
                break;
            default:
                break;
        }

        return uri;
    }

    private void insertContact(ContentValues values) {
        Contact contact = new Contact();
        contact.name = values.getAsString("name");
        contact.phonenum = values.getAsString("detail");
        // Spaces are stripped before storage and lookups, so "12 34" becomes "1234"; "detail" must
        // be present.
        contact.phonenum = contact.phonenum.replaceAll(" ", "");
        // getAsInteger returns null for a missing key, so "intercept_type" and "type" must be
        // supplied or unboxing throws.
        int intercept_type = values.getAsInteger("intercept_type");
        contact.enableForCalling = (intercept_type & INTERCEPT_CALL) != 0;
        contact.enableForSMS = (intercept_type & INTERCEPT_SMS) != 0;
        contact.type = values.getAsInteger("type") == 0 ?
                                                TYPE_BLACK : TYPE_WHITE;
        // -1 is the default; a missing "simid" makes unboxing throw, and then multi-SIM devices
        // use 0 while others keep -1.
        contact.simid = -1;
        try {
            contact.simid = values.getAsInteger("simid");
        } catch (Exception e) {
            Log.i(TAG, "restored contact not contains simid info");
            if (SimManager.getInstance().isMultiSim()) {
                contact.simid = 0;
            }
        }
        Log.i(TAG, "simid="+contact.simid + "___contact.type="+contact.type);
        // Keeps a number in at most one list per simid: the opposite entry is removed first, and
        // insert runs only if the number is not already in the target list, so duplicates are not
        // added.
        if (contact.type == TYPE_BLACK) {
            if (isInList(TYPE_WHITE, contact.phonenum, contact.simid)) {
                deleteByPhoneAndTypeAndSimid(contact.phonenum, TYPE_WHITE, contact.simid);
            }
            if (!isInList(TYPE_BLACK, contact.phonenum, contact.simid)) {
                insert(contact);
            }
        } else if (contact.type == TYPE_WHITE) {
            if (isInList(TYPE_BLACK, contact.phonenum, contact.simid)) {
                deleteByPhoneAndTypeAndSimid(contact.phonenum, TYPE_BLACK, contact.simid);
            }
            if (!isInList(TYPE_WHITE, contact.phonenum, contact.simid)) {
                insert(contact);
            }
        }
    }

    /**
     * Matches the number through the SQL fragment and argument built by PhoneNumberUtil, together
     * with type and simid. It returns true unless an exception occurs, even when zero rows were
     * deleted.
     */
    public boolean deleteByPhoneAndTypeAndSimid(String number, int type, int simid) {
        Log.e(TAG, "ContactDao deleteByPhoneAndTypeAndSimid");
        int count = -1;
        try {
            count = dbHelper1.delete(
                    "contactlist",
                    "number" + PhoneNumberUtil.getSQLEqual(number)
                            + " and type=? AND simid=?",
                    new String[] { PhoneNumberUtil.getSQLEqualarg(number), type + "", simid + ""});
            mHandler.sendMessage(mHandler.obtainMessage(MSG_BACK_UP_PRE));
        } catch (Exception e) {
            Log.i(TAG, "deleteByPhoneAndType failed! " + e.toString());
        }

        return count != -1;
    }

    /**
     * Query a telephone number if it does in the list
     *
     * @param type black list or white list
     * @param telephone query number
     * @param simid sim card id
     * @return query if in the list
     */
    public boolean isInList(int type, String telephone, int simid) {
        // Returns true when at least one row matches number, type and simid; a null cursor or a
        // failed query gives false.
        Cursor cur = null;
        int count;
        try {
            cur = dbHelper1.query(
                    "contactlist",
                    null,

                    "number"
                            + PhoneNumberUtil.getSQLEqual(telephone) + " and type=? AND simid=?",
                    new String[] { PhoneNumberUtil.getSQLEqualarg(telephone), type + "", simid + "" },
                    null, null, null);
            if (null == cur)
                return false;
            count = cur.getCount();
        } catch (Exception e) {
            Log.i(TAG, "isInList query failed! " + e.toString());
            return false;
        } finally {
            // The cursor is closed on every path, including the early returns.
            if (cur != null) {
                cur.close();
            }
        }

        if (count > 0)
            return true;
        else
            return false;
    }

    /**
     * Deletes through the provider are not supported for any URI and report 0 rows; update below
     * does the same.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
            @Nullable String[] selectionArgs) {
        return 0;
    }

}
