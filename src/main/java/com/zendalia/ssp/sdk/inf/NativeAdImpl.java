/*
 * Wraps the delegate native ad from the normal package behind the inf interfaces. requestAd wraps
 * the caller's listener in NativeAdListenerWrapper, which turns each delegate response delivered
 * to onAdReach or onTTAdExpressReach into a NativeResponseWrapper before handing the list on. Each
 * response wrapper routes binding, click, image and third-party ad accessors to its wrapped
 * response, and answers with a default value when that response is null. Data-binding proxies
 * travel the other way through BindDataProxyWrapper, so the delegate calls back into caller code
 * through its own proxy type. getOrigin exposes the delegate for callers that need its own API.
 */
package com.zendalia.ssp.sdk.inf;

import android.app.Activity;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bytedance.sdk.openadsdk.DownloadStatusController;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.zendalia.ssp.base.utils.LogUtils;
import com.kwad.sdk.api.KsAppDownloadListener;
import com.kwad.sdk.api.KsNativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adapter that exposes the inf NativeAd interface over com.zendalia.ssp.sdk.normal.NativeAd and
 * forwards every call to it. The delegate is created in the constructor and never reassigned, so
 * these methods do no null check of their own.
 */
public class NativeAdImpl implements NativeAd {

    /**
     * The delegate that does the work; getOrigin returns this same object, so anything done
     * through that reference acts on this ad.
     */
    private com.zendalia.ssp.sdk.normal.NativeAd mNativeAd;

    @Keep
    public NativeAdImpl(Activity context, String mAdslotId) {
        // Writes the instance and the class loader that defined this class to the AdModule tag,
        // which lets instances coming from different loaders be told apart in the log.
        Log.d("AdModule", "NativeAdImpl " + this + " @ " + getClass().getClassLoader());

        mNativeAd = new com.zendalia.ssp.sdk.normal.NativeAd(context, mAdslotId);
    }

    /**
     * A new wrapper is made for each request. A null listener is accepted: the wrapper checks for
     * it and drops each callback, so the delegate still receives the request but its result
     * reaches no one.
     */
    @Override
    public void requestAd(NativeAdListener listener) {
        mNativeAd.requestAd(new NativeAdListenerWrapper(listener));
    }

    /**
     * Logged before forwarding, so the release shows in debug output even if the delegate's free
     * throws.
     */
    @Override
    public void free() {
        LogUtils.d("NativeAdImpl.free");
        mNativeAd.free();
    }

    @Override
    public void setSessionId(String sessionId) {
        mNativeAd.setSessionId(sessionId);
    }

    @Override
    public void setAppid(String appid) {
        mNativeAd.setAppid(appid);
    }

    /**
     * The inf name setPkgName maps onto the delegate's setPackageName; the value is passed
     * unchanged.
     */
    @Override
    public void setPkgName(String pkgName) {
        mNativeAd.setPackageName(pkgName);
    }

    /**
     * The map reference is handed to the delegate as given, with no copy made here.
     */
    @Override
    public void setExtend(Map<String, Object> extend) {
        mNativeAd.setExtend(extend);
    }

    /**
     * Returns the delegate itself rather than a wrapper, typed as Object, so callers must cast it
     * to com.zendalia.ssp.sdk.normal.NativeAd to use it.
     */
    @Override
    public Object getOrigin() {
        return mNativeAd;
    }

    /**
     * Package-private, so other code in this package can reach it. Converts delegate callbacks
     * into the inf listener's types; with a null inf listener each callback becomes a no-op.
     */
    static class NativeAdListenerWrapper implements com.zendalia.ssp.sdk.listener.NativeAdListener {
        private NativeAdListener mNativeAdListener;

        NativeAdListenerWrapper(NativeAdListener nativeAdListener) {
            mNativeAdListener = nativeAdListener;
        }

        /**
         * A null list is passed on as null, and an empty list as a new empty list. Null elements
         * are not filtered out: each becomes a wrapper whose methods return defaults. For example,
         * three delegate responses with one null give three wrappers in the same order, the null
         * one logging an empty suffix.
         */
        @Override
        public void onAdReach(List<com.zendalia.ssp.sdk.normal.NativeAd.NativeResponse> nativeResponseList) {
            if (mNativeAdListener != null) {
                List<NativeResponse> nativeResponses = null;
                if (nativeResponseList != null) {
                    // Sized to the input so the list does not grow while it is filled.
                    nativeResponses = new ArrayList<NativeResponse>(nativeResponseList.size());
                    for (com.zendalia.ssp.sdk.normal.NativeAd.NativeResponse nr : nativeResponseList) {
                        // Title and subtitle are read only for this log line; the null test keeps
                        // a null element from throwing here.
                        LogUtils.d("NativeAdListenerWrapper.onAdReach: transform " +
                                ((nr != null) ? nr.getTitle() + "/" + nr.getSubTitle() : ""));
                        nativeResponses.add(new NativeResponseWrapper(nr));
                    }
                }

                // Reached even when nativeResponses is null, so the inf listener has to handle a
                // null list.
                mNativeAdListener.onAdReach(nativeResponses);
            }
        }

