package com.talletia.heartyservice.antinotice;

import com.talletia.heartyservice.common.datatype.ZTEMiFavorActivity;

/**
 * A screen listing notifications; NotificationListAdapter calls deleteItem when a row's delete
 * button is pressed.
 */
public abstract class NotificationActivity extends ZTEMiFavorActivity {

	/**
	 * @return true when the entry at position was removed
	 */
	public abstract boolean deleteItem(int position);
}
