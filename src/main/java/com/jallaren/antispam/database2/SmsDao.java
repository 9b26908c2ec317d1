package com.jallaren.antispam.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jallaren.antispam.database.CallLogDbHelper;
import com.jallaren.antispam.database.TableAccessor;
import com.jallaren.antispam.model.Sms;
import com.jallaren.util.PhoneNumbers;

import java.util.ArrayList;
import java.util.List;

public class SmsDao extends BaseDao {
    
    public SmsDao(Context context) {
        this.table = new TableAccessor(context, //
                new CallLogDbHelper(context), //
                "nq_sms");
    }
    
    /**
     * Return the count of all the SMS in the database.
     * 
     * @return The total, or 0 is returned.
     * @exception Exception
     *      It will be thrown by database operation.
     * 
     */
    public int countAll() throws Exception {
        int total = 0;
        
        String[] columns = {
            " count(1) "
        };
        Cursor cursor = table.query(columns, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                total = cursor.getInt(0);
            }
            cursor.close();
        }
        return total;
    }
    
    /**
     * Get the count of SMS of a type.
     * 
     * @param type
     *      The type of SMS count.
     * @return The total, or 0 is returned.
     * @exception Exception
     *      It will be thrown by database operation.
     * 
     */
    public int countByType(int type) throws Exception {
        int total = 0;
        
        String[] columns = {
            " count(1) "
        };
        String selection = "type= ?";
        String[] selectionArgs = new String[] {
            String.valueOf(type)
        };
        
        Cursor cursor = table.query(columns, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                total = cursor.getInt(0);
            }
            cursor.close();
        }
        return total;
    }
    
    /**
     * Get the count of SMS with a read status.
     * 
     * @param readStatus
     *      The read status to count.
     * @return The total, or 0 is returned.
     * @exception Exception
     *      It will be thrown by database operation.
     * 
     */
    public int countByReadStatus(int readStatus) throws Exception {
        int total = 0;
        
        String[] columns = {
            " count(1) "
        };
        String selection = "read= ?";
        String[] selectionArgs = new String[] {
            String.valueOf(readStatus)
        };
        
        Cursor cursor = table.query(columns, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                total = cursor.getInt(0);
            }
            cursor.close();
        }
        return total;
    }
    
    /**
     * Insert an entry and return its identity.
     * 
     * @param sms
     *      The entry to insert, should not be null.
     * @return
     *      The row ID of the newly inserted entry.
     * @exception Exception
     *      It will be thrown by database operation.
     * 
     */
    public long insertSms(Sms sms) throws Exception {
        
        if (sms == null) {
            throw new NullPointerException("smsParam Parameter is null");
        }
        
        String address = sms.getAddress();
        
        if (TextUtils.isEmpty(address)) {
            throw new NullPointerException(" address Parameter is null");
        }
        
        String reverse = PhoneNumbers.reversedLastEightDigits(address);
        
        ContentValues values = new ContentValues();
        
        values.put("address", address);
        values.put("type", sms.getType());
        values.put("read", sms.getRead());
        values.put("date", sms.getDate());
        values.put("name", sms.getName());
        values.put("body", sms.getBody());
        values.put("threadId", sms.getThreadId());
        values.put("reverse", reverse);
        values.put("subscription", sms.getSubscription());
        
        return table.insert(null, values);
    }
    
    /**
     * Query the database by a thread.
     * 
     * @param threadId
     *      The ID of the thread to query.
     * @return The query result.
     * @exception Exception
     *      It will be thrown by database operation.
     * 
     */
    public Cursor queryByThread(long threadId) throws Exception {
        String selection = "threadId= ?";
        String[] selectionArgs = new String[] {
            String.valueOf(threadId)
        };
        String orderBy = "date" + " DESC ";
        return table.query(null, selection, selectionArgs, null, null, orderBy);
    }
    
    /**
     * Query the database by a read status.
     * 
     * @param readStatus
     *      The read status to query.
     * @return The query result.
     * @exception Exception
     *      It will be thrown by database operation.
     * 
     */
    public Cursor queryByReadStatus(int readStatus) throws Exception {
        String selection = "read" + "=" + readStatus;
        String sortOrder = "date" + " DESC";
        return table.query(null, selection, null, null, null, sortOrder);
    }
    
    /**
     * Query all the entries, ordered by date descending.
     * 
     * @return The query result.
     * @exception Exception
     *      It will be thrown by database operation.
     * 
     */
    public Cursor queryAll() throws Exception {
        return table.query(null, null, null, null, null,
                "date" + " DESC");
    }
    
    /**
     * Query the latest SMS of each thread, ordered by date descending.
     * 
     * @return The query result.
     * @exception Exception
     *      It will be thrown by database operation.
     * 
     */
    public Cursor queryLatestPerThread() throws Exception {
        String sql = "select a.* from nq_sms a,"
                + "(select threadId,max(date) date   from nq_sms group by threadId) b where a.threadId = b.threadId and a.date = b.date order by a.date desc";
        return table.rawQuery(sql, null);
    }
    
    /**
     * Delete all the entries in the database.
     * 
     * @return
     *      The number of entries deleted.
     * 
     */
    public int deleteAll() {
        return table.delete(null, null);
    }
    
    /**
     * Get the ID of a thread by the specific address.
     * 
     * @param address
     *      The address to query.
     * @return The matched ID, or -1 if none is found.
     * @exception Exception
     *      It will be thrown by database operation.
     * 
     */
    public long getThreadIdByAddress(String address) throws Exception {
        long id = -1;
        
        String[] columns = {
            "threadId"
        };
        String selection = "reverse= ?";
        String[] selectionArgs = new String[] {
            PhoneNumbers.reversedLastEightDigits(address)
        };
        String limit = "1"; /* Limit on the number of rows to return */
        String orderBy = "date" + " DESC LIMIT " + limit;
        
        Cursor cursor = table.query(columns, selection, selectionArgs, null, null, orderBy);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id =
                        cursor.getInt(cursor
                                .getColumnIndex("threadId"));
            }
            cursor.close();
        }
        return id;
    }
    
    /**
     * Get all the entries in the database.
     * 
     * @return The SMS list matched.
     * @exception Exception
     *      It will be thrown by database operation.
     * 
     */
    public List<Sms> getAllSms() throws Exception {
        Cursor cursor = queryAll();
        return readSmsList(cursor);
    }
    
    /**
     * Get all the SMS by a read status.
     * 
     * @param readStatus
     *      The read status to query.
     * @return The SMS list matched.
     * @exception Exception
     *      It will be thrown by database operation.
     * 
     */
    public List<Sms> getSmsByReadStatus(int readStatus) throws Exception {
        Cursor cursor = queryByReadStatus(readStatus);
        return readSmsList(cursor);
    }
    
    /**
     * Get the SMS from a thread.
     * 
     * @param threadId
     *      The ID of the thread to query.
     * @return The SMS list matched.
     * @exception Exception
     *      It will be thrown by database operation.
     * 
     */
    public List<Sms> getSmsByThread(long threadId) throws Exception {
        Cursor cursor = queryByThread(threadId);
        return readSmsList(cursor);
    }
    
    /**
     * Get the SMS by the specific address, this function will request the function named
     * getThreadIdByAddress() and getSmsByThread().
     * 
     * @param address
     *      The address of the SMS to query.
     * @return The SMS list matched.
     * @exception Exception
     *      It will be thrown by database operation.
     * 
     */
    public List<Sms> getSmsByAddress(String address) throws Exception {
        long threadId = getThreadIdByAddress(address);
        return getSmsByThread(threadId);
    }
    
    /**
     * Delete an SMS.
     * 
     * @param id
     *      The ID of the entry to delete, must not be less than 1.
     * @return
     *      The number of rows affected.
     * @exception Exception
     *      It will be thrown by database operation.
     * 
     */
    public int deleteById(long id) throws Exception {
        if (id < 1) {
            throw new NumberFormatException(" id Parameter Less than 1");
        }
        String selection = "_id= ?";
        String[] selectionArgs = new String[] {
            String.valueOf(id)
        };
        return table.delete(selection, selectionArgs);
    }
    
    /**
     * Delete entries by thread.
     * 
     * @param threadId
     *      The ID of the thread to delete, must not be less than 1.
     * @return
     *      The number of rows affected.
     * @exception Exception
     *      It will be thrown by database operation.
     * 
     */
    public int deleteByThread(long threadId) throws Exception {
        if (threadId < 1) {
            throw new NumberFormatException(" threadId Parameter Less than 1");
        }
        String selection = "threadId= ?";
        String[] selectionArgs = new String[] {
            String.valueOf(threadId)
        };
        return table.delete(selection, selectionArgs);
    }
    
    /**
     * Create the SMS list by cursor.
     * 
     * @param cursor The cursor to read data.
     * @return The list to return.
     * 
     */
    private List<Sms> readSmsList(Cursor cursor) throws Exception {
        List<Sms> result = new ArrayList<Sms>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Sms sms = new Sms();
                    sms.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                    sms.setAddress(cursor.getString(cursor
                            .getColumnIndex("address")));
                    sms.setName(cursor.getString(cursor.getColumnIndex("name")));
                    sms.setDate(cursor
                            .getLong(cursor.getColumnIndex("date")));
                    sms.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    sms.setRead(cursor.getInt(cursor.getColumnIndex("read")));
                    sms.setBody(cursor.getString(cursor.getColumnIndex("body")));
                    sms.setThreadId(cursor.getLong(cursor
                            .getColumnIndex("threadId")));
                    sms.setSubscription(cursor.getInt(cursor
                            .getColumnIndex("subscription")));
                    result.add(sms);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }
    
    /**
     * Get the latest entry from each thread.
     * 
     * @return The SMS list, or null if there is none.
     * @exception Exception
     *      It will be thrown by database operation.
     * 
     */
    public List<Sms> getLatestSmsPerThread() throws Exception {
        Cursor cursor = queryLatestPerThread();
        List<Sms> result = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = new ArrayList<Sms>();
                do {
                    Sms sms = new Sms();
                    sms.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                    sms.setAddress(cursor.getString(cursor
                            .getColumnIndex("address")));
                    sms.setName(cursor.getString(cursor.getColumnIndex("name")));
                    sms.setDate(cursor
                            .getLong(cursor.getColumnIndex("date")));
                    sms.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    sms.setRead(cursor.getInt(cursor.getColumnIndex("read")));
                    sms.setBody(cursor.getString(cursor.getColumnIndex("body")));
                    sms.setThreadId(cursor.getLong(cursor
                            .getColumnIndex("threadId")));
                    sms.setSubscription(cursor.getInt(cursor
                            .getColumnIndex("subscription")));
                    result.add(sms);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }
    
    /**
     * Update the read status of the records of a thread.
     * 
     * @param readStatus
     *      The final status of the records.
     * @param threadId
     *      The ID of the thread to query, it should not less than 1.
     * @return
     *      The number of rows affected.
     * @exception Exception
     *      It will be thrown by database operation.
     * 
     */
    public int updateReadByThread(int readStatus, long threadId) throws Exception {
        if (threadId < 1) {
            throw new NumberFormatException(" threadId Parameter Less than 1");
        }
        ContentValues initialValues = new ContentValues();
        initialValues.put("read", readStatus);
        String selection = "threadId= ?";
        String[] selectionArgs = new String[] {
            String.valueOf(threadId)
        };
        return table.update(initialValues, selection, selectionArgs);
    }
    
    /**
     * Update the read status of an SMS.
     * 
     * @param readStatus
     *      The final status of the SMS.
     * @param id
     *      The ID of the record to update, must not less than 1.
     * @return
     *      The number of rows updated.
     * @exception Exception
     *      It will be thrown by database operation.
     * 
     */
    public int updateReadStatus(int readStatus, long id) throws Exception {
        if (id < 1) {
            throw new NumberFormatException(" id Parameter Less than 1");
        }
        ContentValues initialValues = new ContentValues();
        initialValues.put("read", readStatus);
        String selection = "_id= ?";
        String[] selectionArgs = new String[] {
            String.valueOf(id)
        };
        return table.update(initialValues, selection, selectionArgs);
    }
    
    /**
     * Mark all SMS as read.
     * 
     * @return
     *      The number of rows updated.
     * @exception Exception
     *      It will be thrown by database operation.
     * 
     */
    public int markAllRead() throws Exception {
        ContentValues initialValues = new ContentValues();
        initialValues.put("read", 1);
        return table.update(initialValues, null, null);
    }
    
    /**
     * Get the count of messages in a thread which are not read.
     * 
     * @param threadId
     *      The ID of the thread to count.
     * @return
     *      The number of messages not read, or 0 is returned.
     * @exception Exception
     *      It will be thrown by database operation.
     * 
     */
    public int countUnreadInThread(long threadId) throws Exception {
        
        int total = 0;
        
        String[] columns = {
            " count(1) "
        };
        String selection = "read" + "= ?" + " AND "
                + "threadId" + "= ?";
        String[] selectionArgs = new String[] {
                String.valueOf(0),
                String.valueOf(threadId)
        };
        Cursor cursor = table.query(columns, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                total = cursor.getInt(0);
            }
            cursor.close();
        }
        return total;
    }
    
    /**
     * Get the max thread ID in the database.
     * 
     * @return
     *      The max thread ID, or 0 is returned.
     * 
     */
    public long getMaxThreadId() {
        long threadId = 0;
        String[] columns = {
            "threadId"
        };
        String orderBy = "threadId" + " DESC LIMIT 1";
        Cursor cursor = table.query(columns, null, null, null, null, orderBy);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                threadId = cursor.getInt(0);
            }
            cursor.close();
        }
        return threadId;
    }
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        
        table = null;
    }
}
