/*
 * Privacy contact row that keeps a long id next to the name, number and ac fields it inherits;
 * get_ID casts the id to int, so ids outside the int range wrap.
 */
package com.talletia.heartyservice.privacy;

public class PrivacyContactListItem extends ContactSmsCallLogItem {
    private long id;

    public PrivacyContactListItem(long id, String name, String number, String ac) {
        this.id = id;
        setRefName(name);
        setNumber(number);
        this.ac = ac;
    }

    public long getId() {
        return id;
    }

    @Override
    public int get_ID() {
        return (int) id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
