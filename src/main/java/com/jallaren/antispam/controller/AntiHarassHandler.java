/*
 * Acts as one shared entry point over several stores: a private black/white list, private blocked
 * call-log and SMS tables, a keyword table, a public black/white list, filter preferences, and the
 * system SMS, call-log and contacts providers. Most methods forward a single call to one of those
 * stores and turn any exception into a sentinel value: -1 for counts and ids, null or an empty
 * list for queries, and false for checks. Methods that read cursors build model objects row by
 * row, resolve display names through the contacts resolver, and close the cursor before returning.
 * The two restore methods copy a private record into a system provider and then delete the private
 * copy. Inserting a list entry first removes an existing entry of the same type for that address.
 */
package com.jallaren.antispam.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Groups;
import android.text.TextUtils;

import com.jallaren.NqAdapter;
import com.jallaren.NqLog;
import com.jallaren.CallLogManager;
import com.jallaren.ContactNameResolver;
import com.jallaren.SmsRepository;
import com.jallaren.antispam.prefs.SpamSettings;
import com.jallaren.antispam.database2.BlackWhiteDao;
import com.jallaren.antispam.database2.CallLogDao;
import com.jallaren.antispam.database2.KeyWordDao;
import com.jallaren.antispam.database2.NqBlackWhiteListDB;
import com.jallaren.antispam.database2.SmsDao;
import com.jallaren.antispam.segment.NumSegmentStore;
import com.jallaren.antispam.model.BlackWhiteList;
import com.jallaren.antispam.model.Calllog;
import com.jallaren.antispam.model.ContactGroup;
import com.jallaren.antispam.model.Sms;
import com.jallaren.antispam.model.SystemContact;
import com.jallaren.antivirus.common.CommonMethod;
import com.jallaren.util.PhoneNumbers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every store is built once in the private constructor and never reassigned, so all callers of
 * getInstance share the same DAOs and preference object.
 */
public class AntiHarassHandler extends NqAdapter {
    public static final String TAG = "AntiHarassHandler";

    /** Private BlackWhiteList DB */
    private NqBlackWhiteListDB mNqBlackWhiteListDB = null;

    /** Private CallLog DB */
    private CallLogDao mCalllogDB = null;

    /** Private SMS DB */
    private SmsDao mSmsDB = null;

    /** System SMS Proivder */
    private SmsRepository mSystemSms = null;

    /** System CallLog Provider */
    private CallLogManager mSystemCallLog = null;

    /** System Contacts Provider */
    private ContactNameResolver mSystemContacts = null;

    /** Singleton instance */
    private static AntiHarassHandler mAntiHarassHandler = null;

    /**
     * Public black/white list store, kept apart from the private one; isInPublicBlackList and
     * isInPublicWhiteList pass it list codes 3 and 2.
     */
    private BlackWhiteDao mPublicBlackWhiteListDB = null;
    private Context mContext = null;
    private KeyWordDao mKeyWordDB;
    /**
     * Backs the scene-mode and custom-filter-mode getters and setters below.
     */
    private SpamSettings mPref;

    /**
     * Rule codes for list entries; rule values given to insertBlackWhiteList and
     * isInBlackListByRule reach the store unchanged as plain ints.
     */
    public static final int RULE_SMS = 1;
    public static final int RULE_CALL = 2;
    public static final int RULE_ALL = 3;

    /**
     * Builds all stores from the same Context; only the keyword store comes from its own
     * getInstance rather than a new object.
     */
    private AntiHarassHandler(Context context) {
        mContext = context;
        mNqBlackWhiteListDB = new NqBlackWhiteListDB(mContext);
        mCalllogDB = new CallLogDao(mContext);
        mSmsDB = new SmsDao(mContext);
        mSystemSms = new SmsRepository(mContext);
        mSystemCallLog = new CallLogManager(mContext);
        mSystemContacts = new ContactNameResolver(mContext);
        mPublicBlackWhiteListDB = new BlackWhiteDao(mContext);
        mKeyWordDB = KeyWordDao.getInstance(mContext);
        mPref = new SpamSettings(mContext);
    }

    /** Singleton method. */
    public static synchronized AntiHarassHandler getInstance(Context ctx) {
        // Only the Context from the first call is kept; later calls return the same instance and
        // ignore their ctx argument.
        if (mAntiHarassHandler == null) {
            mAntiHarassHandler = new AntiHarassHandler(ctx);
        }
        return mAntiHarassHandler;
    }

