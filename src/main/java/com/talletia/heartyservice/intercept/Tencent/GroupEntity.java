/*
 * Holds a group's name and a count, gives them as display text, and keeps a selection flag that
 * can be changed.
 */
package com.talletia.heartyservice.intercept.Tencent;

public class GroupEntity {
    // id
    public int id;
    // name
    public String groupName;
    // count
    public int count;

    /**
     * Starts false and is changed only through select.
     */
    private boolean selected;

    public String getTitleText() {
        return groupName;
    }

    public String getInfoText() {
        // A count of 5 gives "(5)".
        return "(" + count + ")";
    }

    // select information
    public boolean isSelected() {
        return selected;
    }

    // set select information
    public void select(boolean select) {
        selected = select;
    }
}
