/*
 * A GET task that sends a string supplied by the caller. The string is encrypted with the device
 * cuid, URL-encoded into the flag URL template, and followed by the common parameters. The body is
 * empty, and REPLACE_OLD is its launch mode.
 */
package com.zendalia.ssp.base.core.request.ad;

import com.zendalia.ssp.base.HttpUrlSetting;
import com.zendalia.ssp.base.core.common.ParameterInfoProducer;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.schedule.ITask;
import com.zendalia.ssp.base.utils.CuidUtils;
import com.zendalia.ssp.base.utils.KeyUtil;

import java.net.HttpURLConnection;
import java.net.URLEncoder;

public class RequestAdFlagTask extends AbsNetTask {
    /**
     * The string is used exactly as given; this class does not check or change it.
     */
    String mParam;

    public RequestAdFlagTask(ReqType reqType, String reqParam) {
        super(reqType);
        mParam = reqParam;
    }

    @Override
    protected byte[] getEntity() {
        return new byte[0];
    }

    @Override
    protected String getUrl() throws Exception {
        // Unlike CloseAdTask, an encryption failure is not caught here and leaves getUrl as an
        // exception.
        String key = KeyUtil.encryptAES(CuidUtils.getCuid(), mParam);

        String url = String.format(HttpUrlSetting.getAdFlagUrl(), URLEncoder.encode(key, "utf-8"));
        return url + ParameterInfoProducer.appendCommonParameter();
    }

    @Override
    protected void onAddHeaders(HttpURLConnection urlConnection) {

    }


    @Override
    public ITask.LaunchMode getLaunchMode() {
        return ITask.LaunchMode.REPLACE_OLD;
    }

    @Override
    public String getName() {
        // The name does not include the parameter, so every instance reports the same name.
        return getClass().getSimpleName();
    }
}
