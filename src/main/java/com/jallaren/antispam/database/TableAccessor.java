/*
 * Wraps one table of a SQLiteOpenHelper database, with the table name fixed at construction, so
 * callers pass only columns, filters and values. Every public data method first calls
 * ensureDatabaseOpen, which opens a writable handle if none exists or the last one was closed, so
 * close() does not end the accessor's use. update, delete, insert and rawQuery run inside one
 * static lock shared by all instances, while query does not take it. Cursors returned from query
 * and rawQuery belong to the caller, who must close them.
 */
package com.jallaren.antispam.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TableAccessor {

	/**
	 * Static, so every TableAccessor, whatever its table or helper, waits on this same monitor.
	 */
	private static Object LOCK = new Object();

	/**
	 * 打开数据库帮助器
	 */
	private SQLiteOpenHelper openHelper;

	/**
	 * 打开数据库
	 */
	private SQLiteDatabase database;

	/**
	 * 当前表名称
	 */
	private String tableName;

	/**
	 * @param context
	 * @param openHelper
	 *            打开数据库实例
	 * @param tableName
	 *            需要操作的表名
	 */
	public TableAccessor(Context context, SQLiteOpenHelper openHelper, String tableName) {
		this.openHelper = openHelper;
		this.tableName = tableName;
		// With a null helper nothing opens here, and the first data call later fails inside
		// ensureDatabaseOpen instead.
		if (this.openHelper != null) {
			ensureDatabaseOpen();
		}
	}

	/**
	 * 确保db是可写状态的
	 */
	private void ensureDatabaseOpen() {
		// Checking isOpen as well as null lets the accessor recover after close() without a new
		// instance.
		if (null == database || !database.isOpen()) {
			database = openHelper.getWritableDatabase();
			database.setLockingEnabled(true);
		}
	}

	/**
	 * 更新表
	 * 
	 * @param values
	 * @param where
	 * @param whereArgs
	 * @throws SQLException
	 */
	public int update(ContentValues values, String where, String[] whereArgs) throws SQLException {
		ensureDatabaseOpen();
		synchronized (LOCK) {
			return database.update(tableName, values, where, whereArgs);
		}
	}

	/**
	 * 删除行
	 */
	public int delete(String where, String[] whereArgs) throws SQLException {
		ensureDatabaseOpen();
		synchronized (LOCK) {
			return database.delete(tableName, where, whereArgs);
		}
	}

	/**
	 * 插入单个ContentValues
	 * 
	 * @param nullColumnHack
	 * @param values
	 * @throws SQLException
	 */
	public long insert(String nullColumnHack, ContentValues values) throws SQLException {
		ensureDatabaseOpen();
		synchronized (LOCK) {
			// Builds a new InsertHelper for each call and closes it in finally, so its compiled
			// statement is released even when insert throws. The result is the new row id, or -1
			// on failure.
			DatabaseUtils.InsertHelper insertHelper = new DatabaseUtils.InsertHelper(database, tableName);
			try {
				insertHelper.prepareForInsert();
				return insertHelper.insert(values);
			} finally {
				insertHelper.close();
			}
		}
	}

	/**
	 * 查询
	 * 
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @throws SQLException
	 */
	public Cursor query(String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
			String orderBy) throws SQLException {
		ensureDatabaseOpen();
		Cursor query = database.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
		return query;
	}

	/**
	 * 关闭Db
	 */
	public void close() {
		// The guard makes a second close, or a close before any open, do nothing.
		if (database != null && database.isOpen()) {
			database.close();
		}
	}

	/**
	 * 执行原始sql语句的查询
	 * 
	 * @param sql
	 * @param selectionArgs
	 * @throws SQLException
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) throws SQLException {
		ensureDatabaseOpen();
		synchronized (LOCK) {
			return database.rawQuery(sql, selectionArgs);
		}
	}

	@Override
	protected void finalize() throws Throwable {

		// Runs when the collector reclaims the accessor; it closes the handle and drops both
		// references.
		super.finalize();
		database.close();
		database = null;
		openHelper = null;
	}

}
