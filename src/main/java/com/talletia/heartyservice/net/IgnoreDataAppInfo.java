/*
 * Names of the columns for a record id, a package name, a sub id and an ignore-data-usage flag.
 */
package com.talletia.heartyservice.net;

public class IgnoreDataAppInfo {
	
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_PACKAGE_NAME = "package_name";
	public static final String COLUMN_SUB_ID = "sub_id";
	public static final String COLUMN_IGNORE_DATA_USAGE = "ignore_data_usage"; 

}
