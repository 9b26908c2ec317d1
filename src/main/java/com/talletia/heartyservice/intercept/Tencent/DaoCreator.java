package com.talletia.heartyservice.intercept.Tencent;

/**
 * Each method returns the getInstance() object of its DAO.
 */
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
}
