/*
 * Loads and shows a rewarded video from one of three ad SDKs (TT, BD or KS) and relays their
 * events to one RewardVideoAdListener. loadAndShowAd runs on a worker thread: it applies an
 * optional once-per-day cap, looks up the slot config and picks the SDK from sdkSource when the
 * current time is inside the config window, else type 1. requestAd records that choice in mReqType
 * and starts the matching loader on the main thread; the loader keeps the loaded ad in its own
 * field. isVideoReady and showRewardVideoAd later branch on mReqType to reach that field. SDK
 * events are reported through RequestAdManager.reportTTAdImp with 0 for show, 1 for click, 3 for
 * download finished and 4 for installed.
 */
package com.zendalia.ssp.sdk.normal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.common.TTAdManagerHolder;
import com.zendalia.ssp.base.core.frame.listeners.ClickAdStateChangListener;
import com.zendalia.ssp.base.core.request.ad.RequestAdManager;
import com.zendalia.ssp.base.core.sdk.AdSlotConfigInfo;
import com.zendalia.ssp.base.utils.KSAdSDKInitUtil;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.SystemUtils;
import com.zendalia.ssp.base.utils.Utils;
import com.zendalia.ssp.sdk.inf.RewardVideoAdListener;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;

import java.util.List;

public class RewardVideoAd extends AbsNormalAd implements ClickAdStateChangListener {
	/**
	 * Every callback checks this for null before use, so SDK events that arrive before
	 * setRewardVideoAdListener is called are only logged.
	 */
	RewardVideoAdListener mRewardVideoAdListener;
	private TTAdNative mTTAdNative;// TT广告变量
	/**
	 * Set when a TT load succeeds and set back to null after it is shown, so a TT ad can be shown
	 * only once per load.
	 */
	private TTRewardVideoAd mttRewardVideoAd;// TT广告变量
	private com.baidu.mobads.rewardvideo.RewardVideoAd mBDRewardVideoAd;// BD广告变量
	private com.kwad.sdk.api.KsRewardVideoAd mKSRewardVideoAd;// KS广告变量

	String mPkgName;
	private String mRewardName = "";// 奖励的名称
	private int mRewardAmount = 0; // 给用户的奖励数量
	private String mUserID = ""; // 用户id
	private int mOrientation = VERTICAL; // 期望视频的播放方向 为VERTICAL 或 HORIZONTAL
	private String mAdSlotId = "";
	/**
	 * Source picked by the last requestAd call. isVideoReady and showRewardVideoAd branch on it.
	 * With the default 1, isVideoReady returns false and showRewardVideoAd does nothing.
	 */
	private int mReqType = 1; //1:main 2:BD 3:TT 4:KS

	/**
	 * Passed to the TT AdSlot as its orientation. loadAndShowAd treats any value other than
	 * VERTICAL as landscape.
	 */
	public static final int VERTICAL = 1;
	public static final int HORIZONTAL = 2;

	/**
	 * Registers this object with mAdController, which comes from the superclass, as its
	 * click-state listener.
	 */
	public RewardVideoAd(Activity context, String adSlotId) {
		super(context, adSlotId, ConstantPool.AdType.REWARDVIDEO, "");
		this.mAdSlotId = adSlotId;
		mAdController.setClickAdListener(this);
	}

