/*
 * Models one row of an RMS message log table: the COLUMN_ constants name its columns, and the
 * private fields with their getters and setters hold one row's values in memory. The static
 * generateContentValues works apart from those fields: it reads one row from a Cursor over the
 * table by the same column names and returns the values as ContentValues keyed by those names. The
 * constants are the shared link between reading and writing, so renaming one changes both the
 * cursor column looked up and the key written, and every cursor passed in must project all the
 * copied columns.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A plain mutable holder with only Java's default constructor, so ints and longs start at 0 and
 * Strings at null until a setter runs; nothing here validates values or keeps fields consistent
 * with each other.
 */
public class RmsLog
{
    /**
     * The row key; generateContentValues never copies it, so the ContentValues it builds carry no
     * _id entry.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TRANS_ID = "trans_id"; // Rms
                                                             // Message的ID,String类型方便追查和调试
    public static final String COLUMN_TRAFFIC_TYPE = "traffic_type";//traffic type,IMS IM or FT
    /**
     * Copied with getInt, matching the int threadId field, so every message in one conversation
     * shares this number.
     */
    public static final String COLUMN_THREAD_ID = "thread_id"; // 会话ID
    public static final String COLUMN_RMS_ADDRESS = "rms_address"; // 电话号码
    /**
     * The date and date_sent columns are both copied with getLong into long fields; the code gives
     * them no unit, so keep whatever unit the rows already use.
     */
    public static final String COLUMN_DATE = "date"; // 时间
    public static final String COLUMN_DATE_SENT = "date_sent"; // 发送时间
    public static final String COLUMN_READ = "read"; // 是否已读
    public static final String COLUMN_SEEN = "seen"; // 是否已查看(相当于读)
    public static final String COLUMN_LOCKED = "locked"; // 是否已加锁
    public static final String COLUMN_SUB_ID = "sub_id"; // 卡槽1接收信息
    public static final String COLUMN_MIX_TYPE = "mix_type"; // 记录个呼信息结构体
    public static final String COLUMN_RMS_STATUS = "rms_status"; // 状态
    /**
     * Separate from rms_message_type below; both are copied as ints, and nothing here links one
     * value to the other.
     */
    public static final String COLUMN_RMS_TYPE = "rms_type";
    public static final String COLUMN_RMS_BODY = "rms_body"; // 短信正文
    public static final String COLUMN_RMS_MESSAGE_TYPE = "rms_message_type"; // RCS消息类型,流程上定义是类型IP
                                                                             // AlwaysOn的Type（0），Udp
                                                                             // to
                                                                             // Sms（1），Udp
                                                                             // to
                                                                             // Udp（2），其他的通信类型（3）
    public static final String COLUMN_RMS_ERROR_CODE = "rms_error_code"; // 错误代码(包含发送和状态报告)
    public static final String COLUMN_FILE_NAME = "file_name"; // 多媒体时显示文件名
    public static final String COLUMN_FILE_TYPE = "file_type"; // 文件类型
    public static final String COLUMN_FILE_PATH = "file_path"; // 文件保存路径
    public static final String COLUMN_FILE_EXPIRE = "file_expire"; // 文件到期时间(用于短文件到期)
    public static final String COLUMN_FILE_DURATION = "file_duration"; // 文件内容时长
    public static final String COLUMN_THUMB_PATH = "thumb_path"; // 缩略图的保存路径
    public static final String COLUMN_FILE_SIZE = "file_size"; // 文件大小
    public static final String COLUMN_TRANS_SIZE = "trans_size"; // 已传输大小
    public static final String COLUMN_IMDN_STRING = "imdn_string"; // IMDN消息ID和接收号码
    public static final String COLUMN_IMDN_TYPE = "imdn_type"; // IMNDN消息类型,
                                                               // (0:deliver
                                                               // report)
                                                               // (1:display
                                                               // report)
    public static final String COLUMN_IMDN_STATUS = "imdn_status"; // IMDN
                                                                   // Report状态
                                                                   // (0:初始,1:成功,2:失败)
    public static final String COLUMN_TIMESTAMP = "timestamp"; // 记录生成时间,唯一性，用于和popbox对应
    public static final String COLUMN_GROUP_CHAT_ID = "group_chat_id"; // Group
                                                                       // Chat
                                                                       // ID
    public static final String COLUMN_PA_UUID = "pa_uuid"; // PA UUID
    public static final String COLUMN_CHATBOT_SERVICE_ID = "chatbot_service_id"; // Chatbot
                                                                        // Service
                                                                        // ID
    public static final String COLUMN_CONTRIBUTION_ID = "contribution_id"; // PA
                                                                           // CONTRIBUTION
                                                                           // ID
    public static final String COLUMN_CONVERSATION_ID = "conversation_id"; //会话id，4G RTMD使用高清语音使用
    public static final String COLUMN_RMS_EXTRA = "rms_extra"; // 扩展记录区 -
                                                               // rms_message_type=4
    public static final String COLUMN_RMS_EXTRA2 = "rms_extra2"; // 扩展记录区2
    /**
     * Copied as an int into smsId, so it can only refer to a key within int range.
     */
    public static final String COLUMN_SMS_ID = "sms_id"; // 如果是sms降低，则记录其主键

