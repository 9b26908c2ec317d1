package com.jallaren.antispam.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The private store of blocked calls (nq_calllog) and blocked messages (nq_sms). Both tables keep
 * a "reverse" column: the reversed last eight digits of the address, used to find rows by number.
 */
public class CallLogDbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "nq_calllog.db";

	public CallLogDbHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists nq_calllog(_id integer primary key autoincrement, address text not null,"
				+ " reverse text, name text, location text, date integer, duration integer, type integer,"
				+ " read integer default 0, subscription integer default 0);");
		db.execSQL("create table if not exists nq_sms(_id integer primary key autoincrement, address text not null,"
				+ " reverse text, name text, body text, date integer, type integer, read integer default 0,"
				+ " threadId integer, subscription integer default 0);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
			db.execSQL("drop table if exists nq_calllog;");
			db.execSQL("drop table if exists nq_sms;");
			onCreate(db);
		}
	}
}
