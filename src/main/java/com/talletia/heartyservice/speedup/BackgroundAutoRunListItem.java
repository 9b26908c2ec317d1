/*
 * A list row for background auto-run entries that adds an app icon, a StateType and an auto-run
 * type code to the reference name and tag kept by CommonListItem.
 */
package com.talletia.heartyservice.speedup;

import android.graphics.drawable.Drawable;

import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.StateType;

public class BackgroundAutoRunListItem extends CommonListItem {
	private Drawable appIcon;
	private StateType stateType;
	/**
	 * The constructor always overwrites the default 2 with its runtype argument.
	 */
	public int autoRunType=2;

	public BackgroundAutoRunListItem(String refName, Drawable appIcon, StateType stateType, int runtype,Object tag) {
		super(refName, tag);
		this.appIcon = appIcon;
		this.stateType = stateType;
		this.autoRunType = runtype;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public StateType getStateType() {
		return stateType;
	}

	public void setStateType(StateType stateType) {
		this.stateType = stateType;
	}

	/**
	 * Shows only the reference name, leaving out the icon, state and run type.
	 */
	@Override
	public String toString() {
		return "refName :: " + this.getRefName();
	}

}
