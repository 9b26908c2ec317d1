/*
 * Holds a mutable grid entry of a name, an int resource ID and an int key, which the constructor
 * sets together and each setter can change on its own.
 */
package com.talletia.heartyservice.intercept.Common;

public class GridInfo {
    private String name;

    private int resID;

    private int key;

    public GridInfo(String name, int resID, int Key) {
        this.name = name;
        this.resID = resID;
        this.key = Key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The icon accessors read and write the resID field; no separate icon field exists.
     */
    public int getIcon() {
        return resID;
    }

    public void setIcon(int resID) {
        this.resID = resID;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }
}
