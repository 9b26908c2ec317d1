/*
 * Holds the data for one intercept-mode row: its title and summary, flags for layout and
 * selection, and the mode type that the adapter sends to the handler and saves when the row is
 * chosen.
 */
package com.talletia.heartyservice.intercept.JallaRen;

public class InterceptModeListDataEntity {
	private String mTitle;
	private String mSummary;
	private boolean mRadioBtnIsSelected;
	private boolean mIsOnlyTitle;
	private boolean mIsClickable;
	/**
	 * Passed unchanged to the handler's setSceneMode and stored as the "filter_mode" preference.
	 */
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

	/**
	 * The Boolean argument is auto-unboxed into a primitive field, so passing null throws
	 * NullPointerException, and the same holds for the other Boolean setters.
	 */
	public void setRadioBtnIsSelected(Boolean bool) {
		mRadioBtnIsSelected = bool;
	}

	public boolean getRadioBtnIsSelected() {
		return mRadioBtnIsSelected;
	}

	public void setIsOnlyTitle(Boolean bool) {
		mIsOnlyTitle = bool;
	}

	public boolean getIsOnlyTitle() {
		return mIsOnlyTitle;
	}

	public void setIsClickable(Boolean bool) {
		mIsClickable = bool;
	}

	public boolean getIsClickable() {
		return mIsClickable;
	}

	public void setInterceptModeType(int type) {
		mInterceptModeType = type;
	}

	public int getInterceptModeType() {
		return mInterceptModeType;
	}

	public boolean isShowDivider() {
		return isShowDivider;
	}

	public void setShowDivider(boolean isShowDivider) {
		this.isShowDivider = isShowDivider;
	}
}
