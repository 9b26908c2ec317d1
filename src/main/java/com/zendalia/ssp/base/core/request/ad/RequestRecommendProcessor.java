/*
 * Requests recommended apps for a list of package-info maps and turns the response's "data" array
 * into AppRepository objects. createNetTask builds a GET RequestRecommendTask from the same maps.
 * Errors reach the listener through onErrorr: a null result, a server error or a network failure.
 * A parsed response always goes to recommendResult, even when the list is empty. Status changes
 * are ignored.
 */
package com.zendalia.ssp.base.core.request.ad;

import com.zendalia.ssp.base.core.frame.net.AbsNetProcessor;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.core.sdk.CommonAd.AppRepository;
import com.zendalia.ssp.base.core.sdk.CommonAd.CommonRepository;
import com.zendalia.ssp.base.core.sdk.CommonAd.RepositoryInfo;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.sdk.AdManager;
import com.zendalia.ssp.sdk.inf.IRecommendListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestRecommendProcessor extends AbsNetProcessor {
    /**
     * Package-private and nullable; every callback checks it before use.
     */
    IRecommendListener iRecommendListener;

    private List<Map<String, Object>> mPackageInfos;

    public RequestRecommendProcessor(IRecommendListener iRecommendListener, List<Map<String, Object>> mPackageInfos) {
        this.iRecommendListener = iRecommendListener;
        this.mPackageInfos = mPackageInfos;
    }

    @Override
    protected AbsNetTask createNetTask() {
        return new RequestRecommendTask(AbsNetTask.ReqType.Get, mPackageInfos);
    }

    @Override
    public void onAdStatusChange(int type) {

    }

    @Override
    public void onDataReceived(HttpResult mResult) throws Exception {
        // A null result is reported as an error with code 0, the same code used for network
        // failures.
        if (mResult == null) {
            if (iRecommendListener != null) {
                iRecommendListener.onErrorr("result errorr", 0);
            }
            LogUtils.i("RequestRecommendProcessor result null:");
        } else {
            String strResult = mResult.getString();
            LogUtils.i("RequestRecommendProcessor onDataReceived strResult:" + strResult);
            // A body that is not valid JSON makes the constructor throw, which leaves
            // onDataReceived without notifying the listener.
            JSONObject resultJson = new JSONObject(strResult);
            if (resultJson == null) {
                if (iRecommendListener != null) {
                    iRecommendListener.onErrorr("result errorr", 0);
                }
                LogUtils.i("RequestRecommendProcessor result errorr:");
            } else {
                List<CommonRepository> datas = new ArrayList<>();
                // A missing or empty "data" array still leads to recommendResult with an empty
                // list.
                if (resultJson.has("data")) {
                    JSONArray jsonArray = resultJson.getJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            // One RepositoryInfo is made for every array slot. A slot that is not
                            // an object still yields an AppRepository with only the raw JSON set.
                            RepositoryInfo repositoryInfo = new RepositoryInfo();
                            // Each item carries the whole response body, not just its own entry.
                            repositoryInfo.setJson(strResult);
                            if (jsonObject != null) {
                                // Each field is copied only when its key exists; a present key of
                                // the wrong type still throws from the typed getter.
                                if (jsonObject.has("id")) {
                                    repositoryInfo.setId(jsonObject.getInt("id"));
                                }
                                if (jsonObject.has("app_source")) {
                                    repositoryInfo.setApp_source(jsonObject.getString("app_source"));
                                }
                                if (jsonObject.has("package_name")) {
                                    repositoryInfo.setPackage_name(jsonObject.getString("package_name"));
                                }
                                if (jsonObject.has("app_name")) {
                                    repositoryInfo.setApp_name(jsonObject.getString("app_name"));
                                }
                                if (jsonObject.has("apk_url")) {
                                    repositoryInfo.setApk_url(jsonObject.getString("apk_url"));
                                }
                                if (jsonObject.has("version_name")) {
                                    repositoryInfo.setVersion_name(jsonObject.getString("version_name"));
                                }
                                if (jsonObject.has("version_code")) {
                                    repositoryInfo.setVersion_code(jsonObject.getInt("version_code"));
                                }
                                if (jsonObject.has("apk_md5")) {
                                    repositoryInfo.setApk_md5(jsonObject.getString("apk_md5"));
                                }
                                if (jsonObject.has("apk_size")) {
                                    repositoryInfo.setApk_size(jsonObject.getLong("apk_size"));
                                }
                                if (jsonObject.has("developer")) {
                                    repositoryInfo.setDeveloper(jsonObject.getString("developer"));
                                }
                                if (jsonObject.has("extend")) {
                                    repositoryInfo.setExtend(jsonObject.getString("extend"));
                                }
                                if (jsonObject.has("imptrackers")) {
                                    // The five tracker lists are read through AdManager.add2List
                                    // by key name, under the same presence check as the scalar
                                    // fields.
                                    repositoryInfo.setImptrackers(AdManager.add2List(jsonObject,"imptrackers"));
                                }
                                if (jsonObject.has("clktrackers")) {
                                    repositoryInfo.setClktrackers(AdManager.add2List(jsonObject,"clktrackers"));
                                }
                                if (jsonObject.has("dwnlst")) {
                                    repositoryInfo.setDwnlst(AdManager.add2List(jsonObject,"dwnlst"));
                                }
                                if (jsonObject.has("dwnltrackers")) {
                                    repositoryInfo.setDwnltrackers(AdManager.add2List(jsonObject,"dwnltrackers"));
                                }
                                if (jsonObject.has("intltrackers")) {
                                    repositoryInfo.setIntltrackers(AdManager.add2List(jsonObject,"intltrackers"));
                                }
                            }
                            LogUtils.i("RequestRecommendProcessor result repositoryInfo:" + repositoryInfo.toString());
                            // Items keep the order of the server array.
                            AppRepository appRepository = new AppRepository(repositoryInfo);
                            datas.add(appRepository);
                        }
                    }
                }
                if (iRecommendListener != null) {
                    iRecommendListener.recommendResult(datas);
                }
            }
        }

    }


    @Override
    public void onErrorReceived(String eroMsg, int eroCode) {
        // Passes the server's message and code through unchanged.
        if (iRecommendListener != null) {
            iRecommendListener.onErrorr(eroMsg, eroCode);
        }
    }

    @Override
    public void onNetworkError() {
        if (iRecommendListener != null) {
            // Network failures use code 0, so callers cannot tell them apart from a null result by
            // code.
            iRecommendListener.onErrorr("network errorr", 0);
        }
    }

}
