/*
 * Maps an app's package identifier to a category label using a local SQLite table that is filled
 * from a database bundled in the assets. The first time the database is created, onCreate copies
 * the asset to a file, reads the rows of its apps_category table into memory, and inserts them
 * into the local table in one transaction. Lookups go through query, which fetches a fresh
 * readable handle, and getAppCategory turns the stored category number into an entry of a
 * string-array resource. getInstance hands out one shared helper, and its constructor opens the
 * database at once, which is what runs onCreate on first use.
 */
package com.talletia.heartyservice.screenonmanager;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AppsCategoryDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "AppsCategoryHelper"; 
    private static final String APPS_CATEGORY_ASSETS = "apps_rank_category.db";
    private static final String APPS_CATEGORY_DB = "apps_category.db";

    private static String CRATE_TABLE_CATEGORY;
    private static int DATABASE_VERSION = 1;

    private static final String TAB_CATEGORY = "apps_category";
    private static final String APP_NAME = "app_name";
    private static final String APP_IDENTIFIER = "app_identifier";
    private static final String APP_CAT_NAME = "cat_name";
    private static final String APP_CAT_NUMBER = "cat_number";

    private static AppsCategoryDBHelper mInstance = null;

    private Context mContext = null;    
    private SQLiteDatabase mDB = null;  
    
    static {
        // app_identifier is the primary key, so a second row with the same identifier is rejected
        // when inserted.
        CRATE_TABLE_CATEGORY = "CREATE TABLE IF NOT EXISTS " + TAB_CATEGORY + " (" +
                APP_NAME + " TEXT," + 
                APP_IDENTIFIER + " TEXT PRIMARY KEY," + 
                APP_CAT_NAME + " TEXT," +
                APP_CAT_NUMBER + " INTEGER)";

    }




    private Object dbLock = new Object();
    /**
     * Builds the helper on the first call only; later calls return that same object.
     */
    public static AppsCategoryDBHelper getInstance() {
        if (mInstance == null) {
            mInstance = new AppsCategoryDBHelper(APPS_CATEGORY_DB, DATABASE_VERSION);
        }
        return mInstance;
    }

    public AppsCategoryDBHelper(String db_name, int version) {
        super(HeartyServiceApp.getDefault().getApplicationContext(), db_name, null, version);
        mContext = HeartyServiceApp.getDefault();
        // Opening here forces SQLiteOpenHelper to create the file and run onCreate during
        // construction when the database does not exist yet.
        mDB = getReadableDatabase();
    }

    // Copies the bundled category database from the assets to the given file.
    private void initAssetsDB(File dbFile) {
        FileOutputStream os = null;
        int BUF_SIZE = 1024;
        byte[] buf = new byte[BUF_SIZE];
        // Any earlier copy is removed so the new file holds only the asset's bytes. If an
        // IOException occurs, the partial file is deleted too, so the later openDatabase fails and
        // the local table stays empty.
        dbFile.delete();
        AssetManager am = mContext.getAssets();
        try {
            InputStream ins = am.open(APPS_CATEGORY_ASSETS);
            os = new FileOutputStream(dbFile);

            // Copies 1024 bytes at a time and writes only the len bytes actually read, stopping
            // when read returns -1.
            while (true) {
                int len = ins.read(buf);
                if (len == -1) {
                    break;
                }
                os.write(buf, 0, len);
            }
            os.flush();
            os.close();
            ins.close();
        } catch (IOException e) {
            Log.e(TAG, "Morgan initAssetsDB 11 IOException e = " + e);            
            dbFile.delete();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Morgan initAssetsDB 22 IOException e = " + e);
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "Morgan 1  restoreStrategy " );
        db.execSQL(CRATE_TABLE_CATEGORY);
        // dbInsertAndCheck writes through mDB, so it must point at the database being created
        // before any insert runs.
        mDB = db;
        File file_data = mContext.getDatabasePath(APPS_CATEGORY_ASSETS);
        initAssetsDB(file_data);
        SQLiteDatabase assetsDB = null;
        try {
            // NO_LOCALIZED_COLLATORS lets the asset database open without the locale metadata
            // Android otherwise expects.
            assetsDB = SQLiteDatabase.openDatabase(file_data.getPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS); 
            Cursor cursor = null;
            boolean inTransaction = false;
            Log.i(TAG, "Morgan apps 1111 count = ");
            try {
                cursor  = assetsDB.rawQuery("SELECT * FROM " + TAB_CATEGORY + ";", null);
                Log.i(TAG, "Morgan apps count = " + cursor.getCount());

                // Every column is read as a string, including cat_number. The INTEGER affinity of
                // the local column turns numeric text back into an integer on insert.
                String[] columnNames = new String[]{APP_NAME, APP_IDENTIFIER, APP_CAT_NAME, APP_CAT_NUMBER};
                ArrayList<ContentValues> array = new ArrayList<ContentValues>();
                while (cursor.moveToNext()) {
                    ContentValues values=new ContentValues(4);
                    for (String str : columnNames) {
                        String value = cursor.getString(cursor.getColumnIndex(str));
                        values.put(str, value);
                    }
                    array.add(values);
                }
                // Rows are collected before the transaction starts. If an insert throws,
                // setTransactionSuccessful is skipped and endTransaction rolls the batch back.
                mDB.beginTransaction();
                inTransaction = true;
                for (ContentValues cv : array) {
                   dbInsertAndCheck(null, cv);
                }
                mDB.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, "Morgan apps e = " + e);
            } finally {
                if (cursor != null)
                    cursor.close();
                if (inTransaction)
                    mDB.endTransaction();
            }

        } catch (Exception e) {
        } finally { 
            if (assetsDB != null)
                assetsDB.close(); 
        }
    }

    private long dbInsertAndCheck(String nullColumnHack, ContentValues values) {
        synchronized (dbLock) {
            // Calls are serialized on dbLock. The return value is the new row id, or -1 when
            // SQLite refuses the row, for example a duplicate identifier.
            long insertId = mDB.insert(TAB_CATEGORY, nullColumnHack, values);
            return insertId;
        }
    }

    /**
     * Runs only when DATABASE_VERSION is raised above the stored version. It drops the table and
     * refills it from the asset rather than migrating rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The path is used only in the log line below. The rebuild comes from dropping the table
        // and calling onCreate again.
        File file_data = mContext.getDatabasePath(APPS_CATEGORY_DB);
        Log.i(TAG, "Morgan AppsCateGory onCreate, file = " + file_data.getPath());
        db.execSQL("DROP TABLE IF EXISTS " + TAB_CATEGORY);
        onCreate(db);
    }

    public Cursor query(String[] columns, String selection, String[] selectionArgs) {

        // Each call replaces mDB with the current readable handle. The caller owns the returned
        // cursor and must close it.
        mDB = getReadableDatabase();
        return mDB.query(TAB_CATEGORY, columns, selection, selectionArgs,
                null, null, null);
    }

    public String getAppCategory(String pkgName) {    
        // With these defaults, a package that has no row ends up at index 14 of the resource
        // array.
        int catNumber = -1;
        String catNamedb = "";
        Cursor c = query(new String[] { APP_NAME, APP_IDENTIFIER,
                    APP_CAT_NAME, APP_CAT_NUMBER }, APP_IDENTIFIER
                    + "=?", new String[] { pkgName });
        try {
            // Only the first row is read; because the identifier is the primary key, at most one
            // row can match.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                catNamedb = c.getString(c.getColumnIndex(APP_CAT_NAME));
                catNumber = c.getInt(c.getColumnIndex(APP_CAT_NUMBER));
            }            
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // The number is clamped into 0..14, so the array needs at least 15 entries. For example, 3
        // selects entry 3, and -1 or 20 selects entry 14. The name stored in the database is only
        // logged, not returned.
        String catName = HeartyServiceApp.getContext().getResources().getStringArray(R.array.apps_category)[catNumber < 0 || catNumber > 14 ? 14 : catNumber];
        Log.i(TAG, "Morgan AppsCategory catName = " + catName + ", nameInDB = " + catNamedb);
        return catName;
    }
}