	/**
	 * Runs off the main thread and only starts a load; the ad is shown later through
	 * showRewardVideoAd. type VERTICAL asks for portrait, and any other value asks for
	 * landscape.
	 */
	public void loadAndShowAd(int type) {
			
		LogUtils.i("requestTTadReward type:" + type);
		new Thread(new Runnable() {

			@Override
			public void run() {
				LogUtils.i("RewardVideoAd requestAd run thread");
				// Daily cap. A stored "showtime" of 0 is read as "never shown". If the last show
				// was on the same calendar day as now, the load ends through onAdClose(7) and no
				// SDK is asked for an ad.
				if(mIsCountControl == true) {
					long lastShowtime = Utils.getSp().getLong("showtime", 0);
					LogUtils.i("RewardVideoAd requestShowAd lastShowtime: " + LogUtils.formatDate(lastShowtime) + ",lastShowtime:" + lastShowtime);
					if (lastShowtime != 0) {
						// 根据上次展示的时间和现在的时间作对比，是不是在同一天。

						long curTime = System.currentTimeMillis();
						LogUtils.i("RewardVideoAd requestShowAd curTime: " + LogUtils.formatDate(curTime) + ",curTime:" + curTime);
						boolean isTheSameDay = SystemUtils.isSameDayOfMillis(lastShowtime, curTime);

						if (isTheSameDay == true) {
							onAdClose(7);
							return;
						}
					}
				}
				// The result is null when no config is stored for the slot. In that case type 1 is
				// used, and getAdConfig gets -1 for both times so it uses the longer refresh
				// interval.
				mAdSlotConfigInfo = RequestAdManager.getInstance().getAdSlotidConfig(mAdParameter.adSlotId);
				LogUtils.i("RewardVideoAd requestAd mAdParameter.adSlotId:" + mAdParameter.adSlotId);


				RequestAdManager.getInstance().getAdReportConfig();
				long curTime = System.currentTimeMillis();
				if (mAdSlotConfigInfo == null)
				{
					LogUtils.i("RewardVideoAd requestAd adslotconfig null:");
					requestAd(1, type);
					getAdConfig(curTime, -1, -1);
					return;
				}

				// Config times are in seconds. sdkStartTime and sdkEndTime are long, so the product
				// does not overflow int: 1,700,000,000 s × 1000 = 1,700,000,000,000 ms, far above the
				// int limit of about 2.1 billion.
				long st = mAdSlotConfigInfo.sdkStartTime * 1000;
				long et = mAdSlotConfigInfo.sdkEndTime * 1000;

				LogUtils.i("RewardVideoAd requestAd curTime:" + curTime+",st:" + st+",et:"+ et);
				// The window includes both ends. For example, with st=1000 and et=2000, a curTime
				// of 2000 still uses sdkSource. Outside the window the stored config is deleted,
				// so later loads take the null-config path until a new config arrives.
				if(curTime >= st && curTime <= et)
				{
					requestAd(mAdSlotConfigInfo.sdkSource, type);
				}
				else
				{
					requestAd(1, type);

					RequestAdManager.getInstance().delConfigbyId(mAdParameter.adSlotId);
				}
				// Real window times are passed here, not -1, so this call uses the 30-minute
				// refresh interval.
				getAdConfig(curTime, st, et);
			}
		}).start();
	}

	/**
	 * Asks for a fresh slot config at most once per interval. The time of the last request is kept
	 * in SharedPreferences under the slot id as its key.
	 */
	private void getAdConfig(long curTime, long st, long et){
		LogUtils.i("RewardVideoAd getAdConfig curTime:" + curTime+",st." + st + ",et:"+et);
		// The interval is one hour (3,600,000 ms) when no config existed and 30 minutes (1,800,000
		// ms) when one did. The check uses a strict ">", so a call exactly 30 minutes after the
		// last one does not refetch.
		long reqTime = 1000 * 60 * 60;
		if(st != -1 || et != -1)
			reqTime = 1000 * 60 * 30;
		SharedPreferences sp = Utils.getSp();
		// If no SharedPreferences is available, no config request is made.
		if(sp != null)
		{
			long lastTime = sp.getLong(mAdParameter.adSlotId,0);//取得记录的上一次获取广告配置的时间
			LogUtils.i("RewardVideoAd getAdConfig lastTime:" + lastTime);
			if(curTime - lastTime > reqTime)
			{
				// The timestamp is saved before the request is sent, so a request that fails still
				// blocks retries for the full interval. A stored 0 means the first call always
				// fetches.
				SharedPreferences.Editor edit = sp.edit();
				edit.putLong(mAdParameter.adSlotId,curTime);
				edit.commit();

				RequestAdManager.getInstance().getAdConfig(mAdParameter.adSlotId, mPkgName);
			}
		}
	}

