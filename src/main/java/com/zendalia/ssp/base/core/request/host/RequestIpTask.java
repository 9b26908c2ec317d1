/*
 * Describes the GET request that fetches the host-to-IP mapping for RequestIpProcessor, with an
 * empty body and no extra headers.
 */
package com.zendalia.ssp.base.core.request.host;

import com.zendalia.ssp.base.HttpUrlSetting;
import com.zendalia.ssp.base.core.common.ParameterInfoProducer;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.schedule.ITask;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

class RequestIpTask extends AbsNetTask {

    RequestIpTask() {
        super(ReqType.Get);
    }

    /**
     * Builds the URL as the base address from HttpUrlSetting followed by the common parameters; if
     * appending them throws UnsupportedEncodingException the method returns an empty string.
     */
    @Override
    protected String getUrl() throws Exception {
        String url = "";
        try {
            StringBuffer sBuffer = new StringBuffer(HttpUrlSetting.getRequestIpUrl());
            sBuffer.append(ParameterInfoProducer.appendCommonParameter());
            url = sBuffer.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    protected byte[] getEntity() {
        return new byte[0];
    }

    @Override
    protected void onAddHeaders(HttpURLConnection conn) {

    }

    /**
     * Yields "RequestIpTask", taken from the runtime class.
     */
    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public ITask.LaunchMode getLaunchMode() {
        return ITask.LaunchMode.ADD_NEW;
    }

}
