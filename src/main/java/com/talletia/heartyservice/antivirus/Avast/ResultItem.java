/*
 * Holds one scan finding for display and cleanup. It keeps naming details of the app or file, the
 * virus name and description, security and score fields, an icon, and flags for selection and
 * deletion. The type is kept to 0 or 1; the adapter treats 1 as a file and anything else as an
 * installed app. isRiskApp classifies the finding from the SDK scan result structure attached to
 * it.
 */
package com.talletia.heartyservice.antivirus.Avast;

import android.graphics.drawable.Drawable;

import com.avast.android.sdk.engine.ScanResultStructure;

public class ResultItem {
    private String mFileName;
    private String mFilePath;
    private String mPackageName;
    private String mVirusName;
    private String mVirusDesc;
    private String mNickName;
    private String mProgramName;
    /**
     * mSecurity, mScore and mServerId hold whatever the caller sets; nothing in this class reads
     * or interprets them.
     */
    private int mSecurity;
    private String mSecurityDesc;
    private String mServerId;
    private String mScore;
    /*0:app*/
    private int mType;
    private Drawable mIcon;
    private int mIcon_res_id;
    // check the virus is found by our engine
    private boolean mIsNativeEngineVirus = true;
    // Determine whether the delete
    private boolean mIsChecked = false;
    private boolean mIsDeleted = false;
    
    /**
     * The SDK result this item was built from. isRiskApp reads it without a check, so it must be
     * set before that call.
     */
    private ScanResultStructure mScanResultStructure;
    private String mInfectionType;
    
    public Drawable getIcon() {
        return mIcon;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }
    
    /**
     * A drawable resource id kept alongside mIcon. The two are set separately, and neither
     * replaces the other.
     */
    public int getIcon_res_id(){
    	return mIcon_res_id;
    }
    public void setIcon_res_id(int mIcon_resId){
    	mIcon_res_id=mIcon_resId;
    }
    public String getProgramName() {
        return mProgramName;
    }

    public void setProgramName(String programName) {
        this.mProgramName = programName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public String getVirusName() {
        return mVirusName;
    }

    public void setVirusName(String virusName) {
        this.mVirusName = virusName;
    }

    public String getVirusDesc() {
        return mVirusDesc;
    }

    public void setVirusDesc(String virusDesc) {
        this.mVirusDesc = virusDesc;
    }

    public String getNickName() {
        return mNickName;
    }

    public void setNickName(String nickName) {
        this.mNickName = nickName;
    }

    

    public int getSecurity() {
        return mSecurity;
    }

    public void setSecurity(int security) {
        this.mSecurity = security;
    }

    public String getSecurityDesc() {
        return mSecurityDesc;
    }

    public void setSecurityDesc(String securityDesc) {
        this.mSecurityDesc = securityDesc;
    }

    public String getServerId() {
        return mServerId;
    }

    public void setServerId(String mServerId) {
        this.mServerId = mServerId;
    }

    public String getScore() {
        return mScore;
    }

    public void setScore(String mScore) {
        this.mScore = mScore;
    }

    /**
     * Any mType other than 0 or 1 is rewritten to 0 and stored, so reads give only 0 or 1.
     */
    public int getType() {
        if(mType != 0 && mType != 1) {
        mType = 0;
        }
        return mType;
    }

    /**
     * Collapses input to two values: 0 stays 0, and any other number, such as 2 or -1, becomes 1.
     */
    public void setType(int type) {
    	if(type == 0) {
    		mType = 0;
        } else {
        	mType = 1;
        }
    }

    public boolean getIsNativeEngineVirus() {
        return mIsNativeEngineVirus;
    }

    public void setIsNativeEngineVirus(boolean isNativeEngineVirus) {
        this.mIsNativeEngineVirus = isNativeEngineVirus;
    }
    
    /**
     * The checked and deleted flags both start false and change only through these setters.
     */
    public boolean getIsChecked() {
        return mIsChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.mIsChecked = isChecked;
    }

    public boolean getIsDeleted() {
        return mIsDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.mIsDeleted = isDeleted;
    }
    
    public void setScanResultStructure(ScanResultStructure structure){
    	this.mScanResultStructure = structure;
    }
    
    public ScanResultStructure getScanResultStructure(){
    	return this.mScanResultStructure;
    }

    public void setInfectionType(String infectionType) {
    	mInfectionType = infectionType;
    }
    
    public String getInfectionType() {
    	return mInfectionType;
    }
    
    /**
     * True when the detection type is one of seven kinds: dropper, rootkit, spyware, suspicious,
     * trojan, virus-making kit or worm. Any other detection type gives false.
     */
    public boolean isRiskApp() {
    	ScanResultStructure srs = this.getScanResultStructure();
    	return 	srs.detectionType == ScanResultStructure.DetectionType.TYPE_DROPPER||
    			srs.detectionType == ScanResultStructure.DetectionType.TYPE_ROOTKIT || 
    			srs.detectionType == ScanResultStructure.DetectionType.TYPE_SPYWARE || 
    			srs.detectionType == ScanResultStructure.DetectionType.TYPE_SUSPICIOUS || 
    			srs.detectionType == ScanResultStructure.DetectionType.TYPE_TROJAN || 
    			srs.detectionType == ScanResultStructure.DetectionType.TYPE_VIRUS_MAKING_KIT || 
    			srs.detectionType == ScanResultStructure.DetectionType.TYPE_WORM;
    }
   
}
