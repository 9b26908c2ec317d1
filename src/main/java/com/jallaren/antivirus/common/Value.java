/*
 * Gathers the client's shared constants: XML request framing, protocol and edition identifiers,
 * command ids, message codes, network sizes and device facts read once when the class loads. The
 * static initializer picks the app server and cloud server base URLs from a fixed mode switch,
 * then lets the system properties jallaren.app.server and jallaren.cloud.server replace either
 * one. Several fields are public and non-final, so any caller can reassign them at run time.
 */
package com.jallaren.antivirus.common;

import android.content.Intent;
import android.os.Build;

import com.jallaren.DeviceUtils;

public class Value {
	public static final String APN = "APN";
	public static final String Balance = "Balance";
	public static final String MessageCount = "MessageCount";
	public static final String Expired = "Expired";
	public static final String Status = "Status";
	public static final String Level = "Level";
	public static final String Prompt = "Prompt";

	public static final int AppUpdateErrorResponse = 1;

	/**
	 * The prolog ends with a newline, so text appended after it, such as XML_BeginTag_Request,
	 * starts on its own line.
	 */
	public static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
	public static final String XML_BeginTag_Request = "<Request>";
	public static final String XML_EndTag_Request = "</Request>";

	/**
	 * Not final: assigned in the static initializer below and possibly replaced there by the
	 * jallaren.app.server system property.
	 */
	public static String AppServerURL;

	public static final String AppProtocolVersion = "A-AV/6.2";

	public static final String SessionId = "SessionId";

	public static final String IMEI = "IMEI";
	public static final String IMSI = "IMSI";
	public static final String CellID = "CellID";
	public static final String LAC = "LAC";

	public static final String SoftLanguage = "31";
	public static final String PlatformID = "351";
	public static final String BusinessID = "101";
	/**
	 * Language, Model, FIRMWARE_VER, BUILDNUMBER and TIMEZONE are evaluated once, when the class
	 * is initialized, and being final they keep that value for the rest of the process even if the
	 * device locale or time zone changes.
	 */
	public static final String Language = DeviceUtils.getLanguageCode();
	public static final String Country = "86";
	public static final String Command = "Command";
	public static final String Protocol = "Protocol";
	public static final String EditionID = CommonDefine.ANTIVIRUS_VERID;
	public static final String ClientVersion = "ClientVersion";
	public static final String UID = "UID";

	public static final String Model = Build.MODEL;
	public static final String FIRMWARE_VER = Build.VERSION.RELEASE;

	public static final String BUILDNUMBER = Build.DISPLAY;

	public static final String TIMEZONE = DeviceUtils.getTimeZoneOffsetHours();
	public static final String SecretSpaceUsable = "SecretSpaceUsable";
	public static final String SmsFilterUsable = "SmsFilterUsable";
	public static final String AVDBUpdateSuccess = "AVDBUpdateSuccess";

	/**
	 * Values are not unique across the groups in this class, for example CMD_ID_FailureResponse
	 * and AppUpdateErrorResponse are both 1, so compare an id only against constants of its own
	 * group.
	 */
	public static final int CMD_ID_UpdateFreeUserInfo = 17;
	public static final int CMD_ID_UpdateSpecialKiller = 27;
	public static final int CMD_ID_UpdateUserInfo = 15;
	public static final int CMD_ID_FailureResponse = 1;
	public static final int CMD_ID_CardCharge = 2;
	public static final int CMD_ID_CheckAVDB = 11;
	public static final int CMD_ID_UpdateAVDB = 12;
	public static final int CMD_ID_DownloadAVDB = 13;
	public static final int CMD_ID_Register = 19;
	public static final int CMD_ID_UninstallConnect = 18;
	public static final int CMD_ID_PeriodicalConnect = 16;
	public static final int CMD_ID_AIRPUSH = 50;
	public static final int CMD_ID_UPLOAD_EVENT = 45;
	public static final int CMD_ID_UpdateFreeData = 22;
	public static final int CMD_ID_TransferResponse = 20;
	public static final int CMD_ID_DownloadPhoneRegionData = 100;

	public static final int TransferResponse = 24;

	public static final int NOTIFICATIONMANUALCLEAR_ID = 300000;
	public static final int SMS_CHANGE_MSG_VALUE = 300;
	public static final int CALLLOG_CHANGE_MSG_VALUE = 301;
	public static final int NET_MSG_VALUE = 400;

	public static final int NORMAL_MSG_TYPE = 0;
	public static final int PROGRESS_MSG_TYPE = 2;

	public static final String SC = "SC";

	/**
	 * Both patterns take two %s placeholders filled in order, the first for the name parameter and
	 * the second for c; they are not final and can be replaced at run time.
	 */
	public static String View_Virus_Detail_Cn = "http://wap.vendor.example/v2/w2/virusInfo.jsp?name=%s&c=%s";
	public static String View_Virus_Detail_En = "http://vendor-mobile.example/virusInfo.jsp?name=%s&c=%s";

	public static final int httpConnectionReadTimeout = 60000;
	public static final int NET_BUFFER_SIZE = 4096;

	/**
	 * backgroundType and initiativeConnect share the value 1, so the two cannot be told apart by
	 * value alone.
	 */
	public static int backgroundType = 1;
	public static int initiativeConnect = 1;
	public static int backgroundConnect = 2;
	public static int newInstallConnect = 3;
	public static int cloudDetection = 6;

	public static String ACTIVE_UPLOAD = "1";
	public static String AUTO_UPLOAD = "2";

	public static String SYSAPP = "1";
	public static String THIRDAPP = "0";

	public static int PERIODSCAN = 3;
	public static int NEWINSTALLSCAN = 4;
	public static int VIRUSUPDATE = 5;

	/**
	 * notificationintent and notificationIcon have no initializer here and stay null and 0 until
	 * some caller assigns them.
	 */
	public static Intent notificationintent;

	public static int notificationIcon;

	public static String CLOUD_SERVER_URL;

    public static final int CLOUD_COMMAND_FAST_SCAN = 16;
    public static final int CLOUD_COMMAND_CLOUD_DETECTION = 1000;
    public static final int CLOUD_COMMAND_SCAN = 11;
    
	// Server environment selection; 0 is the production servers
	static {
		// mode is a fixed local literal, so only case 0 runs; the system properties read
		// afterwards can still override either URL.
		int mode = 0;
		switch (mode) {
		case 0:
			AppServerURL = "http://ms.appvendor.example/BOSS_CS_AV_V4/app.htm";
			CLOUD_SERVER_URL = "http://sc.vendor.example/CloudScan/";
			break;
		case 1:
			AppServerURL = "http://release.vendor.example:8297/BOSS_CS_AV_V4_01/app.htm";
			CLOUD_SERVER_URL = "http://sc.vendor.example/CloudScan/";
			break;
		case 2:
			AppServerURL = "http://verify.vendor.example:8297/BOSS_CS_AV_V4/app.htm";
			CLOUD_SERVER_URL = "http://203.0.113.10:8082/CloudScan/";
			break;
		default:
			AppServerURL = "http://contentserver.vendor.example:8297/BOSS_CS_AV_ANDROID/app.htm";
			CLOUD_SERVER_URL = "http://sc.vendor.example/nqrs3/";
			break;
		}
		// A run or test points the servers elsewhere (e.g. at this machine) with these settings.
		AppServerURL = System.getProperty("jallaren.app.server", AppServerURL);
		CLOUD_SERVER_URL = System.getProperty("jallaren.cloud.server", CLOUD_SERVER_URL);
	}
}
