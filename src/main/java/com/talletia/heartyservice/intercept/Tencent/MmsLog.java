/*
 * Represents one intercepted message record, using fields inherited from TelephonyEntity (id,
 * phonenum, name) plus the ones declared here, and carries it between components as a Parcelable.
 * The parcel is written and read in one fixed field order. Two static helpers copy a single
 * message row, identified by the MMS column names defined below, from a Cursor. One builds an
 * MMSInfo snapshot of the current row, and the other builds ContentValues from the first row with
 * a freshly resolved thread id. MMSInfo.equals then decides whether two such snapshots describe
 * the same message, tolerating a small gap in their dates.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Telephony;
import android.util.Log;

import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;

/*
 * 类说明: 彩信基础操作类
 * 
 */
public class MmsLog extends TelephonyEntity implements Parcelable {

    public int protocolType;
    public String body;
    public int read;
    public long date;
    public int type;
    /**
     * Both fields start at -1, so an instance built with the no-argument constructor carries -1
     * until a caller assigns them. The Parcel constructor overwrites both with whatever value was
     * written.
     */
    public int interceptType = -1;
    public int subscription = -1;
    public int read_extend;
    
    public static final int PROTOCOL_TYPE_SMS = 0;
    public static final int PROTOCOL_TYPE_MMS = 1;
    public static final int PROTOCOL_TYPE_WAPPUSH = 2;
    public static final int SMS_TYPE_IN = 1;
    public static final int SMS_TYPE_SENT = 2;
   
    private static final String TAG = "MmsLog";

    /**
     * Each COLUMN_ constant serves as the Cursor lookup name in both helpers and as the
     * ContentValues key in getMmsContentValues. Renaming one therefore changes both what is read
     * and what is written.
     */
    public static final String COLUMN_SYS_ID = "_id";
    public static final String COLUMN_THREAD_ID = "thread_id";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_DATE_SENT = "date_sent";
    public static final String COLUMN_MSG_BOX = "msg_box";
    public static final String COLUMN_READ = "read";
    public static final String COLUMN_M_ID = "m_id" ;
    public static final String COLUMN_SUB = "sub" ;
    public static final String COLUMN_SUB_CS = "sub_cs" ;
    public static final String COLUMN_CT_T = "ct_t" ;
    public static final String COLUMN_CT_L = "ct_l" ;
    public static final String COLUMN_EXP = "exp" ;
    public static final String COLUMN_M_CLS = "m_cls" ;
    public static final String COLUMN_M_TYPE = "m_type" ;
    public static final String COLUMN_V = "v" ;
    public static final String COLUMN_M_SIZE = "m_size" ;
    public static final String COLUMN_PRI = "pri" ;
    public static final String COLUMN_RR = "rr" ;
    public static final String COLUMN_RPT_A = "rpt_a" ;
    public static final String COLUMN_RESP_ST = "resp_st" ;
    public static final String COLUMN_ST = "st" ;
    public static final String COLUMN_TR_ID = "tr_id" ;
    public static final String COLUMN_RETR_ST = "retr_st" ;
    public static final String COLUMN_RETR_TXT = "retr_txt" ;
    public static final String COLUMN_RETR_TXT_CS = "retr_txt_cs" ;
    public static final String COLUMN_READ_STATUS = "read_status" ;
    public static final String COLUMN_CT_CLS = "ct_cls" ;
    public static final String COLUMN_RESP_TXT = "resp_txt" ;
    public static final String COLUMN_D_TM = "d_tm" ;
    public static final String COLUMN_D_RPT = "d_rpt" ;
    public static final String COLUMN_LOCKED = "locked" ;
    public static final String COLUMN_SUB_ID = "sub_id" ;
    public static final String COLUMN_PHONE_ID = "phone_id" ;
    public static final String COLUMN_SEEN = "seen" ;
    public static final String COLUMN_CREATOR = "creator" ;
    public static final String COLUMN_RECIPIENT_CC_IDS = "recipient_cc_ids";
    public static final String COLUMN_RECIPIENT_BCC_IDS = "recipient_bcc_ids";
    public static final String COLUMN_TEXT_ONLY = "text_only";
    /**
     * The address column is only read in getMmsContentValues, to derive the thread id. It is never
     * copied into the returned values itself.
     */
    public static final String COLUMN_ADDRESS = "address";
    
