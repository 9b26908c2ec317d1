/*
 * Builds the app's status-bar notifications and posts them through NotificationManager: one
 * resident summary, a traffic notice, a battery notice and generic auto-cancel notices. The
 * summary is assembled into one RemoteViews in a fixed order: setTitle fills the header, setNotice
 * fills the category badges and sets the notification's ticker and icon, and setFlowNew fills the
 * data-traffic lines. Every clickable view carries a package-local CLICK_NOTIFICATION broadcast
 * with a NOTIFICATION_KEY extra; dispatchClickEvent takes that key, opens the matching screen,
 * then updates the header state kept in mTitle and mTitleClickEventType. Each post uses a layout
 * resource id as its notification id, so a later post replaces the earlier one.
 */
package com.talletia.heartyservice.indicator;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.ServiceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.IWindowManager;
import android.view.View;
import android.widget.RemoteViews;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;
import com.talletia.heartyservice.common.datatype.InterceptResult;
import com.talletia.heartyservice.common.datatype.NetScanResult;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.HeartyServiceMainActivity;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.heartyservice.net.NetTrafficSettingDatas;
import com.talletia.heartyservice.net.NetTrafficUtils;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Used as a process-wide singleton from getInstance; the instance state (header text, title click
 * type, last SIM state) persists between posts and is read on every rebuild of the summary.
 */
public class Notifier {

	/**
	 * Click-type keys: they travel as the NOTIFICATION_KEY extra of the click broadcasts and
	 * select the branch in dispatchClickEvent. Some values are shared, e.g.
	 * NOTIFICATION_SCREEN_LOCK_TRAFFIC and NOTIFICATION_TURNOFF_DATA_NOTICE both equal
	 * NOTIFICATION_VIRUS (1), so a switch on the key cannot tell them apart.
	 */
	public static final int NOTIFICATION_MAIN = 0;
	public static final int NOTIFICATION_VIRUS = 1;// 病毒
	public static final int NOTIFICATION_INTERCEPT = 2;// 拦截
	public static final int NOTIFICATION_PERMISSION = 3;// 敏感权限应用检测
	public static final int NOTIFICATION_COMPLEX = 4;// 综合结果
	public static final int NOTIFICATION_OPTIMIZATION = 5;// 优化加速
	public static final int NOTIFICATION_FLOW = 6;// 流量管理
	public static final int NOTIFICATION_PRIVACY = 7;// 隐私
	public static final int NOTIFICATION_ABNORMAL_EVENT = 8;// 流量使用告警
	public static final int NOTIFICATION_AD = 9;// 广告
	public static final int NOTIFICATION_AUTOCHECK = 10;// 自动体检
	public static final int NOTIFICATION_APPUPDATE = 11;// app更新

	public static final int NOTIFICATION_SETTING = 12;// 管家设置
	public static final int NOTIFICATION_SCREEN_LOCK_TRAFFIC = 1;// 锁屏使用流量

	public static final int NOTIFICATION_TURNOFF_DATA_NOTICE = 1;
	public static final int NOTIFICATION_PRIVICE_BACKUP_NOTICE = 256;// 隐私备份提示
	public static final int NOTIFICATION_CT_UPDATE_NOTICE = 256; // 电信版更新提醒
	/**
	 * Thresholds for getCurType, which folds a type into a notification id: below 256 becomes 1,
	 * from 256 up to 65535 becomes 256, and 65536 or more is kept as is.
	 */
	private static final int LEVEL_1 = 1;
	private static final int LEVEL_2 = 256;
	private static final int LEVEL_3 = 256*256;
	/**
	 * 65537 is above LEVEL_3, so getCurType leaves it unchanged and this notice gets an id of its
	 * own instead of sharing 1 or 256.
	 */
	public static final int NOTIFICATION_LOCK_CLEAN = 65537;
	public static final int NOTIFICATION_HS_UPDATE = 256;
	/**
	 * Extra name for the sub-target of a click, e.g. "intercepted_phone" or the new app name for
	 * the permission badge.
	 */
	public static final String NOTIFICATION_EXTRA = "notification_extra";
	public static final String INTENT_TAB_INDEX_NAME = "tabIndex";
	/**
	 * Extra name for the click type that every CLICK_NOTIFICATION broadcast built here carries.
	 */
	public static final String NOTIFICATION_KEY = "notification_key";

	private static final int REQUEST_TITLE = 0;
	//點擊通知栏通知事件的请求码
	private static final int REQUEST_MESSAGE = 1;
	private static final int REQUEST_FLOW = 2;
	private static final int REQUEST_SETTING = 3;

	private static final String TAG = "HSNotifier";

	private Context mContext;
	private NotificationManager mNotificationManager;
	/**
	 * Window manager binder obtained through the platform's ServiceManager; dispatchClickEvent
	 * uses it only to dismiss the keyguard before opening a screen.
	 */
	private IWindowManager mWindowManager;
	/**
	 * Last SIM state passed to notifySimStateChanged; starts at 0, so a first report of 0 causes
	 * no repost.
	 */
	private int currentSimState;
	private Bitmap iconBitmap;
	private int adNotice = 0;
	/**
	 * Header text for the summary; null means the default header string. Set by setTitle(String)
	 * and by dispatchClickEvent, read by setTitle(RemoteViews).
	 */
	private String mTitle = null;
	/**
	 * Click type put on the header's title view, so tapping the custom title dispatches this type;
	 * 0 is NOTIFICATION_MAIN.
	 */
	private int mTitleClickEventType = 0;
	/**
	 * Created lazily by getInstance on the application context, so it can outlive any Activity.
	 */
	private static Notifier mInstance;
	private static int mPrivacyCall = 0;
	private static int mPrivacyMms = 0;
	private static int mPrivacyCall_ring = 0;
	private static int mPrivacyMms_ring = 0;
	private static boolean garbageNeedClear = false;
	private static boolean needCancelNotifyWhileShowAlways = false;
	// 是否需要提醒音，读取后复位为false
	public static boolean needSound = false;

	/**
	 * Private so that instances come only from getInstance; both system services are looked up
	 * once and kept for the object's lifetime.
	 */
	private Notifier(Context context) {
		mContext = context;
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mWindowManager = IWindowManager.Stub.asInterface(ServiceManager
				.getService(Context.WINDOW_SERVICE));
	}

	/**
	 * Stores the text and reposts the summary at once, so the new header shows immediately;
	 * passing null brings back the default header.
	 */
	public void setTitle(String title) {
		LogUtil.i(TAG,"setTitle diaoyong");
		mTitle = title;
		notifyNow();
	}

	/**
	 * Only stores the type; it takes effect when setTitle(RemoteViews) next builds the title's
	 * click intent, i.e. on the next notifyNow.
	 */
	public void setTitleClickEventType(int type) {
		mTitleClickEventType = type;
	}

