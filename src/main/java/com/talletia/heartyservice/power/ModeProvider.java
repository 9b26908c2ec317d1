/*
 * Serves one SQLite table, "modelist", of power-mode presets through a content provider. A URI can
 * address the whole table or a single row by numeric id. On creation the provider opens its
 * database helper. Only on the first launch recorded in the "powermanager" preferences does it
 * empty the table and seed four presets: three with fixed values and one copied from the device's
 * current settings through SwitchTools. Query, update and delete dispatch on the shared UriMatcher
 * built in the static block, and every write notifies observers of the affected URI so registered
 * cursors refresh.
 */
package com.talletia.heartyservice.power;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.R;

import java.util.HashMap;

public class ModeProvider extends ContentProvider {
    /**
     * Matches ".../mode" to MODE and ".../mode/<digits>" to MODE_ID; any other URI gives NO_MATCH,
     * which the switch defaults reject with an exception.
     */
    private static final UriMatcher sUriMatcher;
    /**
     * Maps each exposed column name to itself, so the query builder only accepts these names in a
     * projection.
     */
    private static HashMap<String, String> modeProjectionMap;
    private static final int MODE = 0x01;
    private static final int MODE_ID = 0x02;
    private static final String TAG = "ModeProvider";
   
    
    /**
     * Set in onCreate before seeding runs; every read and write below goes through it.
     */
    private DBHelper dbHelper;


    public boolean onCreate() {
        dbHelper = new DBHelper(getContext());
        InitialDatabase();
        return ((dbHelper == null) ? false : true);
    }
    
    /**
     * "first_created" defaults to true, so a fresh install seeds the table. The false flag is
     * committed synchronously only after seeding, so later launches keep user edits. If seeding
     * throws first, the flag stays true and the next start seeds again.
     */
    private void InitialDatabase() {
    	SharedPreferences sharedPreferences = getContext().getSharedPreferences("powermanager", Context.MODE_PRIVATE);
		boolean first_created = sharedPreferences.getBoolean("first_created", true);
		if (first_created) {
			createModeDataBase();
			sharedPreferences.edit().putBoolean("first_created", false).commit();
		}
	}
    

    /**
     * Deleting every row first (null where on the table URI) makes a repeat call reset the table
     * to four presets instead of adding duplicates. Rows are inserted in the order the calls
     * appear.
     */
    public void createModeDataBase() {
    	Log.i(TAG, "createModeDataBase Enter");
    	delete(Modes.ModeColumns.CONTENT_URI, null, null);
    	addWorkMode();
    	addCasualMode();
    	addAlarmMode();
    	addMyMode();
    	Log.i(TAG, "createModeDataBase Out");
    	return;
    }
    
    /**
     * Fixed preset: base network on, all other radios, sync and rotate off, manual brightness 20
     * and timeout 15000. ContentValues booleans are bound to SQLite as 1 or 0.
     */
    private void addWorkMode() {
    	ContentValues values = new ContentValues();
    	values.put("mode_name", getContext().getResources().getString(R.string.long_standby_mode));
    	values.put("base_net",true);
		values.put("net_data",false);
		values.put("wifi",false);
		values.put("gps",false);
		values.put("brightness_auto",false);
		values.put("brightness",20);
		values.put("timeout",15000);
		values.put("feedback",false);
		values.put("bluetooth",false);
		values.put ("sync",false);
		values.put("rotate",false);
		values.put("intelligent",1);
		insert(Modes.ModeColumns.CONTENT_URI, values);	
    }
    
    private void addCasualMode() {
    	ContentValues values = new ContentValues();
    	values.put("mode_name", getContext().getResources().getString(R.string.general_mode));
    	values.put("base_net",true);
		// Here net_data is 2, while the other presets store false (0), so the column holds an
		// integer state rather than a strict on/off flag.
		values.put("net_data",2);
		values.put("wifi",false);
		values.put("gps",false);
		values.put("brightness_auto",true);
		values.put("brightness",130);
		values.put("timeout",30000);
		values.put("feedback",true);
		values.put("bluetooth",false);
		values.put("sync",false);
		values.put("rotate",false);
		values.put("intelligent",1);	
		insert(Modes.ModeColumns.CONTENT_URI, values);
    }
    
    private void addAlarmMode() {
    	ContentValues values = new ContentValues();
    	values.put("mode_name", getContext().getResources().getString(R.string.ultimate_mode));
    	// Matches addWorkMode except that base_net is off.
    	values.put("base_net",false);
		values.put("net_data",false);
		values.put("wifi",false);
		values.put("gps",false);
		values.put("brightness_auto",false);
		values.put("brightness",20);
		values.put("timeout",15000);
		values.put("feedback",false);
		values.put("bluetooth",false);
		values.put("sync",false);
		values.put("rotate",false);
		values.put("intelligent",1);	
		insert(Modes.ModeColumns.CONTENT_URI, values);
    }
    
