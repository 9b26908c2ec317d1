package com.talletia.heartyservice.privacy;

/**
 * Tells the communication screens what changed: datas (the number, or "") and type ("calllog" or "sms").
 */
public class CommNotifyItem {
    public Object datas;
    public String type;

    public CommNotifyItem(Object datas, String type) {
        this.datas = datas;
        this.type = type;
    }
}
