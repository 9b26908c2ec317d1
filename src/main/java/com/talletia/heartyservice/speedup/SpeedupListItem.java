package com.talletia.heartyservice.speedup;

import android.graphics.drawable.Drawable;

import com.talletia.heartyservice.common.datatype.CommonListItem;

/**
 * List item that adds an app icon and a state icon to the name and tag kept by CommonListItem.
 * Either icon can be replaced after construction.
 */
public class SpeedupListItem extends CommonListItem {

	private Drawable appIcon;
	private Drawable stateIcon;
	
	/**
	 * Constructor for the list item with the tag
	 * @param refName The reference name shown in the list item
	 * @param tag The internal data for the list item
	 */
	public SpeedupListItem(String refName, Drawable appIcon, Drawable stateIcon, Object tag) {
		super(refName, tag);
		
		this.appIcon  = appIcon;
		this.stateIcon = stateIcon;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}


	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}


	public Drawable getStateIcon() {
		return stateIcon;
	}


	public void setStateIcon(Drawable stateIcon) {
		this.stateIcon = stateIcon;
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		
		// Only refName is printed; the icons and the tag are left out.
		StringBuilder strBuilder = new StringBuilder();
		
		strBuilder.append("refName :: ").append(getRefName());
		
		return strBuilder.toString();
	}

}
