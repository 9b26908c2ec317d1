package com.talletia.heartyservice.privacy;

/**
 * A system contact's number as listed for choosing.
 */
public class ContactListItem extends ContactSmsCallLogItem {
    private int simId;

    public ContactListItem(int id, String name, String number, int simId) {
        super(id, name, number);
        this.simId = simId;
    }

    public int getSimId() {
        return simId;
    }
}
