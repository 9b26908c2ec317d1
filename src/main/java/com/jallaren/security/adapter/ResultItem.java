/*
 * Holds one scan result, either a file or an installed app, as a mutable bean whose fields are
 * filled through setters and read back through getters. It keeps display data (names, icon,
 * score), a security grade with its text, virus name and text, and three flags for native-engine
 * detection, selection and deletion. isRiskApp is the only method that derives a value rather than
 * returning a field.
 */
package com.jallaren.security.adapter;

import android.graphics.drawable.Drawable;

public class ResultItem {

	/**
	 * Values for mType; setType stores any int without checking it against these two.
	 */
	public static final int TYPE_FILE = 0;
	public static final int TYPE_APP = 1;

	private String mFileName;
	private String mFilePath;
	private Drawable mIcon;
	private String mNickName;
	private String mPackageName;
	private String mProgramName;
	/**
	 * Kept as a String, so no number is parsed or checked here.
	 */
	private String mScore;
	/**
	 * Stored apart from mIcon; setting one leaves the other unchanged.
	 */
	private int mIcon_res_id;

	 /*安全分级*/
    private int mSecurity;

	/*评分等级解释*/
    private String mSecurityDesc;

	/*病毒名字*/
	private String mVirusName;

	/*病毒名字解释*/
    private String mVirusDesc;

	private String mServerId;

	/**
	 * Starts at 0, which equals TYPE_FILE, so an item never given setType reads as a file.
	 */
	private int mType;

	//是否是本地引擎扫到的病毒
	private boolean mIsNativeEngineVirus = false;

	//是否勾选
	private boolean mIsChecked = false;

	//是否已经删除成功
	private boolean mIsDeleted = false;

	public String getFileName() {
		return mFileName;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public int getIcon_res_id() {
		return mIcon_res_id;
	}

	/**
	 * Starts false, as do the deleted and native-engine flags, until a setter changes it.
	 */
	public boolean getIsChecked() {
		return mIsChecked;
	}

	public boolean getIsDeleted() {
		return mIsDeleted;
	}

	public boolean getIsNativeEngineVirus() {
		return mIsNativeEngineVirus;
	}

	public String getNickName() {
		return mNickName;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public String getProgramName() {
		return mProgramName;
	}

	public String getScore() {
		return mScore;
	}

    public int getSecurity() {
        return mSecurity;
    }

    public String getSecurityDesc() {
        return mSecurityDesc;
    }

    public String getServerId() {
	    return mServerId;
    }

	public int getType() {
		return mType;
	}

    public String getVirusDesc() {
        return mVirusDesc;
    }

	public String getVirusName() {
		return mVirusName;
	}

	/**
	 * Both bounds are exclusive: 11 through 39 give true, while 10, 40 and the default 0 give
	 * false.
	 */
	public boolean isRiskApp() {
		return (mSecurity > 10 && mSecurity < 40);
	}

	public void setFileName(String fileName) {
		mFileName = fileName;
	}

	public void setFilePath(String path) {
		mFilePath = path;
	}

	/**
	 * The parameter shadows the field, so the assignment needs this.
	 */
	public void setIcon(Drawable mIcon) {
		this.mIcon = mIcon;
	}

	public void setIcon_res_id(int mIcon_res_id) {
		this.mIcon_res_id = mIcon_res_id;
	}

	public void setIsChecked(boolean isChecked) {
		mIsChecked = isChecked;
	}

	public void setIsDeleted(boolean isDeleted) {
		mIsDeleted = isDeleted;
	}

	public void setIsNativeEngineVirus(boolean isNativeEngineVirus) {
		mIsNativeEngineVirus = isNativeEngineVirus;
	}

	public void setNickName(String nickName) {
		mNickName = nickName;
	}

	public void setPackageName(String packageName) {
		mPackageName = packageName;
	}

	public void setProgramName(String programName) {
		mProgramName = programName;
	}

	public void setScore(String score) {
		mScore = score;
	}

	public void setSecurity(int security) {
		this.mSecurity = security;
	}

	public void setSecurityDesc(String securitydesc) {
		this.mSecurityDesc = securitydesc;
	}

	public void setServerId(String serverId) {
		this.mServerId = serverId;
	}

    /**
     * The parameter shadows the field, so this is required here too.
     */
    public void setType(int mType) {
		this.mType = mType;
	}

    public void setVirusDesc(String virusdesc) {
        this.mVirusDesc = virusdesc;
    }

	public void setVirusName(String virusname) {
		mVirusName = virusname;
	}
}
