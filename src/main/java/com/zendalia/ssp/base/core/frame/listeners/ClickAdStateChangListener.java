/*
 * A single method that receives an int state code on each change.
 */
package com.zendalia.ssp.base.core.frame.listeners;

/**
 * 广告点击之后的状态变化（网页打开、下载等），参数为状态码
 */
public interface ClickAdStateChangListener {
    void onClickAdStateChang(int clickAdState);
}
