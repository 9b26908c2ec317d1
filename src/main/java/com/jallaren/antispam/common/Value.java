/*
 * Shared constants: handler message codes, XML request framing and tag names, key strings, update
 * module names, HTTP timeouts, phone-number regular expressions and the server URL. Several fields
 * are non-final statics, so any code can reassign them at runtime. AppServerURL is set by its
 * initializer, then by the static block, where a system property can override it.
 */
package com.jallaren.antispam.common;

import android.os.Build;

public class Value {

	public static final int SQL_SUB_NUM = 7;
	public static final int PHONE_NUMBER_SUB_LEN = 8;
	public static final String UNKNOWN_NUMBER = "0";

	/**
	 * Codes 1, 5 and 6 in this group reappear as NET_ERROR, NET_DBUPDATE and NET_DOWNLOAD_DB, so
	 * one handler cannot tell those groups apart by value alone.
	 */
	public static final int NORMAL_MSG_TYPE = 0; // 普通短信
	public static final int PROGRESS_MSG = 1; // 等待提示
	public static final int PROGRESS_MSG_TYPE = 2;
	public static final int SEND_SMS_MSG_TYPE = 3;
	public static final int ADVISE_MSG_TYPE = 4;
	public static final int RESOURCE_UPATE_OK_MSG_TYPE = 5; // 升级成功短信
	public static final int PROMPT_MSG_WAP_TYPE = 6;
	public static final int PROMPT_MSG_ONLY_ONE = 7;
	public static final int USER_CONFIRM = 800; // 用户确认（同意）
	public static final int USER_CANCEL = 801; // 用户取消（不同意）
	public static final int NET_CANCEL = 802;
	public static final int NON_MEMBER_MSG = 844;
	public static final int SEND_SMS_OK = 845; // 成功短信

	public static final int ORDER_FAILED = 846;
	public static final int FILE_STORE_ERROR = 847;

	public static final String PromptMsg = "PromptMsg";
	public static final String Prompt = "Prompt";

	public static final int DB_CHANGE_MSG_VALUE = 100;
	public static final int PREF_CHANGE_MSG_VALUE = 200;
	public static final int SMS_CHANGE_MSG_VALUE = 300;
	public static final int CALLLOG_CHANGE_MSG_VALUE = 301;
	public static final int USER_CONFIRM_MSG_VALUE = 302;
	public static final int SHOW_WAIT_DIALOG_MSG_VALUE = 303; // 显示“请等待”对话框消息
	public static final int INCOMING_CALL_MSG_VALUE = 401; // 语音来电的消息
	public static final int NET_MSG_VALUE = 400;
	public static final int NET_PROCESS_END_MSG_VALUE = 403; // 联机结束的消息
	public static final int RECEIVE_SUBSCRIBE_SMS_VALUE = 402;

	// 网络错误
	public static final int NET_ERROR = 1;
	public static final int NET_DBUPDATE = 5;
	public static final int NET_DOWNLOAD_DB = 6;
	public static final int NET_TRANSACTION_MSG = 9009;
	public static final int INSPECT_TRASH_MSG_FINISH = 409;

	public static final int NET_YELLOW_PAGES_UPDATE = 36;
	public static final int NET_DOWNLOAD_YELLOW_PAGES = 37;

	public static final int WAP_CHECK_FINISH = 418;
	public final static String Business = "105";
	public final static String ID = "4";
	// 版本
	public final static String Version = "210003";
	// 国家
	public final static String Country = "86";
	// 空字符串
	public final static String EMPTY_STRING = "";
	public final static String SC = "SC";
	public final static String Path = "PATH";
	public final static String Message = "Message";
	public static final String DBUpdateSuccess = "DBUpdateSuccess";

	/**
	 * XML_HEAD, m_szBeginTag and m_szEndTag together frame a UTF-8 XML document whose root element
	 * is Request.
	 */
	public final static String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
	public final static String m_szBeginTag = "<Request>\n";

	public final static String m_szEndTag = "</Request>";

	public final static String Command = "Command";

	public static final String BlackWhiteListDBVersion = "BlackWhiteListDBVersion"; // 黑白名单库的版本
	public static final String BlackWhiteListDB_FILENAME = "BlackWhiteListDB";
	public static final String TrashSMSDBVersion = "TrashSMSDBVersion"; // 垃圾短信库的版本
	public final static String TrashSMSDB_FILENAME = "TrashSMSDB";

	public final static String IMEI = "IMEI"; // 属性:移动设备国际识别码
	public static final String IMSI = "IMSI"; // 属性:国际移动用户识别码、
	public static final String SmsFilterUsable = "SmsFilterUsable";
	public static final String SAPM_SMS_NOTIFICATION_KEY = "spam_sms_notification";
	public static final String SAPM_SMS_NOTIFICATION_VALUE = "spam_sms_notification";

