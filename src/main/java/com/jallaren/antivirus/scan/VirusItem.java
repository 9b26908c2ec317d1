/*
 * Serializable value object for one detection: virus name, nickname and description, and where it
 * was found, as package and program names or a full path and file name. mType records the kind of
 * target, VIRUS_FILE or VIRUS_PACKAGE, but nothing here checks that it holds one of them or that
 * the filled fields match it.
 */
package com.jallaren.antivirus.scan;

import java.io.Serializable;

public class VirusItem implements Serializable {
    /**
     * A fixed serialVersionUID lets serialized items stay readable after recompiling, as long as
     * the fields stay compatible; changing it makes earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    public static final int VIRUS_FILE = 1;
    public static final int VIRUS_PACKAGE = 2;

    private String mVirusName;
    private String mNickName;
    private String mDescription;
    private String mPackageName;
    private String mProgramName;
    private String mFullPath;
    private String mFileName;
    /**
     * Defaults to 0, which matches neither VIRUS_FILE nor VIRUS_PACKAGE until setType is called.
     */
    private int mType;

    public String getDescription() {
        return mDescription;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getFullPath() {
        return mFullPath;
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

    public int getType() {
        return mType;
    }

    public String getVirusName() {
        return mVirusName;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public void setFullPath(String fullPath) {
        mFullPath = fullPath;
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

    public void setType(int type) {
        mType = type;
    }

    public void setVirusName(String virusName) {
        mVirusName = virusName;
    }

}
