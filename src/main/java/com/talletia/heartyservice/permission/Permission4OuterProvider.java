/*
 * Lets other apps read and change per-app permission settings through two paths on its authority.
 * A query on query_app_permissions looks up the package named in selectionArgs[0] and returns its
 * settings as a matrix cursor. An update on set_app_permissions builds the setting from the
 * ContentValues and returns the count from setAppCategoryPermission. Insert and delete change
 * nothing and return null and 0.
 */
package com.talletia.heartyservice.permission;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.talletia.privacy.ZTEPackagePermissionSetting;

public class Permission4OuterProvider extends ContentProvider {

	private SQLiteOpenHelper mDBHelper;
	
	public static final String TAG = "Permission4OuterProvider";

	public static final String AUTHORITY = "com.talletia.heartyservice.permission4outer.provider";
	private static final int QUERY_APP_PERM = 1;
	private static final int SET_APP_PERM = 2;

	/**
	 * Paths not added below match NO_MATCH and fall to the default branches.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	static {
		sUriMatcher.addURI(AUTHORITY, "query_app_permissions",QUERY_APP_PERM);
		sUriMatcher.addURI(AUTHORITY, "set_app_permissions",SET_APP_PERM);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		mDBHelper.getWritableDatabase();
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return "";
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		return null;
	}

	@Override
	public boolean onCreate() {
		mDBHelper = new PermissionDBHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		switch (sUriMatcher.match(uri)) {
		case QUERY_APP_PERM:
			// selectionArgs must hold the package name first; the selection string itself is
			// ignored.
			Log.d(TAG,"packageName="+selectionArgs[0]);
			ZTEPackagePermissionSetting perms = PermissionSettingUtils.getInstance().getAppPermissions(selectionArgs[0]);
			if (perms != null) {
				return perms.value2MatrixCursor();
			}
			break;
		default:
			Log.d(TAG,"Unknown URI query:"+uri);
			break;
		}
		// null means either an unknown path or a package with no stored settings.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		int rows = 0;
		switch (sUriMatcher.match(uri)) {
		case SET_APP_PERM:
			// whereArgs[0] is only logged; the package to change comes from values alone.
			Log.d(TAG,"packageName="+whereArgs[0]);
			ZTEPackagePermissionSetting perms = new ZTEPackagePermissionSetting(values);
			Log.d(TAG,""+perms);
			rows = PermissionSettingUtils.getInstance().setAppCategoryPermission(perms);
			break;
		default:
			Log.d(TAG,"Unknown URI update:"+uri);
			break;
		}
		return rows;
	}
}
