/*
 * Abstract base holding the anti-spam constants (alarm actions, list types, rule flags, weekday
 * and custom-mode bit masks, filter modes, region keys) and static helpers that delegate to
 * CommonHelper, SpamSettings, Linkifier, SmsMonitor and NumSegmentStore. A concrete subclass
 * supplies the service and server hooks. The static mAntiSpamAdapter is protected so a subclass
 * can store itself there; until something assigns it, getAntiSpamAdapter returns null, which
 * CoreService checks before going online.
 */
package com.jallaren.antispam.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;

import com.jallaren.DeviceUtils;
import com.jallaren.ISmsObserver;
import com.jallaren.NqAdapter;
import com.jallaren.SmsMonitor;
import com.jallaren.antispam.common.CommonHelper;
import com.jallaren.antispam.common.Linkifier;
import com.jallaren.antispam.common.SpanSelectionMovementMethod;
import com.jallaren.antispam.prefs.SpamSettings;
import com.jallaren.antispam.segment.NumSegmentStore;

import java.util.Vector;

public abstract class AntiSpamAdapter extends NqAdapter {
	/**user define action*/
	public static final String ALARM_ACTION_POLICY = "android.intent.action.POLICY";
	public static final String ALARM_ACTION_YELLOWPAGES = "android.intent.action.YELLOWPAGES";
	public static final String ALARM_ACTION_SPAM_SMS = "android.intent.action.SPAM_NOTIFICATION_ALARM";
	public static final String ACTION_REFRESH_DATA = "com.jallaren.antiharass.refresh";
	
	/**
	 * These two strings match the platform's Intent.ACTION_TIME_CHANGED and
	 * Intent.ACTION_DATE_CHANGED broadcasts.
	 */
	public static final String ALARM_ACTION_TIME_CHANGE = "android.intent.action.TIME_SET";
	public static final String ALRAM_ACTION_DATE_CHANGE = "android.intent.action.DATE_CHANGED";
	
	public static final String SAPM_SMS_NOTIFICATION_KEY = "spam_sms_notification";
	public static final String SAPM_SMS_NOTIFICATION_VALUE = "spam_sms_notification";
	
	public static final String DATE_TIME_KEY = "date_time_change_key";
	public static final String DATE_TIME_VALUE = "date_time_change_value";
	
	public static final int WHITE_TYPE = 0;
	public static final int BLACK_TYPE = 1;
	
	// message type
	public static final int TYPE_UNREAD = 0;
	
	/**
	 * RULE_ALL_ENABLE is 3, the SMS bit and the call bit together.
	 */
	public static final int RULE_SMS_ENABLE = 1;
	public static final int RULE_CALL_ENABLE = 2;
	public static final int RULE_ALL_ENABLE = 3;
	
	/**
	 * Each day is its own bit from 1 to 64, so days combine with OR; for example MONDAY | FRIDAY
	 * is 1 | 16 = 17.
	 */
	public static final int MONDAY = 1;
	public static final int TUESDAY = 1 << 1;
	public static final int WEDNESDAY = 1 << 2;
	public static final int THURSDAY = 1 << 3;
	public static final int FRIDAY = 1 << 4;
	public static final int SATURDAY = 1 << 5;
	public static final int SUNDAY = 1 << 6;

	public static final int FILTER_MODE_STANDARD = 0;//标准 黑白
	public static final int FILTER_MODE_BLOCK_BLACK  = 1;//智能 拦截黑名单
	public static final int FILTER_MODE_ACCEPT_WHITE= 2;//免扰 接受白名单
	public static final int FILTER_MODE_CUSTOM = 3;//自定义
	public static final int FILTER_MODE_ACCEPT_CONTACTS = 4;//接受联系人
	public static final int FILTER_MODE_ACCEPT_ALL = 5;//接受所有
	public static final int FILTER_MODE_REJECT_ALL = 6;//拒绝所有
	

	/**
	 * Custom-mode options are single bits from 1 to 128 and are combined the same way.
	 */
	public static final int CUSTOM_MODE_WHITE = 1;//白名单
	public static final int CUSTOM_MODE_BLACK = 1 << 1;//黑名单
	public static final int CUSTOM_MODE_SYSTEM_CONTACT = 1 << 2;//联系人
	public static final int CUSTOM_MODE_LASTCALL = 1 << 3;//最近通话
	
