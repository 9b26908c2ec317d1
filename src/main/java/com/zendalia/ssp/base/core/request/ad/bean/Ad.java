/*
 * Holds one parsed ad from the server response. It has flat public fields for targeting, creative
 * data, tracking and timing, plus nested holder classes for the search, video, native and mix
 * creative shapes. getTracks turns the raw tracker URLs stored in trackerGroup into final URLs. It
 * fills their macros from this object's own fields (req_id, click coordinates, sizes, click id)
 * and from a user agent read from shared preferences, so those fields must be set before it is
 * called. setAdType and setInteractionType store a type and reset the derived timeouts through
 * setRqto, setRdto and setCtop. A custom timeout must therefore be applied after the type setter,
 * or it is overwritten. None of the mutable state is synchronized.
 */
package com.zendalia.ssp.base.core.request.ad.bean;

import android.text.TextUtils;
import android.util.SparseArray;

import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;
import com.zendalia.ssp.sdk.inf.AdDownLoadListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;

/**
 * ClassName Ad
 * 用途 CES返回文件解析对象
 *
 */
public class Ad {

    /**
     * Constant values for creative_type; CRE_TYPE_VIDEO (6) lies outside the 1 to 5 range listed
     * in that field's comment.
     */
    public static final int CRE_TYPE_DEFAULT = 5;
    public static final int CRE_TYPE_H5 = 4;
    public static final int CRE_TYPE_IMAGE = 2;
    public static final int CRE_TYPE_MIX = 3;
    public static final int CRE_TYPE_VIDEO = 6;

    /**
     * 一个广告位一次只允许返回一条手百广告仿印象
     */
    public boolean hasreplace = false;
    /**
     * 是否是轮播广告
     */
    public boolean isCarousel = false;

    /**
     * 当前广告是否需要的提交下载链接点击
     */
    public boolean isSubmitClkTrk = false;

    /**
     * 当前广告是否需要的提交下载显示
     */
    public boolean isSubDisTrk = false;

    /**
     * 当前广告文件名
     */
    public String downloadName = "";

    public String adSlotId;

    public int is_activate;

    public String localVideoUrl = "";

    public long videoTime = 0L;

    /**
     * Defaults to null; lets one Ad refer to another Ad instance, so ads can be chained.
     */
    public Ad nextNormalAd = null;

    // 当前广告uuid
    public final String adUUID = UUID.randomUUID().toString();

    /**
     * 广告id(服务器端生成的ad_id，辅助数据用于缓存和与保存交互)
     */
    public int ad_identify;

    /**
     * 广告要素类型：1.text 2.img 3.mix 4.h5 5.为包含以上元素任意两项及以上
     */
    public int creative_type;

    /**
     * 创意样式：
     * 1.海报：图片在标题下下，大图+标题+（副标题）。
     * 2.大图：图片在标题上方，大图+标题（半透明层在照片上，加按钮）；
     * 3.组图：图占1/3宽度的左面，标题+（副标题）在右；
     * 4.软件包：左下角是app名字，app的logo，右下角是app下载人数；
     * value：10. img
     */
    public int cl_type;

    /**
     * 外链类型：
     * 1.非下载：跳到H5
     * 2.下载：安卓市场/apk文件/苹果商店/快应用
     */
    public int dl_type;

    /**
     * 交互方式：
     * 1.摇一摇
     * 2.滑动解锁
     * 3.水平滑动解锁
     * 4.拖拽解锁
     * 5.语音识别  可动态扩展
     */
    public int interaction_type;

    /**
     * 硬广和软广类型：1.硬广 2.软广
     */
    public int ad_type;

    /**
     * 倒计时时间(需要+1处理)，默认值0
     */
    public int lg;

    /**
     * 需要倒计时时，是否需要显示跳过，true/false ,默认当倒计时大于5s时，进度条前10%显示
     */
    public String lgsrc;

    // imperrors根据这个判断是否需要弹dialog弹框
    public String imperrors;

    /**
     * 应用名称
     */
    public String app_name = "";

    /**
     * 下载地址
     */
    public String dl_url = "";

    /**
     * 点击地址，如果是下载就是市场链接，如果是网页，就是跳转网页链接
     */
    public String clkurl = "";

    /**
     * 唯一 Id 标识，用以媒体机器去重，来区分该广告是否之前出现过，之前出现过不再重复展示，可以提供 md5 ，或者源码串
     */
    public String mSourceData = "";

    public String dplk;

    /**
     * 落地页App名称，表示跳转目标app包名，如果跳转内部落地页就为空
     */
    public String bundle;

