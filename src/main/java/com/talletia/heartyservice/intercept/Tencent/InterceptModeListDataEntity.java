/*
 * Holds the display state of one row in an intercept mode list: a title and summary, flags for
 * layout, selection, clickability and a divider, and an integer mode type. Values are stored and
 * returned exactly as given, with no checks, so keeping the flags consistent with each other is
 * left to callers.
 */
package com.talletia.heartyservice.intercept.Tencent;

public class InterceptModeListDataEntity {
    /**
     * Until set, the strings are null, the flags false and the mode type 0.
     */
    private String mTitle;
    private String mSummary;
    private boolean mIsNoSummary;
    private boolean mIsOnlyTitle;
    private boolean mRadioBtnIsSelected;
    private boolean mIsClickable;
    private int mInterceptModeType;
    private boolean isShowDivider;

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setSummary(String summary) {
        mSummary = summary;
    }

    public String getSummary() {
        return mSummary;
    }

    public void setIsNoSummary(boolean isnosummary) {
        mIsNoSummary = isnosummary;
    }

    public boolean getIsNoSummary() {
        return mIsNoSummary;
    }

    /**
     * The boxed Boolean is unboxed on assignment, so passing null throws NullPointerException;
     * setIsOnlyTitle and setIsClickable behave the same way.
     */
    public void setRadioBtnIsSelected(Boolean isselected) {
        mRadioBtnIsSelected = isselected;
    }

    public boolean getRadioBtnIsSelected() {
        return mRadioBtnIsSelected;
    }

    public void setIsOnlyTitle(Boolean isonlytitle) {
        mIsOnlyTitle = isonlytitle;
    }

    public boolean getIsOnlyTitle() {
        return mIsOnlyTitle;
    }

    public void setIsClickable(Boolean isclickable) {
        mIsClickable = isclickable;
    }

    public boolean getIsClickable() {
        return mIsClickable;
    }

    public void setInterceptModeType(int interceptmodetype) {
        mInterceptModeType = interceptmodetype;
    }

    public int getInterceptModeType() {
        return mInterceptModeType;
    }

    public boolean isShowDivider() {
        return isShowDivider;
    }

    public void setShowDivider(boolean showDivider) {
        isShowDivider = showDivider;
    }
}