        /**
         * Same conversion as onAdReach, without the per-item log, but delivered to
         * onTTAdExpressReach so the caller can tell express results from plain ones.
         */
        @Override
        public void onTTAdExpressReach(List<com.zendalia.ssp.sdk.normal.NativeAd.NativeResponse> nativeResponseList) {
            if (mNativeAdListener != null) {
                List<NativeResponse> nativeResponses = null;
                if (nativeResponseList != null) {
                    nativeResponses = new ArrayList<NativeResponse>(nativeResponseList.size());
                    for (com.zendalia.ssp.sdk.normal.NativeAd.NativeResponse nr : nativeResponseList) {
                        nativeResponses.add(new NativeResponseWrapper(nr));
                    }
                }

                mNativeAdListener.onTTAdExpressReach(nativeResponses);
            }
        }

        /**
         * Message and ad space id pass through unchanged; with no listener the log is skipped
         * along with the call.
         */
        @Override
        public void onAdError(String errMsg, int adspaceId) {
            if (mNativeAdListener != null) {
                LogUtils.d("NativeAdListenerWrapper.onAdError " + errMsg + ", " + adspaceId);
                mNativeAdListener.onAdError(errMsg, adspaceId);
            }
        }
    }

    /**
     * Each method checks the wrapped response for null first. Without one, void methods do
     * nothing, object getters return null, int getters 0 and isDownloadApp false, except the icon,
     * image, brand and logo URL getters, which return an empty string.
     */
    private static class NativeResponseWrapper implements NativeResponse {
        private com.zendalia.ssp.sdk.normal.NativeAd.NativeResponse mNativeResponse;

        private NativeResponseWrapper(com.zendalia.ssp.sdk.normal.NativeAd.NativeResponse nativeResponse) {
            mNativeResponse = nativeResponse;
        }

        @Override
        public void bindingTitle(int viewId) {
            if (mNativeResponse != null) {
                LogUtils.d("NativeResponseWrapper.bindingTitle " + viewId);
                mNativeResponse.bindingTitle(viewId);
            }
        }

        @Override
        public void bindingSub_title(int viewId) {
            if (mNativeResponse != null) {
                LogUtils.d("NativeResponseWrapper.bindingSub_title " + viewId);
                mNativeResponse.bindingSub_title(viewId);
            }
        }

        @Override
        public void bindingSource(int viewId) {
            if (mNativeResponse != null) {
                mNativeResponse.bindingSource(viewId);
            }
        }

        @Override
        public void bindingImgUrl(int... viewIds) {
            if (mNativeResponse != null) {
                mNativeResponse.bindingImgUrl(viewIds);
            }
        }

        /**
         * Logs only when a response is present; otherwise returns null without logging.
         */
        @Override
        public String getTitle() {
            String title = null;
            if (mNativeResponse != null) {
                LogUtils.d("NativeResponseWrapper.getTitle");
                title = mNativeResponse.getTitle();
            }

            return title;
        }

        @Override
        public String getSubTitle() {
            String subTitle = null;
            if (mNativeResponse != null) {
                LogUtils.d("NativeResponseWrapper.getSubTitle");
                subTitle = mNativeResponse.getSubTitle();
            }

            return subTitle;
        }

        @Override
        public String getSource() {
            return mNativeResponse != null ? mNativeResponse.getSource() : null;
        }

        /**
         * 0 is returned without a response, which a caller cannot tell apart from a real type of
         * 0; getW and getH below do the same.
         */
        @Override
        public int getType() {
            return mNativeResponse != null ? mNativeResponse.getType() : 0;
        }

        @Override
        public int getW() {
            return mNativeResponse != null ? mNativeResponse.getW() : 0;
        }

        @Override
        public int getH() {
            return mNativeResponse != null ? mNativeResponse.getH() : 0;
        }

        @Override
        public String getDownloadAppName() {
            return mNativeResponse != null ? mNativeResponse.getDownloadAppName() : null;
        }

        /**
         * The caller's proxy is wrapped so the delegate receives its own proxy type. A null proxy
         * is still wrapped, and that wrapper answers null from BindData. The View[] and String[]
         * type arguments are not checked here, since the wrapper works on Object.
         */
        @Override
        public void setImagsBindDataProxy(BindDataProxy<View[], String[]> bindDataProxy) {
            if (mNativeResponse != null) {
                mNativeResponse.setImagsBindDataProxy(new BindDataProxyWrapper(bindDataProxy));
            }
        }

