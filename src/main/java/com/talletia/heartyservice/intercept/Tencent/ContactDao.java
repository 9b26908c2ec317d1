package com.talletia.heartyservice.intercept.Tencent;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.common.restoredata.RestoreDataModel;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import pelmelix.common.module.aresengine.IContactDao;

/**
 * Reads and writes black- and whitelist rows through the intercept content provider. Rows are
 * keyed by number, type (TYPE_BLACK or TYPE_WHITE) and simid (0 or 1 per slot, -1 on single-SIM
 * devices). Changes schedule a delayed backup.
 */
public class ContactDao implements IContactDao<Contact> {
	private static final String TAG = "ContactDao";
	public static final int TYPE_BLACK = 0;
	public static final int TYPE_WHITE = 1;
	private String tableName = "contactlist";


	private static ContactDao sInstance = null;

	/**
	 * Created on the first call. The first caller's thread also supplies mHandler's Looper.
	 */
	public static ContactDao getInstance() {
		if (sInstance == null) {
			sInstance = new ContactDao();
		}
		return sInstance;
	}

	/**
	 * 根据联系人id删除联系人
	 * 
	 * @param id
	 *            联系人id
	 * @return delete result
	 */
	private boolean deleteByID(int id) {
		boolean result = false;

		int i = -1;
		try {
			ContentResolver contentResolver = HeartyServiceApp.getDefault().getContentResolver();
			Uri uri = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/contact");
			i = contentResolver.delete(uri, "id=?", new String[] { id + "" });

		} catch (Exception e) {
			Log.i(TAG, "deleteByID failed! " + e.toString());
		}
		// ContentResolver.delete returns the number of rows removed, so the result is true even
		// when no row matched. It is false only when the delete threw.
		if (i == -1) {
			result = false;
		}
		else {
			result = true;
		}

		return result;
	}

