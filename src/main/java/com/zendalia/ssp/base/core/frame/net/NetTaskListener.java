package com.zendalia.ssp.base.core.frame.net;

import com.zendalia.ssp.base.core.frame.net.http.HttpResult;

/**
 * Callbacks of an AbsNetTask, in the order the request goes through.
 */
public interface NetTaskListener {

    /**
     * 0 request started, 1 connection opened, 3 answer read.
     */
    void onAdStatusChange(int status);

    void onDataReceived(HttpResult httpResult) throws Exception;

    void onErrorReceived(String errorMsg, int errorCode);

    void onNetworkError();
}
