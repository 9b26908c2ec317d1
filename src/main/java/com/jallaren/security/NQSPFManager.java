/*
 * Holds one process-wide instance that owns three JallaRenSharedPreferences wrappers, each bound
 * to one of the preference file names below and parameterized by one of the nested enums. The
 * instance must first be created through getInstance(Context); after that the no-argument
 * getInstance returns it, and before that it throws. Callers reach the files through the public
 * final wrapper fields, not through methods.
 */
package com.jallaren.security;

import android.content.Context;

/**
 * 
 * 定义有那些不同的SharedPreference文件
 * 
 */
public class NQSPFManager {

	/**
	 * SPF_ANTISPAM backs mJallaRenASSpf, SPF_JALLAREN backs mJallaRenAVSpf and SPF_CLOUDPASSAGE
	 * backs mCloudPassageSpf.
	 */
	public static final String SPF_JALLAREN = "jallaren";
	public static final String SPF_ANTISPAM = "nq_antispam";
	public static final String SPF_CLOUDPASSAGE = "CloudPassageLog";
	
	/**
	 * Stays null until the first getInstance(Context) call and is never reset afterwards.
	 */
	private static NQSPFManager mInstance = null;

	private Context mContext = null;

	/**
	 * Assigns all three final wrapper fields, which are declared further down the class; Java
	 * requires each to be set exactly once here.
	 */
	private NQSPFManager(Context context) {
		mContext = context;
		mJallaRenASSpf = new JallaRenSharedPreferences<EnumJallaRenAS>(mContext,
				SPF_ANTISPAM);
		mJallaRenAVSpf = new JallaRenSharedPreferences<EnumJallaRenAV>(mContext,
				SPF_JALLAREN);
		mCloudPassageSpf = new JallaRenSharedPreferences<EnumCloudPassage>(mContext,
				SPF_CLOUDPASSAGE);
	}

	/**
	 * Unsynchronized read of the singleton; it throws instead of creating one because it has no
	 * context to build the wrappers from.
	 */
	public static NQSPFManager getInstance() throws Exception {
		if (mInstance == null) {
			throw new Exception("please call getInstance(Context context) first");
		}
		return mInstance;
	}

	/**
	 * Only the first call's context is used and later calls ignore the argument. The context must
	 * be non-null, and its application context is stored so the long-lived singleton does not keep
	 * the caller's context.
	 */
	public static synchronized NQSPFManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new NQSPFManager(context.getApplicationContext());
		}
		return mInstance;
	}
	public final JallaRenSharedPreferences<EnumCloudPassage> mCloudPassageSpf;
	public static enum EnumCloudPassage {
		scan_id,
		apn,
		cloud_start_time,
		local_scanning_usetime,
		chain_establish_conn_usetime,
		convey_post_usetime,
		wait_reply_usetime,
		reply_xml_receive_usetime,
		cloud_status_code,
		scan_type,
		cloud_cancel_tag,
		cloud_end_time,
	}

	public final JallaRenSharedPreferences<EnumJallaRenAV> mJallaRenAVSpf;

	/**
	 * uid appears in both EnumJallaRenAV and EnumJallaRenAS; these are distinct constants of
	 * distinct enum types, tied to different files.
	 */
	public static enum EnumJallaRenAV {
		upload_suspect_2_server_url,//上传可疑对服务器url
		hasVirus,
		isFirstRun,
		installNotificationId,
		oldversionCode,
		uid, 
		usertype, 
		levelname, 
		balance, 
		score,
		increasespeed, 
		expiredtime, 
		issoftwareexpired, 
		purchasedvirusversion,
		latestvirusversion, 
		next_dialycheck_time, 
		last_dialycheck_time,
		next_period_scan_time, 
		last_period_scan_time, 
		first_cloud_scan_time, 
		isexpired,
		notificationTitle, 
		NotificationIconState, 
		cloudscanstate, 
		appsize,
		nodeletevirusnum, 
		neverscan, 
		newinstallapk,
		auto_update_virus_DB_time, 
		active_time, 
		cloud_report_apk_need_retry, 
		sms_center_code,
		last_scan_time, 
		last_scan_longtime, 
		last_scan_way, 
		last_scan_result,
		update_avlib_flag,
		IsRunMonitor,
		virusDBVer, 
		newVirusDBVer, 
		newVirusDBPath, 
		auto_update_virusdb_status,
		auto_update_virusdb_only_wifi, 
		auto_update_virusdb_success_notify, 
		real_time_protection,
		open_cloud_scan, 
		airpush_nexttime, 
		airpush_lasttime,
		ap_result;

	}

	public final JallaRenSharedPreferences<EnumJallaRenAS> mJallaRenASSpf;

	public static enum EnumJallaRenAS {
		regular_interceptor_scene, 
		ServerEnv, 
		scene_mode, 
		custom_mode, 
		auto_reply_sms_content, 
		IsSleepingModeOpen,
		SleepingModeStartTime, 
		SleepingModeEndTime,
		ServiceIsFirstRun,
		SpamSmsDeskRemind, 
		SpamSmsVibrate,
		SpamSmsVoice,
		ShowRegion,
		IsNeedUpdateRegionData,
		outgoingShowRegion,
		autoUpdateRegionData,
		HangupCallNotify, 
		SmsFilterMode,
		IsCheatSmsNotify,
		IsSmsFilterUsable,
		uid, 
		new_user_level, 
		user_level_name, 
		user_status, 
		reply_sms,
		daily_spam_sms_remind, 
		reject_method, 
		BlackWhiteListVersion,
		TrashSmsVersion,
		PolicyVersion,
		next_db_update_time, 
		sc,
		is_block, 
		spam_filtered,
		scene_reply_sms_preference,
		smart_filter_date,
		policy_upd_prompt,
		policy_version,
		sms_filter_out_date,
		itp_version, 
		rn_version, 
		policy_upd_msg,
		lastconnecttime,
		command,
		time_format,
		next_link_millis_rg,
		next_link_millis_ply,
		next_link_millis_yp,
		soft_cycle,
		regular_interception_on_off,
		regular_interceptor_start_time, 
		regular_interceptor_end_time,
		on_work_setting,
		service_on_off, 
		intercepted_records_count,
		has_signal,
		intercept_black_list,
		intercept_spam, 
		intercept_ring_once,
		add_ring_once_to_balck_list,
		accept_last_month_number,
		HangupUnknownPhone;

	}

}
