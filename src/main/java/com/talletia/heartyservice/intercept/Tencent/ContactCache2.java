/*
 * Keeps lazily loaded maps from phone numbers to names for system contacts, white list and black
 * list, using SIM id 1 on multi-SIM devices and -1 otherwise. getInstance creates one shared
 * instance. Each getter except getLastCallLogMap calls prepare, which fills all maps once. prepare
 * locks the class object, the same monitor used by the static getInstance and DestoryInstance, so
 * loading and destruction cannot overlap. DestoryInstance frees the maps if they were loaded and
 * clears the instance for a fresh start.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.util.Log;

import com.talletia.heartyservice.msim.SimManager;

import java.util.List;

import pelmelix.common.module.aresengine.ContactEntity;

public class ContactCache2 {

    public static final String TAG = "ContactCache";

    private ContactMap mWhiteContactMap;
    private ContactMap mBlackContactMap;
    private ContactMap mSecureContactMap;
    private ContactMap mLastContactMap;
    private ContactMap mSysContactMap;

    /**
     * Given to DaoCreator when the white and black lists are created: -1 on single-SIM devices, 1
     * on multi-SIM devices.
     */
    private int mSimid = -1;
    private boolean has_load = false;

    private static ContactCache2 _instance;

    private ContactCache2() {
        if (SimManager.getInstance().isMultiSim()) {
            mSimid = 1;
        }

    }

    public static synchronized ContactCache2 getInstance() {
        if (_instance == null) {
            _instance = new ContactCache2();
        }
        return _instance;
    }

    /**
     * The secure map is freed only when present. has_load is reset before the instance is dropped.
     */
    public static synchronized void DestoryInstance() {
        if (_instance != null) {

            if (_instance.has_load) {
                _instance.mBlackContactMap.free();
                if (_instance.mSecureContactMap != null) {
                    _instance.mSecureContactMap.free();
                }
                _instance.mSysContactMap.free();
                _instance.mWhiteContactMap.free();
                _instance.has_load = false;
            }
            _instance = null;
            System.gc();
        }
    }

    /**
     * Type 0 contacts get two status digits appended to the name: the call flag first, then the
     * SMS flag, 0 meaning enabled. Example: calls disabled and SMS enabled turn "Bob" into
     * "Bob10". A null name turns into "" before the digits are added.
     */
    private ContactMap getCacheByDao(ContactDao contactdao) {
        ContactMap map = new ContactMap();
        Log.v("llxx", "getCacheByDao contactdao.getAll()");
        for (Contact contact : contactdao.getAll()) {
            String number = contact.phonenum;
            String name = contact.name;
            int ringStatus = contact.enableForCalling ? 0 : 1;
            int smsStatus = contact.enableForSMS ? 0 : 1;

            if (name == null)
                name = "";

            // type 0: append call and sms flags to the name
            if (contact.type == 0) {
                name += ringStatus;
                name += smsStatus;
            }

            map.put(number, name);
        }
        return map;
    }

    public void loadWhiteListCache() {

        mWhiteContactMap = getCacheByDao(DaoCreator.createWhiteListDao(mSimid));
    }

    public void loadBlackListCache() {

        mBlackContactMap = getCacheByDao(DaoCreator.createBlackListDao(mSimid));
    }

    /**
     * Replaces the system map with a new one holding the number and name of every contact returned
     * by SysDao.getAllContact.
     */
    public void loadSysListCache() {
        mSysContactMap = null;
        System.gc();
        mSysContactMap = new ContactMap();
        SysDao sysdao = SysDao.getInstance();
        List<ContactEntity> contacts = sysdao.getAllContact();
        for (ContactEntity contact : contacts) {
            mSysContactMap.put(contact.phonenum, contact.name);
        }
    }

    public void loadLastCallLogCache() {
    }

    private void prepare() {
        // Locking the class rather than the instance makes this exclude getInstance and
        // DestoryInstance as well as other prepare calls.
        synchronized (ContactCache2.class) {
            if (!has_load) {

                has_load = true;
                loadSysListCache();
                loadWhiteListCache();
                loadBlackListCache();
                loadLastCallLogCache();

            }
        }
    }

    public ContactMap getSysContactMap() {
        prepare();
        return mSysContactMap;
    }

    ContactMap getWhiteContactMap() {
        prepare();
        return mWhiteContactMap;
    }

    ContactMap getBlackContactMap() {
        prepare();
        return mBlackContactMap;
    }

    ContactMap getSuperContactMap() {
        prepare();
        return mSecureContactMap;
    }

    ContactMap getLastCallLogMap() {
        // Returned without calling prepare.
        return mLastContactMap;
    }
}
