/*
 * Serves as the public entry for looking up, storing and syncing phone-number marks. The user's
 * own marks live in the default FinalDb table for NumInfo_native, and server marks live in the
 * offline database <dataDir><stamp>.db, opened by path. The searchSign overload that takes a
 * callback, submitSign and updateSignDB each call start first. When needActivate reports missing
 * server URLs or differing oldTs and newTs stamps, they run activate and chain to their request
 * method from its finish. request posts on a worker thread and delivers finish or error through a
 * Handler on the calling thread.
 */
package com.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.sdk.bean.NumInfo;
import com.sdk.bean.NumInfo_native;
import com.sdk.http.DownloadTask;
import com.sdk.http.HttpClientUtil;
import com.sdk.http.NetCallBack;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.sqlite.SqlInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取标记信息内容供外部调用的主类
 */
public class SignUtil {

	/**
	 * Message.what codes passed from the worker thread to the Handler in request.
	 */
	private static final int FINISH = 1;
	private static final int ERROR = 2;
	/**
	 * Keys in prefs file ts. newTs holds the confTime last returned by the sign or db requests,
	 * oldTs the one last returned by activate; a mismatch forces reactivation.
	 */
	private static final String NEWTS = "newTs";
	private static final String OLDTS = "oldTs";
	/** 在没缺数据库文件的情况下 用于下载的路径 还有离线文件命名的路径前缀 **/
	public static String dbDir(Context context) {
		// Ends with a separator so callers can append a file name directly.
		return context.getApplicationInfo().dataDir + "/";
	}

	/**
	 * 获取标记信息的字符串数组 0正常号码，1骚扰电话，2房产中介，3快递送餐，4广告推销
	 **/
	private static final String[] infos = { "正常号码", "骚扰电话", "房产中介", "快递送餐",
			"广告推销" };

	/** 相关操作前，如果服务器地址为空或配置时间有变化则需要先获取服务器地址 */
	private static boolean needActivate(Context context) {
		boolean needActivate = false;

		// As a side effect, loads the saved URLs into the static NBSrvUrl fields, so later
		// requests use them even when no activation runs.
		SharedPreferences preferences = context.getSharedPreferences("url", 0);
		NBSrvUrl.logUploadUrl = preferences.getString("logUploadUrl", "");
		NBSrvUrl.phoneSignUrl = preferences.getString("phoneSignUrl", "");

		preferences = context.getSharedPreferences("ts", 0);
		String newTs = preferences.getString(NEWTS, "");
		String oldTs = preferences.getString(OLDTS, "");
		// Two empty values count as equal, so a fresh install depends on the empty-URL check
		// below.
		if (newTs.equals(oldTs)) {
			needActivate = false;
		} else {
			needActivate = true;
		}

		if (isUrlempty() || needActivate) {
			needActivate = true;
		}
		return needActivate;
	}

	private static boolean isUrlempty() {
		return TextUtils.isEmpty(NBSrvUrl.logUploadUrl)
				|| TextUtils.isEmpty(NBSrvUrl.phoneSignUrl);
	}

