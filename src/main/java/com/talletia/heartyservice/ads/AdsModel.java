package com.talletia.heartyservice.ads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.HSFileUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.privacy.AppUnlockActivity;
import com.talletia.heartyservice.privacy.PrivacyFacade;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AdsModel {
	private static final int ADS_SUCCESS = 0;
	private static final int ADS_FAIL = 1;

	public static long LAST_AD_TIME = 0;
	public static long LAST_JC_AD_TIME = 0;

	public static final String TAG = "HsAdsTag";
	private static final String UNVALID_IMSI = "460411418603056";
	private Activity mContext;
	private AdLoadCallback adLoadCallback;
	private List<AdItem> mItemList = new ArrayList<AdItem>();

	private boolean showAd = true;
	private AdEnum adEnum = AdEnum.YITONG;
	static List<AdItem> adList = new ArrayList<AdItem>();
	private String userAgent;
	private AdImageLoader adImageLoader;

	private static final List<String> drariNoAdModels = new ArrayList<String>() {

		{
			add("ZTE BA510");
			add("中兴BA601");
			add("中兴Blade A1");
			add("中兴小鲜3（全网通）");
			add("中兴BA610T");
			add("ZTE BA520");
		}
	};

	public AdsModel(Activity context) {
		this.mContext = context;
		if(StandardInterfaceUtils.isWifi() && PrivacyFacade.isEnableAd()){
			long tim = System.currentTimeMillis() - LAST_AD_TIME;
			if (tim > 30 * 1000) {
				try {
					userAgent = new WebView(this.mContext).getSettings()
							.getUserAgentString();
				} catch (Exception ex) {
					Log.i(TAG, "userAgent ex=" + ex.getMessage());
					userAgent = System.getProperty("http.agent");
				}
				showAd = true;
			} else {
				showAd = false;
				Log.i(TAG, "last time show is inner 30 secs! LAST_AD_TIME="
						+ LAST_AD_TIME + " JC=" + LAST_JC_AD_TIME);
			}
		}else{
			Log.i(TAG, "It's not wifi network or forbid ad, ignore ad");
			showAd = false;
		}
	}

	private void useDrariNoCache() {
		Log.i(TAG, "Use ad cache");
		AdItem item = adList.remove(0);
		mItemList.add(item);
		adEnum = AdEnum.DRARINO;
		LAST_AD_TIME = System.currentTimeMillis();
	}

	private void loadAdvertise(AdEnum adEnum) {
		Log.i(TAG, "get ad..." + adEnum.name());
		this.adEnum = adEnum;
		adList.clear();
		new Thread() {
			public void run() {
				Advertise adv;
				switch (AdsModel.this.adEnum) {
				case YITONG:
					adv = new YiTongAd(mContext);
					break;
				case DRARINO:
					adv = new DrariNoAd(mContext);
					break;
				default:
					adv = new YiTongAd(mContext);

				}
				adv.setUserAgent(userAgent);
				List<AdItem> list = adv.getNewAd();
				if (StringUtils.hasChildren(list)) {
					adList.addAll(0, list);
					AdItem item = adList.remove(0);
					mItemList.add(item);
					mHandler.sendEmptyMessage(ADS_SUCCESS);
				} else {
					if (AdsModel.this.adEnum != AdEnum.JC_INTER) {
						mHandler.sendEmptyMessage(ADS_FAIL);
					}
				}
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADS_SUCCESS:
				doWhileSuccee();
				Log.d(TAG, "handle ADS_SUCCESS");
				break;
			case ADS_FAIL:
				doWhileError();
				Log.d(TAG, "handle ADS_FAIL");
				break;
			default:
				break;
			}
		}
	};

	private void doWhileSuccee() {
		if (this.adLoadCallback != null) {
			this.adLoadCallback.onAdLoadSucceeded();
		}
	}

	private void doWhileError() {
		if (this.adLoadCallback != null) {
			this.adLoadCallback.onAdLoadFailed();
		}
	}

	public void setAdLoadCallback(AdLoadCallback adLoadCallback) {
		this.adLoadCallback = adLoadCallback;
	}

	public AdItem getAdItem() {
		return mItemList.isEmpty() ? null : mItemList.get(0);
	}

	public Object provideAdNative(AdItem adItem) {
		Object obj = null;
		switch (this.adEnum) {
		case YITONG:
		case DRARINO:
		case JC_INTER:
			obj = new Object();
			break;
		default:
			break;
		}

		return obj;
	}

	public void loadAdImage(AdItem adItem) {
		adImageLoader = new AdImageLoader(adItem);
		adImageLoader.execute();
	}

	public boolean isShowAd() {
		return showAd;
	}

	public void setShowAd(boolean showAd) {
		this.showAd = showAd;
	}

	public void reportAdImpression(View view, AdItem adItem) {
		Log.d(TAG, "ad reportAdImpression = " + this.adEnum);
		switch (this.adEnum) {
		case YITONG:
			report2Server(adItem.adNotify.impressionUrls, 0, false);
			AppUtils.doEventStatic("yitong_view", "yitong_view");
			break;
		case DRARINO:
			report2Server(adItem.adNotify.impressionUrls, 0,
					adItem.adNotify.impressionUrlHaveMacro);
			AppUtils.doEventStatic("op_view", "op_view");
			break;
		case JC_INTER:
			report2Server(adItem.adNotify.impressionUrls, 0, false);
			AppUtils.doEventStatic("jc_view", "jc_view");
			break;
		default:
			break;
		}
	}

	private void report2Server(final JSONArray urls, final int method_type,
			final boolean translateMacro) {
		if (urls == null || urls.length() <= 0) {
			return;
		}
		Log.d(TAG, "report2Server urls size=" + urls.length());
		new Thread() {
			public void run() {
				AdItem adItem = getAdItem();
				for (int i = 0; i < urls.length(); i++) {
					try {
						String url = urls.getString(i);
						if (translateMacro) {
							url = adItem.replaceUrl(url);
						}

						String result = "-1000";
						if (method_type == 0) {
							result = HttpUtils.getHttpJSON(url,
									userAgent);
						} else if (method_type == 1) {
							result = HttpUtils.postHttpJSON(url, "",
									userAgent);
						}

						if (!"-1000".equals(result)) {
							Log.d(TAG, "report success url result=" + result);
						} else {
							Log.d(TAG, "report failure url ");
						}
						sleep(10);
					} catch (JSONException ex1) {
						Log.e(TAG, "reportAdImpression ex1=" + ex1.getMessage());
					} catch (InterruptedException ex2) {
						Log.e(TAG, "reportAdImpression ex2=" + ex2.getMessage());
					}
				}
			}
		}.start();
	}

	public void reportAdClick(AppUnlockActivity ctx) {
		Log.d(TAG, "ad reportAdClick = " + this.adEnum);
		AdItem adItem = getAdItem();
		if (this.adEnum == AdEnum.JC_INTER && adItem.canHandleDeepLink()) {
			Intent intent = new Intent("android.intent.action.VIEW",
					Uri.parse(adItem.getDeepLinkUrl()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			ctx.handleWhileClicAd();
			reportAdClick(0);
		} else {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse(adItem.getLandingUrl()));
			intent.setPackage("com.ume.browser");
			try {
				ctx.startActivity(intent);
				ctx.handleWhileClicAd();
				reportAdClick(0);
			} catch (Exception ex) {
				Log.w(TAG, "ad click ex1=" + ex.getMessage());
				intent.setPackage("com.android.browser");
				try {
					ctx.startActivity(intent);
					ctx.handleWhileClicAd();
					reportAdClick(0);
				} catch (Exception ex1) {
					reportAdClick(0);
					Log.w(TAG, "ad click ex2=" + ex1.getMessage());
				}
			}
		}

	}

	private void reportAdClick(int method_type) {
		AdItem adItem = getAdItem();
		switch (this.adEnum) {
		case YITONG:
			report2Server(adItem.adNotify.clickUrls, method_type, false);
			AppUtils.doEventStatic("yitong_click", "yitong_click");
			break;
		case DRARINO:
			report2Server(adItem.adNotify.clickUrls, method_type,
					adItem.adNotify.clickUrlHaveMacro);
			AppUtils.doEventStatic("op_click", "op_click");
			break;
		case JC_INTER:
			report2Server(adItem.adNotify.clickUrls, method_type, false);
			if (adItem.canHandleDeepLink()) {
				report2Server(adItem.adNotify.deepLinkUrls, method_type, false);
			}

			AppUtils.doEventStatic("jc_click", "jc_click");
			break;
		default:
			break;
		}
	}

	public void unbindAd(View view) {
		Log.d(TAG, "ad unbindAd");
		adImageLoader.cancel(true);
		switch (this.adEnum) {
		default:
			break;
		}

	}

	class AdImageLoader extends AsyncTask {

		private AdItem mAdItem;

		public AdImageLoader(AdItem adItem) {
			mAdItem = adItem;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return HSFileUtils.loadHttpBitmap(mAdItem.getImageUrl());
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			Bitmap bitmap = (result == null) ? null : (Bitmap) result;
			mAdItem.imageIcon = bitmap;
			if (adLoadCallback != null) {
				adLoadCallback.onAdLoadImage(bitmap);
			}
		}
	}

}
