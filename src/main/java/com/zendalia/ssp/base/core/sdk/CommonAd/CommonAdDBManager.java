/*
 * Stores ads as JSON text in the SQLite table common_ad_info, keyed by ad id, and rebuilds Ad
 * objects from that text. One shared instance wraps a single helper. Each of add, delete and query
 * opens the database through a reference counter and closes it in a finally block, so the
 * connection is released once the count drops back to zero. query reads the stored JSON, turns it
 * into an Ad with parserAd, which fills its tracker arrays through add2List, and wraps the result
 * in a RePortAd.
 */
package com.zendalia.ssp.base.core.sdk.CommonAd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.LogUtils;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CommonAdDBManager {
	
	/**
	 * Counts nested opens: only the open that lifts the count to one fetches the writable
	 * database, and only the close that lowers it to zero closes it.
	 */
	private AtomicInteger mOpenCounter = new AtomicInteger();
	private SQLiteDatabase mDatabase;
	private SQLiteOpenHelper mDatabaseHelper;
	private static CommonAdDBManager mInstance;

	private CommonAdDBManager(Context context) {
		mDatabaseHelper = new CommonAdDBHelper(context);
	}

	/**
	 * Creates the instance on the first call only; later calls ignore their context and return the
	 * same object.
	 */
	public static synchronized CommonAdDBManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new CommonAdDBManager(context);
		}
		return mInstance;
	}

	/**
	 * REPLACE deletes any row that clashes on a unique key before it inserts. The finally block
	 * lowers the counter even when execSQL throws, and the exception still reaches the caller.
	 */
	public synchronized void add(RePortAd info) throws Exception {
		try {
			openDatabase().execSQL("REPLACE INTO common_ad_info( common_ad_id , common_ad_data ) VALUES (?,?)",
					new Object[] { info.getAdID(), info.getDataSource() });
		} finally {
			closeDatabase();
		}
	}

	public synchronized void delete(RePortAd info) throws Exception {
		try {
			openDatabase().execSQL("DELETE FROM common_ad_info WHERE common_ad_id = ?", new Object[] { info.getAdID() });
		} finally {
			closeDatabase();
		}
	}

	/**
	 * Returns null when no row matches, or when reading or parsing fails, since every exception is
	 * printed and swallowed here. Only the first matching row is read.
	 */
	public synchronized CommonAd query(String adid) {
		CommonAd commonAd = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = openDatabase();
			cursor = db.rawQuery("SELECT * FROM common_ad_info WHERE common_ad_id = ?", new String[] { adid });
			if (cursor.moveToFirst()) {
				String data = cursor.getString(cursor.getColumnIndex("common_ad_data"));
				Ad adObj = parserAd(new JSONObject(data));
				commonAd = new RePortAd(adObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed before the database, so the count falls only after reading has
			// finished.
			FileUtils.close(cursor);
			closeDatabase();
		}
		return commonAd;
	}


	/**
	 * Open, close and all public methods are synchronized on this instance, so changes to the
	 * counter and to mDatabase never interleave.
	 */
	private synchronized SQLiteDatabase openDatabase() {
		if (mOpenCounter.incrementAndGet() == 1) {
			mDatabase = mDatabaseHelper.getWritableDatabase();
		}
		return mDatabase;
	}

	private synchronized void closeDatabase() {
		if (mOpenCounter.decrementAndGet() == 0 && mDatabase != null) {
			mDatabase.close();
		}
	}
	
	/**
	 * A missing required key throws JSONException up to query, which then returns null. The two
	 * optional groups stop at their first missing key, so if rdto is absent, rqto is already set
	 * and ctop is skipped.
	 */
	private static Ad parserAd(JSONObject object) throws JSONException {
		Ad ad = new Ad();
		ad.mSourceData = object.toString();
		ad.adSlotId = object.getString("adslot_id");
		ad.setAdType(object.getInt("ad_type"));
		ad.setInteractionType(object.getInt("interaction_type"));
		ad.w = object.getInt("w");
		ad.h = object.getInt("h");
		ad.trackerGroup = new SparseArray<String[]>();
		try {
			ad.lg = object.getInt("lg");
			ad.lgsrc = object.getString("lgsrc");
		} catch (JSONException e) {
			LogUtils.w("lg or lgsrc is null");
		}
		try {
			ad.setRqto(object.getInt("rqto"));
			ad.setRdto(object.getInt("rdto"));
			ad.setCtop(object.getInt("ctop"));
		} catch (JSONException e) {
			LogUtils.w("rqto or rdto or ctop is null");
		}

		ad.creative_type = object.getInt("creative_type");
		// Value 2 reads one imgurl, 3 reads the mix object, and 5 reads the nativ object with its
		// image list; any other value reads no creative fields.
		switch (ad.creative_type) {
		case 2: {
			ad.imgurl = object.getString("imgurl");
			break;
		}
		case 3: {
			JSONObject json_mix = object.getJSONObject("mix");
			Ad.Mix mix = new Ad.Mix();
			ad.mix = mix;
			mix.title = json_mix.getString("title");
			mix.sub_title = json_mix.getString("sub_title");
			mix.imgurl = json_mix.getString("imgurl");
			mix.acimgurl = json_mix.getString("acimgurl");
			mix.bg_color = json_mix.getString("bg_color");
			mix.text_color = json_mix.getString("text_color");
			break;
		}
		case 5: {
			JSONObject json_nativ = object.getJSONObject("nativ");
			Ad.Native nativ = new Ad.Native();
			ad.nativ = nativ;
			nativ.type = json_nativ.getInt("type");
			nativ.title = json_nativ.getString("title");
			nativ.sub_title = json_nativ.getString("sub_title");
			nativ.imgurl = add2List(json_nativ, "imgurl");
			nativ.source = json_nativ.getString("source");
			break;
		}
		default:
			break;
		}

		ad.clkurl = object.getString("clkurl");
		// These four keys are read only when present, so when one is absent its field keeps its
		// default.
		if(object.has("dl_type")){
			ad.dl_type = object.getInt("dl_type");
		}
		if(object.has("app_name")){
			ad.app_name =object.getString("app_name");
		}
		if(object.has("dl_url")){
			ad.dl_url = object.getString("dl_url");
		}
		if(object.has("soft_src")){
			ad.soft_src =object.getString("soft_src");
		}
		
		// Slot 0 always gets imptrackers. For ad.interaction_type 1 or 3, slots 1 and 7 are added.
		// Type 2 adds slots 1 to 5 and 7 plus bundle, and type 4 adds the same plus slot 6. Any
		// other value leaves only slot 0.
		ad.trackerGroup.put(0, add2List(object, "imptrackers"));
		switch (ad.interaction_type) {
		case 1:
		case 3:
			ad.trackerGroup.put(1, add2List(object, "clktrackers"));
			ad.trackerGroup.put(7, add2List(object, "exposuretrackers"));
			break;
		case 2:
			ad.trackerGroup.put(1, add2List(object, "clktrackers"));
			ad.bundle = object.getString("bundle");
			ad.trackerGroup.put(2, add2List(object, "dwnlst"));
			ad.trackerGroup.put(3, add2List(object, "dwnltrackers"));
			ad.trackerGroup.put(4, add2List(object, "intltrackers"));
			ad.trackerGroup.put(5, add2List(object, "actvtrackers"));
			ad.trackerGroup.put(7, add2List(object, "exposuretrackers"));
			break;
		case 4:
			ad.trackerGroup.put(1, add2List(object, "clktrackers"));
			ad.bundle = object.getString("bundle");
			ad.trackerGroup.put(2, add2List(object, "dwnlst"));
			ad.trackerGroup.put(3, add2List(object, "dwnltrackers"));
			ad.trackerGroup.put(4, add2List(object, "intltrackers"));
			ad.trackerGroup.put(5, add2List(object, "actvtrackers"));
			ad.trackerGroup.put(6, add2List(object, "dplkwkup"));
			ad.trackerGroup.put(7, add2List(object, "exposuretrackers"));
			break;
		default:
			break;
		}
		return ad;
	}
	
	/**
	 * Copies a JSON array into a String array. A missing key, or a value that is not an array,
	 * yields null, while an empty array yields a zero-length array.
	 */
	private static String[] add2List(JSONObject json, String key) {
		String tracker_arr[] = null;
		try {
			JSONArray jsonArray = json.getJSONArray(key);
			int len = jsonArray.length();
			tracker_arr = new String[len];
			for (int i = 0; i < len; i++) {
				tracker_arr[i] = (String) jsonArray.opt(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			tracker_arr = null;
		}
		return tracker_arr;
	}
}
