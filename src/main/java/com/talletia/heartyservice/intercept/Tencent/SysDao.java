/*
 * Reads and writes the device's call log, SMS and MMS stores and contacts through a
 * ContentResolver taken from the application context, turning cursor rows into CallLogEntity,
 * CallLogx, SmsLog, GroupEntity, Contact and ContactEntity objects. Before a message is written
 * into the system SMS inbox, it is added to SMSContentObserver's not-deal list. insertSMS sends
 * each log one of two ways. A log whose body equals the unread_mms string goes to insertMms, which
 * copies a pdu row from the app's own provider into the system MMS store, and the source row is
 * then deleted. All other logs go into one bulk insert into the SMS inbox. Stranger calls are
 * found by reading the whole call log through getCallLogByWhere and dropping the numbers that
 * contains matches to a contact. Some methods catch and log failures, returning an empty or
 * partial list, null or false, while others let exceptions reach the caller.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SMSContentObserver;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.privacy.PrivacyHelper;
import com.talletia.heartyservice.msim.SimManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import pelmelix.common.module.aresengine.ContactEntity;
import pelmelix.common.module.aresengine.CallLogEntity;
import pelmelix.common.module.aresengine.AbsSysDao;

/**
 * Hands out one shared instance through getInstance, but the constructor is public, so other
 * instances with their own resolver can also exist.
 */
public class SysDao extends AbsSysDao {
    private static final String TAG = "SysDao";
    /**
     * Created on the first getInstance call and never reset in this class.
     */
    private static SysDao sSysDao = null;
    /**
     * Resolver used by most queries; insertMms, insertSMS and deleteSMSByAddress also fetch one
     * directly from HeartyServiceApp for some of their calls.
     */
    private ContentResolver mContentResolver;
    
    public static SysDao getInstance() {
        if (sSysDao == null) {
            sSysDao = new SysDao();
        }
        return sSysDao;
    }
    
    /**
     * If HeartyServiceApp.getDefault() returns null at this point, getContentResolver throws a
     * NullPointerException and no instance is built.
     */
    public SysDao() {
        Context context = HeartyServiceApp.getDefault();
        mContentResolver = context.getContentResolver();
    }
    
