/*
 * Shared setup for the intercept tests. start grants permissions, marks the user as entered and
 * sets the service process type. It then clears cached singletons by reflection and registers the
 * two intercept providers plus fake contacts and SMS providers. Each test's setUp calls it first.
 * CONTACTS is the fake contact list that FakeContactsProvider answers from. FakeSmsProvider keeps
 * the system SMS store in a static SQLite table that tests fill with receive and inspect with
 * count. idleAll runs pending work on every live looper.
 */
package com.talletia.heartyservice.intercept.Tencent;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.intercept.Common.CallEventMonitor;
import com.talletia.heartyservice.intercept.Common.DBHelper;
import com.talletia.heartyservice.intercept.Common.InterceptProvider;
import com.talletia.heartyservice.intercept.Common.ZTEInterceptDBHelper;
import com.talletia.heartyservice.intercept.ZTEInterceptProvider;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.heartyservice.main.HeartyServiceApp;

import pelmelix.common.PELMELIXContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Fake system contacts and SMS stores, and the start state the intercept jobs need. */
public final class InterceptTestSupport {

    /** number to display name of the fake system contacts */
    public static final Map<String, String> CONTACTS = new HashMap<>();

    /**
     * The class holds only static members and cannot be instantiated.
     */
    private InterceptTestSupport() {
    }

    /** Permissions granted, user has entered the app, service process, fake system providers. */
    public static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        // The settings files the tests write exist before the start's threads read them.
        SettingUtils.getSharedPreferences("Relate_Info").edit().commit();
        SettingUtils.getSharedPreferences(PowerManagerSharePreferences.POWER_MANAGER).edit().commit();
        // Granted before any init, so permission checks made during the start already see them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE);
        SettingUtils.putBooleanSetting(app, "user_enter", true);
        // The engine's managers are built on the context its start hands over.
        PELMELIXContext.init(app, null, null);
        // The private process-type field is set, by reflection, to the value of the
        // SERVICE_PROCESS constant, so the app counts as running in the service process.
        ReflectionHelpers.setStaticField(HeartyServiceApp.class, "sProcessType",
                ReflectionHelpers.getStaticField(HeartyServiceApp.class, "SERVICE_PROCESS"));
        // Singletons from an earlier test would still point at that test's databases and app.
        ReflectionHelpers.setStaticField(DBHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ZTEInterceptDBHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ContactDao.class, "sInstance", null);
        ReflectionHelpers.setStaticField(CallLogDao.class, "sInstance", null);
        ReflectionHelpers.setStaticField(SMSDao.class, "sInstance", null);
        ReflectionHelpers.setStaticField(SysDao.class, "sSysDao", null);
        ReflectionHelpers.setStaticField(KeyWordDao.class, "mInstance", null);
        ReflectionHelpers.setStaticField(SimManager.class, "mInstance", null);
        // InterceptUtils is cleared together with its two static observers, so the next
        // getInstance builds a new instance with no observers attached.
        ReflectionHelpers.setStaticField(InterceptUtils.class, "mInstance", null);
        ReflectionHelpers.setStaticField(InterceptUtils.class, "mSMSContentObserver", null);
        ReflectionHelpers.setStaticField(InterceptUtils.class, "mMMSContentObserver", null);
        ReflectionHelpers.setStaticField(CallEventMonitor.class, "sCallEventMonitor", null);
        ReflectionHelpers.setStaticField(ContactCache.class, "_instance", null);
        ReflectionHelpers.setStaticField(ContactCache2.class, "_instance", null);
        // Every settings change would start a backup thread that reads the settings file while
        // the test writes it; the backup is not under test.
        ReflectionHelpers.setField(InterceptUtils.getInstance(), "mIsRestoreSettings", true);
        // Registers a new provider instance under each authority for this test.
        Robolectric.setupContentProvider(ZTEInterceptProvider.class, ZTEInterceptProvider.AUTHORITY_ZTE_INTERCEPT);
        Robolectric.setupContentProvider(InterceptProvider.class, "com.talletia.heartyservice.intercept");
        // CONTACTS is static, so it is emptied here; without this a contact added in an earlier
        // test would still be answered.
        CONTACTS.clear();
        Robolectric.setupContentProvider(FakeContactsProvider.class, "com.android.contacts");
        // Setting up the fake SMS provider runs its onCreate, which replaces the static db with a
        // new, empty table.
        Robolectric.setupContentProvider(FakeSmsProvider.class, "sms");
        return app;
    }

    /** Runs what is queued (and due within the given time) on every looper. */
    public static void idleAll(long millis) {
        // Three passes let work that one looper's task posts to a looper already visited in that
        // pass still run.
        for (int i = 0; i < 3; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Loopers whose thread has ended are skipped.
                if (looper.getThread().isAlive()) {
                    // idleFor advances that looper's clock by millis and runs the tasks that fall
                    // due within it.
                    shadowOf(looper).idleFor(Duration.ofMillis(millis));
                }
            }
        }
    }

    /** phone_lookup answers the numbers in CONTACTS; data/phones lists them all. */
    public static class FakeContactsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The same three columns serve both the lookup and the full-list queries.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "display_name", "data1"});
            // For phone_lookup the number is the last path segment; any other path lists every
            // contact.
            String number = uri.getPathSegments().get(0).equals("phone_lookup") ? uri.getLastPathSegment() : null;
            // id counts every entry, matched or not, so a contact's id is its position in the
            // map's iteration order. For example, the second entry has id 2 in both a lookup and
            // the full list.
            int id = 1;
            for (Map.Entry<String, String> e : CONTACTS.entrySet()) {
                if (number == null || number.equals(e.getKey())) {
                    cursor.addRow(new Object[] {id, e.getValue(), e.getKey()});
                }
                id++;
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are ignored: insert returns null, and delete and update report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** content://sms in one SQLite table; content://sms/ID deletes one row. */
    public static class FakeSmsProvider extends ContentProvider {
        /**
         * Static so that receive and count reach the table the provider instance created. Each
         * onCreate replaces it.
         */
        public static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create with a null factory opens an in-memory database, empty for each new provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                    + " person INTEGER, date INTEGER, date_sent INTEGER, protocol INTEGER, read INTEGER,"
                    + " status INTEGER, type INTEGER, subject TEXT, body TEXT, service_center TEXT, seen INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every URI reads the same table; the path is ignored.
            return db.query("sms", projection, selection, args, null, null, sort);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserting at a path that ends in inbox forces type 1, the same type that receive
            // writes for an incoming message.
            if ("inbox".equals(uri.getLastPathSegment())) {
                values.put("type", 1);
            }
            long id = db.insert("sms", null, values);
            getContext().getContentResolver().notifyChange(Uri.parse("content://sms"), null);
            return Uri.parse("content://sms/" + id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            String last = uri.getLastPathSegment();
            if (last != null && last.matches("\\d+")) {
                return db.delete("sms", "_id=?", new String[] {last});
            }
            return db.delete("sms", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("sms", values, selection, args);
        }

        /** A message as the system stores an incoming one. */
        public static long receive(String address, String body) {
            ContentValues values = new ContentValues();
            values.put("address", address);
            values.put("body", body);
            values.put("date", System.currentTimeMillis());
            values.put("date_sent", System.currentTimeMillis());
            values.put("type", 1);
            values.put("read", 0);
            return db.insert("sms", null, values);
        }

        public static int count() {
            // Counts every row, of any type.
            try (Cursor c = db.rawQuery("SELECT _id FROM sms", null)) {
                return c.getCount();
            }
        }
    }
}
