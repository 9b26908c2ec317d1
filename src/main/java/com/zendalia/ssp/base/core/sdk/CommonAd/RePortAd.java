/*
 * Wraps one Ad and turns SDK lifecycle events (show, click, detail view, download start, download
 * complete, install, deeplink wake-up, activation) into tracking reports sent through
 * ReportTrackerManager, picking a numbered tracker group from the Ad for each event. When soft_src
 * is "wk", the show, detail and download-state events also append one signed URL built by
 * reportAppDownloadState. The click methods write touch coordinates onto the shared Ad, and
 * getDownloadUrl and getOpenWebUrl substitute them into URL placeholders. getDownloadUrl may fetch
 * a replacement download link and then marks the Ad so the fetch is not repeated. Download start
 * stores this object through CommonAdDBManager, and download completion or stop removes it.
 */
package com.zendalia.ssp.base.core.sdk.CommonAd;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zendalia.ssp.base.core.AdController;
import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.common.ParameterInfoProducer;
import com.zendalia.ssp.base.core.report.track.ReportTrackerManager;
import com.zendalia.ssp.base.core.request.ad.RequestUrlProcessor;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.core.request.ad.listener.IGetDownLoadUrlListener;
import com.zendalia.ssp.base.core.request.ad.listener.IHttpListener;
import com.zendalia.ssp.base.utils.KeyUtil;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;
import com.zendalia.ssp.sdk.AdManager;
import com.zendalia.ssp.sdk.inf.AdDownLoadListener;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several methods here mutate the wrapped Ad, so call order matters: coordinates written by a
 * click method are what getDownloadUrl and getOpenWebUrl later read back.
 */
public class RePortAd implements CommonAd {
	private Ad ad;

	public RePortAd(Ad ad) {
		this.ad = ad;
	}

	public String getDataSource() {
		return ad.mSourceData;
	}

	@Override
	public String getAdID() {
		// Each unset field contributes 0, so slot "s1" with imgurl "a" (hash 97), no clkurl and
		// dl_url "b" (hash 98) yields "s1_97_0_98". Two ads that differ only in other fields get
		// the same ID.
		int img_hash = 0;
		int clkurl_hash = 0;
		int dl_url_hash = 0;
		if (!TextUtils.isEmpty(ad.imgurl)) {
			img_hash = ad.imgurl.hashCode();
		}
		LogUtils.i("getAdID ad.clkurl:" + ad.clkurl);
		if (!TextUtils.isEmpty(ad.clkurl)) {
			LogUtils.i("getAdID222 ad.clkurl:" + ad.clkurl);
			clkurl_hash = ad.clkurl.hashCode();
		}
		if (!TextUtils.isEmpty(ad.dl_url)) {
			dl_url_hash = ad.dl_url.hashCode();
		}
		return ad.adSlotId + "_" + img_hash + "_" + clkurl_hash + "_"
				+ dl_url_hash;
	}

	/**
	 * These once-only flags belong to this instance, so a second RePortAd over the same Ad would
	 * report again.
	 */
	private boolean isAdShow = false;// 防止重复上报
	private boolean isAdClick = false;// 防止重复上报
	private boolean isAdDplWkUp = false;// 防止重复上报
	private boolean isAdActTrack = false;// 防止重复上报

