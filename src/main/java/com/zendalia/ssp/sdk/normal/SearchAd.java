/*
 * Requests search ads for a keyword through AbsNormalAd and hands them to a SearchAdListener as
 * SearcheResponse objects. requestAd stores the listener. The base class then calls
 * onNativeAdReach or onAdError. onNativeAdReach does its work inside a task posted with
 * Utils.post: it wraps each ad that has search data and reports an empty result as error -7. Each
 * SearcheResponse keeps the view ids or proxies the caller set. recordImpression fills those views
 * and reports the impression once, and the click methods report only after that. free drops the
 * listener, so any later result reaches no one.
 */
package com.zendalia.ssp.sdk.normal;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.core.view.imageloader.ImageLoader;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;
import com.zendalia.ssp.sdk.listener.SearchAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索（联想词）广告：按关键词请求，返回的每条广告由SearcheResponse绑定到调用方的view。
 */
public final class SearchAd extends AbsNormalAd {
    /**
     * Set by requestAd and cleared by free. Both callbacks check it for null, so results that
     * arrive after free are dropped.
     */
    private SearchAdListener mSearchAdListener;

    public SearchAd(Activity context, String adSlotId, String keyword) {
        super(context, adSlotId, ConstantPool.AdType.SEARCH, keyword);
    }

    public void requestAd(SearchAdListener listener) {
        mSearchAdListener = listener;
        LogUtils.d("SearchAd requestAd adSlotId:" + mAdParameter.adSlotId);
        // The cast selects the base requestAd(int[]) overload. A bare null would match both
        // requestAd methods and would not compile.
        requestAd((int[]) null);
    }

    @Override
    public void onNativeAdReach(final List<Ad> adInfoList) {
        // The listener is called inside the posted task, not directly on the thread that delivered
        // the ads.
        Utils.post(new Runnable() {
            @Override
            public void run() {
                List<SearcheResponse> list = new ArrayList<SearcheResponse>();
                // Skips ads that are null or have no search data. For example, three ads where one
                // lacks search data give a list of two.
                for (Ad ad : adInfoList) {
                    if (ad != null && ad.search != null) {
                        list.add(new SearcheResponse(ad));
                    }
                }
                // This check runs inside the task, after the list is built. So a free between
                // posting and running still drops the result.
                if (mSearchAdListener == null) {
                    return;
                }
                // An empty list means no ad had search data. It is reported as error -7 instead of
                // an empty onAdReach.
                if (list.isEmpty()) {
                    mSearchAdListener.onAdError("广告返回为空", -7);
                } else {
                    mSearchAdListener.onAdReach(list);
                }
            }
        });
    }

    @Override
    public void onAdError(String errorMsg, int errorCode) {
        // The base class handles the error first, then the listener receives the same message and
        // code.
        super.onAdError(errorMsg, errorCode);
        if (mSearchAdListener != null) {
            mSearchAdListener.onAdError(errorMsg, errorCode);
        }
    }

    /**
     * Only the listener is cleared. SearcheResponse objects already handed out are not touched.
     */
    public void free() {
        mSearchAdListener = null;
    }

    /**
     * These hooks are empty or return null because the caller binds the views itself through
     * SearcheResponse.
     */
    @Override
    protected void reqAdSuccess() {
    }

    @Override
    protected String getDefaultImg() {
        return null;
    }

    @Override
    protected AbsNormalAd.AbsAdView createAdView(Context context) {
        return null;
    }

    @Override
    protected void onAdClose(int reason) {
    }

    /**
     * The title proxy receives a String and the image proxy a String[]. SearcheResponse ignores
     * the value a proxy returns.
     */
    public interface BindDataProxy<T, D> {
        T BindData(D input);
    }

