/*
 * Holds one call log row for the picker. The base class keeps id, name and number, and duration,
 * date, type and SIM id are fixed in the constructor. Only the mark text can change later, through
 * its setter, and it stays null until then.
 */
package com.talletia.heartyservice.privacy;

/**
 * A system call log entry as listed for choosing; markInfo is the number's mark, when known.
 */
public class CallRecordListItem extends ContactSmsCallLogItem {
    private int duration;
    private long date;
    private int type;
    private int simId;
    private String markInfo;

    public CallRecordListItem(int id, String name, String number, int duration, long date,
            int type, int simId) {
        super(id, name, number);
        this.duration = duration;
        this.date = date;
        this.type = type;
        this.simId = simId;
    }

    public int getDuration() {
        return duration;
    }

    public long getDate() {
        return date;
    }

    public int getType() {
        return type;
    }

    public int getSimId() {
        return simId;
    }

    public String getMarkInfo() {
        return markInfo;
    }

    public void setMarkInfo(String markInfo) {
        this.markInfo = markInfo;
    }
}
