/*
 * Network task that POSTs one report's JSON as a UTF-8 body to a prepared URL, without adding
 * headers. Every instance shares the same name and uses ADD_NEW.
 */
package com.zendalia.ssp.base.core.report.error;

import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.schedule.ITask;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

class ReportErrorTask extends AbsNetTask{
	private String mUrl;
	private String mEntity;

	ReportErrorTask(String url, String entity) {
		super(AbsNetTask.ReqType.Post);
		mUrl = url;
		mEntity = entity;
	}

	@Override
	public String getName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public ITask.LaunchMode getLaunchMode() {
		// Under TaskManager's rules, ADD_NEW means a new report never cancels an earlier one, even
		// though every instance has the same name.
		return ITask.LaunchMode.ADD_NEW;
	}

	@Override
	protected byte[] getEntity() {
		try {
			return mEntity.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected String getUrl() throws Exception {
		return mUrl;
	}

	@Override
	protected void onAddHeaders(HttpURLConnection conn) {

	}
}
