/*
 * Opens a feedback web page for the host activity and asks a feedback server for the user's count
 * of new replies, attaching a Base64-encoded JSON blob of client details to each request. On
 * construction it binds to an account service; when the service connects, the user's mobile or
 * email and uid are stored in ClientInfoReader, and getClientinfo later picks them up. feedback
 * waits for that connection by reposting itself on the main looper every 200 ms, then opens the
 * page and unbinds. getMyNewReplyCount instead polls the connection flag for up to three seconds
 * before making a blocking HTTP GET. destroy releases the binding and any pending retry.
 */
package com.talletia.feedback.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.talletia.feedback.exception.sdk.GlobalInfo;
import com.talletia.feedback.exception.sdk.db.ExceptDao;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zx.AuthComp.IMyService;

/**
 * Launches feedback.
 */
public class FeedbackManager {
	
	private final String PORTAL_URL = "https://feedback.example/feedback/"; // the prefix of address of feedback portal
	
	/**
	 * Upper bound on one-second waits in getMyNewReplyCount: retryTime goes 0, 1, 2, 3, so the
	 * wait lasts at most three seconds.
	 */
	private static final int MAX_RETRY_TIME = 3;
	
	// weak reference to the activity that use feedback function
	private WeakReference<Activity> wfActivity = null; 
	
	private IMyService myService = null; // interface with account module
	
	private ServiceConnection serviceConnection = null; // instance of ServiceConnection that used to communicate with account service
	
	/**
	 * Written by the ServiceConnection callbacks and read by polling code on other threads, hence
	 * volatile.
	 */
	private volatile boolean isConnected = false;
	
	/**
	 * Holds the return value of bindService, so it is false both before binding and when binding
	 * was refused.
	 */
	private volatile boolean isbinded = false;
	
	private String openurl = null; // the actual URL to open
	
	/**
	 * Counts the polling rounds in getMyNewReplyCount and is reset to 0 after each call.
	 */
	private int retryTime = 0; 
	
	/**
	 * The handler and runnable together describe one pending delayed feedback call; cancelHandler
	 * clears both.
	 */
	private Handler handler = null; 
	
	private Runnable runnable = null;
	
	/**
	 * Kept across calls: feedback() without arguments reuses whatever the last feedback(String)
	 * stored.
	 */
	private String extraData = null;
	
	private static final String KEY_SDK_VERSION = "sdkVer";
	
	private static final String SDK_VERSION = "4.0.0";
	
	private boolean onlySupportWeb = true;
	
	/**
	 * Creates FeedbackManager object, build the basic environment for feedback.
	 * 
	 * @param activity 	the activity that use feedback function
	 * @param url		the web page to be launched, if NULL, will default to 
	 * 					the feedback portal
	 * 
	 */
	public FeedbackManager(Activity activity, String url) {
		// A weak reference lets the activity be collected while this manager lives on, so every
		// later wfActivity.get() depends on the activity still being reachable.
		wfActivity = new WeakReference<Activity>(activity);
		if (url == null) {
			openurl = new StringBuilder(PORTAL_URL).toString();
		}
		else {
			openurl = url;
		}
		/* 绑定帐号服务 */
		if (!isbinded) {
			// Binding starts here so the asynchronous connection, and with it setAccount, can
			// complete before feedback is requested.
			bindAccountService();
		}
	}
	
	/**
	 * Creates FeedbackManager object, open the feedback portal
	 * 
	 * @param activity 	the activity that use feedback function
	 *
	 */
	public FeedbackManager(Activity activity) {
		this(activity, null);
	}
	
	/**
	 * Destroys FeedbackManager object
	 * 
	 */
	public void destroy() {
		// After destroy, isbinded is false, so a later feedback or getMyNewReplyCount call binds
		// again.
		unBindAccountService();
		
		cancelHandler();
	}
	
	/**
	 * Initialize the service connection.
	 * 
	 */
	private void initServiceConnection() {
		serviceConnection = new ServiceConnection() {

	    	@Override
	    	public void onServiceDisconnected(ComponentName name) {
	    		LogHelper.i("account onServiceDisconnected ");
	    		myService = null;
	    		isConnected = false;
	    	}

	    	@Override
	    	public void onServiceConnected(ComponentName name, IBinder service) {

	    		LogHelper.i("account onServiceConnected ");
	    		// setAccount runs before isConnected is set, so any retry that sees the flag as
	    		// true finds the account already stored in ClientInfoReader.
	    		myService = IMyService.Stub.asInterface(service); // binder
	    		setAccount();
	    		isConnected = true;

	    	}
	    };
	}

