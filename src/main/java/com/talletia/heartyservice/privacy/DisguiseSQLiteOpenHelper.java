/*
 * A process-wide SQLite helper for disguise.db, which holds the decoy contact, call-log, SMS and
 * password_protector tables. Reads go straight to the readable database. Writes through insert,
 * delete and replace that change rows post a single delayed message to a main-looper handler. The
 * handler then calls dispatchChange(true) on each registered observer that is still reachable, so
 * a burst of writes within 200 ms yields one notification. Observers are held weakly, and
 * registering or unregistering first calls HeartyServiceApp.checkThreadValid.
 */
package com.talletia.heartyservice.privacy;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DisguiseSQLiteOpenHelper extends SQLiteOpenHelper {

    public static final String DISGUISE_DB = "disguise.db";

    public static final String TB_CONTACT = "contact";

    /**
     * Contact rows store ac next to number; getContactName and the fragments' deletes match on ac,
     * not on number.
     */
    private static final String TB_CONTACT_CREATE = "CREATE TABLE IF NOT EXISTS " + TB_CONTACT
            + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, " + "number TEXT, "
            + "ac TEXT )";

    public static final String TB_CALLLOG = "calllog";

    private static final String TB_CALLLOG_CREATE = "CREATE TABLE IF NOT EXISTS " + TB_CALLLOG
            + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, ac TEXT, " 
            + "date INTEGER, duration INTEGER, "
            + "type INTEGER, new INTEGER, sim_id INTEGER DEFAULT 1 )";

    public static final String TB_SMS = "sms";

    private static final String TB_SMS_CREATE = "CREATE TABLE IF NOT EXISTS " + TB_SMS
            + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, ac TEXT, " 
            + "date INTEGER, read INTEGER DEFAULT 0, "
            + "type INTEGER, subject TEXT, body TEXT, sim_id INTEGER DEFAULT 0 )";

    /**
     * Created lazily by getInstance. sendNotifyContentChangeMsg reads it directly, which holds
     * because the constructor is private and every instance comes from getInstance.
     */
    private static DisguiseSQLiteOpenHelper sInstance = null;

    /**
     * Weak references keep registered observers from holding their owners in memory; cleared
     * entries are purged on each register or unregister.
     */
    private List<WeakReference<ContentObserver>> mObservers = new ArrayList<WeakReference<ContentObserver>>();

    private DisguiseSQLiteOpenHelper(Context context) {
        // The application context keeps the singleton from holding an Activity. Raising the
        // version 1 here makes SQLite run onUpgrade.
        super(context.getApplicationContext(), DISGUISE_DB, null, 1);
    }

    /**
     * synchronized so that concurrent first calls create a single instance; the context comes from
     * HeartyServiceApp.getDefault(), so callers need none.
     */
    public static synchronized DisguiseSQLiteOpenHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DisguiseSQLiteOpenHelper(HeartyServiceApp.getDefault());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade call onCreate again after dropping only some of the tables.
        db.execSQL(TB_CONTACT_CREATE);
        db.execSQL(TB_CALLLOG_CREATE);
        db.execSQL(TB_SMS_CREATE);
        // the decoy space's password vault (DisguisePasswordRecord)
        db.execSQL("CREATE TABLE IF NOT EXISTS password_protector ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "account_type INTEGER, account_description TEXT, user_name TEXT, password TEXT, notes TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards all contact, call-log and SMS rows by dropping those tables and
        // recreating them. password_protector is not dropped, and its IF NOT EXISTS create in
        // onCreate leaves it unchanged.
        db.execSQL("drop table if exists " + TB_CONTACT);
        db.execSQL("drop table if exists " + TB_CALLLOG);
        db.execSQL("drop table if exists " + TB_SMS);
        onCreate(db);
    }

    /**
     * selection is raw SQL with no arguments. The method returns true only if
     * StandardInterfaceUtils.isSecuritySqlPara accepts it and the query yields at least one row. A
     * rejected selection, an empty result and an exception all give false.
     */
    public boolean isItemExist(String tb, String selection) {
        if (!StandardInterfaceUtils.isSecuritySqlPara(selection)) {
            return false;
        }
        Cursor cur = null;
        boolean ret = false;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cur = db.query(tb, null, selection, null, null, null, null);
            if (cur != null && cur.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            Log.e("DisguiseSQLiteOpenHelper", "isItemExist e=" + e.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return ret;
    }

    /**
     * Returns the name of the first contact row whose ac matches, or null when there is none or
     * the query fails. The finally block closes the cursor even after the early return.
     */
    public String getContactName(String ac) {
        Cursor cur = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cur = db.query(TB_CONTACT, null, "ac=?", new String[] {
                    ac
            }, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                int nameIndex = cur.getColumnIndex("name");
                return cur.getString(nameIndex);
            }
        } catch (Exception e) {
            Log.e("DisguiseSQLiteOpenHelper", "getContactName e=" + e.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return null;
    }

    /**
     * A null observer is ignored. Adding the same observer twice stores two entries, so it
     * receives two dispatches per change. The call with null removes no live observer, because
     * null never equals one, and only purges collected entries.
     */
    public void registerContentObserver(ContentObserver observer) {
        HeartyServiceApp.checkThreadValid();
        if (observer != null) {
            mObservers.add(new WeakReference<ContentObserver>(observer));
            unregisterContentObserver(null);
        }
    }

    public void unregisterContentObserver(ContentObserver observer) {
        HeartyServiceApp.checkThreadValid();
        // The i-- after a removal rechecks the element that shifted into slot i. For example, with
        // [dead, dead, live], both dead entries go at i = 0 before live is checked. Passing an
        // observer removes all of its entries.
        for (int i = 0; i < mObservers.size(); i++) {
            ContentObserver ob = mObservers.get(i).get();
            if (ob == null || observer == ob) {
                mObservers.remove(i);
                i--;
            }
        }
    }

    private void notifyContentChange() {
        // Iterating over a copy lets an observer register or unregister during dispatchChange
        // without disturbing this loop.
        ArrayList<WeakReference<ContentObserver>> obList = new ArrayList<WeakReference<ContentObserver>>(
                mObservers);
        for (WeakReference<ContentObserver> wob : obList) {
            ContentObserver ob = wob.get();
            if (ob != null) {
                ob.dispatchChange(true);
            }
        }
    }

    /**
     * Bound to the main looper, so notifyContentChange, and with it every dispatchChange, runs on
     * the main thread whichever thread did the write.
     */
    private Handler mHandler = new Handler(HeartyServiceApp.getDefault().getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case NOTIFY_CONTENT_CHANGE:
                notifyContentChange();
                break;
            default:
                break;
            }
        }
        
    };
    
    
    private static final int NOTIFY_CONTENT_CHANGE = 0;
    
    private static void sendNotifyContentChangeMsg() {
        // A write made while a message is pending adds nothing; the first write schedules the
        // notification 200 ms later. For example, deletes at 0, 50 and 120 ms produce one
        // notification at about 200 ms.
        if (!sInstance.mHandler.hasMessages(NOTIFY_CONTENT_CHANGE)) {
            sInstance.mHandler.sendEmptyMessageDelayed(NOTIFY_CONTENT_CHANGE, 200);
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        // SQLiteDatabase.insert returns the new row id, or -1 on failure; only a positive id
        // triggers notification.
        long ret = getWritableDatabase().insert(table, nullColumnHack, values);
        if (ret > 0) {
            sendNotifyContentChangeMsg();
        }
        return ret;
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        // The return value is the number of rows deleted, so a delete that matches nothing sends
        // no notification.
        int ret = getWritableDatabase().delete(table, whereClause, whereArgs);
        if (ret > 0) {
            sendNotifyContentChangeMsg();
        }
        return ret;
    }

    public long replace(String table, String nullColumnHack, ContentValues initialValues) {
        // replace returns the id of the row written, or -1 on error; only a positive id notifies.
        long ret = getWritableDatabase().replace(table, nullColumnHack, initialValues);
        if (ret > 0) {
            sendNotifyContentChangeMsg();
        }
        return ret;
    }

}
