/*
 * Plain value holder for a SQL string, an int resource id, a file name and a version; the
 * constructor sets the first three, and setters can replace any field afterwards.
 */
package com.talletia.heartyservice.speedup.Internaltionaldb;

public class SqlUtils {
	private String sql = "";
	private int db_resouce_id = 0;
	private String db_file = "";
	/**
	 * Not taken by the constructor, so it stays 1 until setDb_version is called.
	 */
	private int db_version = 1;
	
	public SqlUtils(String sql, int db_resouce_id, String db_file) {
		this.sql = sql;
		this.db_resouce_id = db_resouce_id;
		this.db_file = db_file;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public int getDb_resouce_id() {
		return db_resouce_id;
	}

	public void setDb_resouce_id(int db_resouce_id) {
		this.db_resouce_id = db_resouce_id;
	}

	public String getDb_file() {
		return db_file;
	}

	public void setDb_file(String db_file) {
		this.db_file = db_file;
	}

	public int getDb_version() {
		return db_version;
	}

	public void setDb_version(int db_version) {
		this.db_version = db_version;
	}
	
}
