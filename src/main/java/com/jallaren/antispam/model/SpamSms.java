/*
 * Plain data holder, on top of the inherited model fields, for spam SMS library state: version
 * strings, the next update time, the library directory and database file paths, and the
 * black/white list version and download path. Every value is kept as a String with a plain getter
 * and setter, so nothing here parses or validates it, and unlike BlackWhiteList it is not
 * Parcelable.
 */
package com.jallaren.antispam.model;

public class SpamSms extends BaseModel
{
    /**
     * 垃圾短信
     */
    private static final long serialVersionUID = 1L;

    /**
     * 垃圾短信版本号
     */
    private String spamSmsVersion;

    /**
     * 垃圾短信下一次的更新时间
     */
    private String nextUpdateTime;

    /**
     * 垃圾短信库目录路径
     */
    private String spamSmsDirPath;

    /**
     * 垃圾短库文件路径
     */
    private String spamSmsDBFilepath;

    /**
     * 黑白名单版本号
     */
    private String blackWhiteVersion;

    /**
     * 黑白名单下载保存路径
     */
    private String blackWhiteFilePath;

    public String getBlackWhiteFilePath()
    {
        return blackWhiteFilePath;
    }

    public String getBlackWhiteVersion()
    {
        return blackWhiteVersion;
    }

    /**
     * Returned exactly as stored; callers must parse the string themselves and expect null if it
     * was never set.
     */
    public String getNextUpdateTime()
    {
        return nextUpdateTime;
    }

    public String getSpamSmsDBFilepath()
    {
        return spamSmsDBFilepath;
    }

    public String getSpamSmsDirPath()
    {
        return spamSmsDirPath;
    }

    public String getSpamSmsVersion()
    {
        return spamSmsVersion;
    }

    public void setBlackWhiteFilePath( String blackWhiteFilePath )
    {
        this.blackWhiteFilePath = blackWhiteFilePath;
    }

    public void setBlackWhiteVersion( String blackWhiteVersion )
    {
        this.blackWhiteVersion = blackWhiteVersion;
    }

    public void setNextUpdateTime( String nextUpdateTime )
    {
        this.nextUpdateTime = nextUpdateTime;
    }

    public void setSpamSmsDBFilepath( String spamSmsDBFilepath )
    {
        this.spamSmsDBFilepath = spamSmsDBFilepath;
    }

    public void setSpamSmsDirPath( String spamSmsDirPath )
    {
        this.spamSmsDirPath = spamSmsDirPath;
    }

    public void setSpamSmsVersion( String spamSmsVersion )
    {
        this.spamSmsVersion = spamSmsVersion;
    }

}
