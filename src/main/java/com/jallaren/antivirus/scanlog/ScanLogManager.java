/*
 * Stores scan reports as rows of a SQLite table through a process-wide singleton: getInstance
 * creates the manager once and opens a writable database kept in static fields, and insertReport,
 * getReports, updateReport and clearReports all use that shared handle. Each report field maps to
 * one column, and getReports returns reports newest first by descending _id. The open helper
 * creates the table and, on an upgrade, drops and recreates it, so existing logs are lost.
 */
package com.jallaren.antivirus.scanlog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jallaren.security.adapter.ScanReport;

import java.util.ArrayList;

public class ScanLogManager {
    private static ScanLogManager instance = null;
    private static ScanLogOpenHelper helper = null;
    private static SQLiteDatabase database = null;

    private final Context context;

    private ScanLogManager(Context context) {
        this.context = context;
    }

    /**
     * Keeps the Context from the first call; later calls ignore their argument.
     */
    public synchronized static ScanLogManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScanLogManager(context);
            // open runs once, under the class lock, so the static database is set before
            // getInstance returns.
            instance.open();
        }

        return instance;
    }

    private ScanLogManager open() throws SQLException {
        if (helper == null) {
            helper = new ScanLogOpenHelper(context);
            database = helper.getWritableDatabase();
        } else
            database = helper.getWritableDatabase();

        return instance;
    }

    public long insertReport(ScanReport report) {
        ContentValues values = new ContentValues();

        values.put("Risk", report.mRiskFound);
        values.put("Virus", report.mVirusFound);
        values.put("Cured", report.mVirusCured);
        values.put("NotDeal", report.mWaitingDealing);
        values.put("ScanTime", report.mTime);
        values.put("ScanType", report.mType);

        // Returns the new row id, or -1 when the insert fails; report.mId is not read, since _id
        // comes from autoincrement.
        return database.insert("ScanLogs", null, values);
    }

    public ArrayList<ScanReport> getReports() {
        ArrayList<ScanReport> list = new ArrayList<ScanReport>();
        // Null columns and selection read every row and column; descending _id puts the latest
        // insertions first.
        Cursor cur = database.query("ScanLogs", null, null, null, null, null, "_id desc");
        if (cur != null) {
            ScanReport sr = null;
            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToPosition(i);
                sr = new ScanReport();
                sr.mId = cur.getLong(cur.getColumnIndex("_id"));
                sr.mRiskFound = cur.getInt(cur.getColumnIndex("Risk"));
                sr.mVirusFound = cur.getInt(cur.getColumnIndex("Virus"));
                sr.mVirusCured = cur.getInt(cur.getColumnIndex("Cured"));
                sr.mWaitingDealing = cur.getInt(cur.getColumnIndex("NotDeal"));
                sr.mTime = cur.getLong(cur.getColumnIndex("ScanTime"));
                sr.mType = cur.getInt(cur.getColumnIndex("ScanType"));
                list.add(sr);
            }

            cur.close();
        }

        return list;
    }

    public long updateReport(ScanReport report) {
        ContentValues values = new ContentValues();

        values.put("Risk", report.mRiskFound);
        values.put("Virus", report.mVirusFound);
        values.put("Cured", report.mVirusCured);
        values.put("NotDeal", report.mWaitingDealing);
        values.put("ScanTime", report.mTime);
        values.put("ScanType", report.mType);

        // Matches on report.mId placed in the where clause; the result is the number of updated
        // rows, 0 when no row has that id.
        return database.update("ScanLogs", values, "_id = " + report.mId, null);
    }

    public void clearReports() {
        database.delete("ScanLogs", null, null);
    }

    private static class ScanLogOpenHelper extends SQLiteOpenHelper {
        ScanLogOpenHelper(Context context) {
            // Schema version 2; raising it triggers onUpgrade.
            super(context, "ScanLogsDB", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table ScanLogs (_id integer primary key autoincrement, "
                    + "ScanTime integer not null default 0, "
                    + "Risk integer not null default 0, "
                    + "Virus integer not null default 0, "
                    + "Cured integer not null default 0, "
                    + "ScanType integer not null default 0, "
                    + "NotDeal integer not null default 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrades discard all stored reports instead of migrating them.
            db.execSQL("DROP TABLE IF EXISTS ScanLogs");
            onCreate(db);
        }
    }
}
