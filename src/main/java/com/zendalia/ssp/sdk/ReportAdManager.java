/*
 * Sends ad-event tracking requests. Each CommonChageAd callback (show, click, detail show,
 * download start, download complete, install, activate) maps to a report type, and the private
 * reportAd builds one URL for it and hands it to ReportAdUrlProcessor. Most types fill
 * placeholders in a query-string template under mHostUrl. Download completion instead AES-encrypts
 * a JSON body and targets mChargeHostUrl. The constructor picks both hosts from
 * Config.getNetEnvironment(), and setIsDebug can switch them for every later report from the same
 * instance.
 */
package com.zendalia.ssp.sdk;

import android.text.TextUtils;
import android.util.Log;

import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.report.track.ReportAdUrlProcessor;
import com.zendalia.ssp.base.core.request.ad.listener.IHttpListener;
import com.zendalia.ssp.base.core.sdk.CommonAd.CommonChageAd;
import com.zendalia.ssp.base.utils.CuidUtils;
import com.zendalia.ssp.base.utils.KeyUtil;
import com.zendalia.ssp.base.utils.LogUtils;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ReportAdManager implements CommonChageAd {

	/**
	 * Report types only select a branch in reportAd, so each value just has to be a distinct
	 * switch label.
	 */
	private final static int REPORT_TYPE_IMP = 0;
	private final static int REPORT_TYPE_CLICK = 1;
	private final static int REPORT_TYPE_DWNLST = 2;
	private final static int REPORT_TYPE_DWNL = 3;
	private final static int REPORT_TYPE_INTL = 4;
	private final static int REPORT_TYPE_EXPOSURE = 5;
	private final static int REPORT_TYPE_ACTV = 6;
	/**
	 * Evaluates to 2 + 5 = 7, which does not collide with types 0 to 6 above.
	 */
	private final static int REPORT_TYPE_CHARGE = REPORT_TYPE_DWNLST + 5;

	public static final int TYPE_KM = 1;
	public static final int TYPE_SD = 2;

	/**
	 * Base for the template reports, paired with mChargeHostUrl for the encrypted report. Both
	 * start at release and are reassigned by the constructor switch and by setIsDebug.
	 */
	private String mHostUrl;
	private String mChargeHostUrl;

	private static final String DSP_HOST_TEST = "http://dspapplog-test.example/dsprtd/report/";
	private static final String DSP_HOST_RELEASE = "http://dspapplog.example/dsprtd/report/";

	private static final String CHARGE_HOST_TEST = "http://dspdeveloperrtd-test.example/nfreport/v1.0/";
	private static final String CHARGE_HOST_RELEASE = "http://dspdeveloperrtd.example/nfreport/v1.0/";

	/**
	 * Volatile so the double-checked locking in getInstance hands other threads a fully
	 * constructed instance.
	 */
	private static volatile ReportAdManager mReportAdManager;

	/**
	 * The unsynchronized null check avoids locking once the instance exists. The second check
	 * inside the lock stops two threads that both saw null from creating two instances.
	 */
	public static ReportAdManager getInstance() {
		if (mReportAdManager == null) {
			synchronized (ReportAdManager.class) {
				if (mReportAdManager == null) {
					mReportAdManager = new ReportAdManager();
				}
			}
		}
		return mReportAdManager;
	}

	/**
	 * Public, so separate instances can exist beside the getInstance singleton, and each picks its
	 * hosts independently.
	 */
	public ReportAdManager() {
		mHostUrl = DSP_HOST_RELEASE;
		mChargeHostUrl = CHARGE_HOST_RELEASE;

		// DEBUG selects the test hosts and ONLINE the release ones. Any other environment keeps
		// the release defaults set just above.
		switch (Config.getNetEnvironment()) {
		case DEBUG:
			mHostUrl = DSP_HOST_TEST;
			mChargeHostUrl = CHARGE_HOST_TEST;
			break;
		case ONLINE:
			mHostUrl = DSP_HOST_RELEASE;
			mChargeHostUrl = CHARGE_HOST_RELEASE;
			break;
		default:
			break;
		}

	}

	/**
	 * Builds and fires one report. Template placeholders are filled with plain String.replace, and
	 * only the keyword is URL-encoded. Example: onAdClick with bundle "com.a", keyword "x y",
	 * seatId "s1", appId "a1" and type 2 yields mHostUrl + "click/1.gif?imei=" + the MD5 IMEI +
	 * "&package_name=com.a&keyword=x+y&bid_type=2&seat_id=s1&app_id=a1&version=" + the app
	 * version.
	 */
	private void reportAd(String bundle, String keyword, String seatId,
			String appId, int type, int reportType) {
		// An empty or null bundle, seatId or appId stops here before any request is made, and the
		// caller gets no signal beyond the log line.
		if (TextUtils.isEmpty(bundle) || TextUtils.isEmpty(seatId)
				|| TextUtils.isEmpty(appId)) {
			Log.e("ReportAdManager",
					"onAppStartDownload bundle/seatId/appId must be not empty");
			return;
		}

		// A null keyword becomes empty, so URLEncoder.encode and the JSON body both receive a
		// string.
		if (keyword == null) {
			keyword = "";
		}

		String hostUrl = "";
		switch (reportType) {
		case REPORT_TYPE_IMP:
			hostUrl = mHostUrl
					+ "imp/1.gif?imei=${IMEI}&package_name=${BUNDLE}&keyword=${KEYWORD}&bid_type=${TYPE}&seat_id=${SEATID}&app_id=${APPID}&version=${VERSION}";
			break;
		case REPORT_TYPE_CLICK:
			hostUrl = mHostUrl
					+ "click/1.gif?imei=${IMEI}&package_name=${BUNDLE}&keyword=${KEYWORD}&bid_type=${TYPE}&seat_id=${SEATID}&app_id=${APPID}&version=${VERSION}";
			break;
		case REPORT_TYPE_DWNLST:
			hostUrl = mHostUrl
					+ "dwnlst/1.gif?imei=${IMEI}&package_name=${BUNDLE}&keyword=${KEYWORD}&bid_type=${TYPE}&seat_id=${SEATID}&app_id=${APPID}&version=${VERSION}";
			break;
		case REPORT_TYPE_DWNL:
			hostUrl = mHostUrl
					+ "dwnl/1.gif?imei=${IMEI}&package_name=${BUNDLE}&keyword=${KEYWORD}&bid_type=${TYPE}&seat_id=${SEATID}&app_id=${APPID}&version=${VERSION}";
			break;
		case REPORT_TYPE_INTL:
			hostUrl = mHostUrl
					+ "intl/1.gif?imei=${IMEI}&package_name=${BUNDLE}&keyword=${KEYWORD}&bid_type=${TYPE}&seat_id=${SEATID}&app_id=${APPID}&version=${VERSION}";
			break;
		case REPORT_TYPE_EXPOSURE:
			hostUrl = mHostUrl
					+ "exposure/1.gif?imei=${IMEI}&package_name=${BUNDLE}&keyword=${KEYWORD}&bid_type=${TYPE}&seat_id=${SEATID}&app_id=${APPID}&version=${VERSION}";
			break;
		case REPORT_TYPE_ACTV:
			hostUrl = mHostUrl
					+ "actv/1.gif?imei=${IMEI}&package_name=${BUNDLE}&keyword=${KEYWORD}&bid_type=${TYPE}&seat_id=${SEATID}&app_id=${APPID}&version=${VERSION}";
			break;
		// The charge URL keeps a single %s, which String.format later fills with the encrypted
		// payload.
		case REPORT_TYPE_CHARGE:
			hostUrl = mChargeHostUrl + "dwnl?reqjson=%s"; 
			break;
		// An unknown reportType leaves hostUrl empty, so the replacements below produce an empty
		// URL.
		default:
			break;
		}

		String url = "";
		if(reportType != REPORT_TYPE_CHARGE) {
			try {
				url = hostUrl.replace("${BUNDLE}", bundle)
						.replace("${TYPE}", type + "")
						.replace("${SEATID}", seatId)
						.replace("${APPID}", appId)
						.replace("${VERSION}", Config.getAppVersion())
						.replace("${IMEI}", Config.getImeiMD5())
						.replace("${KEYWORD}", URLEncoder.encode(keyword, "UTF-8"));
			} catch (Exception e) {
				// Any exception is only printed. The url keeps its empty initial value and is
				// still passed to the processor below.
				e.printStackTrace();
			}
		} else {
			try {
				// Carries the same fields as the templates, but inside a JSON object, with the
				// keyword left unencoded.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("imei", Config.getImeiMD5());
				jsonObject.put("bundle", bundle);
				jsonObject.put("keyword", keyword);
				jsonObject.put("type", type);
				jsonObject.put("seatId", seatId);
				jsonObject.put("appId", appId);
				jsonObject.put("version", Config.getAppVersion());

				// The JSON text is AES-encrypted with CuidUtils.getCuid() as the key. It is then
				// URL-encoded because the ciphertext string becomes the reqjson query value.
				String jsonData = KeyUtil.encryptAES(CuidUtils.getCuid(), jsonObject.toString());
				// The cuid and SDK version are appended in clear after the encrypted payload, each
				// URL-encoded.
				url = String.format(hostUrl, URLEncoder.encode(jsonData, "UTF-8")) +
						"&cuid=" + URLEncoder.encode(Config.getCuid(), "utf-8") + 
						"&svr=" + URLEncoder.encode(Config.SDK_VERSION, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Fire-and-forget: the listener ignores whatever the request returns.
		new ReportAdUrlProcessor(url, new IHttpListener() {
			@Override
			public void onReceive(String data) {

			}
		}).process();
	}

	@Override
	public void onAppStartDownload(String bundle, String keyword,
			String seatId, String appId, int type) {
		LogUtils.i("onAppStartDownload");
		reportAd(bundle, keyword, seatId, appId, type, REPORT_TYPE_DWNLST);
	}

	@Override
	public void onAdShow(String bundle, String keyword, String seatId,
			String appId, int type) {
		LogUtils.i("onAdShow");
		reportAd(bundle, keyword, seatId, appId, type, REPORT_TYPE_IMP);
	}

	@Override
	public void onAdClick(String bundle, String keyword, String seatId,
			String appId, int type) {
		LogUtils.i("onAdClick");
		reportAd(bundle, keyword, seatId, appId, type, REPORT_TYPE_CLICK);
	}

	@Override
	public void onAdDetailShow(String bundle, String keyword, String seatId,
			String appId, int type) {
		LogUtils.i("onAdDetailShow");
		reportAd(bundle, keyword, seatId, appId, type, REPORT_TYPE_EXPOSURE);
	}

	@Override
	public void onAppDownloadComplete(String bundle, String keyword,
			String seatId, String appId, int type) {
		LogUtils.i("onAppDownloadComplete");
		// Download completion goes out as the encrypted charge report, not through the dwnl
		// template.
		reportAd(bundle, keyword, seatId, appId, type, REPORT_TYPE_CHARGE);
	}

	@Override
	public void onAppInstallComplete(String bundle, String keyword,
			String seatId, String appId, int type) {
		LogUtils.i("onAppInstallComplete");
		reportAd(bundle, keyword, seatId, appId, type, REPORT_TYPE_INTL);
	}

	@Override
	public void onActivate(String bundle, String keyword, String seatId,
			String appId, int type) {
		LogUtils.i("onActivate");
		reportAd(bundle, keyword, seatId, appId, type, REPORT_TYPE_ACTV);
	}

	/**
	 * Overrides the constructor's environment-based choice for all later reports of this instance.
	 * True selects the test hosts for both fields and false the release hosts.
	 */
	public void setIsDebug(boolean isDebug) {
		if (isDebug) {
			mHostUrl = DSP_HOST_TEST;
			mChargeHostUrl = CHARGE_HOST_TEST;
		} else {
			mHostUrl = DSP_HOST_RELEASE;
			mChargeHostUrl = CHARGE_HOST_RELEASE;
		}
	}

}
