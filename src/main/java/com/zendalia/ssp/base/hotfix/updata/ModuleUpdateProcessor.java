/*
 * Issues the module-version request built by ModuleUpdateTask, gating it in process() on
 * needUpdate(), which returns true, so every call reaches the base request. The response body is
 * ignored and request or network failures are only logged.
 */
package com.zendalia.ssp.base.hotfix.updata;

import com.zendalia.ssp.base.core.frame.net.AbsNetProcessor;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.utils.LogUtils;

public class ModuleUpdateProcessor extends AbsNetProcessor {

	@Override
	protected AbsNetTask createNetTask() {
		return new ModuleUpdateTask();
	}

	@Override
	public void process() {
		if (!needUpdate()) {
			LogUtils.d("不符合更新dex接口条件，中断请求");
			return;
		}
		super.process();
	}

	/**
	 * The response is discarded, so a successful request leaves no state behind in this processor.
	 */
	@Override
	public void onDataReceived(HttpResult result) throws Exception {
	}

	private boolean needUpdate() {

		return true;
	}

	@Override
	public void onErrorReceived(String eroMsg, int eroCode) {
		// 请求的异常处理
		LogUtils.e("----- onErrorReceived -----");
		LogUtils.e("----- eroCode : " + eroCode);
		LogUtils.e("----- eroMsg : " + eroMsg);

	}

	@Override
	public void onNetworkError() {
		LogUtils.e("----- onNetworkError -----");

	}

	@Override
	public void onAdStatusChange(int action) {
	}

}
