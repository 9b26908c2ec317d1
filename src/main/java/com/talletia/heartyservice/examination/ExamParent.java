/*
 * Group node for the expandable exam list. It holds a title, a type that ExamItemsAdapter inflates
 * as a layout resource id, and its ExamChild rows. It also holds optional extras: a linked
 * ExamListItem, a description, and divider and check flags. Every group is expandable and starts
 * expanded.
 */
package com.talletia.heartyservice.examination;

import android.util.Log;

import com.talletia.heartyservice.common.ui.expandable.Parent;

import java.util.ArrayList;
import java.util.List;

public class ExamParent implements Parent<ExamChild> {

    private boolean showDivider = true;
    private boolean showCheck = false;
    private String mTitle;
    private List<ExamChild> mChildList;
    private ExamListItem listItem;
    private String description;
    private int mType;

    public ExamParent() {
        mChildList = new ArrayList<>();
    }

    /**
     * Stores the given list itself, so later changes to it show up in the group; a null list makes
     * addChild do nothing and getChildren return null.
     */
    public ExamParent(List<ExamChild> childList) {
        mChildList = childList;

    }

    public  void  addChild(ExamChild mChild){
        if (mChildList!=null){
            mChildList.add(mChild);
        }
    }

    public void setChlidren(List<ExamChild> childList) {
        mChildList = childList;
    }

    @Override
    public List<ExamChild> getChildren() {
        if (mChildList != null)
            Log.i("", "Morgan getChildren size = " + mChildList.size());
        // Can return null when the group was built or set with a null list.
        return mChildList;
    }

    @Override
    public boolean isInitiallyExpandable() {
        return true;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return true;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public ExamListItem getListItem() {
        return listItem;
    }

    public void setListItem(ExamListItem listItem) {
        this.listItem = listItem;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public boolean isShowCheck() {
        return showCheck;
    }

    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
