/*
 * Sends a batch of tracking URLs through a ReportTrackerTask and reacts to each response. The task
 * walks its URLs one at a time. Each callback here reads the task's current URL, id and
 * last-request flag, so a result is matched to whichever URL the task holds at the moment of the
 * call. A response below 300 deletes that URL's stored record by id, and any failure clears
 * isSuccess for the rest of the batch. After the last URL, the listener is told only if nothing
 * failed. Unless this batch is a history resend, the manager is then asked to send its cached
 * trackers.
 */
package com.zendalia.ssp.base.core.report.track;

import com.zendalia.ssp.base.core.frame.listeners.TrackerTaskListener;
import com.zendalia.ssp.base.core.frame.net.AbsNetProcessor;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.core.report.error.ErrorInfo;
import com.zendalia.ssp.base.core.report.error.ReportErrorManager;
import com.zendalia.ssp.base.core.request.host.bean.DnsBean;
import com.zendalia.ssp.base.utils.LogUtils;

import java.util.Set;

class ReportTrackerProcessor extends AbsNetProcessor {

    private ReportTrackerTask mTask;
    private TrackerTaskListener mListener;

    /**
     * Starts true and is only ever cleared, so it ends true only when no response or error in the
     * batch failed.
     */
    private boolean isSuccess = true;
    /**
     * When true, reaching the end of the batch does not call reportTrackerCache.
     */
    private boolean isReportHistory = false;

    ReportTrackerProcessor(Set<String> mTracks, TrackerTaskListener listener, boolean isReportHistory){
        this.mListener = listener;
        this.isReportHistory = isReportHistory;
        mTask = new ReportTrackerTask(mTracks);
    }




    ReportTrackerProcessor(Set<String> mTracks, TrackerTaskListener listener, boolean isReportHistory ,boolean isAdhub){
        this.mListener = listener;
        this.isReportHistory = isReportHistory;
        mTask = new ReportTrackerTask(mTracks,isAdhub);
    }


    /**
     * Builds a task from DnsBean records instead of URL strings; isAddTrack decides which of the
     * two sets the task walks.
     */
    ReportTrackerProcessor(boolean isAddTrack,Set<DnsBean> mDnsBeans,TrackerTaskListener listener,boolean isReportHistory ){
        this.mListener = listener;
        this.isReportHistory = isReportHistory;
        mTask = new ReportTrackerTask(isAddTrack,mDnsBeans);
    }

    public void setReqType(AbsNetTask.ReqType reqType) {
        if (null != mTask) {
            mTask.setReqType(reqType);
        }
    }

    public void setEntity(byte[] entity) {
        if (null != mTask) {

            mTask.setEntity(entity);
        }
    }


    /**
     * There is no null check here, but every constructor assigns mTask, so it is always set once
     * the object exists.
     */
    public void setIsGzip(boolean isGzip){
        mTask.setIsGzip(isGzip);
    }


    @Override
    protected AbsNetTask createNetTask() {
        return mTask;
    }

    @Override
    public void onDataReceived(HttpResult result) throws Exception {

        LogUtils.e("监播发送结果 , " + "  httpCode：" + result.getCode() + " , URL：" + mTask.getUrl());
        // Any code below 300 counts as success, e.g. 200 or 204; 300 and above, redirects
        // included, count as failure.
        if (result.getCode() < 300) {
            isSuccess &= true;
            // Removes the record that addTracker stored for this URL, so only URLs that failed
            // stay stored.
            ReportTrackerManager.getInstance().deletebyId(mTask.getId());
        } else {

            LogUtils.e("  httpCode：" + result.getCode());
            isSuccess = false;
        }


        // Checked after each response; the flag turns true only while the final URL of the batch
        // is in flight.
        if (mTask.isLastRequest()) {
            if (isSuccess) {
                onTrackersReturn();
            }

            if (!isReportHistory) {
                ReportTrackerManager.getInstance().reportTrackerCache();
            }

        }
    }

    @Override
    public void onErrorReceived(String error_msg, int code) {

        // The reported message carries the task's current URL, with error code -11.
        reportError(-11, "监播发送失败" + ", error_msg : " + error_msg + "  " + "\n" + "URL：" + mTask.getUrl());
        isSuccess = false;
        // A failed final request still triggers the cache send, but onTrackersReturn is skipped
        // because isSuccess is now false.
        if (!isReportHistory && mTask.isLastRequest()) {
            ReportTrackerManager.getInstance().reportTrackerCache();

        }

    }

    @Override
    public void onNetworkError() {
        // Marks the batch failed; unlike onErrorReceived, it does not trigger the cache send, even
        // on the last request.
        isSuccess = false;
    }

    @Override
    public void onAdStatusChange(int code) {

    }

    private void onTrackersReturn() {
        if (null != mListener) {
            mListener.onTrackersReturn();
        }
    }


    private void reportError(int error_code, String error_msg) {
        ErrorInfo errorInfo = new ErrorInfo();
        ReportErrorManager.getInstance().reportError(errorInfo, error_code, error_msg);
    }
}