        @Override
        public void setTitlBindDataProxy(BindDataProxy<View, String> bindDataProxy) {
            if (mNativeResponse != null) {
                mNativeResponse.setTitlBindDataProxy(new BindDataProxyWrapper(bindDataProxy));
            }
        }

        @Override
        public void recordImpression(View v) {
            if (mNativeResponse != null) {
                mNativeResponse.recordImpression(v);
            }
        }

        /**
         * Down and up coordinates are forwarded unchanged and in the same order; no scaling or
         * checking happens here.
         */
        @Override
        public void handleClick(View v, int down_x, int down_y, int up_x, int up_y) {
            if (mNativeResponse != null) {
                mNativeResponse.handleClick(v, down_x, down_y, up_x, up_y);
            }
        }

        @Override
        public void downloadClick(View v, int down_x, int down_y, int up_x, int up_y) {
            if (mNativeResponse != null) {
                mNativeResponse.downloadClick(v, down_x, down_y, up_x, up_y);
            }
        }

        /**
         * The int and the reason string are forwarded unchanged.
         */
        @Override
        public void closeClick(View v, int argDown_x, String argReason) {
            if (mNativeResponse != null) {
                mNativeResponse.closeClick(v, argDown_x, argReason);
            }
        }

        /**
         * Short-circuits to false without a response, so the delegate is asked only when one
         * exists.
         */
        @Override
        public boolean isDownloadApp() {
            return mNativeResponse != null && mNativeResponse.isDownloadApp();
        }

        @Override
        public void loadImage(View v, String imgUrl) {
            if (mNativeResponse != null) {
                mNativeResponse.loadImage(v, imgUrl);
            }
        }

        /**
         * Returns an empty string, not null, when no response is held, unlike getTitle and
         * getSource, so callers should test for emptiness; the next four URL and brand getters
         * follow the same rule.
         */
        @Override
        public String getIconUrl() {
            return mNativeResponse != null ? mNativeResponse.getIconUrl() : "";
        }

        @Override
        public String getImageUrl() {
            return mNativeResponse != null ? mNativeResponse.getImageUrl() : "";
        }

        @Override
        public String getBrandName() {
            return mNativeResponse != null ? mNativeResponse.getBrandName() : "";
        }

        @Override
        public String getAdLogoUrl() {
            return mNativeResponse != null ? mNativeResponse.getAdLogoUrl() : "";
        }

        @Override
        public String getBaiduLogoUrl() {
            return mNativeResponse != null ? mNativeResponse.getBaiduLogoUrl() : "";
        }

        /**
         * Back to null for a missing response, unlike the string getters just above.
         */
        @Override
        public List<String> getMultiPicUrls() {
            return mNativeResponse != null ? mNativeResponse.getMultiPicUrls() : null;
        }

        @Override
        public com.baidu.mobad.feeds.NativeResponse getBDResponse() {
            return mNativeResponse != null ? mNativeResponse.getBDResponse() : null;
        }

        @Override
        public void recycleImage(View imageView) {
            if (mNativeResponse != null) {
                mNativeResponse.recycleImage(imageView);
            }
        }

        @Override
        public List<TTImage> getImageList() {
            return mNativeResponse != null ? mNativeResponse.getImageList() : null;
        }

        /**
         * The NonNull and Nullable annotations only document the contract; this wrapper checks
         * just its own response and passes the container, view lists and listener through as
         * given.
         */
        @Override
        public void registerViewForInteraction(@NonNull ViewGroup container, @NonNull List<View> clickViews, @Nullable List<View> creativeViews, TTNativeAd.AdInteractionListener listener) {
            if (mNativeResponse != null) {
                mNativeResponse.registerViewForInteraction(container, clickViews, creativeViews, listener);
            }
        }

        @Override
        public TTImage getTTIcon() {
            return mNativeResponse != null ? mNativeResponse.getTTIcon() : null;
        }

        @Override
        public int getInteractionType() {
            return mNativeResponse != null ? mNativeResponse.getInteractionType() : 0;
        }

        @Override
        public List<FilterWord> getFilterWords() {
            return mNativeResponse != null ? mNativeResponse.getFilterWords() : null;
        }

        @Override
        public TTAdDislike getDislikeDialog(TTDislikeDialogAbstract dialog) {
            return mNativeResponse != null ? mNativeResponse.getDislikeDialog(dialog) : null;
        }

        @Override
        public void setActivityForDownloadApp(@NonNull Activity activity) {
            if (mNativeResponse != null) {
                mNativeResponse.setActivityForDownloadApp(activity);
            }
        }

