/*
 * Flattens groups into one list in which each header row is followed directly by its child rows,
 * and serves that list to a ListView. Count, item lookup and view choice all read mAllItems. The
 * mutators update both this flat list and, except in clearItem, the owning GroupListItem's child
 * list, then call notifyDataSetChanged. Removing a child by position depends on children sitting
 * directly after their header. Subclasses supply the header and item views.
 */
package com.talletia.heartyservice.speedup.grouListview;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseGroupListAdapter extends BaseAdapter {
    private final String TAG = "BaseGroupListAdapter";

    protected LayoutInflater mInflater;

    /**
     * List positions index straight into this list, which is kept in header-then-children order.
     */
    protected ArrayList<AbstractCommListItem> mAllItems = new ArrayList<AbstractCommListItem>();

    public BaseGroupListAdapter() {

    }

    /**
     * Groups A (2 children) and B (1 child) give [A, a1, a2, B, b1]. Null groups leave the list
     * empty. mInflater is set only by this constructor.
     */
    public BaseGroupListAdapter(Context context, List<GroupListItem> groups) {
        if (null != groups) {
            for (int i = 0; i < groups.size(); i++) {
                mAllItems.add(groups.get(i));
                mAllItems.addAll(groups.get(i).commonListItems);
            }
        }
        mInflater = LayoutInflater.from(context);
    }

    public void addGroup(String groupTitle, int groupType,
            List<AbstractCommListItem> commonListItems) {
        GroupListItem groupListItem = new GroupListItem(groupTitle, commonListItems);
        groupListItem.groupType = groupType;
        // New groups go at the end, after all existing rows.
        mAllItems.add(groupListItem);
        mAllItems.addAll(groupListItem.commonListItems);
        notifyDataSetChanged();
    }

    /**
     * @param grpTitle
     * @param commonListItem
     * @return true if the item already exists or was added, false if no group has the given title
     */
    public boolean addItemToGroup(String grpTitle, AbstractCommListItem commonListItem) {
        // The duplicate check uses equals over the whole flat list. An item already present
        // anywhere returns true, and no group is changed.
        if (mAllItems.contains(commonListItem)) {
            return true;
        }

        for (AbstractCommListItem item : mAllItems) {
            // Titles are checked in list order and the first match is cast to GroupListItem, so a
            // matching title must belong to a header.
            if (item.getTitle().equals(grpTitle)) {
                GroupListItem groupListItem = (GroupListItem) item;
                // The new row goes after the group's last child: a header at 4 with 2 children
                // gives index 7.
                int index = mAllItems.indexOf(item) + groupListItem.commonListItems.size() + 1;
                mAllItems.add(index, commonListItem);
                groupListItem.addItem(commonListItem);
                notifyDataSetChanged();
                // Returning right after the insert stops the for-each loop from iterating over a
                // list it has just changed.
                return true;
            }
        }

        return false;
    }

    public void clearItems() {
        this.mAllItems.clear();
        notifyDataSetChanged();
    }

    public void clearItem(String pkgname) {
        for (AbstractCommListItem abstractCommListItem : mAllItems) {
            // Rows are matched by title. TextUtils.equals treats two nulls as equal. Only the
            // first match is removed, and the group's own child list is left unchanged.
            if (TextUtils.equals(abstractCommListItem.title, pkgname)) {
                Log.d(TAG, "remove the item which packagename =" + pkgname);
                mAllItems.remove(abstractCommListItem);
                // The break is needed because the for-each iterator would fail on the next step
                // after a removal.
                break;
            }
        }
        notifyDataSetChanged();
    }

    private int getListSize() {
        return this.mAllItems.size();
    }

    @Override
    public int getCount() {
        return getListSize();
    }

    @Override
    public Object getItem(int position) {
        return this.mAllItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, consistent with hasStableIds returning false.
        return position;
    }

    public void removeItem(int postion) {
        Log.i(TAG, "delete postion:: " + postion);

        AbstractCommListItem commonListItem = mAllItems.get(postion);
        // Removing a header also removes all of its children from the flat list.
        if (commonListItem instanceof GroupListItem) {
            GroupListItem groupListItem = (GroupListItem) commonListItem;
            mAllItems.removeAll(groupListItem.commonListItems);
            mAllItems.remove(groupListItem);
            groupListItem.removeItem(postion);
        } else {
            // For a child, the nearest header above it owns it, so the walk back stops at the
            // first header found.
            for (int i = postion - 1; i >= 0; i--) {
                if (mAllItems.get(i) instanceof GroupListItem) {
                    ((GroupListItem) mAllItems.get(i)).removeItem(commonListItem);
                    break;
                }
            }
            mAllItems.remove(postion);
        }

        notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AbstractCommListItem commonListItem = this.mAllItems.get(position);
        // Headers and children get different views from the subclass.
        if (commonListItem instanceof GroupListItem) {
            convertView = getGroupView(position, convertView);
        } else {
            convertView = getItemView(position, convertView);
        }
        return convertView;
    }

    protected abstract View getItemView(int position, View convertView);

    protected abstract View getGroupView(int position, View convertView);
}