    /**
     * Stable partition that returns a new list: entries with a non-empty name come first, then
     * those with a null or empty name, each group keeping its input order. Example: [A(""),
     * B("Bob"), C(null), D("Dan")] gives [B, D, A, C]. A null list throws from the loop.
     */
    public List<BlackWhiteList> dataSort(List<BlackWhiteList> list) {
        List<BlackWhiteList> founded = new ArrayList<BlackWhiteList>();
        List<BlackWhiteList> unfounded = new ArrayList<BlackWhiteList>();
        for (BlackWhiteList bw : list) {
            if (TextUtils.isEmpty(bw.getName())) {
                unfounded.add(bw);
            } else {
                founded.add(bw);
            }
        }
        founded.addAll(unfounded);
        return founded;
    }

    public void delKeyword(String keyword) {
        mKeyWordDB.delete(keyword);
    }

    /**
     * Private blackwhite list operation
     */
    public int deleteAllBlackOrWhiteList(int type) {
        // Returns -1 when the store throws, so callers can tell a failure apart from zero deleted
        // rows.
        int i = -1;
        try {
            i = mNqBlackWhiteListDB.deleteByType(type);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return i;
    }

    /**
     * Private calllog operation
     */
    public int deleteAllBlockCallLog() {
        int i = -1;
        try {
            i = mCalllogDB.deleteAll();
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return i;
    }

    /**
     * Private SMS operation
     * 
     * @return count of be deleted SMS
     */
    public int deleteAllSmsRecord() {
        int ret = -1;
        try {
            // An exception leaves ret at -1 and is dropped without logging.
            ret = mSmsDB.deleteAll();
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Private blackwhite list oeration
     */
    public int deleteOneBlackWhiteList(long id) {
        try {
            // -1 on failure; otherwise the store's result for deleting the entry with this row id.
            return mNqBlackWhiteListDB.deleteById(id);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
            return -1;
        }
    }

    /**
     * Removes by address rather than id; insertBlackWhiteList(BlackWhiteList) calls this to clear
     * an existing same-type entry before adding the new one.
     */
    public int deleteOneBlackWhiteList(String address) {
        try {
            return mNqBlackWhiteListDB.deleteByAddress(address);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return -1;
    }

    /**
     * Private calllog operation
     */
    public int deleteOneCallLogRecord(long l) {
        try {
            return mCalllogDB.deleteById(l);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
            return -1;
        }
    }

    /**
     * Private SMS operation
     */
    public int deleteOneSmsRecord(long id) {
        try {
            return mSmsDB.deleteById(id);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
            return -1;
        }
    }

    /**
     * System Contacts Operation
     */
    public int deleteOneSysContactsByName(String whiteListAddress) {
        // Not wrapped in try, so any exception from the contacts resolver reaches the caller.
        return mSystemContacts.deleteByName(whiteListAddress);
    }

    /**
     * System SMS Provider operation
     */
    public int deleteOneSystemSmsById(int id) {
        try {
            // Works on the system SMS provider, not the private SMS table.
            return mSystemSms.deleteSmsById(id);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
            return -1;
        }
    }

    public long deletePublicBlackWhiteContact(BlackWhiteList data) {
        try {
            // Only the address of data is used to find the entry in the public list.
            return mPublicBlackWhiteListDB.deleteByAddress(data.getAddress());
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
            return -1;
        }
    }

    /**
     * Private SMS operation
     * 
     * @param threadId
     *            Thread Id of be deleted SMSs.
     * @return count of be deleted SMS.
     */
    public int deleteSmsByThreadId(long threadId) {
        try {
            // Deletes every private SMS in the given thread; -1 if the store throws.
            return mSmsDB.deleteByThread(threadId);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
            return -1;
        }
    }

    public int deleteSomeCalllog(long[] ids) {
        try {
            // All ids go to the store in one call; -1 on any exception.
            return mCalllogDB.deleteByIds(ids);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
            return -1;
        }
    }

    public int deleteSomeSmsByThreadId(int[] ids) {
        try {
            // The ids go to the system SMS repository's deleteSmsByIds, not to the private SMS
            // table.
            return mSystemSms.deleteSmsByIds(ids);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
            return -1;
        }
    }

    public void deleteSysCallLogByAddress(String address) {
        try {
            // Failures are printed and dropped; the caller gets no result to check.
            mSystemCallLog.deleteByAddress(address);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteSysSMSByAddress(String address) {
        try {
            mSystemSms.deleteSmsByAddress(address);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Private BlackWhiteList operation, Base operation
     * 
     * @param type
     *            type of the entries to return
     * @return all entries of the type, an empty list on error
     */
    public List<BlackWhiteList> getAllBlackWhiteListByType(int type) {
        try {
            // Returns an empty list instead of null on error, so callers can iterate without a
            // null check.
            return mNqBlackWhiteListDB.getByType(type);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return new ArrayList<BlackWhiteList>();
    }

    /**
     * Private CallLog operation
     */
    public List<Calllog> getAllBlockCallLog() {
        try {
            // Returns null on error, unlike getAllBlackWhiteListByType, so callers must check for
            // null.
            return mCalllogDB.getAll();
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return null;
    }

    /**
     * Private CallLog Operation
     */
    public List<Calllog> getAllBlockCallLogByAddress(String address) {
        try {
            return mCalllogDB.getAllByAddress(address);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return null;
    }

    /**
     * Private CallLog operation
     */
    public List<Calllog> getAllCalllogByAddress(String address) {
        try {
            // Makes the same store call as getAllBlockCallLogByAddress.
            return mCalllogDB.getAllByAddress(address);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return null;
    }

    public List<SystemContact> getAllContacts() {
        // Always returns a list, empty when the cursor is null or has no rows.
        List<SystemContact> contactsList = new ArrayList<SystemContact>();
        Cursor c = getAllSysContactsCursor();
        Map<String, String> addressmap = new HashMap<String, String>();
        if (c != null) {// if Cursor has contacts
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    final String address = c.getString(c.getColumnIndex(Phone.NUMBER));
                    final String name = c.getString(c.getColumnIndex(Phone.DISPLAY_NAME));
                    final String sort_key = c.getString(c.getColumnIndex(Phone.SORT_KEY_PRIMARY));
                    final String id = c.getString(c.getColumnIndex(Contacts._ID));
                    // Keeps the first row seen for each exact number string; a later row with the
                    // same number is skipped even under another name. Numbers that differ only in
                    // formatting count as different and are both kept.
                    if (!addressmap.containsKey(address)) {
                        SystemContact contact = new SystemContact();
                        contact.setAddress(address);
                        contact.setName(name);
                        contact.setSortKey(sort_key);
                        // Long.valueOf throws NumberFormatException for a non-numeric id, and
                        // nothing in this method catches it.
                        contact.setId(Long.valueOf(id));
                        contactsList.add(contact);
                        addressmap.put(address, address);
                    }
                }
            }
            // The cursor is closed only on the non-null path, after all rows are read.
            c.close();
            addressmap.clear();
        }
        return contactsList;
    }

    public List<ContactGroup> getAllGroups() {
        List<ContactGroup> groups = new ArrayList<ContactGroup>();
        ContactGroup item;
        // First tries the resolver's group query; the local-groups provider below is used only if
        // that query gives null or no rows.
        Cursor cur = mSystemContacts.queryGroups();
        if (cur != null) {
            if (cur.getCount() > 0) {
                final int groupsNum = cur.getCount();
                for (int i = 0; i < groupsNum; i++) {
                    item = new ContactGroup();
                    cur.moveToPosition(i);
                    long id = cur.getLong(cur.getColumnIndex(Groups._ID));
                    item.setId(id);
                    String title = cur.getString(cur.getColumnIndex(Groups.TITLE));
                    item.setGroupName(title);
                    int count = cur.getInt(cur.getColumnIndex(Groups.SUMMARY_COUNT));
                    item.setCount(count);
                    groups.add(item);
                }
                // The cursor is closed but cur stays non-null here, which skips the fallback query
                // below.
                cur.close();
            } else {
                cur.close();
                // Setting cur to null is what makes the fallback block run when the first query
                // returned zero rows.
                cur = null;
            }
        }
        if (cur == null) {
            // Fall back to the local phone-account groups
            final int LOCAL_PHONE_ACCOUNT_GROUPS = 0;
            final int LOCAL_PHONE_ACCOUNT_GROUPS_GROUP_TITLE = 1;
            final int LOCAL_PHONE_ACCOUNT_GROUPS_COUNT = 2;
            final String[] LOCAL_PHONE_ACCOUNT_GROUPS_PROJECTION = new String[] {
                    Groups._ID, Groups.TITLE, "count"
            };
            Uri URI = Uri.parse("content://com.android.contacts.groups/local-groups");
            cur = mContext.getContentResolver().query(URI, LOCAL_PHONE_ACCOUNT_GROUPS_PROJECTION,
                    null, null, null);
            // If the fallback query also returns null, the method returns an empty list.
            if (cur != null) {
                final int groupsNum = cur.getCount();
                for (int i = 0; i < groupsNum; i++) {
                    item = new ContactGroup();
                    cur.moveToPosition(i);
                    item.setId(cur.getLong(LOCAL_PHONE_ACCOUNT_GROUPS));
                    item.setGroupName(cur.getString(LOCAL_PHONE_ACCOUNT_GROUPS_GROUP_TITLE));
                    item.setCount(cur.getInt(LOCAL_PHONE_ACCOUNT_GROUPS_COUNT));
                    groups.add(item);
                }
                cur.close();
            }
        }
        return groups;
    }

    public List<String> getAllKeyWords() {
        return mKeyWordDB.getAll();
    }

    public List<Sms> getAllRecord(long thread_id) {
        try {
            return mSmsDB.getSmsByThread(thread_id);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return null;
    }

    public List<SystemContact> getAllSimContacts() {
        List<SystemContact> contactsList = new ArrayList<SystemContact>();
        // SIM rows are read by the literal column names "number" and "name"; no sort key or id is
        // set on these contacts.
        Cursor c = mSystemContacts.querySimContacts();
        Map<String, String> addressmap = new HashMap<String, String>();
        if (c != null) {// if Cursor has contacts
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    final String address = c.getString(c.getColumnIndex("number"));
                    final String name = c.getString(c.getColumnIndex("name"));
                    // Same dedupe as getAllContacts: the first row for each exact number string
                    // wins.
                    if (!addressmap.containsKey(address)) {
                        SystemContact contact = new SystemContact();
                        contact.setAddress(address);
                        contact.setName(name);
                        contactsList.add(contact);
                        addressmap.put(address, address);
                    }
                }
            }
            c.close();
            addressmap.clear();
        }
        return contactsList;
    }

    /**
     * Private SMS operation, Base operation
     */
    public List<Sms> getAllSms() {
        try {
            return mSmsDB.getAllSms();
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return null;
    }

    /**
     * Private SMS operation
     * 
     * @param address
     * @return List of all SMSs in the thread.
     */
    public List<Sms> getAllSmsByAddress(String address) {
        try {
            return mSmsDB.getSmsByAddress(address);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return null;
    }

    /**
     * System CallLog operation, one entry per number (compared by last eight digits)
     */
    public List<Calllog> getAllSysCallLog() {
        // Returns one entry per number, an empty list when the cursor is null or empty.
        List<Calllog> callLogList = new ArrayList<Calllog>();
        Cursor cursor = mSystemCallLog.queryAllCalls();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    final String number = cursor.getString(cursor
                            .getColumnIndex(CallLog.Calls.NUMBER));
                    int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                    // Any call type other than incoming, outgoing or missed is stored as 1, the
                    // value of CallLog.Calls.INCOMING_TYPE.
                    type = (type == CallLog.Calls.INCOMING_TYPE
                            || type == CallLog.Calls.OUTGOING_TYPE
                            || type == CallLog.Calls.MISSED_TYPE) ? type : 1;
                    // Subscription stays 0 unless the device reports multi-SIM and the cursor has
                    // a "subscription" column.
                    int subscription = 0;
                    if (CommonMethod.isMultiSim()) {
                        if (cursor.getColumnIndex("subscription") > -1) {
                            subscription = cursor.getInt(cursor.getColumnIndex("subscription"));
                        }
                    }
                    // Each row is checked against every entry kept so far by comparing
                    // lastEightDigits results, so two rows with equal results collapse into the
                    // first one read. With n rows this takes up to about n²/2 comparisons.
                    String r_eight = PhoneNumbers.lastEightDigits(number);
                    boolean is_inserted = false;
                    for (int a = 0; a < callLogList.size(); a++) {
                        String current_address = callLogList.get(a).getAddress();
                        String current_eight = PhoneNumbers.lastEightDigits(current_address);
                        if (current_eight.equals(r_eight)) {
                            is_inserted = true;
                            break;
                        }
                    }
                    // The name lookup and date read happen only for rows that are kept, so the
                    // date and type kept for a number come from its first row in cursor order.
                    if (!is_inserted) {
                        final String name = mSystemContacts.resolveName(number);
                        final long date = cursor.getLong(cursor.getColumnIndex(Calls.DATE));
                        Calllog callLogEntity = new Calllog();
                        callLogEntity.setAddress(number);
                        callLogEntity.setDate(date);
                        callLogEntity.setName(name);
                        callLogEntity.setType(type);
                        callLogEntity.setSubscription(subscription);
                        callLogList.add(callLogEntity);
                    }
                }
                // The cursor is closed on both the non-empty and the empty branch.
                cursor.close();
            } else {
                cursor.close();
            }
        }
        return callLogList;
    }

    /**
     * System CallLog operation
     */
    public List<Calllog> getAllSysCallLogByAddress(String address) {
        List<Calllog> callLogList = new ArrayList<Calllog>();
        // No dedupe here: every matching row becomes its own entry, in cursor order.
        Cursor cursor = mSystemCallLog.queryByAddress(address);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    final String number = cursor.getString(cursor
                            .getColumnIndex(CallLog.Calls.NUMBER));
                    int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                    // Unknown call types become INCOMING_TYPE, the same value getAllSysCallLog
                    // stores as the literal 1.
                    type = (type == CallLog.Calls.INCOMING_TYPE
                            || type == CallLog.Calls.OUTGOING_TYPE
                            || type == CallLog.Calls.MISSED_TYPE) ? type
                            : CallLog.Calls.INCOMING_TYPE;
                    int subscription = 0;
                    if (CommonMethod.isMultiSim()) {
                        if (cursor.getColumnIndex("subscription") > -1) {
                            subscription = cursor.getInt(cursor.getColumnIndex("subscription"));
                        }
                    }
                    final String name = mSystemContacts.resolveName(number);
                    final long date = cursor.getLong(cursor.getColumnIndex(Calls.DATE));
                    Calllog callLogEntity = new Calllog();
                    callLogEntity.setAddress(number);
                    callLogEntity.setDate(date);
                    callLogEntity.setName(name);
                    callLogEntity.setType(type);
                    callLogEntity.setSubscription(subscription);
                    callLogList.add(callLogEntity);
                }
                cursor.close();
            } else {
                cursor.close();
            }
        }
        return callLogList;
    }

    public Cursor getAllSysContactsCursor() {
        return mSystemContacts.queryAllContacts();
    }

    /*
     * find system sms by address
     */
    public List<Sms> getAllSysSmsByAddress(String sender_addr) {
        // Each message's address is set from the parameter, not read from the cursor, and the name
        // is looked up again for every row.
        final List<Sms> smsList = new ArrayList<Sms>();
        Sms sms;

        try {
            Cursor cursor = mSystemSms.queryMessagesByAddress(sender_addr);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        sms = new Sms();
                        sms.setAddress(sender_addr);
                        sms.setBody(cursor.getString(cursor.getColumnIndex("body")));
                        NqLog.d("body:"
                                + cursor.getString(cursor.getColumnIndex("body")));
                        sms.setDate(cursor.getLong(cursor.getColumnIndex("date")));
                        sms.setType(cursor.getInt(cursor.getColumnIndex("type")));
                        sms.setName(mSystemContacts.resolveName(sender_addr));
                        if (CommonMethod.isMultiSim()) {
                            // The SIM slot is set only on multi-SIM devices whose cursor has a
                            // "sub_id" column; otherwise the Sms keeps its default subscription.
                            if (cursor.getColumnIndex("sub_id") > -1) {
                                sms.setSubscription(cursor.getInt(cursor.getColumnIndex("sub_id")));
                            }
                        }
                        smsList.add(sms);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            // An exception part-way through returns the messages collected before it, not an empty
            // list.
            e.printStackTrace();
        }

        return smsList;
    }

    /**
     * system sms operation
     * */
    public List<Sms> getAllSystemSmsList() {
        List<Sms> smsList = new ArrayList<Sms>();
        // Each thread row gives one Sms with that row's own address, body, date and type; an empty
        // or null cursor gives an empty list.
        Cursor cursor = mSystemSms.queryThreads();
        if (cursor != null) {
            if (cursor.moveToFirst()) {

                do {
                    Sms sms = new Sms();
                    final String address = cursor.getString(cursor.getColumnIndex("address"));
                    sms.setAddress(address);
                    sms.setBody(cursor.getString(cursor.getColumnIndex("body")));
                    sms.setDate(cursor.getLong(cursor.getColumnIndex("date")));
                    sms.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    sms.setName(mSystemContacts.resolveName(address));
                    if (CommonMethod.isMultiSim()) {
                        if (cursor.getColumnIndex("sub_id") > -1) {
                            sms.setSubscription(cursor.getInt(cursor.getColumnIndex("sub_id")));
                        }
                    }
                    smsList.add(sms);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return smsList;
    }

    /**
     * Private CallLog operation
     */
    public int getCallLogCountByReadType(int type) {
        int ret = -1;
        try {
            // -1 when the store throws; otherwise the number of records whose read flag matches
            // type.
            ret = mCalllogDB.countByRead(type);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return ret;
    }

    /**
     * Count of all calllog records minus the prank calls
     */
    public int getCallRecordCount() {
        // Example: 10 private records with 3 of type 0 gives 7. If queryCallLogCount fails it
        // returns -1, so with 3 prank calls the result is -4.
        return this.queryCallLogCount() - this.getPrankCallCount();
    }

    public Calllog getCalllogByAddress(String address) {
        try {
            return mCalllogDB.findLatestByAddress(address);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return null;
    }

    public List<Calllog> getCalllogByRead(int isRead) {
        try {
            return mCalllogDB.getByRead(isRead);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return null;
    }

    /**
     * Private BlackWhiteList operation
     * 
     * @return count, 0 on error
     */
    public int getContactsCount(int status) {
        try {
            // Returns 0 on error, unlike queryCountByType, which returns -1, and it calls
            // countByType rather than countByStatus.
            return mNqBlackWhiteListDB.countByType(status);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public String getContactsNameByPhone(String phone) {
        return mSystemContacts.resolveName(phone);
    }

    /**
     * Private BlackWhiteList operation
     * 
     * @param address
     * @return return contacts type
     */
    public int getContactsType(String address) {
        try {
            // -1 on error; isInBlackList and isInWhiteList compare against 1 and 0, so an error
            // counts as in neither list.
            return mNqBlackWhiteListDB.getTypeByAddress(address);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return -1;
    }

    public int getContactsType(String number, int rule) {
        try {
            // Same lookup limited to entries with the given rule; the -1 error value matches
            // neither 1 nor 0.
            return mNqBlackWhiteListDB.getTypeByAddressAndRule(number, rule);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return -1;
    }

    public int getCustomizeFilterMode() {
        return mPref.getCustomMode();
    }

    public List<SystemContact> getGroupContacts(String gid) {
        return mSystemContacts.getContactsByGroup(gid);
    }

    public int getKeywordCount() {
        return mKeyWordDB.count();
    }

    public String getLocation(String phone) {
        if (phone == null) {
            return null;
        }
        // The segment store lookup supplies "province", "district" and "operator" values; a null
        // or empty result means no location.
        ContentValues newCv = NumSegmentStore.getInstance(mContext).lookup(phone);
        if ((newCv == null) || (newCv.size() == 0)) {
            return null;
        }
        String province = "";
        String city = "";
        String netType = "";
        StringBuilder locationStrBuilder = new StringBuilder();
        province = newCv.getAsString("province");
        city = newCv.getAsString("district");
        netType = newCv.getAsString("operator");
        // Without province or district the method returns null, even when an operator is known.
        if (TextUtils.isEmpty(province) && TextUtils.isEmpty(city)) {
            return null;
        }
        // Exactly one of province or city present: that one alone starts the string.
        if (!TextUtils.isEmpty(province) && TextUtils.isEmpty(city)) {
            locationStrBuilder.append(province);
        } else if (TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
            locationStrBuilder.append(city);
        } else {
            locationStrBuilder.append(province);
            // When both are present and equal, the city is not repeated, unless it equals the
            // fixed literal compared here, which is written twice. Example: province "P", city
            // "C", operator "X" gives "P C X"; province and city both "P" with no operator gives
            // "P".
            if (!province.equals(city)
                    || city.compareTo("\u5409\u6797") == 0) {
                locationStrBuilder.append(" ");
                locationStrBuilder.append(city);
            }
        }
        // The operator is appended after a space only when it is non-empty.
        if (!TextUtils.isEmpty(netType)) {
            locationStrBuilder.append(" ");
            locationStrBuilder.append(netType);
        }
        return locationStrBuilder.toString();
    }

    public long getNewThreadId() {
        // Next thread id is one above the highest in the private SMS table, for example 41 gives
        // 42.
        return mSmsDB.getMaxThreadId() + 1;
    }

    public int getPrankCallCount() {
        int ret = 0;
        try {
            // Records of type 0 are counted as prank calls; the result is 0 on error, so
            // getCallRecordCount then subtracts nothing.
            ret = mCalllogDB.countByType(0);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return ret;
    }

    public int getSceneMode() {
        return mPref.getSceneMode();
    }

    public List<Sms> getSmsByThreadId(long threadId) {
        try {
            // Makes the same store call as getAllRecord; null on error.
            return mSmsDB.getSmsByThread(threadId);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return null;
    }

    /**
     * Get count of SMSs of a rule type
     */
    public int getSmsCountByType(int ruleType) {
        try {
            return mSmsDB.countByType(ruleType);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return -1;
    }

    public List<Sms> getSmsGroupByThreadId() {
        try {
            // Returns the newest private SMS of each thread, as the store's method name states, or
            // null on error.
            return mSmsDB.getLatestSmsPerThread();
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return null;
    }

    public String getSmsSenderAddress(int recipient_id) {
        try {
            // Reads the system SMS repository, not the private table; null on error.
            return mSystemSms.getAddressByRecipientId(recipient_id);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return null;
    }

    /**
     * get thread id by sms address
     * 
     * @param address
     *            sms address;
     * @return thread id who message belong to, return -1 on error
     */
    public long getSmsThreadIdByAddress(String address) {
        try {
            return mSmsDB.getThreadIdByAddress(address);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return -1;
    }

    public int getUnReadSmsCount(int rule_type) {
        try {
            // Despite the parameter name, the value is passed to countByReadStatus; -1 on error.
            return mSmsDB.countByReadStatus(rule_type);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return -1;
    }

    /**
     * Get all unread Smss
     */
    public List<Sms> getUnreadSms() {
        try {
            // Read status 0 selects the unread messages.
            return mSmsDB.getSmsByReadStatus(0);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return null;
    }

    public String getUserNameInBlackWhiteList(String address) {
        try {
            // Name stored with the address in the private list, or null if the lookup throws.
            return mNqBlackWhiteListDB.getNameByAddress(address);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return null;
    }

    public int insertBlackWhiteList(List<BlackWhiteList> data) {
        // Returns -1 for a null list; otherwise the number of items whose insert succeeded, for
        // example 2 when one of three fails.
        int k = -1;
        if (data != null) {
            k = 0;
            for (BlackWhiteList item : data) {
                if (insertBlackWhiteList(item)) {
                    k++;
                }
            }
        }
        return k;
    }

    public boolean insertBlackWhiteList(BlackWhiteList data) {
        if (data == null) {
            return false;
        } else {
            // Type 1 means blacklist; any other type is handled as whitelist. An existing entry is
            // removed first only when the address already has the same type, so re-adding an
            // address replaces it instead of duplicating it.
            if (1 == data.getType()) {
                if (isInBlackList(data.getAddress())) {
                    deleteOneBlackWhiteList(data.getAddress());
                }
            } else {
                if (isInWhiteList(data.getAddress())) {
                    deleteOneBlackWhiteList(data.getAddress());
                }
            }
            String username = "", sysName = "";
            // A supplied name is used as given; only when it is null or empty is the system
            // contact name looked up. Example: empty name and contact "Ann" stores "Ann"; empty
            // name and no contact stores "".
            if (TextUtils.isEmpty(data.getName())) {
                sysName = getContactsNameByPhone(data.getAddress());
            } else {
                username = data.getName();
            }
            if (!TextUtils.isEmpty(sysName)) {
                username = sysName;
            }
            return insertBlackWhiteList(data.getAddress(), username, data.getType(), data.getRule());
        }
    }

    /**
     * Private BlackWhiteList operation
     * 
     * @return the flag of insert status
     */
    public boolean insertBlackWhiteList(String address, String userName, int type, int rule) {
        try {
            // The store's insert takes the name before the address; only a positive row id counts
            // as success, and exceptions give false.
            if (mNqBlackWhiteListDB.insert(userName, address, type, rule) > 0) {
                return true;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return false;
    }

    public long insertKeyword(String k) {
        // Not wrapped in try, so store exceptions reach the caller.
        return mKeyWordDB.insert(k);
    }

    /**
     * Private CallLog operation
     * 
     * @param calllog
     * @return ID of just inserted calllog
     */
    public long insertOneCallLogRecord(Calllog calllog) {
        try {
            // Returns the new row id, or -1 if the store throws.
            return mCalllogDB.insert(calllog);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return -1;
    }

    /**
     * Private SMS operation
     * 
     * @param sms
     *            Insert a SMS record
     */
    public long insertOneSmsRecord(Sms sms) {
        try {
            // Returns the new row id, or -1 if the store throws.
            return mSmsDB.insertSms(sms);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return -1;
    }

    /**
     * System SMS Provider operation
     * 
     * @return uri
     */
    public Uri insertOneSysSms(final Sms sms) {
        final Uri insertUri;
        try {
            // A null return means the insert threw; restoreOneSms relies on this to keep the
            // private copy.
            insertUri = mSystemSms.insertSms(sms);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
            return null;
        }
        return insertUri;
    }

    public long insertPublicBlackWhiteContact(BlackWhiteList data) {
        try {
            // Adds data to the public list store; -1 if that store throws.
            return mPublicBlackWhiteListDB.insertEntry(data);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
            return -1;
        }
    }

	public boolean isInBlackList(String address) {
		// True only for type 1; an address that is missing or whose lookup fails gives -1 and
		// returns false.
		return getContactsType(address) == 1;
	}

	/**
     * Check whether address is in the blacklist for the rule.
     */
    public boolean isInBlackListByRule(String address, int rule) {
        return getContactsType(address, rule) == 1;
    }

    /**
     * Private BlackWhiteList operation
     */
    public boolean isInBlackWhiteList(String address) {
        try {
            // Any id above -1 counts as present, whatever the entry's type.
            if (mNqBlackWhiteListDB.getIdByAddress(address) > -1) {
                return true;
            }
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return false;
    }

    public boolean isInPublicBlackList(String address) {
        try {
            // List code 3 is passed for the public blacklist; exceptions give false.
            return mPublicBlackWhiteListDB.isListed(address, 3);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isInPublicWhiteList(String address) {
        try {
            // List code 2 is passed for the public whitelist; exceptions give false.
            return mPublicBlackWhiteListDB.isListed(address, 2);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isInSysContacts(String address) {
        return mSystemContacts.isInContacts(address);
    }

	public boolean isInWhiteList(String address) {
		// True only for type 0.
		return getContactsType(address) == 0;
	}

	public boolean isKeywordExist(String keyword) {
		return mKeyWordDB.containsKeyWord(keyword);
	}

	public boolean isNumberInOutgoingCalllog(String number) {
		return mSystemCallLog.hasOutgoingCallTo(number);
	}

    /**
     * If the address is not in the system contacts
     */
    public boolean isStrangeAddress(String address) {
        // Starts as strange, so an exception in the contacts check also reports the address as
        // strange.
        boolean strange = true;
        try {
            if (isInSysContacts(address)) {
                strange = false;
            }
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return strange;
    }

    /**
     * Count of all private calllog records
     */
    public int queryCallLogCount() {
        try {
            // -1 on error, which getCallRecordCount passes straight into its subtraction.
            return (mCalllogDB.countAll());
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return -1;
    }

    /**
     * Private BlackWhiteList operation
     * 
     * @return total entries of the type
     */
    public int queryCountByType(int status) {
        try {
            // Uses countByStatus, a different store method from the countByType call in
            // getContactsCount.
            return mNqBlackWhiteListDB.countByStatus(status);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return -1;
    }

    public int queryNoReadCountForThreadId(long thread_id) {
        try {
            // Unread messages in one private thread; -1 on error.
            return mSmsDB.countUnreadInThread(thread_id);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return -1;
    }

    public int querySmsCount() {
        try {
            // Total private SMS records; -1 on error.
            return mSmsDB.countAll();
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return -1;
    }

    public void resotreOneCallLog(Calllog calllog) {
        ContentValues values = new ContentValues();
        String number = calllog.getAddress();
        // The literal "unknown" is written back as an empty number; a null address throws here.
        values.put(CallLog.Calls.NUMBER, number.equals("unknown") ? "" : number);
        values.put(CallLog.Calls.TYPE,
                calllog.getType() == 0 ? CallLog.Calls.MISSED_TYPE
                        : calllog.getType());
        // NEW 0 and DURATION 0 insert the call as already seen and with no talk time.
        values.put(CallLog.Calls.NEW, 0);
        values.put(CallLog.Calls.DURATION, 0);
        values.put(CallLog.Calls.DATE, calllog.getDate());
        // This insert is outside the try, so an exception from it skips the delete and keeps the
        // private record.
        mSystemCallLog.insertCallLog(values);

        try {
            mCalllogDB.deleteById(calllog.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the last Sms passed to restoreOneSms; shared by all callers because it is static.
     */
    public static Sms mRestoreSMS;

    public void restoreOneSms(Sms sms) {
        try {
            mRestoreSMS = sms;
            NqLog.e("sms","restoreOneSms address="+ mRestoreSMS.getAddress() + "\n body=" +mRestoreSMS.getBody() + "\ndate="+mRestoreSMS.getDate());

            // The private copy is deleted only when the system insert returns a Uri; if
            // insertOneSysSms returns null, the message stays in the private table.
            if (insertOneSysSms(sms) != null) {
                mSmsDB.deleteById(sms.getId());
            }
            NqLog.e("sms","restoreOneSms return");
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
    }

    /**
     * Set the customize mode for filter.
     */
    public void setCustomizeFilterMode(int mode) {
        // Stored through the preference object and read back by getCustomizeFilterMode.
        mPref.setCustomMode(mode);
    }

    /**
     * Set the scene mode for filter.
     */
    public void setSceneMode(int mode) {
        // Stored through the preference object and read back by getSceneMode.
        mPref.setSceneMode(mode);
    }

    /**
     * Private CallLog operation
     */
    public int updateAllCallLog2Read() {
        try {
            // Marks every private call record read; -1 on error.
            return mCalllogDB.markAllRead();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int updateAllSms2Read() {
        try {
            // Marks every private SMS read; -1 on error.
            return mSmsDB.markAllRead();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Private BlackWhiteList operation
     * 
     * @return the flag of update status
     */
    public long updateOneBlackWhiteRecord(int id, String userName, String address, int type) {
        try {
            // The store's update takes (id, userName, type, address), not this method's parameter
            // order.
            return mNqBlackWhiteListDB.update(id, userName, type, address);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return -1;
    }

    /**
     * Private CallLog operation
     * 
     * @param calllog
     * @return update count
     */
    public int updateOneCalllog(Calllog calllog) {
        try {
            // Returns the number of updated rows, or -1 if the store throws.
            return mCalllogDB.update(calllog);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return -1;
    }

    /**
     * Update 'isRead' of CallLog
     */
    public int updateOneCalllogStatus(int calllogId, int isRead) {
        try {
            // The store takes the read flag before the id, the reverse of this method's
            // parameters.
            return mCalllogDB.updateReadById(isRead, calllogId);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return -1;
    }

    public int updateOneSmsReadStatus(int sms_id, int status) {
        try {
            // The status goes first and the id second, as in updateOneCalllogStatus.
            return mSmsDB.updateReadStatus(status, sms_id);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return -1;
    }

    public int updateOneThreadReadStatus(int status, long thread_id) {
        try {
            // Sets the read status of every private SMS in the thread; -1 on error.
            return mSmsDB.updateReadByThread(status, thread_id);
        } catch (Exception e) {
            NqLog.e(TAG, e.toString());
        }
        return -1;
    }
}
