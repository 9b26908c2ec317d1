/*
 * Keeps a keyword list in its own SQLite database and checks messages against it. getInstance
 * creates one process-wide instance on the first call and opens the writable database at that
 * point. The helper and the database live in static fields, and every later method uses that open
 * database directly, with no reopen. The Context passed on that first call is the one kept.
 */
package com.jallaren.antispam.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 关键词数据库的操作类.这里暂时提供单例的数据库实例
 */
public class KeyWordDao {
	private static final String KEY_WORD_TABLE = "KeyWords";

	private static final String KEY_ID = "_id";
	private static final String KEY_WORD = "KeyWord";
	/**
	 * The unique constraint makes a duplicate keyword fail to insert instead of adding a second
	 * row.
	 */
	private static final String KEY_WORD_TABLE_CREATE = "create table " + KEY_WORD_TABLE + " (" + KEY_ID
			+ " integer primary key autoincrement, " + KEY_WORD + " text not null unique" + ");";
	private static KeyWordDao instance = null;
	private final Context context;              //应该只用来打开数据库使用
	private static KeyWordsDbHelper dbHelper;  //其实是个单例类
	private static SQLiteDatabase database;         //也是单例

	/**
	 * Constructor
	 * @param ctx
	 */
	private KeyWordDao(Context ctx) {
		context = ctx;
	}

	/**
	 * Synchronized so that concurrent first calls cannot build two instances; the context argument
	 * is ignored on later calls.
	 */
	public synchronized static KeyWordDao getInstance(Context context) {
		if (instance == null) {
			instance = new KeyWordDao(context); //初始化单例对象和DBHelper
			instance.openDatabase();           //初始化database实例
		}
		return instance;
	}

	/**
	 * openDatabase: 这里的数据库创建细节应该向外界屏蔽。
	 *
	 * @return
	 * @throws SQLException
	 */
	private KeyWordDao openDatabase() throws SQLException {
		if (dbHelper == null) {
			dbHelper = new KeyWordsDbHelper(context);
			//这时第一次调用getWritableDatabase()方法，SQLiteOpenHelper会去检测磁盘上的数据库是否存在，若不存在会创建数据库并调用
			//KeyWordsDbHelper.onCreate()。若数据库存在就不会调用onCreate()
			database = dbHelper.getWritableDatabase();
		} else {
			database = dbHelper.getWritableDatabase();
		}
		return this;
	}

	/**
	 * 数据库中记录条数
	 *
	 * @return
	 */
	public int count() {
		// Counts by fetching every id and taking the cursor's row count.
		Cursor cs = database.query(KEY_WORD_TABLE, new String[] { "_id" }, null, null, null, null, null);
		int result = 0;
		if (cs != null) {
			result = cs.getCount();
			cs.close();
		}
		return result;
	}

	/**
	 * insert:
	 *
	 * @param keyWord
	 * @return
	 */
	public long insert(String keyWord) {
		ContentValues initValues = new ContentValues();
		initValues.put(KEY_WORD, keyWord);
		// Returns the new row id, or -1 when the insert fails, for example when the keyword is
		// already stored.
		return database.insert(KEY_WORD_TABLE, null, initValues);
	}

	/**
	 * getAll:
	 *
	 * @return
	 */
	public ArrayList<String> getAll() {
		ArrayList<String> list = new ArrayList<String>();
		Cursor cs = database.query(KEY_WORD_TABLE, null, null, null, null, null, null);
		// Rows come back in whatever order SQLite returns them, since no ordering is requested.
		for (int i = 0; i < cs.getCount(); i++) {
			cs.moveToPosition(i);
			list.add(cs.getString(cs.getColumnIndex(KEY_WORD)));
		}
		cs.close();
		return list;
	}

	/**
	 * delete:
	 *
	 * @param keyWord
	 */
	public void delete(String keyWord) {
		// Matches the whole keyword exactly, and nothing happens when it is absent.
		database.delete(KEY_WORD_TABLE, KEY_WORD + "= ?", new String[] { String.valueOf(keyWord) });
	}

	/**
	 * containsKeyWord: 消息中是否包含任一关键词
	 *
	 * @param message
	 * @return
	 */
	public boolean containsKeyWord(String message) {
		boolean contains = false;
		// An empty or null message returns false without querying.
		if (!TextUtils.isEmpty(message)) {
			Cursor cs = database.query(KEY_WORD_TABLE, new String[] { KEY_WORD }, null, null, null, null, null);
			if (cs != null) {
				for (int i = 0; i < cs.getCount(); i++) {
					cs.moveToPosition(i);
					// A plain, case-sensitive substring test: the keyword "loan" matches "cheap
					// loans", and the first hit stops the scan.
					if (message.contains(cs.getString(0))) {
						contains = true;
						break;
					}
				}
				cs.close();
			}
		}
		return contains;
	}

	private static class KeyWordsDbHelper extends SQLiteOpenHelper {

		KeyWordsDbHelper(Context context) {
			super(context, "KeyWordsDB", null, 1);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(KEY_WORD_TABLE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			//此处为数据库升级，例如添加一个新的表或者字段
		}

	}
}