	public void setPackageName(String pkgName) {
		this.mPkgName = pkgName;
	}

	/**
	 * 请求DSP
	 *
	 * @param reqType
	 *            main:1 baidu:2 TT:3 KS:4
	 */
	private void requestAd(int reqType, int type) {
		LogUtils.d("RewardVideoAd requestAd reqType:" + reqType);

		mReqType = reqType;
		// Type 1 only records mReqType and logs; it starts no SDK load.
		if (1 == reqType) {
			LogUtils.d("RewardVideoAd requestAd reqType:");
		} else if (2 == reqType) {
			Utils.runInMainThread(new Runnable() {
				@Override
				public void run() {
					LogUtils.i("RewardVideoAd requestAd requestTTFeedAd type:" + mAdSlotConfigInfo.dspAdType);
					requestBDadReward(type);
				}
			});
		} else if (3 == reqType) {
			Utils.runInMainThread(new Runnable() {
				@Override
				public void run() {
					LogUtils.i("RewardVideoAd requestAd requestTTFeedAd type:" + mAdSlotConfigInfo.dspAdType);
					requestTTadReward(type);
				}
			});
		} else if (4 == reqType) {
			Utils.runInMainThread(new Runnable() {
				@Override
				public void run() {
					LogUtils.i("SplashAd requestAd requestTTFeedAd type:" + mAdSlotConfigInfo.dspAdType);
					requestKSadReward(type);
				}
			});
		}
	}

	private void requestKSadReward(int type)
	{
		// Cleared first so that isVideoReady returns false while the new KS load is in progress.
		mKSRewardVideoAd = null;
		KSAdSDKInitUtil.initSDK(Utils.getContext(), mAdSlotConfigInfo.dspAppId);
		long postId = 0;
		// The KS slot id must parse as a long. A value that does not parse and a value of "0" both
		// leave postId at 0. Either way the method returns without calling the listener.
		try {
			postId = Long.parseLong(mAdSlotConfigInfo.dspAdslotId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(postId == 0) {
			Log.e("partner_ad", "requestKSSplashAd postid is not long");
			return;
		}

		LogUtils.i("+++requestBDadReward  postId:" + postId);
		com.kwad.sdk.api.KsScene scene = new com.kwad.sdk.api.KsScene.Builder(postId).build();
		KsAdSDK.getLoadManager().loadRewardVideoAd(scene, new com.kwad.sdk.api.KsLoadManager.RewardVideoAdListener() {
			public void onError(int code, String msg) {
				LogUtils.i("+++requestKSadReward onError code:" + code + ",msg:" + msg +",mRewardVideoAdListener:" + mRewardVideoAdListener);

				if (mRewardVideoAdListener != null) {
					mRewardVideoAdListener.onAdError(code,msg);
				}
			}

			public void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> adList) {
				// A null or empty list is ignored, so the listener hears nothing. The first ad in
				// the list is kept.
				if (adList != null && adList.size() > 0) {
					mKSRewardVideoAd = adList.get(0);
					// The play config is stored here and used later by showRewardVideoAd. null
					// leaves the SDK default; any other type asks for landscape.
					if(type == VERTICAL)
					{
						mKsVideoPlayConfig = null;
					}
					else {
						mKsVideoPlayConfig = new KsVideoPlayConfig.Builder().showLandscape(true).build();
					}

					LogUtils.i("+++requestKSadReward onRewardVideoAdLoad mRewardVideoAdListener:" + mRewardVideoAdListener);

					// A new request id is stamped before the load is reported. -1 is passed as the
					// download flag because KS ads are not checked for one.
					mAdSlotConfigInfo.requestid = Config.getReqId();
					RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.REWARDVIDEO, "TTRewardVideoAd", -1);

					if (mRewardVideoAdListener != null) {
						mRewardVideoAdListener.onRewardVideoAdLoad();
					}
				}
			}
		});
	}

