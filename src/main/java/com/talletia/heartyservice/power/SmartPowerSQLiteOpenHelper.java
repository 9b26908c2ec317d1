/*
 * Keeps one SQLite database with a single table of abnormal-event rows, and turns successful
 * writes into a debounced broadcast. Callers take the shared helper from getInstance and write
 * through insert, replace or update. Each write that changes something posts a delayed message to
 * a handler on the main looper, which then sends the refresh-notification broadcast tagged "from"
 * = "power". A new message is queued only when none is pending, so a burst of writes within 200 ms
 * gives one broadcast.
 */
package com.talletia.heartyservice.power;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Message;

import com.talletia.heartyservice.main.HeartyServiceApp;

public class SmartPowerSQLiteOpenHelper extends SQLiteOpenHelper {

   // this is the database name.
   private static final String SMART_POWER_DB = "smart_power.db";
   
   /**
    * The one shared helper, created lazily by getInstance and read by the static
    * sendNotifyContentChangeMsg to reach the handler.
    */
   private static SmartPowerSQLiteOpenHelper sInstance = null;
   
   public static final String TB_ABNORMAL_EVENT = "abnormal_event"; // table name
   
   //create the table.
   private final String TB_ABNORMAL_EVENT_CREATE = "CREATE TABLE IF NOT EXISTS " + TB_ABNORMAL_EVENT + " ( "
         + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
         + "package TEXT, "
         + "time INTEGER, "
         + "state INTEGER, "
         + "reason INTEGER, "
         + "count INTEGER )";
   
   private Handler mHandler;
   private static final int NOTIFY_CONTENT_CHANGE = 0;
   
   /**
    * Synchronized so that concurrent first calls cannot build two helpers; the context always
    * comes from the application object, never from the caller.
    */
   public static synchronized SmartPowerSQLiteOpenHelper getInstance() {
      if (null == sInstance) {
         sInstance = new SmartPowerSQLiteOpenHelper(HeartyServiceApp.getDefault());
      }
      return sInstance;
   }
   
   private SmartPowerSQLiteOpenHelper(Context context) {
      // Schema version 1: opening an existing file with a lower version runs onUpgrade.
      super(context.getApplicationContext(), SMART_POWER_DB, null, 1);
      // Bound to the main looper, so the broadcast is sent on the main thread whichever thread did
      // the write.
      mHandler = new Handler(HeartyServiceApp.getDefault().getMainLooper()) {
         @Override
         public void handleMessage(Message msg) {
            switch (msg.what) {
            case NOTIFY_CONTENT_CHANGE:
               notifyContentChange();
               break;
            default:
               break;
            }
         }
      };
   }
   
   @Override
   public void onCreate(SQLiteDatabase db) {
      // create the table.
      db.execSQL(TB_ABNORMAL_EVENT_CREATE);
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      //drop the table and create it again.
      db.execSQL("DROP TABLE IF EXISTS " + TB_ABNORMAL_EVENT);
      // Rebuilds an empty table, so every stored event is lost on upgrade.
      onCreate(db);
   }

   private void notifyContentChange() {
      Intent i = new Intent();
      i.setAction("com.talletia.heartyservice.intent.action.REFRESH_NOTIFICATION");
      i.putExtra("from", "power");
      HeartyServiceApp.getDefault().sendBroadcast(i);
   }

   /**
    * Debounce example: an insert at t=0 queues a message for t=200; an update at t=50 sees it
    * pending and queues nothing; one broadcast goes out at t=200.
    */
   private static void sendNotifyContentChangeMsg() {
      // if there is a message for notification now, no need to send another.
      if (!sInstance.mHandler.hasMessages(NOTIFY_CONTENT_CHANGE)) {
         sInstance.mHandler
                  .sendEmptyMessageDelayed(NOTIFY_CONTENT_CHANGE, 200);
      }
   }

   public long insert(String table, String nullColumnHack, ContentValues values) {
      SQLiteDatabase db = getWritableDatabase();
      long ret = db.insert(table, nullColumnHack, values);
      // SQLiteDatabase.insert returns the new row id, or -1 on failure, so only a real insert
      // triggers the notification.
      if (ret > 0) {
         sendNotifyContentChangeMsg();
      }
      return ret;
   }

   public long replace(String table, String nullColumnHack, ContentValues initialValues) {
      SQLiteDatabase db = getWritableDatabase();
      long ret = db.replace(table, nullColumnHack, initialValues);
      if (ret > 0) {
         sendNotifyContentChangeMsg();
      }
      return ret;
   }
   
   /**
    * Returns the number of rows changed; zero rows means no broadcast.
    */
   public int update(String table, ContentValues values,
         String whereClause, String[] whereArgs) {
      SQLiteDatabase db = getWritableDatabase();
      int ret = db.update(table, values, whereClause, whereArgs);
      if (ret > 0) {
         sendNotifyContentChangeMsg();
      }
      return ret;
   }
}
