/*
 * Holds one list item's title text and whether it is selected; these start as null and false.
 */
package com.talletia.heartyservice.intercept.Common;

public class CallAckSoundEntity {
	private String mItem;
	private boolean selected;

	public void setTitleText(String item) {
		mItem = item;
	}

	public String getTitleText() {
		return mItem;
	}

	public boolean isSelected() {
		return selected;
	}

	public void select(boolean select) {
		this.selected = select;
	}
}
