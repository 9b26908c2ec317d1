/*
 * Declares the events a list of trash files and caches reports to its host: group and item
 * selection changes, item clicks, requests for detail dialogs and button-state updates after
 * scanning.
 */
package com.talletia.heartyservice.speedup;

import com.talletia.heartyservice.common.datatype.AppFileInfo;

import java.util.List;

public interface OnClickCallback {
	void updateCheckBtn(boolean isChecked, int groupPosition);
	void onCategorySelectedChanged(List<AppFileInfo> list, boolean isSelected);
	void onTrashInfoSelectedChanged(AppFileInfo info);
	void showFileDetailDlg(int groupPosition, int position, int state);
	void showCacheDetailDlg(int groupPosition, int position);
	void onTrashInfoItemClick(AppFileInfo info);
	void updateButtonDisplay(int scanStatus, boolean isItemClicked, long selectedApkSize);
	
}
