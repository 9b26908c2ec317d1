/*
 * requestAd wraps the caller's listener in SearchAdListenerWrapper, which turns each delegate
 * SearcheResponse delivered to onAdReach into a SearcheResponseWrapper, keeping nulls and order.
 * The response wrappers route binding, click and image calls to the wrapped response and return
 * defaults when it is null, while BindDataProxyWrapper carries caller binding proxies back to the
 * delegate. Unlike the native ad adapter, the click methods here take only a view, with no touch
 * coordinates.
 */
package com.zendalia.ssp.sdk.inf;

import android.app.Activity;
import android.support.annotation.Keep;
import android.view.View;

import com.zendalia.ssp.base.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adapter over com.zendalia.ssp.sdk.normal.SearchAd that forwards every call to the delegate. The
 * keyword is fixed at construction and cannot be changed through this class. The delegate is never
 * reassigned, so these methods do no null check.
 */
public class SearchAdImpl implements SearchAd {

    /**
     * getOrigin returns this same object, so the caller can reach the delegate's own API through
     * it.
     */
    private com.zendalia.ssp.sdk.normal.SearchAd mSearchAd;

    @Keep
    public SearchAdImpl(Activity context, String mAdslotId, String keyword) {
        mSearchAd = new com.zendalia.ssp.sdk.normal.SearchAd(context, mAdslotId, keyword);
    }

    /**
     * A null listener is accepted; the wrapper drops each callback in that case.
     */
    @Override
    public void requestAd(SearchAdListener listener) {
        mSearchAd.requestAd(new SearchAdListenerWrapper(listener));
    }

    /**
     * Logged before forwarding, so the release appears in debug output even if the delegate's free
     * throws.
     */
    @Override
    public void free() {
        LogUtils.d("SearchAdImpl.free");
        mSearchAd.free();
    }

    @Override
    public void setSessionId(String sessionId) {
        mSearchAd.setSessionId(sessionId);
    }

    @Override
    public void setExtend(Map<String, Object> extend) {
        mSearchAd.setExtend(extend);
    }

    @Override
    public Object getOrigin() {
        return mSearchAd;
    }

    /**
     * With a null inf listener each callback becomes a no-op; otherwise results are converted to
     * inf types before delivery.
     */
    static class SearchAdListenerWrapper implements com.zendalia.ssp.sdk.listener.SearchAdListener {
        private SearchAdListener mSearchAdListener;

        SearchAdListenerWrapper(SearchAdListener searchAdListener) {
            mSearchAdListener = searchAdListener;
        }

        /**
         * A null list stays null and is still delivered; an empty list becomes a new empty list. A
         * null element is wrapped too, so two responses with one null give two wrappers in the
         * same order.
         */
        @Override
        public void onAdReach(List<com.zendalia.ssp.sdk.normal.SearchAd.SearcheResponse> searcheResponses) {
            if (mSearchAdListener != null) {
                List<SearcheResponse> noms = null;
                if (searcheResponses != null) {
                    noms = new ArrayList<SearcheResponse>(searcheResponses.size());
                    for (com.zendalia.ssp.sdk.normal.SearchAd.SearcheResponse sr : searcheResponses) {
                        // The null test keeps a null element from throwing here; it logs an empty
                        // suffix instead.
                        LogUtils.d("SearchAdListenerWrapper.onAdReach: transform " +
                                ((sr != null) ? sr.getTitle() + "/" + sr.getSubTitle() : ""));
                        noms.add(new SearcheResponseWrapper(sr));
                    }
                }

                mSearchAdListener.onAdReach(noms);
            }
        }

        /**
         * Both values pass through unchanged.
         */
        @Override
        public void onAdError(String errMsg, int adspaceId) {
            if (mSearchAdListener != null) {
                LogUtils.d("SearchAdListenerWrapper.onAdError " + errMsg + ", " + adspaceId);
                mSearchAdListener.onAdError(errMsg, adspaceId);
            }
        }
    }

    /**
     * Without a wrapped response, void methods do nothing, string and other object getters return
     * null, int getters 0 and isDownloadApp false; no getter here returns an empty string.
     */
    private static class SearcheResponseWrapper implements SearcheResponse {
        private com.zendalia.ssp.sdk.normal.SearchAd.SearcheResponse mSearcheResponse;

        private SearcheResponseWrapper(com.zendalia.ssp.sdk.normal.SearchAd.SearcheResponse searcheResponse) {
            mSearcheResponse = searcheResponse;
        }

