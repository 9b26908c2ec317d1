/*
 * Singleton that caches one ad and the ad configuration in local SQLite tables, and builds and
 * sends the URLs used to request DSP ads and report their events. A JSON ad goes through parserAd
 * into an Ad; when parserAd is called with isGetConfig true and the ad is cacheable or of the
 * LOCKAD type, the JSON is written to ad_cache, and getAd later reads it back and re-parses it
 * with isGetConfig false so that it is not written again. getAdConfig fetches report and slot
 * settings, keeps the report settings as a single report_config row plus the in-memory
 * mAdReportConfigInfo, and keeps the slot settings as ad_config rows keyed by slot id.
 * getmAdReportConfigInfo, getRequestAdUrl and reportTTAdImp all fill mAdReportConfigInfo from the
 * database on first use. Every database method takes the DatabaseManager.class lock and calls
 * closeDatabase in a finally block.
 */
package com.zendalia.ssp.base.core.request.ad;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.common.ParameterInfoProducer;
import com.zendalia.ssp.base.core.frame.listeners.AdStateChangListener;
import com.zendalia.ssp.base.core.report.db.DatabaseManager;
import com.zendalia.ssp.base.core.report.error.ErrorInfo;
import com.zendalia.ssp.base.core.report.track.ReportAdUrlProcessor;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.core.request.ad.bean.AdParameter;
import com.zendalia.ssp.base.core.request.ad.bean.AdRequest;
import com.zendalia.ssp.base.core.request.ad.listener.IHttpListener;
import com.zendalia.ssp.base.core.sdk.AdReportConfigInfo;
import com.zendalia.ssp.base.core.sdk.AdSlotConfigInfo;
import com.zendalia.ssp.base.utils.CuidUtils;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.KeyUtil;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestAdManager {

	private static RequestAdManager mInstance ;

	public long mCheckTime = 0;
	public long requestTime = 0;
	public int mNetType = 2;

	private DatabaseManager mDbManager;
	/**
	 * Used by insOrUpSlotConfig together with the UPDATE below; it picks one of the two by first
	 * looking for an existing row for the slot id.
	 */
	public static final String 	SLOT_CONFIG_INSERT = "INSERT INTO ad_config(slot_id,config,request_time) VALUES ( ?,?,? ) ";
	public static final String 	SLOT_CONFIG_UPDATE = "UPDATE ad_config SET config = ?,request_time = ? WHERE slot_id = ?";
	
	/**
	 * REPLACE with a fixed _id of 1 keeps report_config to a single row that is overwritten on
	 * each write.
	 */
	public static final String REPORT_CONFIG_UPDATE = "REPLACE INTO report_config(config,request_time,_id) VALUES ( ?,?,? ) ";
	/**
	 * Also used as the config column name when reading ad_config in getAdSlotidConfig.
	 */
	public static final String COLUMN_REPORT_CONFIG = "config";

	/**
	 * Same single-row pattern as report_config: each cached ad overwrites row _id 1 of ad_cache.
	 */
	public static final String FLOATING_CONFIG_UPDATE = "REPLACE INTO ad_cache(ad_cache,request_time,_id) VALUES ( ?,?,? ) ";
	public static final String REQUEST_TIME = "request_time";
	public static final String COLUMN_LOCK_AD_CACHE = "ad_cache";

	public static final String AD_SLOTID = "slot_id";

	public static final String SP_REQUEST_INTERVAL = "sp_request_interval";
	public static final String SP_REQUEST_ID = "sp_request_id";


	/**
	 * In-memory copy of the cached ad: set by setAd, filled lazily from ad_cache by getAd, and
	 * cleared by deleteAd.
	 */
	private Ad mLockScreenAd;
	/**
	 * Report URL templates and the request base URL; null until getAdConfig succeeds or a lazy
	 * load from report_config parses.
	 */
	private AdReportConfigInfo mAdReportConfigInfo ;

	//-----------------------------------------------------------------------------------------------------
	// 广告请求控制模块
	private RequestAdManager() {
		// Every database method below goes through this shared DatabaseManager, which hands out
		// the database with openDatabase and takes it back with closeDatabase.
		mDbManager = DatabaseManager.getInstance();
	}

	/**
	 * 单例获取
	 * @return 获取对象
	 */
	public static synchronized RequestAdManager getInstance() {
		// The method is synchronized, so two threads calling it at once cannot build two
		// instances.
		if (mInstance == null) {
			mInstance = new RequestAdManager();
		}
		return mInstance;
	}

	/**
	 * Each call builds a fresh RequestAdProcessor and runs it; this class keeps no state for the
	 * request.
	 */
	public void requestAd(AdParameter mAdParameter , ErrorInfo mErrorInfo , AdStateChangListener mAmsCl) {
		// 开始进行广告请求逻辑
		RequestAdProcessor adProcessor = new RequestAdProcessor(mAdParameter, mErrorInfo, mAmsCl);
		adProcessor.process();
	}

	/**
	 * Returns the ad_cache column of the first ad_cache row, or "" when the table is empty or the
	 * query throws.
	 */
	private String getConfig(){
		String config = "";
		// The lock is the same class object used by every other database method here, so reads and
		// writes on the shared database do not interleave.
		synchronized (DatabaseManager.class) {
			Cursor cursor = null;
			try {
				SQLiteDatabase db = mDbManager.openDatabase();
				cursor = db.query("ad_cache", new String[]{
						"_id",
						REQUEST_TIME,
						COLUMN_LOCK_AD_CACHE}, null,
						null,
						null,
						null,
						null);
				if (cursor.moveToFirst()) {
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					String time =cursor.getString(cursor.getColumnIndex(REQUEST_TIME));
					config = cursor.getString(cursor.getColumnIndex("ad_cache"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				// The cursor is closed before the database is handed back.
				FileUtils.close(cursor);
				mDbManager.closeDatabase();
			}
		}
		return config;
	}
	/**
	 * Stores the given JSON text as the one cached ad, stamped with the current time in
	 * milliseconds; failures are only printed.
	 */
	public void insertOrUpdate(String config){
		synchronized (DatabaseManager.class) {
			try {
				LogUtils.i("insertOrUpdate config:" + config);
				SQLiteDatabase db = mDbManager.openDatabase();
				db.execSQL(FLOATING_CONFIG_UPDATE, new Object[]{config,System.currentTimeMillis(),1});
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				mDbManager.closeDatabase();
			}
		}
	}

	/**
	 * Clearing mLockScreenAd makes the next getAd read the now empty table and return null instead
	 * of a stale ad; if the delete throws, the memory copy is kept.
	 */
	public void deleteAd() {
		synchronized (DatabaseManager.class) {
			try {
				SQLiteDatabase db = mDbManager.openDatabase();
				db.delete("ad_cache", null, null);
				mLockScreenAd = null;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mDbManager.closeDatabase();
			}
		}
	}

	/**
	 * Keys read with a plain getter (adslot_id, ad_type, interaction_type, w, h, creative_type,
	 * clkurl and the payload of the chosen creative type) throw JSONException out of this method
	 * when they are missing; keys checked with has() are optional.
	 */
	public Ad parserAd(JSONObject object , boolean isGetConfig) throws JSONException {
		Ad lockScreenAd = new Ad();

		lockScreenAd.adSlotId = object.getString("adslot_id");
		lockScreenAd.setAdType(object.getInt("ad_type"));
		lockScreenAd.setInteractionType(object.getInt("interaction_type"));

		lockScreenAd.w = object.getInt("w");
		lockScreenAd.h = object.getInt("h");

		lockScreenAd.trackerGroup = new SparseArray<String[]>();

		// lg and lgsrc share one try block, so when lg is missing lgsrc is not read either; only a
		// warning is logged.
		try {
			lockScreenAd.lg = object.getInt("lg");
			lockScreenAd.lgsrc = object.getString("lgsrc");
		}catch (JSONException e){
			LogUtils.w("lg or lgsrc is null");
		}

		// Read in order, so a missing rqto also skips rdto and ctop, while a missing ctop keeps
		// the two values already set.
		try {
			lockScreenAd.setRqto(object.getInt("rqto"));
			lockScreenAd.setRdto(object.getInt("rdto"));
			lockScreenAd.setCtop(object.getInt("ctop"));
		}catch (JSONException e){
			LogUtils.w("rqto or rdto or ctop is null");
		}

		lockScreenAd.creative_type = object.getInt("creative_type");
		// Only creative types 2, 3, 5, 6 and 101 fill a payload; any other value leaves every
		// payload field unset without an error.
		switch (lockScreenAd.creative_type) {
			case 2: // 图片
				lockScreenAd.imgurl = object.getString("imgurl");
				break;
			case 3: // 混合
				// Every mix field is required, so one missing key aborts the whole parse.
				JSONObject json_mix = object.getJSONObject("mix");
				Ad.Mix mix = new Ad.Mix();
				lockScreenAd.mix = mix;
				mix.title = json_mix.getString("title");
				mix.sub_title = json_mix.getString("sub_title");
				mix.imgurl = json_mix.getString("imgurl");
				mix.acimgurl = json_mix.getString("acimgurl");
				mix.bg_color = json_mix.getString("bg_color");
				mix.text_color = json_mix.getString("text_color");

				break;
			case 5: // 原生
				JSONObject json_nativ = object.getJSONObject("nativ");
				Ad.Native nativ = new Ad.Native();
				lockScreenAd.nativ = nativ;
				nativ.type = json_nativ.getInt("type");
				nativ.title = json_nativ.getString("title");
				nativ.sub_title = json_nativ.getString("sub_title");
				// add2List gives null when imgurl is absent or is not an array, so nativ.imgurl
				// may be null.
				nativ.imgurl = add2List(json_nativ, "imgurl");
				nativ.source = json_nativ.getString("source");

				break;
			case 6: // 视频
				// Unlike the other types, video ads need nothing: every field is guarded and any
				// exception in the video block is printed and swallowed.
				if (object.has("imgurl")){
					lockScreenAd.imgurl = object.getString("imgurl");
				}
				try {
					// If the video object is missing, the exception fires before the assignment
					// below and lockScreenAd.video stays unset.
					JSONObject json_video = object.getJSONObject("video");
					Ad.Video video = new Ad.Video();
					lockScreenAd.video = video;
					if (json_video.has("title")) {
						video.title = json_video.getString("title");
					}
					if (json_video.has("sub_title")) {
						video.sub_title = json_video.getString("sub_title");
					}
					if (json_video.has("source")) {
						video.source = json_video.getString("source");
					}
					if (json_video.has("duration")) {
						video.duration = json_video.getInt("duration");
					}
					if (json_video.has("format")) {
						video.format = json_video.getString("format");
					}
					if (json_video.has("videoImg")) {
						video.videoImg = json_video.getString("videoImg");
					}
					if (json_video.has("videoMD5")) {
						video.videoMD5 = json_video.getString("videoMD5");
					}
				}catch (Exception e){
					e.printStackTrace();
				}

				break;
			case 101: // 百搜
				Ad.Search search = new Ad.Search();
				// The search object and its type, title, sub_title and source keys are required.
				JSONObject json_search = object.getJSONObject("search");
				lockScreenAd.search = search;
				search.type = json_search.getInt("type");
				search.title = json_search.getString("title");
				search.sub_title = json_search.getString("sub_title");
				search.imgurl = add2List(json_search, "imgurl");
				search.source = json_search.getString("source");

				break;
		}

		// 可点击区域
		lockScreenAd.clkurl = object.getString("clkurl");
		// Only the first URL of the imperrors array is kept.
		if (object.has("imperrors")){
			String[] array = add2List(object,"imperrors");
			if (array != null && array.length > 0) {
				lockScreenAd.imperrors = array[0];
				LogUtils.i("ad.imperrors:" + lockScreenAd.imperrors);
			}
		}
		if (object.has("imgmd5")){
			lockScreenAd.imgmd5 = object.getString("imgmd5");
		}
		if (object.has("dl_type")){
			lockScreenAd.dl_type = object.getInt("dl_type");
		}
		if (object.has("app_name")){
			lockScreenAd.app_name = object.getString("app_name");
		}
		if (object.has("dl_url")){
			lockScreenAd.dl_url = object.getString("dl_url");
		}
		if (object.has("campaign_id")){
			lockScreenAd.campaign_id = object.getString("campaign_id");
		}
		if (object.has("soft_src")){
			lockScreenAd.soft_src = object.getString("soft_src");
		}
		if (object.has("is_activate")){
			lockScreenAd.is_activate = object.getInt("is_activate");
		}
		if (object.has("ad_identify")){
			lockScreenAd.ad_identify = object.getInt("ad_identify");
		}
		if (object.has("is_brand_promotion")){
			lockScreenAd.is_brand_pormotion = object.getInt("is_brand_promotion");
		}
		if (object.has("is_cache")){
			lockScreenAd.is_cache = object.getInt("is_cache");
		}
		if (object.has("cache_time")){
			// The value is multiplied by 1000, so a cache_time of 3600 is stored as 3600000.
			lockScreenAd.cache_time = object.getLong("cache_time") * 1000;
		}
		if (object.has("end_time")){
			lockScreenAd.end_time = object.getLong("end_time") * 1000;
		}
		// reqtime is read only on the re-parse from the cache in getAd, where it holds the time
		// written by the caching step at the end of this method.
		if (object.has("reqtime") && !isGetConfig){
			lockScreenAd.req_time = object.getLong("reqtime");
		}
		if (object.has("click_id")){
			lockScreenAd.clickid = object.getString("click_id");
		}
		if (object.has("hasreplace")){
			lockScreenAd.hasreplace = object.getBoolean("hasreplace");
		}
		if (object.has("ad_source")){
			lockScreenAd.ad_source = object.getString("ad_source");
		}
		// Any failure while reading convert is printed and ignored, so recommend_url and
		// recommend_type can stay unset.
		try {
			if (object.has("convert")) {
				JSONObject convert = object.getJSONObject("convert");
				LogUtils.i("parserAd convert:" + convert.toString());
				if (convert != null && convert.has("url")) {
					lockScreenAd.recommend_url = convert.getString("url");
				}
				if (convert != null && convert.has("type")) {
					lockScreenAd.recommend_type = convert.getInt("type");
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		/**
		 * 相关统计链接
		 */
		// 曝光
		lockScreenAd.trackerGroup.put(0, add2List(object, "imptrackers"));
		// Keys 0, 1, 3, 4, 5 and 7 match the type codes reportTTAdImp accepts, and each
		// interaction type adds the keys it needs.
		switch (lockScreenAd.interaction_type) {
			case 1:
			case 3:
				// 点击
				lockScreenAd.trackerGroup.put(1, add2List(object, "clktrackers"));
				lockScreenAd.trackerGroup.put(7, add2List(object, "exposuretrackers"));
				break;
			// Type 2 adds the download, download-complete, install and activation trackers, and
			// the bundle key is required here.
			case 2:
				// 点击
				lockScreenAd.trackerGroup.put(1, add2List(object, "clktrackers"));
				// 下载
				lockScreenAd.bundle = object.getString("bundle");

				lockScreenAd.trackerGroup.put(2, add2List(object, "dwnlst"));
				// 下载完成
				lockScreenAd.trackerGroup.put(3, add2List(object, "dwnltrackers"));

				// 安装
				lockScreenAd.trackerGroup.put(4, add2List(object, "intltrackers"));
				// 激活
				lockScreenAd.trackerGroup.put(5, add2List(object, "actvtrackers"));
				lockScreenAd.trackerGroup.put(7, add2List(object, "exposuretrackers"));

				break;

			// Type 4 adds the same set as type 2 plus key 6 from dplkwkup.
			case 4:
				// 点击
				lockScreenAd.trackerGroup.put(1, add2List(object, "clktrackers"));

				// 下载
				lockScreenAd.bundle = object.getString("bundle");

				lockScreenAd.trackerGroup.put(2, add2List(object, "dwnlst"));
				// 下载完成
				lockScreenAd.trackerGroup.put(3, add2List(object, "dwnltrackers"));
				// 安装
				lockScreenAd.trackerGroup.put(4, add2List(object, "intltrackers"));
				// 激活
				lockScreenAd.trackerGroup.put(5, add2List(object, "actvtrackers"));
				// 唤醒
				lockScreenAd.trackerGroup.put(6, add2List(object, "dplkwkup"));
				lockScreenAd.trackerGroup.put(7, add2List(object, "exposuretrackers"));
				break;
		}
		// Only ads with is_cache equal to 1 or of the LOCKAD type are cached, and only on the
		// isGetConfig path.
		if (lockScreenAd.is_cache == 1 || ConstantPool.AdType.LOCKAD.getType() == lockScreenAd.ad_type) {
			if (isGetConfig) {
				LogUtils.i("ad.is_cache:" + lockScreenAd.is_cache + ",ad.ad_type:" + lockScreenAd.ad_type);
				object.put("reqtime", System.currentTimeMillis());
				RequestAdManager.getInstance().insertOrUpdate(object.toString());
			}
		}
		return lockScreenAd;
	}

	/**
	 * Copies a JSON array of strings into a String[]; a missing or non-array key gives null, while
	 * an empty array gives a zero-length array.
	 */
	private String[] add2List(JSONObject obj, String key) {
		String[] strArray = null;
		try {
			JSONArray JsonArray = obj.getJSONArray(key);
			int len = JsonArray.length();
			strArray = new String[len];
			for (int i = 0; i < len; i++) {
				strArray[i] = (String) JsonArray.opt(i);
			}
		} catch (JSONException e) {
			strArray = null;
		}
		return strArray;
	}

	/**
	 * Lazy load: when nothing is cached, or parsing the stored text fails, null is returned and
	 * the next call reads the database again.
	 */
	public Ad getAd(){
		if (mLockScreenAd == null){
			String content = getConfig();
			if (TextUtils.isEmpty(content)){
				return null;
			}else {
				LogUtils.e("---getAd config:" + content);
				try {
					JSONObject object = new JSONObject(content);
					// Passing false stops parserAd from writing the same ad back to ad_cache, and
					// lets it restore req_time from the stored reqtime.
					mLockScreenAd = parserAd(object, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return mLockScreenAd;
	}
	/**
	 * Only replaces the memory copy; ad_cache in the database is not changed.
	 */
	public void setAd(Ad ad){
		mLockScreenAd = ad;
	}

	/**
	 * 获取广告上报配置信息和广告位配置信息
	 */
	public void getAdConfig(final String slotid , final String packagename){
		// The callback runs when RequestAdConfigProcessor delivers the server's response text.
		RequestAdConfigProcessor processor = new RequestAdConfigProcessor(new IHttpListener() {
			@Override
			public void onReceive(String result) {
				LogUtils.i("getAdConfig result:" + result);
				// An empty response is taken as "no config" and removes any stored row for the
				// slot id that was asked for.
				if (TextUtils.isEmpty(result)){
					delConfigbyId(slotid);
					return ;
				}
				try {
					JSONObject rootjs = new JSONObject(result);
					if(rootjs != null) {
						// rootjs cannot be null here, so parserAdReportConfig returns an object,
						// and its getJsonString output is what lazy loads later re-parse.
						AdReportConfigInfo configInfo = parserAdReportConfig(rootjs);
						insOrUpAdConfig(configInfo.getJsonString());
						mAdReportConfigInfo = configInfo;

						if(rootjs.has("adslotSdkInfoVOS")){
							JSONArray slotlist = rootjs.getJSONArray("adslotSdkInfoVOS");
							LogUtils.i("requestTTAdConfig onReceive jsonArray:" + slotlist.toString());
							if(slotlist != null && slotlist.length() > 0){
								// Only the first entry of adslotSdkInfoVOS is used; any further
								// entries are ignored.
								JSONObject rootobj = slotlist.optJSONObject(0);
								if(rootobj != null) {
									AdSlotConfigInfo slotConfigInfo = parserAdSlotConfig(rootobj);
									String tempslotid = slotid;
									// The row is stored under the adslotId sent by the server when
									// there is one, and under the requested slotid otherwise,
									// while the delete branches always use the requested slotid.
									if (slotConfigInfo != null && !TextUtils.isEmpty(slotConfigInfo.adslotId)){
										tempslotid = slotConfigInfo.adslotId;
									}
									// The raw JSON of the entry is stored, not the parsed object,
									// so getAdSlotidConfig re-parses it on each read.
									String opt = rootobj.toString();
									LogUtils.i("requestTTAdConfig onReceive slotid:" + tempslotid + ", opt:" + opt);
									insOrUpSlotConfig(tempslotid , opt);
								}
							}else{
								delConfigbyId(slotid);
							}
						}else{
							delConfigbyId(slotid);
						}
					}
				}catch (Exception e){
					// An exception after the report config has been saved leaves that save in
					// place and leaves the slot row untouched.
					e.printStackTrace();
				}

			}
		},slotid,packagename);
		processor.process();
	}

	/**
	 * Returns null only for null input; each key is optional, and a getter that throws stops the
	 * remaining keys but still returns the partly filled object.
	 */
	public AdReportConfigInfo parserAdReportConfig(JSONObject jsonObject){
		AdReportConfigInfo reportConfigInfo = new AdReportConfigInfo();
		if (jsonObject == null){
			reportConfigInfo = null;
			return reportConfigInfo;
		}else{
			try{
				if (jsonObject.has("actvTrackers")){
					reportConfigInfo.actvTrackers = jsonObject.getString("actvTrackers");
				}
				if (jsonObject.has("clkTrackers")){
					reportConfigInfo.clkTrackers = jsonObject.getString("clkTrackers");
				}
				if (jsonObject.has("dwnlTrackers")){
					reportConfigInfo.dwnlTrackers = jsonObject.getString("dwnlTrackers");
				}
				if (jsonObject.has("exposureTrackers")){
					reportConfigInfo.exposureTrackers = jsonObject.getString("exposureTrackers");
				}
				if (jsonObject.has("impTrackers")){
					reportConfigInfo.impTrackers = jsonObject.getString("impTrackers");
				}
				if (jsonObject.has("intlTrackers")){
					reportConfigInfo.intlTrackers = jsonObject.getString("intlTrackers");
				}
				if (jsonObject.has("request")){
					reportConfigInfo.request = jsonObject.getString("request");
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return reportConfigInfo;
	}
	/**
	 * Same pattern as parserAdReportConfig: null input gives null, and a failed getter leaves a
	 * partly filled object.
	 */
	public AdSlotConfigInfo parserAdSlotConfig(JSONObject jsonObject){
		AdSlotConfigInfo adSlotConfigInfo = new AdSlotConfigInfo();
		if (jsonObject == null){
			adSlotConfigInfo = null;
			return adSlotConfigInfo;
		}else{
			try{
				if (jsonObject.has("adslotId")){
					adSlotConfigInfo.adslotId = jsonObject.getString("adslotId");
				}
				if (jsonObject.has("dspAdslotId")){
					adSlotConfigInfo.dspAdslotId = jsonObject.getString("dspAdslotId");
				}
				if (jsonObject.has("adType")){
					adSlotConfigInfo.adType = jsonObject.getString("adType");
				}
				if (jsonObject.has("width")){
					adSlotConfigInfo.width = jsonObject.getString("width");
				}
				if (jsonObject.has("height")){
					adSlotConfigInfo.height = jsonObject.getString("height");
				}
				if (jsonObject.has("dspAdType")){
					adSlotConfigInfo.dspAdType = jsonObject.getInt("dspAdType");
				}
				if (jsonObject.has("dspName")){
					adSlotConfigInfo.dspName = jsonObject.getString("dspName");
				}
				if (jsonObject.has("sdkSource")){
					adSlotConfigInfo.sdkSource = jsonObject.getInt("sdkSource");
				}
				if (jsonObject.has("sdkEndTime")){
					adSlotConfigInfo.sdkEndTime = jsonObject.getLong("sdkEndTime");
				}
				if (jsonObject.has("sdkStartTime")){
					adSlotConfigInfo.sdkStartTime = jsonObject.getLong("sdkStartTime");
				}
				if (jsonObject.has("dspAppId")){
					adSlotConfigInfo.dspAppId = jsonObject.getString("dspAppId");
				}
				if (jsonObject.has("appId")){
					adSlotConfigInfo.appId = jsonObject.getString("appId");
				}
				if (jsonObject.has("dspId")){
					adSlotConfigInfo.dspId = jsonObject.getString("dspId");
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return adSlotConfigInfo;
	}
	/**
	 * Empty text is skipped, so an empty report config never overwrites the stored row.
	 */
	public void insOrUpAdConfig(String config){
		LogUtils.i("insOrUpAdConfig config:" + config);
		if (!TextUtils.isEmpty(config)){
			synchronized (DatabaseManager.class) {
				try {
					SQLiteDatabase db = mDbManager.openDatabase();
					db.execSQL(REPORT_CONFIG_UPDATE, new Object[]{config, System.currentTimeMillis(), 1});
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mDbManager.closeDatabase();
				}
			}
		}
	}
	/**
	 * Nothing happens unless both slot id and config are non-empty.
	 */
	public void insOrUpSlotConfig(String slotid , String config){
		LogUtils.i("insOrUpAdConfig slotid:" + slotid + ", config:" + config);
		if (!TextUtils.isEmpty(config) && !TextUtils.isEmpty(slotid)){
			// A row whose stored JSON fails to parse reads as null here, so the insert path is
			// taken for it.
			AdSlotConfigInfo configInfo = getAdSlotidConfig(slotid);
			if (configInfo != null){
				updateSlotConfig(slotid ,config);
			}else{
				insertSlotConfig(slotid ,config);
			}
		}
	}
	/**
	 * An empty slot id only logs, and the database is then never opened.
	 */
	public void delConfigbyId(String slotid) {
		synchronized (DatabaseManager.class) {
			SQLiteDatabase db = null;
			try {
				if (TextUtils.isEmpty(slotid)) {
					LogUtils.i("deletebyId slotid为空");
				} else {
					db = mDbManager.openDatabase();
					db.delete("ad_config", "slot_id =?", new String[]{slotid});
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// closeDatabase is called only when openDatabase ran, keeping the open and close
				// calls paired.
				if (db != null){
					mDbManager.closeDatabase();
				}
			}
		}
	}
	public void insertSlotConfig(String slotid , String config){
		LogUtils.i("insertSlotConfig slotid:" + slotid + ", config:" + config);
		synchronized (DatabaseManager.class) {
			try {
				SQLiteDatabase db = mDbManager.openDatabase();
				// Columns are bound in the order slot_id, config, request_time.
				db.execSQL(SLOT_CONFIG_INSERT, new Object[]{slotid,config,System.currentTimeMillis()});
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				mDbManager.closeDatabase();
			}
		}
	}

	public void updateSlotConfig(String slotid , String config){
		LogUtils.i("updateSlotConfig slotid:" + slotid + ", config:" + config);
		synchronized (DatabaseManager.class) {
			try {
				SQLiteDatabase db = mDbManager.openDatabase();
				// The bind order follows the UPDATE: config, then the time, then the slot_id of
				// the WHERE clause.
				db.execSQL(SLOT_CONFIG_UPDATE, new Object[]{config,System.currentTimeMillis(),slotid});
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				mDbManager.closeDatabase();
			}
		}
	}

	/**
	 * When report_config is empty, getAdReportConfig returns "" and new JSONObject("") throws, so
	 * the field stays null and the load is tried again on the next call.
	 */
	public AdReportConfigInfo getmAdReportConfigInfo() {
		if (mAdReportConfigInfo == null){
			String content = getAdReportConfig();
			try{
				JSONObject jsonObject = new JSONObject(content);
				this.mAdReportConfigInfo = parserAdReportConfig(jsonObject);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return mAdReportConfigInfo;
	}
	/**
	 * Returns the config column of the first report_config row, or "" when there is none or the
	 * query fails.
	 */
	public String getAdReportConfig(){
		String config = "";
		synchronized (DatabaseManager.class) {
			Cursor cursor = null;
			try {
				SQLiteDatabase db = mDbManager.openDatabase();
				cursor = db.query("report_config", new String[]{
						"_id",
						REQUEST_TIME,
						COLUMN_REPORT_CONFIG}, null,
						null,
						null,
						null,
						null);
				if (cursor.moveToFirst()) {
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					String time =cursor.getString(cursor.getColumnIndex(REQUEST_TIME));
					config = cursor.getString(cursor.getColumnIndex(COLUMN_REPORT_CONFIG));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				FileUtils.close(cursor);
				mDbManager.closeDatabase();
			}
		}
		return config;
	}
	/**
	 * Returns null when no row exists for the slot id, when reading fails, or when the stored text
	 * is not valid JSON.
	 */
	public AdSlotConfigInfo getAdSlotidConfig(String slotId){
		AdSlotConfigInfo slotConfigInfo = null;
		synchronized (DatabaseManager.class) {
			Cursor cursor = null;
			try {
				SQLiteDatabase db = mDbManager.openDatabase();
				cursor = db.query("ad_config", new String[]{
						"_id",
						REQUEST_TIME,
						COLUMN_REPORT_CONFIG,
						AD_SLOTID}, "slot_id = ?",
						new String[]{slotId},
						null,
						null,
						null);
				if (cursor.moveToFirst()) {
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					String time =cursor.getString(cursor.getColumnIndex(REQUEST_TIME));
					String SlotidConfig = cursor.getString(cursor.getColumnIndex(COLUMN_REPORT_CONFIG));
					LogUtils.i("getAdSlotidConfig slotId:" + slotId + ", adSlotConfig:" + SlotidConfig);
					JSONObject jsonObject = new JSONObject(SlotidConfig);
					slotConfigInfo = parserAdSlotConfig(jsonObject);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				FileUtils.close(cursor);
				mDbManager.closeDatabase();
			}
		}
		return slotConfigInfo;
	}

	/**
	 * Sends the ad request built by getRequestAdUrl and ignores the response; nothing is sent when
	 * the URL is empty.
	 */
	public void sendReqTTAd(AdSlotConfigInfo adslotInfo , ConstantPool.AdType type ,String apkpkg , int is_download){
		final String url = getRequestAdUrl(adslotInfo , type ,apkpkg , is_download);
		LogUtils.i("sendReqTTAd url:" + url);
		if (!TextUtils.isEmpty(url)){
			ReportAdUrlProcessor adUrlProcessor = new ReportAdUrlProcessor(url, new IHttpListener() {
				@Override
				public void onReceive(String result) {
				}
			});
			adUrlProcessor.process();
		}
	}

	/**
	 * Returns "" when no report config can be loaded, when adslotInfo is null, or when any step of
	 * the build throws.
	 */
	public String getRequestAdUrl(AdSlotConfigInfo adslotInfo , ConstantPool.AdType type ,String apkpkg , int is_download){
		if (mAdReportConfigInfo == null){
			String content = getAdReportConfig();
			try{
				JSONObject jsonObject = new JSONObject(content);
				this.mAdReportConfigInfo = parserAdReportConfig(jsonObject);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		String strurl = "";
		if (mAdReportConfigInfo != null && adslotInfo != null) {
			try {
				String packagename = "";
				// Without a context the package name stays "" in the parameters.
				if (Utils.getContext() != null){
					packagename =   Utils.getContext().getPackageName();
				}
				AdParameter param = new AdParameter(adslotInfo.dspAppId,
						adslotInfo.dspAdslotId,
						packagename ,
						type, "", adslotInfo.appId , adslotInfo.adslotId);
				String strDspPareams = AdRequest.getDspParams(param);
				LogUtils.i("getRequestAdUrl strDspPareams:" + strDspPareams);
				// The DSP parameter string is passed with the CUID to KeyUtil.encryptAES, and the
				// result is URL-encoded as UTF-8 into reqjson.
				String jsonData = KeyUtil.encryptAES(CuidUtils.getCuid(),
						strDspPareams);
				// With a request base of B, the URL starts with B/v2.0/getdspad?reqjson= followed
				// by the encoded data.
				strurl = String.format(
						mAdReportConfigInfo.request + "/v2.0" + "/getdspad?reqjson=%s", URLEncoder
								.encode(jsonData, "UTF-8"));
				// The common parameters come first, then request id, ad type, dspId as ipush, the
				// client time in milliseconds and is_download.
				strurl = strurl + ParameterInfoProducer.appendCommonParameter() +
						"&requestid=" + adslotInfo.requestid +
						"&ad_type=" + type.getType() +
						"&ipush=" + adslotInfo.dspId +
						"&client_ts=" + System.currentTimeMillis() +
						"&is_download=" + is_download ;
			} catch (Exception e) {
				e.printStackTrace();
				strurl = "";
			}
		}
		return strurl;
	}

	/**
	 * Fires one report for the event given by type, using the same lazy load of the report config
	 * as getRequestAdUrl.
	 */
	public void reportTTAdImp(AdSlotConfigInfo adslotInfo , int type){
		if (mAdReportConfigInfo == null){
			String content = getAdReportConfig();
			try{
				JSONObject jsonObject = new JSONObject(content);
				this.mAdReportConfigInfo = parserAdReportConfig(jsonObject);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		if (mAdReportConfigInfo != null && adslotInfo != null){
			LogUtils.i("reportTTAdImp type:" + type);
			String strurl = "";
			// Types 0, 1, 3, 4, 5 and 7 pick a template; any other value leaves the URL empty and
			// nothing is sent.
			switch (type){
				case 0:
					strurl = mAdReportConfigInfo.impTrackers;
					break;
				case 1:
					strurl = mAdReportConfigInfo.clkTrackers;
					break;
				case 3:
					//下载完成
					strurl = mAdReportConfigInfo.dwnlTrackers;
					break;
				case 4:
					//安装
					strurl = mAdReportConfigInfo.intlTrackers;
					break;
				case 5:
					//激活
					strurl = mAdReportConfigInfo.actvTrackers;
					break;
				case 7:
					strurl = mAdReportConfigInfo.exposureTrackers;
					break;
			}
			LogUtils.i("reportTTAdImp url:" + strurl);
			if (!TextUtils.isEmpty(strurl)){
				// With requestid "abc", a template "…rid=${REQUEST_ID}&t=${TIME}" becomes
				// "…rid=abc&t=" followed by the current milliseconds; ${IMP_ID} and ${IP} both
				// become "1".
				strurl = strurl.replace("${REQUEST_ID}", adslotInfo.requestid).
						replace("${APP_ID}",adslotInfo.appId).
						replace("${ADSLOT_ID}",adslotInfo.adslotId).
						replace("${TIME}","" + System.currentTimeMillis()).
						replace("${IMP_ID}","1").
						replace("${IP}","1");
				LogUtils.i("reportTTAdImp url1:" + strurl);
				// The report is sent and the response is ignored.
				ReportAdUrlProcessor adUrlProcessor = new ReportAdUrlProcessor(strurl, new IHttpListener() {
					@Override
					public void onReceive(String result) {
					}
				});
				adUrlProcessor.process();
			}
		}
	}
}