    /**
     * Milliseconds, so 10 * 1000 = 10000. MMSInfo.equals multiplies its date difference by 1000
     * before comparing against this value.
     */
    public static final long TIME_DELAY = 10 * 1000; // 10 second
    
    /**
     * This is evaluated once, during class initialization, so the first use of MmsLog calls
     * SimManager.getInstance().
     */
    public static final String COLUMN_SUBSCRIPTION = SimManager.getInstance().getSmsSubIdColumn();
    
    /**
     * Fields stay at their Java defaults here, so body is null until setBody is called. The
     * setters replace a null argument with "".
     */
    public MmsLog() {
    }
  
    /**
     * Fields are read in exactly the order writeToParcel writes them, and the two methods must
     * change together. Swapping two int reads, such as type and read, would not fail; it would
     * silently exchange their values.
     */
    protected MmsLog(Parcel in) {
        super();
        id = in.readInt();
        phonenum = in.readString();
        name = in.readString();
        body = in.readString();
        date = in.readLong();
        type = in.readInt();
        read = in.readInt();
        protocolType = in.readInt();
        interceptType = in.readInt();
        subscription = in.readInt();
        read_extend = in.readInt();
    }

    /**
     * Parcelable requires this CREATOR to rebuild instances and arrays on the receiving side of a
     * Parcel.
     */
    public static final Creator<MmsLog> CREATOR = new Creator<MmsLog>() {
        @Override
        public MmsLog createFromParcel(Parcel in) {
            return new MmsLog(in);
        }

        @Override
        public MmsLog[] newArray(int size) {
            return new MmsLog[size];
        }
    };

    /**
     * This returns the inherited phonenum field, which may be null if setAddress was never called.
     */
    public String getAddress() {
        return phonenum;
    }

    /**
     * A null address is normalised to "", so readers of phonenum after this call never see null.
     */
    public void setAddress(String phonenum) {
        if(phonenum==null){
            this.phonenum = "";
        } else {
            this.phonenum = phonenum;
        }
    }

    public String getBody() {
        return body;
    }

    /**
     * As with setAddress, a null body is stored as "".
     */
    public void setBody(String body) {
        if(body==null){
            this.body = "";
        } else {
            this.body = body;
        }
    }
    
