/*
 * Runs the crash-log upload only when both the network-type gate and the interval gate pass, then
 * hands off to AbsNetProcessor.process, with createNetTask supplying a ReportExceptionTask. On
 * success it stamps the upload time and clears exception_cache through ReportExceptionManager.
 */
package com.zendalia.ssp.base.core.report.exception;

import com.zendalia.ssp.base.core.frame.net.AbsNetProcessor;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.NetworkUtils;
import com.zendalia.ssp.base.utils.Utils;

class ReportExceptionProcessor extends AbsNetProcessor {
    @Override
    public void onDataReceived(HttpResult response) throws Exception {
        LogUtils.d("上传崩溃日志成功");
        // Because the stamp is written only here, the interval gate in process counts from the
        // last successful upload; the error callbacks leave both the stamp and the cached rows
        // untouched.
        Utils.getSp().edit().putLong(ReportExceptionManager.REPORT_EXCEPTION_LAST_TIME, System.currentTimeMillis()).commit();
        // 移除缓存的日志
        ReportExceptionManager.getInstance().removeExceptionCaches();
    }

    @Override
    public void onErrorReceived(String eroMsg, int eroCode) {
        LogUtils.e("上传崩溃日志失败   eroCode   :  " + eroCode + "    eroMsg   ：  " + eroMsg);
    }

    @Override
    public void onNetworkError() {
        LogUtils.e("上传崩溃日志  网络错误");
    }

    @Override
    public void onAdStatusChange(int status) {
    }

    @Override
    protected AbsNetTask createNetTask() {
        return new ReportExceptionTask();
    }

    @Override
    public void process() {
        // 满足上报崩溃信息网络条件
        if (!isReportCrashLog()) {
            LogUtils.w("不符合上报崩溃信息网络条件 当前网络类型：" + NetworkUtils.getNetType());
            return;
        }

        // 24小时以内不响应请求
        if (!Utils.checkIntervalTime(ReportExceptionManager.REPORT_EXCEPTION_LAST_TIME,
                ReportExceptionManager.REPORT_EXCEPTION_INTERVAL, 0)) {
            LogUtils.w("距离上次发送时间未达到24小时，中断上报");
            return;
        }

        super.process();
    }

    /**
     * 当前版本是否允许上传崩溃日志 && 当前网络类型符合上传崩溃日志规则
     */
    private boolean isReportCrashLog() {
        int netType = NetworkUtils.getNetType();
        int isReportCrashLogFromXml = Utils.getSp().getInt(ReportExceptionManager.IS_REPORT_CRASH_LOG_SWITCH,
                0);
        LogUtils.d("崩溃日志上传开关 : " + isReportCrashLogFromXml);
        // The stored switch defaults to 0 and acts as a ceiling on the network type. With the
        // default, the check passes only when getNetType returns 0 or less; a switch of 2 would
        // admit types up to 2.
        return isReportCrashLogFromXml >= netType;
    }
}
