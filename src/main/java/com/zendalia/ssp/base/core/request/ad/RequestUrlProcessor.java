/*
 * Fetches a caller-given URL with a plain GET and hands the body string to an IHttpListener.
 * Errors and network failures both deliver null. Status changes are ignored. The listener must be
 * non-null, because every callback uses it without a check.
 */
package com.zendalia.ssp.base.core.request.ad;

import com.zendalia.ssp.base.core.frame.net.AbsNetProcessor;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.core.request.ad.listener.IHttpListener;

public class RequestUrlProcessor extends AbsNetProcessor {
    String url;
    IHttpListener iHttpListener;

    public RequestUrlProcessor(String url, IHttpListener iHttpListener) {
        this.url = url;
        this.iHttpListener = iHttpListener;
    }

    @Override
    public void onAdStatusChange(int type) {
    }

    @Override
    public void onErrorReceived(String eroMsg, int eroCode) {
        // null is the only failure signal, so the listener cannot tell a server error from a
        // network error.
        iHttpListener.onReceive(null);
    }

    @Override
    public void onDataReceived(HttpResult mResult) throws Exception {
        // Delivers the body as a string.
        iHttpListener.onReceive(mResult.getString());
    }


    @Override
    public void onNetworkError() {
        iHttpListener.onReceive(null);
    }

    @Override
    protected AbsNetTask createNetTask() {
        // Always uses GET with the URL passed to the constructor.
        return new RequestUrlTask(AbsNetTask.ReqType.Get,url);
    }
}
