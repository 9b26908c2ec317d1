/*
 * Sends a report request to a caller-supplied URL through the AbsNetTask base, with an empty body
 * and no extra headers.
 */
package com.zendalia.ssp.base.core.report.track;

import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.schedule.ITask;

import java.net.HttpURLConnection;

public class ReportAdUrlTask extends AbsNetTask {
    String url;
    public ReportAdUrlTask(ReqType type, String url) {
        super(type);
        this.url = url;
    }

    @Override
    protected byte[] getEntity() {
        // Returns a zero-length array rather than null, so the request carries an empty body.
        return new byte[]{};
    }

    @Override
    protected String getUrl() throws Exception {
        return url;
    }

    @Override
    protected void onAddHeaders(HttpURLConnection urlConnection) {
        // 没有http header头
    }

    @Override
    public ITask.LaunchMode getLaunchMode() {
        return ITask.LaunchMode.ADD_NEW;
    }

    @Override
    public String getName() {
        // Uses the simple class name, so every instance of this task shares the same name.
        return getClass().getSimpleName();
    }
}
