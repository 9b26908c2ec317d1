/*
 * Network task that sends a GET with an empty body and no extra headers to the update-switch
 * address, with the common parameters appended.
 */
package com.zendalia.ssp.base.hotfix.updata;

import com.zendalia.ssp.base.HttpUrlSetting;
import com.zendalia.ssp.base.core.common.ParameterInfoProducer;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.schedule.ITask;

import java.net.HttpURLConnection;

/**
 * 请求热更新开关
 */
class DexUpdateTask extends AbsNetTask {

    DexUpdateTask() {
        super(ReqType.Get);
    }

    @Override
    protected byte[] getEntity() {
        return new byte[0];
    }

    @Override
    protected void onAddHeaders(HttpURLConnection conn) {
    }

    @Override
    protected String getUrl() throws Exception {
        return HttpUrlSetting.getDexSwitchUrl() + ParameterInfoProducer.appendCommonParameter();
    }

    @Override
    public ITask.LaunchMode getLaunchMode() {
        return ITask.LaunchMode.REPLACE_OLD;
    }

    /**
     * Every instance shares the simple class name, so together with REPLACE_OLD a newer switch
     * check replaces an earlier one of this type.
     */
    @Override
    public String getName() {
        return getClass().getSimpleName();
    }
}