    /**
     * Zero means the parcel carries no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the Parcel constructor field for field: id, phonenum, name,
        // body, date, type, read, protocolType, interceptType, subscription, read_extend.
        parcel.writeInt(id);
        parcel.writeString(phonenum);
        parcel.writeString(name);
        parcel.writeString(body);
        parcel.writeLong(date); 
        parcel.writeInt(type);
        parcel.writeInt(read);
        parcel.writeInt(protocolType);
        parcel.writeInt(interceptType);
        parcel.writeInt(subscription);
        parcel.writeInt(read_extend);
    }

    /**
     * This reads only the cursor's current row and never moves the cursor, so the caller must
     * position it first. Every named column must be in the projection, because getColumnIndex
     * returns -1 for an absent column.
     */
    public static MMSInfo getMmsInfo(Cursor cur) {
        
        MMSInfo mMSInfo = new MMSInfo();
        // The _id is only logged, never stored. An MMSInfo therefore cannot be traced back to its
        // row by id.
        Log.d(TAG, "getMmsInfo,_id = " + cur.getInt(cur.getColumnIndex(COLUMN_SYS_ID)));
        mMSInfo.thread_id = cur.getInt(cur.getColumnIndex(COLUMN_THREAD_ID));
        mMSInfo.date = cur.getLong(cur.getColumnIndex(COLUMN_DATE));
        mMSInfo.date_sent = cur.getLong(cur.getColumnIndex(COLUMN_DATE_SENT));
        mMSInfo.msg_box = cur.getInt(cur.getColumnIndex(COLUMN_MSG_BOX));
        mMSInfo.read = cur.getInt(cur.getColumnIndex(COLUMN_READ));
        mMSInfo.m_id = cur.getString(cur.getColumnIndex(COLUMN_M_ID));
        mMSInfo.sub = cur.getString(cur.getColumnIndex(COLUMN_SUB));
        mMSInfo.sub_cs = cur.getString(cur.getColumnIndex(COLUMN_SUB_CS));
        mMSInfo.ct_t = cur.getString(cur.getColumnIndex(COLUMN_CT_T));
        mMSInfo.ct_l = cur.getString(cur.getColumnIndex(COLUMN_CT_L));
        mMSInfo.exp = cur.getLong(cur.getColumnIndex(COLUMN_EXP));
        mMSInfo.m_cls = cur.getString(cur.getColumnIndex(COLUMN_M_CLS));
        mMSInfo.m_type = cur.getInt(cur.getColumnIndex(COLUMN_M_TYPE));
        mMSInfo.v = cur.getInt(cur.getColumnIndex(COLUMN_V));
        // m_size is read with getInt and widened into the long field, so the stored value never
        // exceeds the int range.
        mMSInfo.m_size = cur.getInt(cur.getColumnIndex(COLUMN_M_SIZE));
        mMSInfo.pri = cur.getInt(cur.getColumnIndex(COLUMN_PRI));
        mMSInfo.rr = cur.getInt(cur.getColumnIndex(COLUMN_RR));
        mMSInfo.rpt_a = cur.getInt(cur.getColumnIndex(COLUMN_RPT_A));
        mMSInfo.resp_st = cur.getInt(cur.getColumnIndex(COLUMN_RESP_ST)); 
        mMSInfo.st = cur.getInt(cur.getColumnIndex(COLUMN_ST));
        mMSInfo.tr_id = cur.getString(cur.getColumnIndex(COLUMN_TR_ID));
        mMSInfo.retr_st = cur.getInt(cur.getColumnIndex(COLUMN_RETR_ST));
        mMSInfo.retr_txt = cur.getString(cur.getColumnIndex(COLUMN_RETR_TXT));
        mMSInfo.retr_txt_cs = cur.getInt(cur.getColumnIndex(COLUMN_RETR_TXT_CS));
        mMSInfo.read_status = cur.getInt(cur.getColumnIndex(COLUMN_READ_STATUS));
        mMSInfo.ct_cls = cur.getInt(cur.getColumnIndex(COLUMN_CT_CLS));
        mMSInfo.resp_txt = cur.getString(cur.getColumnIndex(COLUMN_RESP_TXT));
        mMSInfo.d_tm = cur.getInt(cur.getColumnIndex(COLUMN_D_TM));
        mMSInfo.d_rpt = cur.getInt(cur.getColumnIndex(COLUMN_D_RPT));
        mMSInfo.locked = cur.getInt(cur.getColumnIndex(COLUMN_LOCKED));
        mMSInfo.sub_id = cur.getInt(cur.getColumnIndex(COLUMN_SUB_ID));
        mMSInfo.phone_id = cur.getInt(cur.getColumnIndex(COLUMN_PHONE_ID));
        mMSInfo.seen = cur.getInt(cur.getColumnIndex(COLUMN_SEEN)); 
        mMSInfo.creator = cur.getString(cur.getColumnIndex(COLUMN_CREATOR));
        mMSInfo.recipient_cc_ids = cur.getString(cur.getColumnIndex(COLUMN_RECIPIENT_CC_IDS));
        mMSInfo.recipient_bcc_ids = cur.getString(cur.getColumnIndex(COLUMN_RECIPIENT_BCC_IDS));
        // interceptType and address are not filled here, so they keep 0 and null in the returned
        // object.
        mMSInfo.text_only = cur.getInt(cur.getColumnIndex(COLUMN_TEXT_ONLY));
        return mMSInfo;
    }
    
