/*
 * Plain data holder for one intercepted contact or group entry: id, name, number, type,
 * per-channel flags for calls and SMS, and an opaque tag, plus column-name constants for stored
 * records. The copy constructor and clone both copy every field shallowly, so a copy shares the
 * same tag object.
 */
package com.talletia.heartyservice.intercept.JallaRen;

/**
 * Contact and Group need implements this class.<br>
 * 拦截通讯录项或组的信息
 */
public class Contact {
    public Contact() {
    };

    public Contact(String name, String number, int type) {
        mName = name;
        mNumber = number;
        this.type = type;
    }

    /**
     * copy construct
     * 
     * @param Contact
     *            原始通讯录
     */
    public Contact(Contact Contact) {
        mId = Contact.mId;
        mName = Contact.mName;
        mNumber = Contact.mNumber;
        type = Contact.type;
        enableForCalling = Contact.enableForCalling;
        enableForSMS = Contact.enableForSMS;
        tag = Contact.tag;
    }

    @Override
    public Contact clone() {
        Contact Contact = new Contact();
        Contact.mId = mId;
        Contact.mName = mName;
        Contact.mNumber = mNumber;
        Contact.type = type;
        Contact.enableForCalling = enableForCalling;
        Contact.enableForSMS = enableForSMS;
        Contact.tag = tag;
        return Contact;
    }

    public long mId;
    public String mName;
    public String mNumber;
    public int type;
    public boolean enableForCalling;
    public boolean enableForSMS;

    public Object tag;

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_NUMBER = "number";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_RING_STATUS = "ringStatus";
    public static final String COLUMN_SMS_STATUS = "SMStatus";
}
