/*
 * Integer codes carried in Android Handler messages, placed in what or arg1 by CommonMethod's send
 * helpers. The values fall into ranges: small numbers for progress dialog and text events, 20 to
 * 43 for progress arguments and backup, restore and download steps, 1001 to 1204 for cloud request
 * outcomes, 2000 and up for protection events, and 3000 and up for app connection and local
 * updates. All values are distinct, so a receiver can switch on them without ambiguity.
 */
package com.jallaren.antivirus.common;

public class MessageDefine {

	public static final int APP_MESSAGE = 13;

	public static final int CHILD_FUNC_CALL = 12;

	/**
	 * Cloud failures use 1001 to 1008, packet building and parsing use 1100 and 1101, and
	 * successes use 1200 to 1204.
	 */
	public static final int CLOUD_CONNECT_FAIL = 1007;
	
	public static final int CLOUD_CONSTRUCT_PACKET_COMPLETED = 1100;
	
	public static final int CLOUD_MORE_SCORE_REVIEW_FAIL = 1004;

	public static final int CLOUD_MORE_SCORE_SUCCESS = 1203;

	public static final int CLOUD_PARSE_PACKET_COMPLETED = 1101;
	
	public static final int CLOUD_PASSAGE_FAIL = 1005;

	public static final int CLOUD_PASSAGE_SUCCESS = 1204;

	public static final int CLOUD_REPORT_FAIL1 = 1001;
	
	public static final int CLOUD_REPORT_FAIL2 = 1002;
	
	public static final int CLOUD_REPORT_SUCCESS = 1200;
	
	public static final int CLOUD_REPORT_UPLOAD_INIT_END = 1008;
	
	public static final int CLOUD_SCAN_FAIL = 1006;
	
	public static final int CLOUD_SCAN_SUCCESS = 1201;
	
	public static final int CLOUD_SCORE_FAIL = 1003;

	public static final int CLOUD_SCORE_SUCCESS = 1202;

	/**
	 * Progress dialog codes take 1, 3, 4 and 5, and progress text codes take 6 to 11.
	 */
	public static final int PROGDLG_CANCEL = 4;

	public static final int PROGDLG_ONSTOP = 5;

	public static final int PROGDLG_SHOW = 1;

	public static final int PROGDLG_UPDATE = 3;

	public static final int PROGTEXT_CANCEL = 10;

	public static final int PROGTEXT_INIT = 7;

	public static final int PROGTEXT_ONSTOP = 11;

	public static final int PROGTEXT_PROGMAX = 8;

	public static final int PROGTEXT_SHOW = 6;

	public static final int PROGTEXT_UPDATE = 9;

	/**
	 * PROG_ARG codes span 20 to 36 plus 38. The value 37 belongs to PROG_NEED_AUTOBACK_UNDERWIFI,
	 * and 39 to 43 belong to other progress steps.
	 */
	public static final int PROG_ARG_BEGIN = 21;

	public static final int PROG_ARG_CANCEL = 25;

	public static final int PROG_ARG_CANCEL_SERVER = 38;

	public static final int PROG_ARG_END = 22;

	public static final int PROG_ARG_ERRMORE = 28;

	public static final int PROG_ARG_ERRMSG = 27;

	public static final int PROG_ARG_ERRMSG_CONTACT_EXPORT = 34;

	public static final int PROG_ARG_ERRMSG_CONTACT_IMPORT = 35;
	
	public static final int PROG_ARG_ERRMSG_NETWORK = 36;

	public static final int PROG_ARG_ERROR = 26;

	public static final int PROG_ARG_FAIL = 24;

	public static final int PROG_ARG_FINISH = 30;

	public static final int PROG_ARG_NEEDUPDATE = 31;

	public static final int PROG_ARG_NOTUPDATE = 32;

	public static final int PROG_ARG_RETRY = 33;

	public static final int PROG_ARG_SUCCC = 23;

	public static final int PROG_ARG_UNDEFINE = 20;

	public static final int PROG_ARG_UPDATE = 29;

	public static final int PROG_BACKUP_CONTACT_ATONCE = 41;

	public static final int PROG_BACKUP_HANDLE_DATA_OK = 42;

	public static final int PROG_DOWNLOADING = 39;

	public static final int PROG_DOWNLOADING_FINISHED = 40;

	public static final int PROG_NEED_AUTOBACK_UNDERWIFI = 37;

	public static final int PROG_RESTORE_HANDLE_DATA_OK = 43;

	public static final int PROTECTION_SCAN_LOG = 2000;

	public static final int PROTECTION_SHOW_FLOATVIEW = 2001;
	
	public static final int APP_CONNECT_SUCCEEDED = 3000;
	
	public static final int APP_CONNECT_FAILED = 3001;
	
	public static final int APP_LOCAL_UPDATE_SATRT = 3002;
	
	public static final int APP_LOCAL_UPDATE_INCREASE= 3003;
	
	public static final int APP_LOCAL_UPDATE_END= 3004;
	
	public static final int APP_LOCAL_UPDATE_ERROR = 3005;

	public static final int APP_UPDATE_LATEST_DB = 3006;
}
