/*
 * Stores and manages intercepted text and multimedia messages in the app's own content provider:
 * text messages live in its "sms" table, multimedia ones in "pdu", and extra records in an "rms"
 * table matched to messages by date. Reads merge the sms and pdu results into one list of SmsLog.
 * Some writes broadcast a change intent carrying the unread count from getUnReadCount; these are
 * insert(SmsLog), delete(SmsLog) and setAllToBeRead. Recovery copies records into the system
 * message store through SysDao and removes the local copy only after that insert succeeds. Drafts
 * for each phone number are kept apart from all this, in a SharedPreferences file.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import pelmelix.common.module.aresengine.ISmsDao;

/**
 * Used as one shared instance obtained through getInstance; apart from the SysDao reference it
 * keeps no state between calls.
 */
public class SMSDao implements ISmsDao<SmsLog> {
    private static final String TAG = "SMSDao";

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static SMSDao sInstance = null;

    /**
     * Name of the SharedPreferences file used only by the draft methods at the end of the class.
     */
    private static String SMS_DRAFT_PREFS = "sms_draft_prefs";

    /**
     * Used by the recover methods to write messages into the system store and to look up a
     * number's last inbox message.
     */
    private SysDao mSysDao = SysDao.getInstance();

    public static SMSDao getInstance(){
        if(null == sInstance){
            sInstance = new SMSDao();
        }
        
        return sInstance;
    }

