/*
 * Call-log entry for the disguise list. It holds the base item's id, reference name and number,
 * plus date, duration, type and modeId, all stored exactly as passed in.
 */
package com.talletia.heartyservice.privacy;

import com.talletia.heartyservice.common.datatype.CommonItem;

public class DisguiseCallLogItem extends CommonItem {
    protected long date;
    protected int duration;
    protected int type;
    protected int modeId;

    public DisguiseCallLogItem(int id, String refName, String number, int duration, long date, int type, int modeId) {
        super(id, refName, number);
        this.date = date;
        this.duration = duration;
        this.type = type;
        this.modeId = modeId;
    }
}
