/*
 * Holds one SMS row for the picker. The base class keeps id, name and number, while body, date,
 * type and subscription id are set once in the constructor and have no setters.
 */
package com.talletia.heartyservice.privacy;

/**
 * A system SMS as listed for choosing.
 */
public class SmsRecordListItem extends ContactSmsCallLogItem {
    private String body;
    private long date;
    private int type;
    private int subId;

    public SmsRecordListItem(int id, String name, String number, String body, long date, int type,
            int subId) {
        super(id, name, number);
        this.body = body;
        this.date = date;
        this.type = type;
        this.subId = subId;
    }

    public String getBody() {
        return body;
    }

    public long getDate() {
        return date;
    }

    public int getType() {
        return type;
    }

    public int getSubId() {
        return subId;
    }
}
