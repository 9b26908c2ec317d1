/*
 * Static factory for the intercept data-access objects. The SMS, contact and call-log DAOs and the
 * contact cache come from their shared getInstance singletons. Black-list and white-list DAOs are
 * built new on each call for a given SIM id, and the default id is 0 on multi-SIM devices and -1
 * otherwise.
 */
package com.talletia.heartyservice.intercept.Tencent;

import com.talletia.heartyservice.msim.SimManager;

public abstract class DaoCreator {

    public static SMSDao createSMSDao() {
        return SMSDao.getInstance();
    }
    
    public static ContactDao createContactDao() {
        return ContactDao.getInstance();
    }
    
    public static CallLogDao createCallLogDao() { 
        return CallLogDao.getInstance();
    }

    /**
     * The black list of SIM slot 0 on multi-SIM devices, otherwise of slot -1.
     */
    public static ContactDao createBlackListDao() {
        return createBlackListDao(getDefaultSimid());
    }

    /**
     * Two calls with the same SIM id return two separate ContactDao objects.
     */
    public static ContactDao createBlackListDao(int simid) {
        return new ContactDao(ContactDao.TYPE_BLACK, simid);
    }

    public static ContactDao createWhiteListDao() {
        return createWhiteListDao(getDefaultSimid());
    }

    public static ContactDao createWhiteListDao(int simid) {
        return new ContactDao(ContactDao.TYPE_WHITE, simid);
    }

    public static ContactCache createContactCache() {
        return ContactCache.getInstance();
    }

    private static int getDefaultSimid() {
        return SimManager.getInstance().isMultiSim() ? 0 : -1;
    }
}