	public static final String rnFileName = "rn";
	/**
	 * CommonHelper.applyUpdateConfig compares a Module element's name attribute with itpFileName
	 * to decide whether to store its version.
	 */
	public static final String itpFileName = "itp";
	public static final String osFileName = "os";
	/**
	 * These non-final fields hold key strings, not versions, lengths or paths; reassigning one
	 * changes the key for every reader.
	 */
	public static String itpVersion = "itpVersion";
	public static String rnVersion = "rnVersion";
	public static String osVersion = "osVersion";
	public static String itpFileLength = "itpFileLength";
	public static String rnFileLength = "rnFileLength";
	public static String osFileLength = "osFileLength";
	public static String itpFilePath = "itpPath";
	public static String rnFilePath = "rnFilePath";
	public static String osFilePath = "osFilePath";

	public static final String DownLoadFileIndex = "DownLoadFileIndex";
	public static final String DownLoadFileName = "DownLoadFileName";
	public static final String Background = "Background";

	/**
	 * Status and UID are also the XML tag names CommonHelper.applyUpdateConfig reads.
	 */
	public static final String Status = "Status";
	// 用户ID
	public static final String UID = "UID";
	public static final int REPLY_NULL_MSG = -1;
	public static String ProtocolVersion = "3.2.7";
	public static final String OS = "351";
	/**
	 * Read from Build.MODEL once, when the class initializes.
	 */
	public static final String Model = android.os.Build.MODEL;
	public static final String CONNECT_ALARM = "connect_alarm";
	public static final int PROMPT_MSG_TYPE = 6001;

	/**
	 * Starts null; nothing in this class assigns it.
	 */
	public static String UPDATE_OK_MSG = null;
	public static final String DATE_TIME_KEY = "date_time_change_key";
	public static final String DATE_TIME_VALUE = "date_time_change_value";

	public static final int SOFT_UPDATE_REMIND_MSG_VALUE = 404; // 软件升级提醒的消息
	public static final String NextPayDay = "NextPayDay";

	public static final int RECHARGE_SMS_TIMEOUT_MSG_VALUE = 405; // 短信充值超时
	public static final int SHOW_COST_LIST_MSG_VALUE = 406; // 显示费用列表
	public static final String LevelName = "LevelName";
	public static final String Expired = "Expired";

	/**
	 * httpConnectionConnectTimeout 连接超时
	 * httpConnectionReadTimeout 读取超时
	 * */
	public static String CONTROLSERVICE = "InterceptService";
	/**
	 * Milliseconds: 63 s to connect and 60 s to read; only the connect timeout is non-final.
	 */
	public static int httpConnectionConnectTimeout = 63000;
	public static final int httpConnectionReadTimeout = 60000;
	public static final int REQUEST_YELLOW_PAGE_DATA = 417;
	public static final int YELLOW_PAYE_DOWNLOADING = 414;
	public static final int YELLOW_PAYE_DOWNLOAD_FINISH = 415;
	public static final int YELLOW_PAYE_UPDATE_FINISH = 416;
	public static final int WAP_CHECK_GET_PHONE_NUMBER = 419;

	/**
	 * A leading '+' or digit followed by 11 to 13 digits; only the start is anchored, so with
	 * find() longer numbers match on their prefix, and with matches() the string must be 12 to 14
	 * characters, e.g. '+' and 13 digits.
	 */
	public static final String TEL_NUMBER_TEGULAR_EXPRESSION = "(^\\+|^\\d)\\d{11,13}";
	/**
	 * Matches a single '+' or digit, the first characters the pattern above allows.
	 */
	public static final String TEL_NUMBER_TEGULAR_EXPRESSION_FIRST_WORD = "\\+|\\d";
	/**
	 * By textual order this initializer runs before the static block below, so the block's value
	 * replaces it.
	 */
	public static String AppServerURL = "http://primary.server.example:8297/BOSS_CS_CM/CMServlet_2-0"; // 服务器地址

	public static byte RESTORE = 0;
	public static String Partner = "1979";
	public final static String UpdateType = "UpdateType";

	static {
		// selects the server address for the build variant
		switch (0) {
		// Every branch assigns AppServerURL, and the system property read after the switch
		// replaces it whenever set, so the switch only supplies the fallback.
		case 0:
			AppServerURL = "http://primary.server.example:8297/BOSS_CS_CM/CMServlet_2-0";
			break;
		case 1:
			AppServerURL = "http://staging.server.example:8297/BOSS_CS_CM/CMServlet_2-0";
			break;
		case 2:
			AppServerURL = "http://test.server.example:8297/BOSS_CS_CM/CMServlet_2-0";
			break;
		default:
			AppServerURL = "http://primary.server.example:8297/BOSS_CS_CM/CMServlet_2-0";
			break;
		}
		// A run or test points the anti-spam servlet elsewhere (e.g. at this machine) with this setting.
		AppServerURL = System.getProperty("jallaren.antispam.server", AppServerURL);
	}

	public static final String APN = "APN";
	public static final String SecretSpaceUsable = "SecretSpaceUsable";
	public static final String NewIMSI = "NewIMSI";
	public static final String OldIMSI = "OldIMSI";

}
