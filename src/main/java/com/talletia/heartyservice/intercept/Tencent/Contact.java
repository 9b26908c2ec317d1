/*
 * Extends the library contact entity with a type, a SIM id, separate enable switches for calls and
 * SMS, and a free tag object; the COLUMN_ constants name the matching storage columns.
 */
package com.talletia.heartyservice.intercept.Tencent;

import pelmelix.common.module.aresengine.ContactEntity;

public class Contact extends ContactEntity {
    public int type;
    public int simid;
    public boolean enableForCalling;
    public boolean enableForSMS;
    public Object tag;

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_NUMBER = "number";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_SMS_STATUS = "SMStatus";
    public static final String COLUMN_RING_STATUS = "ringStatus";
    public static final String COLUMN_SIM_ID = "simid";


    public Contact() {
    }

    public Contact(String name, String phonenum, int type, int simid) {
        this.name = name;
        this.phonenum = phonenum;
        this.type = type;
        this.simid = simid;
    }

    /**
     * Builds a fresh instance and copies each field. tag is copied by reference, so the copy and
     * the source share one tag object.
     */
    @Override
    public Contact clone() {
        Contact c = new Contact();
        c.id = this.id;
        c.name = this.name;
        c.phonenum = this.phonenum;
        c.type = this.type;
        c.simid = this.simid;
        c.enableForCalling = this.enableForCalling;
        c.enableForSMS = this.enableForSMS;
        c.tag = this.tag;
        return c;
    }
}