    /**
     * Stays 0 unless setId is called, because generateContentValues never reads _id and no other
     * code here sets it.
     */
    private int id;
    private String transId; // 用于追查
    private String trafficType;
    private int threadId;
    private String rmsAddress;
    private long date;
    private long dateSent;
    private int read;
    private int seen;
    private int locked;
    private int subId;
    private int rmsStatus;
    private int rmsType;
    private String rmsBody;
    private int rmsMessageType;
    private int rmsErrorCode;
    private String fileName;
    private String fileType;
    private String filePath;
    /**
     * Held as an int here, while generateContentValues reads file_expire with getString and stores
     * it as text.
     */
    private int fileExpire;
    private long fileDuration;
    private String thumbPath;
    /**
     * File size and transferred size are both ints, so sizes above Integer.MAX_VALUE bytes cannot
     * be represented in these fields.
     */
    private int fileSize;
    private int transSize;
    private String imdnString;
    private int imdnType;
    /**
     * A String rather than an int, matching how the copy reads imdn_status; compare it as text,
     * for example "2" rather than 2.
     */
    private String imdnStatus;
    private long timestamp;
    private String groupChatId;
    private String paUuid;
    private String chatbotServiceId;
    private String contributionId;
    private String conversationId;
    private String rmsExtra; // 扩展可用存储区 - rms_message_type=4
    private String rmsExtra2; // 扩展可用存储区
    /**
     * Declared after the extra areas but its column is copied among the ints; the field order here
     * has no effect on the copy order.
     */
    private int mixType;
    private int smsId;

    /**
     * Returns only the in-memory value; no method in this class fills the fields from a cursor, so
     * each getter reports what a setter last stored or the field's default.
     */
    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getThreadId()
    {
        return threadId;
    }

    public void setThreadId(int threadId)
    {
        this.threadId = threadId;
    }

    public String getRmsAddress()
    {
        return rmsAddress;
    }

    public void setRmsAddress(String rmsAddress)
    {
        this.rmsAddress = rmsAddress;
    }

    public long getDate()
    {
        return date;
    }

    public void setDate(long date)
    {
        this.date = date;
    }
    
    public long getDateSent()
    {
        return dateSent;
    }

    public void setDateSent(long dateSent)
    {
        this.dateSent= dateSent;
    }

    /**
     * The read, seen and locked flags are ints, not booleans, in line with generateContentValues
     * copying those columns with getInt; test them against 0 rather than with boolean logic.
     */
    public int getRead()
    {
        return read;
    }

    public void setRead(int read)
    {
        this.read = read;
    }

    public int getSeen()
    {
        return seen;
    }

    public void setSeen(int seen)
    {
        this.seen = seen;
    }

    public int getLocked()
    {
        return locked;
    }

    public void setLocked(int locked)
    {
        this.locked = locked;
    }

    public int getSubId()
    {
        return subId;
    }

    public void setSubId(int subId)
    {
        this.subId = subId;
    }

    public int getRmsStatus()
    {
        return rmsStatus;
    }

    public void setRmsStatus(int rmsStatus)
    {
        this.rmsStatus = rmsStatus;
    }

    public int getRmsType()
    {
        return rmsType;
    }

    public void setRmsType(int rmsType)
    {
        this.rmsType = rmsType;
    }

    public String getRmsBody()
    {
        return rmsBody;
    }

    public void setRmsBody(String rmsBody)
    {
        this.rmsBody = rmsBody;
    }

    public int getRmsMessageType()
    {
        return rmsMessageType;
    }

    public void setRmsMessageType(int rmsMessageType)
    {
        this.rmsMessageType = rmsMessageType;
    }

    public int getRmsErrorCode()
    {
        return rmsErrorCode;
    }

