/*
 * A SQLite store in "receiver.db" that records, for each package and version, its broadcast
 * receiver names, a stopped-state flag and an auto-run type. The `info` table has one row per
 * package and version, holding space-separated receiver names. The `receiverinfo` table has one
 * row per receiver, holding its space-separated actions. saveReceivers fills both tables. The
 * getters split the stored strings back into maps or flags, and checkComponent uses the stored
 * stopped state to disable or restore one receiver component through the package manager.
 */
package com.talletia.heartyservice.speedup;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ReceiverSQLiteOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = "ReceiverSQLiteOpenHelper";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade for existing databases. Version 3
     * added the autoruntype column.
     */
    public static final int CUR_VERSION = 3;

    public ReceiverSQLiteOpenHelper() {
        // Opens the database with the application context, so one helper can be created anywhere
        // without passing a context.
        super(HeartyServiceApp.getDefault(), "receiver.db", null, CUR_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates the version 3 schema directly, including autoruntype, so fresh installs never
        // pass through onUpgrade.
        db.execSQL("CREATE TABLE info (_ID INTEGER PRIMARY KEY, pkgname TEXT, version INTEGER, receivers TEXT, stoppedstate INTEGER,autoruntype INTEGER )");
        db.execSQL("CREATE TABLE receiverinfo (_ID INTEGER PRIMARY KEY, pkgname TEXT, version INTEGER, receiver TEXT, actions TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "oldVersion=" + oldVersion + ",newVersion=" + newVersion);
        // 从旧版本升级到新版本，逐步进行更新
        switch (oldVersion) {
            case 1:
            case 2:
                db.beginTransaction();
                try {
                    upgradeDatabaseToVersion3(db);
                    db.setTransactionSuccessful();
                } catch (Throwable ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                } finally {
                    db.endTransaction();
                }
                break;
        }

        Log.e(TAG, "Destroying all old data.");
    }

    /**
     * Returns a map keyed by receiver name, each with an empty action list, for the package at the
     * exact version. It returns null when no row matches or the stored name string is empty. It
     * also copies the row's auto-run type into appInfo as a side effect. For example, "a.R1 a.R2"
     * gives two keys.
     */
    public HashMap<String, List<String>> getReceivers(BackgroundAutoRunAppInfo appInfo) {
        String packageName = appInfo.packageName;
        int version = appInfo.version;
        HashMap<String, List<String>> receivers = null;
        String sql = "select receivers,autoruntype from info where pkgname = ?"
                + " and version =" + version;
        Cursor mCursor = this.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(packageName) });
        try {
            if (mCursor.moveToFirst()) {
                String receiverNames = mCursor.getString(0);
                int autoruntype = mCursor.getInt(1);
                appInfo.autoRunType = autoruntype;
                if (receiverNames.length() > 0) {
                    receivers = new HashMap<String, List<String>>();
                    String[] strs = receiverNames.split(" ");
                    for (String name : strs) {
                        receivers.put(name, new ArrayList<String>());
                    }
                }
            }
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return receivers;
    }

    /**
     * Collects every package whose row has the given stopped state, plus one fixed package
     * whatever its state. The result maps each package to its receiver names. Rows with an empty
     * package or receiver string are skipped. If several versions of a package match, the last row
     * read wins. On no rows or a SQLException the map is empty.
     */
    public HashMap<String, List<String>> getAllStopReceivers(int stoppedstate) {
        HashMap<String, List<String>> receivers = new HashMap<String, List<String>>();

        // 取指定stoppedstate的记录，以及com.tencent.mm的记录
        String sql = "select pkgname,receivers,version from info where  stoppedstate =" + stoppedstate
                + "  OR pkgname='com.tencent.mm';";
        Log.d(TAG, "getAllStopReceivers,sql=" + sql);
        Cursor mCursor = null;
        try {
            mCursor = this.getReadableDatabase().rawQuery(sql, null);
            if (mCursor != null && mCursor.moveToFirst()) {
                do {
                    String pkgname = mCursor.getString(0);
                    String receiver = mCursor.getString(1);
                    int version = mCursor.getInt(2);
                    Log.d(TAG, "getAllStopReceivers, pkgname=" + pkgname + ",receiver="
                            + receiver + ",version=" + version);
                    if (!TextUtils.isEmpty(pkgname) && !TextUtils.isEmpty(receiver)) {
                        // 按照空格分隔
                        String[] strs = receiver.split(" ");
                        if (strs != null && strs.length != 0) {
                            List<String> receiverlist = new ArrayList<String>();
                            for (String receivername : strs) {
                                receiverlist.add(receivername);
                            }
                            receivers.put(pkgname, receiverlist);
                        }
                    }
                } while (mCursor.moveToNext());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return receivers;
    }

    /**
     * Drops the named table. Any SQL error, such as a table that does not exist, is printed and
     * not thrown.
     */
    public void dropReceiverTable(String table) {
        String sql = "drop table " + table + ";";
        Log.d(TAG, "dropReceiverTable,table=" + table);
        try {
            this.getReadableDatabase().execSQL(sql);
            Log.d(TAG, sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when any stored row for this package and receiver lists the app-widget update action,
     * found with a substring match on the actions string.
     */
    public boolean getReceiversWidget(String packageName, String receiver) {
        String sql = "select * from receiverinfo where pkgname=?"
                + " and receiver=?"
                + " and actions like '%android.appwidget.action.APPWIDGET_UPDATE%';";
        Cursor mCursor = this.getReadableDatabase().rawQuery(sql,
                new String[] { String.valueOf(packageName), String.valueOf(receiver) });
        try {
            if (mCursor.getCount() > 0) {
                return true;
            }
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return false;
    }

    /**
     * Inserts one receiverinfo row per receiver, with its actions joined by spaces and trimmed.
     * Then it inserts a single info row with all receiver names joined by spaces. Nothing is
     * removed first, so repeated calls add more rows. With an empty map, no info row is written.
     */
    public void saveReceivers(String packageName, int version,
            HashMap<String, List<String>> receivers, int stoppedState, int autoruntype) {
        StringBuilder builder = new StringBuilder();
        StringBuilder builderActions = new StringBuilder();
        Set<String> set = receivers.keySet();
        for (String receiver : set) {
            builder.append(receiver).append(" ");

            // actions are stored per receiver
            builderActions.setLength(0);
            List<String> list = receivers.get(receiver);
            for (String action : list) {
                builderActions.append(action).append(" ");
            }
            String actionlist = builderActions.toString().trim();
            this.getWritableDatabase().execSQL(
                    "insert into receiverinfo (pkgname, version, receiver, actions) values "
                            + "(?," + version + ",?,?)",
                    new Object[] { String.valueOf(packageName), String.valueOf(receiver), actionlist });
        }
        if (set.size() > 0) {
            this.getWritableDatabase().execSQL(
                    "insert into info (pkgname, version, receivers, stoppedstate, autoruntype) "
                            + "values (?," + version + ",?," + stoppedState + "," + autoruntype
                            + ")",
                    new Object[] { String.valueOf(packageName), builder.toString().trim() });
        }
    }

    /**
     * Updates the flag only on an existing row for this package and version. Any failure is
     * ignored.
     */
    public void saveStoppedState(String packageName, int version, int stoppedState) {
        try {
            this.getWritableDatabase().execSQL(
                    "update info set stoppedstate=" + stoppedState + " where pkgname=?"
                            + " and version=" + version,
                    new Object[] { String.valueOf(packageName) });
        } catch (Exception e) {

        }
    }

    /**
     * Returns 0 when no row exists for the package and version, the same as a stored 0.
     */
    public int getStoppedState(String packageName, int version) {
        Cursor mCursor = this.getReadableDatabase().rawQuery(
                "select stoppedstate from info where pkgname = ?"
                        + " and version =" + version, new String[] { String.valueOf(packageName) });
        int stoppedstate = 0;
        try {
            if (mCursor.moveToFirst()) {
                stoppedstate = mCursor.getInt(0);
            }
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return stoppedstate;
    }

    /**
     * Looks up the package's stored receivers and stopped state. If the component is one of them,
     * compared ignoring case, a state of 1 disables it and marks the package stopped. Any other
     * state restores the component's default state and clears the stopped mark. Each change is
     * made only when the current setting differs. Any exception is swallowed.
     */
    public void checkComponent(String packageName, int version, String component) {
        try {
            Cursor mCursor = this.getReadableDatabase().rawQuery(
                    "select receivers,stoppedstate from info where " + "pkgname = ?"
                            + " and version =" + version, new String[] { String.valueOf(packageName) });
            String[] receivers = null;// own all receivers
            int stoppedstate = 0;
            try {
                if (mCursor.moveToFirst()) {
                    String receiverNames = mCursor.getString(0);
                    if (receiverNames.length() > 0) {
                        receivers = receiverNames.split(" ");
                    }
                    stoppedstate = mCursor.getInt(1);
                }
            } finally {
                if (mCursor != null) {
                    mCursor.close();
                }
            }

            PackageManager packageManager = HeartyServiceApp.getDefault().getPackageManager();
            // 如果包含该组件，则根据组件状态设置该组件
            if (receivers != null && receivers.length > 0) {
                boolean find = false;
                for (String receiver : receivers) {
                    if (receiver.equalsIgnoreCase(component)) {
                        find = true;
                        break;
                    }
                }
                if (find) {
                    if (stoppedstate == 1) {
                        // 禁用该组件
                        ComponentName cn = new ComponentName(packageName, component);
                        if (packageManager.getComponentEnabledSetting(cn) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                            HeartyServiceApp.getDefault().ZTE_setComponentEnabledSetting(cn,
                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 1);
                            StandardInterfaceUtils.setPackageStoppedState(packageName, true);
                            Log.e("20140122", component + ":" + "ZTE_setComponentEnabledSetting "
                                    + "COMPONENT_ENABLED_STATE_DISABLED");
                        }
                    } else {
                        // 恢复该组件默认状态
                        ComponentName cn = new ComponentName(packageName, component);
                        int status = packageManager.getComponentEnabledSetting(cn);
                        if (status != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                            HeartyServiceApp.getDefault().ZTE_setComponentEnabledSetting(cn,
                                    PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 1);
                            StandardInterfaceUtils.setPackageStoppedState(packageName, false);
                            Log.e("20140122", component + ":" + "ZTE_setComponentEnabledSetting "
                                    + "COMPONENT_ENABLED_STATE_DEFAULT");
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * The new column defaults to 0, so rows that existed before the upgrade read an auto-run type
     * of 0.
     */
    private void upgradeDatabaseToVersion3(SQLiteDatabase db) {
        String alterCmd = "alter TABLE info add autoruntype integer DEFAULT 0";
        db.execSQL(alterCmd);
    }
}
