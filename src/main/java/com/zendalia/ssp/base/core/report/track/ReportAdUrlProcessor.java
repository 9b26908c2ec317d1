/*
 * Sends a GET to one given URL and reports the outcome to an IHttpListener: the response body as a
 * string on success, or null on a server error or a network error.
 */
package com.zendalia.ssp.base.core.report.track;

import com.zendalia.ssp.base.core.frame.net.AbsNetProcessor;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.core.request.ad.listener.IHttpListener;

public class ReportAdUrlProcessor extends AbsNetProcessor {
    String url;
    IHttpListener iHttpListener;

    public ReportAdUrlProcessor(String url, IHttpListener iHttpListener) {
        this.url = url;
        this.iHttpListener = iHttpListener;

    }

    @Override
    public void onAdStatusChange(int status) {

    }

    @Override
    protected AbsNetTask createNetTask() {
        return new ReportAdUrlTask(AbsNetTask.ReqType.Get, url);
    }

    @Override
    public void onDataReceived(HttpResult response) throws Exception {
        iHttpListener.onReceive(response.getString());
    }

    @Override
    public void onErrorReceived(String eroMsg, int eroCode) {
        // Both failure callbacks deliver the same null, so the listener cannot tell a server error
        // from a network error.
        iHttpListener.onReceive(null);
    }

    @Override
    public void onNetworkError() {
        iHttpListener.onReceive(null);
    }
}
