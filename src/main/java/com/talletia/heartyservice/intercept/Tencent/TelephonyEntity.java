/*
 * Holds a contact name and phone number on top of BaseColumn's id; the copy constructor copies id
 * and phonenum only, not name.
 */
package com.talletia.heartyservice.intercept.Tencent;

public abstract class TelephonyEntity extends BaseColumn {
    public String  name;
    public String  phonenum;
    
    public TelephonyEntity() {
        super();
    }

    public TelephonyEntity(TelephonyEntity copy) {
        this.id = copy.id;
        this.phonenum = copy.phonenum;
    }

}