	/**
	 * Lazy creation on first call; later calls return the same object whose header and SIM state
	 * carry over between posts.
	 */
	public static Notifier getInstance() {
		if (null == mInstance) {
			mInstance = new Notifier(HeartyServiceApp.getDefault());
		}

		return mInstance;
	}



	/**
	 * Posts the resident summary notification anew under the notification_p3_layout id: the header
	 * (setTitle), the badges and ticker of what there is to report (setNotice) and the traffic
	 * lines (setFlowNew). It stays until cancelNotification removes it.
	 */
	public void notifyNow() {
		LogUtil.i(TAG, "notifyNow");
		// the quiet channel of the app's notices, which Android 8 and later need
		Notification notification = quietBuilder(mContext).build();
		RemoteViews remoteView = new RemoteViews(mContext.getPackageName(), R.layout.notification_p3_layout);
		notification.when = System.currentTimeMillis();
		// Ongoing plus no-clear keeps the summary out of "clear all" and swipe dismissal, so only
		// cancelNotification or update remove it.
		notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		// setNotice must run before the views are attached and posted, because besides the badges
		// it also writes the ticker text, small icon, ticker view and possibly the sound on this
		// notification.
		setTitle(remoteView);
		setNotice(remoteView, notification);
		setFlowNew(remoteView);
		notification.contentView = remoteView;
		// Posting under the same layout id each time replaces the previous summary instead of
		// stacking a new one.
		mNotificationManager.notify(R.layout.notification_p3_layout, notification);
	}



	/**
	 * 显示流量通知栏
	 */
	public void showNetTrafficNotification() {
		Notification notification = quietBuilder(mContext).build();
		RemoteViews mRemoteView = new RemoteViews(mContext.getPackageName(),
				R.layout.notification_net_traffic);
		setTitle(mRemoteView);
		// Unlike the summary, this one is auto-cancel, so tapping it removes it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.contentView = mRemoteView;

		notification.icon = R.drawable.ic_indicator;
		// Explicit component within this package with extra "tab" = 2, so the tap opens the
		// traffic stats screen on that tab; NEW_TASK is needed because the start comes from
		// outside an Activity.
		Intent intent = new Intent();
		ComponentName cn = new ComponentName("com.talletia.heartyservice",
				"com.talletia.heartyservice.net.NetTrafficStatsActivity");
		intent.setComponent(cn);
		intent.putExtra("tab", 2);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code is the view id, which keeps this PendingIntent distinct from others on the
		// same target; FLAG_CANCEL_CURRENT replaces any earlier one with the fresh extras.
		mRemoteView.setOnClickPendingIntent(R.id.notification_area,
				PendingIntent.getActivity(mContext, R.id.notification_area,
						intent, PendingIntent.FLAG_CANCEL_CURRENT));

		mNotificationManager.notify(R.layout.notification_net_traffic,
				notification);
	}
	
	

	
	public void showBatteryNotification(int batteryLevel) {
		Notification notification = quietBuilder(mContext).build();
		RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(),
				R.layout.notification_battery_layout);
		// No-clear without the ongoing flag: it survives "clear all" but stays until
		// cancelBatteryNotification removes it by the same layout id.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.contentView = remoteViews;
		// Small icon looked up by name from the level, e.g. level 45 asks for drawable
		// "notify_icon_style3_45"; getIdentifier returns 0 when no such drawable exists.
		notification.icon = mContext.getResources().getIdentifier("notify_icon_style3_" + batteryLevel, "drawable", "com.talletia.heartyservice");
		
		
		// Scales a 0..100 percentage to the 0..10000 drawable level range, e.g. 45 becomes 4500.
		remoteViews.setInt(R.id.power_image, "setImageLevel",
                batteryLevel * 100);
		remoteViews.setTextViewText(R.id.power_percent, batteryLevel + mContext.getString(R.string.notice_power_percent));
		// MF30 and MF32 devices get the button text colour and a visible background view so the
		// text stays readable on their notification shade.
		if(HeartyServiceApp.isMF30(mContext) || HeartyServiceApp.isMF32()){
			remoteViews.setTextColor(R.id.my_power, mContext.getResources().getColor(R.color.button_text_color));
			remoteViews.setTextColor(R.id.power_percent, mContext.getResources().getColor(R.color.button_text_color));
			remoteViews.setViewVisibility(R.id.bg, View.VISIBLE);
		}
		
