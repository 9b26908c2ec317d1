/*
 * A GET task that carries the close parameters in its URL, with no body.
 * AdCloseRequest.getParams(parameter) is passed with the device cuid to KeyUtil.encryptAES. The
 * result is URL-encoded into the close URL template, and the common parameters are appended. Its
 * launch mode is REPLACE_OLD.
 */
package com.zendalia.ssp.base.core.request.ad;

import com.zendalia.ssp.base.HttpUrlSetting;
import com.zendalia.ssp.base.core.common.ParameterInfoProducer;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.schedule.ITask;
import com.zendalia.ssp.base.core.request.ad.bean.AdCloseParameter;
import com.zendalia.ssp.base.core.request.ad.bean.AdCloseRequest;
import com.zendalia.ssp.base.utils.CuidUtils;
import com.zendalia.ssp.base.utils.KeyUtil;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

class CloseAdTask extends AbsNetTask {

    private AdCloseParameter parameter;

    CloseAdTask(AdCloseParameter parameter) {
        super(ReqType.Get);
        this.parameter = parameter;
    }

    @Override
    public ITask.LaunchMode getLaunchMode() {
        return ITask.LaunchMode.REPLACE_OLD;
    }

    @Override
    public String getName() {
        // The slot id is part of the name, so tasks for different slots get different names.
        return getClass().getSimpleName() + "  :  " + parameter.adSlotId;
    }

    @Override
    protected String getUrl() throws UnsupportedEncodingException {
        String data;
        try {
            data = KeyUtil.encryptAES(CuidUtils.getCuid(), AdCloseRequest.getParams(parameter));
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure while building or encrypting the parameters, an empty URL is returned
            // instead of an exception being thrown.
            return "";
        }
        // The encrypted text is URL-encoded so that reserved characters in it cannot break the
        // query string.
        String u = String.format(HttpUrlSetting.getAdCloseSendUrl(), URLEncoder.encode(data, "UTF-8"));
        return u + ParameterInfoProducer.appendCommonParameter();
    }

    @Override
    protected void onAddHeaders(HttpURLConnection urlConnection) {

    }

    @Override
    protected byte[] getEntity() {
        return new byte[0];
    }
}
