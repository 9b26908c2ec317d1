/*
 * Manages the local SQLite database behind a privacy space: hidden files and folders, hidden SMS,
 * call logs, call recordings, contacts, password records and a single-row key store in publicinfo.
 * Text that identifies people is encrypted per row with a fresh AES key from PrivacyHelper, and
 * that key is RSA-wrapped with PrivacyFacade's public key into the cl column. The ac column is
 * left readable and serves as the lookup key for per-number searches. Recover methods decrypt a
 * row, write it back to the system SMS, call log or contacts providers, and only then delete the
 * private copy. Static lock objects serialize check-then-insert sequences, while the cached
 * handled ids, key-pair flag and password sign are instance state kept in step with publicinfo.
 */
package com.talletia.heartyservice.privacy;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Identity;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.Telephony;
import android.telecom.CallerInfo;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.comp.CallLogComp;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.FolderInfo;
import com.talletia.heartyservice.common.porting.PortConnection;
import com.talletia.heartyservice.common.utils.DesUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.indicator.HSNotificationManager;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Extends SQLiteOpenHelper so onCreate or onUpgrade runs on the first open of privacy.db; public
 * methods open the database lazily through getReadableDatabase or getWritableDatabase, and most
 * catch exceptions, log them and fall back to false, null, -1, 0 or an empty list.
 */
public class PrivacySQLiteOpenHelper extends SQLiteOpenHelper {

	private final static String TAG = "PrivacyCommTag";

	/**
	 * Schema version that the step chain in onUpgrade ends at, and the value written into
	 * publicinfo.old_version on create and whenever keys are saved; getPrivateKey treats an
	 * old_version of 1 as a key string that still needs conversion.
	 */
	public final static int CUR_VERSION = 7;
	public final static String dbName = "privacy.db";
	/**
	 * Values for the tp column of privacyinfo; this class stores tp as given and never interprets
	 * it.
	 */
	public final static int ENCRY_TYPE_IMAGE_WITH_BITMAP = 1;
	public final static int ENCRY_TYPE_IMAGE_WITHOUT_BITMAP = 2;
	public final static int ENCRY_TYPE_VIDEO_HEAD_WITH_BITMAP = 6;
	public final static int ENCRY_TYPE_VIDEO_WITHOUT_BITMAP = 5;
	public final static int ENCRY_TYPE_VIDEO_WITH_BITMAP = 4;
	public final static int ENCRY_TYPE_DIR = 8;
	public final static int ENCRY_TYPE_FILE = 7;
	public final static int ENCRY_TYPE_IMAGE_HEAD_WITH_BITMAP = 3;

	/**
	 * Folder uuids: moveFile2Root sets files to ROOT_FOLDER_UUID, and getRecords leaves out rows
	 * whose uuid is ROOT_IMAGE_VIDEO_UUID.
	 */
	public final static String ROOT_FOLDER_UUID = "1";
	public final static String ROOT_IMAGE_VIDEO_UUID = "2";
	/**
	 * Account name and type given to every raw contact that constructPhoneContact inserts into the
	 * system contacts provider.
	 */
	public final static String ACCOUNT_LOCAL = "local@ztespecial_local.com";
	public final static String LOCAL_ACCOUNT_TYPE = "ztespecial_local.com";

	// 用于保证sms短信在插入到隐私数据库过程中，避免重复插入
	public final static Object waitInsertSms = new Object();
	// 用于保证Call Log在插入到隐私数据库过程中，避免重复插入
	public final static Object waitInsertCalllog = new Object();
	// 用于保证Phone recorders在插入到隐私数据库过程中，避免重复插入
	public final static Object waitInsertCallPhoneRecoders = new Object();
	/**
	 * Provider for system-side call recordings; PHONE_RECORDER_SYSTEM reads and writes go here,
	 * keyed by call_id.
	 */
	private final static Uri CALL_RECORD_URI = Uri.parse("content://phone_record/phone_records");

	/**
	 * Selectors for getPrivacyTelephoneCount; any other value, PRIVACY_CONTACT included, counts
	 * the legacy privacycontact table.
	 */
	public final static int PRIVACY_CALL_LOG = 0;
	public final static int PRIVACY_CONTACT = 1;
	public final static int PRIVACY_SMS = 2;
	public static final int PRIVACY_DATA = 3;

	/**
	 * Column names that addSubscriptionIdColumnToPrivacyCall adds to privacycall when an existing
	 * table lacks them.
	 */
	public final static String PRIVACY_CALL_RECORDS_URI = "phone_records_uri";
	public final static String PRIVACY_CALL_SUBSCRIPTION_ID = "subscription_id";
	public final static String PRIVACY_CALL_RECORD_COUNT = "phone_record_count";

	/**
	 * Type codes for addColumn: COLUMN_TYPE_TEXT adds a TEXT column, COLUMN_TYPE_INTEGER an
	 * INTEGER DEFAULT 0 column.
	 */
	public final static int COLUMN_TYPE_TEXT = 0;
	public final static int COLUMN_TYPE_INTEGER = 1;

	/**
	 * Static, so it is shared by all helper instances; modifyAutoCheckPoint clears it before
	 * opening the database, which keeps onCreate from calling back into modifyAutoCheckPoint
	 * during that same open.
	 */
	private static boolean modifyAutoCheckPointFirst = true;

	/**
	 * Direction codes for movePhoneRecorders: PRIVACY means the privacy_phone_recorders table
	 * keyed by privacy_call_id, SYSTEM means CALL_RECORD_URI keyed by call_id.
	 */
	public static final int PHONE_RECORDER_PRIVACY = 0;
	public static final int PHONE_RECORDER_SYSTEM = 1;

	/**
	 * Password sign as stored in publicinfo.ac; loaded by getPublicKey, set by the save methods,
	 * and written back by getPrivateKey when it converts an old key.
	 */
	private String passwordSign = null;
	/**
	 * Cached highest system SMS and call log ids already handled; -1 means not loaded yet or
	 * reset, which makes the getters read publicinfo again.
	 */
	public int maxHandledSmsId = -1;
	public int maxHandledCalllogId = -1;

	/**
	 * 清除隐私所有数据（文件除外）
	 */
	public void clearPrivacyDataExceptFile() {
		// delete password
		getWritableDatabase().execSQL("DELETE FROM " + Tables.PASSWORD_PROTECTOR);
		// delete custom folder
		getWritableDatabase().execSQL("DELETE FROM " + Tables.CUSTOM_FOLDER);
		// delete privacy sms
		getWritableDatabase().execSQL("DELETE FROM " + Tables.PRIVACY_SMS);
		// delete call log
		getWritableDatabase().execSQL("DELETE FROM " + Tables.PRICACY_CALL);
		// delete contact
		getWritableDatabase().execSQL("DELETE FROM " + Tables.PRIVACY_CONTACT);
		// Contact data rows are cleared too, but raw_contacts_max_id is kept, so raw contact ids
		// handed out later continue counting up; publicinfo with the keys and privacyinfo with the
		// file index are left intact.
		getWritableDatabase().execSQL("DELETE FROM " + Tables.DATA);
		// Recording rows go as well, so none keeps pointing at a privacycall id that was just
		// deleted.
		getWritableDatabase().execSQL("DELETE FROM " + Tables.PRIVACY_PHONE_RECORDERS);
	}

