/*
 * Declares the contract for native ads served through this SDK: requestAd delivers results to a
 * NativeAdListener, and each result is a NativeResponse that callers read, bind to views and
 * report clicks and impressions on. NativeResponse mixes SDK-neutral getters with methods whose
 * parameter and return types come straight from the bytedance openadsdk, Baidu mobad and Kuaishou
 * kwad libraries, so any implementer or caller compiles against all three. The outer methods
 * configure a request with a package name, app id, extras and a session id.
 */
package com.zendalia.ssp.sdk.inf;

import android.app.Activity;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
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
import com.kwad.sdk.api.KsAppDownloadListener;
import com.kwad.sdk.api.KsNativeAd;

import java.util.List;
import java.util.Map;

@Keep
public interface NativeAd {
    /**
     * One-method mapping from data of type D to a result of type T. setImagsBindDataProxy uses it
     * as String[] to View[], and setTitlBindDataProxy uses it as String to View.
     */
    @Keep
    interface BindDataProxy<T, D> {
        T BindData(D data);
    }

    @Keep
    interface NativeResponse {
        /**
         * Interface fields are implicitly public static final, so these are compile-time int
         * constants 1, 2 and 3.
         */
        int IMAGS = 1;
        int SMALL_IMAG = 2;
        int BIG_IMAG = 3;

        String getTitle();

        String getSubTitle();

        String getSource();

        String getRequestId();

        String getImageUrl();

        int getType();

        /**
         * The binding methods take view ids as ints, and bindingImgUrl is varargs, so it accepts
         * zero or more ids in one call.
         */
        void bindingTitle(int id);

        void bindingSub_title(int id);

        void bindingSource(int id);

        void bindingImgUrl(int... ids);

        int getW();

        int getH();

        void bdAdShow();

        void handleClick(View v, int downX, int downY, int upX, int upY);

        void closeClick(View closeView, int closeWidth, String closeHeight);

        int getInteractionType();

        /**
         * 百度广告网盟官方提供
         * @return 用于判断是否是下载类广告
         */
        boolean isDownloadApp();

        /**
         * 百度广告网盟官方提供
         * @return 下载类广告后续需要用这个app_name标识下载的app信息
         */
        String getDownloadAppName();

        /**
         * 该方法在使用程序化原生模板views绑定ad的时候使用。
         *
         * 获取网盟大图类型的广告，一次会提供5图，如果使用自动绑定模式3图，则会展示一个默认大图的集合，
         * 该类用于获取集合中的每一个图地址。
         *
         * 百度广告网盟官方提供
         *
         * @return 获取网盟提供的图片集合
         */
        List<String> getMultiPicUrls();

        /**
         * 百度广告网盟官方提供
         *
         * <div>点击"**立即下载**"、"**查看详情**"、"**下载**"等文字，其中任意一个二方开发者均可使用。</div>
         * @param downloadView          点击下载或者应用详情的view，可以为按钮等。
         * @param posX                  坐标X轴。
         * @param posY                  坐标Y轴。
         * @param clickX                坐标X轴。
         * @param clickY                坐标Y轴。
         */
        void downloadClick(View downloadView, int posX, int posY, int clickX, int clickY);

        /**
         * 注册 view 与 ad 而没有自定义模板的用户需要手动注册一下view到ad里面去
         *
         * @param container    将要注册为广告的 View 的父容器。广告将填满这个容器
         * @param clickViews   可点击 View 的列表。这些 View 将被注册为触发广告登陆页的点击事件.不能为Null 或空。
         * @param creativeViews 可创造性 View 的列表 这些 View 将被注册为可以被点击的事件，但是不触发广告登陆页.如果为Null，则只有 clickViews 可以触发点击事件
         * @param interactionListener 广告的交互监听
         */
        void registerViewForInteraction(@NonNull ViewGroup container, @NonNull List<View> clickViews,
                                  @Nullable List<View> creativeViews, TTNativeAd.AdInteractionListener interactionListener);

        void loadImage(View imageView, String imgUrl);

