/*
 * A list row that stands for a group header and keeps its children in a list shared by reference
 * with whoever supplied it.
 */
package com.talletia.heartyservice.speedup.grouListview;

import java.util.List;

public class GroupListItem extends AbstractCommListItem {
    /**
     * This stays null after the no-argument constructor, so addItem and removeItem throw
     * NullPointerException until a list is assigned.
     */
    public List<AbstractCommListItem> commonListItems = null;

    public boolean isGroup = true;

    public boolean needCheckAll = false;

    public int childCount = 0;

    public GroupListItem() {

    }

    public GroupListItem(String grpTitle, List<AbstractCommListItem> children) {
        this.setTitle(grpTitle);
        // The caller's list is kept, not copied, so later changes on either side show up in both.
        this.commonListItems = children;
    }

    @Override
    public void addItem(AbstractCommListItem item) {
        this.commonListItems.add(item);
    }

    @Override
    public void removeItem(AbstractCommListItem item) {
        this.commonListItems.remove(item);
    }

    @Override
    public void removeItem(int index) {
        // The int argument selects List.remove by index, not the overload that removes by object.
        this.commonListItems.remove(index);
    }
}