	private static void updateTs(Context context, String name, String newTs) {
		SharedPreferences preferences = context.getSharedPreferences("ts", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(name, newTs);
		editor.commit();
	}

	private static void saveUrl(Context context, String phoneSignUrl,
			String logUploadUrl) {
		SharedPreferences preferences = context
				.getSharedPreferences("url", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("phoneSignUrl", phoneSignUrl);
		editor.putString("logUploadUrl", logUploadUrl);
		editor.commit();
	}

	/**
	 * 获取服务器地址
	 * 
	 * @param context
	 *            传入Context用于读取设备信息和保存服务器地址
	 * 
	 * @param callBack
	 *            回调便于外面执行其他操作
	 */
	public static void activate(final Context context, final NetCallBack callBack) {

		String requestData = "";
		String url = NBSrvUrl.ACTIVATE;
		String model = "\"model\":\"" + InitFuncs.initModel() + "\",";// 1手机型号
		String adccompany = "\"adccompany\":\"" + InitFuncs.initADCValue()// 2渠道号
				+ "\",";
		String av = "\"av\":\"" + InitFuncs.initAVValue() + "\",";// 3客户端版本号
		String pkgname = "\"pkgname\":\"" + InitFuncs.initPkgname(context)// 4包名
				+ "\",";
		String imsi = "\"imsi\":\"" + InitFuncs.initIMSI(context) + "\",";// 5IMSI
		String imei = "\"imei\":\"" + InitFuncs.initIMEI(context) + "\",";// 6IMEI
		String an = "\"an\":\"" + InitFuncs.initANValue(context) + "\",";// 7操作系统+屏幕信息
		// Sends 1 when no URLs are known yet and 2 when reactivating because the stamps differ; it
		// reads the fields that needActivate loaded.
		String actionType = "\"actionType\":\"" + (isUrlempty() ? 1 : 2) + "\"";
		requestData = "{" + model + adccompany + av + pkgname + imsi + imei
				+ an + actionType + "}";

		NetCallBack dataCallBack = new NetCallBack() {
			@Override
			public void finish(String Info) {
				if (!TextUtils.isEmpty(Info)) {
					try {
						JSONObject jsonObject = new JSONObject(Info);
						
						// getString throws JSONException when a key is absent; the catch then
						// reports the exception message.
						NBSrvUrl.phoneSignUrl = jsonObject.getString("phoneSignUrl");//更新URL地址
						NBSrvUrl.logUploadUrl = jsonObject.getString("logUploadUrl");
						
						// Empty URLs from the server count as failure, and nothing is saved.
						if(isUrlempty()){
							callBack.error("号码标记功能激活失败");
						}else{
							saveUrl(context, NBSrvUrl.phoneSignUrl,//更新url到本地xml
									NBSrvUrl.logUploadUrl);
							if (jsonObject.has("confTime")) {
								String confTime = jsonObject
										.getString("confTime");
								// Once a later response brings the same confTime as newTs, the two
								// stamps match and needActivate returns false.
								updateTs(context, OLDTS, confTime);//更新回调时间
							}
							// The empty string signals success; callers chain their real request
							// from this finish.
							callBack.finish("");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						callBack.error(e.getMessage());
					}
				} else {
					callBack.error("号码标记功能激活失败");
				}
			}

			@Override
			public void error(String errorMessage) {
				/** 激活操作失败返回 */
				callBack.error(errorMessage);
			}
		};

		request(url, requestData, dataCallBack);
	}

	/**
	 * 先在本地标记库中查找号码标记，找不到再到离线标记库中查找
	 */
	public static String searchSign(Context context, String mobile) {
		String result = null;

		// Opens the default database holding the user's own marks, which take priority over the
		// offline database.
		FinalDb db = FinalDb.create(context);
		NumInfo_native numinfo_native = db.findById(mobile, NumInfo_native.class);

		// 本地数据库找号码标记信息
		if (numinfo_native != null) {
			result = numinfo_native.getInfo();
		} else {// 在离线数据库中找
			// initLastTs may copy the bundled asset first, so this opens offline.db when no
			// download is recorded.
			String path = SignUtil.dbDir(context) + InitFuncs.initLastTs(context) + ".db";
			FinalDb finalDb = FinalDb.create(context, path);
			NumInfo numInfo = finalDb.findById(mobile, NumInfo.class);
			if (numInfo != null) {
				int type = numInfo.getType();
				// Type 0 and out-of-range types give null, the same as a missing row.
				if (type < 1 || type >= infos.length) {
					result = null;
				} else {
					result = infos[type];
				}
			}
		}

		return result;
	}

	/**
	 * 先获取标记库信息
	 * 
	 * @param context
	 * @param number
	 *            查询号码
	 * @param callBack
	 *            查询反馈监听
	 */
	public static void searchSign(final Context context, final String number,
			final NetCallBack callBack) {
		// Runs synchronously on the caller's thread before any network work.
		callBack.start();
		/** 服务器地址为空或配置时间有变化则需要连网请求并更新地址 */
		if (needActivate(context)) {
			/** 地址为空或者可以更新地址的时候 激活服务器返回监听 */
			final NetCallBack netCallBack = new NetCallBack() {

				@Override
				public void finish(String Info) {
					requestSearchSign(context, number, callBack);
				}

				@Override
				public void error(String errorMessage) {
					/** 激活服务器操作错误返回 */
					callBack.error(errorMessage);
				}
			};
			activate(context, netCallBack);
		} else {
			requestSearchSign(context, number, callBack);
		}
	}

	/** 找服务器 获取标记 并更新本地数据库 */
	private static void requestSearchSign(Context context, String number,
			final NetCallBack callBack) {

		String requestData = "";
		String url = NBSrvUrl.getGETSIGN();
		String model = "\"model\":\"" + InitFuncs.initModel() + "\",";// 1手机型号
		String adccompany = "\"adccompany\":\"" + InitFuncs.initADCValue()// 2渠道号
				+ "\",";
		String av = "\"av\":\"" + InitFuncs.initAVValue() + "\",";// 3客户端版本号
		String pkgname = "\"pkgname\":\"" + InitFuncs.initPkgname(context)// 4包名
				+ "\",";
		String imsi = "\"imsi\":\"" + InitFuncs.initIMSI(context) + "\",";// 5IMSI
		String imei = "\"imei\":\"" + InitFuncs.initIMEI(context) + "\",";// 6IMEI
		String an = "\"an\":\"" + InitFuncs.initANValue(context) + "\",";// 7操作系统+屏幕信息
		// The last field, so it carries no trailing comma.
		final String phone = "\"phone\":\"" + number + "\"";// 8请求号码
		requestData = "{" + model + adccompany + av + pkgname + imsi + imei
				+ an + phone + "}";

		final Context mcontext = context;
		final String num = number;

		NetCallBack replyCallBack = new NetCallBack() {
			@Override
			public void finish(String Info) {
				// An empty body is treated as no mark, not as an error.
				if (TextUtils.isEmpty(Info)) {
					callBack.finish("");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(Info);

						if (jsonObject.has("confTime")) {// 更新最近回调时间
							String newTs = jsonObject.getString("confTime");
							// Saved so the next call compares it with oldTs; a changed value
							// triggers activate.
							updateTs(mcontext, NEWTS, newTs);
						}

						if (jsonObject.has("type")) {
							int type = jsonObject.getInt("type");
							// For example, type 2 is written to the offline database and its label
							// at index 2 is returned. Type 0 or an unknown type finishes with an
							// empty string and saves nothing.
							if ((type < 1 || type >= infos.length)) {
								callBack.finish("");
							} else {
								updateSign(mcontext, num, type);// 服务器给出了标记 更新本地标记库信息
								String info = infos[type];
								callBack.finish(info);
							}
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						callBack.error(e.getMessage());
						return;
					}
					// Reached when the body has no type key.
					callBack.finish("");
				}
			}

			@Override
			/** 找服务器 获取标记 异常处理 */
			public void error(String errorMessage) {
				callBack.error(errorMessage);
			}
		};

		request(url, requestData, replyCallBack);

	}

	private static void updateSign(Context context, String number, int type) {
		// Writes to the file named by the current stamp, so these rows go away when a download
		// deletes that file.
		String path = SignUtil.dbDir(context) + InitFuncs.initLastTs(context) + ".db";
		FinalDb finalDb = FinalDb.create(context, path);
		NumInfo numInfo = finalDb.findById(number, NumInfo.class);

		if (numInfo != null) {
			numInfo.setType(type);
			finalDb.update(numInfo);
		} else {
			numInfo = new NumInfo();
			numInfo.setPhone(number);
			numInfo.setType(type);
			// New rows start with signtimes "0"; existing rows only get their type changed.
			numInfo.setSigntimes("0");
			finalDb.save(numInfo);
		}
	}

	// 前台提交号码标记到到本地数据库 返回提交是否成功
	public static boolean saveSign(Context context, String number, int type) {
		boolean result = true;

		// Only indexes 1 to 4 are accepted; other values return false and leave the table
		// untouched.
		if (type >= infos.length || type <= 0) {
			result = false;
		} else {
			FinalDb numInfo_nativeDb = FinalDb.create(context);
			NumInfo_native numinfo_native = new NumInfo_native();
			numinfo_native.setNumber(number);
			numinfo_native.setInfo(infos[type]);
			// isSubmit 1 queues the row for the next submitSign.
			numinfo_native.setIsSubmit(1);// 上传的时候一起传
			// The lookup only chooses between save and update; both write the same new object,
			// keyed by number.
			NumInfo_native findNumInfo_native = numInfo_nativeDb.findById(number, NumInfo_native.class);
			if (findNumInfo_native == null) {
				numInfo_nativeDb.save(numinfo_native);
			} else {
				numInfo_nativeDb.update(numinfo_native);
			}
		}

		return result;
	}

	public static boolean saveSign(Context context, String number, String info) {
		boolean result = false;
		if(!TextUtils.isEmpty(info)){
			FinalDb numInfo_nativeDb = FinalDb.create(context);
			NumInfo_native numinfo_native = new NumInfo_native();
			numinfo_native.setNumber(number);
			numinfo_native.setInfo(info);
			// Rows stored through this overload stay local, because requestSubmitSign selects only
			// isSubmit=1.
			numinfo_native.setIsSubmit(0);// 上传初始化的信息不用上传服务器
			NumInfo_native findNumInfo_native = numInfo_nativeDb.findById(number,NumInfo_native.class);
			if (findNumInfo_native == null) {
				numInfo_nativeDb.save(numinfo_native);
			} else {
				numInfo_nativeDb.update(numinfo_native);
			}
			result = true;
		}
		
		return result;
	}

	// 前台提交号码删除结果到到本地数据库 返回删除是否成功
	public static boolean deleteSign(Context context, String number) {
		boolean result = true;
		FinalDb numInfo_nativeDb = null;
		if (TextUtils.isEmpty(number)) {
			result = false;
		} else {
			numInfo_nativeDb = FinalDb.create(context);
			// Returns true for any non-empty number, whether or not a row existed.
			numInfo_nativeDb.deleteById(NumInfo_native.class, number);
		}
		return result;
	}

	/**
	 * @param context
	 *            传参便于获取标记库信息
	 */
	public static void submitSign(final Context context,
			final NetCallBack callBack) {
		callBack.start();
		/** 服务器地址为空或配置时间有变化则需要连网请求并更新地址 */
		if (needActivate(context)) {
			/** 地址为空或者可以更新地址的时候 激活服务器返回监听 */
			final NetCallBack netCallBack = new NetCallBack() {

				@Override
				public void finish(String Info) {
					requestSubmitSign(context, callBack);
				}

				@Override
				public void error(String errorMessage) {
					/** 激活服务器操作错误返回 */
					callBack.error(errorMessage);
				}
			};
			activate(context, netCallBack);
		} else {
			requestSubmitSign(context, callBack);
		}

	}

	/** 请求提交本地标记库 */
	private static void requestSubmitSign(final Context context,
			final NetCallBack callBack) {

		String url = NBSrvUrl.getSUBMITSIGN();
		// Device values travel in the query string, URL-encoded by enc; the POST body carries the
		// marks.
		url = url + "?imsi=" + enc(InitFuncs.initIMSI(context)) + "&pkgname="
				+ enc(InitFuncs.initPkgname(context)) + "&av="
				+ enc(InitFuncs.initAVValue()) + "&imei="
				+ enc(InitFuncs.initIMEI(context)) + "&model="
				+ enc(InitFuncs.initModel()) + "&adccompany="
				+ enc(InitFuncs.initADCValue());

		FinalDb numInfo_nativeDb = FinalDb.create(context);
		final List<NumInfo_native> list = numInfo_nativeDb.findAllByWhere(NumInfo_native.class, "isSubmit=1");
		// With nothing pending, it finishes successfully without a network call.
		if(list==null||list.size()==0){
			callBack.finish("");
		}else{
			String requestData = "";
			String num = "";
			String info = "";
			int len = infos.length;
			int type = 0;
			for (NumInfo_native numinfo_native : list) {
				num = numinfo_native.getNumber().trim();
				info = numinfo_native.getInfo();
				// 只提交能对应到标记类型的号码
				for (int i = 1; i < len; i++) {
					if (infos[i].equals(info)) {
						type = i;
						requestData = requestData + num + "," + type + "\n";
						break;
					}
				}
			}
			NetCallBack dbCallBack = new NetCallBack() {
				@Override
				public void finish(String Info) {
					FinalDb finalDb = FinalDb.create(context);
					for (NumInfo_native submitted : list) {
						NumInfo_native current = finalDb.findById(submitted.getNumber(), NumInfo_native.class);
						// Re-reads each row and clears isSubmit only if its label still equals
						// what was sent, so a mark changed during the upload stays queued.
						if (current != null && TextUtils.equals(current.getInfo(), submitted.getInfo())) {
							current.setIsSubmit(0);
							finalDb.update(current);
						}
					}
					callBack.finish(Info);
				}
				/** 统一处理上传更新后返回结果*/
				@Override
				public void error(String errorMessage) {
					callBack.error(errorMessage);
				}
			};
			
			request(url, requestData, dbCallBack);
		}
		
	}

	public static void updateSignDB(final Context context, final NetCallBack callBack) {
		callBack.start();
		/** 服务器地址为空或配置时间有变化则需要连网请求并更新地址 */
		if (needActivate(context)) {
			/** 地址为空或者可以更新地址的时候 激活服务器返回监听 */
			final NetCallBack netCallBack = new NetCallBack() {

				@Override
				public void finish(String Info) {
					requestUpdateSignDB(context, callBack);
				}

				@Override
				public void error(String errorMessage) {
					/** 激活服务器操作错误返回 */
					callBack.error(errorMessage);
				}
			};
			activate(context, netCallBack);
		} else {
			requestUpdateSignDB(context, callBack);
		}

	}

	private static void requestUpdateSignDB(final Context context, final NetCallBack callBack) {

		String requestData = "";
		String url = NBSrvUrl.getGETSIGNDB();
		String model = "\"model\":\"" + InitFuncs.initModel() + "\",";// 1手机型号
		String adccompany = "\"adccompany\":\"" + InitFuncs.initADCValue()// 2渠道号
				+ "\",";
		String av = "\"av\":\"" + InitFuncs.initAVValue() + "\",";// 3客户端版本号
		String pkgname = "\"pkgname\":\"" + InitFuncs.initPkgname(context)// 4包名
				+ "\",";
		String imsi = "\"imsi\":\"" + InitFuncs.initIMSI(context) + "\",";// 5IMSI
		String imei = "\"imei\":\"" + InitFuncs.initIMEI(context) + "\",";// 6IMEI
		String an = "\"an\":\"" + InitFuncs.initANValue(context) + "\",";// 7操作系统+屏幕信息
		// Sends the current stamp so the server can decide whether a newer database exists; on
		// first use this may copy the asset.
		String lastTs = "\"lastTs\":\"" + InitFuncs.initLastTs(context) + "\"";// 当前
																				// TS
		requestData = "{" + model + adccompany + av + pkgname + imsi + imei
				+ an + lastTs + "}";

		NetCallBack back = new NetCallBack() {
			@Override
			public void finish(String Info) {
				try {
					// There is no empty check before parsing, so an empty body raises
					// JSONException and is reported through error.
					JSONObject jsonObject = new JSONObject(Info);
					String newTs = "";
					if (jsonObject.has("confTime")) {// 更新最近回调时间
						String confTime = jsonObject.getString("confTime");
						updateTs(context, NEWTS, confTime);
					}

					if (jsonObject.has("newTs")) {// 更新最新版本标记号
						newTs = jsonObject.getString("newTs");
					}

					if (jsonObject.has("url")) {// 下载最新版标记库
						String url = jsonObject.getString("url");
						// The caller's callback goes straight to DownloadTask, which later calls
						// finish with the new stamp or calls error.
						DownloadTask task = new DownloadTask(callBack,context);
						task.execute(new String[][] { new String[] { url, newTs } });
					} else {
						callBack.finish("");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callBack.error(e.getMessage());
				}

			}

			@Override
			/** 更新标记库 异常处理 */
			public void error(String errorMessage) {
				callBack.error(errorMessage);
			}
		};
		request(url, requestData, back);

	}

	private static String enc(String value) {
		try {
			// String.valueOf turns null into the text "null" before encoding.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	private static void request(final String url, final String requestData,
			final NetCallBack callBack) {

		Log.i("url", url);
		Log.i("requestData", requestData);
		// new Handler() binds to the Looper of the calling thread, so request must be called on a
		// thread that has one; callbacks then run on that thread.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case FINISH: {// 连网成功
					String info = msg.obj.toString();
					Log.i("Response", info);
					callBack.finish(info);
				}
					break;
				case ERROR: {// 连网错误
					// valueOf turns a null exception message into "null" instead of throwing.
					String errorMessage = String.valueOf(msg.obj);
					callBack.error(errorMessage);
				}
					break;
				}
			}
		};

		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();

				try {// 尝试访问
					// The blocking POST runs on this worker thread, off the caller's thread.
					String info = HttpClientUtil.postRequest(url, requestData);
					msg.what = FINISH;
					msg.obj = info;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = ERROR;
					msg.obj = e.getMessage();
				} finally {
					// Sent from finally, so the handler receives exactly one message per request,
					// on success or failure.
					handler.sendMessage(msg);
				}
			}
		};
		thread.start();

	}
}