	KsVideoPlayConfig mKsVideoPlayConfig;
	AdSlotConfigInfo mAdSlotConfigInfo;
	private void requestBDadReward(int type)
	{
		
		// The app id is set on the BD class before the ad object is built. Both values come from
		// the current slot config.
		com.baidu.mobads.rewardvideo.RewardVideoAd.setAppSid(mAdSlotConfigInfo.dspAppId);

		// The ad uses the Activity held by mContextWeak. Its listener maps BD events to the common
		// listener, with -1 as the error code for failures.
		mBDRewardVideoAd = new com.baidu.mobads.rewardvideo.RewardVideoAd(mContextWeak.get(), mAdSlotConfigInfo.dspAdslotId, new com.baidu.mobads.rewardvideo.RewardVideoAd.RewardVideoAdListener() {
			@Override
			public void onAdShow() {
				LogUtils.i("+++requestBDadReward onAdShow:");

				RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 0);

				if (mRewardVideoAdListener != null) {
					mRewardVideoAdListener.onAdShow();
				}
			}

			@Override
			public void onAdClick() {
				LogUtils.i("+++requestBDadReward onAdClick:");
				RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 1);
				if (mRewardVideoAdListener != null) {
					mRewardVideoAdListener.onAdClick();
				}
			}

			@Override
			public void onAdClose(float v) {
				LogUtils.i("+++requestBDadReward onAdClose:");
				if (mRewardVideoAdListener != null) {
					mRewardVideoAdListener.onAdClose();
				}
			}

			@Override
			public void onAdFailed(String s) {
				LogUtils.i("+++requestBDadReward onError:" + s +",mRewardVideoAdListener:" + mRewardVideoAdListener);


				if (mRewardVideoAdListener != null) {
					mRewardVideoAdListener.onAdError(-1,s);
				}
			}

			@Override
			public void playCompletion() {
				// BD gives no separate reward event here, so finishing playback fires both
				// onVideoComplete and onRewardVerify.
				LogUtils.i("+++requestBDadReward onVideoComplete:");
				if (mRewardVideoAdListener != null) {
					mRewardVideoAdListener.onVideoComplete();
					mRewardVideoAdListener.onRewardVerify();
				}
			}

			// For BD the load is reported when the video download succeeds, and the listener gets
			// onRewardVideoCached rather than onRewardVideoAdLoad.
			@Override
			public void onVideoDownloadSuccess() {
				LogUtils.i("loadTTAd onRewardVideoCached mRewardVideoAdListener:" + mRewardVideoAdListener);

				mAdSlotConfigInfo.requestid = Config.getReqId();
				RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.REWARDVIDEO, "TTRewardVideoAd", -1);
				if (mRewardVideoAdListener != null) {
					mRewardVideoAdListener.onRewardVideoCached();
				}
			}

