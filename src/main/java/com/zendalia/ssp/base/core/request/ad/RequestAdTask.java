/*
 * Builds the GET request for one ad slot. The AdParameter is turned into a parameter string by
 * AdRequest.getParams, AES-encrypted with the CUID as key, then URL-encoded into the ad URL
 * template. Common parameters are appended at the end. Tasks run in REPLACE_OLD launch mode and
 * are named after the slot id.
 */
package com.zendalia.ssp.base.core.request.ad;

import com.zendalia.ssp.base.HttpUrlSetting;
import com.zendalia.ssp.base.core.common.ParameterInfoProducer;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.schedule.ITask;
import com.zendalia.ssp.base.core.request.ad.bean.AdParameter;
import com.zendalia.ssp.base.core.request.ad.bean.AdRequest;
import com.zendalia.ssp.base.utils.CuidUtils;
import com.zendalia.ssp.base.utils.KeyUtil;
import com.zendalia.ssp.base.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

class RequestAdTask extends AbsNetTask {

    private AdParameter parameter;

    RequestAdTask(AdParameter parameter) {
        super(ReqType.Get);
        this.parameter = parameter;
    }

    @Override
    protected byte[] getEntity() {
        // GET carries no body, so the entity is empty.
        return new byte[0];
    }

    @Override
    protected String getUrl() throws UnsupportedEncodingException {
        String json;
        try {

            String params = AdRequest.getParams(parameter);
            LogUtils.i("RequestAdTask params:" + params);
            json = KeyUtil.encryptAES(CuidUtils.getCuid(), params);

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure building or encrypting the parameters yields an empty URL string rather
            // than an exception.
            return "";
        }
        // The template gets exactly one argument, the encoded ciphertext; the common parameters
        // are appended after formatting.
        return String.format(HttpUrlSetting.getRequestAdUrl(), URLEncoder.encode(json,
                "UTF-8")) + ParameterInfoProducer.appendCommonParameter();
    }


    @Override
    protected void onAddHeaders(HttpURLConnection connection) {

    }

    @Override
    public ITask.LaunchMode getLaunchMode() {
        return ITask.LaunchMode.REPLACE_OLD;
    }

    @Override
    public String getName() {
        // Including the slot id gives tasks for different slots distinct names.
        return getClass().getSimpleName()+"  :  "+parameter.adSlotId;
    }
}
