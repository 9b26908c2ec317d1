/*
 * Two outcomes of a close report: failure with a message and code, or success.
 */
package com.zendalia.ssp.base.core.frame.listeners;

/**
 * 关闭广告上报的结果
 */
public interface AdCloseListener {
    void onAdCloseSendError(String errorMsg, int errorCode);

    void onAdSendSuccess();
}
