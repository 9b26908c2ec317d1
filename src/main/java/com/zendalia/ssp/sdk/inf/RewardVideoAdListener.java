package com.zendalia.ssp.sdk.inf;

import android.support.annotation.Keep;

/**
 * 激励视频播放过程回调
 */
@Keep
public interface RewardVideoAdListener {

    public void onRewardVideoAdLoad();//视频请求成功

    public void onVideoError();//视频出错

    public void onAdShow();//展示曝光

    public void onAdClose();//视频播放关闭

    public void onVideoComplete();//视频播放完成

    public void onAdClick();//视频点击

    public void onRewardVerify();//发放激励回调

    public void onRewardVideoCached();//视频缓存成功

    public void onSkippedVideo();//跳过视频播放

    /**
     * The only callback with arguments: an int error code and a message.
     */
    public void onAdError(int i,String s);//返回错误码以及错误信息

}
