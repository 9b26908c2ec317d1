/*
 * Receives progress text with a source name and, at the end, the movable-app list built by
 * ListMoveableAppTask.
 */
package com.talletia.heartyservice.apksmanager;

import com.talletia.heartyservice.common.datatype.MoveableAppInfo;

import java.util.List;

public interface ProgressCallback {
	public void onNotifyProgress(String progress, String name);

	public void onUpdateMoveableAppList(List<MoveableAppInfo> moveableAppInfoList);
}
