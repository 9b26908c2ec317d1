/*
 * Common base for the rows of the grouped list: a title, an icon, a check flag, a group style and
 * a kill mark, plus the child add and remove operations a group implements.
 */
package com.talletia.heartyservice.speedup.grouListview;

import android.graphics.drawable.Drawable;

public abstract class AbstractCommListItem {
    public static final int GROUP_WITH_CHECKALL = 0;

    public static final int GROUP_WITH_CHECKALL_NO = 1;

    public static final int GROUP_NO_CHECKALL = 2;

    public static final int NON_GROUP = 3;

    public String title;

    /**
     * An int, not a boolean; -1 is the starting value before any check state is set.
     */
    public int isChecked = -1;

    /**
     * Takes one of the four constants above and defaults to a group with a check-all control.
     */
    public int groupType = GROUP_WITH_CHECKALL;

    public boolean isToBeKilled = false;

    public Drawable icon;

    public AbstractCommListItem() {

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public abstract void addItem(AbstractCommListItem item);

    public abstract void removeItem(int index);

    public abstract void removeItem(AbstractCommListItem item);
}
