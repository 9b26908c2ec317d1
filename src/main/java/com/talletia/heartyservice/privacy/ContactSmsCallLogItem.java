package com.talletia.heartyservice.privacy;

import com.talletia.heartyservice.common.datatype.CommonListItem;

/**
 * Base of the contact, SMS and call log rows: record id, number, its account code (ac) and the
 * row's check state. The name is the list item's refName.
 */
public class ContactSmsCallLogItem extends CommonListItem {
    protected int _ID;
    private String number;
    public String ac;
    public boolean checked;
    private int newMsgCount;

    public ContactSmsCallLogItem() {
    }

    public ContactSmsCallLogItem(int id, String name, String number) {
        super(name);
        this._ID = id;
        this.number = number;
    }

    public int get_ID() {
        return _ID;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAc() {
        return ac;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getNewMsgCount() {
        return newMsgCount;
    }

    public void setNewMsgCount(int newMsgCount) {
        this.newMsgCount = newMsgCount;
    }
}
