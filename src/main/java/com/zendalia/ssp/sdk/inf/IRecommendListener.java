/*
 * Callback handed to AdManager.recommendPackage: recommendResult receives the repository list, and
 * onErrorr receives a cause text and a numeric code.
 */
package com.zendalia.ssp.sdk.inf;

import android.support.annotation.Keep;

import com.zendalia.ssp.base.core.sdk.CommonAd.CommonRepository;

import java.util.List;

@Keep
public interface IRecommendListener {
    /**
     * 成功回调
     */
    void recommendResult(List<CommonRepository> mRepositoryList);
    /**
     * 失败回调
     */
    void onErrorr(String cause, int code);
}