    public void setRmsErrorCode(int rmsErrorCode)
    {
        this.rmsErrorCode = rmsErrorCode;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getFileType()
    {
        return fileType;
    }

    public void setFileType(String fileType)
    {
        this.fileType = fileType;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public int getFileExpire()
    {
        return fileExpire;
    }

    public void setFileExpire(int fileExpire)
    {
        this.fileExpire = fileExpire;
    }

    public long getFileDuration()
    {
        return fileDuration;
    }

    public void setFileDuration(long fileDuration)
    {
        this.fileDuration = fileDuration;
    }

    public String getThumbPath()
    {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath)
    {
        this.thumbPath = thumbPath;
    }

    public String getTransId()
    {
        return transId;
    }

    public void setTransId(String transId)
    {
        this.transId = transId;
    }

    public int getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(int fileSize)
    {
        this.fileSize = fileSize;
    }
    
    /**
     * Paired with fileSize, so transfer progress is transSize over fileSize; for example 512 of
     * 2048 is one quarter, and a fileSize of 0 must be checked before dividing.
     */
    public int getTransSize()
    {
        return transSize;
    }

    public void setTransSize(int transSize)
    {
        this.transSize = transSize;
    }

    public String getImdnString()
    {
        return imdnString;
    }

    public void setImdnString(String imdnString)
    {
        this.imdnString = imdnString;
    }

    public int getImdnType()
    {
        return imdnType;
    }

    public void setImdnType(int imdnType)
    {
        this.imdnType = imdnType;
    }

    /**
     * Returns text, not a number, so callers that switch on the numeric IMDN states must parse it
     * first.
     */
    public String getImdnStatus()
    {
        return imdnStatus;
    }

    public void setImdnStatus(String imdnStatus)
    {
        this.imdnStatus = imdnStatus;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public String getGroupChatId()
    {
        return groupChatId;
    }

    public void setGroupChatId(String groupChatId)
    {
        this.groupChatId = groupChatId;
    }

    public String getPaUuid()
    {
        return paUuid;
    }

    public void setPaUuid(String paUuid)
    {
        this.paUuid = paUuid;
    }

    public String getContributionId()
    {
        return contributionId;
    }

    public void setContributionId(String contributionId)
    {
        this.contributionId = contributionId;
    }

    public String getConversationId()
    {
        return conversationId;
    }

    public void setConversationId(String conversationId)
    {
        this.conversationId = conversationId;
    }

    public String getRmsExtra()
    {
        return rmsExtra;
    }

    public void setRmsExtra(String rmsExtra)
    {
        this.rmsExtra = rmsExtra;
    }

    public int getMixType()
    {
        return mixType;
    }

    public void setMixType(int mixType)
    {
        this.mixType = mixType;
    }

    public String getChatbotServiceId()
    {
        return chatbotServiceId;
    }

    public void setChatbotServiceId(String chatbotServiceId)
    {
        this.chatbotServiceId = chatbotServiceId;
    }

    public String getRmsExtra2()
    {
        return rmsExtra2;
    }

    public void setRmsExtra2(String rmsExtra2)
    {
        this.rmsExtra2 = rmsExtra2;
    }

    public int getSmsId()
    {
        return smsId;
    }

    public void setSmsId(int smsId)
    {
        this.smsId = smsId;
    }

    public String getTrafficType()
    {
        return trafficType;
    }

    public void setTrafficType(String trafficType)
    {
        this.trafficType = trafficType;
    }

    /**
     * Copies a single row of the cursor into a new ContentValues keyed by the COLUMN_ names,
     * covering every column constant except _id, and returns null when there is no row to copy.
     */
    public static ContentValues generateContentValues(Cursor cursor)
    {
        // A null cursor or one with no rows returns null instead of an empty ContentValues, so
        // callers must check for null before using the result.
        if(cursor == null || cursor.getCount() == 0)
            return null;
        // A fresh ContentValues on each call, so the returned object shares nothing with earlier
        // results.
        ContentValues value = new ContentValues();
        // Advances exactly one row from the cursor's current position, so a newly queried cursor,
        // which starts before its first row, yields that first row; a cursor already moved
        // elsewhere yields the row after its current one, and the method handles only that one
        // row.
        cursor.moveToNext();
        // Every lookup uses getColumnIndexOrThrow, which throws IllegalArgumentException when the
        // cursor lacks the column, so the query behind the cursor must project all of these
        // columns, not just some of them.
        value.put(RmsLog.COLUMN_THREAD_ID,cursor.getInt(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_THREAD_ID)));
        value.put(RmsLog.COLUMN_RMS_ADDRESS,cursor.getString(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_RMS_ADDRESS)));
        value.put(RmsLog.COLUMN_DATE,cursor.getLong(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_DATE)));
        value.put(RmsLog.COLUMN_DATE_SENT,cursor.getLong(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_DATE_SENT)));
        value.put(RmsLog.COLUMN_READ,cursor.getInt(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_READ)));
        value.put(RmsLog.COLUMN_SEEN,cursor.getInt(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_SEEN)));
        value.put(RmsLog.COLUMN_LOCKED,cursor.getInt(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_LOCKED)));
        value.put(RmsLog.COLUMN_SUB_ID,cursor.getInt(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_SUB_ID)));
        value.put(RmsLog.COLUMN_RMS_STATUS,cursor.getInt(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_RMS_STATUS)));
        value.put(RmsLog.COLUMN_RMS_TYPE,cursor.getInt(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_RMS_TYPE)));
        // String columns go through getString, and a null there is stored as a null value under
        // the key, so the key is still present.
        value.put(RmsLog.COLUMN_RMS_BODY,cursor.getString(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_RMS_BODY)));
        value.put(RmsLog.COLUMN_RMS_MESSAGE_TYPE,cursor.getInt(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_RMS_MESSAGE_TYPE)));
        value.put(RmsLog.COLUMN_RMS_ERROR_CODE,cursor.getInt(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_RMS_ERROR_CODE)));
        value.put(RmsLog.COLUMN_FILE_NAME,cursor.getString(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_FILE_NAME)));
        value.put(RmsLog.COLUMN_FILE_TYPE,cursor.getString(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_FILE_TYPE)));
        value.put(RmsLog.COLUMN_FILE_PATH,cursor.getString(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_FILE_PATH)));
        // This column is read as text even though the fileExpire field is an int, so the
        // ContentValues entry holds a String.
        value.put(RmsLog.COLUMN_FILE_EXPIRE,cursor.getString(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_FILE_EXPIRE)));
        value.put(RmsLog.COLUMN_FILE_DURATION,cursor.getLong(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_FILE_DURATION)));
        value.put(RmsLog.COLUMN_THUMB_PATH,cursor.getString(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_THUMB_PATH)));
        // The entries are not added in column constant order; order makes no difference to
        // ContentValues because each value is stored under its name.
        value.put(RmsLog.COLUMN_TRANS_ID,cursor.getString(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_TRANS_ID)));
        value.put(RmsLog.COLUMN_FILE_SIZE,cursor.getInt(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_FILE_SIZE)));
        value.put(RmsLog.COLUMN_TRANS_SIZE,cursor.getInt(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_TRANS_SIZE)));
        value.put(RmsLog.COLUMN_IMDN_STRING,cursor.getString(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_IMDN_STRING)));
        value.put(RmsLog.COLUMN_IMDN_TYPE,cursor.getInt(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_IMDN_TYPE)));
        // Read as a String, matching the imdnStatus field, so the numeric state codes pass through
        // as text.
        value.put(RmsLog.COLUMN_IMDN_STATUS,cursor.getString(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_IMDN_STATUS)));
        // Timestamp, like date and file_duration, uses getLong, so its full 64-bit value is kept.
        value.put(RmsLog.COLUMN_TIMESTAMP,cursor.getLong(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_TIMESTAMP)));
        value.put(RmsLog.COLUMN_GROUP_CHAT_ID,cursor.getString(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_GROUP_CHAT_ID)));
        value.put(RmsLog.COLUMN_PA_UUID,cursor.getString(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_PA_UUID)));
        value.put(RmsLog.COLUMN_CONTRIBUTION_ID,cursor.getString(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_CONTRIBUTION_ID)));
        value.put(RmsLog.COLUMN_CONVERSATION_ID,cursor.getString(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_CONVERSATION_ID)));
        value.put(RmsLog.COLUMN_RMS_EXTRA,cursor.getString(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_RMS_EXTRA)));
        value.put(RmsLog.COLUMN_MIX_TYPE,cursor.getInt(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_MIX_TYPE)));
        value.put(RmsLog.COLUMN_CHATBOT_SERVICE_ID,cursor.getString(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_CHATBOT_SERVICE_ID)));
        value.put(RmsLog.COLUMN_RMS_EXTRA2,cursor.getString(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_RMS_EXTRA2)));
        // sms_id is read with getInt, matching the int smsId field.
        value.put(RmsLog.COLUMN_SMS_ID,cursor.getInt(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_SMS_ID)));
        // traffic_type is copied last but read the same way as the other text columns; the entry
        // count is 35, one per column constant except _id.
        value.put(RmsLog.COLUMN_TRAFFIC_TYPE,cursor.getString(cursor.getColumnIndexOrThrow(RmsLog.COLUMN_TRAFFIC_TYPE)));
        // The cursor is left on the row that was copied and is not closed here, so the caller
        // still owns it and must close it.
        return value;
    }
}