        /**
         * 在BaseViewHolder中，应当在View被滑出ListView并且被完全隐藏的时候调用该方法
         */
        void recycleImage(View imageView);

        void setImagsBindDataProxy(BindDataProxy<View[], String[]> proxy);

        void setTitlBindDataProxy(BindDataProxy<View, String> proxy);

        //获取本地缓存的报名
        String getSoftSrc();

        View getAdView();

        List<FilterWord> getFilterWords();

        /**
         * The dislike methods use bytedance TTAdDislike types: a callback bound to an owner
         * Activity, a custom dialog to set, and getDislikeDialog, which takes such a dialog and
         * returns a TTAdDislike.
         */
        void setDislikeCallback(Activity ownerActivity, TTAdDislike.DislikeInteractionCallback callback);

        void setDislikeDialog(TTDislikeDialogAbstract dialog);

        TTAdDislike getDislikeDialog(TTDislikeDialogAbstract closeDialog);

        void setExpressInteractionListener(TTNativeExpressAd.ExpressAdInteractionListener listener);

        /**
         * 注意：只有先通过穿山甲sdk render返回的view才能广告被点击动作展示dialog
         */
        void renderExpress();

        View getExpressAdView();

        void recordImpression(View view);

        // 获取广告类型：
        String getAdSource();

        /**
         * 判断party (模板广告资源）优先从本地取数据
         * Baidu_sdk
         * Gdt_sdk
         * Image_text
         * Large_picture
         * Three_picture
         * Video
         * */
        String getAdNativeSource();

        /**
         * The following getters return library objects directly, such as TTFeedAd and TTImage from
         * bytedance. They also return a Baidu NativeResponse that is distinct from this nested
         * interface despite the shared name, hence its full name.
         */
        TTFeedAd getTTFeedAd();


        /**
         * 设置视频监听，由于占个坑
         */
        void setVideoAdListener(TTFeedAd.VideoAdListener listener);

        com.baidu.mobad.feeds.NativeResponse getBDResponse();

        String getAdLogoUrl();

        String getBaiduLogoUrl();

        TTImage getTTIcon();

        /**
         * getImageList returns bytedance TTImage objects, while getMultiPicUrls above returns
         * plain String URLs.
         */
        List<TTImage> getImageList();

        //获取广告的icon
        String getIconUrl();

        //广告标题
        String getBrandName();

        //广告描述
        String getDesc();

        /**
         * 快手返回的ks视频类广告
         * @return KsNativeAd
         */
        KsNativeAd getKsNattivedAd();

        /**
         * 给快手视频类广告设置视频回调
         * @param videoPlayListener 回调接口
         */
        void setKsVideoPlayListener(KsNativeAd.VideoPlayListener videoPlayListener);

        /**
         * 给非穿山甲（百度，快手，等）设置广告状态回调
         * */
        void setTTDownListener(TTAppDownloadListener downloadListener);

        /**
         * 获取下载状态管理器，以便在特殊情况下对APP下载的状态进行控制
         */
        DownloadStatusController getDownloadStatusController();

        void setActivityForDownloadApp(@NonNull Activity activity);

        /**
         * 给个坑，其实为了滑动的时候让图片重新定位
         * @param listView (ListView)
         */
        void scrollIdle(ListView listView);

        /**
         * 给个坑，其实为了滑动的时候让图片重新定位
         * @param recyclerView (RecyclerView)
         */
        void scrollIdle(RecyclerView recyclerView);

        /**
         * 代理事件统一
         * @param mAppDownloadListener 快手下载监听
         */
        void bindKsDownloadListener (KsAppDownloadListener mAppDownloadListener);
    }

    /**
     * requestAd reports through the listener instead of returning a value.
     */
    void requestAd(NativeAdListener nativeAdListener);

    void free();

    void setPkgName(String appPkgName);

    void setAppid(String appid);

    void setExtend(Map<String, Object> extend);

    void setSessionId(String bdRequestId);

    /**
     * Returns a plain Object. InsertAdImpl returns its wrapped ad from its same-named method,
     * while LockScreenAdImpl returns null, so callers cannot rely on a non-null value.
     */
    Object getOrigin();
}
