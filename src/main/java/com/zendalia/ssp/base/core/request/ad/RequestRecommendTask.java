package com.zendalia.ssp.base.core.request.ad;

import com.zendalia.ssp.base.HttpUrlSetting;
import com.zendalia.ssp.base.core.common.ParameterInfoProducer;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.schedule.ITask;
import com.zendalia.ssp.base.core.request.ad.bean.AdRequest;
import com.zendalia.ssp.base.utils.CuidUtils;
import com.zendalia.ssp.base.utils.KeyUtil;
import com.zendalia.ssp.base.utils.LogUtils;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Same scheme as RequestAdTask, but it encrypts with encryptAESRecommend and sends no request
 * body.
 */
public class RequestRecommendTask extends AbsNetTask {

    private List<Map<String, Object>> mPackageInfos;

    /**
     * @param type 请求类型，get  or post
     */
    public RequestRecommendTask(ReqType type, List<Map<String, Object>> mPackageInfos) {
        super(type);
        this.mPackageInfos = mPackageInfos;
    }

    @Override
    protected byte[] getEntity() {
        return new byte[0];
    }

    @Override
    protected String getUrl() throws Exception {
        String json;
        try {

            String params = AdRequest.getParams(mPackageInfos);
            LogUtils.i("RequestAdTask params:" + params);
            json = KeyUtil.encryptAESRecommend(CuidUtils.getCuid(), params);

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building or encrypting the parameters is passed on to the caller.
            throw e;
        }
        // Format arguments go in this order: first the current time in milliseconds, then the
        // encoded payload.
        return String.format(HttpUrlSetting.getRecommendUrl(), System.currentTimeMillis(), URLEncoder.encode(json,
                "utf-8")) + ParameterInfoProducer.appendCommonParameter();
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
        return getClass().getSimpleName();
    }
}