        @Override
        public void bindingTitle(int viewId) {
            if (mSearcheResponse != null) {
                LogUtils.d("SearcheResponseWrapper.bindingTitle " + viewId);
                mSearcheResponse.bindingTitle(viewId);
            }
        }

        @Override
        public void bindingSub_title(int viewId) {
            if (mSearcheResponse != null) {
                LogUtils.d("SearcheResponseWrapper.bindingSub_title " + viewId);
                mSearcheResponse.bindingSub_title(viewId);
            }
        }

        @Override
        public void bindingSource(int viewId) {
            if (mSearcheResponse != null) {
                mSearcheResponse.bindingSource(viewId);
            }
        }

        @Override
        public void bindingImgUrl(int... viewIds) {
            if (mSearcheResponse != null) {
                mSearcheResponse.bindingImgUrl(viewIds);
            }
        }

        /**
         * Unlike bindingTitle, the getters do not log.
         */
        @Override
        public String getTitle() {
            return mSearcheResponse != null ? mSearcheResponse.getTitle() : null;
        }

        @Override
        public String getSubTitle() {
            return mSearcheResponse != null ? mSearcheResponse.getSubTitle() : null;
        }

        @Override
        public String getSource() {
            return mSearcheResponse != null ? mSearcheResponse.getSource() : null;
        }

        @Override
        public int getType() {
            return mSearcheResponse != null ? mSearcheResponse.getType() : 0;
        }

        @Override
        public int getW() {
            return mSearcheResponse != null ? mSearcheResponse.getW() : 0;
        }

        @Override
        public int getH() {
            return mSearcheResponse != null ? mSearcheResponse.getH() : 0;
        }

        @Override
        public String getDownloadAppName() {
            return mSearcheResponse != null ? mSearcheResponse.getDownloadAppName() : null;
        }

        /**
         * The caller's proxy is wrapped even if null, and that wrapper then answers null from
         * BindData; the array type arguments are not checked, since the wrapper works on Object.
         */
        @Override
        public void setImagsBindDataProxy(BindDataProxy<View[], String[]> bindDataProxy) {
            if (mSearcheResponse != null) {
                mSearcheResponse.setImagsBindDataProxy(new BindDataProxyWrapper(bindDataProxy));
            }
        }

        @Override
        public void setTitlBindDataProxy(BindDataProxy<View, String> bindDataProxy) {
            if (mSearcheResponse != null) {
                mSearcheResponse.setTitlBindDataProxy(new BindDataProxyWrapper(bindDataProxy));
            }
        }

        @Override
        public void recordImpression(View v) {
            if (mSearcheResponse != null) {
                mSearcheResponse.recordImpression(v);
            }
        }

        /**
         * Only the view is forwarded; no touch coordinates are taken or passed.
         */
        @Override
        public void handleClick(View v) {
            if (mSearcheResponse != null) {
                mSearcheResponse.handleClick(v);
            }
        }

        @Override
        public void downloadClick(View v) {
            if (mSearcheResponse != null) {
                mSearcheResponse.downloadClick(v);
            }
        }

        @Override
        public void closeClick(View v, int badrequest, String reason) {
            if (mSearcheResponse != null) {
                mSearcheResponse.closeClick(v, badrequest, reason);
            }
        }

        /**
         * Short-circuits to false when no response is held.
         */
        @Override
        public boolean isDownloadApp() {
            return mSearcheResponse != null && mSearcheResponse.isDownloadApp();
        }

        @Override
        public void loadImage(View imageView, String argUrl) {
            if (mSearcheResponse != null) {
                mSearcheResponse.loadImage(imageView, argUrl);
            }
        }
    }

    /**
     * Adapts an inf SearchAd.BindDataProxy to the delegate's proxy type, passing the view object
     * through and returning the caller's result, or null when no proxy was given.
     */
    private static class BindDataProxyWrapper implements com.zendalia.ssp.sdk.normal.SearchAd.BindDataProxy {
        private SearchAd.BindDataProxy mBindDataProxy;

        private BindDataProxyWrapper(SearchAd.BindDataProxy bindDataProxy) {
            mBindDataProxy = bindDataProxy;
        }

        @Override
        public Object BindData(Object view) {
            return mBindDataProxy != null ? mBindDataProxy.BindData(view) : null;
        }
    }
}
