/*
 * Describes the module-version request as a GET with an empty body and no extra headers, whose URL
 * comes from a configured format string.
 */
package com.zendalia.ssp.base.hotfix.updata;

import com.zendalia.ssp.base.HttpUrlSetting;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.schedule.ITask;
import com.zendalia.ssp.base.utils.Utils;

import java.net.HttpURLConnection;

class ModuleUpdateTask extends AbsNetTask {

	ModuleUpdateTask() {
		super(ReqType.Get);
	}

	@Override
	protected byte[] getEntity() {
		byte[] entity = new byte[0];
		return entity;
	}

	@Override
	protected void onAddHeaders(HttpURLConnection connection) {
	}

	@Override
	protected String getUrl() throws Exception {
		String strFmt = HttpUrlSetting.getModuleVersionUrl();
		String appid = Utils.initModuleUpParam();
		// String.format fills the format's placeholder with the value from
		// Utils.initModuleUpParam(); a format needing more than this one argument throws
		// MissingFormatArgumentException.
		String strUrl = String.format(strFmt, appid);
		return strUrl;
	}

	@Override
	public ITask.LaunchMode getLaunchMode() {
		return ITask.LaunchMode.REPLACE_OLD;
	}

	@Override
	public String getName() {
		// Yields "ModuleUpdateTask" for this class.
		return getClass().getSimpleName();
	}

}
