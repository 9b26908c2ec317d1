/*
 * Mutable holder that is passed to AvProcessor.startTransaction with each request; the handlers
 * read the reply fields from it afterwards. sendRequest zeroes the command ids before each step.
 * When isDataIgnore is true, the handlers skip AvPreferences.saveValues.
 */
package com.jallaren.antivirus.appprotocol;

import com.jallaren.ap.AppInfo;

import java.util.List;

public class AppValue {
	public boolean isDataIgnore = false;
	
	public String sessionInfo;
	public String purchasedVirusVersion;
	public String latestVirusVersion;
	public String downloadVirusVersion;
	
	public String downloadVirusName;
	public String downloadVirusFileMD5;
	public int downloadVirusSize;
	
	public int nextStepCmdYes;
	public int nextStepCmdNo;
	public int nextStepCmdYesTryTimes;
	
	public int requestCommandId;
	public int responseCommandId;
	
	public int notificationEvent;

	public String notificationDesc;
	
	public int errorCode;
	
	public String pushTime;
	public String chargeId = "";
	public List<NewsBoxItem> newsBoxList;
	public List<MessageItem> messageList;
	
	public boolean isMandatory = false;
	public List<MessageItem> tempMsgList;
	
	public String softTheme;
	public String softTemplete;
	
	public String trackingId;
	
	public String itpDownloadUrl;
	   
    public static final String ITP_DOWNLOAD_FILENAME = "itpFile.dat";
    public static final String ITP_UNZIP_FILENAME = "itpFileUnzip.dat";
    
    public AppInfo airPushSoftInfo;
	   
	public AppValue() {
	}
	
	/**
	 * Nulls only the string and object fields. The ints, the flags, chargeId and the lists keep
	 * their values.
	 */
	public void destroyData() {
		sessionInfo = null;
		purchasedVirusVersion = null;
		latestVirusVersion = null;
		downloadVirusVersion = null;
		downloadVirusName = null;
		downloadVirusFileMD5 = null;
		notificationDesc = null;
		itpDownloadUrl = null;
		airPushSoftInfo = null;
	}
}
