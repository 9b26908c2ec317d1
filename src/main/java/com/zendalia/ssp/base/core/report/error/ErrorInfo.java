/*
 * Plain holder of one failed ad request: its ids, request and return times, ad type, and error
 * code and message, all public and unchecked.
 */
package com.zendalia.ssp.base.core.report.error;

import com.zendalia.ssp.base.core.common.ConstantPool;

/**
 * 一次广告请求的错误信息，由请求过程填写，交给ReportErrorManager上报。
 */
public class ErrorInfo {
    public String request_id;
    public long requestTime;
    public long returnTime;
    public String app_id;
    public String ad_slot_id;
    public ConstantPool.AdType adType;
    public int error_code;
    public String error_msg;
}