    /**
     * Unlike getMmsInfo, this calls moveToFirst itself, so it always copies the first row wherever
     * the cursor was. An empty cursor yields an empty ContentValues. _id is not copied, which
     * leaves the id of any row inserted from these values to the provider.
     */
    public static ContentValues getMmsContentValues(Cursor cur) {
        
        ContentValues values = new ContentValues();
        if (cur.moveToFirst()) {
            String phoneNumber = cur.getString(cur.getColumnIndex(COLUMN_ADDRESS));
            // The source thread_id is not copied. Instead getOrCreateThreadId returns the existing
            // conversation thread for this address in the app context, or creates one, and that id
            // is stored.
            long threadId = Telephony.Threads.getOrCreateThreadId(HeartyServiceApp.getContext(), phoneNumber);
            values.put(COLUMN_THREAD_ID, threadId);
            
            // The remaining columns are copied with the same getter types that getMmsInfo uses for
            // the matching fields.
            values.put(COLUMN_DATE, cur.getLong(cur.getColumnIndex(COLUMN_DATE)));
            values.put(COLUMN_DATE_SENT, cur.getLong(cur.getColumnIndex(COLUMN_DATE_SENT)));
            values.put(COLUMN_MSG_BOX, cur.getInt(cur.getColumnIndex(COLUMN_MSG_BOX)));
            values.put(COLUMN_READ, cur.getInt(cur.getColumnIndex(COLUMN_READ)));
            values.put(COLUMN_M_ID, cur.getString(cur.getColumnIndex(COLUMN_M_ID)));
            values.put(COLUMN_SUB, cur.getString(cur.getColumnIndex(COLUMN_SUB)));
            values.put(COLUMN_SUB_CS, cur.getString(cur.getColumnIndex(COLUMN_SUB_CS)));
            values.put(COLUMN_CT_T, cur.getString(cur.getColumnIndex(COLUMN_CT_T)));
            values.put(COLUMN_CT_L, cur.getString(cur.getColumnIndex(COLUMN_CT_L)));
            values.put(COLUMN_EXP, cur.getLong(cur.getColumnIndex(COLUMN_EXP)));
            values.put(COLUMN_M_CLS, cur.getString(cur.getColumnIndex(COLUMN_M_CLS)));
            values.put(COLUMN_M_TYPE, cur.getInt(cur.getColumnIndex(COLUMN_M_TYPE)));
            values.put(COLUMN_V, cur.getInt(cur.getColumnIndex(COLUMN_V)));
            values.put(COLUMN_M_SIZE, cur.getInt(cur.getColumnIndex(COLUMN_M_SIZE)));
            values.put(COLUMN_PRI, cur.getInt(cur.getColumnIndex(COLUMN_PRI)));
            values.put(COLUMN_RR, cur.getInt(cur.getColumnIndex(COLUMN_RR)));
            values.put(COLUMN_RPT_A, cur.getInt(cur.getColumnIndex(COLUMN_RPT_A)));
            values.put(COLUMN_RESP_ST, cur.getInt(cur.getColumnIndex(COLUMN_RESP_ST))); 
            values.put(COLUMN_ST, cur.getInt(cur.getColumnIndex(COLUMN_ST)));
            values.put(COLUMN_TR_ID, cur.getString(cur.getColumnIndex(COLUMN_TR_ID)));
            values.put(COLUMN_RETR_ST, cur.getInt(cur.getColumnIndex(COLUMN_RETR_ST)));
            values.put(COLUMN_RETR_TXT, cur.getString(cur.getColumnIndex(COLUMN_RETR_TXT)));
            values.put(COLUMN_RETR_TXT_CS, cur.getInt(cur.getColumnIndex(COLUMN_RETR_TXT_CS)));
            values.put(COLUMN_READ_STATUS, cur.getInt(cur.getColumnIndex(COLUMN_READ_STATUS)));
            values.put(COLUMN_CT_CLS, cur.getInt(cur.getColumnIndex(COLUMN_CT_CLS)));
            values.put(COLUMN_RESP_TXT, cur.getString(cur.getColumnIndex(COLUMN_RESP_TXT)));
            values.put(COLUMN_D_TM, cur.getInt(cur.getColumnIndex(COLUMN_D_TM)));
            values.put(COLUMN_D_RPT, cur.getInt(cur.getColumnIndex(COLUMN_D_RPT)));
            values.put(COLUMN_LOCKED, cur.getInt(cur.getColumnIndex(COLUMN_LOCKED)));
            values.put(COLUMN_SUB_ID, cur.getInt(cur.getColumnIndex(COLUMN_SUB_ID)));
            values.put(COLUMN_PHONE_ID, cur.getInt(cur.getColumnIndex(COLUMN_PHONE_ID)));
            values.put(COLUMN_SEEN, cur.getInt(cur.getColumnIndex(COLUMN_SEEN))); 
            values.put(COLUMN_CREATOR, cur.getString(cur.getColumnIndex(COLUMN_CREATOR)));
            values.put(COLUMN_RECIPIENT_CC_IDS, cur.getString(cur.getColumnIndex(COLUMN_RECIPIENT_CC_IDS)));
            values.put(COLUMN_RECIPIENT_BCC_IDS, cur.getString(cur.getColumnIndex(COLUMN_RECIPIENT_BCC_IDS)));
            values.put(COLUMN_TEXT_ONLY, cur.getInt(cur.getColumnIndex(COLUMN_TEXT_ONLY)));
        } 
        return values;
    }