    /**
     * [insert sms]
     *
     * @param msgLog
     */
    public Uri insert(SmsLog msgLog) {
        Log.i(TAG, "insert(SmsLog msgLog)");
        Uri uri = null;
        try {
            ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
            // The false flag matches the one passed to SMSUtil.getLogFromCursor and
            // getLogsFromCursor when this provider's sms rows are read back.
            ContentValues values = SMSUtil.generateContentValues(msgLog, false);
            uri = cr.insert(Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/sms"), values);
            // The broadcast is built after the insert, so the unread count it carries already
            // includes the new row; only holders of the named permission receive it.
            Intent intent = new Intent();
            intent.setAction("com.intercept.sms.change");
            int unReadCount = getUnReadCount();
            intent.putExtra("unread_count", unReadCount);
            HeartyServiceApp.getDefault().sendBroadcast(intent,
                    "android.permission.ZTE_HEARTYSERVICE_MANAGEMENT");
        } catch (Exception e) {
            // Any failure is logged rather than thrown; if the provider insert had already
            // returned, the uri set above is still returned, otherwise the result is null.
            Log.i(TAG, "insert failed! " + e.toString());
        }
        return uri;
    }

    /**
     * [insert sms in bulk]
     *
     * @param smslogs
     */
    public boolean insert(List<SmsLog> smslogs) {
        Log.i(TAG, "insert(final List<SmsLog> smslogs) start");
        
        boolean isSuccess = false;

        // A null or empty list does nothing and returns false.
        if (smslogs != null && smslogs.size() > 0) {
            ContentValues[] mArray = new ContentValues[smslogs.size()];
            for (int i = 0; i < smslogs.size(); i++) {
                SmsLog smsLog = smslogs.get(i);
                String sms_body = smsLog.getBody();
                // A body that starts with the KE_YI string resource loses its first four
                // characters, and setBody changes the caller's SmsLog in place before its values
                // are built.
                if (sms_body != null && sms_body.startsWith(HeartyServiceApp.getDefault().getResources()
                        .getString(R.string.KE_YI))) {
                    sms_body = sms_body.substring(4);
                }
                smsLog.setBody(sms_body);
                ContentValues values = SMSUtil.generateContentValues(smsLog, false);
                mArray[i] = values;
            }

            try {
                ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
                // bulkInsert returns the number of rows written, and any positive count counts as
                // success, even if it is smaller than the list size.
                int rows = cr.bulkInsert(Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/sms"), mArray);
                if (rows > 0) {
                    isSuccess = true;
                } else {
                    isSuccess = false;
                }
            } catch (Exception e) {
                Log.i(TAG, "insertSms failed! " + e.toString());
                isSuccess = false;
            }
            Log.i(TAG, "insert(final List<SmsLog> smslogs) end");
        }
        return isSuccess;
    }

    /**
     * [restore sms to system process]
     * 
     * @param smslog
     */
    public boolean recover(final SmsLog smslog) {
        boolean isSuccess;
        
        // Runs the system-inbox lookup for this number before anything is inserted; its result is
        // not kept by this method.
        mSysDao.getLastSMSAtInBox(smslog.phonenum);
        
        String sms_body = smslog.getBody();
        // A null body becomes the empty string so the equals and startsWith calls below work on
        // it.
        if (null == sms_body) {
            sms_body = "";
        }
        
        String mms_body = HeartyServiceApp.getDefault().getResources()
                .getString(R.string.unread_mms);
        
        // mms body is "unread_mms",means this is the mms,need to restore the pdu table 
        if (TextUtils.equals(mms_body, sms_body)) {
            // In this branch the body equals the unread_mms resource, so the strip only applies
            // when that resource itself starts with KE_YI.
            if (sms_body.startsWith(HeartyServiceApp.getDefault().getResources()
                    .getString(R.string.KE_YI))) {
                sms_body = sms_body.substring(4);
            }
            smslog.setBody(sms_body);
            // read is set to 0 so the restored message arrives in the system store as unread.
            smslog.read = 0;
            // The local row is removed only after the system insert returns a uri; delete(SmsLog)
            // also sends the change broadcast.
            if (mSysDao.insertMms(smslog) == null) {
                isSuccess = false;
            } else {
                delete(smslog);
                isSuccess = true;
            }
        } else {
            if (sms_body.startsWith(HeartyServiceApp.getDefault().getResources()
                    .getString(R.string.KE_YI))) {
                sms_body = sms_body.substring(4);
            }
            smslog.setBody(sms_body);
            smslog.read = 0;
            // A text message goes into the system store first, and the id from the returned uri is
            // then used to link its rms record.
            Uri kUri = mSysDao.insert(smslog);
            if (kUri == null) {
                isSuccess = false;
            } else {
                // restoreRms must run before deleteRms, because it reads the rms row by date that
                // deleteRms removes; the sms row is deleted last.
                int kId = getUriId(kUri);
                restoreRms(smslog, kId);
                deleteRms(smslog);
                delete(smslog);
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * [get the sms id from an inserted inbox uri, -1 if unknown]
     */
    private int getUriId(Uri uri) {
        // Returns -1 for a null uri or any uri whose text is not a number once the prefix is
        // removed.
        int Id = -1;
        if (uri == null) {
            return Id;
        }
        String strUri = uri.toString();
        String strId = strUri.replace("content://sms/inbox//", "");
        try {
            Id = Integer.valueOf(strId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Id;
    }

    /**
     * [restore rms of sms to system]
     */
    private void restoreRms(SmsLog smslog, int cId) {
        if (smslog == null) {
            return;
        }
        // rms rows are matched by exact equality with this message's date value.
        long cDate = smslog.date;
        ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
        Cursor cursor = null;
        String selection = "date=?";
        String[] selectionArgs = {
            String.valueOf(cDate)
        };

        try {
            cursor = cr.query(Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/rms"), null,
                    selection, selectionArgs, null);
            // Nothing is written when no rms row has the same date.
            if (cursor != null && cursor.getCount() != 0) {
                ContentValues values = RmsLog.generateContentValues(cursor);
                // A -1 id means the inbox uri could not be parsed, so the values are inserted
                // without sms_id.
                if (cId != -1) {
                    Log.e("SMSDao", "smsId-->" + cId);
                    values.put("sms_id", Integer.valueOf(cId));
                }
                // The copy goes to a separate rms_log provider rather than back into the intercept
                // provider.
                Uri rmsUri = Uri.parse("content://rms/rms_log");
                Uri insertResultUri = cr.insert(rmsUri, values);
                Log.e("SMSDao", "restoreRms insertResultUri-->" + insertResultUri);
            }
        } catch (Exception e) {
            // Failures are only printed, so recover carries on and still deletes the local rows.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * [delete rms of sms from the intercept provider]
     */
    private void deleteRms(SmsLog smslog) {
        if (smslog == null) {
            return;
        }

        // Every rms row whose date equals this message's date is removed, not only one.
        long cDate = smslog.date;
        ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
        String selection = "date=?";
        String[] selectionArgs = {
            String.valueOf(cDate)
        };
        try {
            int deleteResult = cr.delete(Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/rms"),
                    selection, selectionArgs);
            Log.e("SMSDao", "deleteResult-->" + deleteResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * [restore sms to system process]
     * 
     * @param List<SmsLog> smslogs
     */
    public boolean recover(final List<SmsLog> smslogs) {
        boolean isSuccess;
        
        SmsLog smsLog = null;
        // With an empty list no lookup runs, and insertSMS is still called with that empty list.
        if (smslogs.size() > 0) {
            smsLog = smslogs.get(0);
        }
        
        // Get lastsms in the Inbox Of the call phonenum
        if (smsLog != null) {
            // Only the first entry's number is used; recoverByAdress passes lists drawn from one
            // address.
            mSysDao.getLastSMSAtInBox(smsLog.phonenum);
        }
        
        // Unlike recover(SmsLog), this loop only strips the KE_YI prefix: read is not reset and no
        // rms rows are restored or deleted.
        for (SmsLog entity : smslogs) {
            String sms_body = entity.getBody();
            if (sms_body != null && sms_body.startsWith(HeartyServiceApp.getDefault().getResources()
                    .getString(R.string.KE_YI))) {
                sms_body = sms_body.substring(4);
            }
            entity.body = sms_body;
        }
        // The local rows are deleted in one batch only after insertSMS reports success;
        // delete(List) sends no broadcast.
        if (!mSysDao.insertSMS(smslogs)) {
            isSuccess = false;
        } else {
            delete(smslogs);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * [get sms by Id]
     *
     * @param id
     */

    public SmsLog getByID(final int id) {
        SmsLog entity = null;
        Cursor cursor = null;
        try {
            ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
            // The sms table is matched on its "id" column, and only the first matching row is
            // turned into the result; no match or an error gives null.
            cursor = cr.query(Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/sms"), null,
                    "id=?", new String[] {"" + id}, null);
            if (cursor != null && cursor.moveToFirst()) {
                entity = SMSUtil.getLogFromCursor(cursor, false);
            }
        } catch (Exception e) {
            Log.i(TAG, "getByID failed! " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return entity;
    }

    /**
     * [delete sms by Id,workthread]
     *
     * @param smslog
     */
    private boolean deleteByID(final SmsLog smslog) {
        // Tries both tables, in an order chosen by the body, because the same id may belong to
        // either the sms or the pdu table.
        boolean isDeleted = true;
        Log.i(TAG, "deleteByID____id=" + smslog.id);
        int rows = -1;
        try {
            ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
            String mms_body = HeartyServiceApp.getDefault().getResources()
                    .getString(R.string.unread_mms);

            // mms body is "unread_mms",means this is the mms,need to delete the pdu table
            if (!TextUtils.equals(mms_body, smslog.body)) {
                // A body other than unread_mms is tried as an sms row first, and only if nothing
                // was deleted is it tried as a pdu row by _id.
                rows = cr.delete(Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/sms"),
                        "id=?", new String[] {
                            "" + smslog.id
                        });
                if (rows <= 0) {
                    rows = cr.delete(Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/pdu"),
                            "_id=?", new String[] {
                                "" + smslog.id
                            });
                }
            } else {
                // For the MMS placeholder body the order is reversed: pdu first, then sms.
                rows = cr.delete(Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/pdu"),
                        "_id=?", new String[] {
                            "" + smslog.id
                        });
                if (rows <= 0) {
                    rows = cr.delete(Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/sms"),
                            "id=?", new String[] {
                                "" + smslog.id
                            });
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "deleteByID failed! " + e.toString());
        }

        // rows stays -1 only when an exception is thrown before any delete returns; a delete that
        // matches nothing returns 0 and is still reported as true.
        if (rows == -1) {
            isDeleted = false;
        } else {
            isDeleted = true;
        }
        return isDeleted;
    }

    /**
     * [delete mms by Id,workthread]
     *
     * @param id
     */
    private boolean deleteMmsByID(final int id) {
        boolean isDeleted = true;
        Log.i(TAG, "deleteByID____id=" + id);
        // -1 marks "no delete returned", which is what the result check below relies on.
        int rows = -1;
        try {
            ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
            rows = cr.delete(Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/pdu"),
                    "id=?", new String[] {
                        "" + id
                    });
        } catch (Exception e) {
            Log.i(TAG, "deleteByID failed! " + e.toString());
        }

        // As in deleteByID, a delete that matches zero rows still yields true; only an exception
        // yields false.
        if (rows == -1) {
            isDeleted = false;
        } else {
            isDeleted = true;
        }

        return isDeleted;
    }

    /**
     * [delete sms from db]
     * 
     * @param List <SmsLog> smslogs
     * @return true if success
     */
    public boolean delete(final List<SmsLog> smslogs) {
        boolean isDeleted;
        Log.i(TAG, "delete(List<SmsLog> smslogs)");
        // Builds one parameterised IN clause; for three logs with ids 5, 7 and 9 the selection is
        // "id IN (?,?,?)" with args "5", "7", "9".
        if (smslogs.size() > 0) {
            StringBuffer sql_where = new StringBuffer();
            sql_where.append(" IN (");
            String[] args = new String[smslogs.size()];

            for (int i = 0; i < smslogs.size(); i++) {
                SmsLog smslog = smslogs.get(i);

                args[i] = "" + smslog.id;

                sql_where.append("?,");
            }
            // Removes the comma after the last placeholder before the bracket is closed.
            sql_where.deleteCharAt(sql_where.length() - 1);
            sql_where.append(")");

            String sms_sql_where = "id" + sql_where.toString();

            int rows = 0;

            try {
                ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();

                rows = cr.delete(Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/sms"), sms_sql_where, args);
            } catch (Exception e) {
                Log.i(TAG, "delete failed! " + e.toString());
            }

            // Success needs at least one removed row; an exception leaves rows at 0 and so gives
            // false.
            if (rows > 0) {
                isDeleted = true;
            } else {
                isDeleted = false;
            }
        } else {
            isDeleted = true; // return true if no record to delete
        }

        return isDeleted;
    }

    /**
     * update sms in db, not supported
     * 
     * @param SmsLog sms
     * @return always false
     */
    public boolean update(final SmsLog t) {
        return false;
    }

    /**
     * delete sms from db
     * 
     * @param SmsLog sms
     * @return true if success
     */
    public boolean delete(final SmsLog t) {
        boolean isDeleted = false;
        // The broadcast below is sent whether or not the delete succeeded, and its count is
        // computed after the delete.
        isDeleted = deleteByID(t);

        Intent intent = new Intent();
        intent.setAction("com.intercept.sms.change");
        int unReadCount = getUnReadCount();
        intent.putExtra("unread_count", unReadCount);
        HeartyServiceApp.getDefault().sendBroadcast(intent,
                "android.permission.ZTE_HEARTYSERVICE_MANAGEMENT");
        return isDeleted;
    }

    /**
     * update logs in db, not supported
     * 
     * @param List <sms>
     * @return always false
     */
    public boolean update(final List<SmsLog> t) {
        return false;
    }

    /**
     * [get all sms]
     * 
     * @return List <SmsLog>
     */

    public List<SmsLog> getAll() {
        // Replaced by the list SMSUtil returns when the sms cursor is present; an exception
        // returns whatever list has been built by then.
        List<SmsLog> sms_logs = Collections.emptyList();
        Cursor cursor = null;
        Cursor mmsCursor = null;
        try {
            ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
            cursor = cr.query(Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/sms"),
                    null, null, null, "date DESC");

            if (cursor != null) {
                // Sms rows come first, newest first, and pdu rows are appended after them, so the
                // merged list is sorted within each block but not across both.
                cursor.moveToFirst();
                sms_logs = SMSUtil.getLogsFromCursor(cursor, false);
            }
            mmsCursor = cr.query(Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/pdu"),
                    null, null, null, "date DESC");
            if (mmsCursor != null) {
                mmsCursor.moveToFirst();
                List<SmsLog> mmslogs = SMSUtil.getMmsLogFromSysCursor(mmsCursor);
                sms_logs.addAll(mmslogs);
            }
        } catch (Exception e) {
            Log.i(TAG, "getAll failed! " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (mmsCursor != null) {
                mmsCursor.close();
            }
        }
        return sms_logs;
    }

    /**
     * [get sms num]
     * 
     * @return int
     */
    public int getSmsNum() {
        // Counts only the sms table; multimedia rows in pdu are not included.
        int num = 0;
        Cursor cursor = null;
        try {
            ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
            cursor = cr.query(Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/sms"), null, null, null, null);
            if (cursor != null) {
                num = cursor.getCount();
            }
        } catch (Exception e) {
            Log.i(TAG, "getSmsNum failed! " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return num;
    }

    /**
     * [get sms and mms not read]
     * 
     * @return List <SmsLog>
     */
    public List<SmsLog> getAllNoRead() {
        List<SmsLog> sms_logs = Collections.emptyList();
        Cursor cursor = null;
        Cursor mmsCursor = null;

        try {
            ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
            // Unread means read_extend=0 for sms rows but read=0 for pdu rows, since the two
            // tables use different columns.
            cursor = cr.query(Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/sms"),
                    null, "read_extend=?", new String[] {
                        "0"
                    }, "date DESC");
            mmsCursor = cr.query(Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/pdu"),
                    null, "read=?", new String[] {
                        "0"
                    }, "date DESC");
            if (cursor != null) {
                cursor.moveToFirst();
                sms_logs = SMSUtil.getLogsFromCursor(cursor, false);
            }
            // Pdu results are appended after the sms results, as in getAll.
            if (mmsCursor != null) {
                mmsCursor.moveToFirst();
                List<SmsLog> mmsLogs = SMSUtil.getMmsLogFromSysCursor(mmsCursor);
                sms_logs.addAll(mmsLogs);
            }

        } catch (Exception e) {
            Log.i(TAG, "getAllNoRead failed! " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (mmsCursor != null) {
                mmsCursor.close();
            }
        }

        return sms_logs;
    }

    /**
     * [get sms num]
     * 
     * @return int
     */
    public int getSmsNum(final long start, final long end) {
        int num = 0;
        Cursor cursor = null;
        try {
            ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
            // The range is half-open: with start 1000 and end 2000, a date of 1000 is counted and
            // 2000 is not; only sms rows are counted.
            cursor = cr.query(Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/sms"), null,
                    "date>=? AND date<?", new String[] {
                            start + "", end + ""
                    }, null);
            if (cursor != null) {
                num = cursor.getCount();
            }
        } catch (Exception e) {
            Log.i(TAG, "getSmsNum(long start, long end) failed! " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return num;
    }

    /**
     * [get sms by address]
     *
     * @param address
     * @return List<SmsLog>
     */
    public List<SmsLog> getByAddress(final String address) {
        List<SmsLog> sms_logs = Collections.emptyList();
        Cursor cursor = null;
        Cursor mmscursor = null;
        try {
            ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
            // PhoneNumberUtil supplies both the comparison fragment and its argument, so matching
            // follows its rules rather than plain string equality; no sort order is requested.
            cursor = cr.query(Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/sms"),
                    null, "address"
                            + PhoneNumberUtil.getSQLEqual(address), new String[] {
                        PhoneNumberUtil.getSQLEqualarg(address)
                    }, null);

            if (cursor != null) {
                cursor.moveToFirst();
                sms_logs = SMSUtil.getLogsFromCursor(cursor, false);
            }
            // The same address condition is applied to the pdu table, and its rows are appended
            // after the sms rows.
            mmscursor = cr.query(Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/pdu"),
                    null, "address"
                            + PhoneNumberUtil.getSQLEqual(address), new String[] {
                        PhoneNumberUtil.getSQLEqualarg(address)
                    }, null);

            if (mmscursor != null) {
                mmscursor.moveToFirst();
                List<SmsLog> mms_logs = SMSUtil.getMmsLogFromSysCursor(mmscursor);
                sms_logs.addAll(mms_logs);
            }

        } catch (Exception e) {
            Log.i(TAG, "getByAddress failed! " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (mmscursor != null) {
                mmscursor.close();
            }

        }

        return sms_logs;
    }

    /**
     * [restore sms to system process]
     * 
     * @param address
     * @return boolean mRecoverResult
     */
    public boolean recoverByAdress(final String address) {
        // Splits the records by body: MMS placeholders are recovered one at a time through
        // recover(SmsLog), and all others go in one batch through recover(List).
        List<SmsLog> smslogs = getByAddress(address);
        String mms_body = HeartyServiceApp.getDefault().getResources()
                .getString(R.string.unread_mms);
        List<SmsLog> smsOnly = new ArrayList<SmsLog>();
        // Starts true, so an address with no records reports success.
        boolean mRecoverResult = true;
        for (SmsLog log : smslogs) {
            if (TextUtils.equals(mms_body, log.getBody())) {
                // &= keeps the result false once any recovery fails, while the remaining records
                // are still attempted.
                mRecoverResult &= recover(log);
            } else {
                smsOnly.add(log);
            }
        }
        if (!smsOnly.isEmpty()) {
            mRecoverResult &= recover(smsOnly);
        }
        return mRecoverResult;

    }

    /**
     * set sms to be read by id
     * 
     * @param id
     * @return void
     */
    public void setToBeReadByID(final int id) {
        try {
            ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
            ContentValues values = new ContentValues(1);
            // Marks a row read through read_extend, the column getUnReadCount and getAllNoRead
            // check; no broadcast is sent.
            values.put("read_extend", Integer.valueOf(1));

            cr.update(Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/sms"), values,
                    "id=?", new String[] {
                        id + ""
                    });
        } catch (Exception e) {
            Log.i(TAG, "setToBeReadByID failed! " + e.toString());
        }
    }

    public void setAllToBeRead() {
        try {
            ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
            ContentValues values = new ContentValues(1);
            values.put("read_extend", Integer.valueOf(1));

            // A null selection updates every sms row; pdu rows are untouched, and the broadcast is
            // skipped if the update throws.
            cr.update(Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/sms"), values, null, null);
            Intent intent = new Intent();
            intent.setAction("com.intercept.sms.change");
            int unReadCount = getUnReadCount();
            intent.putExtra("unread_count", unReadCount);
            HeartyServiceApp.getDefault().sendBroadcast(intent,
                    "android.permission.ZTE_HEARTYSERVICE_MANAGEMENT");
        } catch (Exception e) {
            Log.i(TAG, "setAllToBeRead failed! " + e.toString());
        }
    }

    /**
     * get sms not read
     * 
     * @return int
     */
    public int getUnReadCount() {
        int num = 0;
        Cursor cursor = null;
        try {
            ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
            // Counts sms rows that are unread (read_extend 0) and of type 1; pdu rows are not
            // counted, although getAllNoRead returns them.
            cursor = cr.query(Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/sms"), new String[] {
                    "id"
            }, "read_extend=?" + " and "
                    + "type=?", new String[] {
                    "0", "1"
            }, null);
            if (cursor != null) {
                num = cursor.getCount();
            }
        } catch (Exception e) {
            Log.i(TAG, "getUnReadCount failed! " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return num;
    }

    /**
     * [保存SMS草稿]
     * 
     * @param phonenum
     * @param sms_draft
     * @return boolean coomit result
     */
    public boolean saveSmsDraft(String phonenum, String sms_draft) {
        // The key is PhoneNumberUtil.getIndentityNumber of the number, so numbers that map to the
        // same key share one draft; commit writes synchronously and returns whether it succeeded.
        SharedPreferences mSetting = SettingUtils.getSharedPreferences(SMS_DRAFT_PREFS);
        boolean isCoommited = mSetting.edit()
                .putString(PhoneNumberUtil.getIndentityNumber(phonenum), sms_draft).commit();

        return isCoommited;
    }

    /**
     * [获取SMS草稿]
     * 
     * @param phonenum
     * @return String sms_draft
     */
    public String getSmsDraft(String phonenum) {
        SharedPreferences mSetting = SettingUtils.getSharedPreferences(
                SMS_DRAFT_PREFS);
        // Returns the empty string when no draft is stored for the number.
        String sms_draft = mSetting.getString(PhoneNumberUtil.getIndentityNumber(phonenum), "");

        return sms_draft;
    }

    /**
     * [删除SMS草稿]
     * 
     * @param phonenum
     * @return boolean coomit result
     */
    public boolean deleteSmsDraft(String phonenum) {
        SharedPreferences mSetting = SettingUtils.getSharedPreferences(
                SMS_DRAFT_PREFS);
        // Removes only this number's key; other drafts stay.
        boolean isCoommited = mSetting.edit()
                .remove(PhoneNumberUtil.getIndentityNumber(phonenum)).commit();
        return isCoommited;
    }

    /**
     * [清除SMS草稿]
     *
     * @return boolean coomit result
     */
    public boolean clearSmsDraft() {
        SharedPreferences mSetting = SettingUtils.getSharedPreferences(
                SMS_DRAFT_PREFS);
        // Clears the whole draft file, removing the drafts for every number at once.
        boolean isCoommited = mSetting.edit().clear().commit();

        return isCoommited;
    }

}