		// Launcher-style intent with SINGLE_TOP and CLEAR_TOP, so tapping brings an existing main
		// screen forward instead of stacking a second one.
		Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);  
        intent.setComponent(new ComponentName(mContext, HeartyServiceMainActivity.class));
		remoteViews.setOnClickPendingIntent(R.id.notification_battery_area,
				PendingIntent.getActivity(mContext, R.id.notification_battery_area,
						intent, PendingIntent.FLAG_CANCEL_CURRENT));

		mNotificationManager.notify(R.layout.notification_battery_layout,
				notification);
	}

	public void cancelBatteryNotification() {
		mNotificationManager.cancel(R.layout.notification_battery_layout);
	}


	 /**
	  * Computes how many categories have something to report, sets the matching badges, ticker
	  * text and small icon, and returns that category count; the return value is not used by
	  * notifyNow.
	  */
	 private int setNotice(RemoteViews mRemoteView, Notification notification) {
		 LogUtil.i(TAG,"setNotice.....");
		NoticeProvider noticeProvider = NoticeProvider.getInstance();
			NetTrafficSettingDatas netSettingDatas = NetTrafficSettingDatas
					.getInstance(mContext);
			int virus = 0;
			int permission = 0;
			int privacy_phone = 0;
			int privacy_sms = 0;
			int privacy = privacy_phone + privacy_sms;
			int phone = 0;
			int sms = 0;
			int ad = 0;
			// A score of 0 or more counts as one category and shows the check-score badge; a
			// negative score hides it.
			int checkScore = noticeProvider.getCheckScore();
			int virusNum = noticeProvider.getVirusCount();
			int adNum = noticeProvider.getAdCount();
			int permissionNum = noticeProvider.getPermissionCount();
			int updateNum = noticeProvider.getAppUpdateCount();
			int complex =0;
			// Interceptions are counted only when the notify setting allows it; list entries of
			// type 0 count as calls, type 1 as messages, any other type is ignored.
			if (ConfigDao.getInstance().getShowInNotify(-1)) {
				List<InterceptResult> list = StandardInterfaceUtils.getInterceptedPhoneAndMsgList();
				if (list != null) {
					for (InterceptResult info : list) {
						if (info.type == 0) {
							phone++;
						} else if (info.type == 1) {
							sms++;
						}
					}
				}
			}
			// These reduce each count to a 0/1 flag so that each category adds at most one to
			// complex, whatever its count.
			if (virusNum > 0) {
				virus = 1;
			}
			if (adNum > 0) {
				ad = 1;
			}

			if (permissionNum > 0) {
				permission = 1;
			}

			// Counts present categories, e.g. virusNum 2, adNum 1 and checkScore 80 give complex =
			// 3; the score test uses checkScore directly, the update test updateNum directly.
			if (virus > 0) {
				complex++;
			}
			if (privacy > 0) {
				complex++;
			}
			if (phone > 0) {
				complex++;
			}
			if (sms > 0) {
				complex++;
			}
			if (ad > 0) {
				complex++;
			}
			if (permission > 0) {
				complex++;
			}
			if (checkScore >= 0) {
				complex++;
			}
			if (updateNum > 0) {
				complex++;
			}

			notification.icon = R.drawable.ic_indicator;
			boolean complexState =false;
			// With two or more categories the ticker shows the count and the icon becomes the
			// combined one; the category branches below may replace both again.
			if (complex > 1) {
				notification.tickerText = mContext.getString(
						R.string.notify_complex_count, complex);
				notification.icon = R.drawable.notice_complex;
			}

			// Every badge starts hidden, so only the categories found below become visible on the
			// fresh view.
			mRemoteView.setInt(R.id.autocheck_score, "setVisibility",
					View.GONE);
			mRemoteView.setInt(R.id.ic_complex, "setVisibility",
					View.GONE);
			mRemoteView.setInt(R.id.intercept_call, "setVisibility",
					View.GONE);
			mRemoteView.setInt(R.id.intercept_mms, "setVisibility", View.GONE);
			mRemoteView.setInt(R.id.privacy_call, "setVisibility", View.GONE);
			mRemoteView.setInt(R.id.ic_permission, "setVisibility",
					View.GONE);
			mRemoteView.setInt(R.id.ic_ad, "setVisibility", View.GONE);
			mRemoteView.setInt(R.id.ic_power, "setVisibility", View.GONE);
			mRemoteView.setInt(R.id.ic_virus, "setVisibility", View.GONE);
			mRemoteView.setInt(R.id.ic_app_update, "setVisibility", View.GONE);
			// More than three categories collapse into one badge showing the count, e.g. complex 4
			// shows "4", and the individual badges stay hidden; returning here also skips the
			// tickerView assignment at the end.
			if (complex > 3) {
				mRemoteView.setInt(R.id.ic_complex, "setVisibility",
						View.VISIBLE);				
				mRemoteView.setTextViewText(R.id.ic_complex_text, complex + "");
				if(HeartyServiceApp.isMF30(mContext)){
					mRemoteView.setImageViewResource(R.id.ic_complex_image, R.drawable.b_notice_ic_complex);
					mRemoteView.setTextColor(R.id.ic_complex_text, mContext.getResources().getColor(R.color.button_text_disable_color));
				}
				LogUtil.i(TAG,"setNotice..return..complex="+complex);
				return complex;
			}




			if (checkScore >= 0) {

				mRemoteView.setInt(R.id.autocheck_score, "setVisibility",
						View.VISIBLE);

				mRemoteView.setTextViewText(R.id.autocheck_score_text, mContext
						.getString(R.string.notice_autocheck_score, checkScore));
				if(HeartyServiceApp.isMF30(mContext)){
					mRemoteView.setImageViewResource(R.id.autocheck_score_image, R.drawable.b_ic_check);
					mRemoteView.setTextColor(R.id.autocheck_score_text, mContext.getResources().getColor(R.color.button_text_disable_color));
				}
				// complexState stays false, so each present category reassigns the ticker and
				// icon; the last present one in the order score, call, message, privacy,
				// permission, ad, virus, update decides what the status bar shows.
				if(!complexState){
					notification.tickerText = mContext
						.getString(R.string.notice_autocheck_text);
				notification.icon = R.drawable.notice_check;

						// All badge intents share the same action and differ only in extras; since
						// PendingIntent matching ignores extras, each uses its own view id as
						// request code so they do not overwrite each other.
						Intent intent = new Intent(
								"com.talletia.heartyservice.action.CLICK_NOTIFICATION").setPackage(mContext.getPackageName());
						intent.putExtra(NOTIFICATION_KEY,
								NOTIFICATION_AUTOCHECK);
						mRemoteView.setOnClickPendingIntent(
								R.id.autocheck_score,
								PendingIntent.getBroadcast(mContext,
										R.id.autocheck_score, intent,
										PendingIntent.FLAG_CANCEL_CURRENT));
					}

			}

			if (phone > 0) {

				mRemoteView.setInt(R.id.intercept_call, "setVisibility",
						View.VISIBLE);
				// The call badge shows the raw count of intercepted calls from the loop above.
				mRemoteView.setTextViewText(R.id.intercept_call_text, phone+"");
				if(HeartyServiceApp.isMF30(mContext)){
					mRemoteView.setImageViewResource(R.id.intercept_call_image, R.drawable.b_notice_ic_call);
					mRemoteView.setTextColor(R.id.intercept_call_text, mContext.getResources().getColor(R.color.button_text_disable_color));
				}

				if(!complexState){
					notification.tickerText = mContext.getString(
						R.string.intercept_msg_call, phone);
				notification.icon = R.drawable.notice_phone;

				Intent intent = new Intent(
						"com.talletia.heartyservice.action.CLICK_NOTIFICATION").setPackage(mContext.getPackageName());
				intent.putExtra(NOTIFICATION_KEY, NOTIFICATION_INTERCEPT);
				intent.putExtra(NOTIFICATION_EXTRA,
						"intercepted_phone");

					mRemoteView.setOnClickPendingIntent(R.id.intercept_call,
						PendingIntent.getBroadcast(mContext,
								R.id.intercept_call, intent,
								PendingIntent.FLAG_CANCEL_CURRENT));
				}

			}
			if (sms > 0) {

				mRemoteView.setInt(R.id.intercept_mms, "setVisibility",
						View.VISIBLE);

				// The message badge shows the raw count of intercepted messages.
				mRemoteView.setTextViewText(R.id.intercept_mms_text, sms + "");
				if(HeartyServiceApp.isMF30(mContext)){
					mRemoteView.setImageViewResource(R.id.intercept_mms_image, R.drawable.b_notice_ic_message);
					mRemoteView.setTextColor(R.id.intercept_mms_text, mContext.getResources().getColor(R.color.button_text_disable_color));
				}
				if(!complexState){
					notification.tickerText = mContext.getString(
						R.string.intercept_msg_sms, sms);
				notification.icon = R.drawable.notice_sms;
				Intent intent = new Intent(
						"com.talletia.heartyservice.action.CLICK_NOTIFICATION").setPackage(mContext.getPackageName());
				intent.putExtra(NOTIFICATION_KEY, NOTIFICATION_INTERCEPT);
				intent.putExtra(NOTIFICATION_EXTRA,
						"intercepted_msg");

				mRemoteView.setOnClickPendingIntent(R.id.intercept_mms,
						PendingIntent.getBroadcast(mContext, R.id.intercept_mms,
								intent, PendingIntent.FLAG_CANCEL_CURRENT));
					}
			}

			// The intercept title line is filled once, preferring calls: with both calls and
			// messages it reports calls and opens the call list; with neither it is left
			// untouched.
			if (phone > 0) {
				mRemoteView
						.setTextViewText(
								R.id.intercept_title,
								mContext.getString(R.string.intercept_msg_call,
										phone)
										+ mContext
												.getString(R.string.intercept_msg_look));
				// Outside MF30 the title line is drawn white to contrast with the default dark
				// shade.
				if (!HeartyServiceApp.isMF30(mContext)) {
					LogUtil.i(TAG,"setNotice..return..isMF30");
					mRemoteView.setTextColor(R.id.intercept_title,
							mContext.getResources().getColor(R.color.white));
				}
				Intent intent = new Intent(
						"com.talletia.heartyservice.action.CLICK_NOTIFICATION").setPackage(mContext.getPackageName());
				intent.putExtra(NOTIFICATION_KEY, NOTIFICATION_INTERCEPT);
				intent.putExtra(NOTIFICATION_EXTRA,
						"intercepted_phone");
				mRemoteView.setOnClickPendingIntent(R.id.intercept_title_layout,
						PendingIntent.getBroadcast(mContext,
								R.id.intercept_title_layout, intent,
								PendingIntent.FLAG_CANCEL_CURRENT));
			} else if (sms > 0) {
				mRemoteView
						.setTextViewText(
								R.id.intercept_title,
								mContext.getString(R.string.intercept_msg_sms,
										sms)
										+ mContext
												.getString(R.string.intercept_msg_look));
				LogUtil.i(TAG,"setNotice..return..isMF30  in");
				if (!HeartyServiceApp.isMF30(mContext)) {
					LogUtil.i(TAG,"setNotice..return..isMF30");
					mRemoteView.setTextColor(R.id.intercept_title, mContext
							.getResources().getColor(R.color.white));
				}
				Intent intent = new Intent(
						"com.talletia.heartyservice.action.CLICK_NOTIFICATION").setPackage(mContext.getPackageName());
				intent.putExtra(NOTIFICATION_KEY, NOTIFICATION_INTERCEPT);
				intent.putExtra(NOTIFICATION_EXTRA,
						"intercepted_msg");
				mRemoteView.setOnClickPendingIntent(R.id.intercept_title_layout,
						PendingIntent.getBroadcast(mContext,
								R.id.intercept_title_layout, intent,
								PendingIntent.FLAG_CANCEL_CURRENT));
			}

			// The privacy badge text is the call-log part (privacy_phone), not the summed privacy
			// count.
			if (privacy > 0) {

				mRemoteView.setInt(R.id.privacy_call, "setVisibility",
						View.VISIBLE);

				mRemoteView.setTextViewText(R.id.privacy_mms_text, privacy_phone+"");
				if(HeartyServiceApp.isMF30(mContext)){
					mRemoteView.setImageViewResource(R.id.privacy_mms_image, R.drawable.b_notice_ic_privacy);
					mRemoteView.setTextColor(R.id.privacy_mms_text, mContext.getResources().getColor(R.color.button_text_disable_color));
				}
				// From API 21 the privacy icon is swapped for the b_ variant, matching the sim
				// image swap in setFlowNew.
				if (Build.VERSION.SDK_INT >= 21) {
					mRemoteView.setImageViewResource(R.id.privacy_call_image, R.drawable.b_notice_ic_privacy);
				}
				if(!complexState){
					notification.tickerText = mContext
						.getString(R.string.privacy_notice_txt);
				notification.icon = R.drawable.notice_privacy;
				Intent intent = new Intent(
						"com.talletia.heartyservice.action.CLICK_NOTIFICATION").setPackage(mContext.getPackageName());
				intent.putExtra(NOTIFICATION_KEY, NOTIFICATION_PRIVACY);
				mRemoteView.setOnClickPendingIntent(R.id.privacy_call,
						PendingIntent.getBroadcast(mContext, R.id.privacy_call,
								intent, PendingIntent.FLAG_CANCEL_CURRENT));
					}

					// needSound() reads and clears the flag, so at most one post after the flag is
					// raised plays the default notification sound.
					if (needSound()) {
						notification.sound = Settings.System.DEFAULT_NOTIFICATION_URI;
					}

				
			}

			if (permission > 0) {

				mRemoteView
						.setInt(R.id.ic_permission, "setVisibility",
								View.VISIBLE);
				// Badge shows the full count, while the permission flag above only decides
				// visibility.
				mRemoteView.setTextViewText(R.id.ic_permission_text, permissionNum +"");
				if(HeartyServiceApp.isMF30(mContext)){
					mRemoteView.setImageViewResource(R.id.ic_permission_image, R.drawable.b_notice_ic_permission);
					mRemoteView.setTextColor(R.id.ic_permission_text, mContext.getResources().getColor(R.color.button_text_disable_color));
				}

				if(!complexState){
					notification.tickerText = mContext.getString(
						R.string.permission_message, permissionNum);
				notification.icon = R.drawable.notice_permission;
				Intent intent = new Intent(
						"com.talletia.heartyservice.action.CLICK_NOTIFICATION").setPackage(mContext.getPackageName());

					intent.putExtra(NOTIFICATION_KEY,
							NOTIFICATION_PERMISSION);
					// The newest app's name goes along as extra so dispatchClickEvent can pass it
					// to the permission scanner.
					intent.putExtra(NOTIFICATION_EXTRA, NoticeProvider
							.getInstance().getNewAppName());
				mRemoteView.setOnClickPendingIntent(R.id.ic_permission,
						PendingIntent.getBroadcast(mContext,
								R.id.ic_permission, intent,
								PendingIntent.FLAG_CANCEL_CURRENT));
				}
				
			}

			// adNum > 0 is the same test as ad > 0, since ad is only set from it.
			if (adNum > 0) {

				mRemoteView.setInt(R.id.ic_ad, "setVisibility",
						View.VISIBLE);
				mRemoteView.setTextViewText(R.id.ic_ad_text, adNum + "");
				if(HeartyServiceApp.isMF30(mContext)){
					mRemoteView.setImageViewResource(R.id.ic_ad_image, R.drawable.b_notice_ic_ad);
					mRemoteView.setTextColor(R.id.ic_ad_text, mContext.getResources().getColor(R.color.button_text_disable_color));
				}
				if(!complexState){
					notification.tickerText = mContext
						.getString(R.string.notice_ad);
				notification.icon = R.drawable.notice_ad;
				Intent intent = new Intent(
						"com.talletia.heartyservice.action.CLICK_NOTIFICATION").setPackage(mContext.getPackageName());
				intent.putExtra(NOTIFICATION_KEY, NOTIFICATION_AD);
				mRemoteView.setOnClickPendingIntent(R.id.ic_ad,
						PendingIntent.getBroadcast(mContext, R.id.ic_ad,
								intent, PendingIntent.FLAG_CANCEL_CURRENT));
				}
				
			}

			if (virusNum > 0) {

				mRemoteView.setInt(R.id.ic_virus, "setVisibility",
						View.VISIBLE);
				mRemoteView.setTextViewText(R.id.ic_virus_text, virusNum + "");
				if(HeartyServiceApp.isMF30(mContext)){
					mRemoteView.setImageViewResource(R.id.ic_virus_image, R.drawable.b_notice_ic_virus);
					mRemoteView.setTextColor(R.id.ic_virus_text, mContext.getResources().getColor(R.color.button_text_disable_color));
				}
				if(!complexState){
					notification.tickerText = mContext.getString(
						R.string.find_virus, virusNum);
				notification.icon = R.drawable.notice_virus;
				Intent intent = new Intent(
						"com.talletia.heartyservice.action.CLICK_NOTIFICATION").setPackage(mContext.getPackageName());
				intent.putExtra(NOTIFICATION_KEY, NOTIFICATION_VIRUS);
				mRemoteView.setOnClickPendingIntent(R.id.ic_virus,
						PendingIntent.getBroadcast(mContext, R.id.ic_virus,
								intent, PendingIntent.FLAG_CANCEL_CURRENT));
				}
				
			}

			// App updates always get a badge and a click target, but change the ticker and icon
			// only when getUpdateSumIsSame() returns 0 and the one package checked by
			// isRunningForeground is not on top.
			if (updateNum > 0) {
				mRemoteView.setInt(R.id.ic_app_update, "setVisibility",
						View.VISIBLE);
				mRemoteView.setTextViewText(R.id.ic_app_update_text, updateNum + "");
				if(HeartyServiceApp.isMF30(mContext)){
					mRemoteView.setImageViewResource(R.id.ic_app_update_image, R.drawable.b_notice_app_update);
					mRemoteView.setTextColor(R.id.ic_app_update_text, mContext.getResources().getColor(R.color.button_text_disable_color));
				}
				if(!complexState){
					if (netSettingDatas.getUpdateSumIsSame() == 0) {
						if (!isRunningForeground(mContext)) {
							notification.tickerText = mContext.getString(
									R.string.find_app_update, updateNum);
							notification.icon = R.drawable.notice_apps;
						}
					}
					Intent intent = new Intent(
							"com.talletia.heartyservice.action.CLICK_NOTIFICATION").setPackage(mContext.getPackageName());
					intent.putExtra(NOTIFICATION_KEY, NOTIFICATION_APPUPDATE);
					mRemoteView.setOnClickPendingIntent(R.id.ic_app_update,
							PendingIntent.getBroadcast(mContext,
									R.id.ic_app_update, intent,
									PendingIntent.FLAG_CANCEL_CURRENT));
										
				}
				
			}


			// Replaces the ticker view with a fixed layout; reached only when three or fewer
			// categories were counted.
			RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.power_notification_icon);
		 	 notification.tickerView =rv;

			return complex;
		} 

	/**
	 * Read-and-reset: returns the current flag and sets it back to false in the same call.
	 */
	private static boolean needSound() {
		boolean ret = needSound;
		needSound = false;
		return ret;
	}

	/**
	 * Reposts only when the state actually changes, so repeated reports of the same state cost
	 * nothing.
	 */
	public void notifySimStateChanged(int state) {
		if (currentSimState != state) {
			currentSimState = state;
			LogUtil.i(TAG,"notifySimStateChanged diaoyong");
			notifyNow();
		}
	}

	/**
	 * Looks only at the top activity of the most recent task and reports true only when it belongs
	 * to one fixed package name; any other package, or no task, gives false.
	 */
	private boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		// A caller with no task of its own gets an empty list: nothing of that package is on top.
		if (tasks.isEmpty()) {
			return false;
		}
		// topActivity of the first returned task; the list is ordered most recent first.
		ComponentName cn = tasks.get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		Log.d(TAG, " \tcurrentPackageName  ==" + currentPackageName);
		if (!TextUtils.isEmpty(currentPackageName)
				&& currentPackageName.equals("com.tencent.android.qqplaza4zte")) {
			return true;
		}
		return false;
	}

	/**
	 * The flag is true only for the duration of the synchronous notifyNow call and is reset right
	 * after.
	 */
	public void notifyGarbageNeedClear(String pkgName) {
		garbageNeedClear = true;
		notifyNow();
		garbageNeedClear = false;
	}

	/**
	 * Removes the resident summary; the next notifyNow or update posts it again.
	 */
	public void cancelNotification() {
		LogUtil.i(TAG,"cancelNotification.....");
		mNotificationManager.cancel(R.layout.notification_p3_layout);
	}
	

 
	

	/**
	 * Handles a tap on any view of the summary: dismisses the keyguard, makes sure the app is
	 * enabled, opens the screen for the given type, then updates the header state. An unknown type
	 * only reposts the summary.
	 */
	public void dispatchClickEvent(int type, String extra) {
		try {
			// Failure to dismiss the keyguard, e.g. without the needed permission, is only logged
			// so that the screen is still opened.
			mWindowManager.dismissKeyguard(null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		PackageManager pm = mContext.getPackageManager();
		String packageName = mContext.getPackageName();
		// A disabled package cannot start its activities, so it is re-enabled first; DONT_KILL_APP
		// keeps the current process alive while doing so.
		int setting = pm.getApplicationEnabledSetting(packageName);
		if (setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
				|| setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
			StandardInterfaceUtils.setAppEnabledSetting(packageName,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP, "Notifier");
		}

		NetTrafficUtils netUtils = NetTrafficUtils.getInstance(mContext);
		boolean trafficMonthThresholdSetted = false;
		// With two SIMs a monthly limit on either slot counts as set; with one SIM only the
		// default slot is checked. This flag drives both the flow target and the header reset
		// below.
		if (SimManager.getInstance().isMultiSim()) {
			if (netUtils.getTrafficMonthThreshold(0) > 0
					|| netUtils.getTrafficMonthThreshold(1) > 0) {
				trafficMonthThresholdSetted = true;
			}
		} else if (netUtils.getTrafficMonthThreshold() > 0) {
			trafficMonthThresholdSetted = true;
		}

		Intent i = new Intent();
		// NEW_TASK is needed to start an activity from a non-Activity context; CLEAR_TOP drops
		// screens above an existing instance.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		// Stays true unless a branch finds no activity to receive its intent; false means repost
		// instead of launching.
		boolean isIntentSafe = true;
		switch (type) {
		case NOTIFICATION_VIRUS:
			i.setAction("com.talletia.heartyservice.intent.action.startActivity.VIRUS_SCANNER");
			break;
		case NOTIFICATION_INTERCEPT:
			i.setAction("com.talletia.heartyservice.intent.action.startActivity.HARASSMENT_INTERCEPT");
			i.putExtra("target", extra);
			break;

		case NOTIFICATION_COMPLEX:
			i.setAction("com.talletia.heartyservice.intent.action.startActivity.EXAMINATION");
			break;
		case NOTIFICATION_OPTIMIZATION:
			i.setAction("com.talletia.heartyservice.intent.action.startActivity.SPEED_UP");
			break;
		// Without a monthly limit the tap leads to the traffic-limit settings instead of the
		// scanner, so the user first sets a limit.
		case NOTIFICATION_FLOW:
			i.setAction("com.talletia.heartyservice.intent.action.startActivity.NET_SCANNER");
			if (!trafficMonthThresholdSetted) {
				i.setAction("com.talletia.heartyservice.intent.action.startActivity.NET_TRAFFIC_SETTING");
			}
			break;
		case NOTIFICATION_ABNORMAL_EVENT:
			break;
		case NOTIFICATION_AUTOCHECK:
			i.setAction("com.talletia.heartyservice.intent.action.startActivity.EXAMINATION");
			break;
		// The broadcast tells other parts of the app to clear the ad notice state when its screen
		// is opened.
		case NOTIFICATION_AD:
			i.setAction("com.talletia.heartyservice.intent.action.startActivity.ad_intercept");
			mContext.sendBroadcast(new Intent("com.talletia.heartyservice.intent.action.clean_ad_notice"));
			break;
		// Opens a tab of another app's downloader by explicit component; the update count is
		// marked read before checking whether that component exists.
		case NOTIFICATION_APPUPDATE:
			String INTENT_TAB_INDEX_NAME = "tabIndex";
			int INTENT_TAB_INDEX_VALUE = 3;
			i.setAction(Intent.ACTION_VIEW);
			ComponentName comp = new ComponentName(
					"com.tencent.android.qqplaza4zte",
					"com.tencent.android.qqdownloader.QQDownloader");
			i.setComponent(comp);
			i.putExtra(INTENT_TAB_INDEX_NAME, INTENT_TAB_INDEX_VALUE);
			NetTrafficSettingDatas netSettingDatas = NetTrafficSettingDatas
					.getInstance(mContext);
			netSettingDatas.setUpdateSumRead(1);
			PackageManager packageManager = mContext.getPackageManager();
			List<ResolveInfo> activities = packageManager
					.queryIntentActivities(i, 0);
			Log.d(TAG, " activities.size()  ===" + activities.size());
			// No activity resolves when that app is absent, so instead of a failing startActivity
			// the summary is reposted.
			if (activities.size() <= 0) {
				isIntentSafe = false;

			}
			break;
		// The current private call and message counts are stored in static fields before the main
		// screen opens.
		case NOTIFICATION_PRIVACY:
			mPrivacyCall = StandardInterfaceUtils.getCallLogNumInPrivacy();
			mPrivacyMms =StandardInterfaceUtils.getMsgNumInPrivacy();
			i.setComponent(new ComponentName(mContext, HeartyServiceMainActivity.class));
			break;
		// Forwards the app name from the badge extra and broadcasts that the permission notice may
		// be cleared.
		case NOTIFICATION_PERMISSION:
			i.setAction("com.talletia.heartyservice.intent.action.startActivity.PERMISSION_SCANNER");
			i.putExtra(NOTIFICATION_EXTRA, extra);
			mContext.sendBroadcast(new Intent("com.talletia.heartyservice.intent.action.clean_permission_notice"));
			break;
		case NOTIFICATION_SETTING:
			i.setAction("com.talletia.heartyservice.intent.action.startActivity.SETTING");
			mNotificationManager.cancel(R.id.content);
			break;
		case NOTIFICATION_MAIN:
			i.setAction(Intent.ACTION_MAIN);
	        i.addCategory(Intent.CATEGORY_LAUNCHER); 
	        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);  
	        i.setComponent(new ComponentName(mContext, HeartyServiceMainActivity.class));
			break;
		// Unknown types, including any key not listed, only refresh the summary and return without
		// starting an activity or touching the header.
		default:
			LogUtil.i(TAG,"dispatchClickEvent default diaoyong");
			notifyNow();
			 
			return;
		}
		// After a launch the header state is updated but not reposted; the change shows on the
		// next notifyNow.
		if (isIntentSafe) {
			mContext.startActivity(i);
			
			// A tap on the type the title was pointing to consumes it: the title type goes back to
			// 0, or to NOTIFICATION_FLOW while no monthly limit is set.
			if(mTitleClickEventType == type){
				mTitleClickEventType = 0;
				
				if(!trafficMonthThresholdSetted){
					mTitleClickEventType = NOTIFICATION_FLOW;
				}
			}
			
			// Without a monthly limit the header keeps the reminder text to set one; with a limit
			// it reverts to the default header.
			if(!trafficMonthThresholdSetted)
			{
				mTitle =mContext.getResources().getString(R.string.traffic_month_threshold_notify);
			}
			else
				mTitle =null;			

		} else {
			LogUtil.i(TAG,"dispatchClickEvent diaoyong");
			notifyNow();
		}

	}

	/**
	 * Fills the two traffic lines, the data-SIM marker and the remaining-traffic bar from the scan
	 * result of the data SIM; the whole traffic area opens the flow screen on tap.
	 */
	private void setFlowNew(RemoteViews mRemoteView) {
		String flow1 = null;
		String flow2 = null;
		SimManager simManager = SimManager.getInstance();
		// -1 stands for a single-SIM device; it hides the SIM marker and is passed as is to
		// getNetScanResult.
		int subscription = -1;
		if (simManager.isMultiSim()) {
			subscription = simManager.getDataSim();
		}
		if (subscription == -1) {
			mRemoteView.setViewVisibility(R.id.sim_id_layout, View.GONE);
		} else {
			mRemoteView.setViewVisibility(R.id.sim_id_layout, View.VISIBLE);
			// Slots are numbered from 0, the label from 1, e.g. data SIM 0 shows "1".
			mRemoteView.setTextViewText(R.id.sim_id, subscription + 1 + "");
			if (Build.VERSION.SDK_INT >= 21) {
				mRemoteView.setImageViewResource(R.id.sim_id_image, R.drawable.card_black);
			}
		}
		// Without a ready SIM no figures are read and only the absent or waiting message is shown
		// in the first line.
		if (simManager.hasSimReady()) {
			NetTrafficUtils.getInstance(mContext);
			NetScanResult nsr = StandardInterfaceUtils.getNetScanResult(subscription);
			if (nsr != null) {
				// Values are in megabytes; the pattern suffixes M and G are literal text. Up to
				// 900 MB shows one decimal in M, above that two decimals in G.
				DecimalFormat df = new DecimalFormat("###.#M");
				DecimalFormat dfG = new DecimalFormat("###.##G");
				double today = nsr.today_network_traffic;
				double remain = nsr.this_month_remainder_network_traffic;
				double restrict = nsr.this_month_total_network_traffic;

				// e.g. today 1536 gives "1.5G" and today 512.34 gives "512.3M".
				if (today > 900) {
					flow1 = dfG.format(today / 1024).toString();
				} else {
					flow1 = df.format(today).toString();
				}

				// A negative remainder leaves flow2 null here; it is formatted as an overrun
				// amount in the last branch below.
				if (remain > 900) {
					flow2 = dfG.format(remain / 1024).toString();
				} else if (remain >= 0) {
					flow2 = df.format(remain).toString();
				}

				// A total of 0 means no monthly limit: the second line shows the no-limit text and
				// the remainder is not shown.
				if (restrict == 0) {
					flow1 = mContext.getString(R.string.flow_message_today,flow1);
					flow2 = mContext.getString(R.string.flow_message_no_restrict_part);
					if(HeartyServiceApp.isMF30(mContext)){
						mRemoteView.setTextColor(R.id.flow_msg2, mContext.getResources().getColor(R.color.button_text_disable_color));
					}else{
						mRemoteView.setTextColor(R.id.flow_msg2, mContext.getResources().getColor(R.color.log_white));
					}
				} else if (remain >= 0) {
					flow1 = mContext.getString(R.string.flow_message_today,flow1);
					flow2 = mContext.getString(R.string.flow_message_remain,flow2);
					if(HeartyServiceApp.isMF30(mContext)){
						mRemoteView.setTextColor(R.id.flow_msg2, mContext.getResources().getColor(R.color.button_text_disable_color));
					}else{
						mRemoteView.setTextColor(R.id.flow_msg2, mContext.getResources().getColor(R.color.log_white));
					}
				} else {
					// Overrun: the remainder is negated before formatting, e.g. remain -1024 gives
					// "1G" in the exceeded text, drawn in the overrun colour.
					if (remain < -900) {
						flow2 = dfG.format(-1 * remain / 1024).toString();
					} else {
						flow2 = df.format(-1 * remain).toString();
					}
					flow1 = mContext.getString(R.string.flow_message_today,flow1);
					flow2 = mContext.getString(R.string.flow_message_exceed_part,flow2);
					mRemoteView.setTextColor(R.id.flow_msg2, mContext.getResources().getColor(R.color.net_traffic_over));
					
				}
				// To control progress
								if(restrict >= remain){
									// Truncated to an int percentage, e.g. remain 300 of 1000
									// gives 30, the orange bar at level 3000; a negative remainder
									// gives a negative percent and so the red bar.
									int percent = (int)(remain * 100/ restrict);
									 if (percent > 50) {
									 mRemoteView.setViewVisibility(R.id.traffic_image_green,
									 View.VISIBLE);
									 mRemoteView.setViewVisibility(R.id.traffic_image_orange,
									 View.GONE);
									 mRemoteView.setViewVisibility(R.id.traffic_image_red,
									 View.GONE);
									 mRemoteView.setInt(R.id.traffic_image_green, "setImageLevel", percent * 100);
									 } else if (percent > 10) {
									 mRemoteView.setViewVisibility(R.id.traffic_image_green,
									 View.GONE);
									 mRemoteView.setViewVisibility(R.id.traffic_image_orange,
									 View.VISIBLE);
									 mRemoteView.setViewVisibility(R.id.traffic_image_red,
									 View.GONE);
									 mRemoteView.setInt(R.id.traffic_image_orange, "setImageLevel", percent * 100);
									 } else {
									 mRemoteView.setViewVisibility(R.id.traffic_image_green,
									 View.GONE);
									 mRemoteView.setViewVisibility(R.id.traffic_image_orange,
									 View.GONE);
									 mRemoteView.setViewVisibility(R.id.traffic_image_red,
									 View.VISIBLE);
									 mRemoteView.setInt(R.id.traffic_image_red, "setImageLevel", percent * 100);
									
									 }
				}
			}
		} else {
			// A SIM state of 1 on the only slot, or on both slots of a dual-SIM device, selects
			// the absent text; any other combination selects the waiting text.
			if (!simManager.isMultiSim() && simManager.getSimState(0) == 1) {
				flow1 = mContext.getString(R.string.traffic_notification_sim_absent);
			} else if (simManager.isMultiSim() && simManager.getSimState(0) == 1 && simManager.getSimState(1) == 1) {
				flow1 = mContext.getString(R.string.traffic_notification_sim_absent);
			} else {
				flow1 = mContext.getString(R.string.traffic_notification_sim_waiting);
			}
		}
		// The foreign build drops the second line and the whole bar area whatever was computed
		// above.
		if (XmlParseUtils.isForeignVersion()) {
			flow2 = null;
			mRemoteView.setViewVisibility(R.id.traffic_image_layout, View.GONE);
		}

		mRemoteView.setTextViewText(R.id.flow_msg1, flow1);
		if(HeartyServiceApp.isMF30(mContext)){
			mRemoteView.setTextColor(R.id.flow_msg1, mContext.getResources().getColor(R.color.button_text_disable_color));
		}
		// flow2 is null when no figures were read, when the remainder was negative but no branch
		// set it, or on the foreign build; the line is then hidden.
		if (flow2 == null) {
			mRemoteView.setViewVisibility(R.id.flow_msg2, View.GONE);
		} else {
			mRemoteView.setViewVisibility(R.id.flow_msg2, View.VISIBLE);
			mRemoteView.setTextViewText(R.id.flow_msg2, flow2);
		}

		Intent intent = new Intent(
				"com.talletia.heartyservice.action.CLICK_NOTIFICATION").setPackage(mContext.getPackageName());
		intent.putExtra(NOTIFICATION_KEY, NOTIFICATION_FLOW);
		// Fixed request code REQUEST_FLOW rather than a view id; it is distinct from the other
		// codes used on this layout.
		mRemoteView.setOnClickPendingIntent(R.id.flow,
				PendingIntent.getBroadcast(mContext, REQUEST_FLOW, intent,
						PendingIntent.FLAG_CANCEL_CURRENT));
	}

	/**
	 * Fills the header: the default title, or mTitle in its own view when set, and attaches click
	 * broadcasts; the icon, main text and whole layout open type NOTIFICATION_MAIN, the custom
	 * title opens mTitleClickEventType.
	 */
	private void setTitle(RemoteViews mRemoteView) {
		long time = NetTrafficUtils.getInstallTime();
		int dayVlue = 0;
		if (time > 0) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			float sum = c.getTimeInMillis() - time;
			if (sum > 0) {
				dayVlue = (int) ((sum / (float) (24 * 3600 * 1000)) + 2);
			}
		}

		mRemoteView.setTextViewText(R.id.main,
				mContext.getString(R.string.notification_title));
		// Same MF30/MF32 colour and background handling as the battery layout.
		if(HeartyServiceApp.isMF30(mContext) || HeartyServiceApp.isMF32()){
			mRemoteView.setTextColor(R.id.main, mContext.getResources().getColor(R.color.button_text_color));
			mRemoteView.setTextColor(R.id.title, mContext.getResources().getColor(R.color.button_text_color));
			mRemoteView.setViewVisibility(R.id.bg, View.VISIBLE);
		}

		// Only one of the two header views is visible at a time, so the click target depends on
		// whether a custom title is set.
		if (mTitle != null) {
			mRemoteView.setViewVisibility(R.id.main, View.GONE);
			mRemoteView.setViewVisibility(R.id.title, View.VISIBLE);
			mRemoteView.setTextViewText(R.id.title, mTitle);
		} else {
			mRemoteView.setViewVisibility(R.id.title, View.GONE);
			mRemoteView.setViewVisibility(R.id.main, View.VISIBLE);
		}

		// Each attachment is guarded separately for NoSuchMethodError, so a missing method on one
		// view does not stop the other click targets from being set.
		try {
			Intent intentIcon = new Intent(
					"com.talletia.heartyservice.action.CLICK_NOTIFICATION").setPackage(mContext.getPackageName());
			intentIcon.putExtra(NOTIFICATION_KEY, NOTIFICATION_MAIN);
			mRemoteView.setOnClickPendingIntent(R.id.icon, PendingIntent
					.getBroadcast(mContext, R.id.icon, intentIcon,
							PendingIntent.FLAG_CANCEL_CURRENT));
		} catch (NoSuchMethodError e) {
			LogUtil.e(TAG, e.toString());
		}
		try {
			Intent intentMain = new Intent(
					"com.talletia.heartyservice.action.CLICK_NOTIFICATION").setPackage(mContext.getPackageName());
			intentMain.putExtra(NOTIFICATION_KEY, NOTIFICATION_MAIN);
			mRemoteView.setOnClickPendingIntent(R.id.main,
					PendingIntent.getBroadcast(mContext, R.id.main, intentMain,
							PendingIntent.FLAG_CANCEL_CURRENT));
		} catch (NoSuchMethodError e) {
		}
		try {
			Intent intentMain = new Intent(
					"com.talletia.heartyservice.action.CLICK_NOTIFICATION").setPackage(mContext.getPackageName());
			intentMain.putExtra(NOTIFICATION_KEY, NOTIFICATION_MAIN);
			mRemoteView.setOnClickPendingIntent(R.id.notification_layout,PendingIntent
					.getBroadcast(mContext, R.id.notification_layout, intentMain,
					PendingIntent.FLAG_CANCEL_CURRENT));
		} catch (NoSuchMethodError e) {
		}
		
		// The key is read when the views are built, so a later setTitleClickEventType needs a
		// repost to take effect.
		try {
			Intent intentTitle = new Intent(
					"com.talletia.heartyservice.action.CLICK_NOTIFICATION").setPackage(mContext.getPackageName());
			intentTitle.putExtra(NOTIFICATION_KEY, mTitleClickEventType);
			mRemoteView.setOnClickPendingIntent(R.id.title,
					PendingIntent.getBroadcast(mContext, R.id.title,
							intentTitle, PendingIntent.FLAG_CANCEL_CURRENT));
		} catch (NoSuchMethodError e) {
		}
	}

	/**
	 * Cancels and posts again, so the summary is re-created instead of updated in place.
	 */
	public void update() {
		LogUtil.i(TAG,"update diaoyong");
		cancelNotification();
		notifyNow();
	}

	/**
	 * Folds a type into a notification id so types of one level replace each other, e.g. 1 and 200
	 * both map to id 1, 256 and 300 both map to 256, and 65537 stays 65537.
	 */
	private static int getCurType(int type) {
		int curType = type;
		if (type < LEVEL_2) {
			curType = LEVEL_1;
		} else if (type < LEVEL_3) {
			curType = LEVEL_2;
		}
		return curType;
	}

	/**
	 * Posts any prepared notification as auto-cancel under the folded id; a later type of the same
	 * level replaces it.
	 */
	public static void sendNotification(Notification notification, int type) {
		int curType = getCurType(type);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager notificationManager = (NotificationManager) HeartyServiceApp
				.getDefault().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(curType, notification);
	}

	/**
	 * Cancels by the same folded id, so it also removes any other type of that level.
	 */
	public static void cancelNotification(int type) {
		int curType = getCurType(type);
		NotificationManager notificationManager = (NotificationManager) HeartyServiceApp
				.getDefault().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(curType);
	}

	/**
	 * A builder on the quiet channel of the app's notices, which Android 8 and later need; the
	 * channel is created first.
	 */
	private static Notification.Builder quietBuilder(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(HSNotificationManager.CHANNEL_ID_NO_SOUND_NEW,
				context.getString(R.string.notification_type_normal), NotificationManager.IMPORTANCE_LOW));
		// Calling createNotificationChannel again with an existing id does not lower or raise its
		// importance, so the user's own channel settings survive these repeated calls; low
		// importance makes posts on it silent.
		return new Notification.Builder(context, HSNotificationManager.CHANNEL_ID_NO_SOUND_NEW);
	}

	/**
	 * Builds a generic notice on the quiet channel; callers post it through sendNotification. A
	 * null PendingIntent is replaced by a broadcast with a NO_ACTION intent so the notice still
	 * has a content intent.
	 */
	public static Notification buildNotification(PendingIntent i,
			String title, String text, int icon, int status_icon) {
		Context context = HeartyServiceApp.getDefault();
		Notification.Builder builder = quietBuilder(context);
		// An icon of 0 or less sets no small icon on the builder; on MF30 a fixed indicator is
		// used instead of the given icon.
		if (icon > 0) {
			if (HeartyServiceApp.isMF30(context)) {
				builder.setSmallIcon(R.drawable.b_ic_indicator);
			} else {
				builder.setSmallIcon(icon);
			}
		}
		if (i != null) {
			builder.setContentIntent(i);
		} else {
			builder.setContentIntent(PendingIntent.getBroadcast(context, 0,
					new Intent("com.talletia.heartyservice.NO_ACTION"), 0));
		}
		// One text feeds both the ticker and the content line; empty or null text sets neither.
		if (!TextUtils.isEmpty(text)) {
			builder.setTicker(text);
			builder.setContentText(text);
		}
		if (!TextUtils.isEmpty(title)) {
			builder.setContentTitle(title);
		}
		// getNotification builds the Notification in the same way as build.
		Notification n = builder.getNotification();
		// A positive status_icon overrides the small icon; otherwise on MF30 the given icon is
		// written back over the fixed indicator set on the builder.
		if (status_icon > 0) {
			n.icon = status_icon;
		} else {
			if (icon > 0 && HeartyServiceApp.isMF30(context)) {
				n.icon = icon;
			}
		}
		return n;
	}

}
