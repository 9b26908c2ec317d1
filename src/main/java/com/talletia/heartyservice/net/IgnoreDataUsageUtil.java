/*
 * Stores and reads per-app, per-subscription "ignore data usage" flags as rows of an
 * ignore_data_usage table behind a content provider URI. Each row holds package_name, sub_id and
 * an integer ignore_data_usage value. Callers use the single instance from getInstance, and every
 * method gets the resolver from HeartyServiceApp.getDefault(), so the application object must
 * exist first. Queries turn rows into IgnoreDataUsageItem objects and swallow exceptions. The
 * writes are synchronized on the instance, and the field-based insert and update then back up
 * package settings through NetTrafficUtils unless isRestorePackagesSettings() returns true.
 */
package com.talletia.heartyservice.net;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.List;

public class IgnoreDataUsageUtil {

    /**
     * Created lazily on the first getInstance call and never replaced after that.
     */
    private static IgnoreDataUsageUtil mInstance ;
    private static final String TAG = "IgnoreDataUsageUtil" ;


    private IgnoreDataUsageUtil() {
    }

    /**
     * Synchronized, so two threads calling this at the same time cannot each build their own
     * instance.
     */
    public synchronized static IgnoreDataUsageUtil getInstance() {
        if(mInstance == null) {
            mInstance = new IgnoreDataUsageUtil() ;
        }
        return mInstance ;
    }

    /**
     * Returns the rows of every subscription in a new list. The list is empty when the cursor is
     * null, has no rows, or the query throws. If a row fails partway through, the rows read before
     * it are still returned.
     */
    public  List<IgnoreDataUsageItem> getIgnoreDataUsageApps(){
        List<IgnoreDataUsageItem> apps = new ArrayList<IgnoreDataUsageItem>();
        ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
        Uri uri = Uri.parse("content://com.talletia.heartyservice.ztenetprovider.provider/ignore_data_usage");
        Cursor cursor = null ;

        try{
            cursor = cr.query(uri,null,null,null,null) ;
            String packageName = null ;
            int ignoreDataUsage = 0 ;
            int subId = -1 ;
            if(cursor != null && cursor.getCount()>  0){
                while (cursor.moveToNext()){
                    packageName = cursor.getString(cursor.getColumnIndex("package_name")) ;
                    ignoreDataUsage = cursor.getInt(cursor.getColumnIndex("ignore_data_usage")) ;
                    subId = cursor.getInt(cursor.getColumnIndex("sub_id")) ;
                    IgnoreDataUsageItem itemData = new IgnoreDataUsageItem(packageName, ignoreDataUsage, subId) ;
                    apps.add(itemData) ;
                }
            }
        }catch (Exception e){
            Log.i(TAG,"getIgnoreDataUsageApps failed:"+e.getMessage()) ;
        }finally {
            // Closing in finally frees the cursor whether the loop finished or an exception was
            // caught.
            if(cursor != null){
                cursor.close();
            }
        }
        return apps ;
    }