    /**
     * One search ad. Views are bound by id on recordImpression, which also reports the impression
     * once.
     */
    public class SearcheResponse {
        private final Ad mAd;
        /**
         * These ids are looked up under the view passed to recordImpression. A value of 0 means
         * unbound, and setText skips it.
         */
        private int mTitleId;
        private int mSubTitleId;
        private int mSourceId;
        /**
         * Starts empty and is kept non-null by bindingImgUrl, so the image loop never meets null.
         */
        private int[] mImgIds = new int[0];
        /**
         * Raw types. When a proxy is set, it replaces id-based binding for images or for the
         * title.
         */
        private BindDataProxy mImagsProxy;
        private BindDataProxy mTitleProxy;
        /**
         * Set by the first recordImpression. It limits the impression report to one and enables
         * the click reports.
         */
        private boolean isShow;

        SearcheResponse(Ad ad) {
            mAd = ad;
        }

        public String getTitle() {
            return mAd.search.title;
        }

        public String getSubTitle() {
            return mAd.search.sub_title;
        }

        public String getSource() {
            return mAd.search.source;
        }

        public int getType() {
            return mAd.search.type;
        }

        public int getW() {
            return mAd.w;
        }

        public int getH() {
            return mAd.h;
        }

        public String getDownloadAppName() {
            return mAd.app_name;
        }

        /**
         * Interaction type 2 marks a download ad, and any other value returns false.
         */
        public boolean isDownloadApp() {
            return mAd.interaction_type == 2;
        }

        public void bindingTitle(int viewId) {
            mTitleId = viewId;
        }

        public void bindingSub_title(int viewId) {
            mSubTitleId = viewId;
        }

        public void bindingSource(int viewId) {
            mSourceId = viewId;
        }

        public void bindingImgUrl(int... viewIds) {
            // A null array becomes empty. Otherwise the given array itself is kept, not copied.
            mImgIds = viewIds == null ? new int[0] : viewIds;
        }

        public void setImagsBindDataProxy(BindDataProxy proxy) {
            mImagsProxy = proxy;
        }

        public void setTitlBindDataProxy(BindDataProxy proxy) {
            mTitleProxy = proxy;
        }

        @SuppressWarnings("unchecked")
        public void recordImpression(View v) {
            if (mTitleProxy != null) {
                // The proxy wins over a bound title id.
                mTitleProxy.BindData(getTitle());
            } else {
                setText(v, mTitleId, getTitle());
            }
            // Subtitle and source have no proxy and are always bound by id.
            setText(v, mSubTitleId, getSubTitle());
            setText(v, mSourceId, getSource());
            // A missing URL array is treated as empty, so neither the proxy nor the loop sees
            // null.
            String[] urls = mAd.search.imgurl == null ? new String[0] : mAd.search.imgurl;
            if (mImagsProxy != null) {
                mImagsProxy.BindData(urls);
            } else {
                // Pairs ids with URLs by index up to the shorter array. With 3 ids and 2 URLs, two
                // images load and the third view is left alone.
                for (int i = 0; i < mImgIds.length && i < urls.length; i++) {
                    View img = v.findViewById(mImgIds[i]);
                    if (img != null) {
                        ImageLoader.load(img, urls[i], null);
                    }
                }
            }
            // Views are rebound on every call, but the tracker report with type 0 is sent only on
            // the first.
            if (!isShow) {
                isShow = true;
                mAdController.reportTracker(mAd, 0);
            }
        }

        private void setText(View parent, int id, String text) {
            // Skips id 0 and any view that is missing or not a TextView. Null or empty text is
            // shown as an empty string.
            if (id != 0 && parent.findViewById(id) instanceof TextView) {
                ((TextView) parent.findViewById(id)).setText(TextUtils.isEmpty(text) ? "" : text);
            }
        }

        public void handleClick(View v) {
            // A click before the first recordImpression is dropped with no report. The download
            // and close reports below use the same gate.
            if (isShow) {
                mAdController.clickAd(mAd);
            }
        }

        public void downloadClick(View v) {
            if (isShow) {
                mAdController.clickAdDownload(mAd);
            }
        }

        public void closeClick(View v, int type, String reason) {
            if (isShow) {
                mAdController.clickAdClos(mAd, type, reason);
            }
        }

        /**
         * Loads any URL into any view, without checking isShow or the bound ids.
         */
        public void loadImage(View imageView, String url) {
            ImageLoader.load(imageView, url, null);
        }
    }
}