    /**
     * The selection keeps only ids picked by a subquery that skips rows with an empty number or
     * type 4 and groups the rest by number. The result has one row per distinct number, and the
     * outer sort puts those rows in descending date order. Example: three calls from one number
     * and one call with an empty number give a single entity.
     */
    public List<CallLogEntity> getAllCallLog() {
        Log.i(TAG, "getAllCallLog");
        
        List<CallLogEntity> list = new ArrayList<CallLogEntity>();
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, null,
            "_id in (SELECT _id FROM calls WHERE ((length(number)>0) AND (type != '4')) group by (number) ORDER BY date desc)",
            null, "date desc");
            // The null check stops the loop at once when the provider returns no cursor, so the
            // method returns an empty list.
            while (cursor != null && cursor.moveToNext()) {
                CallLogEntity callLog = new CallLogEntity();
                int id = cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));
                String number = cursor.getString(cursor
                        .getColumnIndex(CallLog.Calls.NUMBER));
                String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                long date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
                int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                long duration = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));
                // The SIM column name comes from SimManager. If the cursor lacks that column,
                // getColumnIndex gives -1, the getter throws, and the catch below returns only the
                // rows read so far.
                String fromCard = cursor.getString(cursor
                        .getColumnIndex(SimManager.getInstance().getCallSubIdColumn()));
                
                callLog.id = id;
                callLog.phonenum = number;
                callLog.name = name;
                callLog.date = date;
                callLog.type = type;
                callLog.duration = duration;
                callLog.fromCard = fromCard;
                
                list.add(callLog);
            }
        } catch (Exception e) {
            Log.e(TAG, "getAllCallLog e=" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return list;
    }
    
    /**
     * Synchronized on the instance, like insertMms. Returns the new row's Uri, or null if building
     * the values or the insert throws.
     */
    public synchronized Uri insert(SmsLog smslog) {
        Log.i(TAG, "insert(SmsLog smsLog)");
        
        Uri insertUri = null;
        
        try {
            SMSContentObserver.SMSInfo smsinfo = new SMSContentObserver.SMSInfo(smslog.phonenum, smslog.date, -1,
                    smslog.body, smslog.type, -1);
            // The message is registered before the insert. The not-deal entry therefore already
            // exists when the provider reports the new row.
            SMSContentObserver.addToNotDealList(smsinfo);
            
            ContentValues contentValues = new ContentValues();
            contentValues = SMSUtil.generateContentValuesForSystem(smslog, true);
            // Always targets the inbox URI, whatever value smslog.type holds.
            insertUri = mContentResolver.insert(SMSUtil.URI_SMS_INBOX, contentValues);
        } catch (Exception e) {   
            Log.i(TAG, "insert failed:" + e.getMessage());
        }
        return insertUri;
    }
    
    
    /**
     * Looks up the row whose _id equals smslog.id in the app's pdu provider and turns it into
     * system MMS values with MmsLog.getMmsContentValues. Inserts those values into the system MMS
     * URI. Returns the new Uri, or null when any step throws.
     */
    public synchronized Uri insertMms(SmsLog smslog) {
        Log.i(TAG, "insertMms(SmsLog smsLog)");
        // Intercept Mms need SMSContentObserver donot deal with it
        try {
            SMSContentObserver.SMSInfo smsinfo = new SMSContentObserver.SMSInfo(smslog.phonenum, smslog.date, -1,
                    smslog.body, smslog.type, -1);
            // Only the phone number, date, body and type of the log are registered. The MMS
            // content itself comes from the pdu row read below.
            SMSContentObserver.addToNotDealList(smsinfo);
            Cursor mLocationCursor = null;
            try {
                // insert Mms into sys db begin
                ContentResolver resolver = HeartyServiceApp.getDefault()
                        .getContentResolver();
                // insertSMS deletes from this same URI after a copy succeeds, so a row here is
                // read once and then removed by that caller.
                Uri uri = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/pdu");
                mLocationCursor = resolver.query(uri,
                        null, "_id=?", new String[] {
                            String.valueOf(smslog.id)
                        }, null);
                ContentValues mmsContentValues = MmsLog
                        .getMmsContentValues(mLocationCursor);
                Uri insertUri = mContentResolver.insert(SMSUtil.URI_MMS,
                        mmsContentValues);
                // Returning from inside the try still runs the finally block, so the source cursor
                // is closed on both the success path and the failure path.
                return insertUri;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mLocationCursor != null) {
                    mLocationCursor.close();
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "insert failed:" + e.getMessage());
        }
        // Reached only after one of the catches has handled an exception.
        return null;
    }
    
    /**
     * Example: three logs, one of them a placeholder, lead to one insertMms call and one
     * bulkInsert of two rows. Returns true in three cases: the list is empty, it holds only
     * placeholders (even if their copies failed), or bulkInsert reports at least one row.
     */
    public boolean insertSMS(List<SmsLog> smsLogs) {
        Log.i(TAG, "insertSMS(List<SmsLog> smslogs)");
        
        boolean result = false;
        String unreadMmsString = HeartyServiceApp.getDefault().getResources().getString(R.string.unread_mms);
        ContentResolver resolver = HeartyServiceApp.getDefault().getContentResolver();
        if (smsLogs.size() > 0) {
            ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
            for (int i = 0; i < smsLogs.size(); i++) {
                SmsLog smslog = smsLogs.get(i);
                // Built for every log but registered only in the SMS branch. The MMS branch is
                // registered inside insertMms.
                SMSContentObserver.SMSInfo smsinfo = new SMSContentObserver.SMSInfo(smslog.phonenum, smslog.date, -1, smslog.body, smslog.type, -1);
                
                if (TextUtils.equals(unreadMmsString, smslog.body)) {
                    // The change to read stays on the caller's SmsLog object after this method
                    // returns.
                    smslog.read = 0;
                    // The copy goes through the shared instance, so it uses that instance's lock
                    // and resolver even when this method runs on a separately constructed
                    // instance.
                    if (getInstance().insertMms(smslog) != null) {
                        Uri uri = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/pdu");
                        // The source row is removed only when the copy returned a Uri. After a
                        // failed copy, the pdu row stays in place.
                        resolver.delete(uri, "_id=?",
                                new String[] {
                                    smslog.id + ""
                                });
                    }
                } else {
                    SMSContentObserver.addToNotDealList(smsinfo);
                    contentValues.add(SMSUtil.generateContentValuesForSystem(smslog, true));
                }
             
            }
            // Reached when every log was a placeholder, so there is nothing to bulk insert.
            if (contentValues.isEmpty()) {
                // Only MMS placeholders were given, so there are no SMS rows to insert.
                result = true;
            } else {
                // bulkInsert returns the number of rows the provider accepted. A count of zero
                // leaves the result false.
                int insertCount = mContentResolver.bulkInsert(
                        SMSUtil.URI_SMS_INBOX, contentValues.toArray(new ContentValues[contentValues.size()]));
                if (insertCount > 0) {
                    result = true;
                }
            }
        } else {
            result = true;
        }
        
        return result;
    }

    /**
     * Does not check or close the cursor. Null handling and closing are left to
     * SMSUtil.getLogsFromSysCursor.
     */
    public List<SmsLog> getAllSMS() {
        Log.i(TAG, "getAllSMS()");
        
        Cursor cursor = mContentResolver.query(SMSUtil.URI_SMS, null,
                null, null, "date DESC");
        List<SmsLog> smslogs = SMSUtil.getLogsFromSysCursor(cursor, true);
        return smslogs;
    }
    
    /**
     * Passes the arguments straight to the SMS provider. The caller owns the returned cursor, must
     * close it, and must allow for null, which ContentResolver.query may return.
     */
    public Cursor getAllSysSMS(String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Log.i(TAG, "getAllSysSMS()");
        
        Cursor cursor = mContentResolver.query(SMSUtil.URI_SMS, projection, selection, selectionArgs, sortOrder);
        return cursor;
    }

    /**
     * The clause is "address" followed by PhoneNumberUtil.getSQLEqual, with a single argument from
     * getSQLEqualarg. Results come oldest first, unlike getAllSMS.
     */
    public List<SmsLog> getSMSByAdress(String address) {
        Log.i(TAG, "getSMSByAdress(String address)");
        
        String sql_where = "address" + PhoneNumberUtil.getSQLEqual(address);
        Cursor cursor = mContentResolver.query(SMSUtil.URI_SMS, null,
                sql_where, new String[]{PhoneNumberUtil.getSQLEqualarg(address)}, "date ASC");
        List<SmsLog> smslogs = SMSUtil.getLogsFromSysCursor(cursor, true);
        return smslogs;
    }
    
    public boolean deleteSMSByAddress(String address) {
        Log.i(TAG, "deleteSMSByAddress(String address)");
        
        boolean result = false;
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        String sql_where = "address" + PhoneNumberUtil.getSQLEqual(address);
        
        Cursor cursor = mContentResolver.query(SMSUtil.URI_SMS, null, sql_where, new String[]{PhoneNumberUtil.getSQLEqualarg(address)}, "date ASC");
        if (cursor != null) {
            Log.i(TAG, "deleteSMSByAddress____size=" + cursor.getCount());
            while (cursor.moveToNext()) {
                // This loop runs outside the try. A missing _id column therefore throws
                // IllegalArgumentException out of the method instead of returning false.
                final int indexId = cursor.getColumnIndexOrThrow("_id");
                int id = cursor.getInt(indexId);
                ContentProviderOperation cpo = ContentProviderOperation.newDelete(Uri.parse("content://sms/" + id)).build();
                operations.add(cpo);
            }
            cursor.close();
        }
        
        try {
            ContentResolver resolver = HeartyServiceApp.getDefault().getContentResolver();
            // Exceptions from applyBatch are caught below and turn into a false result.
            ContentProviderResult[] providerResults = resolver.applyBatch(SMSUtil.URI_SMS.getAuthority(), operations);
            if (providerResults != null && providerResults.length > 0) {
                result = true;
            }
        } catch (Exception e) {
            Log.i(TAG, "deleteSMSByAddress failed! " + e.toString());
        }
        
        return result;
    }
    
    /**
     * The thread id goes through the same PhoneNumberUtil clause helpers as an address. Returns
     * true only when the delete removed at least one row. Exceptions reach the caller.
     */
    public boolean deleteSMSByThreadId(int threadId) {
        Log.i(TAG, "deleteSMSByThreadId(int threadId)");
        
        boolean result = false;
        String threadIdString = String.valueOf(threadId);
        String sql_where = "thread_id" + PhoneNumberUtil.getSQLEqual(threadIdString);
        int i = mContentResolver.delete(SMSUtil.URI_SMS, sql_where, new String[] {PhoneNumberUtil.getSQLEqualarg(threadIdString)});
        result = (i>0) ? true : false;
        return result;
    }

    /**
     * Concatenates the groups from the contacts summary URI with those of the local-groups
     * provider, in that order. Nothing removes an id that appears in both. Exceptions reach the
     * caller, but the finally block closes both cursors first.
     */
    public List<GroupEntity> getAllGroups() {
        Cursor cursor = null;
        Cursor cursor_local = null;
        List<GroupEntity> groups = new ArrayList<GroupEntity>();

        try {
            String[] projection = new String[] {
                ContactsContract.Groups._ID, ContactsContract.Groups.TITLE, ContactsContract.Groups.SUMMARY_COUNT
            };
            // CONTENT_SUMMARY_URI supplies SUMMARY_COUNT, the number of members in each group,
            // which becomes the group's count.
            cursor = mContentResolver.query(ContactsContract.Groups.CONTENT_SUMMARY_URI,
                    projection, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    GroupEntity group = new GroupEntity();
                    group.id = cursor.getInt(cursor.getColumnIndex(ContactsContract.Groups._ID));
                    group.groupName = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Groups.TITLE));
                    group.count = cursor.getInt(cursor
                            .getColumnIndex(ContactsContract.Groups.SUMMARY_COUNT));

                    groups.add(group);
                } while (cursor.moveToNext());
            }

            Uri uri_local = Uri
                    .parse("content://com.android.contacts.groups/local-groups");
            String[] projection_local = new String[] {
                    "_id", "title", "count"
            };
            cursor_local = mContentResolver.query(uri_local, projection_local,
                    null, null, null);
            // The local query is checked for null, so a missing local-groups provider adds no
            // groups instead of throwing.
            if (cursor_local != null && cursor_local.moveToFirst()) {
                do {
                    GroupEntity group = new GroupEntity();
                    group.id = cursor_local.getInt(cursor_local
                            .getColumnIndex("_id"));
                    group.groupName = cursor_local.getString(cursor_local
                            .getColumnIndex("title"));
                    group.count = cursor_local.getInt(cursor_local
                            .getColumnIndex("count"));

                    groups.add(group);
                } while (cursor_local.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursor_local != null) {
                cursor_local.close();
            }
        }

        return groups;
    }

    /**
     * Each matching call becomes one CallLogx, newest first, with read_extend set to 1 and
     * interceptType set to -1. If the query returns null or a read fails, the catch logs the error
     * and returns the calls gathered so far.
     */
    public List<CallLogx> getCallLogByAdress(String address) {
        Log.i(TAG, "getCallLogByAdress");

        List<CallLogx> list = new ArrayList<CallLogx>();

        try {
            String CLAUSE_COMPARISON_NUMBER = CallLog.Calls.NUMBER + PhoneNumberUtil.getSQLEqual(address);
            Cursor cursor = mContentResolver.query(ContactUtil.CALL_LOG_URI, null,
            CLAUSE_COMPARISON_NUMBER, new String[] { PhoneNumberUtil.getSQLEqualarg(address) }, 
                            "date DESC");
            Log.i(TAG, "cursor=" + cursor);
            if (cursor.moveToFirst()) {
                int indexMailAdress = cursor.getColumnIndex(CallLog.Calls.NUMBER);
                int indexDate = cursor.getColumnIndex(CallLog.Calls.DATE);
                int indexCount = cursor.getColumnIndex(CallLog.Calls.DURATION);
                int indexType = cursor.getColumnIndex(CallLog.Calls.TYPE);
                int indexNew = cursor.getColumnIndex(CallLog.Calls.NEW);
                int indexName = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
                int indexNumbertype = cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE);
                int indexNumberlabel = cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL);
                // Stays -1 when CallLogUtil names no subscription column or the cursor lacks it.
                // Every entry then keeps its default subscription.
                int indexSubId = -1;
                String subIdColunm = CallLogUtil.getSysSubscriptionColumn();
                if (!TextUtils.isEmpty(subIdColunm)) {
                    indexSubId = cursor.getColumnIndex(subIdColunm);
                }
                // The component name is copied only on entries whose cursor actually has this
                // column.
                int subscription_component_name_index = cursor.getColumnIndex("subscription_component_name");
                // Walks forward from the first row until isAfterLast, so an empty result never
                // enters this block.
                while (!cursor.isAfterLast()) {
                    CallLogx callLog_base = new CallLogx();
                        callLog_base.phonenum = cursor.getString(indexMailAdress);
                    callLog_base.date = cursor.getLong(indexDate);
                    callLog_base.duration = cursor.getInt(indexCount);
                    callLog_base.type = cursor.getInt(indexType);
                    callLog_base.tagnew = cursor.getInt(indexNew);
                    callLog_base.name = cursor.getString(indexName);
                    callLog_base.numbertype = cursor.getInt(indexNumbertype);
                    callLog_base.numberlabel = cursor.getString(indexNumberlabel);
                    callLog_base.read_extend = 1;
                    callLog_base.interceptType = -1;
                    if (subscription_component_name_index != -1) {
                        callLog_base.subscription_component_name = cursor.getString(subscription_component_name_index);
                    }
                    if (indexSubId != -1) {
                        String subIdString = cursor.getString(indexSubId);
                        // SimManager converts the provider's raw subscription value into the id
                        // stored on the entry.
                        callLog_base.subscription = SimManager.getInstance().getCallIdFromSys(subIdString);
                    }
                    list.add(callLog_base);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }

        Log.i(TAG, "list.size=" + list.size());
        return list;
    }

    /**
     * Uses the same number clause as getCallLogByAdress. Returns true only when at least one row
     * was deleted; returns false when nothing matched or the delete threw.
     */
    public boolean deleteCallLogByAddress(String address) {
        Log.i(TAG, "deleteCallLogByAddress");
        boolean result = false;

        try {
            String CLAUSE_COMPARISON_NUMBER = CallLog.Calls.NUMBER
                            + PhoneNumberUtil.getSQLEqual(address);
            if (mContentResolver.delete(ContactUtil.CALL_LOG_URI,
                    CLAUSE_COMPARISON_NUMBER, new String[] { PhoneNumberUtil.getSQLEqualarg(address) }) > 0) {
                result = true;
            }
        } catch (Exception e) {
            Log.i(TAG, e.toString());
            result = false;
        }

        Log.i(TAG, "deleteCallLogByAddress____result=" + result);
        return result;
    }

    /**
     * Finds the group's member rows under either the standard group-membership MIME type or the
     * local-groups one. For each member, runs a second query for that contact's phone numbers.
     * Adds one Contact per non-null number, named with the member row's display name. Example: a
     * member with three numbers gives three entries, and a member with no number gives none.
     */
    public List<Contact> getGroupMembers(String group_id) {
        List<Contact> phonemembers = new ArrayList<Contact>();
        Cursor cursor = null;
        Cursor cursor_in = null;
        try {
            Uri uri = ContactsContract.Data.CONTENT_URI;
            // The directory parameter limits the Data query to the default contacts directory.
            uri = uri.buildUpon()
                    .appendQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY,
                            String.valueOf(ContactsContract.Directory.DEFAULT))
                    .build();

            StringBuilder where = new StringBuilder();
            where.append("(" + ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE
                            + "=? OR " + ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE
                            + "=?) AND " + ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=?");
            cursor = mContentResolver.query(
                    uri,
                    new String[] {
                            ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID,
                            ContactsContract.CommonDataKinds.GroupMembership.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID
                    },
                    where.toString(),
                    new String[] {
                            ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,
                            "vnd.android.cursor.item/local-groups",
                            group_id
                    },
                    null);

            // Exceptions from either query reach the caller, but the finally blocks close the open
            // cursors first.
            if (cursor.moveToFirst()) {
                do {
                    int contactid = cursor.getInt(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID));
                    try {
                        cursor_in =
                                mContentResolver
                                        .query(ContactsContract.Data.CONTENT_URI,
                                                new String[] {
                                                        ContactsContract.CommonDataKinds.Phone.NUMBER
                                                },
                                                ContactsContract.Data.MIMETYPE
                                                        + "='"
                                                        + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'"
                                                        + " AND " + ContactsContract.CommonDataKinds.Phone.NUMBER + " NOT NULL" + " AND "
                                                        + ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactid, null, null);
                        if (cursor_in.moveToFirst()) {
                            do {
                                Contact phonemember = new Contact();
                                phonemember.name = cursor
                                        .getString(cursor
                                                .getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.DISPLAY_NAME));
                                phonemember.phonenum = cursor_in
                                        .getString(cursor_in
                                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                // Kept as a second guard next to the NOT NULL filter in the phone
                                // query.
                                if (phonemember.phonenum != null) {
                                    phonemembers.add(phonemember);
                                }
                            } while (cursor_in.moveToNext());
                        }
                    } finally {
                        // Closed after each member, so at most one inner cursor is open at a time.
                        if (cursor_in != null) {
                            cursor_in.close();
                        }
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return phonemembers;
    }
    
    /**
     * Every phone number of the system contacts, each with its contact's display name.
     */
    public List<ContactEntity> getAllContact() {
        List<ContactEntity> list = new ArrayList<ContactEntity>();
        Cursor cursor = null;
        try {
            // A contact with two numbers yields two entries, one per Phone row.
            cursor = mContentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME }, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                ContactEntity contact = new ContactEntity();
                // Reads columns by position, so the projection must keep NUMBER first and
                // DISPLAY_NAME second.
                contact.phonenum = cursor.getString(0);
                contact.name = cursor.getString(1);
                if (contact.phonenum != null) {
                    list.add(contact);
                }
            }
        } catch (Exception e) {
            // On failure, returns the entries collected before the exception.
            Log.i(TAG, "getAllContact failed:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Whether the number belongs to a system contact.
     */
    public boolean contains(String number) {
        // Treats -1 from PrivacyHelper.getContactIdByNumber as no match. Any other id counts as a
        // contact.
        return PrivacyHelper.getContactIdByNumber(number) != -1;
    }

    /**
     * The system call log, newest first, without the calls of system contacts.
     */
    public List<CallLogx> getCallLogOfStranger() {
        // Passing null selects every call-log row. contains is then called once per entry, so a
        // number with five calls is looked up five times.
        List<CallLogx> list = getCallLogByWhere(null);
        List<CallLogx> strangers = new ArrayList<CallLogx>();
        for (CallLogx callLog : list) {
            if (!contains(callLog.phonenum)) {
                strangers.add(callLog);
            }
        }
        return strangers;
    }

    public String getContactName(String rawPhoneNumber) {
    	// Delegates the name lookup to StandardInterfaceUtils.getNumberName.
    	return StandardInterfaceUtils.getNumberName(rawPhoneNumber);
    }
    
    public SmsLog getLastSMSAtInBox(String phonenumber) {
        Log.i(TAG, "getLastSMSAtInBox(String phonenumber)");
        // Takes only type 1 rows whose address equals the argument exactly. Sorts by highest _id
        // first. A null number becomes the text "null" through String.valueOf. Turning the cursor
        // into one SmsLog, including the no-match case, is left to SMSUtil.getLogFromSysCursor.
        Cursor cursor = mContentResolver.query(SMSUtil.URI_SMS, null,
                "type=1 AND address=?",
                new String[] { String.valueOf(phonenumber) }, "_id DESC");
        SmsLog smslog = SMSUtil.getLogFromSysCursor(cursor, true);
        return smslog;
    }

    /**
     * Orders CallLogx entries by descending date. Example: dates 200 and 100 compare as -1, so 200
     * sorts first. Equal dates, or a null on either side, compare as 0.
     */
    private Comparator byTime = new Comparator<CallLogx>() {
        @Override
        public int compare(final CallLogx first, final CallLogx second) {
            int compareValue = 0;
            if (first != null && second != null) {
                if (first.date > second.date) {
                    compareValue = -1;
                } else if (first.date < second.date) {
                    compareValue = 1;
                }
            }
            return compareValue;
        }
    };
    /**
     * The where clause goes to the provider unchanged, with no selection arguments, so any values
     * must already be written into it; null selects all rows. Rows come in
     * CallLog.Calls.DEFAULT_SORT_ORDER. Unlike getCallLogByAdress, this method sets id but does
     * not set read_extend or subscription_component_name. A null cursor or any exception leaves an
     * empty or partial list.
     */
    public List<CallLogx> getCallLogByWhere(String where) {
        Log.i(TAG, "getCallLogByWhere");

        List<CallLogx> list = new ArrayList<CallLogx>();
        try {
            Cursor cursor = mContentResolver.query(ContactUtil.CALL_LOG_URI,
                    null, where, null, CallLog.Calls.DEFAULT_SORT_ORDER);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // _id is the one required column. If it is missing, the exception lands in the
                    // catch below and the result is an empty list.
                    final int indexId = cursor.getColumnIndexOrThrow(CallLog.Calls._ID);
                    int indexNumber = cursor.getColumnIndex(CallLog.Calls.NUMBER);
                    int indexDate = cursor.getColumnIndex(CallLog.Calls.DATE);
                    int indexCount = cursor.getColumnIndex(CallLog.Calls.DURATION);
                    int indexType = cursor.getColumnIndex(CallLog.Calls.TYPE);
                    int indexNew = cursor.getColumnIndex(CallLog.Calls.NEW);
                    int indexName = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
                    int indexNumbertype = cursor
                            .getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE);
                    int indexNumberlabel = cursor
                            .getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL);
                    int indexSubId = -1;
                    String subIdColunm = CallLogUtil.getSysSubscriptionColumn();
                    if (!TextUtils.isEmpty(subIdColunm)) {
                        indexSubId = cursor.getColumnIndex(subIdColunm);
                    }
                    while (!cursor.isAfterLast()) {
                        CallLogx callLog_base = new CallLogx();
                        callLog_base.phonenum = cursor.getString(indexNumber);
                        callLog_base.date = cursor.getLong(indexDate);
                        callLog_base.duration = cursor.getInt(indexCount);
                        callLog_base.type = cursor.getInt(indexType);
                        callLog_base.tagnew = cursor.getInt(indexNew);
                        callLog_base.name = cursor.getString(indexName);
                        callLog_base.numbertype = cursor.getInt(indexNumbertype);
                        callLog_base.numberlabel = cursor
                                .getString(indexNumberlabel);
                        callLog_base.id = cursor.getInt(indexId);
                        callLog_base.interceptType = -1;
                        // As in getCallLogByAdress, subscription is filled only when the
                        // configured column exists in the cursor.
                        if (indexSubId != -1) {
                            String subIdString = cursor.getString(indexSubId);
                            callLog_base.subscription = SimManager.getInstance().getCallIdFromSys(subIdString);
                        }
                        list.add(callLog_base);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.i(TAG, "getCallLogByWhere failed:" + e.getMessage());
        }

        return list;
    }
}
