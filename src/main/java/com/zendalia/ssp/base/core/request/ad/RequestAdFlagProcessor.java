/*
 * Requests an ad flag with a caller-supplied parameter string through RequestAdFlagTask and passes
 * the raw body to IHttpListener. Errors and network failures deliver null instead, so null means
 * failure to the listener.
 */
package com.zendalia.ssp.base.core.request.ad;

import com.zendalia.ssp.base.core.frame.net.AbsNetProcessor;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.core.request.ad.listener.IHttpListener;

public class RequestAdFlagProcessor extends AbsNetProcessor {
    IHttpListener iHttpListener = null;
    String mParam;

    public RequestAdFlagProcessor(IHttpListener iHttpListener, String param) {
        this.mParam = param;
        this.iHttpListener = iHttpListener;
    }

    @Override
    protected AbsNetTask createNetTask() {
        return new RequestAdFlagTask(AbsNetTask.ReqType.Get, mParam);
    }

    @Override
    public void onDataReceived(HttpResult result) throws Exception {
        iHttpListener.onReceive(result.getString());
    }

    @Override
    public void onErrorReceived(String error_msg, int code) {
        // The error message and code are dropped; only null reaches the listener.
        iHttpListener.onReceive(null);
    }

    @Override
    public void onNetworkError() {
        iHttpListener.onReceive(null);
    }

    @Override
    public void onAdStatusChange(int code) {

    }
}