			public void onVideoDownloadFailed() {
				LogUtils.i("+++requestBDadReward onVideoDownloadFailed:");
				if (mRewardVideoAdListener != null) {
					mRewardVideoAdListener.onAdError(-1,"onVideoDownloadFailed");
				}
			}
		}, true);
		mBDRewardVideoAd.load();
	}

	private void requestTTadReward(int type)
    {
		try
		{
			// Width and height must be numeric strings. A NumberFormatException is caught below
			// and sent to the listener as onAdError(-1, message).
			int width = Integer.parseInt(mAdSlotConfigInfo.width);
			int height = Integer.parseInt(mAdSlotConfigInfo.height);
			// 获取TTAdManager对象
			TTAdManager ttAdManager = TTAdManagerHolder.get();
			// If the TT manager is not yet set up, it is set up here with the slot's app id. If it
			// is still null, the method returns without telling the listener.
			if (ttAdManager == null)
			{
				Log.e("SplashAd", "requestTTFeedAd ttAdManager is null, init");
				TTAdManagerHolder.init(Utils.getContext(), mAdSlotConfigInfo.dspAppId);
				ttAdManager = TTAdManagerHolder.get();
			}
			if (ttAdManager == null)
			{
				Log.e("SplashAd", "requestTTFeedAd ttAdManager is null.");
				return;
			}

			// If the weak Activity has been collected, get() returns null. The resulting
			// NullPointerException reaches the catch below and becomes onAdError.
			mTTAdNative = ttAdManager.createAdNative(mContextWeak.get().getApplicationContext());

			LogUtils.i("requestTTadReward get TT SDKVersion:" + ttAdManager.getSDKVersion());
			LogUtils.i("requestTTadReward get SSP SDKVersion:1.46.1");

			// This overwrites any value set through setmOrientation, so the type passed to
			// loadAndShowAd always decides the TT orientation.
			if(type == VERTICAL) {
				mOrientation = VERTICAL;
			}else {
				mOrientation = HORIZONTAL;
			}



			loadTTAd(mAdSlotConfigInfo.dspAdslotId, width, height);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			if (mRewardVideoAdListener != null) {
				mRewardVideoAdListener.onAdError(-1, String.valueOf(ex.getMessage()));
			}
		}

    }

	@Override
	public void onAdError(String args, int code) {
		doAdError(args, code);
	}

	private void doAdError(String args, int code) {
	}

	@Override
	protected void onAdViewShow() {
		super.onAdViewShow();
	}

	private void removeAdView() {

	}

	@Override
	public void onClickAdStateChang(int state) {
	}

	private void doAdClose(int errorCode) {
	}

	@Override
	protected void onAdClose(int errorCode) {
		doAdClose(errorCode);
	}

	@Override
	protected String getDefaultImg() {
		return null;
	}

	@Override
	protected AbsAdView createAdView(final Context context) {
		return null;
	}

	@Override
	protected void reqAdSuccess() {

	}

	public void setRewardVideoAdListener(RewardVideoAdListener rewardVideoAdListener) {
		this.mRewardVideoAdListener = rewardVideoAdListener;
	}

	/**
	 * TT readiness is only a null check on the stored ad. BD and KS readiness is asked from their
	 * SDK objects.
	 */
	public boolean isVideoReady()
	{
		boolean ret = false;
		if(3 == mReqType) {
			if (mttRewardVideoAd != null) {
				ret = true;
			}
		}
		else if(2 == mReqType)
		{
			if(mBDRewardVideoAd != null)
			{
				ret = mBDRewardVideoAd.isReady();
			}
		}
		else if(4 == mReqType)
		{
			if(mKSRewardVideoAd != null)
			{
				ret = mKSRewardVideoAd.isAdEnable();
			}
		}
		return ret;
	}

	/**
	 * The reward name, amount and user id are read from fields when the slot is built. They must
	 * be set through their setters before loadAndShowAd, or the defaults "" and 0 are sent.
	 */
	private void loadTTAd(String mCodeId, int width, int heght) {
		LogUtils.i("loadTTAd ExpressView codeId:" + mCodeId);
		// 创建广告请求参数AdSlot
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(mCodeId)
				// 是否支持deeplink
				.setSupportDeepLink(true)
				.setImageAcceptedSize(width, heght)
				// 模板广告需要设置期望个性化模板广告的大小,单位dp
				.setExpressViewAcceptedSize(width, heght)
				// 激励奖励的名称
				.setRewardName(mRewardName)
				// 用来标注本次播放视频激励的奖励数量
				.setRewardAmount(mRewardAmount)
				// 用来标注本次播放视频激励的用户的唯一标识
				.setUserID(mUserID)
				// 服务器验证的附加信息
				.setMediaExtra("media_extra")
				// 期望的视频播放方向
				.setOrientation(mOrientation)
				.build();

		// 请求广告，对请求回调的广告作渲染处理
		mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
			@Override
			public void onError(int code, String message) {
				LogUtils.i("loadTTAd onError:" + message +",mRewardVideoAdListener:" + mRewardVideoAdListener);


				if (mRewardVideoAdListener != null) {
					mRewardVideoAdListener.onAdError(code,message);
				}
			}

			//视频广告加载后，视频资源缓存到本地的回调
			@Override
			public void onRewardVideoCached() {

				LogUtils.i("loadTTAd onRewardVideoCached mRewardVideoAdListener:" + mRewardVideoAdListener);

				if (mRewardVideoAdListener != null) {
					mRewardVideoAdListener.onRewardVideoCached();
				}
			}

			//视频广告素材加载到后的回调
			@Override
			public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
				LogUtils.i("loadTTAd onRewardVideoAdLoad mRewardVideoAdListener:" + mRewardVideoAdListener);

				mAdSlotConfigInfo.requestid = Config.getReqId();

				int is_download = 0;
				// An interaction type of 4 is reported with is_download=1; every other type is
				// reported with 0.
				if(4 == ad.getInteractionType())
				{
					is_download = 1;
				}


				LogUtils.i("loadTTAd onRewardVideoAdLoad onRewardVideoAdLoad.getInteractionType():" + ad.getInteractionType() +",is_download:" + is_download);
				RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.REWARDVIDEO, "TTRewardVideoAd", is_download);

				// The ad is stored before setRewardAdInteractionListener is called, because that
				// method reads this field and returns early when it is null.
				mttRewardVideoAd = ad;
				setRewardAdInteractionListener();

				if (mRewardVideoAdListener != null) {
					mRewardVideoAdListener.onRewardVideoAdLoad();
				}

				// The download listener only logs progress. Only a finished download (code 3) and
				// an install (code 4) are reported.
				ad.setDownloadListener(new TTAppDownloadListener() {
					@Override
					public void onIdle() {
						LogUtils.i("+++onIdle:");
					}

					@Override
					public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
						LogUtils.i("+++loadTTAd onDownloadActive totalBytes:" + totalBytes +",currBytes:" + currBytes +",fileName:" + fileName +",appName:" + appName);
					}

					@Override
					public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
						LogUtils.i("+++loadTTAd onDownloadPaused totalBytes:" + totalBytes +",currBytes:" + currBytes +",fileName:" + fileName +",appName:" + appName);
					}

					@Override
					public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
						LogUtils.i("+++loadTTAd onDownloadFailed:" + totalBytes +",currBytes:" + currBytes +",fileName:" + fileName +",appName:" + appName);
					}

					@Override
					public void onDownloadFinished(long totalBytes, String fileName, String appName) {
						LogUtils.i("+++loadTTAd onDownloadFinished totalBytes:" + totalBytes +",fileName:" + fileName +",appName:" + appName);

						LogUtils.e("onDownloadFinished");

						RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 3);
					}

					@Override
					public void onInstalled(String fileName, String appName) {
						LogUtils.i("+++loadTTAd onInstalled fileName:" + fileName +",appName:" + appName);

						RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 4);
					}
				});
			}
		});
	}

	public void setmRewardName(String rewardName) {
		this.mRewardName = rewardName;
	}

	public void setmRewardAmount(int rewardAmount) {
		this.mRewardAmount = rewardAmount;
	}

	public void setmUserID(String userID) {
		this.mUserID = userID;
	}

	public void setmOrientation(int mOrientation) {
		this.mOrientation = mOrientation;
	}

	/**
	 * Does nothing if no KS ad is loaded or the SDK reports it as not enabled. Unlike TT, the
	 * event listener is attached here at show time rather than at load.
	 */
	private void showKSRewardVideoAd(Activity activity, KsVideoPlayConfig videoPlayConfig) {
		if (mKSRewardVideoAd != null && mKSRewardVideoAd.isAdEnable()) {
			mKSRewardVideoAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
				public void onAdClicked() {
					LogUtils.i("+++showKSRewardVideoAd onAdClicked:");

					RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 1);

					if (mRewardVideoAdListener != null) {
						mRewardVideoAdListener.onAdClick();
					}
				}

				public void onPageDismiss() {
					LogUtils.i("+++showKSRewardVideoAd onAdClose:");
					if (mRewardVideoAdListener != null) {
						mRewardVideoAdListener.onAdClose();
					}
				}

				public void onVideoPlayError(int code, int extra) {
					LogUtils.i("+++showKSRewardVideoAd onVideoError:");
					if (mRewardVideoAdListener != null) {
						mRewardVideoAdListener.onVideoError();
					}
				}

				// KS sends reward through its own onRewardVerify, so the end of playback only
				// forwards onVideoComplete.
				public void onVideoPlayEnd() {
					LogUtils.i("+++showKSRewardVideoAd onVideoComplete:");
					if (mRewardVideoAdListener != null) {
						mRewardVideoAdListener.onVideoComplete();
					}
				}

				public void onVideoPlayStart() {
					LogUtils.i("+++showKSRewardVideoAd onVideoPlayStart:");

					RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 0);

					if (mRewardVideoAdListener != null) {
						mRewardVideoAdListener.onAdShow();
					}
				}

				public void onRewardVerify() {
					LogUtils.i("+++showKSRewardVideoAd onRewardVerify:");
					if (mRewardVideoAdListener != null) {
						mRewardVideoAdListener.onRewardVerify();
					}
				}
			});

			mKSRewardVideoAd.showRewardVideoAd(activity, videoPlayConfig);
		}
	}
	
	/**
	 * Must be called after a successful load, checked with isVideoReady. The TT ad is cleared
	 * after showing, but BD and KS keep their ad objects, and BD's show is called without a
	 * readiness check.
	 */
	public void showRewardVideoAd(final Activity activity){

		if (3 == mReqType)
		{
			if(mttRewardVideoAd != null) {
				mttRewardVideoAd.showRewardVideoAd(activity);
				mttRewardVideoAd = null;
			}
		}
		else if(2 == mReqType)
		{
			if(mBDRewardVideoAd != null)
			{
				mBDRewardVideoAd.show();
			}
		}
		else if(4 == mReqType)
		{
			showKSRewardVideoAd(activity, mKsVideoPlayConfig);
		}
	}

	/**
	 * Called from the TT load callback. It maps TT playback events to the common listener and
	 * reports show (0) and bar click (1).
	 */
	public void setRewardAdInteractionListener() {
		if (mttRewardVideoAd == null) {
			Log.e("RewardVideoAd", "+++setRewardAdInteractionListener mttRewardVideoAd is null:");
			return;
		}
		mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

			@Override
			public void onAdShow() {
				LogUtils.i("+++loadTTAd onAdShow:");

				RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 0);

				if (mRewardVideoAdListener != null) {
					mRewardVideoAdListener.onAdShow();
				}
			}

			@Override
			public void onAdVideoBarClick() {
				LogUtils.i("+++loadTTAd onAdVideoBarClick:");
				RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 1);
				if (mRewardVideoAdListener != null) {
					mRewardVideoAdListener.onAdClick();
				}
			}

			@Override
			public void onAdClose() {
				LogUtils.i("+++loadTTAd onAdClose:");
				if (mRewardVideoAdListener != null) {
					mRewardVideoAdListener.onAdClose();
				}
			}

			@Override
			public void onVideoComplete() {
				LogUtils.i("+++loadTTAd onVideoComplete:");
				if (mRewardVideoAdListener != null) {
					mRewardVideoAdListener.onVideoComplete();
				}
			}

			@Override
			public void onVideoError() {
				LogUtils.i("+++loadTTAd onVideoError:");
				if (mRewardVideoAdListener != null) {
					mRewardVideoAdListener.onVideoError();
				}
			}

			// The listener is notified only when rewardVerify is true. The amount, name and error
			// details are not forwarded.
			public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String errorMsg) {
				LogUtils.i("+++loadTTAd onRewardVerify:");
				if (rewardVerify && mRewardVideoAdListener != null) {
					mRewardVideoAdListener.onRewardVerify();
				}
			}

			@Override
			public void onSkippedVideo() {
				LogUtils.i("+++loadTTAd onSkippedVideo:");
				if (mRewardVideoAdListener != null) {
					mRewardVideoAdListener.onSkippedVideo();
				}
			}
		});
	}
}