	/**
	 * Binder to the AccountService component.
	 * 
	 */
	private void bindAccountService() {
		initServiceConnection();
		Intent intent = new Intent("org.zx.AuthComp.IMyService");
		// setPackage makes the intent explicit, which bindService requires on newer Android
		// versions.
		intent.setPackage("org.zx.AuthComp");
		// BIND_AUTO_CREATE starts the service if needed; the connection result arrives later
		// through serviceConnection on the main thread.
		isbinded = wfActivity.get().bindService(intent,
				serviceConnection, Context.BIND_AUTO_CREATE);// bind account module
		LogHelper.i("bindAccountService success? " + isbinded);
	}
	
	/**
	 * Unbinder to the AccountService component.
	 * 
	 */
	private void unBindAccountService() {
		
		if (serviceConnection != null) {
			LogHelper.i("unBindAccountService");
			// unbindService throws if the connection is not registered, for example when binding
			// had failed; that exception is only logged so the state reset below still runs.
			try{wfActivity.get().unbindService(serviceConnection);} catch (Exception e) {
				LogHelper.i("unBindAccountService exception:" + e);
			}
			// Clearing every field returns the manager to its unbound state, which lets the next
			// call rebind from scratch.
			serviceConnection = null;
			myService = null;
			isConnected = false;
			isbinded = false;
		}
	}
	
	/**
	 * Get the full URL that is going to open
	 * @return full URL
	 */
	public String getFeedbackUrl() {
		// Builds the same URL that launchWebFeedback opens, with the encoded client info as the
		// clientdata query value.
		String fullUrl = new StringBuilder(openurl)
		.append("?clientdata=")
		.append(getClientinfo()).toString();
		
		LogHelper.i("fullUrl:" + fullUrl);
		
		return fullUrl;
	}
	
	/**
	 * 进行意见反馈
	 * 
	 * @param extraData 开发者自定义的json字符串
	 * <br>例如 :{"platformVer": "Android 4.2.1", "carrier": "China Telecom",
	 *  "wireless": "ZTE-CTCAC/1.0.0 Profile/ZTE-jdkfjk/jkdjf Configuration/ZTE-jdkfjk"}</br>
	 * 其中遵循的规则如下：（由开发者与云服务人员共同约定）</br>
	 * platformVer--Android 平台版本</br>
	 * carrier--运营商信息</br>
	 * wireless--无线网络相关信息</br>
	 * extraData内容会组织到url中的clientinfo段一同发送到云服务后台。
	 */
	public void feedback(String extraData) {
		this.extraData = extraData;
		feedback();
	}
	
	/**
	 * 进行意见反馈
	 * 
	 */
	public void feedback() {
		feedback(true);
	}

	/**
	 * 进行意见反馈
	 * 
	 * @param useDefaultBrowser boolean值，表示是否优先使用系统内置自带的浏览器进行意见反馈。
	 * 如果系统内置的浏览器不可用，将启动其他第三方浏览器或者其他可以启动网页的应用程序
	 * <br>如果传递给本函数的true，表示优先用系统内置自带的浏览器，先检查系统内置自带的浏览器是否可用，</br>
	 * 如果可用，直接用它来打开网页；否则，启动其他第三方浏览器或者应用程序打开网页；</br>
	 * <br>如果false，则不管系统内置自带的浏览器是否可用，都直接启动其他第三方浏览器或者应用程序打开网页。</br>
	 */
	public void feedback(boolean useDefaultBrowser) {
		
		// If binding fails, isbinded stays false and the else branch runs at once, opening
		// feedback without account details.
		if (!isbinded) {
			bindAccountService();
		}
		
		if (isbinded && !isConnected) { // 帐号服务尚未连接
			LogHelper.i("feedback() account service isn't connected! 2");
			// Each retry calls this method again, so the check repeats every 200 ms for as long as
			// the service stays bound but unconnected.
			delayFeedback(useDefaultBrowser); // retry after the service has connected
		} else {
			cancelHandler();
			if (onlySupportWeb) {
				launchWebFeedback(useDefaultBrowser);
			}
			else {
				if (GeneralUtils.isInstallByread("com.talletia.feedback")) { // FeedbackClient已安装
					launchApk();
				}
				else if (isBindApk()) {
					saveInfoToLocal();
					File fileDir = wfActivity.get().getFilesDir();
					String cachePath = new StringBuilder(fileDir.getAbsolutePath()).append("/FeedbackClient.apk").toString();
					GeneralUtils.retrieveApkFromAssets(wfActivity.get(), "FeedbackClient.apk", cachePath);
					GeneralUtils.showInstallConfirmDialog(wfActivity.get(), cachePath, this);
				}
				else {
					launchWebFeedback(useDefaultBrowser);
				}
			}
			// Unbinding after each launch means the next feedback call binds and waits for the
			// connection again, refreshing the account data.
			unBindAccountService();
		}	
	}
	
