package com.talletia.heartyservice.privacy;

/**
 * Where a private contact comes from, or what is done with one; passed by name as "select_tab".
 */
public enum ContactType {
    FROM_PHONE_SIM, FROM_SMS, FROM_CALLLOG, NEW_CONTACT, DELETE_CONTACT, RECOVERY_CONTACT
}