	/**
	 * Folder table; onUpgrade backs up its rows by column index (0 = _ID, 1 = name, 2 = uuid), so
	 * this column order must stay as it is.
	 */
	private final String CREATE_TABLE_CUSTOM_FOLDER = "CREATE TABLE IF NOT EXISTS " + Tables.CUSTOM_FOLDER + " (_ID INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, uuid TEXT)";
	/**
	 * File index table; name, op and nn hold ciphertext, cl holds either the RSA-wrapped key
	 * written by the deprecated insertRecord or the literal marker written by the newer one, and
	 * angle is the column added by the version 6 step of onUpgrade.
	 */
	private final String CREATE_TABLE_PRIVACY_INFO = "CREATE TABLE IF NOT EXISTS " + Tables.PRIVACY_INFO + " (_ID INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, op TEXT, nn TEXT, ot INTEGER, hs INTEGER, uuid TEXT, tp INTEGER, cl TEXT, wh INTEGER DEFAULT 0, version INTEGER DEFAULT 1,angle INTEGER DEFAULT 0)";
	/**
	 * Legacy contact table, one encrypted name and number pair per row with its own cl; the
	 * version 4 step of onUpgrade copies its rows into data.
	 */
	private final String CREATE_TABLE_PRIVACY_CONTACT = "CREATE TABLE IF NOT EXISTS " + Tables.PRIVACY_CONTACT + " (_ID INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, number TEXT, ac TEXT, cl TEXT, version INTEGER DEFAULT 1)";
	/**
	 * Hidden SMS: address, subject and body are ciphertext under the key wrapped in cl, ac stays
	 * readable for lookups, and a subject that was empty at insert is stored as the text null.
	 */
	private final String CREATE_TABLE_PRIVACY_SMS = "CREATE TABLE IF NOT EXISTS " + Tables.PRIVACY_SMS + " (_ID INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, thread_id INTEGER, address TEXT, ac TEXT, person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, protocal INTEGER, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER, reply_path_present INTEGER, subject TEXT, body TEXT, service_center TEXT, service_date INTERGER, dest_port INTEGER, locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, recipient_cc_ids TEXT, recipient_bcc_ids TEXT, sms_pdu TEXT, expiry INTEGER DEFAULT 0, sim_index INTEGER DEFAULT 0, expand TEXT, pre_address TEXT, name TEXT, cl TEXT, version INTEGER DEFAULT 1)";
	/**
	 * Hidden calls: only number is encrypted; mode_id defaults to 1, and subscription_id,
	 * phone_records_uri and phone_record_count are created here too, so a fresh table already has
	 * every column addSubscriptionIdColumnToPrivacyCall would add.
	 */
	private final String CREATE_TABLE_PRIVACY_CALL = "CREATE TABLE IF NOT EXISTS " + Tables.PRICACY_CALL + " (_ID INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, number TEXT, ac TEXT, date INTEGER, duration INTEGER, type INTEGER, new INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT, countryiso TEXT, voicemail_uri TEXT, is_read INTEGER, geocoded_location TEXT, lookup_uri TEXT, matched_number TEXT, normalized_number TEXT, photo_id INTEGER DEFAULT 0 NOT NULL, formatted_number TEXT, mode_id INTEGER DEFAULT 1 NOT NULL, subscription_id TEXT, _data TEXT, has_content INTEGER, mime_type TEXT, source_data TEXT, source_package TEXT, state INTEGER, name_privacy TEXT, cl TEXT, phone_records_uri TEXT, phone_record_count INTEGER, version INTEGER DEFAULT 1)";
	/**
	 * Single-row store (_ID=1) for the handled SMS and call ids, the key pair, the password sign
	 * in ac, the device ID those ids belong to, old_version, and the retrieve question, answer
	 * sign and answer-wrapped private key.
	 */
	private final String CREATE_TABLE_PUBLIC_INFO = "CREATE TABLE IF NOT EXISTS " + Tables.PUBLIC_INFO + " (_ID INTEGER PRIMARY KEY, sms INTEGER, calllog INTEGER, publicKey TEXT, privateKey TEXT , ac TEXT, androidID TEXT, old_version INTEGER NOT NULL, key_type INTEGER, question TEXT, answer_ac TEXT, retrieve_private_key TEXT)";
	/**
	 * Password record table; this class only counts its rows, checks existence by key and
	 * account_description, and clears it.
	 */
	private final String CREATE_TABLE_PASSWORD_PROTECTOR = "CREATE TABLE IF NOT EXISTS " + Tables.PASSWORD_PROTECTOR + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, account_type INTEGER, account_description TEXT, user_name TEXT, password TEXT, notes TEXT)";
	/**
	 * Private contact rows shaped like the system Data table: data1 and data2 are ciphertext,
	 * data15 holds the photo blob, ac is set on phone rows, and raw_contact_id groups rows into
	 * one contact, with 0 meaning numbers not tied to a contact.
	 */
	private final String CREATE_TABLE_DATA = "CREATE TABLE IF NOT EXISTS " + Tables.DATA + " (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "mimetype TEXT NOT NULL," + "raw_contact_id INTEGER NOT NULL,"
			+ "is_primary INTEGER NOT NULL DEFAULT 0," + "is_super_primary INTEGER NOT NULL DEFAULT 0," + "data_version INTEGER NOT NULL DEFAULT 0," + "data1 TEXT," + "data2 TEXT, data15 BLOB, "
			+ "ac TEXT, cl TEXT)";
	/**
	 * One-row counter that buildRawContactId reads and bumps to hand out private raw contact ids.
	 */
	private final String CREATE_TABLE_RAW_CONTACTS_MAX_ID = "CREATE TABLE IF NOT EXISTS " + Tables.RAW_CONTACTS_MAX_ID + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, max_id INTEGER)";
	/**
	 * REPLACE guarantees exactly one publicinfo row with _ID=1, which every UPDATE ... WHERE _ID=1
	 * and every getCount()==1 check relies on; a freshly created row has only old_version set and
	 * everything else null.
	 */
	private final String REPLACE_INTO_PUBLIC_INFO = "REPLACE INTO " + Tables.PUBLIC_INFO + " (_ID, old_version) VALUES (1," + CUR_VERSION + ")";
	
	/**
	 * Recordings of private calls; privacy_call_id links each row to a privacycall _ID and stays
	 * -1 when unset.
	 */
	private final String CREATE_PRIVACY_PHONE_RECORDERS = "CREATE TABLE IF NOT EXISTS " + Tables.PRIVACY_PHONE_RECORDERS + " (_ID INTEGER PRIMARY KEY, start_time INTEGER, duration INTEGER NOT NULL, audio_uri TEXT NOT NULL, privacy_call_id INTEGER DEFAULT -1, waiting_time INTEGER DEFAULT 0)";

	/**
	 * Sentinel passed by the short addCall overload so that no mode column is written.
	 */
	private static final int INVALID_MODE_ID = -2;

	/**
	 * Binds the helper to the application context and the requested version, then opens the
	 * database at once through modifyAutoCheckPoint, so onCreate or onUpgrade runs here rather
	 * than on the first query.
	 */
	public PrivacySQLiteOpenHelper(int version) {
		super(HeartyServiceApp.getDefault(), dbName, null, version);
		modifyAutoCheckPoint();
	}

	/**
	 * Migrates each legacy privacycontact row into data as a new raw contact with one phone row
	 * and one name row, skipping rows whose ac is already in data. The copied values stay as the
	 * legacy ciphertext with its own cl, which is why insertContactData is called with encry
	 * false; only the phone row carries ac.
	 */
	private void loadDataFromPrivacyContact(SQLiteDatabase db) {
		Cursor cur = null;
		try {
			cur = db.query(Tables.PRIVACY_CONTACT, null, null, null, null, null, null);
			if (cur != null) {
				while (cur.moveToNext()) {
					//数据迁移
					String ac = cur.getString(cur.getColumnIndex("ac"));
					//检测手机号是否已经存在了 
					if (!isPhoneNumberExist(ac)) {
						String cl = cur.getString(cur.getColumnIndex("cl"));
						// The db passed in is used for the id counter because this runs inside
						// onUpgrade on the database being upgraded.
						long rawContactId = buildRawContactId(db);
						ArrayList<ContactDataItem> dataItems = new ArrayList<ContactDataItem>();
						ContactDataItem dataItem = new ContactDataItem();
						dataItem.rawContactId = rawContactId;
						dataItem.mimetype = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
						dataItem.data1 = cur.getString(cur.getColumnIndex("number"));
						dataItem.ac = ac;
						dataItem.cl = cl;
						dataItems.add(dataItem);
						dataItem = new ContactDataItem();
						dataItem.rawContactId = rawContactId;
						dataItem.mimetype = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
						dataItem.data1 = cur.getString(cur.getColumnIndex("name"));
						dataItem.cl = cl;
						dataItems.add(dataItem);
						insertContactData(db, dataItems, false);
					}
				}
			}
		} catch (Exception e) {
			// A failure ends the whole migration loop; rows handled before it are already copied,
			// the remaining ones are not.
			Log.e(TAG, "loadDataFromPrivacyContact Ex=" + e.getMessage());
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * Creates every table at the current schema and seeds the single publicinfo row.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_CUSTOM_FOLDER);
		db.execSQL(CREATE_TABLE_PRIVACY_INFO);
		db.execSQL(CREATE_TABLE_PRIVACY_CONTACT);
		db.execSQL(CREATE_TABLE_PRIVACY_SMS);
		db.execSQL(CREATE_TABLE_PRIVACY_CALL);
		db.execSQL(CREATE_TABLE_PUBLIC_INFO);
		db.execSQL(REPLACE_INTO_PUBLIC_INFO);
		db.execSQL(CREATE_TABLE_PASSWORD_PROTECTOR);
		db.execSQL(CREATE_TABLE_DATA);
		db.execSQL(CREATE_TABLE_RAW_CONTACTS_MAX_ID);
		db.execSQL(CREATE_PRIVACY_PHONE_RECORDERS);
		if(modifyAutoCheckPointFirst){
			modifyAutoCheckPoint();
		}
	}

	/**
	 * Walks the version steps one after another so a database at any version from 1 up receives
	 * each missing change in order; every step bumps oldVersion so the next if sees it. Example:
	 * oldVersion 3 runs the 3, 4, 5 and 6 steps and ends at 7.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, " old version = " + oldVersion + " , new version = " + newVersion);
		// Version 1 step: existing publicinfo rows get old_version 1 by default, which
		// getPrivateKey later reads as a key string still to be converted.
		if (oldVersion == 1) {
			String alterTable = "ALTER TABLE publicinfo ADD old_version INTEGER NOT NULL DEFAULT 1;";
			db.execSQL(alterTable);
			oldVersion++;
		}
		if (oldVersion == 2) {
			// add new column, "key_type"
			String alterTable = "ALTER TABLE publicinfo ADD key_type INTEGER DEFAULT 0;";
			db.execSQL(alterTable);
			oldVersion++;
		}
		if (oldVersion == 3) {
			// add new columns, "question", "answer_ac", "retrieve_private_key"
			String alterTable = "ALTER TABLE publicinfo ADD question TEXT;";
			db.execSQL(alterTable);
			alterTable = "ALTER TABLE publicinfo ADD answer_ac TEXT;";
			db.execSQL(alterTable);
			alterTable = "ALTER TABLE publicinfo ADD retrieve_private_key TEXT;";
			db.execSQL(alterTable);
			oldVersion++;
		}
		if (oldVersion == 4) {
			// 新增data表和raw_contacts_max_id表
			db.execSQL(CREATE_TABLE_DATA + ";");
			db.execSQL(CREATE_TABLE_RAW_CONTACTS_MAX_ID + ";");
			// The new tables must exist before migrating, since loadDataFromPrivacyContact writes
			// into data and raw_contacts_max_id.
			loadDataFromPrivacyContact(db);
			oldVersion++;
		}
		if (oldVersion == 5) {
			// 无表结构变化
			oldVersion++;
		}
		// Version 6 step: adds angle to privacyinfo with default 0.
		if (oldVersion == 6) {
			String alterTable = "ALTER TABLE privacyinfo ADD angle INTEGER DEFAULT 0;";
			db.execSQL(alterTable);
			oldVersion++;
		}
		// Reached only when the chain does not land on newVersion, for example a helper built with
		// version 8: the steps stop at 7, 7 != 8, and the schema is rebuilt keeping only the
		// folder list; data, raw_contacts_max_id and passwordprotector are not dropped and survive
		// through CREATE IF NOT EXISTS.
		if (oldVersion != newVersion) {
			// 备份资料夹
			ArrayList<FolderInfo> folderInfoList = new ArrayList<FolderInfo>();
			// Ordered by _ID so folders are reinserted in their original order, though they
			// receive new _ID values.
			Cursor cursor = db.query(Tables.CUSTOM_FOLDER, null, null, null, null, null, "_ID");
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						FolderInfo folderInfo = new FolderInfo();
						folderInfo.id = cursor.getInt(0);
						folderInfo.name = cursor.getString(1);
						folderInfo.uuid = cursor.getString(2);
						folderInfoList.add(folderInfo);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			db.execSQL("DROP TABLE IF EXISTS " + Tables.CUSTOM_FOLDER);
			db.execSQL("DROP TABLE IF EXISTS " + Tables.PRIVACY_INFO);
			db.execSQL("DROP TABLE IF EXISTS " + Tables.PRIVACY_CONTACT);
			db.execSQL("DROP TABLE IF EXISTS " + Tables.PRIVACY_SMS);
			db.execSQL("DROP TABLE IF EXISTS " + Tables.PRICACY_CALL);
			// Dropping publicinfo discards the stored keys, handled ids and retrieve data;
			// REPLACE_INTO_PUBLIC_INFO below recreates row 1 with only old_version set.
			db.execSQL("DROP TABLE IF EXISTS " + Tables.PUBLIC_INFO);
			db.execSQL("DROP TABLE IF EXISTS " + Tables.PRIVACY_PHONE_RECORDERS);
			// 重新创建表结构
			db.execSQL(CREATE_TABLE_CUSTOM_FOLDER);
			db.execSQL(CREATE_TABLE_PRIVACY_INFO);
			db.execSQL(CREATE_TABLE_PRIVACY_CONTACT);
			db.execSQL(CREATE_TABLE_PRIVACY_SMS);
			db.execSQL(CREATE_TABLE_PRIVACY_CALL);
			db.execSQL(CREATE_TABLE_PUBLIC_INFO);
			db.execSQL(REPLACE_INTO_PUBLIC_INFO);
			db.execSQL(CREATE_PRIVACY_PHONE_RECORDERS);
			// 恢复资料夹
			int oldDefaultFolderSum = 0;
			// After the step chain oldVersion is at least 7 here, so this stays 0; the two loops
			// together cover index 0 to the end either way.
			if (oldVersion == 1) {
				oldDefaultFolderSum = 2;
			}
			// With zero or one saved folder, nothing is reinserted.
			if (folderInfoList.size() > 1) {
				for (int i = 0; i < oldDefaultFolderSum; i++) {
					FolderInfo folderInfo = folderInfoList.get(i);
					insertFolder(db, folderInfo.name, folderInfo.uuid);
				}
				for (int i = oldDefaultFolderSum; i < folderInfoList.size(); i++) {
					FolderInfo folderInfo = folderInfoList.get(i);
					insertFolder(db, folderInfo.name, folderInfo.uuid);
				}
			}
			modifyAutoCheckPoint();
		}
	}

	/**
	 * Inserts through the database handle it is given, as onUpgrade passes the one being upgraded;
	 * returns false only when the insert throws.
	 */
	private boolean insertFolder(SQLiteDatabase db, String name, String uuid) {
		boolean success = true;
		try {
			db.execSQL("INSERT INTO " + Tables.CUSTOM_FOLDER + " (name,uuid) VALUES (?,?)", new Object[] { name, uuid });
		} catch (Exception e) {
			success = false;
			Log.e(TAG, "insertFolder Ex=" + e.getMessage());
		}
		return success;
	}

	/**
	 * 删除文件夹
	 * 
	 * @param id
	 * @return
	 */
	public final boolean deleteFolderById(final int id) {

		// Removes only the folder row; files whose uuid points to it keep that uuid, and
		// moveFile2Root is the method that moves them to the root folder.
		boolean success = true;
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("DELETE FROM " + Tables.CUSTOM_FOLDER + " WHERE _ID=" + id);
		} catch (Exception e) {
			success = false;
			Log.e(TAG, "deleteFolderById Ex=" + e.getMessage());
		}
		return success;
	}

	public final boolean changeFolderById(final int id, final String name) {

		// Returns false without touching the table when StandardInterfaceUtils.isSecuritySqlPara
		// rejects the name; the name is then bound as a parameter while the int id is concatenated
		// into the SQL.
		if (!StandardInterfaceUtils.isSecuritySqlPara(name)) {
			return false;
		}

		try {
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("UPDATE " + Tables.CUSTOM_FOLDER + " SET name=? WHERE _ID=" + id, new Object[] { name });
			return true;
		} catch (Exception e) {
			Log.e(TAG, "changeFolderById Ex=" + e.getMessage());
		}
		return false;
	}

	/**
	 * 某个文件夹下的文件
	 * 
	 * @param uuid
	 * @return
	 */
	public final Cursor getRecordsInFolder(final String uuid) {
		// Rows of one folder in _ID order; the cursor is handed to the caller, who must close it.
		Cursor cursor = getReadableDatabase().query(Tables.PRIVACY_INFO, null, "uuid=?", new String[] { uuid }, null, null, "_ID");
		return cursor;
	}

	/**
	 * 除图片视频根目录外的所有文件
	 * 
	 * @return
	 */
	public final Cursor getRecords() {
		// Every file row except those in the image/video root uuid, in _ID order; the caller
		// closes the cursor.
		Cursor cursor = getReadableDatabase().query(Tables.PRIVACY_INFO, null, "uuid!='" + ROOT_IMAGE_VIDEO_UUID + "'", null, null, null, "_ID");
		return cursor;
	}

	/**
	 * 保存文件信息（图片和视频），旧的加密方式
	 */
	@Deprecated
	public final boolean insertRecord(String name, String op, String nn, long ot, long hs, String uuid, int tp, byte[] keyData) {
		// Old-style row: the caller's key encrypts name, op and nn, and the same key, RSA-wrapped
		// with the public key, goes into cl so it can be unwrapped later with the private key.
		boolean success = true;
		try {
			String encry_name = PrivacyHelper.encryString(name, keyData);
			String encry_op = PrivacyHelper.encryString(op, keyData);
			String encry_nn = PrivacyHelper.encryString(nn, keyData);
			String cl = PrivacyHelper.encryStringRSA(keyData, PrivacyFacade.getPublicKey());
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("INSERT INTO " + Tables.PRIVACY_INFO + " (name,op,nn,ot,hs,uuid,tp,cl) VALUES(?,?,?,?,?,?,?,?)",
					new Object[] { encry_name, encry_op, encry_nn, ot, hs, uuid, tp, cl });
		} catch (Exception e) {
			success = false;
			Log.e(TAG, "insertRecord Ex=" + e.getMessage());
		}
		return success;
	}

	/**
	 * 保存文件信息（图片和视频），name、op、nn经{@link DesUtils#encrypt}加密后保存
	 * 
	 * @param name
	 *            文件名
	 * @param op
	 *            用于标记的文件名
	 * @param nn
	 *            用于生成硬盘文件的文件名
	 * @param ot
	 *            创建时间
	 * @param uuid
	 *            所属的文件夹
	 * @param tp
	 *            类型
	 * @return
	 */
	public final boolean insertRecord(String name, String op, String nn, long ot, long hs, String uuid, int tp, int version, int angle) {
		// Newer rows encrypt the three names with DesUtils and store a fixed marker in cl instead
		// of a wrapped key; version and angle are stored as given.
		boolean success = true;
		try {
			String encry_name = DesUtils.encrypt(name);
			String encry_op = DesUtils.encrypt(op);
			String encry_nn = DesUtils.encrypt(nn);
			String cl = "encrypt2";
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("INSERT INTO " + Tables.PRIVACY_INFO + " (name,op,nn,ot,hs,uuid,tp,cl,version,angle) VALUES(?,?,?,?,?,?,?,?,?,?)",
					new Object[] { encry_name, encry_op, encry_nn, ot, hs, uuid, tp, cl, version, angle });
		} catch (Exception e) {
			success = false;
			Log.e(TAG, "insertRecord Ex=" + e.getMessage());
		}
		return success;
	}

	/**
	 * 根据ID来删除相应的文件
	 * 
	 * @param id
	 * @return
	 */
	public final boolean deleteRecordById(final int id) {
		// Deletes the index row only; returns false only on an exception, so an id with no row
		// still gives true.
		boolean success = true;
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("DELETE FROM " + Tables.PRIVACY_INFO + " WHERE _ID=" + id);
		} catch (Exception e) {
			success = false;
			Log.e(TAG, "deleteRecordById Ex=" + e.getMessage());
		}
		return success;
	}

	/**
	 * 将某个文件夹下的文件移动到文件根目录下
	 * 
	 * @param uuid
	 */
	public void moveFile2Root(final String uuid) {
		// A uuid rejected by isSecuritySqlPara leaves everything unchanged; otherwise every file
		// in that folder is reassigned to ROOT_FOLDER_UUID in a single UPDATE.
		if (!StandardInterfaceUtils.isSecuritySqlPara(uuid)) {
			return;
		}
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("UPDATE " + Tables.PRIVACY_INFO + " SET uuid=? WHERE uuid=?", new Object[] { ROOT_FOLDER_UUID, uuid });
		} catch (Exception e) {
			Log.e(TAG, "insertRecord Ex=" + e.getMessage());
		}
	}

	/**
	 * Builds one list item per conversation: distinct ac values are visited newest first, and for
	 * each the latest message by date is decrypted with its own unwrapped key. With a task, items
	 * are published one by one and the returned list stays empty; without one, they are collected
	 * and returned. A cancelled task ends the loop early.
	 */
	public final List<CommonListItem> getSmsThreads(final CommonListAdapter.LoadDataTask task) {
		List<CommonListItem> list = new ArrayList<CommonListItem>();
		Cursor cur = null;
		Cursor cursor1 = null;
		Cursor lastSms = null;
		try {
			// Distinct query on ac alone; the date ordering decides the order in which
			// conversations are visited.
			cur = getReadableDatabase().query(true, Tables.PRIVACY_SMS, new String[] { "ac" }, null, null, null, null, "date desc", null);
			if (cur != null) {
				if (cur.getCount() > 0) {
					while (cur.moveToNext()) {
						String ac = cur.getString(cur.getColumnIndex("ac"));
						// Both placeholders take the same ac, so the inner MAX(date) and the outer
						// match stay within one conversation; if two messages share that date,
						// only the first row is used.
						lastSms = getReadableDatabase().rawQuery("SELECT * FROM " + Tables.PRIVACY_SMS + " WHERE ac=? AND date=(SELECT MAX(date) from " + Tables.PRIVACY_SMS + " WHERE ac=?)",
								new String[] { ac, ac });
						if (lastSms != null) {
							if (lastSms.getCount() > 0) {
								lastSms.moveToFirst();
								String cl = lastSms.getString(lastSms.getColumnIndex("cl"));
								// Each row has its own AES key wrapped in cl; it must be unwrapped
								// before any of that row's ciphertext columns can be decrypted.
								byte[] keyData = PrivacyHelper.decryptStringRSA(cl, PrivacyFacade.getPrivateKey());
								int id = lastSms.getInt(lastSms.getColumnIndex("_ID"));
								String address = PrivacyHelper.decryptString(lastSms.getString(lastSms.getColumnIndex("address")), keyData);
								address = PrivacyHelper.getFormatNumber(address);
								long date = lastSms.getLong(lastSms.getColumnIndex("date"));
								int read = lastSms.getInt(lastSms.getColumnIndex("read"));
								int type = lastSms.getInt(lastSms.getColumnIndex("type"));
								String subject = lastSms.getString(lastSms.getColumnIndex("subject"));
								Log.i(TAG, "_ID=" + id + " ac=" + ac + " ");
								// insertSms stores an empty subject as the text null, so that
								// value and empty ones are passed through without decryption.
								if (StringUtils.hasText(subject) && !"null".equals(subject)) {
									subject = PrivacyHelper.decryptString(lastSms.getString(lastSms.getColumnIndex("subject")), keyData);
								}
								String body = PrivacyHelper.decryptString(lastSms.getString(lastSms.getColumnIndex("body")), keyData);
								int sub_id = lastSms.getInt(lastSms.getColumnIndex("sub_id"));

								// A raw contact id above 0 means a private contact holds this
								// number, so its decrypted name is shown; 0 (unlinked number) or
								// -1 (no data row) falls back to a lookup by number.
								long rawContactId = getRawContactIdByAC(ac);
								String name = "";
								if (rawContactId > 0) {
									name = getNameByRawContactId(rawContactId);
								} else {
									name = StandardInterfaceUtils.getNumberName(address);
								}
								PrivacySmsRecordListItem item = new PrivacySmsRecordListItem(id, name, address, date, read, type, subject, body, sub_id, ac);
								// Unread count for this conversation: incoming (type 1) rows with
								// read=0 and the same ac.
								item.setNewMsgCount(getMsgNumInPrivacy(ac));
								Log.i(TAG, "newMsgCount=" + item.getNewMsgCount());

								if (null != task) {
									if (task.isCancelled()) {
										return list;
									}
									task.publishItem(item);
								} else {
									list.add(item);
								}
							}
							// Closed and nulled inside the loop so each iteration opens a fresh
							// cursor and the finally block does not close this one twice.
							lastSms.close();
							lastSms = null;
						}
					}
				}
				cur.close();
				cur = null;
			}
		} catch (Exception e) {
			Log.e(TAG, "getSmsThreads Ex=" + e.getMessage());
		} finally {
			if (null != cur) {
				cur.close();
			}
			if (null != lastSms) {
				lastSms.close();
			}
			if (null != cursor1) {
				cursor1.close();
			}
		}
		return list;
	}

	@Deprecated
	public void setSmsReadState() {
		// Marks every unread private SMS read, then clears the privacy notification.
		SQLiteDatabase db = getWritableDatabase();
		if (db != null) {
			db.execSQL("UPDATE " + Tables.PRIVACY_SMS + " SET read=1 WHERE read=0");
		}

		HSNotificationManager.getInstance().cancelNotification(HSNotificationManager.TYPE_PRIVACY_SPACE);
	}
	
	/**
	 * Only unread rows of one conversation are marked read, but the privacy notification is
	 * cancelled as a whole even if other conversations still have unread messages.
	 */
	public void setSmsReadState(String ac) {
		SQLiteDatabase db = getWritableDatabase();
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put("read", 1);
			db.update(Tables.PRIVACY_SMS, values , "read=? AND ac=?", new String[]{"0", ac});
		}

		HSNotificationManager.getInstance().cancelNotification(HSNotificationManager.TYPE_PRIVACY_SPACE);
	}
	
	@Deprecated
	public void setCalllogReadState() {
		// new=1 marks calls not yet seen; this clears the flag on every row.
		SQLiteDatabase db = getWritableDatabase();
		if (db != null) {
			db.execSQL("UPDATE " + Tables.PRICACY_CALL + " SET new=0 WHERE new=1");
		}
		HSNotificationManager.getInstance().cancelNotification(HSNotificationManager.TYPE_PRIVACY_SPACE);
	}
	
	/**
	 * Clears the new flag for one number only, yet cancels the privacy notification as a whole.
	 */
	public void setCalllogReadState(String ac) {
		SQLiteDatabase db = getWritableDatabase();
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put("new", 0);
			db.update(Tables.PRICACY_CALL, values , "new=? AND ac=?", new String[]{"1", ac});
		}
		HSNotificationManager.getInstance().cancelNotification(HSNotificationManager.TYPE_PRIVACY_SPACE);
	}

	/**
	 * Returns every message of one conversation oldest first, decrypting each row with its own
	 * key; the display name is taken from the caller rather than looked up. An error partway
	 * returns the items read so far.
	 */
	public final List<CommonListItem> getSmsInThread(final String name, final String ac) {
		Log.d(TAG, "getSmsInThread begin");
		List<CommonListItem> list = new ArrayList<CommonListItem>();
		Cursor cur = null;
		try {
			String selection = "ac=?";
			String[] selectionArgs = new String[] { ac };
			String orderBy = "date asc";
			cur = getReadableDatabase().query(Tables.PRIVACY_SMS, null, selection, selectionArgs, null, null, orderBy);
			if ((cur != null) && (cur.getCount() > 0)) {
				while (cur.moveToNext()) {
					String cl = cur.getString(cur.getColumnIndex("cl"));
					byte[] keyData = PrivacyHelper.decryptStringRSA(cl, PrivacyFacade.getPrivateKey());
					int id = cur.getInt(cur.getColumnIndex("_ID"));
					String address = PrivacyHelper.decryptString(cur.getString(cur.getColumnIndex("address")), keyData);
					long date = cur.getLong(cur.getColumnIndex("date"));
					int read = cur.getInt(cur.getColumnIndex("read"));
					int type = cur.getInt(cur.getColumnIndex("type"));
					String subject = cur.getString(cur.getColumnIndex("subject"));
					if (StringUtils.hasText(subject) && !"null".equals(subject)) {
						subject = PrivacyHelper.decryptString(subject, keyData);
					}
					String body = PrivacyHelper.decryptString(cur.getString(cur.getColumnIndex("body")), keyData);
					int sub_id = cur.getInt(cur.getColumnIndex("sub_id"));
					PrivacySmsRecordListItem item = new PrivacySmsRecordListItem(id, name, address, date, read, type, subject, body, sub_id, ac);
					list.add(item);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getSmsInThread Ex=" + e.getMessage());
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		Log.d(TAG, "getSmsInThread end");
		return list;
	}

	/**
	 * Finds one message by conversation and exact date; only the first match is used, and null
	 * comes back when there is none or decryption throws.
	 */
	public final CommonListItem getSms(final String name, final String ac, final long date) {
		Cursor cur = null;
		try {
			String selection = "ac=? AND date=?";
			// The date is bound as text; SQLite's numeric affinity on the date column still makes
			// the comparison numeric.
			String[] selectionArgs = new String[] { ac, "" + date };
			cur = getReadableDatabase().query(Tables.PRIVACY_SMS, null, selection, selectionArgs, null, null, null);
			if ((cur != null) && (cur.getCount() > 0)) {
				if (cur.moveToNext()) {
					String cl = cur.getString(cur.getColumnIndex("cl"));
					byte[] keyData = PrivacyHelper.decryptStringRSA(cl, PrivacyFacade.getPrivateKey());
					int id = cur.getInt(cur.getColumnIndex("_ID"));
					String address = PrivacyHelper.decryptString(cur.getString(cur.getColumnIndex("address")), keyData);
					int read = cur.getInt(cur.getColumnIndex("read"));
					int type = cur.getInt(cur.getColumnIndex("type"));
					String subject = cur.getString(cur.getColumnIndex("subject"));
					Log.d(TAG, "subject=" + subject);
					if (StringUtils.hasText(subject) && !"null".equals(subject)) {
						subject = PrivacyHelper.decryptString(subject, keyData);
					}
					String body = PrivacyHelper.decryptString(cur.getString(cur.getColumnIndex("body")), keyData);
					int sub_id = cur.getInt(cur.getColumnIndex("sub_id"));
					PrivacySmsRecordListItem item = new PrivacySmsRecordListItem(id, name, address, date, read, type, subject, body, sub_id, ac);
					return item;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getSms Ex=" + e.getMessage());
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		return null;
	}

	/**
	 * 将短信加密后插入到隐私数据库，已存在则不重复插入
	 * 
	 * @param address
	 * @param date
	 * @param service_date
	 * @param read
	 * @param type
	 * @param subject
	 * @param body
	 * @param sub_id
	 * @return
	 */
	public final boolean insertSms(String address, long date, long service_date, int read, int type, String subject, String body, int sub_id) {
		Log.d(TAG, "insert Sms......");
		boolean success = true;
		try {
			// The static lock makes the exists check and the insert one step, so two threads
			// handling the same message (same date and ac) cannot both store it; a duplicate is
			// skipped and still reports true.
			synchronized (waitInsertSms) {
				if (!isSmsExist(date, PrivacyHelper.convertNumberToAC(address))) {
					// 随机AES密钥加密内容，密钥再用公钥加密
					byte[] keyData = PrivacyHelper.createRandomAESKey();
					String encry_address = PrivacyHelper.encryString(address, keyData);
					String ac = PrivacyHelper.convertNumberToAC(address);
					String encry_subject = null;
					if (StringUtils.hasText(subject)) {
						encry_subject = PrivacyHelper.encryString(subject, keyData);
					}
					String encry_body = PrivacyHelper.encryString(body, keyData);
					// The fresh AES key is wrapped with the public key only; reading the row back
					// needs the matching private key.
					String cl = PrivacyHelper.encryStringRSA(keyData, PrivacyFacade.getPublicKey());
					SQLiteDatabase db = getWritableDatabase();
					// String.valueOf turns a null encry_subject into the text null, the value that
					// readers skip when decrypting the subject.
					db.execSQL("INSERT INTO " + Tables.PRIVACY_SMS + " (address,ac,date,service_date,read,type,subject,body,sub_id,cl) VALUES(?,?,?,?,?,?,?,?,?,?)",
							new Object[] { encry_address, ac, date, service_date, read, type, String.valueOf(encry_subject), encry_body, sub_id, cl });
				} else {
					Log.d(TAG, "insertSms send to isSmsExist=true");
				}
			}
		} catch (Exception e) {
			// Any exception gives false and no row is written.
			Log.w(TAG, "exception = " + e.getMessage());
			success = false;
		}
		return success;
	}

	/**
	 * 将隐私短信恢复到系统短信数据库，并从隐私数据库删除
	 * 
	 * @param id
	 * @return
	 */
	public final boolean recoverSmsById(int id) {
		// Moves one private SMS back to the system store: the row is decrypted, inserted through
		// the Telephony provider, and the private row deleted only after the insert returns a Uri.
		// Returns false when the id does not match exactly one row, when the insert gives null, or
		// when any step throws.
		Log.d(TAG, "recoverSmsById id=" + id);
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().query(Tables.PRIVACY_SMS, null, "_ID=" + id, null, null, null, null);
			Log.d(TAG, "recoverSmsById cur=" + cursor);
			if (cursor != null) {
				Log.d(TAG, "recoverSmsById count=" + cursor.getCount());
				if (cursor.getCount() != 1) {
					return false;
				}
				cursor.moveToFirst();
				byte[] keyData = PrivacyHelper.decryptStringRSA(cursor.getString(cursor.getColumnIndex("cl")), PrivacyFacade.getPrivateKey());
				Log.d(TAG, "recoverSmsById keyData=" + keyData);
				String address = PrivacyHelper.decryptString(cursor.getString(cursor.getColumnIndex("address")), keyData);
				long date = cursor.getLong(cursor.getColumnIndex("date"));
				long service_date = cursor.getLong(cursor.getColumnIndex("service_date"));
				int read = cursor.getInt(cursor.getColumnIndex("read"));
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				String subject = cursor.getString(cursor.getColumnIndex("subject"));
				if (StringUtils.hasText(subject) && !"null".equals(subject)) {
					subject = PrivacyHelper.decryptString(subject, keyData);
				}
				String body = PrivacyHelper.decryptString(cursor.getString(cursor.getColumnIndex("body")), keyData);
				int sub_id = cursor.getInt(cursor.getColumnIndex("sub_id"));
				ContentValues values = new ContentValues(7);
				values.put("address", address);
				values.put("date", date);
				// service_date is written only when PrivacyFacade.getSmsServiceDateState() returns
				// 0.
				if (PrivacyFacade.getSmsServiceDateState() == 0) {
					values.put("service_date", service_date);

				}
				values.put("read", read);
				values.put("type", type);
				values.put("subject", subject);
				values.put("body", body);
				// A query matching no rows (_id<0) is used only to read the provider's column
				// names, from which the SIM column name is chosen; if it returns null, sub_id is
				// left out.
				Cursor tmpCursor = HeartyServiceApp.getDefault().getContentResolver().query(Telephony.Sms.CONTENT_URI, null, "_id<0", null, "date asc");
				if (tmpCursor != null) {
					String subIdName = PrivacyHelper.getDBColumnName(tmpCursor, PrivacyHelper.SMS_MODE_NAME);
					Log.i(TAG, "tmpCursor count=" + tmpCursor.getCount() + " subIdName=" + subIdName);
					values.put(subIdName, sub_id);
					tmpCursor.close();
				}
				// 插入系统短信前记录日期，以便忽略这条恢复的短信
				PrivacyModel.IGNORE_SMS_MAP.add(date);
				Uri newUri = HeartyServiceApp.getDefault().getContentResolver().insert(Telephony.Sms.CONTENT_URI, values);
				if (newUri != null) {
					// PrivacyHelper.updateMaxHandledSmsId runs only after a successful insert; a
					// null Uri returns false and keeps the private copy.
					PrivacyHelper.updateMaxHandledSmsId();
				} else {
					return false;
				}
				SQLiteDatabase db = getWritableDatabase();
				// Deleting after the insert means a failure between the two leaves the message in
				// both stores rather than in neither.
				db.execSQL("DELETE FROM " + Tables.PRIVACY_SMS + " WHERE _ID=" + id);
				Log.d(TAG, "max sms id=" + PrivacyFacade.getMaxHandledSmsId());
				Log.d(TAG, "ACTION_REFRESH_NOTIFICATION  EXTRA_NOTIFICATION_FROM_PRIVACY Msg clear 3");
				return true;
			}
		} catch (Exception e) {
			Log.e(TAG, "recoverSmsById=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Builds one item per number the same way getSmsThreads does: distinct ac values newest first,
	 * then the first row whose date equals the newest date stored for that ac, decrypted with its
	 * unwrapped key. Name lookup, new-call count and task handling follow the same rules as for
	 * SMS.
	 */
	public final List<CommonListItem> getCallThreads(final CommonListAdapter.LoadDataTask task) {
		List<CommonListItem> list = new ArrayList<CommonListItem>();
		Cursor cur = null;
		Cursor cursor = null;
		try {
			cur = getReadableDatabase().query(true, Tables.PRICACY_CALL, new String[] { "ac" }, null, null, null, null, "date desc", null);
			if (cur != null) {
				if (cur.getCount() > 0) {
					while (cur.moveToNext()) {
						String ac = cur.getString(cur.getColumnIndex("ac"));
						cursor = getReadableDatabase().rawQuery("SELECT * FROM " + Tables.PRICACY_CALL + " WHERE date=(SELECT MAX(date) from " + Tables.PRICACY_CALL + " WHERE ac=?)",
								new String[] { ac });
						if (cursor != null) {
							if (cursor.getCount() > 0) {
								cursor.moveToFirst();
								String cl = cursor.getString(cursor.getColumnIndex("cl"));
								byte[] keyData = PrivacyHelper.decryptStringRSA(cl, PrivacyFacade.getPrivateKey());
								int id = cursor.getInt(cursor.getColumnIndex("_ID"));
								String number = PrivacyHelper.decryptString(cursor.getString(cursor.getColumnIndex("number")), keyData);
								long date = cursor.getLong(cursor.getColumnIndex("date"));
								int duration = cursor.getInt(cursor.getColumnIndex("duration"));
								int type = cursor.getInt(cursor.getColumnIndex("type"));
								int isNew = cursor.getInt(cursor.getColumnIndex("new"));
								// The mode column name can differ between devices, so its index
								// comes from PrivacyHelper.getDBColumnIndex rather than a fixed
								// name.
								int modeId = cursor.getInt(PrivacyHelper.getDBColumnIndex(cursor, PrivacyHelper.CALL_LOG_MODE_NAME));
								
								long rawContactId = getRawContactIdByAC(ac);
								String name = "";
								if (rawContactId > 0) {
									name = getNameByRawContactId(rawContactId);
								} else {
									name = StandardInterfaceUtils.getNumberName(number);
								}
								PrivacyCallRecordListItem item = new PrivacyCallRecordListItem(id, name, number, date, duration, type, isNew, modeId, ac);
								
								// Count of missed calls for this ac that are still flagged new.
								item.setNewMsgCount(getCallLogNumInPrivacy(ac));
								Log.d(TAG, " isNew = " + isNew + " ac = " + ac + "getCallLogNumInPrivacy(ac) = " + getCallLogNumInPrivacy(ac));
								
								if (null != task) {
									if (task.isCancelled()) {
										return list;
									}
									task.publishItem(item);
								} else {
									list.add(item);
								}
								
							}
							cursor.close();
							cursor = null;
						}
					}
				}
				cur.close();
				cur = null;
			}
		} catch (Exception e) {
			Log.e(TAG, "getCallThreads Ex=" + e.getMessage());
		} finally {
			if (null != cur) {
				cur.close();
			}
			if (null != cursor) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Calls for one number newest first. Unlike the thread lists, each item is added to the
	 * returned list and also published when a task is given; cancellation returns what was read so
	 * far.
	 */
	public final List<CommonListItem> getCallInThread(final CommonListAdapter.LoadDataTask task, final String name, final String ac) {
		List<CommonListItem> list = new ArrayList<CommonListItem>();
		Cursor cur = null;
		try {
			cur = getReadableDatabase().query(Tables.PRICACY_CALL, null, "ac=?", new String[] { ac }, null, null, "date desc");
			if ((cur != null) && (cur.getCount() > 0)) {
				while (cur.moveToNext()) {
					String cl = cur.getString(cur.getColumnIndex("cl"));
					byte[] keyData = PrivacyHelper.decryptStringRSA(cl, PrivacyFacade.getPrivateKey());
					int id = cur.getInt(cur.getColumnIndex("_ID"));
					String number = PrivacyHelper.decryptString(cur.getString(cur.getColumnIndex("number")), keyData);
					long date = cur.getLong(cur.getColumnIndex("date"));
					int duration = cur.getInt(cur.getColumnIndex("duration"));
					int type = cur.getInt(cur.getColumnIndex("type"));
					int isNew = cur.getInt(cur.getColumnIndex("new"));
					int modeId = cur.getInt(PrivacyHelper.getDBColumnIndex(cur, PrivacyHelper.CALL_LOG_MODE_NAME));
					PrivacyCallRecordListItem item = new PrivacyCallRecordListItem(id, name, number, date, duration, type, isNew, modeId, ac);
					list.add(item);
					if (null != task) {
						if (task.isCancelled()) {
							return list;
						}
						task.publishItem(item);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getCallInThread Ex=" + e.getMessage());
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		return list;
	}

	/**
	 * 插入call log到隐私数据表
	 * 
	 * @param number
	 * @param date
	 * @param duration
	 * @param type
	 * @param is_new
	 * @return
	 */
	public final long insertCall(String number, long date, int duration, int type, int is_new, int modeId, String subscriptionId, int phoneRecordCount, String phoneRecordsUri) {
		// Result codes: the new row id on insert, 0 when a call with the same date and ac already
		// exists, -1 when the insert fails or throws. movePhoneRecorders only acts on ids above 0,
		// so duplicates and failures move no recordings.
		long rowId = -1;
		try {
			// Holding the static lock across the exists check and the insert keeps two threads
			// from storing the same call twice; addColumn takes the same lock while altering this
			// table.
			synchronized (waitInsertCalllog) {
				// 如果database表中无该通话记录，此处才执行插入
				if (!isCallLogExist(date, PrivacyHelper.convertNumberToAC(number))) {
					// 随机AES密钥加密号码，密钥再用公钥加密
					byte[] keyData = PrivacyHelper.createRandomAESKey();
					String encry_number = PrivacyHelper.encryString(number, keyData);
					String ac = PrivacyHelper.convertNumberToAC(number);
					String cl = PrivacyHelper.encryStringRSA(keyData, PrivacyFacade.getPublicKey());
					// An empty subscription id is filled in from SimManager by mode id before
					// storing.
					if (TextUtils.isEmpty(subscriptionId)) {
						subscriptionId = SimManager.getInstance().getSubscriptionId(modeId);
						Log.d(TAG, "privacyCall insertCall subscriptionId -> " + subscriptionId);
					}
					SQLiteDatabase db = getWritableDatabase();
					ContentValues val = new ContentValues();
					val.put("number", encry_number);
					val.put("ac", ac);
					val.put("date", date);
					val.put("duration", duration);
					val.put("type", type);
					val.put("new", is_new);
					val.put("mode_id", modeId);
					val.put("cl", cl);
					val.put("subscription_id", subscriptionId);// 保存subscription_id
					val.put("phone_record_count", phoneRecordCount);
					val.put("phone_records_uri", phoneRecordsUri);
					// SQLiteDatabase.insert returns -1 on an SQL error instead of throwing, and
					// that value is passed back.
					rowId = db.insert(Tables.PRICACY_CALL, null, val);
					Log.v(TAG, "insert private call");
				} else {
					rowId = 0;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "insertCall Ex=" + e.getMessage());
		}
		return rowId;
	}
	
	/**
	 * Writes one recording, described by values from queryPhoneRecorders, to the chosen side and
	 * links it to the given call id; the caller's ContentValues object gets the link column added.
	 * Returns true on success, false on an exception, a null Uri or an unknown type.
	 */
	private final boolean insertPhoneRecorders(final long id, final ContentValues values, final int type) {
		if (type == PHONE_RECORDER_PRIVACY) {
			Log.d(TAG, "insertPhoneRecorders: to PHONE_RECORDER_PRIVACY");
			try {
				synchronized (waitInsertCallPhoneRecoders) {
					SQLiteDatabase db = getWritableDatabase();
					values.put("privacy_call_id", id);
					db.insert(Tables.PRIVACY_PHONE_RECORDERS, null, values);
					return true;
				}
			} catch (Exception e) {
				Log.d(TAG, "insertPhoneRecorders: e = " + e.getMessage());
			}
		} else if (type == PHONE_RECORDER_SYSTEM) {
			Log.d(TAG, "insertPhoneRecorders: to PHONE_RECORDER_PRIVACY");
			ContentResolver resolver = HeartyServiceApp.getDefault().getContentResolver();
			values.put("call_id", id);
			try {
				Uri uri = resolver.insert(CALL_RECORD_URI, values);
				Log.d(TAG, "CALL_RECORD_URI uri = " + uri);
				if (uri != null) {
					return true;
				}
			} catch (Exception e) {
				Log.d(TAG, "CALL_RECORD_URI Insert failed ," + e);
			}
		}
		return false;
	}
	
	/**
	 * Reads start_time, duration, audio_uri and waiting_time for every recording of one call from
	 * the chosen side and copies each row into a new ContentValues, so the cursor can be closed
	 * before anything is inserted elsewhere. An unknown type or no rows gives an empty list.
	 */
	private final List<ContentValues> queryPhoneRecorders(final long id, final int type) {
		List<ContentValues> phoneRecordersList = new ArrayList<ContentValues>();
		
		Cursor cur = null;
		try {
			boolean hasData = false;
			cur = null;
			String[] projection = new String[] { "start_time", "duration", "audio_uri", "waiting_time" };
			if (type == PHONE_RECORDER_PRIVACY) {
				Log.d(TAG, "queryPhoneRecorders: from PHONE_RECORDER_PRIVACY");
				String selection = "privacy_call_id=?";
				String[] selectionArgs = new String[] { id + "" };
				cur = getReadableDatabase().query(Tables.PRIVACY_PHONE_RECORDERS, projection, selection, selectionArgs, null, null, null);
			} else if (type == PHONE_RECORDER_SYSTEM) {
				Log.d(TAG, "queryPhoneRecorders: from PHONE_RECORDER_SYSTEM");
				ContentResolver resolver = HeartyServiceApp.getDefault().getContentResolver();
				String selection = "call_id=?";
				String[] selectionArgs = new String[] { id + "" };
				cur = resolver.query(CALL_RECORD_URI, projection, selection, selectionArgs, null);
			}
			
			if ((cur != null) && (cur.getCount() > 0)) {
				hasData = true;
			}
			Log.e(TAG, "queryPhoneRecorders: has data = " + hasData);
			
			if (hasData) {
				Log.d(TAG, "queryPhoneRecorders: count = " + cur.getCount());
				while (cur.moveToNext()) {
					long start_time = cur.getLong(cur.getColumnIndex("start_time"));
					long duration = cur.getLong(cur.getColumnIndex("duration"));
					String audio_uri = cur.getString(cur.getColumnIndex("audio_uri"));
					long waiting_time = cur.getLong(cur.getColumnIndex("waiting_time"));
					
					ContentValues values = new ContentValues();
					values.put("start_time", start_time);
					values.put("duration", duration);
					values.put("audio_uri", audio_uri);
					values.put("waiting_time", waiting_time);
					phoneRecordersList.add(values);
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "getCallThreads Ex=" + e.getMessage());
			e.printStackTrace();
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		return phoneRecordersList;
	}
	
	public void movePhoneRecorders(final long queryId, final long insertId,
		final int queryType, final int insertType) {
		// Copies recordings of call queryId on one side to call insertId on the other, only when
		// insertId is above 0. Source rows are not deleted here; on the privacy side
		// deleteCallById removes them.
		if (insertId > 0) {
			List<ContentValues> phoneRecorderList = queryPhoneRecorders(queryId, queryType);
			Log.d(TAG, "movePhoneRecorders: phoneRecorderList size = " + phoneRecorderList.size());
			if (phoneRecorderList != null && phoneRecorderList.size() > 0) {
				for (ContentValues values : phoneRecorderList) {
					insertPhoneRecorders(insertId, values, insertType);
				}
			}
		}
	}
	
	/**
	 * Removes every recording linked to this privacy call id; deleteCallById calls it after
	 * deleting the call row.
	 */
	public void deletePhoneRecorderById(int id) {
		getWritableDatabase().execSQL("DELETE FROM " + Tables.PRIVACY_PHONE_RECORDERS + " WHERE privacy_call_id=" + id);
	}

	/**
	 * Shortcut that writes neither a mode column nor a subscription id.
	 */
	public static Uri addCall(CallerInfo ci, Context context, String number, int presentation, int callType, long start, int duration) {
		return addCall(ci, context, number, presentation, callType, start, duration, INVALID_MODE_ID, "");
	}

	/**
	 * Inserts one entry into the system CallLog provider and returns its Uri, or null if the
	 * insert throws. Columns that differ between devices, the mode column and subscription_id, are
	 * discovered from an empty query before being written.
	 */
	public static Uri addCall(CallerInfo ci, Context context, String number, int presentation, int callType, long start, int duration, int mode_id, String subscriptionId) {
		Log.i(TAG, "addCall");
		final ContentResolver resolver = context.getContentResolver();

		// 号码不允许显示时，清空号码和来电者姓名
		if (presentation != PortConnection.PRESENTATION_ALLOWED) {
			number = "";
			if (ci != null) {
				ci.setName("");
			}
		}

		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("presentation", presentation);
		values.put("type", callType);
		values.put("date", start);
		values.put("duration", duration);

		if (mode_id != INVALID_MODE_ID) {
			// An empty query (_id=-1) only serves to expose the column names; if it returns null,
			// the literal mode_id column is used.
			Cursor tmpCursor = PrivacyHelper.queryCalls4Cursor(null, "_id=-1", null, null);
			if (tmpCursor != null) {
				String modeName = PrivacyHelper.getDBColumnName(tmpCursor, PrivacyHelper.CALL_LOG_MODE_NAME);
				Log.e(TAG, "double-card addCall: modeName = " + modeName);
				values.put(modeName, mode_id);
				tmpCursor.close();
			} else {
				values.put("mode_id", mode_id);
			}
		}

		if (!TextUtils.isEmpty(subscriptionId)) {
			Cursor tmpCursor = null;
			try {
				tmpCursor = PrivacyHelper.queryCalls4Cursor(null, "_id=-1", null, null);
				int index = -1;
				if (tmpCursor != null) {
					// subscription_id is written only when that column exists; an index of -1
					// leaves it out.
					index = PrivacyHelper.getDBColumnIndex(tmpCursor, PrivacyHelper.CALL_LOG_SUBSCRIPTION_ID);
				}
				if (index != -1) {
					values.put("subscription_id", subscriptionId);
				}
			} catch (Exception e) {
				Log.d(TAG, "addCall: e->" + e.toString());
			} finally {
				if (tmpCursor != null) {
					tmpCursor.close();
				}
			}
		}

		// Entries are always added as new; missed calls also get is_read=0 so they show as unread.
		values.put("new", 1);
		if (callType == CallLog.Calls.MISSED_TYPE) {
			values.put("is_read", 0);
		}
		if (ci != null) {
			values.put("name", ci.getName());
			values.put("numbertype", ci.numberType);
			values.put("numberlabel", ci.numberLabel);
		}

		Uri result = null;
		try {
			result = resolver.insert(CallLog.Calls.CONTENT_URI, values);
			Log.d(TAG, "addCall: result = " + result);
		} catch (Exception ce) {
			Log.e(TAG, "addCall ex=" + ce.getMessage());
			ce.printStackTrace();
		}

		return result;
	}


	/**
	 * 恢复到正常的系统通话记录数据库
	 * 
	 * @param id
	 * @return
	 */
	public final boolean recoverCallById(int id) {
		// Moves one private call back to the system call log, copies its recordings across, and
		// deletes the private row with its recordings once the insert returned a Uri. Returns true
		// whenever exactly one row was found and no exception escaped, even if the system insert
		// gave null and the private row was kept.
		Cursor cur = null;
		Log.d(TAG, "recoverCallById id=" + id);
		try {
			cur = getReadableDatabase().query(Tables.PRICACY_CALL, null, "_ID=" + id, null, null, null, null);
			if ((cur != null) && (cur.getCount() == 1)) {
				// 获取到当前游标后，需要移动指针
				cur.moveToFirst();
				byte[] keyData = PrivacyHelper.decryptStringRSA(cur.getString(cur.getColumnIndex("cl")), PrivacyFacade.getPrivateKey());
				String number = PrivacyHelper.decryptString(cur.getString(cur.getColumnIndex("number")), keyData);
				long date = cur.getLong(cur.getColumnIndex("date"));
				int duration = cur.getInt(cur.getColumnIndex("duration"));
				int type = cur.getInt(cur.getColumnIndex("type"));
				int modeId = cur.getInt(PrivacyHelper.getDBColumnIndex(cur, PrivacyHelper.CALL_LOG_MODE_NAME));
				// The date is registered in PrivacyModel.IGNORE_CALL_LOG_MAP before the insert, as
				// the SMS path does with IGNORE_SMS_MAP.
				PrivacyModel.IGNORE_CALL_LOG_MAP.add(date);
				
				String subscriptionId = "";
				try {
					// A missing column or unreadable value makes this lookup fail quietly; the
					// subscription id then comes from SimManager by mode id.
					subscriptionId = cur.getString(PrivacyHelper.getDBColumnIndex(cur, PrivacyHelper.CALL_LOG_SUBSCRIPTION_ID));
				} catch (Exception e) {
					Log.w(TAG, "ImportCalllogTask CALL_LOG_SUBSCRIPTION_ID ex=" + e.getMessage());
				}
				if (TextUtils.isEmpty(subscriptionId)) {
					subscriptionId = SimManager.getInstance().getSubscriptionId(modeId);
				}
				
				int isNew = cur.getInt(cur.getColumnIndex("new"));
				// A missed call already seen in privacy (new=0) has its date added to
				// mIsReadMissedCall.
				if (CallLog.Calls.MISSED_TYPE == type && isNew == 0) {
					PrivacyModel.mIsReadMissedCall.add(date);
				}
				
				Uri newUri = null;
				// API level 21 and later use this class's addCall, passing mode and subscription
				// only on multi-SIM devices; earlier releases go through CallLogComp.
				if (Build.VERSION.SDK_INT >= 21) {
					if (SimManager.getInstance().isMultiSim()) {
						newUri = addCall(CallerInfo.getCallerInfo(HeartyServiceApp.getDefault(), number), HeartyServiceApp.getDefault(), number,
								PortConnection.PRESENTATION_ALLOWED, type, date, duration, modeId, subscriptionId);
					} else {
						newUri = addCall(CallerInfo.getCallerInfo(HeartyServiceApp.getDefault(), number), HeartyServiceApp.getDefault(), number,
								PortConnection.PRESENTATION_ALLOWED, type, date, duration);
					}
				} else {
					if (StandardInterfaceUtils.isMsim()) {
						newUri = CallLogComp.addCall(CallerInfo.getCallerInfo(HeartyServiceApp.getDefault(), number), HeartyServiceApp.getDefault(), number, PortConnection.PRESENTATION_ALLOWED, type,
								date, duration, modeId);
					} else {
						newUri = CallLogComp.addCall(CallerInfo.getCallerInfo(HeartyServiceApp.getDefault(), number), HeartyServiceApp.getDefault(), number, PortConnection.PRESENTATION_ALLOWED, type,
								date, duration);
					}
				}
				if (newUri != null) {
					try {
						// The new system row id is the last path segment of the returned Uri; if
						// it is not a number, recordings are not copied but the private row is
						// still deleted.
						String insertId = newUri.getLastPathSegment();
						Log.d(TAG, "recoverCallById: insertId = " + insertId + ", newUri = " + newUri + ", queryId = " + id);
						movePhoneRecorders(id, Long.valueOf(insertId), PHONE_RECORDER_PRIVACY, PHONE_RECORDER_SYSTEM);
					} catch (Exception e) {
						Log.d(TAG, "recoverCallById: e = " + e.getMessage());
						e.printStackTrace();
					}
					deleteCallById(id);
					Log.i(TAG, "ACTION_REFRESH_NOTIFICATION  EXTRA_NOTIFICATION_FROM_PRIVACY CallLog clear 3");
				}
				return true;
			}
		} catch (Exception e) {
			Log.e(TAG, "recoverCallById Ex=" + e.getMessage());
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return false;
	}

	/**
	 * Returns the cached id, or when the cache is -1 reloads both SMS and call log ids from
	 * publicinfo under the lock shared with PrivacyHelper. Stored values are used only if the
	 * stored androidID matches the device's; otherwise both reset to -1 in memory. Example: stored
	 * sms 120 with a matching ID returns 120 and later calls skip the query; a stored -1 makes
	 * every call read the table again.
	 */
	public int getMaxHandledSmsId() {
		synchronized (PrivacyHelper.waitUpdateMaxHandledSmsId) {
			int maxId = -1;
			if (this.maxHandledSmsId == -1) {
				Cursor cur = null;
				try {
					cur = getReadableDatabase().query(Tables.PUBLIC_INFO, null, null, null, null, null, null);
					if ((cur != null) && (cur.getCount() == 1)) {
						cur.moveToFirst();
						String AndroidID = SysInfo.getAndroidID();
						String AndroidIDInDB = cur.getString(cur.getColumnIndex("androidID"));
						if (AndroidID.equalsIgnoreCase(AndroidIDInDB)) {
							this.maxHandledSmsId = cur.getInt(cur.getColumnIndex("sms"));
							this.maxHandledCalllogId = cur.getInt(cur.getColumnIndex("calllog"));
						} else {
							this.maxHandledSmsId = -1;
							this.maxHandledCalllogId = -1;
						}
						maxId = this.maxHandledSmsId;
					}
				} catch (Exception e) {
					Log.e(TAG, "getMaxHandledSmsId Ex=" + e.getMessage());
				} finally {
					if (cur != null) {
						cur.close();
					}
				}
			} else {
				maxId = this.maxHandledSmsId;
			}
			return maxId;
		}
	}

	/**
	 * Updates the cache first, then row 1; if the write throws, memory and table differ until the
	 * next reload.
	 */
	public void setMaxHandledSmsId(final int maxId) {
		try {
			this.maxHandledSmsId = maxId;
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("UPDATE " + Tables.PUBLIC_INFO + " SET sms=" + maxId + " WHERE _ID=1");
			Log.i(TAG, "setMaxHandledSmsId " + maxId);
		} catch (Exception e) {
			Log.e(TAG, "setMaxHandledSmsId Ex=" + e.getMessage());
		}
	}

	/**
	 * Same rules as getMaxHandledSmsId for call logs, loading both cached ids together under
	 * PrivacyHelper.waitUpdateMaxHandledCallId.
	 */
	public int getMaxHandledCalllogId() {
		synchronized (PrivacyHelper.waitUpdateMaxHandledCallId) {
			int maxId = -1;
			if (this.maxHandledCalllogId == -1) {
				Cursor cur = null;
				try {
					cur = getReadableDatabase().query(Tables.PUBLIC_INFO, null, null, null, null, null, null);
					if ((cur != null) && (cur.getCount() == 1)) {
						cur.moveToFirst();
						String AndroidID = SysInfo.getAndroidID();
						String AndroidIDInDB = cur.getString(cur.getColumnIndex("androidID"));
						if (AndroidID.equalsIgnoreCase(AndroidIDInDB)) {
							this.maxHandledSmsId = cur.getInt(cur.getColumnIndex("sms"));
							this.maxHandledCalllogId = cur.getInt(cur.getColumnIndex("calllog"));
						} else {
							this.maxHandledSmsId = -1;
							this.maxHandledCalllogId = -1;
						}
						maxId = this.maxHandledCalllogId;
					}
				} catch (Exception e) {
					Log.e(TAG, "getMaxHandledCalllogId Ex=" + e.getMessage());
				} finally {
					if (cur != null) {
						cur.close();
					}
				}
			} else {
				maxId = this.maxHandledCalllogId;
			}
			return maxId;
		}
	}

	/**
	 * Updates the cache, then persists the value in row 1.
	 */
	public void setMaxHandledCalllogId(final int maxId) {
		try {
			this.maxHandledCalllogId = maxId;
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("UPDATE " + Tables.PUBLIC_INFO + " SET calllog=" + maxId + " WHERE _ID=1");
			Log.v(TAG, "setMaxHandledCalllogId" + maxId);
		} catch (Exception e) {
			Log.e(TAG, "setMaxHandledCalllogId Ex=" + e.getMessage());
		}
	}

	/**
	 * Ties the handled ids to the current device ID: when publicinfo holds no ID or a different
	 * one, both ids are reset to -1 in memory and in the table and the current ID is stored. A
	 * matching ID leaves everything as it is.
	 */
	public void checkAndroidID() {
		Cursor cur = null;
		try {
			String AndroidIDInDB = null;
			cur = getReadableDatabase().query(Tables.PUBLIC_INFO, null, null, null, null, null, null);
			if ((cur != null) && (cur.getCount() == 1)) {
				cur.moveToFirst();
				AndroidIDInDB = cur.getString(cur.getColumnIndex("androidID"));
			}
			String AndroidID = SysInfo.getAndroidID();
			if (AndroidIDInDB != null) {
				if (!AndroidIDInDB.equalsIgnoreCase(AndroidID)) {
					this.maxHandledSmsId = -1;
					this.maxHandledCalllogId = -1;
					SQLiteDatabase db = getWritableDatabase();
					db.execSQL("UPDATE " + Tables.PUBLIC_INFO + " SET sms=" + this.maxHandledSmsId + ",calllog=" + this.maxHandledCalllogId + ",androidID=? WHERE _ID=1", new Object[] { AndroidID });
				}
			} else {
				this.maxHandledSmsId = -1;
				this.maxHandledCalllogId = -1;
				SQLiteDatabase db = getWritableDatabase();
				db.execSQL("UPDATE " + Tables.PUBLIC_INFO + " SET sms=" + this.maxHandledSmsId + ",calllog=" + this.maxHandledCalllogId + ",androidID=? WHERE _ID=1", new Object[] { AndroidID });
			}
		} catch (Exception e) {
			Log.e(TAG, "checkAndroidID Ex=" + e.getMessage());
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * Lists the phone numbers of one private raw contact as items, each decrypted with its row's
	 * key. For raw_contact_id 0 (numbers not tied to a contact) names stay empty; otherwise the
	 * decrypted StructuredName becomes the reference name of every item, applied after the loop so
	 * row order does not matter.
	 */
	public final List<PrivacyContactListItem> getContactData(int rawContactsId) {
		List<PrivacyContactListItem> list = new ArrayList<PrivacyContactListItem>();
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().query(Tables.DATA, null, "raw_contact_id=? AND mimetype IN (?,?)",
					new String[] { "" + rawContactsId, StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE }, null, null, null);
			if ((cursor != null) && (cursor.getCount() > 0)) {
				String name = "";
				if (rawContactsId == 0) {
					// 没有关联联系人数据
					while (cursor.moveToNext()) {
						String mimetype = cursor.getString(cursor.getColumnIndex(("mimetype")));
						if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
							String cl = cursor.getString(cursor.getColumnIndex("cl"));
							byte[] keyData = PrivacyHelper.decryptStringRSA(cl, PrivacyFacade.getPrivateKey());
							String number = PrivacyHelper.decryptString(cursor.getString(cursor.getColumnIndex("data1")), keyData);
							String ac = cursor.getString(cursor.getColumnIndex("ac"));
							PrivacyContactListItem item = new PrivacyContactListItem(rawContactsId, name, number, ac);
							list.add(item);
						}
					}
				} else {
					while (cursor.moveToNext()) {
						String mimetype = cursor.getString(cursor.getColumnIndex(("mimetype")));
						if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
							String cl = cursor.getString(cursor.getColumnIndex("cl"));
							byte[] keyData = PrivacyHelper.decryptStringRSA(cl, PrivacyFacade.getPrivateKey());
							String number = PrivacyHelper.decryptString(cursor.getString(cursor.getColumnIndex("data1")), keyData);
							String ac = cursor.getString(cursor.getColumnIndex("ac"));
							PrivacyContactListItem item = new PrivacyContactListItem(rawContactsId, name, number, ac);
							list.add(item);
						} else {
							String cl = cursor.getString(cursor.getColumnIndex("cl"));
							byte[] keyData = PrivacyHelper.decryptStringRSA(cl, PrivacyFacade.getPrivateKey());
							name = PrivacyHelper.decryptString(cursor.getString(cursor.getColumnIndex("data1")), keyData);
						}
					}
					Iterator<PrivacyContactListItem> it = list.iterator();
					while (it.hasNext()) {
						it.next().setRefName(name);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getContactData Ex=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Visits distinct raw_contact_id values in ascending order and expands each with
	 * getContactData, publishing every item when a task is given or collecting them otherwise.
	 */
	public final List<CommonListItem> getContacts(final CommonListAdapter.LoadDataTask task) {
		List<CommonListItem> list = new ArrayList<CommonListItem>();
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().query(true, Tables.DATA, new String[] { "raw_contact_id" }, null, null, null, null, "raw_contact_id asc", null);
			if ((cursor != null) && (cursor.getCount() > 0)) {
				while (cursor.moveToNext()) {
					int rawContactsId = cursor.getInt(cursor.getColumnIndex("raw_contact_id"));
					List<PrivacyContactListItem> data = getContactData(rawContactsId);
					if (null != task) {
						if (task.isCancelled()) {
							return list;
						}
						for (PrivacyContactListItem item : data) {
							task.publishItem(item);
						}
					} else {
						list.addAll(data);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getContacts Ex=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * True only when every phone row's ac is already present in data; other mimetypes are ignored.
	 * Example: one stored and one new number gives false; a list with no phone rows gives true, so
	 * insertContactData stores nothing for it.
	 */
	public final boolean isContactExist(List<ContactDataItem> dataItems) {
		for (ContactDataItem dataItem : dataItems) {
			Log.d(TAG, "dataItem.mimetype=" + dataItem.mimetype);
			if (!Phone.CONTENT_ITEM_TYPE.equals(dataItem.mimetype)) {
				continue;
			}
			String ac = PrivacyHelper.convertNumberToAC(dataItem.data1);
			Log.d(TAG, "ac=" + ac);
			if (!isPhoneNumberExist(ac)) {
				return false;
			}
		}
		Log.d(TAG, "true........");
		return true;
	}

	/**
	 * 检测手机号是否存在
	 * 
	 * @param ac
	 * @return
	 */
	public final boolean isPhoneNumberExist(String ac) {
		// Searches data by ac alone, so a match may be a linked contact's row or an unlinked one
		// with raw_contact_id 0; any error counts as not found.
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().query(Tables.DATA, null, "ac=?", new String[] { ac }, null, null, null);
			if (cursor == null) {
				return false;
			}
			int count = cursor.getCount();
			if (count > 0) {
				return true;
			}
		} catch (Exception e) {
			Log.e(TAG, "isPhoneNumberExist ac=" + ac + " ex=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	public final boolean isContactExist(String ac) {
		// Checks the legacy privacycontact table, which insertContact and modifyContact use.
		Cursor cur = null;
		try {
			cur = getReadableDatabase().query(Tables.PRIVACY_CONTACT, null, "ac=?", new String[] { ac }, null, null, null);
			if (cur != null) {
				if (cur.getCount() > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "isContactExist Ex=" + e.getMessage());
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		return false;
	}

	public final boolean isSmsExist(long date, String ac) {
		// Duplicate test for insertSms: same date and ac; an error reports not existing, so the
		// insert goes ahead.
		Cursor cur = null;
		try {
			cur = getReadableDatabase().query(Tables.PRIVACY_SMS, null, "date=" + date + " and ac=?", new String[] { ac }, null, null, null);
			if (cur != null) {
				if (cur.getCount() > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "isSmsExist Ex=" + e.getMessage());
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		return false;
	}

	public final boolean isCallLogExist(long date, String ac) {
		// Duplicate test for insertCall with the same date-and-ac rule and the same fallback on
		// error.
		Cursor cur = null;
		try {
			cur = getReadableDatabase().query(Tables.PRICACY_CALL, null, "date=" + date + " and ac=?", new String[] { ac }, null, null, null);
			if (cur != null) {
				if (cur.getCount() > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "isCallLogExist Ex=" + e.getMessage());
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		return false;
	}

	/**
	 * 按ac删除data表中的数据
	 * 
	 * @param ac
	 */
	public final void deleteDataItemByAc(String ac) {
		// Deletes every data row with this ac, linked or unlinked.
		getReadableDatabase().delete(Tables.DATA, "ac=?", new String[] { ac });
	}

	public final void deleteContactDatas(String rawContactsId, String ac) {
		// Deletes rows of this raw contact that also carry the given ac; rows of that contact
		// without it stay.
		getReadableDatabase().delete(Tables.DATA, "raw_contact_id=? and ac=?", new String[] { rawContactsId, ac });
	}

	public final void deleteContactDatas(String rawContactsId) {
		// Deletes every row of the raw contact.
		getReadableDatabase().delete(Tables.DATA, "raw_contact_id=? ", new String[] { rawContactsId });
	}

	/**
	 * The system raw contact is deleted only when XmlParseUtils.isRestoreEncryContacts() holds;
	 * otherwise the system copy stays.
	 */
	public final void deleteSystemContact(long rawContactsId) {
		if (XmlParseUtils.isRestoreEncryContacts()) {
			ContentResolver resolver = HeartyServiceApp.getDefault().getContentResolver();
			Uri uri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactsId);
			resolver.delete(uri, null, null);
		}
	}

	/**
	 * Decrypted StructuredName of a private raw contact, or an empty string when it has none or
	 * decryption throws.
	 */
	public final String getNameByRawContactId(long rawContactsId) {
		String name = "";
		Cursor cur = null;
		try {
			cur = getReadableDatabase().query(Tables.DATA, null, "raw_contact_id=? AND mimetype=?", new String[] { "" + rawContactsId, StructuredName.CONTENT_ITEM_TYPE }, null, null, null);
			if ((cur != null) && cur.moveToFirst()) {
				String cl = cur.getString(cur.getColumnIndex("cl"));
				byte[] keyData = PrivacyHelper.decryptStringRSA(cl, PrivacyFacade.getPrivateKey());
				name = cur.getString(cur.getColumnIndex("data1"));
				if (StringUtils.hasText(name)) {
					name = PrivacyHelper.decryptString(name, keyData);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getNameByRawContactId Ex=" + e.getMessage());
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		return name;
	}

	/**
	 * raw_contact_id of the first data row with this ac: above 0 for a linked contact, 0 for an
	 * unlinked number, -1 when nothing matches or the query fails.
	 */
	public final long getRawContactIdByAC(String ac) {
		Cursor cur = null;
		try {
			cur = getReadableDatabase().query(Tables.DATA, null, "ac=?", new String[] { ac }, null, null, null);
			if (cur != null && cur.moveToFirst()) {
				return cur.getLong(cur.getColumnIndex("raw_contact_id"));
			}
		} catch (Exception e) {
			Log.e(TAG, "getRawContactIdByAC Ex=" + e.getMessage());
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		return -1;
	}

	/**
	 * Uses the helper's own database and PrivacyFacade's private key.
	 */
	public final List<ContactDataItem> getContactDataItemsByRawContactId(long rawContactsId) {
		return getContactDataItemsByRawContactId(null, rawContactsId);
	}

	public final List<ContactDataItem> getContactDataItemsByRawContactId(SQLiteDatabase database, long rawContactsId) {
		return getContactDataItemsByRawContactId(database, rawContactsId, null);
	}

	/**
	 * Returns every data row of the raw contact decoded into ContactDataItem objects; a null
	 * database or key falls back to the helper's database and PrivacyFacade's key.
	 */
	public final List<ContactDataItem> getContactDataItemsByRawContactId(SQLiteDatabase database, long rawContactsId, PrivateKey privateKey) {
		if (null == privateKey) {
			privateKey = PrivacyFacade.getPrivateKey();
		}
		List<ContactDataItem> dataItems = new ArrayList<ContactDataItem>();
		Cursor cur = null;
		try {
			if (database != null) {
				cur = database.query(Tables.DATA, null, "raw_contact_id='" + rawContactsId + "'", null, null, null, null);
			} else {
				cur = getReadableDatabase().query(Tables.DATA, null, "raw_contact_id='" + rawContactsId + "'", null, null, null, null);
			}
			if (cur != null) {
				while (cur.moveToNext()) {
					ContactDataItem dataItem = generateContactDataItem(privateKey, cur);
					dataItems.add(dataItem);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getContactDataItemsByRawContactId Ex=" + e.getMessage());
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		return dataItems;
	}

	/**
	 * Same decoding for all rows sharing an ac, which can belong to several raw contacts.
	 */
	public final List<ContactDataItem> getContactDataItemsByAC(String ac, PrivateKey privateKey) {
		if (null == privateKey) {
			privateKey = PrivacyFacade.getPrivateKey();
		}
		List<ContactDataItem> dataItems = new ArrayList<ContactDataItem>();
		Cursor cur = null;
		try {
			cur = getReadableDatabase().query(Tables.DATA, null, "ac=?", new String[] { ac }, null, null, null);
			if (cur != null) {
				while (cur.moveToNext()) {
					ContactDataItem dataItem = generateContactDataItem(privateKey, cur);
					dataItems.add(dataItem);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getContactDataItemsByAC Ex=" + e.getMessage());
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		return dataItems;
	}

	/**
	 * Copies one cursor row into an item: data1 is always decrypted, data2 only when it has text,
	 * data15 is read as a raw blob without decryption, and cl is kept as stored.
	 */
	private ContactDataItem generateContactDataItem(PrivateKey privateKey, Cursor cur) {
		ContactDataItem dataItem = new ContactDataItem();
		dataItem.cl = cur.getString(cur.getColumnIndex("cl"));
		byte[] keyData = PrivacyHelper.decryptStringRSA(dataItem.cl, privateKey);
		dataItem.mimetype = cur.getString(cur.getColumnIndex("mimetype"));
		dataItem.rawContactId = cur.getLong(cur.getColumnIndex("raw_contact_id"));
		dataItem.isPrimary = cur.getInt(cur.getColumnIndex("is_primary"));
		dataItem.isSuperPrimary = cur.getInt(cur.getColumnIndex("is_super_primary"));
		dataItem.dataVersion = cur.getInt(cur.getColumnIndex("data_version"));
		dataItem.ac = cur.getString(cur.getColumnIndex("ac"));
		dataItem.data1 = PrivacyHelper.decryptString(cur.getString(cur.getColumnIndex("data1")), keyData);
		String data2 = cur.getString(cur.getColumnIndex("data2"));
		if (StringUtils.hasText(data2)) {
			dataItem.data2 = PrivacyHelper.decryptString(data2, keyData);
		}
		dataItem.photo = cur.getBlob(cur.getColumnIndex("data15"));
		return dataItem;
	}

	/**
	 * Builds a batch for applyBatch: operation 0 inserts a raw contact under the local account,
	 * and each later insert back-references its RAW_CONTACT_ID from that result. Items are mapped
	 * through PrivacyContract.getMimeTypeId; ids without a case, and items with empty data1 or an
	 * empty photo, add no operation.
	 */
	private ArrayList<ContentProviderOperation> constructPhoneContact(List<ContactDataItem> dataItems) {

		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
		builder.withValue(RawContacts.ACCOUNT_NAME, ACCOUNT_LOCAL);
		builder.withValue(RawContacts.ACCOUNT_TYPE, LOCAL_ACCOUNT_TYPE);
		ContentProviderOperation currentOperation = builder.build();
		operationList.add(currentOperation);
		// pos is 0, the index of the raw contact insert whose returned id each data row
		// references.
		int pos = operationList.indexOf(currentOperation);
		for (ContactDataItem dataItem : dataItems) {

			int tmp = PrivacyContract.getMimeTypeId(dataItem.mimetype);

			switch (tmp) {
			case 1: // email
				if (TextUtils.isEmpty(dataItem.data1)) {
					break;
				}
				// data
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(Data.RAW_CONTACT_ID, pos);
				builder.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
				builder.withValue(Email.TYPE, dataItem.data2);
				builder.withValue(Email.DATA1, dataItem.data1);
				builder.withValue(Email.IS_PRIMARY, dataItem.isPrimary);
				operationList.add(builder.build());
				break;

			case 2: // im
				if (TextUtils.isEmpty(dataItem.data1)) {
					break;
				}
				// data
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(Data.RAW_CONTACT_ID, pos);
				builder.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
				builder.withValue(Im.DATA1, dataItem.data1);
				builder.withValue(Im.DATA2, dataItem.data2);
				operationList.add(builder.build());
				break;

			case 3: // nickname
				if (TextUtils.isEmpty(dataItem.data1)) {
					break;
				}
				// data
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(Data.RAW_CONTACT_ID, pos);
				builder.withValue(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE);
				builder.withValue(Nickname.DATA1, dataItem.data1);
				builder.withValue(Nickname.DATA2, dataItem.data2);
				operationList.add(builder.build());
				break;

			case 4: // organization
				if (TextUtils.isEmpty(dataItem.data1)) {
					break;
				}
				// data
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(Data.RAW_CONTACT_ID, pos);
				builder.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
				builder.withValue(Organization.DATA1, dataItem.data1);
				// data2 holds what addPrivacyContact read from the system data4 column, written
				// back as DATA4.
				builder.withValue(Organization.DATA4, dataItem.data2);
				operationList.add(builder.build());
				break;

			case 5: // phone number
				if (TextUtils.isEmpty(dataItem.data1)) {
					break;
				}
				// data
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(Data.RAW_CONTACT_ID, pos);
				builder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
				builder.withValue(Phone.TYPE, dataItem.data2);
				builder.withValue(Phone.DATA1, dataItem.data1);
				builder.withValue(Phone.IS_PRIMARY, dataItem.isPrimary);
				operationList.add(builder.build());
				break;

			case 6: // sip address
				if (TextUtils.isEmpty(dataItem.data1)) {
					break;
				}
				// data
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(Data.RAW_CONTACT_ID, pos);
				builder.withValue(Data.MIMETYPE, SipAddress.CONTENT_ITEM_TYPE);
				builder.withValue(SipAddress.DATA1, dataItem.data1);
				operationList.add(builder.build());
				break;

			case 7: // name
				if (TextUtils.isEmpty(dataItem.data1)) {
					break;
				}
				// data
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(Data.RAW_CONTACT_ID, pos);
				builder.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
				builder.withValue(StructuredName.DISPLAY_NAME, dataItem.data1);
				// data2 holds what addPrivacyContact read from the system data9 column, written
				// back as the phonetic family name.
				builder.withValue(StructuredName.PHONETIC_FAMILY_NAME, dataItem.data2);
				operationList.add(builder.build());
				break;

			case 8: // postal address
				if (TextUtils.isEmpty(dataItem.data1)) {
					break;
				}
				builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
				builder.withValueBackReference(StructuredPostal.RAW_CONTACT_ID, pos);
				builder.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
				builder.withValue(StructuredPostal.FORMATTED_ADDRESS, dataItem.data1);
				// data2 holds the system data4 value, written back as STREET.
				builder.withValue(StructuredPostal.STREET, dataItem.data2);
				operationList.add(builder.build());
				break;

			case 9: // identity
				if (TextUtils.isEmpty(dataItem.data1)) {
					break;
				}
				// data
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(Data.RAW_CONTACT_ID, pos);
				builder.withValue(Data.MIMETYPE, Identity.CONTENT_ITEM_TYPE);
				builder.withValue(Identity.DATA1, dataItem.data1);
				builder.withValue(Identity.DATA2, dataItem.data2);
				operationList.add(builder.build());
				break;

			case 10: // photo
				if (dataItem.photo == null || dataItem.photo.length <= 0) {
					break;
				}
				// data
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(Data.RAW_CONTACT_ID, pos);
				builder.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
				builder.withValue(Photo.PHOTO, dataItem.photo);
				operationList.add(builder.build());
				break;

			case 11: // group membership
				if (TextUtils.isEmpty(dataItem.data1)) {
					break;
				}
				// data
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(Data.RAW_CONTACT_ID, pos);
				builder.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
				builder.withValue(GroupMembership.DATA1, dataItem.data1);
				operationList.add(builder.build());
				break;

			case 12: // website
				if (TextUtils.isEmpty(dataItem.data1)) {
					break;
				}
				// data
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(Data.RAW_CONTACT_ID, pos);
				builder.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
				builder.withValue(Website.DATA1, dataItem.data1);
				builder.withValue(Website.DATA2, dataItem.data2);
				operationList.add(builder.build());
				break;

			case 13: // event
				if (TextUtils.isEmpty(dataItem.data1)) {
					break;
				}
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(Data.RAW_CONTACT_ID, pos);
				builder.withValue(Data.MIMETYPE, CommonDataKinds.Event.CONTENT_ITEM_TYPE);
				builder.withValue(CommonDataKinds.Event.DATA1, dataItem.data1);
				builder.withValue(CommonDataKinds.Event.TYPE, dataItem.data2);
				operationList.add(builder.build());
				break;

			case 14: // note
				// data
				if (TextUtils.isEmpty(dataItem.data1)) {
					break;
				}
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(Data.RAW_CONTACT_ID, pos);
				builder.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
				builder.withValue(Note.NOTE, dataItem.data1);
				operationList.add(builder.build());
				break;

			// Ids 17 and 18, which addPrivacyContact does capture, also land here and are not
			// written back.
			default:
				break;
			}
		}
		return operationList;
	}

	/**
	 * Copies one system contact into the private data table and removes it from the system store.
	 * A fresh private raw contact id is taken first; each data row becomes a ContactDataItem whose
	 * columns are picked by mime id, then insertContactData encrypts and stores them and
	 * deleteSystemContact removes the original. Returns the phone numbers kept, or null if the
	 * contact cursor is null or any step throws.
	 */
	public List<String> addPrivacyContact(String contactId, List<String> addNumbers) {
		List<String> list = null;
		Cursor cursor = PrivacyFacade.getContactDatas(contactId);
		if (null == cursor) {
			return list;
		}
		// The id is taken even when the cursor has no rows, so the counter can advance without any
		// contact being stored.
		long rawContactId = buildRawContactId();
		try {
			list = new ArrayList<String>();
			ArrayList<ContactDataItem> dataItems = new ArrayList<ContactDataItem>();
			while (cursor.moveToNext()) {
				ContactDataItem dataItem = new ContactDataItem();
				String mimeType = cursor.getString(cursor.getColumnIndex("mimetype"));
				Log.d(TAG, "mimeType==" + mimeType);
				int mimeTypeId = PrivacyContract.getMimeTypeId(mimeType);
				Log.d(TAG, "mimeTypeId=" + mimeTypeId);
				dataItem.mimetype = mimeType;
				dataItem.rawContactId = rawContactId;
				dataItem.isPrimary = cursor.getInt(cursor.getColumnIndex("is_primary"));
				dataItem.isSuperPrimary = cursor.getInt(cursor.getColumnIndex("is_super_primary"));
				dataItem.dataVersion = cursor.getInt(cursor.getColumnIndex("data_version"));
				// Added before the switch so the phone case can drop it again with remove.
				dataItems.add(dataItem);
				switch (mimeTypeId) {
				case 1: // email
					dataItem.data1 = cursor.getString(cursor.getColumnIndex("data1"));
					dataItem.data2 = cursor.getString(cursor.getColumnIndex("data2"));
					break;

				case 2: // im
					dataItem.data1 = cursor.getString(cursor.getColumnIndex("data1"));
					dataItem.data2 = cursor.getString(cursor.getColumnIndex("data2"));
					break;

				case 3: // nickname
					dataItem.data1 = cursor.getString(cursor.getColumnIndex("data1"));
					dataItem.data2 = cursor.getString(cursor.getColumnIndex("data2"));
					break;

				case 4: // organization
					dataItem.data1 = cursor.getString(cursor.getColumnIndex("data1"));
					dataItem.data2 = cursor.getString(cursor.getColumnIndex("data4"));
					break;

				case 5: // phone number
					// Numbers are normalised with getFormatNumber first, so the returned list and
					// the addNumbers match both use that form.
					String number = PrivacyHelper.getFormatNumber(cursor.getString(cursor.getColumnIndex("data1")));
					String numberType = cursor.getString(cursor.getColumnIndex("data2"));
					dataItem.data1 = number;
					dataItem.data2 = numberType;

					// When a non-empty addNumbers list is given and restore mode is off, only
					// numbers found in it by containsNumber are kept; the rest are removed from
					// dataItems and left out of the returned list.
					if (StringUtils.hasChildren(addNumbers) && !containsNumber(addNumbers, dataItem.data1) && !XmlParseUtils.isRestoreEncryContacts()) {
						dataItems.remove(dataItem);
						break;
					}
					list.add(number);
					break;

				case 6: // sip address
					dataItem.data1 = cursor.getString(cursor.getColumnIndex("data1"));
					dataItem.data2 = cursor.getString(cursor.getColumnIndex("data2"));
					break;

				case 7: // name
					dataItem.data1 = cursor.getString(cursor.getColumnIndex("data1"));
					dataItem.data2 = cursor.getString(cursor.getColumnIndex("data9"));
					break;

				case 8: // postal address
					dataItem.data1 = cursor.getString(cursor.getColumnIndex("data1"));
					dataItem.data2 = cursor.getString(cursor.getColumnIndex("data4"));
					break;

				case 9: // identity
					dataItem.data1 = cursor.getString(cursor.getColumnIndex("data1"));
					dataItem.data2 = cursor.getString(cursor.getColumnIndex("data2"));
					break;

				case 10: // photo
					byte[] photo = cursor.getBlob(cursor.getColumnIndex("data15"));
					if (null != photo) {
						dataItem.photo = photo;
					}
					break;

				case 11: // group membership
					dataItem.data1 = cursor.getString(cursor.getColumnIndex("data1"));
					break;

				case 12: // website
					dataItem.data1 = cursor.getString(cursor.getColumnIndex("data1"));
					dataItem.data2 = cursor.getString(cursor.getColumnIndex("data2"));
					break;

				case 13: // event
					dataItem.data1 = cursor.getString(cursor.getColumnIndex("data1"));
					dataItem.data2 = cursor.getString(cursor.getColumnIndex("data2"));
					break;

				case 14: // note
					dataItem.data1 = cursor.getString(cursor.getColumnIndex("data1"));
					break;

				case 17:
				case 18:
					dataItem.data1 = cursor.getString(cursor.getColumnIndex("data1"));
					dataItem.data2 = cursor.getString(cursor.getColumnIndex("data2"));
					break;

				default:
					break;
				}
			}
			insertContactData(dataItems);
			// The system raw contact id is parsed as an int; a null or non-numeric id throws,
			// making the method return null although the private rows are already stored.
			deleteSystemContact(Integer.parseInt(PrivacyFacade.getRawContactIdByContactId(contactId)));
		} catch (Exception e) {
			list = null;
			Log.e(TAG, "addPrivacyContact ex=" + e.getMessage());
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Substring match, tried once with spaces removed and once with dashes removed. Example:
	 * addNumber "+1 555-0101" and number "555-0101": without spaces "+1555-0101" contains
	 * "555-0101", so true; a number of just "0101" would match as well.
	 */
	private boolean containsNumber(List<String> addNumbers, String number) {
		if (StringUtils.hasChildren(addNumbers)) {
			for (String addNumber : addNumbers) {
				if (addNumber.replaceAll(" ", "").contains(number.replaceAll(" ", "")) || addNumber.replaceAll("-", "").contains(number.replaceAll("-", ""))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Writes private items back to the system contacts in one applyBatch when restore mode is on.
	 * Returns 0 on success and also when restore mode is off with nothing written, -1 on
	 * RemoteException, -2 when the batch fails to apply.
	 */
	public final int insertSystemContact(List<ContactDataItem> dataItems) {
		Log.d(TAG, "insertSystemContact dataItemtems=" + dataItems.size());
		int result = 0;
		if (!XmlParseUtils.isRestoreEncryContacts()) {
			return 0;
		}
		ArrayList<ContentProviderOperation> operationList = constructPhoneContact(dataItems);
		// 生成 ContentProviderResult 对象数组，用来批量数据库操作返回结果
		ContentProviderResult[] results;
		try {
			results = HeartyServiceApp.getDefault().getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
			Log.d(TAG, "applyBatch results = " + Arrays.toString(results));

		} catch (RemoteException e) {
			result = -1;
			String errorInfo = String.format("%s: %s", e.toString(), e.getMessage());
			Log.e(TAG, errorInfo);
		} catch (OperationApplicationException e) {
			result = -2;
			String errorInfo = String.format("%s: %s", e.toString(), e.getMessage());
			Log.e(TAG, errorInfo);
		}

		Log.d(TAG, "insertPhoneContact-result: " + result);
		return result;
	}

	/**
	 * Default path: the helper's own database with encryption.
	 */
	public final int insertContactData(List<ContactDataItem> dataItems) {
		return insertContactData(null, dataItems, true);
	}

	/**
	 * Stores items in one transaction and returns how many were inserted. Nothing happens for a
	 * null or empty list or when isContactExist finds all phone numbers already stored. With encry
	 * true each item gets a new AES key wrapped in cl and phone rows get ac, and the caller's
	 * items are changed in place to ciphertext; with encry false items are stored as given.
	 */
	public final int insertContactData(SQLiteDatabase database, List<ContactDataItem> dataItems, boolean encry) {
		Log.d(TAG, "to do insert......1");
		int count = 0;
		try {
			if (dataItems != null && dataItems.size() > 0 && !isContactExist(dataItems)) {
				Log.d(TAG, "to do insert......2");
				SQLiteDatabase db = null;
				if (database != null) {
					db = database;
				} else {
					db = getWritableDatabase();
				}
				db.beginTransaction();
				try {
				for (ContactDataItem dataItem : dataItems) {
					if (encry) {
						// 删除未关联联系人的同号码数据
						if (Phone.CONTENT_ITEM_TYPE.equals(dataItem.mimetype)) {
							dataItem.ac = PrivacyHelper.convertNumberToAC(dataItem.data1);
							// A number about to be tied to this contact first loses any unlinked
							// copy (raw_contact_id 0), so it is not listed twice.
							db.delete(Tables.DATA, "ac=? AND raw_contact_id=0", new String[] { dataItem.ac });
						}
						// 随机AES密钥加密数据，密钥再用公钥加密
						byte[] keyData = PrivacyHelper.createRandomAESKey();
						dataItem.data1 = PrivacyHelper.encryString(dataItem.data1, keyData);
						dataItem.data2 = PrivacyHelper.encryString(dataItem.data2, keyData);
						dataItem.cl = PrivacyHelper.encryStringRSA(keyData, PrivacyFacade.getPublicKey());
					}
					ContentValues values = new ContentValues();
					dataItem.attach(values);
					db.insert(Tables.DATA, null, values);
					count++;
				}
				// Without this mark, the endTransaction in finally rolls back every row inserted
				// by this call.
				db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "insertContactData Ex=" + e.getMessage());
		}
		return count;
	}

	public final long buildRawContactId() {
		return buildRawContactId(null);
	}

	/**
	 * Hands out the next private raw contact id from the one-row counter: reads max_id, adds 1 and
	 * stores it, or inserts 1 when the table is empty. Example: stored 5 returns 6 and leaves 6.
	 * Returns -1 if the first read throws. A non-null database is used directly, as onUpgrade
	 * does; null uses the helper's writable database.
	 */
	public final long buildRawContactId(SQLiteDatabase database) {
		long maxId = -1;
		if (database != null) {
			try {
				Cursor cursor = database.query(Tables.RAW_CONTACTS_MAX_ID, null, null, null, null, null, null);
				if ((cursor != null) && cursor.moveToNext()) {
					maxId = cursor.getLong(cursor.getColumnIndex("max_id"));
					ContentValues values = new ContentValues();
					maxId += 1;
					values.put("max_id", maxId);
					database.update(Tables.RAW_CONTACTS_MAX_ID, values, null, null);
				} else {
					maxId = 1;
					ContentValues values = new ContentValues();
					values.put("max_id", maxId);
					database.insert(Tables.RAW_CONTACTS_MAX_ID, null, values);
				}
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
				Log.e(TAG, "buildRawContactId Ex=" + e.getMessage());
			}
			return maxId;
		}
		try {
			Cursor cursor = getWritableDatabase().query(Tables.RAW_CONTACTS_MAX_ID, null, null, null, null, null, null);
			if ((cursor != null) && cursor.moveToNext()) {
				maxId = cursor.getLong(cursor.getColumnIndex("max_id"));
				ContentValues values = new ContentValues();
				maxId += 1;
				values.put("max_id", maxId);
				getWritableDatabase().update(Tables.RAW_CONTACTS_MAX_ID, values, null, null);
			} else {
				maxId = 1;
				ContentValues values = new ContentValues();
				values.put("max_id", maxId);
				getWritableDatabase().insert(Tables.RAW_CONTACTS_MAX_ID, null, values);
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "buildRawContactId Ex=" + e.getMessage());
		}
		return maxId;
	}

	/**
	 * 
	 * @deprecated 弃用旧的设计框架
	 */
	@Deprecated
	public final boolean insertContact(String name, String number) {
		// Legacy table only: the encrypted pair is stored unless the number's ac is already in
		// privacycontact, in which case nothing changes and true is still returned.
		boolean success = true;
		try {
			if(!isContactExist(PrivacyHelper.convertNumberToAC(number))){
				// 随机AES密钥加密数据，密钥再用公钥加密
				byte[] keyData = PrivacyHelper.createRandomAESKey();
				String encry_name = PrivacyHelper.encryString(name, keyData);
				String encry_number = PrivacyHelper.encryString(number, keyData);
				String ac = PrivacyHelper.convertNumberToAC(number);
				String cl = PrivacyHelper.encryStringRSA(keyData, PrivacyFacade.getPublicKey());
				SQLiteDatabase db = getWritableDatabase();
				db.execSQL("INSERT INTO " + Tables.PRIVACY_CONTACT + " (name,number,ac,cl) VALUES(?,?,?,?)", new Object[] { encry_name, encry_number, ac, cl });
			}
		} catch (Exception e) {
			success = false;
			Log.e(TAG, "insertContact Ex=" + e.getMessage());
		}
		return success;
	}
	
	public final boolean modifyContact(String name, String number,String ac) {
		// Re-encrypts name and number under a new key and rewrites the legacy row found by the old
		// ac, moving it to the new number's ac; returns false when no row has the old ac.
		boolean success = false;
		try {
			// 随机AES密钥加密数据，密钥再用公钥加密
			byte[] keyData = PrivacyHelper.createRandomAESKey();
			String encryName = PrivacyHelper.encryString(name, keyData);
			String encryNumber = PrivacyHelper.encryString(number, keyData);
			String newac = PrivacyHelper.convertNumberToAC(number);
			String cl = PrivacyHelper.encryStringRSA(keyData, PrivacyFacade.getPublicKey());

			if (isContactExist(ac)){
				SQLiteDatabase db = getWritableDatabase();
				db.execSQL("UPDATE " + Tables.PRIVACY_CONTACT + " SET name=?,number=?,ac=?,cl=? WHERE ac=?", new Object[] { encryName, encryNumber, newac, cl, ac });
				success = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "modifyContact Ex=" + e.getMessage());
		}
		
		return success;
	}

	@Deprecated
	public final boolean updateContectById(final int id, String name, String number) {
		boolean success = true;
		try {
			// Nulls become empty strings so encryption and ac derivation always receive a value.
			if (null == name) {
				name = "";
			}
			if (null == number) {
				number = "";
			}
			// 随机AES密钥加密数据，密钥再用公钥加密
			byte[] keyData = PrivacyHelper.createRandomAESKey();
			String encryName = PrivacyHelper.encryString(name, keyData);
			String encryNumber = PrivacyHelper.encryString(number, keyData);
			String ac = PrivacyHelper.convertNumberToAC(number);
			String cl = PrivacyHelper.encryStringRSA(keyData, PrivacyFacade.getPublicKey());
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("UPDATE " + Tables.PRIVACY_CONTACT + " SET name=?, number=?, ac=?, cl=? WHERE _ID=" + id, new Object[] { encryName, encryNumber, ac, cl });
		} catch (Exception e) {
			success = false;
			Log.e(TAG, "updateContectById Ex=" + e.getMessage());
		}
		return success;
	}

	@Deprecated
	public final boolean deleteContectById(final long id) {
		boolean success = true;
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("DELETE FROM " + Tables.PRIVACY_CONTACT + " WHERE _ID=" + id);
		} catch (Exception e) {
			success = false;
			Log.e(TAG, "updateContectById Ex=" + e.getMessage());
		}
		return success;
	}

	public final boolean deleteSmsById(int id) {
		// Returns false only on an exception; an unknown id still gives true.
		boolean success = true;
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("DELETE FROM " + Tables.PRIVACY_SMS + " WHERE _ID=" + id);
			Log.e(TAG, "ACTION_REFRESH_NOTIFICATION  EXTRA_NOTIFICATION_FROM_PRIVACY Msg clear 2");
		} catch (Exception e) {
			success = false;
			Log.e(TAG, "deleteSmsById Ex=" + e.getMessage());
		}
		return success;
	}

	public final boolean deleteCallById(int id) {
		boolean success = true;
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("DELETE FROM " + Tables.PRICACY_CALL + " WHERE _ID=" + id);
			// Recordings linked to the call are removed right after it, keyed by the same _ID.
			deletePhoneRecorderById(id);
			Log.d(TAG, "ACTION_REFRESH_NOTIFICATION  EXTRA_NOTIFICATION_FROM_PRIVACY CallLog clear 2");
		} catch (Exception e) {
			success = false;
			Log.e(TAG, "deleteCallById Ex=" + e.getMessage());
		}
		return success;
	}

	/**
	 * Stores the key pair, the sign of PrivacyFacade.getOldPassword, the device ID and the current
	 * schema version into row 1, and caches the sign. Setting old_version here means getPrivateKey
	 * does not run its one-time conversion on these keys.
	 */
	public final boolean saveRSAKeyPair(String publicKeyStr, String privateKeyStr, int keyType) {
		boolean success = true;
		try {
			String sign = PrivacyHelper.calcSign(PrivacyFacade.getOldPassword());
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("UPDATE " + Tables.PUBLIC_INFO + " SET publicKey=?, privateKey=?, key_type=?,ac=?,androidID=?,old_version=" + CUR_VERSION + " WHERE _ID=1",
					new Object[] { publicKeyStr, privateKeyStr, keyType, sign, SysInfo.getAndroidID() });
			this.passwordSign = sign;
			success = true;
		} catch (Exception e) {
			success = false;
			Log.e(TAG, "saveRSAKeyPair Ex=" + e.getMessage());
		}
		return success;
	}

	/**
	 * Replaces only the private key, its type and the sign and marks the row current, so a key
	 * converted by getPrivateKey is saved once and not converted again.
	 */
	public final boolean savePrivateKey(String privateKeyStr, String sign, int keyType) {
		boolean success = true;
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("UPDATE " + Tables.PUBLIC_INFO + " SET privateKey=?,key_type=?,ac=?,old_version=" + CUR_VERSION + " WHERE _ID=1", new Object[] { privateKeyStr, keyType, sign });
			this.passwordSign = sign;
			success = true;
		} catch (Exception e) {
			success = false;
			Log.e(TAG, "savePrivateKey Ex=" + e.getMessage());
		}
		return success;
	}

	/**
	 * In-memory only; getPublicKey sets it when a public key is stored, and isRSAKeyPairExist
	 * reads it.
	 */
	private boolean rSAKeyPairExist = false;

	public boolean isRSAKeyPairExist() {
		return rSAKeyPairExist;
	}

	/**
	 * Stores the flag and posts work to the main thread: the last notice time is initialised if
	 * never set, and when the pair exists a daily inexact alarm is scheduled, first firing one day
	 * from now. Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time,
	 * so repeated calls replace the alarm rather than add another.
	 */
	public void setRSAKeyPairExist(boolean exist) {
		rSAKeyPairExist = exist;
		Handler mHandler = new Handler(HeartyServiceApp.getDefault().getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (PrivacyFacade.getLastNoticeTime() < 0) {
					// 未记录过提醒时间时，设为16天前
					long time = System.currentTimeMillis() - 1382400000L;
					// If subtracting the offset does not give a positive time, the current time is
					// used instead.
					time = time > 0 ? time : System.currentTimeMillis();
					PrivacyFacade.setLastNoticeTime(time);
				}
				// PrivacyNoticeReceiver hears the auto notice once a day and decides whether to remind.
				if (rSAKeyPairExist) {
					Context context = HeartyServiceApp.getDefault();
					android.content.Intent notice = new android.content.Intent("com.talletia.heartyservice.PRIVACY_BACKUP_AUTO_NOTICE")
							.setClass(context, PrivacyNoticeReceiver.class);
					((android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(
							android.app.AlarmManager.RTC, System.currentTimeMillis() + android.app.AlarmManager.INTERVAL_DAY,
							android.app.AlarmManager.INTERVAL_DAY, android.app.PendingIntent.getBroadcast(context, 0, notice,
									android.app.PendingIntent.FLAG_IMMUTABLE | android.app.PendingIntent.FLAG_UPDATE_CURRENT));
				}
			}
		});
	}

	/**
	 * Reads the public key from row 1; null when the row or key string is missing or parsing
	 * throws. Finding a key string also caches the password sign and calls
	 * setRSAKeyPairExist(true), which schedules the daily alarm again on every such call.
	 */
	public PublicKey getPublicKey() {
		PublicKey publicKey = null;
		Cursor cur = null;
		try {
			cur = getReadableDatabase().query(Tables.PUBLIC_INFO, null, null, null, null, null, null);
			if ((cur != null) && (cur.getCount() == 1)) {
				cur.moveToFirst();
				String publicKeyStr = cur.getString(cur.getColumnIndex("publicKey"));
				if (publicKeyStr == null) {
					return null;
				}
				this.passwordSign = cur.getString(cur.getColumnIndex("ac"));
				this.setRSAKeyPairExist(true);
				publicKey = (PublicKey) PrivacyHelper.readKey4Str(publicKeyStr, false, 0);
			}
		} catch (Exception e) {
			Log.e(TAG, "getPublicKey Ex=" + e.getMessage());
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		return publicKey;
	}

	/**
	 * 0 when the row is missing or the read fails.
	 */
	public int getKeyType() {
		int keyType = 0;
		Cursor cur = null;
		try {
			cur = getReadableDatabase().query(Tables.PUBLIC_INFO, null, null, null, null, null, null);
			if ((cur != null) && (cur.getCount() == 1)) {
				cur.moveToFirst();
				keyType = cur.getInt(cur.getColumnIndex("key_type"));
			}
		} catch (Exception e) {
			Log.e(TAG, "getKeyType Ex=" + e.getMessage());
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		return keyType;
	}

	/**
	 * Reads the private key from row 1. A row still at old_version 1 has its key string converted
	 * by PrivacyFacade.updatePrivateKeyStr and saved through savePrivateKey with the cached
	 * passwordSign, which must already be loaded by getPublicKey or a save method; a failed
	 * conversion returns null.
	 */
	public PrivateKey getPrivateKey() {
		PrivateKey privateKey = null;
		Cursor cur = null;
		try {
			cur = getReadableDatabase().query(Tables.PUBLIC_INFO, null, null, null, null, null, null);
			if ((cur != null) && (cur.getCount() == 1)) {
				cur.moveToFirst();
				String privateKeyStr = cur.getString(cur.getColumnIndex("privateKey"));
				if (privateKeyStr == null) {
					return null;
				}
				int old_version = cur.getInt(cur.getColumnIndex("old_version"));
				if (old_version == 1) {
					privateKeyStr = PrivacyFacade.updatePrivateKeyStr(privateKeyStr);
					if (privateKeyStr == null) {
						return null;
					}
					savePrivateKey(privateKeyStr, passwordSign, 0);
				}
				privateKey = (PrivateKey) PrivacyHelper.readKey4Str(privateKeyStr, true, 1);
			}
		} catch (Exception e) {
			Log.e(TAG, "getPrivateKey Ex=" + e.getMessage());
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		return privateKey;
	}

	public String getPasswordSign() {
		return passwordSign;
	}

	/**
	 * Unread incoming private messages (type 1, read=0) across all conversations.
	 */
	public int getMsgNumInPrivacy() {
		int num = 0;
		Cursor cur = null;
		try {
			cur = getReadableDatabase().rawQuery("SELECT COUNT(*) AS num FROM " + Tables.PRIVACY_SMS + " where type=1 AND read=0", null);
			if ((cur != null) && (cur.getCount() == 1)) {
				cur.moveToFirst();
				num = cur.getInt(cur.getColumnIndex("num"));
			}
		} catch (Exception e) {
			Log.e(TAG, "getMsgNumInPrivacy Ex=" + e.getMessage());
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		return num;
	}

	public int getMsgNumInPrivacy(String ac) {
		int num = 0;
		Cursor cur = null;
		try {
			cur = getReadableDatabase().rawQuery("SELECT COUNT(*) AS num FROM " + Tables.PRIVACY_SMS + " where type=1 AND read=0 and ac=?", new String[] { ac });
			if ((cur != null) && (cur.getCount() == 1)) {
				cur.moveToFirst();
				num = cur.getInt(cur.getColumnIndex("num"));
			}
		} catch (Exception e) {
			Log.e(TAG, "getMsgNumInPrivacy Ex=" + e.getMessage());
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		return num;
	}

	/**
	 * New missed calls: type 3 (the CallLog missed type) or 1002, with new=1.
	 */
	public int getCallLogNumInPrivacy() {
		int num = 0;
		Cursor cur = null;
		try {
			cur = getReadableDatabase().rawQuery("SELECT COUNT(*) AS num FROM " + Tables.PRICACY_CALL + " where ((type=3 OR type=1002) AND new=1)", null);
			if ((cur != null) && (cur.getCount() == 1)) {
				cur.moveToFirst();
				num = cur.getInt(cur.getColumnIndex("num"));
			}
		} catch (Exception e) {
			Log.e(TAG, "getCallLogNumInPrivacy Ex=" + e.getMessage());
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		return num;
	}

	public int getCallLogNumInPrivacy(String ac) {
		int num = 0;
		Cursor cur = null;
		try {
			cur = getReadableDatabase().rawQuery(
					"SELECT COUNT(*) AS num FROM " + Tables.PRICACY_CALL + " where ((type=3 OR type=1002) AND new=1 and ac=?)", new String[] { ac });
			if ((cur != null) && (cur.getCount() == 1)) {
				cur.moveToFirst();
				num = cur.getInt(cur.getColumnIndex("num"));
			}
		} catch (Exception e) {
			Log.e(TAG, "getCallLogNumInPrivacy1 Ex=" + e.getMessage());
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		return num;
	}

	/**
	 * Total password records; 0 on error.
	 */
	public int getPasswordRecordCount() {
		int num = 0;
		Cursor cur = null;
		try {
			cur = getReadableDatabase().rawQuery("SELECT COUNT(*) AS num FROM " + Tables.PASSWORD_PROTECTOR, null);
			if ((cur != null) && (cur.getCount() == 1)) {
				cur.moveToFirst();
				num = cur.getInt(cur.getColumnIndex("num"));
			}
		} catch (Exception e) {
			Log.e(TAG, "getPasswordRecordCount Ex=" + e.getMessage());
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		return num;
	}

	/**
	 * Exact match on both key and account_description.
	 */
	public final boolean isPasswordRecordExist(String key, String account_description) {
		Cursor cur = null;
		try {
			cur = getReadableDatabase().query(Tables.PASSWORD_PROTECTOR, null,
					"key=? and account_description=?", new String[] { key, account_description }, null, null, null);
			if (cur != null) {
				if (cur.getCount() > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "isPasswordRecordExist Ex=" + e.getMessage());
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		return false;
	}

	/**
	 * Counts all file rows, those in the image/video root included.
	 */
	public int getFileCountInPrivacy() {
		int num = 0;
		Cursor cur = null;
		try {
			cur = getReadableDatabase().rawQuery("SELECT COUNT(*) AS num FROM " + Tables.PRIVACY_INFO, null);
			if ((cur != null) && (cur.getCount() == 1)) {
				cur.moveToFirst();
				num = cur.getInt(cur.getColumnIndex("num"));
			}
		} catch (Exception e) {
			Log.e(TAG, "getMsgNumInPrivacy1 Ex=" + e.getMessage());
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		return num;
	}

	public final boolean isFileExist(String nn) {
		Cursor cur = null;
		try {
			// Matches nn as stored, and the newer insertRecord stores nn encrypted, so the value
			// passed must be in the stored form to match.
			cur = getReadableDatabase().query(Tables.PRIVACY_INFO, null, "nn=?", new String[] { nn }, null, null, null);
			if (cur != null) {
				if (cur.getCount() > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "isFileExist Ex=" + e.getMessage());
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		return false;
	}

	/**
	 * Returns the question only when the answer sign and the answer-wrapped private key are both
	 * stored, so a partly saved retrieve setup counts as none.
	 */
	public final String getRetrieveQuestion() {
		Cursor cur = null;
		try {
			cur = getReadableDatabase().query(Tables.PUBLIC_INFO, null, null, null, null, null, null);
			if ((cur != null) && (cur.getCount() == 1)) {
				cur.moveToFirst();
				String answer_ac = cur.getString(cur.getColumnIndex("answer_ac"));
				if (answer_ac == null) {
					return null;
				}
				String retrieve_private_key = cur.getString(cur.getColumnIndex("retrieve_private_key"));
				if (retrieve_private_key == null) {
					return null;
				}
				String resText = cur.getString(cur.getColumnIndex("question"));
				return resText != null ? resText : null;
			}
		} catch (Exception e) {
			Log.e(TAG, "getRetrieveQuestion Ex=" + e.getMessage());
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		return null;
	}

	/**
	 * Returns the stored answer sign, or null when there is none or the read fails.
	 */
	public final String getRetrieveAnswerAC() {
		Cursor cur = null;
		try {
			cur = getReadableDatabase().query(Tables.PUBLIC_INFO, null, null, null, null, null, null);
			if ((cur != null) && (cur.getCount() == 1)) {
				cur.moveToFirst();
				String resText = cur.getString(cur.getColumnIndex("answer_ac"));
				return resText != null ? resText : null;
			}
		} catch (Exception e) {
			Log.e(TAG, "getRetrieveAnswerAC Ex=" + e.getMessage());
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		return null;
	}

	/**
	 * Unwraps the backup private key with the answer through PrivacyHelper.readKey4Str; null when
	 * none is stored or unwrapping throws.
	 */
	public final PrivateKey getRetrievePrivacyKey(String answer) {
		PrivateKey privateKey = null;
		Cursor cur = null;
		try {
			cur = getReadableDatabase().query(Tables.PUBLIC_INFO, null, null, null, null, null, null);
			if ((cur != null) && (cur.getCount() == 1)) {
				cur.moveToFirst();
				String retrieve_private_key = cur.getString(cur.getColumnIndex("retrieve_private_key"));
				if (retrieve_private_key == null) {
					return null;
				}
				privateKey = (PrivateKey) PrivacyHelper.readKey4Str(retrieve_private_key, answer, 1);
			}
		} catch (Exception e) {
			Log.e(TAG, "getRetrievePrivacyKey Ex=" + e.getMessage());
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		return privateKey;
	}

	/**
	 * An empty question or answer is rejected. The current private key is wrapped with the answer
	 * and only a sign of the answer is kept, so the answer itself is not stored; if wrapping gives
	 * null, nothing is written.
	 */
	public final boolean saveRetrieveInfo(final String question, final String answer) {
		boolean success = true;
		if (TextUtils.isEmpty(question) || TextUtils.isEmpty(answer)) {
			return false;
		}

		String retrieve_private_key = null;
		PrivateKey privateKey = PrivacyFacade.getPrivateKey();
		retrieve_private_key = PrivacyHelper.writeKey2Str(privateKey, answer);
		if (null == retrieve_private_key) {
			return false;
		}
		try {
			String answer_ac = PrivacyHelper.calcSign(answer);

			SQLiteDatabase db = getWritableDatabase();
			ContentValues args = new ContentValues();
			args.put("question", question);
			args.put("answer_ac", answer_ac);
			args.put("retrieve_private_key", retrieve_private_key);
			db.update(Tables.PUBLIC_INFO, args, "_ID=1", null);
			success = true;
		} catch (Exception e) {
			success = false;
			Log.e(TAG, "saveRetrieveInfo Ex=" + e.getMessage());
		}
		return success;
	}

	/**
	 * 设置 PRAGMA wal_autocheckpoint = 1
	 */
	public void modifyAutoCheckPoint() {
		// With wal_autocheckpoint set to 1, SQLite checkpoints the write-ahead log after any
		// commit that leaves at least one page in it.
		Cursor cursor = null;
		try {
			modifyAutoCheckPointFirst = false;
			cursor = getWritableDatabase().rawQuery("PRAGMA wal_autocheckpoint = 1", null);
			cursor.moveToFirst();
		} catch (Exception e) {
			Log.e(TAG, "checkpoint error! e = " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Writes an already computed answer sign and wrapped key unchanged; all three values must be
	 * non-empty or false is returned without writing.
	 */
	public final boolean saveRetrieveInfoByResotre(final String question, final String answerAC, final String retrievePrivateKey) {
		boolean success = true;
		if (TextUtils.isEmpty(question) || TextUtils.isEmpty(answerAC) || TextUtils.isEmpty(retrievePrivateKey)) {
			return false;
		}
		String answer_ac = answerAC;
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues args = new ContentValues();
			args.put("question", question);
			args.put("answer_ac", answer_ac);
			args.put("retrieve_private_key", retrievePrivateKey);
			db.update(Tables.PUBLIC_INFO, args, "_ID=1", null);
			success = true;
		} catch (Exception e) {
			success = false;
			Log.e(TAG, "saveRetrieveInfo Ex=" + e.getMessage());
		}
		return success;
	}

	/**
	 * Returns the wrapped key string itself, without unwrapping, or null.
	 */
	public final String getRetrievePrivacyKey() {
		Cursor cur = null;
		try {
			cur = getReadableDatabase().query(Tables.PUBLIC_INFO, null, null, null, null, null, null);
			if ((cur != null) && (cur.getCount() == 1)) {
				cur.moveToFirst();
				String retrieve_private_key = cur.getString(cur.getColumnIndex("retrieve_private_key"));
				if (retrieve_private_key == null) {
					return null;
				} else {
					return retrieve_private_key;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getRetrievePrivacyKey Ex=" + e.getMessage());
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		return null;
	}

	/**
	 * 为隐私中通话记录添加subscription_id、phone_records_uri、phone_record_count字段，并创建录音表
	 */
	public void addSubscriptionIdColumnToPrivacyCall() {
		// Each add is skipped when the column already exists, so repeated calls change nothing; a
		// table built from CREATE_TABLE_PRIVACY_CALL already has all three.
		SQLiteDatabase database = getWritableDatabase();

		alterColumnOfPrivacyCall(database, PRIVACY_CALL_SUBSCRIPTION_ID, COLUMN_TYPE_TEXT);
		alterColumnOfPrivacyCall(database, PRIVACY_CALL_RECORDS_URI, COLUMN_TYPE_TEXT);
		alterColumnOfPrivacyCall(database, PRIVACY_CALL_RECORD_COUNT, COLUMN_TYPE_INTEGER);

		if (!isTableExist(database, Tables.PRIVACY_PHONE_RECORDERS)) {
			database.execSQL(CREATE_PRIVACY_PHONE_RECORDERS);
		}
	}

	private void alterColumnOfPrivacyCall(SQLiteDatabase database, String columnName, int columnType) {
		boolean isColumnExist = isFieldExist(database, Tables.PRICACY_CALL, columnName);
		if (!isColumnExist) {
			boolean isAddSuccess = addColumn(database, Tables.PRICACY_CALL, columnName, columnType);
			if (isAddSuccess) {
				Log.d(TAG, "alterColumnOfPrivacyCall column is add success, columnName = " + columnName);
			}
		}
	}

	/**
	 * Adds a column under the call log insert lock, so insertCall cannot run against privacycall
	 * while it is altered. Returns false for a null database or missing table, true when the
	 * column already exists, otherwise the result of checking again after ALTER TABLE.
	 */
	private boolean addColumn(SQLiteDatabase database, String tableName, String columnName, int columnType) {
		if (database != null) {
			synchronized (waitInsertCalllog) {
				boolean isExist = isTableExist(database, tableName);
				if (!isExist) {
					return false;
				}
				if (!isFieldExist(database, tableName, columnName)) {
					String sql = "ALTER TABLE " + tableName + " ADD " + columnName + " TEXT;";
					if (columnType == COLUMN_TYPE_INTEGER) {
						sql = "ALTER TABLE " + tableName + " ADD " + columnName + " INTEGER DEFAULT 0;";
					}
					database.execSQL(sql);
					Log.d(TAG, "addTextColumn: " + "tableName->" + tableName + ", columnName->" + columnName);
					return isFieldExist(database, tableName, columnName);
				} else {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Looks for the name as plain text inside the table's CREATE statement in sqlite_master, so
	 * any substring counts: checking subscription on privacycall is true because of
	 * subscription_id. A missing table or empty sql gives false.
	 */
	private boolean isFieldExist(SQLiteDatabase db, String tableName, String fieldName) {
		String queryStr = "select sql from sqlite_master where type = 'table' and name = ?";
		Cursor c = db.rawQuery(queryStr, new String[] { tableName });
		String sql = null;
		try {
			if (c != null && c.moveToFirst()) {
				sql = c.getString(c.getColumnIndex("sql"));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return !TextUtils.isEmpty(sql) ? sql.contains(fieldName) : false;
	}

	/**
	 * Counts sqlite_master entries of type table with this name; a null database or an error gives
	 * false.
	 */
	private boolean isTableExist(SQLiteDatabase db, String tableName) {
		if (db != null) {
			Cursor cursor = null;
			try {
				String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
				cursor = db.rawQuery(sql, new String[] { tableName });
				int count = -1;
				if (cursor != null && cursor.moveToFirst()) {
					count = cursor.getInt(0);
				}
				return count > 0 ? true : false;
			} catch (Exception e) {
				Log.e(TAG, "xxx isTableExist Exception-->" + e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Row count of the chosen private table as a long; 0 on error.
	 */
	public long getPrivacyTelephoneCount(int type) {
		Cursor cur = null;
		try {
			String TABLE = Tables.PRIVACY_CONTACT;
			if (type == PRIVACY_CALL_LOG) {
				TABLE = Tables.PRICACY_CALL;
			} else if (type == PRIVACY_SMS) {
				TABLE = Tables.PRIVACY_SMS;
			} else if (type == PRIVACY_DATA) {
				TABLE = Tables.DATA;
			}
			cur = getReadableDatabase().rawQuery("SELECT COUNT(*) AS num FROM " + TABLE, null);
			if ((cur != null) && (cur.getCount() == 1)) {
				cur.moveToFirst();
				return cur.getLong(cur.getColumnIndex("num"));
			}
		} catch (Exception e) {
			Log.e(TAG, "getPrivacyTelephoneCount Ex=" + e.getMessage());
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		return 0;
	}

	/**
	 * Table names used by the statements here; the upgrade steps also spell publicinfo and
	 * privacyinfo literally, so renaming either means changing those strings too.
	 */
	public interface Tables {
		// 自定义文件夹
		public static final String CUSTOM_FOLDER = "customfolder";
		// 文件数据
		public static final String PRIVACY_INFO = "privacyinfo";
		// 联系人数据
		public static final String PRIVACY_CONTACT = "privacycontact";
		// sms data
		public static final String PRIVACY_SMS = "privacysms";
		// call data
		public static final String PRICACY_CALL = "privacycall";
		// public privacy data
		public static final String PUBLIC_INFO = "publicinfo";
		// password protector records
		public static final String PASSWORD_PROTECTOR = "passwordprotector";
		// contact data items
		public static final String DATA = "data";
		// max id of raw_contacts table
		public static final String RAW_CONTACTS_MAX_ID = "raw_contacts_max_id";
		// phone recorders
		public static final String PRIVACY_PHONE_RECORDERS = "privacy_phone_recorders";
	}
}
