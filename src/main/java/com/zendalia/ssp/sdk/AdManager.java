/*
 * Static entry point for the ad SDK. init stores the app id, environment, device id and network
 * type, then starts the exception handler, host lookup and download setup on a background pool.
 * Every show and req method first checks isAdInit and otherwise does nothing, so init must run
 * first. Server ad JSON passes through generateCommonAd or generateWebAd into parserAd, which
 * fills an Ad bean and its tracker groups and wraps it in a RePortAd; list responses also go
 * through parserSwitch, which stores server switches and timing fields. onDestroy releases the
 * hot-update manager, the download receiver and the thread pools.
 */
package com.zendalia.ssp.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.download.DownLoadManager;
import com.zendalia.ssp.base.core.download.receiver.DownloadReceiver;
import com.zendalia.ssp.base.core.frame.listeners.AdShareClickListener;
import com.zendalia.ssp.base.core.frame.schedule.ThreadManager;
import com.zendalia.ssp.base.core.report.exception.ReportExceptionManager;
import com.zendalia.ssp.base.core.report.track.ReportTrackerManager;
import com.zendalia.ssp.base.core.request.ad.RequestAdManager;
import com.zendalia.ssp.base.core.request.ad.RequestRecommendProcessor;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.core.request.host.RequestIpManager;
import com.zendalia.ssp.base.core.sdk.CommonAd.CommonAd;
import com.zendalia.ssp.base.core.sdk.CommonAd.CommonAdUtil;
import com.zendalia.ssp.base.core.sdk.CommonAd.RePortAd;
import com.zendalia.ssp.base.hotfix.DexManager;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.NetworkUtils;
import com.zendalia.ssp.base.utils.Utils;
import com.zendalia.ssp.sdk.inf.IRecommendListener;
import com.zendalia.ssp.sdk.inf.RewardVideoAdListener;
import com.zendalia.ssp.sdk.listener.AdListener;
import com.zendalia.ssp.sdk.listener.NativeAdListener;
import com.zendalia.ssp.sdk.listener.SearchAdListener;
import com.zendalia.ssp.sdk.normal.NativeAd;
import com.zendalia.ssp.sdk.normal.NormalAdManager;
import com.zendalia.ssp.sdk.normal.RewardVideoAd;
import com.zendalia.ssp.sdk.normal.SearchAd;
import com.zendalia.ssp.sdk.normal.SplashAd;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdManager {

	/**
	 * Process-wide listener held in a static field: the last value passed to
	 * setAdShareClickListener wins, and passing null clears it.
	 */
	static AdShareClickListener adShareClickListener;

	/**
	 * 设置分享点击监听
	 * 
	 * @param shareClickListener
	 */
	public static void setAdShareClickListener(AdShareClickListener shareClickListener) {
		adShareClickListener = shareClickListener;
	}

	/**
	 * 获取分享点击监听
	 * 
	 * @return
	 */
	public static AdShareClickListener getAdShareClickListener() {
		return adShareClickListener;
	}

	public enum AppDownloadState {

		/**
		 * 应用展示
		 */
		APP_SHOW,

		/**
		 * 开始下载
		 */
		APP_START_DOWNLOAD,

		/**
		 * 下载完成
		 */
		APP_DOWNLOAD_COMPLETE,

		/**
		 * 安装完成
		 */
		APP_INSTALL_COMPLETE
	}

	private AdManager() {
	}

	/**
	 * @param context
	 *            上下文
	 * @param app_id
	 *            渠道商标识
	 */
	public static boolean init(final Context context, String app_id) {
		// Delegates with isDebug false, so the SDK starts in the ONLINE environment.
		return init(context, app_id, false);
	}

	public static boolean init(final Context context, String app_id, boolean isDebug) {
		// Uses an empty device id and network type 2, the same default that the iMei overload
		// passes.
		return init(context, app_id, isDebug, "", 2);
	}

	public static boolean init(final Context context, String app_id, boolean isDebug, String iMei) {
		return init(context, app_id, isDebug, iMei, 2);
	}

	public static boolean init(final Context context, String app_id, boolean isDebug, String iMei,
			int netType) {
		// Returns false only for a null context or an empty app_id; a call made after a successful
		// init skips all setup but still returns true.
		boolean result = true;
		if (context == null || TextUtils.isEmpty(app_id)) {
			result = false;
		} else {
			// Repeated init calls are ignored once isAdInit reports true, so the environment and
			// app id cannot be changed by calling init again.
			if (!isAdInit()) {
				// The chosen environment also decides whether crashTest throws.
				if (isDebug) {
					Config.setNetEnvironment(Config.NetEnvironment.DEBUG);
				} else {
					Config.setNetEnvironment(Config.NetEnvironment.ONLINE);
				}
				// Configuration is applied on the caller's thread; only initManager is deferred to
				// the short pool, so the receiver and managers it starts may not be ready when
				// init returns.
				Utils.init(context, isDebug);
				Config.init(app_id);
				Config.setImei(iMei);
				RequestAdManager.getInstance().mNetType = netType;
				ThreadManager.getShortPool().execute(new Runnable() {
					@Override
					public void run() {
						initManager(context);
					}
				});
			}
		}
		return result;
	}

	/**
	 * 检查热更新
	 * 
	 * @param context
	 */
	public static void checkupdate(final Context context) {
		// All work runs on the short pool, and any exception is caught and printed, so a failing
		// update check never reaches the caller.
		ThreadManager.getShortPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (context != null) {
						SharedPreferences sharedPreferences = context.getSharedPreferences(
								"nubia_ad_info",
								Context.MODE_PRIVATE);
						// A missing key yields 0, so the first call on an install always passes
						// the time check.
						long lastTime = sharedPreferences.getLong("dex_load_time", 0);
						long curTime = System.currentTimeMillis();
						LogUtils.d("checkupdate time==" + lastTime + ",curTime:" + curTime);
						// 1000*60*60*24 is 86,400,000 ms, so checks run at most once a day: with
						// lastTime 1,000,000,000 and curTime 1,050,000,000 the gap is 50,000,000,
						// and nothing runs.
						if ((curTime - lastTime) > 1000 * 60 * 60 * 24) {
							LogUtils.d("checkupdate start ");
							SharedPreferences.Editor editor = sharedPreferences.edit();
							// The timestamp is committed before the checks run, so a check that
							// throws still waits a full day before the next attempt.
							editor.putLong("dex_load_time", curTime);
							editor.commit();
							// 开始执行业务
							DexManager
									.getInstance(context.getApplicationContext())
									.checkUpdateSwitch();
							DexManager
									.getInstance(context.getApplicationContext()).checkUpdate();

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 初始化管理类
	 */
	private static void initManager(Context context) {
		// 异常处理
		ReportExceptionManager.getInstance().initExceptionHandler();
		// host切换
		RequestIpManager.getInstance().requestIp();
		// 下载管理
		DownloadReceiver.registerReceiver(context.getApplicationContext());
		// Runs on the pool thread after init has returned; the download manager gets the given
		// context in a weak reference, while the receiver above is registered on the application
		// context.
		DownLoadManager.getInstance(new WeakReference<Context>(context));

	}

	/**
	 * 激励视频广告
	 * 
	 * @param rewardVideoAd
	 *            调用方生成
	 * @param listener
	 */
	public static void reqRewardVideoAd(RewardVideoAd rewardVideoAd, int adLocType,
			RewardVideoAdListener listener) {
		// With a null ad or an uninitialised SDK nothing happens and the listener is never called;
		// the listener is attached before loadAndShowAd so callbacks from that load reach it.
		if (isAdInit() && rewardVideoAd != null) {
			rewardVideoAd.setRewardVideoAdListener(listener);
			rewardVideoAd.loadAndShowAd(adLocType);

		}
	}

	/**
	 * 
	 * @param activity
	 * @param splashAd
	 */
	public static void showSplashAd(Activity activity, SplashAd splashAd) {
		if (isAdInit()) {
			// This overload passes no listener, so the caller gets no splash callbacks.
			NormalAdManager.showSplashAd(activity, splashAd, null);
		}
	}

	public static void showFuseSplashAd(Activity activity, SplashAd splashAd, AdListener listener) {
		if (isAdInit()) {
			NormalAdManager.showFuseSplashAd(activity, splashAd, listener);
		}
	}

	/**
	 * 
	 * @param activity
	 * @param splashAd
	 * @param adListener
	 */
	public static void showSplashAd(Activity activity, SplashAd splashAd, AdListener adListener) {
		if (isAdInit()) {
			NormalAdManager.showSplashAd(activity, splashAd, adListener);
		}
	}

	/**
	 * 开屏广告
	 * 
	 * @param activity
	 * @param nextActivityClass
	 *            跳转之后打开的activity
	 * @param adslot_id
	 *            广告位id
	 */
	public static void showSplashAd(Activity activity, Class nextActivityClass, String adslot_id, int brandImageResId) {
		// Passes a null listener and keeps the caller's brand image id; the isAdInit check happens
		// in the overload it calls.
		showSplashAd(activity, nextActivityClass, adslot_id, null, brandImageResId);
	}

	/**
	 * 开屏广告
	 * 
	 * @param activity
	 * @param nextActivityClass
	 *            跳转之后打开的activity
	 * @param adslot_id
	 *            广告位id
	 */
	public static void showSplashAd(Activity activity, Class nextActivityClass, String adslot_id) {
		// A brandImageResId of -1 is the default used by the overloads that do not take one.
		showSplashAd(activity, nextActivityClass, adslot_id, null, -1);
	}

	/* 开屏广告 */
	public static void showSplashAd(Activity activity, Class nextActivityClass, String adslot_id,
			AdListener adListener) {
		if (isAdInit()) {
			// This listener overload always uses -1 for the brand image, like the overloads that
			// take no image id.
			NormalAdManager.showSplashAd(activity, nextActivityClass, adslot_id, adListener, -1);
		}
	}

	/**
	 * 开屏广告
	 * 
	 * @param activity
	 * @param nextActivityClass
	 *            表示广告关闭之后跳转的activity
	 * @param adslot_id
	 * @param adListener
	 * @param brandImageResId
	 */
	public static void showSplashAd(Activity activity, Class nextActivityClass, String adslot_id,
			AdListener adListener, int brandImageResId) {
		if (isAdInit()) {
			NormalAdManager.showSplashAd(activity, nextActivityClass, adslot_id, adListener, brandImageResId);
		}
	}

	/* 显示插屏 */
	public static void showInsertAdView(final Activity activity, String adslot_id) {
		// Delegates with a null listener; the isAdInit check happens in the overload it calls.
		showInsertAdView(activity, adslot_id, null);
	}

	/* 显示插屏 */
	public static void showInsertAdView(final Activity activity, String adslot_id,
			AdListener listener) {
		if (isAdInit()) {
			NormalAdManager.showInsertAdView(activity, adslot_id, listener);
		}
	}

	/**
	 * 展示Banner广告
	 * 
	 * @param activity
	 * @param adslot_id
	 * @param unit_id
	 */
	public static void showBanner(final Activity activity, String adslot_id, int unit_id) {
		// Delegates with a null listener; the isAdInit check happens in the overload it calls.
		showBanner(activity, adslot_id, unit_id, null);
	}

	/**
	 * 展示Banner广告
	 * 
	 * @param activity
	 * @param adslot_id
	 * @param unit_id
	 * @param listener
	 */
	public static void showBanner(final Activity activity, String adslot_id, int unit_id,
			AdListener listener) {
		if (isAdInit()) {
			NormalAdManager.showBanner(activity, adslot_id, unit_id, listener);
		}
	}

	/**
	 * 原生广告
	 * 
	 * @param listener
	 */
	public static void reqNativeAd(NativeAd nativeAd, NativeAdListener listener) {
		// Silently does nothing for a null ad or an uninitialised SDK, so the listener gets no
		// callback in those cases.
		if (isAdInit() && nativeAd != null) {
			nativeAd.requestAd(listener);
		}
	}

	/**
	 * 联想词广告
	 * 
	 * @param searchAd
	 * @param listener
	 */
	public static void reqSearchAd(SearchAd searchAd, SearchAdListener listener) {
		// Same silent no-op rule as reqNativeAd: a null ad or an uninitialised SDK means no
		// request and no callback.
		if (isAdInit() && searchAd != null) {
			searchAd.requestAd(listener);
		}
	}

	/**
	 * 回收资源
	 */
	public static void onDestroy() {
		// Release steps run only when initialised and use the stored context, not one passed by
		// the caller.
		if (isAdInit()) {
			// App销毁时，释放缓存资源
			DexManager.getInstance(Utils.getContext()).release();
			DownloadReceiver.unregisterReceiver(Utils.getContext());
			// Thread pools are shut down last, after the hot-update manager is released and the
			// receiver is unregistered.
			ThreadManager.onDestroy();
		}
	}

	public static boolean isAdInit() {
		boolean result;
		// 使用Utils.getContext()可能会遇到上下文不存在的情况。
		if (Utils.getContext() == null || TextUtils.isEmpty(Config.mAppId)) {
			LogUtils.d("未初始化！" + "Utils.getContext()==" + Utils.getContext());
			// Either a missing context or an empty app id counts as not initialised; every show
			// and req method depends on this result.
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 该方法主要用于测试程序发生崩溃的情况下，是否发送崩溃的日志到服务器的测试。
	 */
	public static void crashTest() {
		// Outside the ONLINE environment, which means after init with isDebug true, the null
		// dereference throws a NullPointerException so the exception handler set up in initManager
		// can be exercised; online it does nothing.
		if (Config.getNetEnvironment() != Config.NetEnvironment.ONLINE) {
			String a = null;
			a.toString();
		}
	}

	/**
	 * Builds one ad from a URL whose dataJson query parameter holds URL-encoded ad JSON; it
	 * returns null when the SDK is not initialised, when decoding yields empty text, or when
	 * parsing throws.
	 */
	public static CommonAd generateWebAd(String url) {
		CommonAd commonAd = null;
		if (AdManager.isAdInit() && Utils.getContext() != null) {
			LogUtils.i("data:" + url);
			String dataBase64 = NetworkUtils.getOneParameter(url, "dataJson");

			LogUtils.i("dataBase64:" + dataBase64);
			String json = null;
			try {
				// UTF-8 is a charset every Java platform must support, so the catch only satisfies
				// the checked exception; json would then stay null and the empty branch logs it.
				json = URLDecoder.decode(dataBase64, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			LogUtils.i("dataJson:" + json);
			if (!TextUtils.isEmpty(json)) {
				try {
					// Here the decoded object is itself the ad, not an envelope with error_code
					// and adms; request_id comes from the same object and adJson is the whole
					// decoded string.
					JSONObject jRet = new JSONObject(json);
					String requestId = "";
					if (jRet.has("request_id")) {
						requestId = jRet.getString("request_id");
					}
					// parserAd throws for an interaction_type 2 or 4 ad without bundle; the catch
					// below then leaves commonAd null.
					Ad ad = parserAd(jRet);
					ad.request_id = requestId;
					ad.adJson = json;
					commonAd = new RePortAd(ad);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				LogUtils.e("json 为空！");
			}
		}
		return commonAd;
	}

	/**
	 * 解析服务器返回的广告列表
	 * 
	 * @param key
	 *            广告数据json
	 * @return 广告列表，未初始化或解析失败时为null
	 */
	public static ArrayList<CommonAd> generateCommonAd(String key) {

		// Stays null when the SDK is not initialised, the input is empty, error_code is not 0, or
		// any JSONException escapes parsing; one bad item therefore drops the whole list.
		ArrayList<CommonAd> adms = null;
		if (AdManager.isAdInit() && Utils.getContext() != null) {
			try {
				adms = getBeanFromJson(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return adms;
	}

	/**
	 * 根据adid查询下载中的广告
	 * 
	 * @param adid
	 * @return
	 */
	public static CommonAd getDownloadingCommonAdItem(String adid) {
		if (AdManager.isAdInit() && Utils.getContext() != null) {
			// Only host apps whose package name starts with this fixed prefix get a lookup; every
			// other host gets null.
			if (Utils.getContext().getPackageName().startsWith("cn.nubia.")) {
				return CommonAdUtil.query(adid);
			}
		}
		return null;

	}

	/**
	 * Synchronized on the class, so concurrent responses are parsed, and their switches written to
	 * preferences, one at a time.
	 */
	private synchronized static ArrayList<CommonAd> getBeanFromJson(String ret)
			throws JSONException {
		if (TextUtils.isEmpty(ret)) {
			LogUtils.e("json 为空！");
		} else {
			JSONObject jRet = new JSONObject(ret);
			int err_code = jRet.getInt("error_code");
			// Only error_code 0 yields a list; any other value, 6 included, falls through to
			// return null, e.g. {"error_code":6} gives null, and a missing error_code throws.
			if (err_code != 6 && err_code == 0) {
				// Switches are parsed before any ad, so a response without expiration_time or
				// get_ad_in_same_view_interval throws here and the whole list is lost.
				parserSwitch(jRet);
				ArrayList<CommonAd> webAds = null;
				String requestId = "";
				if (jRet.has("request_id")) {
					requestId = jRet.getString("request_id");
				}
				webAds = new ArrayList<CommonAd>();

				// Each ad gets the shared request_id and the full response string as adJson, not
				// only its own item; elements that are not objects are skipped by optJSONObject.
				JSONArray json_array = jRet.getJSONArray("adms");
				if (json_array == null) {
					LogUtils.w("服务器返回的广告集合为null");
				} else {
					JSONObject ad_item;
					for (int i = 0; i < json_array.length(); i++) {
						ad_item = json_array.optJSONObject(i);
						if (ad_item != null) {
							Ad ad = parserAd(ad_item);
							
							ad.request_id = requestId;
							ad.adJson = ret;
							webAds.add(new RePortAd(ad));
						}
					}
				}
				return webAds;
			}
		}
		return null;

	}

	/**
	 * 解析部分开关，比如自更新开关，上报异常开关等等。
	 * 
	 * @param jRet
	 * @throws JSONException
	 */
	private static void parserSwitch(JSONObject jRet) throws JSONException {

		// Both timing fields are required, and a value of zero or less keeps the current setting;
		// expiration_time 1800 becomes 1,800,000 ms.
		long expirationTime = jRet.getLong("expiration_time");
		if (expirationTime > 0) {
			// 由于服务器接收到的时间为秒，因此这里需要转变成毫秒
			ReportTrackerManager.EXPIRATION_TIME = expirationTime * 1000;
		}

		long bannerRequestInterval = jRet.getLong("get_ad_in_same_view_interval");
		if (bannerRequestInterval > 0) {
			// 由于服务器接收到的时间为秒，因此这里需要转变成毫秒
			Config.BANNER_REQUEST_INTERVAL = bannerRequestInterval * 1000;
		}

		// The switches below go into one editor committed once at the end; each field is optional,
		// and a missing or non-integer one is logged and leaves the stored value unchanged.
		SharedPreferences.Editor user = Utils.getSp().edit();

		// 自更新开关
		try {
			// The field name is read as sent; 1 stores true and any other integer stores false,
			// while brkdwn below is kept as its raw integer.
			boolean dex_update_SwitchServer = jRet.getInt("swich") == 1;
			user.putBoolean("dex_update_switch", dex_update_SwitchServer);
		} catch (Exception e) {
			LogUtils.w("无自更新开关字段返回");
		}

		// 上报开关
		try {
			int is_report_crash_log_switchService = jRet.getInt("brkdwn");
			user.putInt("is_report_crash_log_switch", is_report_crash_log_switchService);
		} catch (Exception e) {
			LogUtils.w("无上报异常开关字段返回");
		}

		// 下载二次确认开关
		try {
			boolean secondaryConfirmation = jRet.getInt("dwlconfirm") == 1;
			user.putBoolean("dwlconfirm", secondaryConfirmation);
		} catch (Exception e) {
			LogUtils.w("无下载二次确认开关字段返回");
		}

		// logo开关
		try {
			boolean lgSwitch = jRet.getInt("lg_swh") == 1;
			user.putBoolean("lg_swh", lgSwitch);
		} catch (Exception e) {
			LogUtils.w("无logo开关字段返回");
		}

		user.commit();

	}

	/**
	 * Copies one ad object into an Ad bean, keeping the item's own JSON in mSourceData; scalar
	 * fields are optional and checked with has, while grouped fields sit in try blocks that log
	 * and carry on when absent.
	 */
	private static Ad parserAd(JSONObject ad_item) throws JSONException {

		Ad ad = new Ad();
		ad.mSourceData = ad_item.toString();
		if (ad_item.has("adslot_id")) {
			ad.adSlotId = ad_item.getString("adslot_id");
		}
		if (ad_item.has("ad_type")) {
			ad.setAdType(ad_item.getInt("ad_type"));
		}
		if (ad_item.has("interaction_type")) {
			ad.setInteractionType(ad_item.getInt("interaction_type"));
		}
		if (ad_item.has("w")) {
			ad.w = ad_item.getInt("w");
		}
		if (ad_item.has("h")) {
			ad.h = ad_item.getInt("h");
		}
		if (ad_item.has("cl_type")) {
			ad.cl_type = ad_item.getInt("cl_type");
		}
		if (ad_item.has("ad_source")) {
			ad.ad_source = ad_item.getString("ad_source");
		}
		// Created before any tracker list is added; the integer keys are filled in at the end
		// according to the interaction type.
		ad.trackerGroup = new SparseArray<String[]>();

		// Both fields share one try, so a missing lg also skips lgsrc even when lgsrc is present.
		try {
			ad.lg = ad_item.getInt("lg");
			ad.lgsrc = ad_item.getString("lgsrc");
		} catch (JSONException e) {
			LogUtils.w("lg or lgsrc is null");
		}

		// A missing rqto skips rdto and ctop as well, since all three share one try.
		try {
			ad.setRqto(ad_item.getInt("rqto"));
			ad.setRdto(ad_item.getInt("rdto"));
			ad.setCtop(ad_item.getInt("ctop"));
		} catch (JSONException e) {
			LogUtils.w("rqto or rdto or ctop is null");
		}

		try {
			// Each wk_ key inside extend is optional; a non-object extend is caught and only
			// logged.
			if (ad_item.has("extend")) {
				JSONObject json_exten = ad_item.getJSONObject("extend");
				if (json_exten != null) {
					if (json_exten.has("wk_app_id")) {
						ad.wk_app_id = json_exten.getString("wk_app_id");
					}
					if (json_exten.has("wk_app_secret")) {
						ad.wk_app_secret = json_exten.getString("wk_app_secret");
					}
					if (json_exten.has("wk_channel_id")) {
						ad.wk_channel_id = json_exten.getString("wk_channel_id");
					}
					if (json_exten.has("wk_dwnlsttracker")) {
						ad.wk_dwnlsttracker = json_exten.getString("wk_dwnlsttracker");
					}
					if (json_exten.has("wk_dwnltracker")) {
						ad.wk_dwnltracker = json_exten.getString("wk_dwnltracker");
					}
					if (json_exten.has("wk_imptracker")) {
						ad.wk_imptracker = json_exten.getString("wk_imptracker");
					}
					if (json_exten.has("wk_intltracker")) {
						ad.wk_intltracker = json_exten.getString("wk_intltracker");
					}
				}
			}
		} catch (Exception e) {
			LogUtils.w("extend is null");
		}

		try {
			// creative_type picks the body: 5 fills nativ with imgurl as an array, 3 fills mix
			// with imgurl as a single string, 2 sets a top-level imgurl, and other values read no
			// body; a missing field in the chosen body skips the rest of this block, clkurl
			// included.
			ad.creative_type = ad_item.getInt("creative_type");
			switch (ad.creative_type) {
			case 5:
				JSONObject json_nativ = ad_item.getJSONObject("nativ");
				ad.nativ = new Ad.Native();
				ad.nativ.type = json_nativ.getInt("type");
				ad.nativ.title = json_nativ.getString("title");
				ad.nativ.sub_title = json_nativ.getString("sub_title");
				ad.nativ.imgurl = add2List(json_nativ, "imgurl");
				ad.nativ.source = json_nativ.getString("source");
				break;
			case 3:
				JSONObject json_mix = ad_item.getJSONObject("mix");
				ad.mix = new Ad.Mix();
				ad.mix.title = json_mix.getString("title");
				ad.mix.sub_title = json_mix.getString("sub_title");
				ad.mix.imgurl = json_mix.getString("imgurl");
				ad.mix.acimgurl = json_mix.getString("acimgurl");
				ad.mix.bg_color = json_mix.getString("bg_color");
				ad.mix.text_color = json_mix.getString("text_color");
				break;
			case 2:
				ad.imgurl = ad_item.getString("imgurl");
				break;
			default:
				break;
			}

			if (ad_item.has("clkurl")) {
				if (JSONObject.NULL == ad_item.getString("clkurl")) {
					LogUtils.i("getAdID111 ad.click is null");
				} else {
					LogUtils.i("getAdID111 ad.click is not null");
				}
			}

			// clkurl is required within this try; if absent the exception is caught and clkurl
			// keeps the bean's default.
			ad.clkurl = ad_item.getString("clkurl");
			LogUtils.i("getAdID111 ad.clkurl:" + (ad.clkurl == null ? "null" : "not null"));

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (ad_item.has("imperrors")) {

				// Only the first imperrors entry is kept; an empty or missing array leaves
				// imperrors unchanged.
				String[] imperrors = add2List(ad_item, "imperrors");
				if (imperrors != null && imperrors.length > 0) {

					ad.imperrors = imperrors[0];
					LogUtils.i("ad.imperrors:" + ad.imperrors);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (ad_item.has("dl_type")) {
			ad.dl_type = ad_item.getInt("dl_type");
		}
		if (ad_item.has("app_name")) {
			ad.app_name = ad_item.getString("app_name");
		}
		if (ad_item.has("dl_url")) {
			ad.dl_url = ad_item.getString("dl_url");
		}
		if (ad_item.has("soft_src")) {
			ad.soft_src = ad_item.getString("soft_src");
		}
		if (ad_item.has("hasreplace")) {
			ad.hasreplace = ad_item.getBoolean("hasreplace");
		}

		// 解析推荐相关
		try {
			// The convert object supplies recommend_url and recommend_type, each optional.
			if (ad_item.has("convert")) {
				JSONObject convert = ad_item.getJSONObject("convert");
				LogUtils.i("parserAd convert:" + convert.toString());
				if (convert.has("url")) {
					ad.recommend_url = convert.getString("url");
				}
				if (convert.has("type")) {
					ad.recommend_type = convert.getInt("type");
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 按上报类型存放各组监测链接
		ad.trackerGroup.put(0, add2List(ad_item, "imptrackers"));

		// Key 0 always receives impression trackers; interaction types 1 and 3 add keys 1 and 7,
		// type 2 adds keys 1 to 5 and 7, and type 4 also adds dplkwkup under 6; interaction_type 1
		// yields keys 0, 1 and 7, and other types add nothing.
		switch (ad.interaction_type) {
		case 1:
		case 3: {
			ad.trackerGroup.put(1, add2List(ad_item, "clktrackers"));

			ad.trackerGroup.put(7, add2List(ad_item, "exposuretrackers"));
		}
			break;
		case 2: {
			ad.trackerGroup.put(1, add2List(ad_item, "clktrackers"));
			// bundle is read outside any try, so a type 2 or type 4 ad without it throws out of
			// parserAd.
			ad.bundle = ad_item.getString("bundle");
			ad.trackerGroup.put(2,
					add2List(ad_item, "dwnlst"));
			ad.trackerGroup.put(3,
					add2List(ad_item, "dwnltrackers"));
			ad.trackerGroup.put(4,
					add2List(ad_item, "intltrackers"));
			ad.trackerGroup.put(5,
					add2List(ad_item, "actvtrackers"));

			ad.trackerGroup.put(7, add2List(ad_item, "exposuretrackers"));
		}
			break;
		case 4: {
			ad.trackerGroup.put(1, add2List(ad_item, "clktrackers"));
			// Same bundle rule as type 2: a missing bundle makes parserAd throw.
			ad.bundle = ad_item.getString("bundle");
			ad.trackerGroup.put(2,
					add2List(ad_item, "dwnlst"));
			ad.trackerGroup.put(3,
					add2List(ad_item, "dwnltrackers"));
			ad.trackerGroup.put(4,
					add2List(ad_item, "intltrackers"));
			ad.trackerGroup.put(5,
					add2List(ad_item, "actvtrackers"));
			ad.trackerGroup.put(6, add2List(ad_item, "dplkwkup"));

			ad.trackerGroup.put(7, add2List(ad_item, "exposuretrackers"));
		}
			break;

		default:
			break;
		}

		return ad;
	}

	/**
	 * Returns null when the key is missing or not an array, and a zero-length array for an empty
	 * one; each element is cast to String.
	 */
	public static String[] add2List(JSONObject ad_item, String key) {
		String[] tracker = null;
		try {
			JSONArray array = ad_item.getJSONArray(key);
			int length = array.length();
			tracker = new String[length];
			for (int index = 0; index < length; index++) {
				String o = (String) array.opt(index);
				tracker[index] = o;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tracker;
	}

	public static void reportErrorCach() {
		// Delegates to the tracker manager's reportErrorCache and is not gated by isAdInit.
		ReportTrackerManager.getInstance().reportErrorCache();
	}

	/**
	 * @param iRecommendListener
	 * @param packages
	 *            包信息 当中的key： pkg代表包名 version表示版本
	 * 
	 *            example: A={"pkg":"com.example.a","version":"100"}
	 *            B={"pkg":"com.example.b","version":"123"} 当前传入包列表A,B,C,其中C
	 *            当前没有下载上，则传入的时候不包含C，包含了A和B {"packages":[A,B]}
	 */
	public static void recommendPackage(IRecommendListener iRecommendListener,
			List<Map<String, Object>> packages) {
		// A null or empty list reports error code 0 through onErrorr and makes no request; unlike
		// the show and req methods this path does not check isAdInit.
		if (packages == null || packages.size() <= 0) {
			iRecommendListener.onErrorr("packageInfos not null", 0);
		} else {
			new RequestRecommendProcessor(iRecommendListener, packages).process();
		}
	}
}
