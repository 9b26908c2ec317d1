/*
 * Sends one JSON error report as an HTTP POST to the report-error URL. A 200 reply is handed to
 * ReportErrorManager.saveEroSwitch to update the switch and filters. A non-200 reply, an error
 * callback or a network failure stores the report with addEroHistory for a later resend.
 */
package com.zendalia.ssp.base.core.report.error;

import com.zendalia.ssp.base.HttpUrlSetting;
import com.zendalia.ssp.base.core.common.ParameterInfoProducer;
import com.zendalia.ssp.base.core.frame.net.AbsNetProcessor;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;

import java.io.UnsupportedEncodingException;

public class ReportErrorProcessor extends AbsNetProcessor
{
	private String mJsonData;
	private String mUrl;

	ReportErrorProcessor(String jsonData) {
		mJsonData = jsonData;
		try {
			// Built once per report; if the common parameters throw, mUrl stays null.
			mUrl = HttpUrlSetting.getReportErrorUrl() + ParameterInfoProducer.appendCommonParameter();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected AbsNetTask createNetTask() {
		return new ReportErrorTask(mUrl, mJsonData);
	}

	@Override
	public void onDataReceived(HttpResult httpResult) throws Exception {
		// Only the status code decides the outcome, and any non-200 code keeps the report for a
		// retry.
		if(httpResult.getCode()!=200){
			ReportErrorManager.getInstance().addEroHistory(mJsonData);
		}else{
			String result = httpResult.getString();
			ReportErrorManager.getInstance().saveEroSwitch(result);
		}
	}


	@Override
	public void onAdStatusChange(int cacheStatus) {

	}

	@Override
	public void onErrorReceived(String errorMsg, int errorCode) {
		ReportErrorManager.getInstance().addEroHistory(mJsonData);
	}

	@Override
	public void onNetworkError() {
		ReportErrorManager.getInstance().addEroHistory(mJsonData);
	}

	@Override
	public void process() {
		// While the switch is off, the report is neither sent nor stored.
		if (ReportErrorManager.sErrorSwitch) {
			super.process();
		}
	}
}