    /**
     * This plain holder mirrors one message row, with one public field per column that getMmsInfo
     * reads, plus two extra fields.
     */
    public static class MMSInfo {
        public int thread_id;
        public long date;
        public long date_sent;
        public int msg_box;
        public int read;
        public String m_id;
        public String sub;
        public String sub_cs;
        public String ct_t;
        public String ct_l;
        public long exp;
        public String m_cls;
        public int m_type;
        public int v;
        public long m_size;
        public int pri;
        public int rr;
        public int rpt_a;
        public int resp_st;
        public int st;
        public String tr_id;
        public int retr_st;
        public String retr_txt;
        public int retr_txt_cs;
        public int read_status;
        public int ct_cls;
        public String resp_txt;
        public int d_tm;
        public int d_rpt;
        public int locked;
        public int sub_id;
        public int phone_id;
        public int seen;
        public String creator;
        public String recipient_cc_ids;
        public String recipient_bcc_ids;
        public int text_only;
        
        /**
         * Neither of these two fields is set by getMmsInfo, and neither takes part in equals.
         */
        public int interceptType;
        public String address;

        /**
         * Two rows match only with the same thread_id (not -1) and the same non-null sub. If both
         * have a date_sent above 0, those must be equal. Otherwise the dates, in seconds, may differ
         * by up to TIME_DELAY. For example, dates 100 and 108 differ by 8000 ms and match, but 100
         * and 112 do not.
         */
        @Override
        public boolean equals(Object o) {
            // The identity check runs first, so an object equals itself even when its thread_id is
            // -1 or its sub is null.
            if (this == o) return true;
            if ( o instanceof MMSInfo ) {
                MMSInfo mms = (MMSInfo)o;
                // A thread_id of -1 on this side never matches a different object, even one that
                // also has -1.
                if (thread_id != -1 && thread_id == mms.thread_id) {
                    // Because the null check is on this side only, a.equals(b) is false whenever
                    // a.sub is null, whatever b.sub holds.
                    if (sub != null && sub.equals(mms.sub)) {
                        // Exact date_sent matching applies only when both values are positive. If
                        // one side is 0 or less, for example 0 against 500, the check falls
                        // through to the date tolerance.
                        if (date_sent > 0 && mms.date_sent > 0) {
                            return (date_sent == mms.date_sent);
                        } else if (Math.abs(date - mms.date) * 1000 <= TIME_DELAY) {
                            return true;
                        }
                    }
                }
            }
            // This is reached for null or non-MMSInfo arguments, a thread or sub mismatch, or a
            // date gap beyond TIME_DELAY.
            return false;
        }   
        
    }
    
}
