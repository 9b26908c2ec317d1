/*
 * Three listener kinds with int codes; PushCmdUtil keeps a separate listener list for each.
 */
package com.talletia.heartyservice.push.model;

public enum CmdListenerType {
    ORG(0),
    FILTER(1),
    NORM(2);
    
    private final int type;
    
    CmdListenerType(int type) {
        this.type = type;
    }
    
    public int getType() {
        return type;
    }
}