    /**
     * 推广任务的ID
     */
    public String campaign_id = "";

    /**
     * 软着陆类型：
     * 0 http:xxx 不包含软着陆模式 ；
     * 1 alp:包含软着陆模式；
     * 2 mgp:包含马甲包软着陆模式；
     */
    public String soft_src = "";

    /**
     * 图片，需要外层base64过
     */
    public byte[] img;

    /**
     * 图片的md5
     */
    public String imgmd5;

    /**
     * 图片原始地址Url,用于拼接预加载Url
     */
    public String imgurl;

    /**
     * 视频广告对象
     */
    public Video video;

    /**
     * 多图广告对象
     */
    public Native nativ;

    /**
     * 固定图片和文字和一个clkurl的对象
     */
    public Search search;

    /**
     * 混合广告对象
     */
    public Mix mix;

    /**
     * 按宽广告等比缩放 get请求限定
     */
    public int req_w;
    /**
     * 按高度广告等比缩放 get限定
     */
    public int req_h;

    /**
     * 广告宽，单位为px
     */
    public int w;

    /**
     * 广告高，单位为px
     */
    public int h;

    /**
     * 广告返回源数据(解压过后的原始json数据)
     */
    public String adJson = "";

    /**
     * 百度品牌形式
     * 0 非百度品牌
     * 1 百度品牌
     */
    public int is_brand_pormotion = 0;


    /**
     * 预缓存标识，1表示可以预加载，0表示不可以
     */
    public int is_cache = 0;

    /**
     * 预缓存时间（s）
     */
    public long cache_time = 0;

    /**
     * 结束时间(期望显示的结束时间戳)
     */
    public long end_time = 0;

    /**
     * 网络请求时间
     */
    public long req_time = 0;

    /**
     * 广告接口返回时
     * source 字段值
     */
    public String ad_source = "";

    /**
     * 广告所有下载链接点击时触发
     */
    public JSONArray ad_dwnlst = null;

    /**
     * 广告下载结果回调地址
     */
    public JSONArray ad_dwnl = null;

    /**
     * 广告内部点击时触发
     */
    public JSONArray ad_intl = null;

    /**
     * 软着陆，func不同，需要上报tk
     * 针对广告的点击出落地页和出应用商店请求到了
     *
     */
    public SparseArray<String[]> trackerGroup;

