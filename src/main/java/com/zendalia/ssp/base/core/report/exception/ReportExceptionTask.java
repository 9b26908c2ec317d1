/*
 * Network task that posts every cached crash record in one request. run gathers the
 * exception_cache rows through ReportExceptionManager.getExceptionCaches and calls AbsNetTask.run
 * only when there is something to send. getEntity then supplies that body as UTF-8 bytes, and
 * getUrl supplies the report endpoint.
 */
package com.zendalia.ssp.base.core.report.exception;

import android.text.TextUtils;

import com.zendalia.ssp.base.HttpUrlSetting;
import com.zendalia.ssp.base.core.common.ParameterInfoProducer;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.schedule.ITask;
import com.zendalia.ssp.base.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.json.JSONStringer;

// 上传SSP错误日志
class ReportExceptionTask extends AbsNetTask {

    private String mExceptionData;

    ReportExceptionTask() {
        // POST, because the crash records travel in the request body.
        super(ReqType.Post);
    }

    @Override
    public ITask.LaunchMode getLaunchMode() {
        return ITask.LaunchMode.ADD_NEW;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onAddHeaders(HttpURLConnection urlConnection) {
    }

    /**
     * Relies on run having set mExceptionData before the request is built.
     */
    protected byte[] getEntity() {
        byte[] results = null;
        try {
            results = mExceptionData.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return results;
    }


    protected String getUrl() throws Exception {
        // SSP_SDK is substituted into the report URL template, and then the common query
        // parameters are appended.
        String url = String.format(HttpUrlSetting.getReportExceptionUrl(),
                "SSP_SDK");
        String buffer = url
                + ParameterInfoProducer.appendCommonParameter();
        return buffer;
    }

    public void run() {
        // Reading the data at run time picks up records saved after the task was created.
        mExceptionData = getExceptionData();
        if (TextUtils.isEmpty(mExceptionData)) {
            LogUtils.w("没有异常日志上报");
            return;
        }
        super.run();
    }

    /**
     * Produces {"exception":[record, record, ...]}, where each record is a stored JSON string
     * parsed back into an object, in HashMap iteration order. Returns null when the table is empty
     * or when any step throws, including a row that fails to parse, so run then sends nothing.
     */
    private String getExceptionData() {
        String jsonBody = null;
        try {
            final Map<String, String> caches = ReportExceptionManager.getInstance().getExceptionCaches();
            if (caches.isEmpty()) {
                return jsonBody;
            }
            JSONStringer jsonStringer = new JSONStringer();
            jsonStringer.object();
            jsonStringer.key("exception");
            jsonStringer.array();

            Set<Map.Entry<String, String>> entries = caches.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                jsonStringer.value(new JSONObject(entry.getValue()));
            }

            jsonStringer.endArray();
            jsonStringer.endObject();
            jsonBody = jsonStringer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonBody;
    }
}