	@Override
	public void OnAdShow(View v, int[] ImageViewIDS) {
		try {
			if (ImageViewIDS != null && ImageViewIDS.length > 0) {
			}
			LogUtils.i("OnAdShow isAdShow:" + isAdShow + ",reportad:" + this);
			// A repeated show is reported to imperrors with code 7 and sends none of the normal
			// impression trackers.
			if (isAdShow) {
				ReportTrackerManager.getInstance()
						.reportImpErrorTrack(ad.imperrors, 7, "API客户端丢弃,重复展示", "");
				return;
			}
			String wkUrl = "";
			// The impression wk URL is signed with ad.bundle, while the detail-show path uses the
			// package name passed in by the caller.
			if (ad.soft_src != null && ad.soft_src.equals("wk")) {
				wkUrl = reportAppDownloadState(AdManager.AppDownloadState.APP_SHOW,
						ad.bundle);
				LogUtils.i("wkUrl " + wkUrl);
			}
			Set<String> trackers = ad.getTracks(0);
			if (!TextUtils.isEmpty(wkUrl)) {
				trackers.add(wkUrl);
			}
			// A null view skips the coverage test. isViewCovered returns true off the main thread,
			// so a show reported from a background thread is always dropped as under 50% visible.
			if (v != null && isViewCovered(v, (float) 0.5)) {
				ReportTrackerManager.getInstance()
						.reportImpErrorTrack(ad.imperrors, 7,
								"API客户端丢弃,展示未超过50%", "");
				return;
			}
			LogUtils.i("OnAdShow ViewCovered");
			ReportTrackerManager.getInstance().reportTrack(trackers,
					ad.soft_src);

			// Set only after an uncovered report, so a show rejected for coverage can be retried
			// later and still count once.
			isAdShow = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void OnAdClose(View v) {
	}

	@Override
	public void OnAdClick() {
		// Clicks without touch data record all four coordinates as 0.
		OnAdClick(0, 0, 0, 0);
	}

	@Override
	public void OnAdClick(int down_x, int down_y, int up_x, int up_y) {
		LogUtils.i("OnAdClick:" + isAdClick + ",reportad:" + this);
		// Only the first click stores its coordinates on the ad; later calls change nothing, so
		// getDownloadUrl sees the first click's position.
		if (!isAdClick) {
			ad.down_x = down_x;
			ad.down_y = down_y;
			ad.up_x = up_x;
			ad.up_y = up_y;
			LogUtils.i("send " + ad.getTracks(1));
			ReportTrackerManager.getInstance().reportTrack(
					ad.getTracks(1),
					ad.soft_src);
			isAdClick = true;
		}
	}

	@Override
	public void OnAdDetailShow(String packageName) {
		try {
			LogUtils.i("OnAdDetailShow");
			String wkUrl = "";
			if (ad.soft_src != null && ad.soft_src.equals("wk")) {
				wkUrl = reportAppDownloadState(
						AdManager.AppDownloadState.APP_SHOW, packageName);
			}
			// Group 7 holds the detail-show trackers, sent every call with no once-only flag.
			Set<String> trackers = ad.getTracks(7);
			if (!TextUtils.isEmpty(wkUrl)) {
				trackers.add(wkUrl);
			}
			if (Config.getNetEnvironment() == Config.NetEnvironment.DEBUG) {
				LogUtils.i("send " + trackers);
			}
			ReportTrackerManager.getInstance().reportTrack(trackers, ad.soft_src);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void OnAppStartDownload(String packageName) {
		try {
			LogUtils.i("OnAppStartDownload");
			String wkUrl = "";
			if (ad.soft_src != null && ad.soft_src.equals("wk")) {
				wkUrl = reportAppDownloadState(
						AdManager.AppDownloadState.APP_START_DOWNLOAD, packageName);
			}
			// Group 2 is download start. Unlike show and click, this event has no flag, so
			// repeated calls report again.
			Set<String> trackers = ad.getTracks(2);
			if (!TextUtils.isEmpty(wkUrl)) {
				trackers.add(wkUrl);
			}
			if (Config.getNetEnvironment() == Config.NetEnvironment.DEBUG) {
				LogUtils.i("send " + trackers);
			}
			ReportTrackerManager.getInstance().reportTrack(trackers, ad.soft_src);
			// Runs in its own try so that a storage failure is logged on its own; the trackers
			// have already been sent by then.
			try {
				CommonAdDBManager
						.getInstance(Utils.getContext())
						.add(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void OnAppDownloadComplete(String packagename) {
		try {
			String wkUrl = "";
			if (ad.soft_src != null && ad.soft_src.equals("wk")) {
				wkUrl = reportAppDownloadState(
						AdManager.AppDownloadState.APP_DOWNLOAD_COMPLETE, packagename);
			}
			Set<String> trackers = ad.getTracks(3);
			if (!TextUtils.isEmpty(wkUrl)) {
				trackers.add(wkUrl);
			}

			if (Config.getNetEnvironment() == Config.NetEnvironment.DEBUG) {
				LogUtils.i("send " + trackers);
			}
			ReportTrackerManager.getInstance().reportTrack(trackers, ad.soft_src);
			// Removes the stored row once the download finishes, before install;
			// OnAppInstallComplete does not touch storage.
			CommonAdDBManager.getInstance(Utils.getContext())
					.delete(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void OnAppInstallComplete(String packagename) {
		try {
			String wkUrl = "";
			if (ad.soft_src != null && ad.soft_src.equals("wk")) {
				wkUrl = reportAppDownloadState(AdManager.AppDownloadState.APP_INSTALL_COMPLETE, packagename);
			}
			Set<String> trackers = ad.getTracks(4);
			if (!TextUtils.isEmpty(wkUrl)) {
				trackers.add(wkUrl);
			}

			if (Config.getNetEnvironment() == Config.NetEnvironment.DEBUG) {
				LogUtils.i("send " + trackers);
			}
			ReportTrackerManager.getInstance().reportTrack(trackers, ad.soft_src);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void OnAppStopDowload(String packagename) {
		try {

			// Stopping a download only removes the stored row and sends no tracker.
			CommonAdDBManager.getInstance(Utils.getContext())
					.delete(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String reportAppDownloadState(AdManager.AppDownloadState downloadstate,
			String packagename) {
		String url = "";
		// An empty package name returns "", so callers add no wk URL.
		if (!TextUtils.isEmpty(packagename)) {
			// wk信息收集
			String mUrl = null;
			String sign = null;
			try {
				// Signing input is the report sign parameters, the URL-encoded package, the
				// lower-case IMEI MD5, the host app's package name and wk_app_secret joined in
				// that order; it is hashed further down.
				sign = ParameterInfoProducer.appendReportDataSignParameter(ad)
						+ "&package=" + URLEncoder.encode(packagename, "utf-8")
						+ Config.getImeiMD5Low()
						+ Utils.getContext().getPackageName() + ad.wk_app_secret;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Each download state maps to its own wk tracker base; any other state leaves mUrl
			// null, and the check below then returns "".
			switch (downloadstate) {
			case APP_SHOW:
				mUrl = ad.wk_imptracker;
				break;
			case APP_START_DOWNLOAD:
				mUrl = ad.wk_dwnlsttracker;
				break;
			case APP_DOWNLOAD_COMPLETE:
				mUrl = ad.wk_dwnltracker;
				break;
			case APP_INSTALL_COMPLETE:
				mUrl = ad.wk_intltracker;
				break;
			default:
				break;
			}
			if (TextUtils.isEmpty(mUrl)) {
				return "";
			}
			url = mUrl;
			try {
				String value = ParameterInfoProducer
						.appendReportDataCommonParameter(ad);
				LogUtils.i("get param " + value);
				sign = KeyUtil.getMD5(sign).toLowerCase();
				// For APP_START_DOWNLOAD the result is wk_dwnlsttracker + common parameters +
				// "&package=<encoded name>" + "&sign=<lower-case MD5 of the string built above>".
				url = mUrl + value + "&package="
						+ URLEncoder.encode(packagename, "utf-8")
						+ "&sign=" + sign;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	@Override
	public void getDownloadUrl(IGetDownLoadUrlListener listener, int down_x, int down_y, int up_x, int up_y) {
		// When recommend_type is 3, the download link is fetched at click time. On code 0,
		// hasreplace is set, so later calls take the last branch and return the stored dl_url. A
		// non-zero code gives the listener null, as a failed request does.
		if (ad.recommend_type == 3 && !ad.hasreplace) {
			LogUtils.i("点击时洗包");
			// Fills placeholders from the coordinates already stored on ad, not from this method's
			// arguments, and adds click type 1 and the current time in milliseconds.
			String mUrl = ad.recommend_url.replace("__REQ_WIDTH__", "" + ad.req_w).replace("__REQ_HEIGHT__", "" + ad.req_h)
					.replace("__WIDTH__", "" + ad.w).replace("__HEIGHT__", "" + ad.h)
					.replace("__DOWN_X__", ad.down_x+"").replace("__DOWN_Y__", ad.down_y+"")
					.replace("__UP_X__", ad.up_x+"").replace("__UP_Y__", ad.up_y+"")
					.replace("__CLICK_TYPE__", "1").replace("__TS__", "" + System.currentTimeMillis());
			new RequestUrlProcessor(mUrl, new IHttpListener() {
				@Override
				public void onReceive(String result) {
					try {
						if (result == null) {
							Utils.runInMainThread(new Runnable() {
								@Override
								public void run() {
									listener.onReceive(null);
								}
							});
							return;
						}
						LogUtils.i("点击时洗包result:" + result);
						JSONObject jsonObject = new JSONObject(result);
						// Any code other than 0, or a missing "code" key (which throws and is
						// caught below), gives the listener null.
						if (jsonObject == null || jsonObject.getInt("code") != 0) {
							Utils.runInMainThread(new Runnable() {
								@Override
								public void run() {
									listener.onReceive(null);
								}
							});
							return;
						}
						// parseClickRecommend catches its own errors, so hasreplace is set even if
						// some data fields failed to parse.
						parseClickRecommend(jsonObject);
						ad.hasreplace = true;
						LogUtils.i("toDownload ad.dl_url:" + ad.dl_url + ",ad.bundle:" + ad.bundle);
						if (listener != null) {
							Utils.runInMainThread(new Runnable() {
								@Override
								public void run() {
									listener.onReceive(ad.dl_url);
								}
							});

							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Utils.runInMainThread(new Runnable() {
							@Override
							public void run() {
								listener.onReceive(null);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						Utils.runInMainThread(new Runnable() {
							@Override
							public void run() {
								listener.onReceive(null);
							}
						});
					}
				}
			}).process();
		} else if (ad.soft_src != null && ad.soft_src.equals("guangdiantong")
				&& ad.clkurl != null && !ad.hasreplace) {
			// In this branch the arguments are copied onto ad first, then substituted into clkurl;
			// no timestamp or click type is added.
			ad.down_x = down_x;
			ad.down_y = down_y;
			ad.up_x = up_x;
			ad.up_y = up_y;
			String mUrl = ad.clkurl.replace("__REQ_WIDTH__", "" + ad.req_w)
					.replace("__REQ_HEIGHT__", "" + ad.req_h)
					.replace("__WIDTH__", "" + ad.w).replace("__HEIGHT__", "" + ad.h)
					.replace("__DOWN_X__", ad.down_x+"").replace("__DOWN_Y__", ad.down_y+"")
					.replace("__UP_X__", ad.up_x+"").replace("__UP_Y__", ad.up_y+"");
			LogUtils.i("mUrl " + mUrl);
			new RequestUrlProcessor(mUrl, new IHttpListener() {
				@Override
				public void onReceive(String result) {
					try {
						if (result == null) {
							Utils.runInMainThread(new Runnable() {
								@Override
								public void run() {
									listener.onReceive(null);
								}
							});
						} else {
							JSONObject jsonObject = new JSONObject(result);
							// ret 0 takes dstlink as the new dl_url and keeps clickid. A missing
							// key in data throws, and the catch below then reports null.
							if (jsonObject.getInt("ret") == 0) {
								JSONObject data = jsonObject.getJSONObject("data");
								String url = data.getString("dstlink");
								String clickid = data.getString("clickid");
								ad.dl_url = url;
								ad.clickid = clickid;
								ad.hasreplace = true;
								if (listener != null) {
									Utils.runInMainThread(new Runnable() {
										@Override
										public void run() {
											listener.onReceive(ad.dl_url);
										}
									});
								}
							} else {
								Utils.runInMainThread(new Runnable() {
									@Override
									public void run() {
										listener.onReceive(null);
									}
								});
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Utils.runInMainThread(new Runnable() {
							@Override
							public void run() {
								listener.onReceive(null);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						Utils.runInMainThread(new Runnable() {
							@Override
							public void run() {
								listener.onReceive(null);
							}
						});
					}
				}
			}).process();
		} else {
			// No request is made here: on the thread named "main" the listener gets dl_url at
			// once, otherwise the call is posted to the main thread.
			if ("main".equals(Thread.currentThread().getName())) {
				listener.onReceive(ad.dl_url);
			} else {
				Utils.runInMainThread(new Runnable() {
					@Override
					public void run() {
						listener.onReceive(ad.dl_url);
					}
				});
			}
		}
	}

	@Override
	public String getOpenWebUrl(int down_x, int down_y, int up_x, int up_y) {
		String url;
		// Performs the same substitution as the clkurl branch of getDownloadUrl but sends no
		// request and ignores hasreplace, so every call rebuilds the URL. For other sources clkurl
		// is returned unchanged and may be null.
		if (ad.soft_src != null && ad.soft_src.equals("guangdiantong") && ad.clkurl != null) {
			ad.down_x = down_x;
			ad.down_y = down_y;
			ad.up_x = up_x;
			ad.up_y = up_y;
			String mUrl = ad.clkurl.replace("__REQ_WIDTH__", "" + ad.req_w)
					.replace("__REQ_HEIGHT__", "" + ad.req_h)
					.replace("__WIDTH__", "" + ad.w).replace("__HEIGHT__", "" + ad.h)
					.replace("__DOWN_X__", ad.down_x+"").replace("__DOWN_Y__", ad.down_y+"")
					.replace("__UP_X__", ad.up_x+"").replace("__UP_Y__", ad.up_y+"");

			url = mUrl;
		} else {
			url = ad.clkurl;
		}
		return url;
	}

	@Override
	public void onJsAdClick(Context context) {
		WeakReference<Context> contextWeak;
		// A null context falls back to the application context from Utils.
		if (context != null) {
			contextWeak = new WeakReference<Context>(context);
		} else {
		 contextWeak = new WeakReference<Context>(Utils.getContext());
		}
		LogUtils.i("onJsAdClick ad.cl_type: " + ad.cl_type);
		AdController adController = new AdController(contextWeak);
		// cl_type 1 goes through the download click path; every other value goes through the plain
		// click path.
		if (ad.cl_type == 1) {
			adController.clickAdDownload(ad);
		} else {
			adController.clickAd(ad);
		}
	}

	@Override
	public void onDplWkUp() {
		LogUtils.i("onDplWkUp isAdDplWkUp:" + isAdDplWkUp + ",reportad:"
				+ this);
		// Group 6 is sent once per instance for a deeplink wake-up.
		if (!isAdDplWkUp) {
			LogUtils.i("send " + ad.getTracks(6));
			ReportTrackerManager.getInstance().reportTrack(ad.getTracks(6),
					ad.soft_src);

			isAdDplWkUp = true;
		}
	}

	@Override
	public void onActvTrack() {
		LogUtils.i("isAdActTrack:" + isAdActTrack + ",reportad:" + this);
		// Group 5 is sent once per instance for activation.
		if (!isAdActTrack) {
			LogUtils.i("send " + ad.getTracks(5));
			ReportTrackerManager.getInstance().reportTrack(ad.getTracks(5),
					ad.soft_src);

			isAdActTrack = true;
		}
	}

	/**
	 * Copies the fields present in the response's data object onto ad; absent keys leave the old
	 * values in place.
	 */
	private void parseClickRecommend(JSONObject result) {
		if (result.has("data")) {
			try {
				JSONObject data = result.getJSONObject("data");
				if (data.has("apk_url")) {
					ad.dl_url = data.getString("apk_url");
					LogUtils.i("parseClickRecommend apk_url:" + ad.dl_url);
				}
				if (data.has("package_name")) {
					ad.bundle = data.getString("package_name");
					LogUtils.i("parseClickRecommend bundle:" + ad.bundle);
				}
				if (data.has("dwnlst")) {
					JSONArray dwnlst = data.getJSONArray("dwnlst");
					ad.ad_dwnlst = dwnlst;
					LogUtils.i("parseClickRecommend ad_dwnlst:" + ad.ad_dwnlst.toString());
					// Keys 2, 3 and 4 here are the same numbers passed to getTracks for download
					// start, download complete and install, so the new lists replace the ones from
					// the original response.
					ad.trackerGroup.remove(2);
					ad.trackerGroup.put(2, AdManager.add2List(data, "dwnlst"));
				}
				if (data.has("dwnltrackers")) {
					JSONArray dwnltrackers = data.getJSONArray("dwnltrackers");
					ad.ad_dwnl = dwnltrackers;
					LogUtils.i("parseClickRecommend ad_dwnl:" + ad.ad_dwnl.toString());
					ad.trackerGroup.remove(3);
					ad.trackerGroup.put(3, AdManager.add2List(data, "dwnltrackers"));
				}
				if (data.has("intltrackers")) {
					JSONArray intltrackers = data.getJSONArray("intltrackers");
					ad.ad_intl = intltrackers;
					LogUtils.i("parseClickRecommend ad_intl:" + ad.ad_intl.toString());
					ad.trackerGroup.remove(4);
					ad.trackerGroup.put(4, AdManager.add2List(data, "intltrackers"));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void itemDownClick(Context context, int down_x, int down_y, int up_x, int up_y, AdDownLoadListener adDownLoadListener) {
		WeakReference<Context> contextWeak;
		if (context != null) {
			contextWeak = new WeakReference<Context>(context);
		} else {
			contextWeak = new WeakReference<Context>(Utils.getContext());
		}
		LogUtils.i("itemDownClick");
		AdController adController = new AdController(contextWeak);
		// Coordinates and the listener are stored on ad before the controller receives it.
		ad.down_x = down_x;
		ad.down_y = down_y;
		ad.up_x = up_x;
		ad.up_y = up_y;

		ad.adDownLoadListener = adDownLoadListener;
		adController.clickAd(ad);
	}

	@Override
	public void downloadClick(Context context, int down_x, int down_y, int up_x, int up_y, AdDownLoadListener adDownLoadListener) {
		WeakReference<Context> contextWeak;
		if (context != null) {
			contextWeak = new WeakReference<Context>(context);
		} else {
			contextWeak = new WeakReference<Context>(Utils.getContext());
		}
		LogUtils.i("itemDownClick");
		AdController adController = new AdController(contextWeak);
		// Same as itemDownClick except that it ends in clickAdDownload rather than clickAd.
		ad.down_x = down_x;
		ad.down_y = down_y;
		ad.up_x = up_x;
		ad.up_y = up_y;

		ad.adDownLoadListener = adDownLoadListener;
		adController.clickAdDownload(ad);
	}

	@Override
	public String getReqId() {
		return ad.request_id;
	}


	@TargetApi(23)
	private synchronized boolean isViewCovered(View view, float shieldRate) {
		String threadName = Thread.currentThread().getName();
		if (!"main".equals(threadName)) {
			return true;
		}
		try {
			LogUtils.i("view:" + view);
			// Clamps the rate into 0..1.
			if (shieldRate < 0) {
				shieldRate = 0;
			} else if (shieldRate > 1) {
				shieldRate = 1;
			}
			// Example: a 200x100 measured view gives an area of 20000.
			float adViewArea = view.getMeasuredHeight() * view.getMeasuredWidth();
			View currentView = view;

			Rect currentViewRect = new Rect();
			boolean onScreenVisible = currentView.getGlobalVisibleRect(currentViewRect);
			LogUtils.i("currentViewRect:" + currentViewRect.toShortString());
			LogUtils.i("adViewArea:" + adViewArea);
			LogUtils.i("onScreenVisible:" + onScreenVisible);
			if (!onScreenVisible) {
				return true;
			}

			float visibleArea = (currentViewRect.bottom - currentViewRect.top) * (currentViewRect.right - currentViewRect.left);
			// If only a 100x80 region is visible, rate is 8000 / 20000 = 0.4, which is below 0.5,
			// so the view counts as covered.
			float rate = visibleArea / (adViewArea);
			if (rate < shieldRate) {
				return true;
			}
			// Climbs ancestor by ancestor; at each level only children after the current one in
			// child order are checked.
			for (; currentView.getParent() instanceof ViewGroup; ) {
				ViewGroup currentParent = (ViewGroup) currentView.getParent(); // 得到父容器
				if (currentParent.getVisibility() != View.VISIBLE) {
					return true; // 被遮盖
				}
				int start = 0;
				// If currentView is not found, start ends at the child count and no sibling is
				// checked at this level.
				for (; start < currentParent.getChildCount(); start++) {
					if (currentParent.getChildAt(start) == currentView) {
						break;
					}
				}
				// 从当前视图索引的下一个视图开始判断层次结构中有视图在它前面，是否遮盖当前视图
				for (int i = start + 1; i < currentParent.getChildCount(); i++) {
					Rect viewRect = new Rect();
					// The overlap is always measured against the original view's visible
					// rectangle, not the ancestor being visited.
					view.getGlobalVisibleRect(viewRect);
					View otherView = currentParent.getChildAt(i);
					Rect otherViewRect = new Rect();
					otherView.getGlobalVisibleRect(otherViewRect);
					LogUtils.i("viewRect:" + viewRect.toShortString());
					LogUtils.i("otherViewRect:" + otherViewRect.toShortString());
					// Only visible siblings that have a background or are clickable count as
					// covering.
					if (otherView.getVisibility() == View.VISIBLE && Rect.intersects(viewRect, otherViewRect) && (otherView.getBackground() != null || otherView.isClickable())) {
						float area = 0;
						int left = Math.max(viewRect.left, otherViewRect.left);
						int top = Math.max(viewRect.top, otherViewRect.top);
						int right = Math.min(viewRect.right, otherViewRect.right);
						int bottom = Math.min(viewRect.bottom, otherViewRect.bottom);
						LogUtils.i("left:" + left + ",top:" + top + ",right:" + right + ",bottom:" + bottom);
						// Example: an overlap from (0,0) to (100,120) has area 12000, and 12000 /
						// 20000 = 0.6 > 0.5, so the view is covered.
						if (left < right && top < bottom) {
							area = (right - left) * (bottom - top);
						}
						float mixRate = area / (adViewArea);
						if (mixRate > shieldRate) {
							return true; // 被其他规定的可视面积x%的View遮盖
						}
					}
				}
				currentView = currentParent;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