	/**
	 * 将实时数据以及异常日志存储到本地临时文件
	 * 
	 */
	private void saveInfoToLocal() {
		ExStorageManager store = new ExStorageManager();
		store.putData("clientinfo", getClientinfo());
		store.putData("appname", getApplicationName());
		store.putData("appid", getAppid());
		store.putData("afterinstall", "yes");
		ArrayList<CharSequence> errorLog = getErrorLog();
		if (errorLog != null) {
			store.putData("errorlog", encodeToJson(errorLog));
		}
	}
	
	/**
	 * 将异常日志list转换成json字符串，以便保存到本地时候使用
	 * 
	 */
	private String encodeToJson(ArrayList<CharSequence> errorLog) {
		// Each log entry becomes one string element of a JSON array, the form decodeErrorJson
		// reads back.
		if (errorLog != null) {
			JSONArray jsonarray = new JSONArray();
			for (CharSequence item : errorLog) {
				jsonarray.put(item);
			}
			return jsonarray.toString();
		}
		return null;
	}
	
	/**
	 * 将json字符串解码为异常日志list
	 * 
	 */
	private ArrayList<CharSequence> decodeErrorJson(String errorlog) {
		ArrayList<CharSequence> entries = new ArrayList<CharSequence>();
		try {
			// If the text is not a JSON array, the exception is printed and an empty list is
			// returned.
			JSONArray jsonarray = new JSONArray(errorlog);
			for (int i = 0; i < jsonarray.length(); i++) {
				entries.add(jsonarray.getString(i));
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return entries;
	}
	/**
	 * get application uid from manifest
	 * 
	 */
	private String getAppid() {
		String appUid = null;
		Context context = wfActivity.get();
		try {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		ApplicationInfo appInfo;
			appInfo = pm.getApplicationInfo(packageName,PackageManager.GET_META_DATA);
			// Any failure, including missing meta-data, is caught, and the method returns null.
			appUid = appInfo.metaData.getString("appuid");
		} catch (Exception e) {
			LogHelper.i("read appuid failed! exception:" + e);
		}
		return appUid;
	}
	
	/**
	 * 启动反馈客户端APK
	 * 
	 */
	protected void launchApk() {

		// 同时传递相关参数
		ComponentName componetName = new ComponentName("com.talletia.feedback",
				"com.talletia.feedback.MainTabActivity");
		// 设置参数

		Intent intent = new Intent();
		intent.putExtra("clientinfo", getClientinfo());
		intent.putExtra("appname", getApplicationName());
		intent.putExtra("appid", getAppid());

		intent.setComponent(componetName);
		ArrayList<CharSequence> errorLog = getErrorLog();
		if (errorLog != null) {
			// The error log extra is added only when getErrorLog found entries, so the receiver
			// may see no errorlog key.
			intent.putCharSequenceArrayListExtra("errorlog", errorLog);
		}
		wfActivity.get().startActivity(intent);
	}
	
	/**
	 * 获取异常日志,在外层用arraylist是兼容浏览器方式意见反馈
	 * 如果数据库有数据，临时存储文件直接删除！！
	 * 
	 */
	private ArrayList<CharSequence> getErrorLog() {
		// Reads are destructive: database records are deleted as they are read, and the fallback
		// file is deleted after decoding. The file is used only when the database holds no IDs.
		// The result is null when neither source has data.
		ArrayList<CharSequence> errorList = null;
		GlobalInfo.context = wfActivity.get();
		ExceptDao xtd = new ExceptDao();
		ArrayList<Integer> exceptionIds = xtd.getExceptionCount();
		// 如果数据库中有数据，临时存储文件直接删除！！
		if (exceptionIds.size() != 0) {
			errorList = new ArrayList<CharSequence>();
			for (Integer id : exceptionIds) {
				String json = xtd.getJsonString(id);
				errorList.add(json);
				xtd.deleteRecord(id);
			}
			return errorList;
		}
		
		// 数据库未查到数据，则从临时文件读取
		ExStorageManager store = new ExStorageManager();
		String strErrorLog = (String) store.getData("errorlog");
		if (strErrorLog != null) {
			errorList = decodeErrorJson(strErrorLog);
			store.deleteFile();
		}
		
		return errorList;
	}

	/**
	 * 获取应用程序名称
	 * 
	 */
	private String getApplicationName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = wfActivity.get().getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(wfActivity.get().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		String applicationName = (String) packageManager
				.getApplicationLabel(applicationInfo);

		return applicationName;
	}
	
	/**
	 * 判断现有应用中是否有二进制FeedbackClient.apk
	 * 
	 */
	private boolean isBindApk() {
		// True only when the asset can be opened; the stream is closed right away because only its
		// existence matters.
		boolean ret = false;
		InputStream is = null;
		try {
			is = wfActivity.get().getAssets().open("FeedbackClient.apk");
			if (is != null) {
				ret = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * 启动网页
	 *
	 */
	protected void launchWebFeedback(boolean useDefaultBrowser) {
		
		// Falls back in order: the built-in browser package, then any app that handles VIEW for
		// the URI, then a toast. A fallback is triggered by startActivity throwing, for example
		// when no activity matches.
		String fullUrl = new StringBuilder(openurl)
		.append("?clientdata=")
		.append(getClientinfo()).toString();
		
		LogHelper.i("fullUrl:" + fullUrl);
		Uri uri = Uri.parse(fullUrl);
		if (useDefaultBrowser) { // 如果优先启用默认浏览器
			try {
				startDefaultBrowser(uri); // 尝试启动系统自带浏览器
			} catch (Exception e2) {
				try {
					startOthersBrowser(uri); // 尝试启动其他任何浏览器或者应用程序，打开网页
				} catch (Exception e) {
					LogHelper.i(
							"start any browser to view the web page failed.",
							e);
					
					displayToast(); // 显示无法进行意见反馈的消息
				}
			}
		} else {
			try {
				startOthersBrowser(uri); // 尝试启动其他任何浏览器或者应用程序，打开网页
			} catch (Exception exx) {
				LogHelper.i("start any browser to view the web page failed.",
						exx);
				
				displayToast(); // 显示无法进行意见反馈的消息
			}
		}

	}

	/**
	 * 显示无法进行意见反馈的消息
	 * 
	 */
	private void displayToast() {
		String language = Locale.getDefault().getLanguage();
		String text = "Sorry,feedback failed,please installed or enabled browser app and try again!";
		// Only the language code is compared, so both zh_CN and zh_TW locales get the Chinese
		// text.
		if ("zh".equals(language)) {
			text = "对不起，意见反馈失败，请安装或启用浏览器后重试。";
		}

		Toast.makeText(wfActivity.get(), text, Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * 尝试启动UMB浏览器，打开url指向网页
	 * 
	 * @param uri 	指向云服务网页的url
	 */
	private void startUmbBrowser(Uri uri) throws Exception {
		Intent intent = new Intent();
		intent.setPackage("com.ume.browser");
		intent.setAction("android.intent.action.VIEW");
		intent.setData(uri);
		wfActivity.get().startActivity(intent);
	}
	
	/**
	 * 尝试启动系统自带浏览器，并打开url指向网页
	 * 
	 * @param uri 	指向云服务网页的url
	 */
	private void startDefaultBrowser(Uri uri) throws Exception {
        String packageName ="com.android.browser";
		Intent intent = new Intent();
		intent.setPackage(packageName);
		intent.setAction("android.intent.action.VIEW");
		intent.setData(uri);
		wfActivity.get().startActivity(intent);
	}
	
	/**
	 * 尝试启动任何浏览器或者应用程序，并打开url指向网页
	 * 
	 * @param uri 	指向云服务网页的url
	 */
	private void startOthersBrowser(Uri uri) throws Exception {
		// No package is set, so the system picks any activity that can view the URI.
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setData(uri);
		wfActivity.get().startActivity(intent);
	}
	
	/**
	 * 解析 clientinfo ，添加反馈客户端所需要的参数至Clientinfo
	 * 
	 * @return 添加完成参数的Clientinfo
	 */
	public String getClientinfo() {
		// Returns null if reading, JSON handling or encoding throws. Base64 flags 10 are URL_SAFE
		// | NO_WRAP, so the output has no '+', '/' or line breaks and can go straight into a query
		// string.
		String clientinfo = null;
		try {
			// Get client information.
			String originStr = new ClientInfoReader(wfActivity.get()).toJSONString();
			JSONObject jsonObject = new JSONObject(originStr);
			// Set before addExtraData, so an extraData key named sdkVer would replace this value.
			jsonObject.put(KEY_SDK_VERSION, SDK_VERSION);
			addExtraData(jsonObject);
			originStr = jsonObject.toString();
			LogHelper.i("before encrypt str = " + originStr);
			clientinfo = new String(Base64.encode(originStr.getBytes(),
					10));
		} catch (Exception e) {
			LogHelper.i("clientinfo==null exception:" + e);
		} 
		return clientinfo;
	}
	
	/**
	 * 将开发者自定义的extraData字符串组织到原clientinfo中发送到云服务
	 * 
	 * @param jsonObject 原clientinfo
	 */
	private void addExtraData(JSONObject jsonObject) {
		try {
			// When extraData is a JSON object, each of its keys is copied to the top level and
			// replaces a same-named key; for example {"carrier":"X"} sets carrier to X. If
			// extraData is null or not an object, parsing throws and the catch stores the raw
			// string instead.
			JSONObject extraDataJSONObject = new JSONObject(extraData);
			Iterator<String> keys = extraDataJSONObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				jsonObject.put(key, extraDataJSONObject.get(key));
			}
		} catch (Exception e) { // 如果extraData不是json格式，则覆盖set
			try {
				jsonObject.put("extraData", extraData);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} finally {
			try {
				// Whichever path runs, the raw extraData string is also stored under the extraData
				// key. With Android's JSONObject, putting a null value removes the key, so a null
				// extraData leaves no such entry.
				jsonObject.put("extraData", extraData);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Gets the account info got from the account service, 
	 * And set the phone number into clientinfo.
	 * 
	 */
	private void setAccount() {
		try {
			// myService is set just before this call in onServiceConnected, so the service
			// reference is available here.
			String usrStr = myService.getUser();
			if( usrStr == null ){
				ClientInfoReader.setAccount("");
			}else{
				JSONObject usrObject;
				try {
					String uid = null;
					usrObject = new JSONObject(usrStr);
					String mobile = usrObject.has("mobile") ? usrObject.getString("mobile") :  null;
					String email = usrObject.has("email") ? usrObject.getString("email") :  null;
					if(usrObject.has("uid")){
						uid = usrObject.getString("uid");
					}
					
					if( mobile == null){
						// The account falls back to email when no mobile is present; it stays null
						// if neither is present, while uid is null when absent.
						mobile = email;
					}
					ClientInfoReader.setAccount(mobile);
					ClientInfoReader.setUid(uid);
				} catch (JSONException e) {
					// On malformed user JSON, ClientInfoReader keeps whatever account and uid it
					// held before.
					e.printStackTrace();
				}

			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gets the number of new reply messages of current user.
	 * 
	 * @return 	the number of new reply message.
	 * 			-1 represents failed to get the number,
	 * 			Non-negative numbers represent the number.
	 */
	public int getMyNewReplyCount() {
		// Blocks the calling thread, first with up to MAX_RETRY_TIME one-second sleeps while
		// waiting for the service and then with network I/O.
		if (!isbinded) {
			bindAccountService();
		}

		while (true && isbinded) {
			if (isConnected || retryTime >= MAX_RETRY_TIME) {
				break;
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			retryTime++;
		}

		retryTime = 0;

		int count = -1;

		HttpURLConnection con = null;

		// The action path is appended directly to openurl, so the prefix must end with a slash, as
		// PORTAL_URL does.
		String actualUrl = new StringBuilder(openurl)
		.append("do?action=getMyNewReplyCount&clientinfo=")
		.append(getClientinfo()).toString();
		
		LogHelper.i("getNewMessageCount() actualUrl:" + actualUrl);

		try {
			URL httpUrl = new URL(actualUrl);
			con = (HttpURLConnection) httpUrl.openConnection();

			con.setDoInput(true);

			con.setUseCaches(false);

			// 指定发送的数据( application/x-www-form-urlencoded )是编码后的 HTML 表单数据。
			con.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded;charset=UTF-8");

			con.setRequestMethod("GET");
			con.connect();

			int repCode = con.getResponseCode();
			
			LogHelper.i("getNewMessageCount() repCode" + repCode);

			if (repCode == HttpURLConnection.HTTP_OK) {
				String entity = getInput(con);
				LogHelper.i("getNewMessageCount() Entity:" + entity);
				
				// A non-numeric or empty body makes Integer.valueOf throw; the catch then leaves
				// count at -1, just as a non-200 status does.
				count = Integer.valueOf(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();

			LogHelper.i("getNewMessageCount() exception:" + e);

		} finally {
			if (con != null) {
				con.disconnect();
			}
		}

		// The binding is released after every count request, so the next call binds again.
		unBindAccountService();

		return count;
	}

	/**
	 * 用于getMyNewReplyCount()提交HttpURLConnection请求，获取返回的InputStream中的值
	 * 
	 */
	private String getInput(HttpURLConnection con) {
		StringBuffer data = null;
		InputStream reqInputStream = null;
		InputStreamReader inputReader = null;
		BufferedReader bufReader = null;
		try {
			reqInputStream = con.getInputStream();
			inputReader = new InputStreamReader(reqInputStream, "UTF-8");
			bufReader = new BufferedReader(inputReader);
			data = new StringBuffer(512);
			String line = null;
			while (true) {
				// Lines are joined without separators; a body of "3\n" yields "3".
				line = bufReader.readLine();
				if (line == null) {
					reqInputStream.close();
					inputReader.close();
					bufReader.close();
					break;
				}
				data.append(line);
			}
		} catch (Exception e1) {
			
			LogHelper.i("getInput() exception:" + e1);
			
			try {
				reqInputStream.close();
				inputReader.close();
				bufReader.close();
			} catch (Exception e) {
			}
		}

		// Returns null for an empty body or a read failure before any data, which
		// getMyNewReplyCount turns into -1.
		return (data != null && data.length() > 0) ? data.toString() : null;
	}

	/**
	 * 取消延迟意见反馈处理线程
	 * 
	 */
	private void cancelHandler() {
		if (handler != null) {
			// Removes the pending runnable from the main looper so a queued retry cannot run after
			// cancellation or destroy.
			handler.removeCallbacks(runnable);
			handler = null;
			runnable = null;
		}
	}

	/**
	 * 延迟一段时间后，进行意见反馈
	 * 
	 * @param useDefaultBrowser boolean值，表示是否优先使用系统内置自带的浏览器进行意见反馈。
	 * 如果系统内置的浏览器不可用，将启动其他第三方浏览器或者其他可以启动网页的应用程序
	 * <br>如果传递给本函数的true，表示优先用系统内置自带的浏览器，先检查系统内置自带的浏览器是否可用，</br>
	 * 如果可用，直接用它来打开网页；否则，启动其他第三方浏览器或者应用程序打开网页；</br>
	 * <br>如果false，则不管系统内置自带的浏览器是否可用，都直接启动其他第三方浏览器或者应用程序打开网页。</br>
	 */
	private void delayFeedback(final boolean useDefaultBrowser) {
		cancelHandler();

		// Posting on the main looper runs the retry on the UI thread, where startActivity and
		// Toast are called.
		handler = new Handler(Looper.getMainLooper());

		runnable = new Runnable() {

			@Override
			public void run() {
				feedback(useDefaultBrowser);
			}

		};

		handler.postDelayed(runnable, 200);
	}

    private class MyReceiver extends BroadcastReceiver {
         
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                // Strips the 8-character "package:" scheme prefix, for example
                // "package:com.talletia.feedback" becomes "com.talletia.feedback".
                String packName = intent.getDataString().substring(8);
                if (packName.equals("com.talletia.feedback")) {
                	launchApk();
                }
                Log.e(intent.getDataString() + "====", packName);
            }
        }
 
    }
    
    /**
     * 获取当前使用意见反馈SDK的版本
     * 
     * @return 	当前使用意见反馈SDK的版本
     */
    public String getVersion() {
    	return SDK_VERSION;
    }
}