    /**
     * Same as the unfiltered query, but only for one subscription. subId is an int joined into the
     * selection text, so subId 2 gives "sub_id=2".
     */
    public  List<IgnoreDataUsageItem> getIgnoreDataUsageApps(int subId){
        List<IgnoreDataUsageItem> apps = new ArrayList<IgnoreDataUsageItem>();
        ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
        Uri uri = Uri.parse("content://com.talletia.heartyservice.ztenetprovider.provider/ignore_data_usage");
        String where = "sub_id=" + subId;
        Cursor cursor = null ;

        try{
            cursor = cr.query(uri,null,where,null,null) ;
            String packageName = null ;
            int ignoreDataUsage = 0 ;
            int _SUBSCRIBE_ID = -1 ;
            if(cursor != null && cursor.getCount()>  0){
                while (cursor.moveToNext()){
                    packageName = cursor.getString(cursor.getColumnIndex("package_name")) ;
                    ignoreDataUsage = cursor.getInt(cursor.getColumnIndex("ignore_data_usage")) ;
                    _SUBSCRIBE_ID = cursor.getInt(cursor.getColumnIndex("sub_id")) ;
                    IgnoreDataUsageItem itemData = new IgnoreDataUsageItem(packageName, ignoreDataUsage, _SUBSCRIBE_ID) ;
                    apps.add(itemData) ;
                }
            }
        }catch (Exception e){
            Log.i(TAG,"getIgnoreDataUsageApps failed:"+e.getMessage()) ;
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return apps ;
    }

    /**
     * Returns the first row matching both subscription and package, or null when there is no
     * match, the cursor is null or the query fails. The returned item carries the caller's
     * packageName and subId, not values read from the row.
     */
    public IgnoreDataUsageItem getIgnoreDataUsageApp(String packageName,int subId){
        ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
        Uri uri = Uri.parse("content://com.talletia.heartyservice.ztenetprovider.provider/ignore_data_usage");
        String where = "sub_id=" + subId + " AND package_name=?";
        Cursor cursor = null ;
        IgnoreDataUsageItem itemData = null;
        try{
            // The package name is bound as a selection argument rather than joined into the text;
            // String.valueOf turns a null name into the string "null".
            cursor = cr.query(uri,null,where,new String[]{String.valueOf(packageName)},null) ;
            if(cursor != null&&cursor.moveToNext()){
                cursor.getInt(cursor.getColumnIndex("id")) ;
                int ignoreDataUsage = cursor.getInt(cursor.getColumnIndex("ignore_data_usage")) ;
                itemData = new IgnoreDataUsageItem(packageName, ignoreDataUsage, subId) ;
            }
        }catch (Exception e){
            Log.i(TAG,"getIgnoreDataUsageApp failed:"+e.getMessage()) ;
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return itemData ;
    }

    /**
     * Inserts a new row without first looking for an existing one for the same package and
     * subscription. After the insert it asks NetTrafficUtils to back up package settings, unless
     * that class reports restore mode.
     */
    public synchronized void insertIgnoreDataUsageApp(String packageName, int ignoreDataUsage, int SUBSCRIBE_ID){
        ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
        ContentValues cv = new ContentValues() ;
        cv.put("ignore_data_usage",ignoreDataUsage) ;
        cv.put("sub_id",SUBSCRIBE_ID) ;
        cv.put("package_name",packageName) ;
        Uri uri = Uri.parse("content://com.talletia.heartyservice.ztenetprovider.provider/ignore_data_usage");
        cr.insert(uri,cv) ;
        if(!NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).isRestorePackagesSettings()){
            NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).backupPackagesSettings() ;
        }
    }

    /**
     * Inserts caller-built values as they are; unlike the other insert, this one triggers no
     * settings backup.
     */
    public synchronized void insertIgnoreDataUsageApp(ContentValues cv){
        ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
        Uri uri = Uri.parse("content://com.talletia.heartyservice.ztenetprovider.provider/ignore_data_usage");
        cr.insert(uri,cv) ;
    }

    /**
     * Rewrites all three columns on rows matching the subscription and package. When no row
     * matches, nothing is written, because an update does not fall back to an insert. A backup
     * then follows, under the same restore check as insert.
     */
    public synchronized void updateIgnoreDataUsageApp(String packageName, int ignoreDataUsage, int SUBSCRIBE_ID){
        ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
        ContentValues cv = new ContentValues() ;
        cv.put("ignore_data_usage",ignoreDataUsage) ;
        cv.put("sub_id",SUBSCRIBE_ID) ;
        cv.put("package_name",packageName) ;
        Uri uri = Uri.parse("content://com.talletia.heartyservice.ztenetprovider.provider/ignore_data_usage");
        String where = "sub_id=" + SUBSCRIBE_ID + " AND package_name=?";
        cr.update(uri,cv,where,new String[]{String.valueOf(packageName)}) ;
        if(!NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).isRestorePackagesSettings()){
            NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).backupPackagesSettings() ;
        }
    }

    /**
     * Deletes by the provider's id column; a null _ID becomes the string "null" through
     * concatenation.
     */
    public synchronized void deleteIgnoreDataUsageAppById(String _ID){
        ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
        Uri uri = Uri.parse("content://com.talletia.heartyservice.ztenetprovider.provider/ignore_data_usage");
        cr.delete(uri,"id=?",new String[]{_ID+""}) ;
    }

    /**
     * Removes one package's rows for a single subscription; rows for the same package on other
     * subscriptions stay.
     */
    public synchronized void deleteIgnoreDataUsageAppByPackage(String packageName,int SUBSCRIBE_ID){
        ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
        Uri uri = Uri.parse("content://com.talletia.heartyservice.ztenetprovider.provider/ignore_data_usage");
        String where = "sub_id=" + SUBSCRIBE_ID + " AND package_name=?";
        cr.delete(uri,where,new String[]{String.valueOf(packageName)}) ;
    }

}
