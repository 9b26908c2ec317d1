package com.talletia.heartyservice.intercept.Common;

import android.graphics.drawable.Drawable;

/**
 * Plain data holder for one row of an intercept function list. Every field keeps its Java default
 * (null, 0 or false) until its setter is called, so a row built without setters has no icon, no
 * title, no switch and is disabled.
 */
public class InterceptFuncListDataEntity {
    private Drawable mIcon;
    private int mItemType;
    private String mTitle;
    private String mSummary;
    private boolean isShowDivider;
    private boolean isShowSwitch;
    private boolean isSwitchChecked;
    private boolean isEnabled;

    public void setIcon(Drawable icon) {
        this.mIcon = icon;
    }

    public Drawable getIcon() {
        return this.mIcon;
    }

    public void setEnabled(boolean enabled) {
        this.isEnabled = enabled;
    }

    public boolean getEnabled() {
        return this.isEnabled;
    }
    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public void setSummary(String summary) {
        this.mSummary = summary;
    }

    public String getSummary() {
        return this.mSummary;
    }

    public void setItemType(int type) {
        this.mItemType = type;
    }

    public int getItemType() {
        return this.mItemType;
    }

    public boolean isShowDivider() {
        return isShowDivider;
    }

    public void setShowDivider(boolean isShowDivider) {
        this.isShowDivider = isShowDivider;
    }

    public boolean isShowSwitch() {
        return isShowSwitch;
    }

    public void setShowSwitch(boolean isShowSwitch) {
        this.isShowSwitch = isShowSwitch;
    }

    /**
     * Reads the isSwitchChecked field. The accessor names are spelled "Cheaked".
     */
    public boolean isSwitchCheaked() {
        return isSwitchChecked;
    }

    public void setSwitchCheaked(boolean isSwitchChecked) {
        this.isSwitchChecked = isSwitchChecked;
    }
}
