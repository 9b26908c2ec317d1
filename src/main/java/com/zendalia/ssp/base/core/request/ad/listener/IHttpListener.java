/*
 * Single-method callback handing a network request's text result to the caller.
 */
package com.zendalia.ssp.base.core.request.ad.listener;

/**
 * 网络请求返回的内容，失败时为null
 */
public interface IHttpListener {
    void onReceive(String result);
}
