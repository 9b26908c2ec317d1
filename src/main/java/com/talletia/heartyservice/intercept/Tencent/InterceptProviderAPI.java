/*
 * Exposes the interception black list, white list and key word rules through content-provider
 * style calls that implement InterceptProvider.VirusEngineAPI. insert and update turn
 * ContentValues into a Contact or a key word, and adding a number to one list first removes it
 * from the other for the same card id; delete removes it again. query serves the stored contacts
 * in two column layouts, one using insert's keys and one using update's, and also lists
 * intercepted numbers taken from StandardInterfaceUtils. init should run first so that mSimid1,
 * which delete and insertKeyword use, holds the card id on multi-SIM devices.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.common.datatype.InterceptResult;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.intercept.Common.InterceptProvider;
import com.talletia.heartyservice.msim.SimManager;

import java.util.List;

public class InterceptProviderAPI implements InterceptProvider.VirusEngineAPI {
    private static final String TAG = "InterceptProviderAPI";
    
    /**
     * Codes returned by sURLMatcher: INTERCEPT_ALL is the bare authority, and the other two are
     * its unread_sms and unread_calllog paths.
     */
    private final static int INTERCEPT_ALL = 0;
    private final static int INTERCEPT_UNREAD_SMS = 1;
    private final static int INTERCEPT_UNREAD_CALLLOG = 2;
    
    /**
     * Built with -1 as the root code, so a URI matching none of the paths below yields -1 and
     * takes the default branch of insert and query.
     */
    private static final UriMatcher sURLMatcher = new UriMatcher(-1);
    static {
        sURLMatcher.addURI("com.talletia.heartyservice.intercept", null, INTERCEPT_ALL);
        sURLMatcher.addURI("com.talletia.heartyservice.intercept", "unread_sms", INTERCEPT_UNREAD_SMS);
        sURLMatcher.addURI("com.talletia.heartyservice.intercept", "unread_calllog", INTERCEPT_UNREAD_CALLLOG);
    }
    
    /**
     * Card id used by delete and by key word storage: it stays -1 until init reports a multi-SIM
     * device, and then becomes 0.
     */
    private int mSimid1 = -1;
    private int mSimid2 = 1;
    
	/**
	 * Always reports success; its only effect is choosing the card id in mSimid1.
	 */
	@Override
	public boolean init(Context context) {
	    if (SimManager.getInstance().isMultiSim()) {
	        mSimid1 = 0;
        }
		return true;
	}

	/**
	 * No MIME type is reported for any URI.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Expects selectionArgs[0] to be the number and selectionArgs[1] the list, where "0" means the
	 * black list and any other value the white list; for example {"138 0000", "1"} removes 1380000
	 * from the white list under mSimid1.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (selectionArgs.length >= 2) {
            Contact contact = new Contact();
            // Spaces are stripped as insertContact strips them, so the stored number is found.
            contact.phonenum = selectionArgs[0].replaceAll(" ", "");
            contact.type = ("0".equals(selectionArgs[1])) ? 0 : 1;
            if (contact.type == 1) {
                if (ContactDao.isInWhiteList(contact.phonenum, mSimid1)) {
                    DaoCreator.createContactDao().deleteByPhoneAndTypeAndSimid(contact.phonenum, 1, mSimid1);
                }
                // Returns 1 even when the number was not listed, so the count does not say whether
                // a row was removed.
                return 1;
            } else if (contact.type == 0) {
                if (ContactDao.isInBlackList(contact.phonenum, mSimid1)) {
                    DaoCreator.createContactDao().deleteByPhoneAndTypeAndSimid(contact.phonenum, 0, mSimid1);
                }
                return 1;
            }
        }
        // Fewer than two arguments delete nothing.
        return 0;
	}
	
	private void insertContact(ContentValues initialValues) {
        Contact contact = new Contact();
        contact.name = initialValues.getAsString("name");
        contact.phonenum = initialValues.getAsString("detail");
        contact.phonenum = contact.phonenum.replaceAll(" ", "");
        // Bit 1 sets enableForCalling and bit 2 sets enableForSMS, so a value of 3 enables both
        // and a value of 2 enables only SMS.
        int intercept_type = initialValues.getAsInteger("intercept_type");
        contact.enableForCalling = (intercept_type & 1) != 0;
        contact.enableForSMS = (intercept_type & 2) != 0;
        // Any type other than 0 is stored as 1, the white list.
        contact.type = (initialValues.getAsInteger("type").intValue() == 0) ? 0 : 1;
        contact.simid = -1;
        // If reading simid throws, the contact keeps -1 on a single-SIM device or gets 0 on a
        // multi-SIM one.
        try {
            contact.simid = initialValues.getAsInteger("simid");
        } catch (Exception ex) {
            Log.i(TAG, "restored contact not contains simid info");
            // must set simid for multisim
            if (SimManager.getInstance().isMultiSim()) {
                contact.simid = 0;
            }
        }
        Log.i(TAG, "simid=" + contact.simid + "___contact.type=" + contact.type);
        
        // Removes any white-list entry for the same number and card, then inserts only when the
        // number is not already blacklisted, so repeating the insert adds no duplicate.
        if (contact.type == 0) {
            if (ContactDao.isInWhiteList(contact.phonenum, contact.simid)) {
                DaoCreator.createContactDao().deleteByPhoneAndTypeAndSimid(contact.phonenum, 1, contact.simid);
            }
            if (!ContactDao.isInBlackList(contact.phonenum, contact.simid)) {
                DaoCreator.createContactDao().insert(contact);
            }
        } else if (contact.type == 1){
            if (ContactDao.isInBlackList(contact.phonenum, contact.simid)) {
                DaoCreator.createContactDao().deleteByPhoneAndTypeAndSimid(contact.phonenum, 0, contact.simid);
           }
           if (!ContactDao.isInWhiteList(contact.phonenum, contact.simid)) {
               DaoCreator.createContactDao().insert(contact);
          }
        }
        return;
    }
    /**
     * Ignores a null or empty name, and skips a key word that exactly matches one already stored
     * for mSimid1.
     */
    private void insertKeyword(ContentValues initialValues) {
        String keyword = initialValues.getAsString("name");
        // Stored where checkSMS reads key words: the key_word table, under this device's card id.
        if (!TextUtils.isEmpty(keyword)) {
            for (ContentValues stored : InterceptKeyWordRuleUtil.getInstance().getInterceptKeyWord(mSimid1)) {
                if (keyword.equals(stored.getAsString("key_word"))) {
                    return;
                }
            }
            InterceptKeyWordRuleUtil.getInstance().insertInterceptKeyWord(keyword, mSimid1);
            return;
        }

        return;
    }
    /**
     * Routes on the type value: 0 and 1 are contacts and 2 is a key word; any other type is
     * dropped without notice.
     */
    private void insertAllType(Uri uri, ContentValues initialValues) {

        int type = initialValues.getAsInteger("type");
        switch (type) {
        case 0:
        case 1:
        	insertContact(initialValues);
            break;
        case 2:
            insertKeyword(initialValues);
            break;
        }

        return;
    }

	/**
	 * Only the bare authority dispatches on type; every other URI, matched or not, goes straight
	 * to insertContact. The given uri is returned unchanged whatever was stored.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
	    int match = sURLMatcher.match(uri);
        Log.i(TAG, "Insert uri=" + uri + ", match=" + match);
		switch (match) {
		case INTERCEPT_ALL:
            insertAllType(uri, initialValues);
            break;
        default:
            insertContact(initialValues);
            break;
        }
		
		return uri;
	}
	
	/**
	 * Builds one number column with a row for each intercepted result whose type equals the
	 * argument; query passes 1 for unread_sms and 0 for unread_calllog. A null result list gives
	 * an empty cursor.
	 */
	private Cursor queryUnread(int type) {
	    String [] restoreSmsCallLogColumn = { "number" };
        MatrixCursor mMatrixCursor = new MatrixCursor(restoreSmsCallLogColumn);
        List<InterceptResult> resultList = StandardInterfaceUtils.getInterceptedPhoneAndMsgList();
        if (resultList != null) {
            for (InterceptResult result : resultList) {
                if (result.type == type) {
                    Object[] smsCallLog = {result.number};
                    mMatrixCursor.addRow(smsCallLog);
                }
            }
        }
	    
	    return mMatrixCursor;
	}
	
	/**
	 * Ignores the projection, selection and sort order and returns every stored contact. The
	 * column names match the keys insertContact reads, so rows passed back to insert on the bare
	 * authority produce the same contacts.
	 */
	private Cursor queryAll(Uri uri, String[] projection,
           String selection, String[] selectionArgs, String sortOrder) {
        Log.i(TAG, "queryAll uri=" + uri);
        List<Contact> list = DaoCreator.createContactDao().getAll();
        Log.i(TAG, "list.size()=" + list.size());
        String [] restoreContactColumn = { "name", "detail", "type", "intercept_type", "simid"};
        MatrixCursor mMatrixCursor = new MatrixCursor(restoreContactColumn, list.size());
        for (Contact contact : list) {
            Log.i(TAG, "(" + contact.name + ", " + contact.phonenum + ", " + contact.type + ", " + contact.simid + ")");

            Object[] objs = new Object[5];
            int i = 0;
            objs[i++] = contact.name;// name
            objs[i++] = contact.phonenum;// detail
            objs[i++] = (contact.type == 0) ? 0 : 1;// type
            // Rebuilds the bit mask that insertContact splits: with calls and SMS both enabled
            // this gives 1 | 2 = 3.
            objs[i++] = ((contact.enableForCalling == true ? 1 : 0)
                    | (contact.enableForSMS == true ? 2 : 0));// intercept_type
            objs[i++] = contact.simid;// simid
            mMatrixCursor.addRow(objs);
        }
        Log.i(TAG, "cursor.count=" + mMatrixCursor.getCount());
        return mMatrixCursor;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
	    int match = sURLMatcher.match(uri);
	    Log.i(TAG, "query uri=" + uri + ", match=" + match);

	    Cursor cursor;
	    switch (match) {
        case INTERCEPT_ALL:
            cursor = queryAll(uri, projection, selection, selectionArgs, sortOrder);
            break;
        case INTERCEPT_UNREAD_SMS:
            cursor = queryUnread(1);
            break;
        case INTERCEPT_UNREAD_CALLLOG:
            cursor = queryUnread(0);
            break;
        // Unmatched URIs get the layout whose column names match the keys update reads, with each
        // flag written as 1 or 0 and no simid column.
        default: {
            List<Contact> list = DaoCreator.createContactDao().getAll();
            String [] projections = { "name", "phone_number", "type", "enable_calling","enable_sms"};
            MatrixCursor matrixCursor = new MatrixCursor(projections, list.size());

            for (Contact contact : list) {
                Object[] objs = new Object[5];
                int i = 0;
                objs[i++] = contact.name;// name
                objs[i++] = contact.phonenum;// phone number
                objs[i++] = contact.type;// type
                objs[i++] = contact.enableForCalling ? 1 : 0;// enable calling
                objs[i++] = contact.enableForSMS ? 1:0;// enable sms
                matrixCursor.addRow(objs);
            }

            cursor = matrixCursor;
            break;
        }
        }
        return cursor;
	}

	/**
	 * Ignores the URI and the selection and adds the contact the same way insertContact does, but
	 * reads update's own keys and boolean flags. Returns 1 only when a new row was inserted and 0
	 * when the number was already in the target list.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		Contact contact = new Contact();
        contact.name=values.getAsString("name");
        contact.phonenum=values.getAsString("phone_number");
        contact.phonenum = contact.phonenum.replaceAll(" ", "");
        contact.enableForCalling=values.getAsBoolean("enable_calling");
        contact.enableForSMS=values.getAsBoolean("enable_sms");
        contact.type=(values.getAsInteger("type").intValue() == 0) ? 0 : 1;
        contact.simid=-1;
        // A missing simid is detected here by a null check rather than a catch, with the same -1
        // or 0 fallback.
        if (values.getAsInteger("simid") != null) {
            contact.simid = values.getAsInteger("simid");
        } else {
            Log.i(TAG, "restored contact not contains simid info");
            // must set simid for multisim
            if (SimManager.getInstance().isMultiSim()) {
                contact.simid = 0;
            }
        }
        Log.i(TAG, "simid=" + contact.simid + "___contact.type=" + contact.type);
        
        if (contact.type == 0) {
            if (ContactDao.isInWhiteList(contact.phonenum, contact.simid)) {
                DaoCreator.createContactDao().deleteByPhoneAndTypeAndSimid(contact.phonenum, 1, contact.simid);
            }
            if (!ContactDao.isInBlackList(contact.phonenum, contact.simid)) {
                DaoCreator.createContactDao().insert(contact);
                return 1;
            }
        } else if (contact.type == 1){
            if (ContactDao.isInBlackList(contact.phonenum, contact.simid)) {
                DaoCreator.createContactDao().deleteByPhoneAndTypeAndSimid(contact.phonenum, 0, contact.simid);
           }
           if (!ContactDao.isInWhiteList(contact.phonenum, contact.simid)) {
               DaoCreator.createContactDao().insert(contact);
               return 1;
          }
        }
        return 0;
	}

}