    /**
     * 获取tracks，并替换其中的宏参数
     *
     * @return tracks
     */
    public Set<String> getTracks(int tracksType) {

        // Maps the tracker group key to the value substituted for __ACTION_ID__: type 2 gives 5,
        // type 3 gives 7, type 4 gives 6, and any other type leaves 0.
        int action_id = 0;
        if (tracksType == 2) {
            action_id = 5;
        }
        if (tracksType == 3) {
            action_id = 7;
        }
        if (tracksType == 4) {
            action_id = 6;
        }

        Set<String> mEmptySet;
        // Starts empty so that, if encoding fails, ${User-Agent} is replaced with an empty string
        // instead of left in the URL.
        String mUserAgent = "";

        try {
            // Reads the user agent stored under "UA_KEY" (empty when absent) and URL-encodes it so
            // it can sit inside a query string; UTF-8 is always available on Java, so the catch is
            // not expected to run.
            mUserAgent = URLEncoder.encode(
                    Utils.getSp().getString("UA_KEY", ""),
                    "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            // If trackerGroup was never assigned, this get throws a NullPointerException, which
            // the catch below turns into an empty set.
            String[] tracks = trackerGroup.get(tracksType);
            // A tracker type with no entry in trackerGroup yields an empty, mutable set rather
            // than null, so callers can iterate without a null check.
            if (tracks == null) {
                mEmptySet = new HashSet<>();
                return mEmptySet;
            }
            // A HashSet drops duplicates and does not keep order, so two raw tracks that format to
            // the same URL are reported once.
            Set<String> formatTracks = new HashSet<>();
            for (String track : tracks) {
                LogUtils.i(",ad" + this.toString() + "ad.down_x: " + down_x
                        + ",ad.down_y:" + down_y + ",ad.up_x:" + up_x + ",ad.up_y:"
                        + up_y);
                LogUtils.i(",track:" + track);
                // add req_id
                if (!TextUtils.isEmpty(reqid)) {
                    track = track + "&req_id=" + reqid;
                }

                // System.currentTimeMillis() is called once per track, so tracks in one call can
                // carry slightly different timestamps.
                String formattedTrack = track.replace("__TS__",
                        "" + System.currentTimeMillis());

                // Coordinates are filled in both the ${...} and the __...__ macro styles, so one
                // raw URL may use either form; unset coordinates are written as 0.
                formattedTrack = formattedTrack.replace("${down_x}",
                        "" + down_x);
                formattedTrack = formattedTrack.replace("${down_y}", ""
                        + down_y);
                formattedTrack = formattedTrack.replace("${up_x}", "" + up_x);
                formattedTrack = formattedTrack.replace("${up_y}", "" + up_y);
                // 替换userAgent
                formattedTrack = formattedTrack.replace("${User-Agent}",
                        mUserAgent);

                // 替换图片尺寸
                formattedTrack = formattedTrack.replace("__REQ_WIDTH__", ""
                        + req_w);
                // Size macros take the request limits (req_w, req_h) and the actual ad size (w,
                // h); fields never set are written as 0.
                formattedTrack = formattedTrack.replace("__REQ_HEIGHT__", ""
                        + req_h);
                formattedTrack = formattedTrack.replace("__WIDTH__", "" + w);
                formattedTrack = formattedTrack.replace("__HEIGHT__", ""
                        + h);

                // 点击坐标
                formattedTrack = formattedTrack.replace("__DOWN_X__", ""
                        + down_x);
                formattedTrack = formattedTrack.replace("__DOWN_Y__", ""
                        + down_y);
                formattedTrack = formattedTrack.replace("__UP_X__", "" + up_x);
                formattedTrack = formattedTrack
                        .replace("__UP_Y__", "" + up_y);

                // 动作id和点击id
                formattedTrack = formattedTrack.replace("__ACTION_ID__", ""
                        + action_id);
                // clickid defaults to "", so __CLICK_ID__ is removed rather than left in place
                // when no click id was set.
                formattedTrack = formattedTrack.replace("__CLICK_ID__", ""
                        + clickid);

                // Each raw track contributes at most one formatted URL to the returned set.
                formatTracks.add(formattedTrack);
            }

            return formatTracks;

        } catch (Exception e) {
            // Any exception during formatting discards the tracks already built, and the method
            // falls through to return an empty set.
            e.printStackTrace();
        }

        mEmptySet = new HashSet<>();
        return mEmptySet;
    }

    /**
     * 软广剩余请求时间ms(服务器->客户端)
     */
    public long rqto;

    /**
     * 软广剩余展示时间ms(服务器->客户端)
     */
    public long rdto;

    /**
     * 交互操作完成后广告展示时间
     */
    public long ctop;

    /**
     * 请求id，上报track时拼接为req_id参数
     */
    public String reqid = "";

    /**
     * Separate from reqid; only reqid is appended by getTracks.
     */
    public String request_id = "";

    /**
     * 图文广告对象
     */
    public static class Search {
        public String title;
        public String sub_title;
        public String source;// 客户端site_id
        public int type;// 文本布局类型：1-->多行文本 2-->单行文本
        public int search_ad_type;
        public String[] imgurl;
        public Soft soft;// 软类型
    }

    /**
     * 软广对象
     */
    public static class Soft {
        public String channel_id;// 必填	媒体投放广告channel ID
        public String package_name;// 选填	媒体包名（仅针对原生广告必填）
        public int download_number;// 选填	下载次数（仅针对原生广告必填）
        public String app_name;// 选填	应用名称（仅针对原生广告必填）
        public int app_type;// 选填	从CEX获得的应用类型（仅针对原生广告必填）
        public String apk_size;// 必填	安装包大小（仅针对原生广告必填）转成KB，保留2位小数点
    }

    /**
     * Holder for video creative details; SDK code compares videoMD5 to decide whether the video is
     * new.
     */
    public static class Video {

        /**
         * 当前视频MD5值,SDK根据此来判断，当前视频是否是新的视频
         */
        public String videoMD5;

        /**
         * 视频播放时间(秒)
         */
        public int duration;

        /*
         * 视频第一帧图片，结构体重组
         */
        public String videoImg;

        /*
         * 视频格式，mp4等
         */
        public String format;

        /*
         * 软广介绍 暂未使用
         */
        public String sub_title;

        public String title;

        public String source;
    }

    /**
     * Holder for multi-image creatives; imgurl is an array so several image URLs can be carried.
     */
    public static class Native {
        public String title;
        public String sub_title;// 多行文本展示的时候会使用
        public String[] imgurl;
        public String source;// 客户端site_id
        public int type;// 文本布局类型：1-->多行文本 2-->单行文本
    }

    /**
     * Mix creative holder carrying both raw image bytes and the URLs they came from, for the main
     * icon and for acicon.
     */
    public static class Mix {
        /**
         * 图片，需要外层base64传
         */
        public byte[] icon;

        /**
         * 图片的原始地址
         */
        public String imgurl;

        public byte[] acicon;

        public String acimgurl;

        public String title;

        public String sub_title;

        // 表示背景色，格式为 “#ffffff”
        public String bg_color;

        // 表示标题和副标题字体色，格式为 “#ffffff”
        public String text_color;
    }

    /**
     * 接口请求参数--> wk_app_id(渠道方分配的APP_ID)
     */
    public String wk_app_id = "";

    /**
     * 接口请求参数--> wk_app_secret(应用APP密钥key)
     */
    public String wk_app_secret = "";

    /**
     * 接口请求参数--> wk_channel_id(渠道版本号)
     */
    public String wk_channel_id = "";

    /**
     * 点击下载后追踪跟踪链接
     */
    public String wk_dwnlsttracker = "";

    /**
     * 追踪下载完成结果信息
     */
    public String wk_dwnltracker = "";

    /**
     * 曝光追踪
     */
    public String wk_imptracker = "";

    /**
     * APP点击追踪
     */
    public String wk_intltracker = "";


    /**
     * 推荐页对应的url
     */
    public String recommend_url = "";

    /**
     * 0显示推荐，1不显示推荐
     */
    public int recommend_type = 0;
    /**
     * Null until a listener is assigned, so code using it must check for null.
     */
    public AdDownLoadListener adDownLoadListener = null;

    public Ad() {

    }

    /**
     *  设置广告类型，同时更新 超时（一般根据广告类型，如果不满足，需另外指定）
     *  <p>
     * 软硬广倒计时，超时时间
     */
    public void setAdType(int ad_type) {
        // Passing 0 makes setRqto and setRdto choose defaults from the new ad_type; call them
        // again with a non-zero value afterwards to override.
        this.ad_type = ad_type;
        setRqto(0);
        setRdto(0);
    }

    /**
     * 设置广告交互类型，同时更新 ctop（一般根据广告交付类型，如果不满足，需另外指定）
     */
    public void setInteractionType(int interaction_type) {
        this.interaction_type = interaction_type;
        // Passing 0 picks the ctop default for the new interaction_type; a non-zero setCtop must
        // come after this call or it is replaced.
        setCtop(0);
    }

    public void setRqto(int seconds) {
        // Zero means "use the default for ad_type": every branch, including the default, gives
        // 3000 ms. Non-zero is taken as seconds, for example 5 gives 5000. The multiply is done in
        // int, so values above 2147483 seconds wrap before being widened to long.
        if (seconds == 0) {
            // 广告类型不同时间不同
            switch (ad_type) {
                case 1:
                case 2:
                case 3:
                case 4:
                    rqto = 3 * 1000;
                    break;

                default:
                    // 默认3s
                    rqto = 3 * 1000;
                    break;
            }

        } else {
            // 默认k秒
            rqto = seconds * 1000;
        }
    }

    public void setRdto(int seconds) {
        // Same scheme as setRqto but with a 2000 ms default for every ad_type; a non-zero value
        // such as 4 gives 4000, with the same int multiplication.
        if (seconds == 0) {
            // 广告类型不同时间不同
            switch (ad_type) {
                case 1:
                case 2:
                case 3:
                case 4:
                    rdto = 2 * 1000;
                    break;

                default:
                    // 默认2s
                    rdto = 2 * 1000;
                    break;
            }

        } else {
            // 默认k秒
            rdto = seconds * 1000;
        }
    }

    public void setCtop(int seconds) {
        // Unlike rqto and rdto, ctop is kept in seconds, not milliseconds. Zero selects by
        // interaction_type: 0 or 1 gives 2, 2 gives 4, 3 gives 3. Any other type leaves ctop at
        // its previous value, which is 0 for a fresh Ad.
        if (seconds == 0) {
            // 交互类型不同时间不同
            switch (interaction_type) {
                case 0:
                case 1:
                    ctop = 2;
                    break;
                case 2:
                    ctop = 4;
                    break;

                case 3:
                    ctop = 3;
                    break;
                default:
                    break;
            }
        } else {
            // 默认k秒
            ctop = seconds;
        }
    }

    /**
     * Substituted for __CLICK_ID__ in getTracks.
     */
    public String clickid = "";

    // 坐标
    public int down_x;
    /**
     * Click coordinates default to 0 and must be set before getTracks so the coordinate macros
     * carry the real touch points.
     */
    public int down_y;
    public int up_x;
    public int up_y;

}
