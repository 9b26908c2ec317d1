/*
 * Keeps one cached SQLite handle to a database of per-package default permission settings in the
 * app's database directory, seeded by copying a bundled asset database the first time it is
 * needed. Callers get the shared helper, may call checkAndUpdateDBVersion to replace the on-disk
 * copy when the resource version number is higher than the stored version, then look up rows by
 * package name. Opening, closing and querying mDb, and deleting the file during an update, happen
 * while holding the dbLock monitor, so these steps do not interleave across threads.
 */
package com.talletia.heartyservice.permission.refactor;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PermissionGrantDBHelper {
	private static final String TAG = "PermissionGrantDBHelper";

	/**
	 * All three sentinels are negative, so whenever the resource version is zero or more,
	 * checkAndUpdateDBVersion treats a missing or unreadable file as outdated and copies the asset
	 * again.
	 */
	public static final int FLAG_DATA_VERSION_DEFAULT = -1;
	public static final int FLAG_DATA_VERSION_EXCEPTION = -2;
	public static final int FLAG_DATA_VERSION_NOT_EXIST = -3;

	private static PermissionGrantDBHelper sInstance = null;
	/**
	 * Static lock shared by every instance; it guards mDb and the version check, delete and copy
	 * sequence.
	 */
	private static final Object dbLock = new Object();
	public static final String DATA_DATABASE_NAME = "perm_grant.db";
	public static final String ASSERT_DATABASE_NAME = "perm_default.db";
	private static int db_version;

	private Context mContext = null;
	private SQLiteDatabase mDb = null;

	/**
	 * Lazily created shared instance returned by geInstance.
	 */
	private static PermissionGrantDBHelper mInstance = null;

	public Context getContext() {
		return mContext;
	}

	/**
	 * Synchronized on the class, so concurrent first calls still create only one instance.
	 */
	public static synchronized PermissionGrantDBHelper geInstance() {
		if (mInstance == null) {
			mInstance = new PermissionGrantDBHelper();
		}
		return mInstance;
	}

	/**
	 * Closes the shared instance's database handle but keeps the instance, so a later geInstance
	 * returns the same object, which reopens the file on its next query.
	 */
	public static void releaseInstance() {
		if (mInstance != null) {
			mInstance.releaseDatabase();
		}

	}

	/**
	 * True only while a handle opened by getDatabase is cached; it says nothing about whether the
	 * file exists on disk.
	 */
	public boolean isDBOpen() {
		return (mDb != null);
	}

	public PermissionGrantDBHelper() {
		mContext = HeartyServiceApp.getDefault();
	}

	/**
	 * Example: resource version 3 and a stored file at version 2 close the cached handle, delete
	 * perm_grant.db and copy the asset again. A missing file gives -3 and is copied as well.
	 * Returns true when no update was needed, otherwise whether the copy succeeded.
	 */
	public boolean checkAndUpdateDBVersion() {
		boolean copyFileOk = true;
		synchronized (dbLock) {
			int currAssertVersion = mContext.getResources().getInteger(R.integer.party_perm_db_version);
			int currVersion = getCurrDBVersion();

			if (currVersion < currAssertVersion) {
				// The handle must be closed before the file is deleted so the next query opens the
				// fresh copy instead of the old file.
				if (mDb != null) {
					mDb.close();
					mDb = null;
				}

				File file = mContext.getDatabasePath(DATA_DATABASE_NAME);
				Log.d(TAG, "test debug permission db checkAndUpdateDBVersion 000,file=" + file + ",currVersion =" + currVersion + ",currAssertVersion="
						+ currAssertVersion);
				if (file != null && file.exists()) {
					Log.d(TAG, "test debug permission db checkAndUpdateDBVersion 111 delete first,file=" + file);
					file.delete();
				}
				copyFileOk = checkAssetsToFilesystem();
			}
		}
		return copyFileOk;
	}

	// Returns the stored database version, or one of the FLAG_DATA_VERSION_* values
	private int getCurrDBVersion() {
		int ret = FLAG_DATA_VERSION_DEFAULT;
		synchronized (dbLock) {
			// An already open handle answers directly without touching the file.
			if (mDb != null) {
				ret = mDb.getVersion();
			} else {
				File file = mContext.getDatabasePath(DATA_DATABASE_NAME);
				Log.d(TAG, " 0  initiFeatureDB  :: db file is: " + file.exists());
				if (file.exists()) {
					Log.d(TAG, "1  initiFeatureDB  ");
					SQLiteDatabase db = null;
					try {
						// Opened only to read the version header and closed in finally, so it
						// never replaces mDb.
						db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
						ret = db.getVersion();
					} catch (Exception e) {
						Log.e(TAG, "8 initiFeatureDB db file.delete, version =" + ret + ",error", e);
						// A corrupt or unopenable file yields -2, which is below any non-negative
						// asset version, so it gets replaced.
						ret = FLAG_DATA_VERSION_EXCEPTION;
					} finally {
						if (db != null) {
							db.close();
						}
					}
				} else {
					ret = FLAG_DATA_VERSION_NOT_EXIST;
				}
			}
		}
		return ret;
	}

	private SQLiteDatabase getDatabase() {
		synchronized (dbLock) {
			if (mDb == null) {
				// Makes sure the file exists, copying it from assets if needed; if the copy fails,
				// null is returned and mDb stays null.
				boolean b = checkAssetsToFilesystem();
				if (!b) {
					return null;
				}
				String path = getDatabaseFile(DATA_DATABASE_NAME);
				// Because OPEN_READWRITE is zero, passing only NO_LOCALIZED_COLLATORS still opens
				// read-write while skipping locale collator setup.
				mDb = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}
			Log.d(TAG, "test debug permission db checkAssetsToFilesystem getDatabase mDb=" + mDb.toString() + ",version=" + mDb.getVersion());
			return mDb;
		}
	}

	public void releaseDatabase() {
		synchronized (dbLock) {
			if (mDb != null) {
				mDb.close();
				mDb = null;
			}
		}
	}

	public boolean checkAssetsToFilesystem() {
		Log.d(TAG, "test debug permission db checkAssetsToFilesystem 000");
		String databaseFilePath = getDatabaseFilepath();
		String data_db_fileName = getDatabaseFile(DATA_DATABASE_NAME);

		File data_db_file = new File(data_db_fileName);
		// An existing file is kept whatever its version; replacing an outdated copy is left to
		// checkAndUpdateDBVersion, which deletes it first.
		if (data_db_file.exists()) {
			Log.d(TAG, "test debug permission db checkAssetsToFilesystem 444" + String.format("Copy %s to %s file already exist!", ASSERT_DATABASE_NAME, DATA_DATABASE_NAME));
			return true;
		}

		File databaseFilePathFile = new File(databaseFilePath);
		if (!databaseFilePathFile.exists()) {
			// mkdirs also creates any missing parent directories; failing here means no copy is
			// attempted.
			if (!databaseFilePathFile.mkdirs()) {
				Log.d(TAG, "test debug permission db checkAssetsToFilesystem 111 crate path fail databaseFilePath" + databaseFilePath);
				return false;
			}
		}

		if (copyAssetsToFilesystem(ASSERT_DATABASE_NAME, data_db_fileName)) {
			Log.d(TAG, "test debug permission db checkAssetsToFilesystem 333" + String.format("Copy %s to %s success!", ASSERT_DATABASE_NAME, DATA_DATABASE_NAME));
			return true;
		} else {
			Log.d(TAG, "test debug permission db checkAssetsToFilesystem 222" + String.format("Copy %s to %s fail!", ASSERT_DATABASE_NAME, DATA_DATABASE_NAME));
			return false;
		}
	}

	private String getDatabaseFilepath() {
		return mContext.getDatabasePath(DATA_DATABASE_NAME).getParent();
	}

	private String getDatabaseFile(String dbfile) {
		return getDatabaseFilepath() + "/" + dbfile;
	}

	private boolean copyAssetsToFilesystem(String assetsSrc, String dest) {
		Log.d(TAG, "test debug permission db copyAssetsToFilesystem 000 Copy " + assetsSrc + " to " + dest);
		InputStream istream = null;
		OutputStream ostream = null;
		try {
			AssetManager am = mContext.getAssets();
			istream = am.open(assetsSrc);
			ostream = new FileOutputStream(dest);
			// Copies in 1 KB chunks until read returns -1 at end of stream.
			byte[] buffer = new byte[1024];
			int length;
			while ((length = istream.read(buffer)) > 0) {
				ostream.write(buffer, 0, length);
			}
			istream.close();
			ostream.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (istream != null) {
					istream.close();
				}
				if (ostream != null) {
					ostream.close();
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
			// Removes the partial file so checkAssetsToFilesystem does not later treat it as a
			// complete database.
			new File(dest).delete();
			Log.d(TAG, "test debug permission db copyAssetsToFilesystem 111 return false Copy " + assetsSrc + " to " + dest);
			return false;
		}
		Log.d(TAG, "test debug permission db copyAssetsToFilesystem 222 return true Copy " + assetsSrc + " to " + dest);
		return true;
	}

	/**
	 * Returns null when the database cannot be opened, no row matches, or the query throws. If
	 * several rows share the name, the last one read wins. forceCloseDb closes the handle after
	 * the lookup, so the next call reopens the file.
	 */
	public PackagePermissionDefaultSetting getPackagePermissionDefaultSetting(String packageName, boolean forceCloseDb) {
		PackagePermissionDefaultSetting packagePermissionDefaultSetting = null;
		synchronized (dbLock) {
			if (mDb == null) {
				// getDatabase takes dbLock again, which Java monitors allow on the same thread.
				getDatabase();
			}
			if (mDb == null) {
				Log.d(TAG, "test debug permission db getPackagePermissionSetting 000  mDb == null,packageName=" + packageName);
				return packagePermissionDefaultSetting;
			}

			String selection = "name= ?";
			String[] selectionArgs = new String[] {
				packageName
			};
			Cursor c = null;
			try {
				c = mDb.query("permissiondefault", PackagePermissionDefaultSetting.PERMISSION_ALL_PROJECTION, selection, selectionArgs, null, null,
						null);
				while (c.moveToNext()) {
					packagePermissionDefaultSetting = PackagePermissionDefaultSetting.readPackagePermissionDefaultSetting(c);
				}
			} catch (Exception e) {
				Log.d(TAG, "test debug permission db getPackagePermissionSetting 111 exception,packageName=" + packageName + ",e=" + e);
			} finally {
				if (c != null) {
					c.close();
				}
			}

			if (forceCloseDb && mDb != null) {
				mDb.close();
				mDb = null;
			}
			Log.d(TAG, "test debug permission db getPackagePermissionSetting 222  success ,packageName=" + packageName + ",setting="
					+ packagePermissionDefaultSetting);
		}
		return packagePermissionDefaultSetting;
	}

}