	public static final int CUSTOM_MODE_CUSTOM_KEYWORDS = 1 << 4;//自定义关键词
	public static final int CUSTOM_MODE_INTELLIGENT = 1 << 5;//拦截智能
	public static final int CUSTOM_MODE_STRANGER_SMS = 1 << 6;//陌生人短信
	public static final int CUSTOM_MODE_STRANGER_CALL = 1 << 7;//陌生人来电
	
	/**
	 * All eight bits set gives 255; SpamSettings.getCustomMode returns this when no custom mode is
	 * stored.
	 */
	public static final int DEFAULT_CUSTOM_MODE = CUSTOM_MODE_WHITE | CUSTOM_MODE_BLACK | CUSTOM_MODE_SYSTEM_CONTACT | CUSTOM_MODE_LASTCALL
		 | CUSTOM_MODE_CUSTOM_KEYWORDS | CUSTOM_MODE_INTELLIGENT | CUSTOM_MODE_STRANGER_SMS | CUSTOM_MODE_STRANGER_CALL;
	
	//for province and district list
	public static final String CITYCODE = "citycode";
	public static final String OPERATOR = "operator";
	public static final String PROVINCE = "province";
	public static final String DISTRICT = "district";
	public static final String ALPHA = "alpha";	

	/**
	 * Mask values passed to addLinks; both together are 4 | 1 = 5.
	 */
	static public final int PHONE_NUMBERS = 4;
	static public final int WEB_URLS = 1;
	
	/**
	 * Static, so one adapter is shared process-wide; null until assigned.
	 */
	protected static AntiSpamAdapter mAntiSpamAdapter = null;
	
	public static AntiSpamAdapter getAntiSpamAdapter(){
		return mAntiSpamAdapter;
	}
	
	public abstract String getSendReceiverErroStr();
	
	public abstract String getParserXmlErroStr();
	
	/**
	 * True when the device API level is at least 8.
	 */
	public static boolean isFroyoSDK(){
		return DeviceUtils.isApiLevelAtLeast8();
	}
	
	/**
	 * Each call builds a fresh SpamSettings, but the value lives in shared preferences, so the
	 * getter below reads it back through its own new instance.
	 */
	public static void setHangupUnknownPhone(Context ctx, boolean v) {
		new SpamSettings(ctx).setHangupUnknownPhone(v);
	}
	
	public static boolean getHangupUnknownPhone(Context ctx) {
		return new SpamSettings(ctx).isHangupUnknownPhone();
	}
	
	public static SpanSelectionMovementMethod getLinkMovementMethodInstance()
	{
		return SpanSelectionMovementMethod.getInstance();
	}

	public static boolean addLinks(Spannable mSpannable, int mask)
	{
		return Linkifier.addLinks(mSpannable, mask);
	}
	
	public static void share(Activity activity, Context context, String text)
	{
		CommonHelper.shareText(activity, context, text);
	}
	
	public static int getSendMessageGravity(String number)
	{
		return CommonHelper.classifyNumber(number);
	}
	
	public static long getCurrentTimes()
	{
		return CommonHelper.currentMinuteMillis(); 
		 
	}

	public static boolean isImeShow(Context context)
	{
		return CommonHelper.isKeyboardActive(context);
	}

	public static void hideIme(Activity mActivity)
	{
		CommonHelper.hideKeyboard(mActivity);
	}
	
	/**
	 * Delegates to CommonHelper.containsNonAscii.
	 */
	public static boolean hasChineseWords(String bufString){
		return CommonHelper.containsNonAscii(bufString);
	}
	
	public abstract void startAntiSpamService(Intent intent);
	public abstract void sendNotificationfromIntercept(Context ctx);
	//init 
	public abstract void setAntiSpamAdapter();
	//add for anti spam
	public static void addSmsObserver(Context context, ISmsObserver observer){
		SmsMonitor.getInstance(context).addObserver(observer);
	}
	//add for anti spam
	public abstract boolean canConnectToServer();
	public abstract Intent getServiceIntent();
	
	/**
	 * Region lookups below all go through the NumSegmentStore singleton.
	 */
	public static Vector<String> getProvinceList(Context context){
		return NumSegmentStore.getInstance(context).getProvinceList();
	}
	
	/**
	 * name and citycode are caller-supplied vectors that the store fills; the boolean comes
	 * straight from the store.
	 */
	public static boolean getDistrictListByProvince(Context context, String province, Vector<String> name,
			Vector<String> citycode){
		return NumSegmentStore.getInstance(context).getDistrictList(province, name, citycode);
	}
	
	public static ContentValues getRegionValues(Context context, String phoneNumber){
		return NumSegmentStore.getInstance(context).getRegionValues(phoneNumber);
	}
}