        @Override
        public DownloadStatusController getDownloadStatusController() {
            return mNativeResponse != null ? mNativeResponse.getDownloadStatusController() : null;
        }

        @Override
        public void setVideoAdListener(TTFeedAd.VideoAdListener listener) {
            if (mNativeResponse != null) {
                mNativeResponse.setVideoAdListener(listener);
            }
        }

        @Override
        public View getAdView() {
            return mNativeResponse != null ? mNativeResponse.getAdView() : null;
        }

        @Override
        public TTFeedAd getTTFeedAd() {
            return mNativeResponse != null ? mNativeResponse.getTTFeedAd() : null;
        }

        @Override
        public String getAdSource() {
            return mNativeResponse != null ? mNativeResponse.getAdSource() : null;
        }

        @Override
        public String getAdNativeSource() {
            return mNativeResponse != null ? mNativeResponse.getAdNativeSource() : null;
        }

        @Override
        public String getSoftSrc() {
            return mNativeResponse != null ? mNativeResponse.getSoftSrc() : null;
        }

        @Override
        public String getDesc() {
            return mNativeResponse != null ? mNativeResponse.getDesc() : null;
        }

        @Override
        public void bdAdShow() {
            if (mNativeResponse != null) {
                mNativeResponse.bdAdShow();
            }
        }

        @Override
        public void setTTDownListener(TTAppDownloadListener listener) {
            if (mNativeResponse != null) {
                mNativeResponse.setTTDownListener(listener);
            }
        }

        @Override
        public void setDislikeCallback(Activity context, TTAdDislike.DislikeInteractionCallback callBack) {
            if (mNativeResponse != null) {
                mNativeResponse.setDislikeCallback(context, callBack);
            }
        }

        @Override
        public void setDislikeDialog(TTDislikeDialogAbstract mTTAdDislike) {
            if (mNativeResponse != null) {
                mNativeResponse.setDislikeDialog(mTTAdDislike);
            }
        }

        @Override
        public View getExpressAdView() {
            return mNativeResponse != null ? mNativeResponse.getExpressAdView() : null;
        }

        @Override
        public void setExpressInteractionListener(TTNativeExpressAd.ExpressAdInteractionListener expressAdInteractionListener) {
            if (mNativeResponse != null) {
                mNativeResponse.setExpressInteractionListener(expressAdInteractionListener);
            }
        }

        @Override
        public void renderExpress() {
            if (mNativeResponse != null) {
                mNativeResponse.renderExpress();
            }
        }

        @Override
        public String getRequestId() {
            return mNativeResponse != null ? mNativeResponse.getRequestId() : null;
        }

        /**
         * Two overloads, chosen at compile time by the static type of the argument, each forwarded
         * to the delegate's matching overload.
         */
        @Override
        public void scrollIdle(ListView listView) {
            if (mNativeResponse != null) {
                mNativeResponse.scrollIdle(listView);
            }
        }

        @Override
        public void scrollIdle(RecyclerView recyclerView) {
            if (mNativeResponse != null) {
                mNativeResponse.scrollIdle(recyclerView);
            }
        }

        @Override
        public void setKsVideoPlayListener(KsNativeAd.VideoPlayListener videoPlayListener) {
            if (mNativeResponse != null) {
                mNativeResponse.setKsVideoPlayListener(videoPlayListener);
            }
        }

        /**
         * Named exactly as the interface spells it; returns null without a response.
         */
        @Override
        public KsNativeAd getKsNattivedAd() {
            return mNativeResponse != null ? mNativeResponse.getKsNattivedAd() : null;
        }

        @Override
        public void bindKsDownloadListener(KsAppDownloadListener appDownloadListener) {
            if (mNativeResponse != null) {
                mNativeResponse.bindKsDownloadListener(appDownloadListener);
            }
        }
    }

    /**
     * Adapts an inf NativeAd.BindDataProxy to the delegate's proxy type. Both sides are used
     * without type arguments, so the view object and the result pass through as Object with no
     * cast here.
     */
    private static class BindDataProxyWrapper implements com.zendalia.ssp.sdk.normal.NativeAd.BindDataProxy {
        private NativeAd.BindDataProxy mBindDataProxy;

        private BindDataProxyWrapper(NativeAd.BindDataProxy bindDataProxy) {
            mBindDataProxy = bindDataProxy;
        }

        /**
         * Returns the caller proxy's result as is, or null when no proxy was given, so the
         * delegate sees a missing proxy the same way as one that returns null.
         */
        @Override
        public Object BindData(Object view) {
            return mBindDataProxy != null ? mBindDataProxy.BindData(view) : null;
        }
    }
}