    /**
     * Snapshots the device state at seeding time, so this row keeps the settings found on first
     * launch until it is updated.
     */
    private void addMyMode() {
    	SwitchTools st = new SwitchTools(getContext());
    	ContentValues values = new ContentValues();
    	values.put("mode_name", getContext().getResources().getString(R.string.my_mode));
    	values.put("base_net",st.getCurrentBaseNetState());
        values.put("net_data",st.getCurrentNetDataState());
        values.put("wifi",st.getCurrentWifiState());
        values.put("gps", st.getCurrentGpsState());
        values.put("brightness_auto",st.getCurrentBrightnessAutomatic());
        values.put("brightness",st.getCurrentBrightnessValue());
        values.put("timeout",st.getCurrentTimeout());
        values.put("feedback",st.getCurrentFeedBackState());
        values.put("bluetooth",st.getCurrentBluetoothState());
        values.put("sync",st.getCurrentSyncState());
        values.put("rotate",st.getCurrentRotateState());
    	values.put("intelligent",1);
    	insert(Modes.ModeColumns.CONTENT_URI, values);
    }

    /**
     * Always writes to "modelist" whatever the uri. Naming "mode_name" as the null-column hack
     * lets an empty ContentValues still insert a row.
     */
    public Uri insert(Uri uri, ContentValues values) {
    	Log.w("modeProvider", "Enter insert uri");
        
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        long rowID = db.insert(
        		"modelist", 
        		"mode_name", 
        		values
        		);

        
        // SQLiteDatabase.insert returns -1 on failure; in that case no notification is sent and
        // null is returned.
        if (rowID > 0) {
            Uri modeUri = ContentUris.withAppendedId(Modes.ModeColumns.CONTENT_URI, rowID);
            getContext().getContentResolver().notifyChange(modeUri, null);
            return modeUri;
        }

        return null;
    }

    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
        case MODE:
            count = db.delete("modelist", where, whereArgs);
            break;
        case MODE_ID:
            // For ".../mode/7" the path segments are ["mode", "7"], so get(1) is "7". The "#"
            // pattern guarantees digits before this is joined into the clause.
            String noteId = uri.getPathSegments().get(1);
            count = db.delete(
            		"modelist", 
            		"_id" + "=" + noteId
            		+ (!TextUtils.isEmpty(where) ? " AND (" + where
                    + ')' : ""), 
                    whereArgs);
            break;
        default:
            throw new IllegalArgumentException("\ufffd\ufffd\ufffd\ufffd\ufffdURI " + uri);
        }

        // Observers are notified even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    public String getType(Uri uri) {
        return null;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        
        switch (sUriMatcher.match(uri)) {
        case MODE:
            qb.setTables("modelist");
            qb.setProjectionMap(modeProjectionMap);
            break;

        case MODE_ID:
            qb.setTables("modelist");
            qb.setProjectionMap(modeProjectionMap);
            // SQLiteQueryBuilder ANDs this id condition with any selection the caller passes.
            qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
            break;

        default:
            throw new IllegalArgumentException("Uri\ufffd\ufffd\ufffd\ufffd " + uri);
        }
        

        if (TextUtils.isEmpty(sortOrder)) {
        }

        // Get the database and run the query
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        
        Log.w("test","projection = "+projection);
        Log.w("test1","selection = "+selection);
        // A null or empty sortOrder leaves row order to SQLite.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // Tell the cursor what uri to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
        case MODE:
            // A null where updates every row in the table.
            count = db.update("modelist", values, where, whereArgs);
            break;

        case MODE_ID:
            // Row-id handling matches delete, including the parenthesised caller clause.
            String noteId = uri.getPathSegments().get(1);
            count = db.update(
            		"modelist", 
            		values, 
            		"_id" + "=" + noteId
                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
                    whereArgs);
            break;

        default:
            throw new IllegalArgumentException("\ufffd\ufffd\ufffd\ufffd\ufffdURI " + uri);
        }

        // Notifies the URI as given, so a row-id update reaches observers of that row's URI.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    static {
        // Runs once when the class loads, so the matcher and projection map exist before any
        // provider method is called.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI("com.talletia.heartyservice.power.provider", "mode", MODE);
        sUriMatcher.addURI("com.talletia.heartyservice.power.provider", "mode/#", MODE_ID);


        modeProjectionMap = new HashMap<String, String>();
        modeProjectionMap.put("_id", "_id");
        modeProjectionMap.put("mode_name", "mode_name");
        modeProjectionMap.put("base_net", "base_net");
        modeProjectionMap.put("net_data", "net_data");
        modeProjectionMap.put("wifi", "wifi");
        modeProjectionMap.put("gps", "gps");
        modeProjectionMap.put("brightness_auto", "brightness_auto");
        modeProjectionMap.put("brightness", "brightness");
        modeProjectionMap.put("timeout", "timeout");
        modeProjectionMap.put("feedback", "feedback");
        modeProjectionMap.put("bluetooth", "bluetooth");
        modeProjectionMap.put("sync", "sync");
        modeProjectionMap.put("rotate", "rotate");
        modeProjectionMap.put("intelligent", "intelligent");
    }
}
