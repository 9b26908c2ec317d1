package com.zendalia.ssp.base.core.request.ad;

import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.schedule.ITask;

import java.net.HttpURLConnection;

/**
 * Plain GET to the given URL, used unchanged, with no body and no extra headers. Tasks are added
 * side by side, so none cancels another.
 */
public class RequestUrlTask extends AbsNetTask {

    String url;

    /**
     * @param type 请求类型，get  or post
     */
    public RequestUrlTask(ReqType type, String url) {
        super(type);
        this.url = url;
    }

    @Override
    protected byte[] getEntity() {
        return new byte[0];
    }

    @Override
    protected String getUrl() throws Exception {
        return url;
    }


    @Override
    protected void onAddHeaders(HttpURLConnection connection) {

    }

    @Override
    public ITask.LaunchMode getLaunchMode() {
        return ITask.LaunchMode.ADD_NEW;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }
}
