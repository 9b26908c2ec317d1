/*
 * A message record that moves between the SMS provider readers and writers. It extends the
 * engine's SmsEntity with an intercept type, a SIM subscription and a separate read_extend flag.
 * It also holds the provider column names used to read and write rows, including a subscription
 * column name fetched from SimManager when the class loads, which may be null. Instances move
 * between components as Parcelables, so the parcel writer and the Parcel constructor must keep the
 * same field order.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.talletia.heartyservice.msim.SimManager;

import pelmelix.common.module.aresengine.SmsEntity;

public class SmsLog extends SmsEntity implements Parcelable {
    public static final int PROTOCOL_TYPE_SMS = 0;
    public static final int PROTOCOL_TYPE_MMS = 1;
    public static final int PROTOCOL_TYPE_WAPPUSH = 2;

    public static final int SMS_TYPE_IN = 1;
    public static final int SMS_TYPE_SENT = 2;

    public static final String COLUMN_SYS_ID = "_id";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_THREAD_ID = "thread_id";
    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_PERSON = "person";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_PROTOCOL = "protocol";
    public static final String COLUMN_READ = "read";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_SUBJECT = "subject";
    public static final String COLUMN_BODY = "body";
    public static final String COLUMN_SERVICE_CENTER = "service_center";
    public static final String COLUMN_SIM_ID = "sim_id";
    public static final String COLUMN_DISPLAY_NAME = "displayName";
    public static final String COLUMN_READ_EXTEND = "read_extend";
    public static final String COLUMN_SEEN = "seen";
    public static final String COLUMN_INTERCEPT_TYPE = "intercept_type";
    /**
     * Set once when SmsLog loads; SMSUtil checks it for null before using any subscription column.
     */
    public static final String COLUMN_SUBSCRIPTION = SimManager.getInstance().getSmsSubIdColumn();

    /**
     * Marked transient and not written to the parcel, so it is null in any copy made through
     * CREATOR.
     */
    public transient Intent raw;

    /**
     * -1 stays as the value when no intercept type or SIM was read.
     */
    public int interceptType=-1;
    public int subscription=-1;
    public int read_extend;


    public SmsLog() {

    }

    /**
     * A message handed over by the engine: its number, name, body, type, date and read state.
     */
    public SmsLog(SmsEntity entity) {
        super(entity);
    }

    /**
     * Creates a new parcelable object from a parcel
     *
     * @param in Parcel to create object from
     */
    protected SmsLog(Parcel in) {
        // Reads the fields in exactly the order writeToParcel writes them; a new field must be
        // added at the same position in both methods.
        id = in.readInt();
        phonenum = in.readString();
        name = in.readString();
        body = in.readString();
        date = in.readLong();
        type = in.readInt();
        read = in.readInt();
        protocolType = in.readInt();
        interceptType=in.readInt();
        subscription = in.readInt();
        read_extend=in.readInt();
    }

    public String getAddress() {
        return phonenum;
    }

    public void setAddress(String address) {
        // Turns null into an empty string, so phonenum is never null right after setAddress; the
        // MMS reader in SMSUtil also assigns phonenum directly, bypassing this rule.
        this.phonenum = address == null ? "" : address;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        // Follows the same null-to-empty rule as setAddress, but getBody returns body as stored,
        // so it can still be null when body was assigned directly.
        this.body = body == null ? "" : body;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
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


    public static final Parcelable.Creator<SmsLog> CREATOR
            = new Parcelable.Creator<SmsLog>() {
        public SmsLog createFromParcel(Parcel in) {
            return new SmsLog(in);
        }

        public SmsLog[] newArray(int size) {
            return new SmsLog[size];
        }
    };

}