	/**
	 *  对外的删除方法，可供黑白名单同时使用
	 * @param num 电话
	 * @param type 黑名单使用TYPE_BLACK 白名单使用TYPE_WHITE
	 * @param simid 手机卡id 非双卡使用-1
	 * @return deleate result
	 */
	public boolean deleteByPhoneAndTypeAndSimid(String num, int type, int simid) {
		Log.e(TAG, "ContactDao deleteByPhoneAndType");
		boolean result = false;
		int i = -1;
		try {
			ContentResolver contentResolver = HeartyServiceApp.getDefault().getContentResolver();
			Uri uri = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/contact");
			i = contentResolver.delete(uri, "number" + PhoneNumberUtil.getSQLEqual(num)
					+ " and type=? AND simid=?",
					new String[] { PhoneNumberUtil.getSQLEqualarg(num), type + "", simid + "" });
			mHandler.sendMessage(mHandler.obtainMessage(MSG_BACK_UP_PRE));
		} catch (Exception e) {
			Log.i(TAG, "deleteByPhoneAndType failed! " + e.toString());
		}
		if (i == -1) {
			result = false;
		}
		else {
			result = true;
		}

		return result;
	}

	
	/**
	 * get the special type of contact in special simslot from the database table
	 * 
	 * @param type
	 *            ,TYPE_BLACK,TYPE_WHITE
	 * @param simid
	 *            trigger of simslot, 0 simslot1, 1 simslot2 -1 no dual simslot
	 * @return special Contact list
	 */
	public synchronized List<Contact> getAll(int type, int simid) {
		Log.i(TAG, "getAll____type=" + type+"___simid="+simid);
		// Collections.emptyList() is immutable and is returned when the cursor is null or the
		// query fails, so callers must not add to the result.
		List<Contact> list = Collections.emptyList();
		Cursor cursor = null;
		try {
			ContentResolver contentResolver = HeartyServiceApp.getDefault().getContentResolver();
			Uri uri = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/contact");

			cursor = contentResolver.query(uri, null, "type=? AND simid=?", new String[] { type + "", simid + "" },
					null);
			if (cursor != null) {
				list = ContactUtil.getContactsFromCursor(cursor);
			}
			Log.i(TAG, "getAll() list.size=" + list.size());
		} catch (Exception e) {
			Log.i(TAG, "getAll() query failed! " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	/**
	 * Get all the contacts from the special simslot in the database
	 * 
	 * @param simid
	 *            trigger of simslot, 0 simslot1, 1 simslot2 -1 no dual simslot
	 * @return all the contacts from the simslot
	 */
	public synchronized List<Contact> getAll(int simid) {
		List<Contact> list = Collections.emptyList();
		Cursor cursor = null;
		try {
			ContentResolver contentResolver = HeartyServiceApp.getDefault().getContentResolver();
			Uri uri = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/contact");

			cursor = contentResolver.query(uri, null, "simid=?", new String[] { simid + "" }, null);
			if (cursor != null) {
				list = ContactUtil.getContactsFromCursor(cursor);
			}
			Log.i(TAG, "getAll() list.size=" + list.size());
		} catch (Exception e) {
			Log.i(TAG, "getAll() query failed! " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	/**
	 * Return all the blacklist and whitelist contacts  from the database
	 * 
	 * @return black and white list contacts
	 */
	public synchronized List<Contact> getAll() {
		if (mType != -1) {
			return getAll(mType, mSimid);
		}
		List<Contact> list = Collections.emptyList();
		Cursor cursor = null;
		try {
			ContentResolver contentResolver = HeartyServiceApp.getDefault().getContentResolver();
			Uri uri = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/contact");

			cursor = contentResolver.query(uri, null, null, null, null);
			if (cursor != null) {
				list = ContactUtil.getContactsFromCursor(cursor);
			}
			Log.i(TAG, "getAll() list.size=" + list.size());
		} catch (Exception e) {
			Log.i(TAG, "getAll() query failed! " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	public boolean insert(Contact contact) {
		Log.i(TAG, "insert___type=" + contact.type+"___simid="+contact.simid);

		boolean result = false;
		if (contact != null) {
			// An empty name is filled by a lookup on the number. It stays empty if the lookup
			// returns nothing.
			if (TextUtils.isEmpty(contact.name)) {
				String name = StandardInterfaceUtils.getNumberName(contact.phonenum);// 接口返回姓名;
				if (!TextUtils.isEmpty(name)) {
					contact.name = name;
				}
			}
			ContentResolver contentResolver = HeartyServiceApp.getDefault().getContentResolver();
			ContentValues values = ContactUtil.generateContentValues(contact);
			Uri insertUri = null;
			try {
				insertUri = contentResolver.insert(Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/contact"), values);
				// A backup is scheduled only when the insert did not throw. The result is true
				// only when the provider returned a Uri.
				mHandler.sendMessage(mHandler.obtainMessage(MSG_BACK_UP_PRE));
			} catch (Exception e) {
				Log.i(TAG, "insert failed!" + e.toString());
			}
			if (insertUri != null) {
				result = true;
			}
		}
		return result;
	}

	public int update(Contact contact) {
		Log.i(TAG, "update___type=" + contact.type+"___simid="+contact.simid);
		int result = -1;
		ContentResolver contentResolver = HeartyServiceApp.getDefault().getContentResolver();

		ContentValues values = ContactUtil.generateContentValues(contact);

		try {
			// Matches number, type and simid, so only this contact's row is written. Returns the
			// updated row count, or -1 if the update threw.
			String where = "number" + PhoneNumberUtil.getSQLEqual(contact.phonenum) + " and type=? AND simid=?";
			result = contentResolver.update(Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/contact"), values, where,
					new String[] { PhoneNumberUtil.getSQLEqualarg(contact.phonenum), contact.type + "", contact.simid + "" });

		} catch (Exception e) {
			Log.i(TAG, "update failed!" + e.toString());
		}
		return result;
	}

	public int getWhiteListCount(int simid) {
		return getCount(ContactDao.TYPE_WHITE, simid);

	}

	public int getBlackListCount(int simid) {
		return getCount(ContactDao.TYPE_BLACK, simid);
	}

	private int getCount(int type, int simid) {
		int count = 0;
		Cursor cursor = null;
		try {
			ContentResolver contentResolver = HeartyServiceApp.getDefault().getContentResolver();
			Uri uri = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/contact");

			cursor = contentResolver.query(uri, null, "type=? AND simid=?", new String[] { type + "", simid + "" },
					null);

			if (cursor != null) {
				// Stays 0 when the cursor is null or the query fails.
				count = cursor.getCount();
			}
			Log.i(TAG, "getCount() =" + count);
		} catch (Exception e) {
			Log.i(TAG, "getCount() query failed! " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return count;
	}

	private Contact getByNumber(String number, int type, int simid) {
		Contact contact = null;
		if (null == number) {
			return contact;
		}
		Cursor cursor = null;
		try {
			ContentResolver contentResolver = HeartyServiceApp.getDefault().getContentResolver();
			Uri uri = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/contact");

			cursor = contentResolver.query(uri, null,
					"type=? AND simid=? AND number" + PhoneNumberUtil.getSQLEqual(number),
					new String[] { type + "", simid + "", PhoneNumberUtil.getSQLEqualarg(number) }, null);
			if (cursor != null) {
				contact = ContactUtil.getContactFromCursor(cursor);
			}
		} catch (Exception e) {
			Log.i(TAG, "getByNumber() query failed! " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return contact;
	}

	private Contact getByNumberLike(String number, int type, int simid) {
		Contact contact = null;
		if (null == number) {
			return contact;
		}
		Cursor cursor = null;
		try {
			ContentResolver contentResolver = HeartyServiceApp.getDefault().getContentResolver();
			Uri uri = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/contact");

			// The number is used as a LIKE pattern as given, so % and _ in it match any
			// characters.
			cursor = contentResolver.query(uri, null, "type=? AND simid=? AND number LIKE ?",
					new String[] { type + "", simid + "", number + "" }, null);
			if (cursor != null) {
				contact = ContactUtil.getContactFromCursor(cursor);
			}
		} catch (Exception e) {
			Log.i(TAG, "getByNumber() query failed! " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return contact;
	}

	public boolean contains(String telephone, int type, int simid)// 根据电话号码判断该联系人是否存在
	{
		// A null number finds no row, so this returns false.
		Contact contact = getByNumber(telephone, type, simid);
		return contact != null;
	}

	public boolean delete(Contact entity) {
		Log.i(TAG, "ContactDao delete(Contact entity)_____simid=" + entity.simid + "____type=" + entity.type);
		boolean result = false;
		result = deleteByID(entity.id);
		if (result) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_BACK_UP_PRE));
		}
		return result;
	}

	public boolean delete(List<Contact> entities) {
		Log.e(TAG, "delete(List<Contact> entities");
		boolean result = false;

		// An empty list returns true without querying but still schedules a backup. The delete
		// below is not inside a try, so provider exceptions reach the caller.
		if (entities.size() > 0) {
			// One placeholder per contact. For example, ids 4, 7, 9 give "id IN (?,?,?)" with args
			// {"4","7","9"}.
			StringBuffer sql_where = new StringBuffer();
			sql_where.append("id IN (");
			String[] args = new String[entities.size()];
			for (int i = 0; i < entities.size(); i++) {
				Contact contact = entities.get(i);
				args[i] = contact.id + "";
				sql_where.append("?,");
			}
			// Drops the trailing comma left by the loop.
			sql_where.deleteCharAt(sql_where.length() - 1);
			sql_where.append(")");

			ContentResolver contentResolver = HeartyServiceApp.getDefault().getContentResolver();
			Uri uri = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/contact");
			int i = contentResolver.delete(uri, sql_where.toString(), args);
			if (i != -1) {
				result = true;
			}
		}
		else {
			result = true;
		}
		mHandler.sendMessage(mHandler.obtainMessage(MSG_BACK_UP_PRE));
		return result;
	}

	/**
	 * Drops the last two characters, e.g. "abc12" gives "abc". Input shorter than two characters
	 * throws StringIndexOutOfBoundsException.
	 */
	public static String getBlackListName(String inputtext) {
		return inputtext.substring(0, inputtext.length() - 2);
	}

	public ContactDao() {
	}

	/**
	 * A DAO bound to one list (TYPE_BLACK or TYPE_WHITE) on one SIM slot; getAll, getName,
	 * getCount and contains(String) then act on that list only.
	 */
	public ContactDao(int type, int simid) {
		mType = type;
		mSimid = simid;
	}

	/**
	 * -1 for the unbound instance of getInstance().
	 */
	private int mType = -1;
	private int mSimid = -1;

	public String getName(String number) {
		Contact contact = getByNumber(number, mType, mSimid);
		return contact == null ? null : contact.name;
	}

	public int getCount() {
		return getCount(mType, mSimid);
	}

	public boolean contains(String telephone) {
		return contains(telephone, mType, mSimid);
	}

	/**
	 * Reloads the cached black (TYPE_BLACK) or white (TYPE_WHITE) list of both SIM caches.
	 */
	public static void reloadCacheList(int type) {
		if (type == TYPE_BLACK) {
			ContactCache.getInstance().loadBlackListCache();
			ContactCache2.getInstance().loadBlackListCache();
		} else {
			ContactCache.getInstance().loadWhiteListCache();
			ContactCache2.getInstance().loadWhiteListCache();
		}
	}

	/**
	 * put into blacklist table
	 * 
	 * @param num,
	 *            phone number
	 * @param rule,
	 *            black and white rule
	 * @return true: success false: failed
	 */
	public boolean addToBlackList(String num, String name, int rule) {
		Log.i(TAG, "addToBlackList (String num, String name, int rule)");
		boolean ret = false;
		// Removing the number from the whitelist first keeps it off both lists. Each slot is
		// deleted before insert, so a repeated add leaves a single row.
		removeFromWhiteList(num);
		if (!SimManager.getInstance().isMultiSim()) {
			deleteFromList(0, num, -1);
			ret = addToList(0, num, name, rule, -1);
		}
		else {
			boolean ret1 = deleteFromList(0, num, 0);
			boolean ret2 = addToList(0, num, name, rule, 0);
			boolean ret3 = deleteFromList(0, num, 1);
			boolean ret4 = addToList(0, num, name, rule, 1);
			Log.i(TAG, "(" + ret1 + "," + ret2 + "," + ret3 + "," + ret4 + ")");
			// Succeeds if the insert worked on either slot.
			ret = ((ret2 || ret4)) ? true : false;
		}

		Log.i(TAG, "return " + ret);
		return ret;
	}

	/**
	 * put into whitelist table
	 * 
	 * @param num,
	 *            phone number
	 * @param name,
	 *            the name in the contact
	 * @return true: success false: failed
	 */
	public boolean addToWhiteList(String num, String name) {
		boolean ret = false;
		// Same order as addToBlackList. Rule 0 leaves both call and SMS flags off.
		removeFromBlackList(num);
		if (!SimManager.getInstance().isMultiSim()) {
			deleteFromList(1, num, -1);
			ret = addToList(1, num, name, 0, -1);
		}
		else {
			// dual sim
			deleteFromList(1, num, 0);
			boolean ret0 = addToList(1, num, name, 0, 0);
			deleteFromList(1, num, 1);
			boolean ret1 = addToList(1, num, name, 0, 1);
			ret = ((ret0 || ret1)) ? true : false;
		}
		return ret;
	}

	public boolean removeFromBlackList(String num) {
		boolean ret = false;
		if (!SimManager.getInstance().isMultiSim()) {
			ret = deleteFromList(0, num, -1);
		}
		else {
			boolean ret0 = deleteFromList(0, num, 0);

			boolean ret1 = deleteFromList(0, num, 1);
			// deleteFromList returns false only for an empty number and otherwise returns true or
			// throws, so ret is true for any non-empty number.
			ret = ((ret0 || ret1)) ? true : false;
		}
		return ret;
	}

	public boolean removeFromWhiteList(String num) {
		boolean ret = false;
		if (!SimManager.getInstance().isMultiSim()) {
			ret = deleteFromList(1, num, -1);
		}
		else {
			boolean ret0 = deleteFromList(1, num, 0);
			boolean ret1 = deleteFromList(1, num, 1);
			ret = ((ret0 || ret1)) ? true : false;
		}
		return ret;
	}

	/**
	 * judge the num is in the whitelist
	 * 
	 * @param num
	 *            phone number
	 * @param simid
	 *            trigger of simslot, 0 simslot1, 1 simslot2 -1 no dual simslot
	 * 
	 */
	public static boolean isInWhiteList(String num, int simid) {
		return isInList(TYPE_WHITE, num, simid);
	}

	/**
	 * judge the num is in the blacklist
	 * 
	 * @param num
	 *            phone number
	 * @param simid
	 *            trigger of simslot, 0 simslot1, 1 simslot2 -1 no dual simslot
	 * 
	 */
	public static boolean isInBlackList(String num, int simid) {
		return isInList(TYPE_BLACK, num, simid);
	}

	/**
	 * judge whether the phone number is in the list of the given type
	 * 
	 * @param type,
	 *            TYPE_BLACK, TYPE_WHITE
	 * @param telephone
	 *            ,phone number
	 * @param simid
	 *            0,1,-1
	 * @return true: in the list False: not in the list or query failed
	 */
	public static boolean isInList(int type, String telephone, int simid)
	// according to the phone number to judge whether the contact is exist
	{
		boolean isSucc = false;
		Cursor cursor = null;
		try {
			ContentResolver contentResolver = HeartyServiceApp.getDefault().getContentResolver();
			// Arguments are listed in the same order as the clauses: number, then type, then
			// simid. Returns false on a null cursor or a failed query.
			String where = "number" + PhoneNumberUtil.getSQLEqual(telephone) + " and type=? AND simid=?";
			cursor = contentResolver.query(Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/contact"),
					null, where, new String[] { PhoneNumberUtil.getSQLEqualarg(telephone), type + "", simid + "" },
					null);
			if (null == cursor) {
				return false;
			}

			int count = cursor.getCount();
			if (count > 0) {
				isSucc = true;
			}
		} catch (Exception e) {
			Log.i(TAG, "isInList query failed! " + e.toString());
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return isSucc;
	}

	/**
	 * delete the contact in specific table based on the type
	 * 
	 * @param type
	 *            TYPE_BLACK, TYPE_WHITE
	 * @param telephone
	 *            phone number
	 * @param simid
	 *            trigger of simslot, 0 simslot1, 1 simslot2 -1 no dual simslot
	 * @return successtrue: failed: false;
	 */
	public static boolean deleteFromList(int type, String telephone, int simid)
	{
		boolean result = false;
		// A null or empty number deletes nothing, returns false and schedules no backup. The
		// delete is not caught, so provider exceptions reach the caller.
		if (!TextUtils.isEmpty(telephone)) {
			ContentResolver contentResolver = HeartyServiceApp.getDefault().getContentResolver();
			String where = "number" + PhoneNumberUtil.getSQLEqual(telephone) + " and type=? AND simid=?";
			int i = contentResolver.delete(Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/contact"),
					where, new String[] { PhoneNumberUtil.getSQLEqualarg(telephone), type + "", simid + "" });
			// The method is static, so the backup is scheduled through the singleton's handler.
			getInstance().mHandler.sendMessage(getInstance().mHandler.obtainMessage(MSG_BACK_UP_PRE));
			result = i == -1 ? false : true;
		}
		return result;
	}

	/**
	 * put the contact into specific database based on type
	 * 
	 * @param type,
	 *            TYPE_BLACK, TYPE_WHITE
	 * @param telephone
	 *            ,phone number
	 * @param name
	 *            the name in the contact
	 * @param rule
	 *            block the sms or call or sms and call from the blacklist
	 * @return true: success False: failed
	 */

	public static boolean addToList(int type, String telephone, String name, int rule, int simid) {
		boolean result = false;
		Log.i(TAG, "addToList");
		// A null or empty number inserts nothing and returns false.
		if (!TextUtils.isEmpty(telephone)) {
			Contact oper = new Contact();
			oper.type = type;
			oper.phonenum = telephone;
			oper.name = name;
			// bit 2 blocks calls, bit 1 blocks SMS
			oper.enableForCalling = ((rule & 2) != 0);
			oper.enableForSMS = ((rule & 1) != 0);
			oper.simid = simid;
			result = DaoCreator.createContactDao().insert(oper);
		}
		return result;
	}

	/**
	 * Key for the i-th backup record, e.g. 0 gives "black_white_key_list_0". backupAll and
	 * restoreAll must share this prefix.
	 */
	private String getContactKey(int i) {
		return "black_white_key_list_" + i;
	}

	/**
	 * Backup record format is name:number:type:simid, with a null name written as empty. For
	 * example, "Ann", "12345", type 0, simid 1 gives "Ann:12345:0:1". restoreAll splits on ':',
	 * takes the last three fields as number, type and simid and joins the rest back into the name
	 * (which may hold ':'), and it compares whole strings to skip duplicates, so the format must
	 * be identical on both sides.
	 */
	private String getContactStr(Contact contact) {
		String contact_str = (contact.name == null ? "" : contact.name) + ":" + contact.phonenum + ":" + contact.type
				+ ":" + contact.simid;
		return contact_str;
	}

	private static final int MSG_BACK_UP_PRE = 0;
	private static final int MSG_BACK_UP = 1;
	/**
	 * Debounces backups. Each MSG_BACK_UP_PRE cancels any pending MSG_BACK_UP and schedules a new
	 * one 2000 ms later, so a burst of edits writes one backup 2 s after the last edit. The
	 * handler binds to the Looper of the thread that constructs this instance, so that thread must
	 * have one.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_BACK_UP_PRE:
				removeMessages(MSG_BACK_UP);
				sendMessageDelayed(obtainMessage(MSG_BACK_UP), 2000);
				break;
			case MSG_BACK_UP:
				backupAll();
			default:
				break;
			}
		}
	};

	public void restoreAll() {
		Log.i(TAG, "restoreAll");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "restoreAll   run");
				int count = 0;// 获取list的个数
				File fileCount = new File(RestoreDataModel.getInstance().getRestoreDir(),
						"intercept_black_white_list_count.xml");
				List<String> keyListCount = new ArrayList<String>();
				keyListCount.add("black_white_key_list_count");
				HashMap<String, String> hmcount = RestoreDataModel.getInstance().readXmlAttr(fileCount, keyListCount);

				if (hmcount != null) {
					try {
						// A missing or unparsable count leaves count at 0, so nothing is restored.
						count = Integer.valueOf(hmcount.get("black_white_key_list_count"));
					} catch (Exception e) {
						Log.i(TAG, "read size failed!");
					}
				}
				// 获取各条变量
				if (count > 0) {
					File file = new File(RestoreDataModel.getInstance().getRestoreDir(),
							"intercept_black_white_list.xml");
					List<String> keyList = new ArrayList<String>();
					for (int i = 0; i < count; i++) {
						keyList.add(getContactKey(i));
					}
					HashMap<String, String> hm = RestoreDataModel.getInstance().readXmlAttr(file, keyList);
					if (hm != null) {
						ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
						HashSet<String> currentSet = new HashSet<String>();
						List<Contact> contactlist = getAll();
						int num = contactlist.size();
						if (num > 0) {
							for (int i = 0; i < num; i++) {
								Contact contact = contactlist.get(i);
								String contact_str = getContactStr(contact);// 获取动态组装字符串
								currentSet.add(contact_str);
							}
						}
						// Keys are read as black_white_key_list_0 up to hm.size()-1, which relies
						// on backupAll numbering keys from 0 without gaps. currentSet holds the
						// present rows and each restored string, so neither an existing row nor a
						// repeated backup entry is inserted twice.
						for (int i = 0; i < hm.size(); i++) {
							String contact_array = hm.get(getContactKey(i));// 组装字符串
							// On a single-SIM device the stored simid is replaced with -1 before
							// the duplicate check. For example, "Bob:555:1:0" becomes
							// "Bob:555:1:-1", so entries backed up on a dual-SIM device match the
							// -1 rows stored here.
							if (!SimManager.getInstance().isMultiSim()) {
								// replace the stored simid with -1
								contact_array = contact_array.substring(0, contact_array.lastIndexOf(':') + 1) + "-1";
							}
							Log.i(TAG, "contact_array[" + i + "]=" + contact_array);
							if (!currentSet.contains(contact_array)) {
								currentSet.add(contact_array);
								String[] strs = contact_array.split(":", -1);
								int n = strs.length;
								String name = TextUtils.join(":", Arrays.copyOfRange(strs, 0, n - 3));
								Contact contact = new Contact(name, strs[n - 3], Integer.valueOf(strs[n - 2]),
										Integer.valueOf(strs[n - 1]));
								Uri rawContactUri = Uri
										.parse("content://com.talletia.heartyservice.zteintercept.provider/contact");
								ContentValues values = ContactUtil.generateContentValues(contact);
								ContentProviderOperation.Builder builder = ContentProviderOperation
										.newInsert(rawContactUri);
								builder.withValues(values);
								ContentProviderOperation operation = builder.build();
								operationList.add(operation);
							}
						}
						ContentResolver resolver = HeartyServiceApp.getDefault().getContentResolver();
						try {
							// All inserts go in one batch; if it throws, the failure is only
							// logged.
							resolver.applyBatch("com.talletia.heartyservice.zteintercept.provider", operationList);
						} catch (Exception e) {
							Log.i(TAG, "restoreAll failed!" + e.toString());
						}
					}
				}

				// Runs whether or not anything was restored, rewriting the backup files from the
				// merged table.
				backupAll();
			}
		}).start();
	}

	public void backupAll() {
		Log.i(TAG, "backupAll");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "backupAll___run");
				List<Contact> contactlist = getAll();
				int num = contactlist.size();
				// An empty table writes nothing, so the previous backup files stay as they were.
				// The count file is written first; restoreAll reads it to know how many keys to
				// request.
				if (num > 0) {
					// 备份size
					HashMap<String, String> hmcount = new HashMap<String, String>();
					hmcount.put("black_white_key_list_count", num + "");
					File fileCount = new File(RestoreDataModel.getInstance().getBackupDir(),
							"intercept_black_white_list_count.xml");
					RestoreDataModel.getInstance().backupData(fileCount, hmcount);
					// 备份数据
					HashMap<String, String> hm = new HashMap<String, String>();
					for (int i = 0; i < num; i++) {
						Contact contact = contactlist.get(i);
						String contact_str = getContactStr(contact);// 获取动态组装字符串
						hm.put(getContactKey(i), contact_str);
					}
					File file = new File(RestoreDataModel.getInstance().getBackupDir(),
							"intercept_black_white_list.xml");
					RestoreDataModel.getInstance().backupData(file, hm);
				}
			}
		}).start();
	}
}
