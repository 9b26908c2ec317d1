/*
 * A CommonItem for one decoy SMS entry that adds body, date, type and subId; the SMS list loader
 * fills id, name, number as summary and body, and passes 0 for the rest.
 */
package com.talletia.heartyservice.privacy;

import com.talletia.heartyservice.common.datatype.CommonItem;

public class DisguiseSmsItem extends CommonItem {

    protected long date;
    
    protected String body;
    
    protected int type;
    
    protected int subId;
    
    public DisguiseSmsItem(int id, String name, String summary, String body, long date, int type, int subId) {
        super(id, name, summary);
        this.date = date;
        this.body = body;
        this.type = type;
        this.subId = subId;
    }

}
