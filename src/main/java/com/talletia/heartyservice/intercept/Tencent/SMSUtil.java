/*
 * Collects static SMS helpers: sending text through the platform SmsManager, opening the messaging
 * app for a reply or a forward, and converting between SMS/MMS provider rows and SmsLog objects.
 * The reading methods take a cursor, check the expected columns, copy each row into an SmsLog and
 * close the cursor before returning, so a caller must not reuse a cursor it passes in. SIM
 * numbering is translated with SimManager in both directions: getSmsIdFromSys when reading rows
 * and getSmsSysId when building values for the system provider. The issys flag switches between
 * the system provider layout and the app's own table, which adds read_extend and display name
 * columns.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;

import java.util.ArrayList;
import java.util.List;

public abstract class SMSUtil {
    /**
     * Content URIs for the platform SMS and MMS providers, kept here so callers query the same
     * tables the cursor readers below expect.
     */
    public static final Uri URI_SMS_INBOX = Uri.parse("content://sms/inbox");
    public static final Uri URI_SMS_OUTBOX = Uri.parse("content://sms/outbox");
    public static final Uri URI_SMS = Uri.parse("content://sms");
    public static final Uri URI_MMS = Uri.parse("content://mms");
    public static final Uri URI_MMS_SMS = Uri.parse("content://mms-sms/inbox");
    public static final Uri URI_MMS_INBOX = Uri.parse("content://mms/inbox");
    public static final Uri URI_MMS_OUTBOX = Uri.parse("content://mms/outbox");
    public static final Uri URI_MMS_PART = Uri.parse("content://mms/part");
    public static final Uri URI_MMS_ADDRESS = Uri.parse("content://mms");

    /**
     * Sends one text through SmsManagerV2 with pintent as the sent-status intent. Any exception
     * from the send is swallowed and reported as false, so true only means the call returned
     * without throwing, not that the message was delivered.
     */
    public static boolean sendSMS(String SmsPort, String SmsBody, PendingIntent pintent) {

        ISmsManager smsManager = new SmsManagerV2();
        try {
            smsManager.sendTextMessage(SmsPort, SmsBody, pintent);
        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    /**
     * 编写短信跳转接口
     *
     */

    public static void replySMS(Context context, String number) {
        // The number goes into the smsto URI and again into the address extra, so the messaging
        // screen can pick up the recipient from either.
        Uri smsUri = Uri.parse("smsto:" + number);
        Intent intent = new Intent(Intent.ACTION_VIEW, smsUri);
        intent.putExtra("address", number);
        intent.setType("vnd.android-dir/mms-sms");
        context.startActivity(intent);
    }

    /**
     * 短信转发跳转接口
     *
     */

    public static void transpondSMS(Context context, String number, String message) {
        // Builds a view intent for the messaging app with the forwarded text in sms_body and the
        // target number in address; the caller's context must be able to start an activity.
        Uri transpondSmsUri = Uri.parse("tel:" + number);
        Intent intent = new Intent(Intent.ACTION_VIEW, transpondSmsUri);
        intent.putExtra("sms_body", Tools.emptyIfNull(message));
        intent.putExtra("address", number);
        intent.setType("vnd.android-dir/mms-sms");
        context.startActivity(intent);
    }


    /**
     * Sending abstraction used by sendSMS; the two-argument form may split long text, the
     * three-argument form sends the body as one message with a sent intent.
     */
    static interface ISmsManager {
        void sendTextMessage(String phoneNum, String body);

        void sendTextMessage(String phoneNum, String body, PendingIntent pintent);
    }

    /**
     * Reads only the first row into an SmsLog and closes the cursor on every return path; an empty
     * cursor is closed and yields null. issys chooses which id column to read.
     */
    public static SmsLog getLogFromCursor(Cursor cursor, boolean issys) {
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        int columnId = cursor.getColumnIndex(issys ? SmsLog.COLUMN_SYS_ID
                : SmsLog.COLUMN_ID);
        // Calls whose results are unused still throw IllegalArgumentException if the column is
        // absent, so a cursor without the full SMS column set fails here before any value is read.
        cursor.getColumnIndexOrThrow(SmsLog.COLUMN_THREAD_ID);
        int columnAddress = cursor.getColumnIndexOrThrow(SmsLog.COLUMN_ADDRESS);
        cursor.getColumnIndexOrThrow(SmsLog.COLUMN_PERSON);
        int columnDate = cursor.getColumnIndexOrThrow(SmsLog.COLUMN_DATE);
        int columnProtocol = cursor.getColumnIndexOrThrow(SmsLog.COLUMN_PROTOCOL);
        int columnRead = cursor.getColumnIndexOrThrow(SmsLog.COLUMN_READ);
        cursor.getColumnIndexOrThrow(SmsLog.COLUMN_STATUS);
        int columnType = cursor.getColumnIndexOrThrow(SmsLog.COLUMN_TYPE);
        cursor.getColumnIndexOrThrow(SmsLog.COLUMN_SUBJECT);
        int columnBody = cursor.getColumnIndexOrThrow(SmsLog.COLUMN_BODY);
        cursor.getColumnIndexOrThrow(SmsLog.COLUMN_SERVICE_CENTER);
        // Optional column: getColumnIndex returns -1 when it is missing, and that -1 drives the
        // read_extend fallback below.
        int columnReadExtend = cursor.getColumnIndex(SmsLog.COLUMN_READ_EXTEND);
        int columnSubscription = -1;
        // The subscription lookup runs only when the SIM column constant exists; otherwise the
        // index stays -1 and subscription keeps the SmsLog default.
        if(SmsLog.COLUMN_SUBSCRIPTION != null) {
            columnSubscription = cursor.getColumnIndex(SmsLog.COLUMN_SIM_ID);
        }

        SmsLog smsLog = new SmsLog();

        smsLog.id = cursor.getInt(columnId);
        smsLog.setAddress(cursor.getString(columnAddress));
        smsLog.date = cursor.getLong(columnDate);
        smsLog.protocolType = cursor.getInt(columnProtocol);
        smsLog.read = cursor.getInt(columnRead);
        smsLog.type = cursor.getInt(columnType);
        smsLog.body = cursor.getString(columnBody);
        if(columnSubscription != -1) {
            smsLog.subscription = cursor.getInt(columnSubscription);
        }
        // For the app's own table read_extend comes from its column, or copies read when that
        // column is absent. For system rows it copies read when the column is absent and is forced
        // to 0 when it is present.
        if (!issys) {
            if (columnReadExtend == -1) {
                smsLog.read_extend = smsLog.read;
            } else {
                smsLog.read_extend = cursor.getInt(columnReadExtend);
            }
        } else {
            if (columnReadExtend == -1) {
                smsLog.read_extend = smsLog.read;
            } else {
                smsLog.read_extend = 0;
            }
        }
        cursor.close();
        return smsLog;
    }


    /**
     * Same column checks and field mapping as getLogFromCursor, but for every row, adding
     * intercept type and, for the app table, display name. An empty cursor gives an empty list,
     * since isAfterLast is true straight after moveToFirst, and the cursor is closed in both
     * cases.
     */
    public static List<SmsLog> getLogsFromCursor(Cursor cursor, boolean issys) {

        int columnId = cursor.getColumnIndex(issys ? SmsLog.COLUMN_SYS_ID
                : SmsLog.COLUMN_ID);
        cursor.getColumnIndexOrThrow(SmsLog.COLUMN_THREAD_ID);
        int columnAddress = cursor.getColumnIndexOrThrow(SmsLog.COLUMN_ADDRESS);
        cursor.getColumnIndexOrThrow(SmsLog.COLUMN_PERSON);
        int columnDate = cursor.getColumnIndexOrThrow(SmsLog.COLUMN_DATE);
        int columnProtocol = cursor.getColumnIndexOrThrow(SmsLog.COLUMN_PROTOCOL);
        int columnRead = cursor.getColumnIndexOrThrow(SmsLog.COLUMN_READ);
        cursor.getColumnIndexOrThrow(SmsLog.COLUMN_STATUS);
        int columnType = cursor.getColumnIndexOrThrow(SmsLog.COLUMN_TYPE);
        cursor.getColumnIndexOrThrow(SmsLog.COLUMN_SUBJECT);
        int columnBody = cursor.getColumnIndexOrThrow(SmsLog.COLUMN_BODY);
        cursor.getColumnIndexOrThrow(SmsLog.COLUMN_SERVICE_CENTER);
        int columnReadExtend = cursor.getColumnIndex(SmsLog.COLUMN_READ_EXTEND);
        int columnDisplayName = cursor.getColumnIndex(SmsLog.COLUMN_DISPLAY_NAME);
        int columnInterceptType = cursor.getColumnIndex(SmsLog.COLUMN_INTERCEPT_TYPE);
        int columnSubscription = -1;
        if(SmsLog.COLUMN_SUBSCRIPTION != null) {
            columnSubscription = cursor.getColumnIndex(SmsLog.COLUMN_SIM_ID);
        }

        List<SmsLog> logs = new ArrayList<SmsLog>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SmsLog smsLog = new SmsLog();

            smsLog.id = cursor.getInt(columnId);
            smsLog.setAddress(cursor.getString(columnAddress));
            smsLog.date = cursor.getLong(columnDate);
            smsLog.protocolType = cursor.getInt(columnProtocol);
            smsLog.read = cursor.getInt(columnRead);
            smsLog.type = cursor.getInt(columnType);
            smsLog.body = cursor.getString(columnBody);
            smsLog.interceptType = cursor.getInt(columnInterceptType);
            if(columnSubscription != -1) {
                smsLog.subscription = cursor.getInt(columnSubscription);
            }
            if (!issys) {
                if (columnReadExtend == -1) {
                    smsLog.read_extend = smsLog.read;
                } else {
                    smsLog.read_extend = cursor.getInt(columnReadExtend);
                }
                smsLog.name = cursor.getString(columnDisplayName);
            } else {
                if (columnReadExtend == -1) {
                    smsLog.read_extend = smsLog.read;
                } else {
                    smsLog.read_extend = 0;
                }
            }
            logs.add(smsLog);
            cursor.moveToNext();
        }

        cursor.close();
        return logs;
    }
    /**
     * Turns rows from the system MMS provider into SmsLog entries, closing the cursor at the end.
     * The subject column serves as the body, m_type as the type, and protocolType is fixed at 0.
     */
    public static List<SmsLog> getMmsLogFromSysCursor(Cursor cursor) {
        Log.d("SMSUtil","getMmsLogFromSysCursor, count = "+cursor.getCount());
        int columnId = cursor.getColumnIndex("_id");
        cursor.getColumnIndexOrThrow("thread_id");
        int columnAddress = cursor.getColumnIndexOrThrow("address");
        int columnDate = cursor.getColumnIndexOrThrow("date");
        int columnRead = cursor.getColumnIndexOrThrow("read");
        int columnType = cursor.getColumnIndexOrThrow("m_type");
        cursor.getColumnIndexOrThrow("sub");
        int columnBody = cursor.getColumnIndexOrThrow("sub");
        int columnReadExtend = cursor.getColumnIndex("seen");
        int columnSubscription = -1;
        if(SmsLog.COLUMN_SUBSCRIPTION != null) {
            columnSubscription = cursor.getColumnIndex("sub_id");
        }

        List<SmsLog> logs = new ArrayList<SmsLog>();
        cursor.moveToFirst();
        SimManager sim = SimManager.getInstance();
        int simid = -1;

        while (!cursor.isAfterLast()) {
            SmsLog smsLog = new SmsLog();

            smsLog.id = cursor.getInt(columnId);
            smsLog.setAddress(cursor.getString(columnAddress));
            // MMS dates are stored in seconds
            smsLog.date = (cursor.getLong(columnDate)) * 1000;
            smsLog.protocolType = 0;
            smsLog.read = cursor.getInt(columnRead);
            smsLog.type = cursor.getInt(columnType);
            smsLog.body = cursor.getString(columnBody);
            smsLog.phonenum = cursor.getString(cursor.getColumnIndex("address"));
            // subscription is first taken from phone_id, then replaced by sub_id when that column
            // was found, and finally replaced by simid below.
            smsLog.subscription = cursor.getInt(cursor.getColumnIndex("phone_id"));
            // An MMS with no subject gets a localized placeholder body so the list never shows an
            // empty entry.
            if (TextUtils.isEmpty(smsLog.body)) {
                smsLog.body = HeartyServiceApp.getDefault().getResources().getString(R.string.unread_mms);
            }
            smsLog.interceptType = cursor.getInt(cursor.getColumnIndex("interceptType"));
            if(columnSubscription != -1) {
                smsLog.subscription = cursor.getInt(columnSubscription);
            }
            // simid starts at -1 before the loop and is not reset per row. On MTK it takes the raw
            // subscription; on multi-SIM devices it is mapped through getSmsIdFromSys, and that
            // later branch wins when both apply. When neither applies on the first row,
            // subscription ends as -1.
            if(PortFunction.isMTKPlat()) {
                simid = smsLog.subscription;
            }
            if(sim.isMultiSim()) {
                simid = sim.getSmsIdFromSys(smsLog.subscription);
                Log.i("SMSUTIL","isMultiSim____info.mSubscription="+smsLog.subscription+"___simid="+simid);
            }
            smsLog.subscription = simid;
            // read_extend copies read only when the seen column is absent; otherwise it is 0.
            if (columnReadExtend == -1) {
                    smsLog.read_extend = smsLog.read;
            } else {
                    smsLog.read_extend = 0;
            }
            logs.add(smsLog);
            cursor.moveToNext();
        }
        cursor.close();
        return logs;

    }
    /**
     * Single-row reader like getLogFromCursor, but it takes the subscription column and maps the
     * system SIM id to the app's own SIM numbering. An empty cursor is closed and returns null.
     */
    public static SmsLog getLogFromSysCursor(Cursor cursor, boolean issys) {
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        int columnId = cursor.getColumnIndex(issys ? SmsLog.COLUMN_SYS_ID
                : SmsLog.COLUMN_ID);
        cursor.getColumnIndexOrThrow(SmsLog.COLUMN_THREAD_ID);
        int columnAddress = cursor.getColumnIndexOrThrow(SmsLog.COLUMN_ADDRESS);
        cursor.getColumnIndexOrThrow(SmsLog.COLUMN_PERSON);
        int columnDate = cursor.getColumnIndexOrThrow(SmsLog.COLUMN_DATE);
        int columnProtocol = cursor.getColumnIndexOrThrow(SmsLog.COLUMN_PROTOCOL);
        int columnRead = cursor.getColumnIndexOrThrow(SmsLog.COLUMN_READ);
        cursor.getColumnIndexOrThrow(SmsLog.COLUMN_STATUS);
        int columnType = cursor.getColumnIndexOrThrow(SmsLog.COLUMN_TYPE);
        cursor.getColumnIndexOrThrow(SmsLog.COLUMN_SUBJECT);
        int columnBody = cursor.getColumnIndexOrThrow(SmsLog.COLUMN_BODY);
        cursor.getColumnIndexOrThrow(SmsLog.COLUMN_SERVICE_CENTER);
        int columnReadExtend = cursor.getColumnIndex(SmsLog.COLUMN_READ_EXTEND);
        int columnSubscription = -1;
        if(SmsLog.COLUMN_SUBSCRIPTION != null) {
            columnSubscription = cursor.getColumnIndex(SmsLog.COLUMN_SUBSCRIPTION);
        }

        SmsLog smsLog = new SmsLog();

        smsLog.id = cursor.getInt(columnId);
        smsLog.setAddress(cursor.getString(columnAddress));
        smsLog.date = cursor.getLong(columnDate);
        smsLog.protocolType = cursor.getInt(columnProtocol);
        smsLog.read = cursor.getInt(columnRead);
        smsLog.type = cursor.getInt(columnType);
        smsLog.body = cursor.getString(columnBody);
        // The mapping applies only when the subscription column exists; otherwise subscription is
        // left at the SmsLog default.
        if(columnSubscription != -1) {
            int subscription = cursor.getInt(columnSubscription);
            SimManager sim = SimManager.getInstance();//参照联系人SIM卡，转换成sim1，sim2
            smsLog.subscription = sim.getSmsIdFromSys(subscription);
        }
        if (!issys) {
            if (columnReadExtend == -1) {
                smsLog.read_extend = smsLog.read;
            } else {
                smsLog.read_extend = cursor.getInt(columnReadExtend);
            }
        } else {
            if (columnReadExtend == -1) {
                smsLog.read_extend = smsLog.read;
            } else {
                smsLog.read_extend = 0;
            }
        }
        cursor.close();
        return smsLog;

    }

    /**
     * Reads every row of a system SMS cursor into a list. A null cursor gives an empty list, and a
     * non-null cursor is always closed after the loop. date_sent is required here because
     * getColumnIndexOrThrow throws when it is missing, even on devices that end up using date.
     */
    public static List<SmsLog> getLogsFromSysCursor(Cursor cursor, boolean issys) {

        List<SmsLog> logs = new ArrayList<SmsLog>();
        if (cursor != null) {
            int columnId = cursor.getColumnIndex(issys ? SmsLog.COLUMN_SYS_ID
                    : SmsLog.COLUMN_ID);
            cursor.getColumnIndexOrThrow(SmsLog.COLUMN_THREAD_ID);
            int columnAddress = cursor.getColumnIndexOrThrow(SmsLog.COLUMN_ADDRESS);
            cursor.getColumnIndexOrThrow(SmsLog.COLUMN_PERSON);
            int columnDate = cursor.getColumnIndexOrThrow(SmsLog.COLUMN_DATE);
            int columnSentDate = cursor.getColumnIndexOrThrow("date_sent");
            int columnProtocol = cursor.getColumnIndexOrThrow(SmsLog.COLUMN_PROTOCOL);
            int columnRead = cursor.getColumnIndexOrThrow(SmsLog.COLUMN_READ);
            cursor.getColumnIndexOrThrow(SmsLog.COLUMN_STATUS);
            int columnType = cursor.getColumnIndexOrThrow(SmsLog.COLUMN_TYPE);
            cursor.getColumnIndexOrThrow(SmsLog.COLUMN_SUBJECT);
            int columnBody = cursor.getColumnIndexOrThrow(SmsLog.COLUMN_BODY);
            cursor.getColumnIndexOrThrow(SmsLog.COLUMN_SERVICE_CENTER);
            int columnReadExtend = cursor.getColumnIndex(SmsLog.COLUMN_READ_EXTEND);
            int columnDisplayName = cursor.getColumnIndex(SmsLog.COLUMN_DISPLAY_NAME);
            int columnSubscription = -1;
            if (SmsLog.COLUMN_SUBSCRIPTION != null) {
                columnSubscription = cursor.getColumnIndex(SmsLog.COLUMN_SUBSCRIPTION);
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                SmsLog smsLog = new SmsLog();

                smsLog.id = cursor.getInt(columnId);
                smsLog.setAddress(cursor.getString(columnAddress));
                // On devices where isMFV holds, the sent time replaces the provider's date column
                // as the entry's time; elsewhere date is used.
                if (SysInfo.isMFV()) { //mfv 手机短信用发送时间，其它直接用date
                    smsLog.date = cursor.getLong(columnSentDate);
                } else {
                    smsLog.date = cursor.getLong(columnDate);
                }
                smsLog.protocolType = cursor.getInt(columnProtocol);
                smsLog.read = cursor.getInt(columnRead);
                smsLog.type = cursor.getInt(columnType);
                smsLog.body = cursor.getString(columnBody);
                // Each row's system SIM id is translated through SimManager so the list uses the
                // same SIM numbering as the rest of the app.
                if (columnSubscription != -1) {
                    int subscription = cursor.getInt(columnSubscription);
                    smsLog.subscription = SimManager.getInstance().getSmsIdFromSys(subscription);//参照联系人SIM卡，转换成sim1，sim2
                }
                if (!issys) {
                    if (columnReadExtend == -1) {
                        smsLog.read_extend = smsLog.read;
                    } else {
                        smsLog.read_extend = cursor.getInt(columnReadExtend);
                    }
                    smsLog.name = cursor.getString(columnDisplayName);
                } else {
                    if (columnReadExtend == -1) {
                        smsLog.read_extend = smsLog.read;
                    } else {
                        smsLog.read_extend = 0;
                    }
                }
                logs.add(smsLog);
                cursor.moveToNext();
            }
            cursor.close();
        }

        return logs;
    }

    /**
     * Builds values for the app's own table from an SmsLog. The address comes from phonenum, read
     * from read and intercept type from interceptType. read_extend and display name are added only
     * when issys is false, since the system layout has no such columns.
     */
    public static ContentValues generateContentValues(SmsLog log, boolean issys) {
        ContentValues values = new ContentValues();
        values.put(SmsLog.COLUMN_ADDRESS, log.phonenum);
        values.put(SmsLog.COLUMN_DATE, log.date);
        values.put(SmsLog.COLUMN_PROTOCOL, log.protocolType);
        values.put(SmsLog.COLUMN_READ, log.read);
        values.put(SmsLog.COLUMN_TYPE, log.type);
        values.put(SmsLog.COLUMN_BODY, log.getBody());
        values.put(SmsLog.COLUMN_INTERCEPT_TYPE, log.interceptType);
        // The SIM value is written under the SIM id column, the same column getLogFromCursor reads
        // back when the subscription constant is non-null.
        if (SmsLog.COLUMN_SUBSCRIPTION != null) {
            values.put(SmsLog.COLUMN_SIM_ID, log.subscription);
        }
        if (!issys) {
            values.put(SmsLog.COLUMN_READ_EXTEND, log.read_extend);
            values.put(SmsLog.COLUMN_DISPLAY_NAME, log.name);
        }
        return values;
    }

    /**
     * Builds values for inserting into the system SMS provider. read and seen both take
     * read_extend, so the app's extended read state decides what the system sees.
     */
    public static ContentValues generateContentValuesForSystem(SmsLog log, boolean issys) {
        ContentValues values = new ContentValues();
        values.put(SmsLog.COLUMN_ADDRESS, log.phonenum);
        values.put(SmsLog.COLUMN_DATE, log.date);
        values.put(SmsLog.COLUMN_PROTOCOL, log.protocolType);
        values.put(SmsLog.COLUMN_READ, log.read_extend);
        values.put(SmsLog.COLUMN_SEEN, log.read_extend);
        values.put(SmsLog.COLUMN_TYPE, log.type);
        values.put(SmsLog.COLUMN_BODY, log.getBody());
        // Converts the app's SIM number back to the system id, the reverse of getSmsIdFromSys used
        // when reading.
        int subscription = SimManager.getInstance().getSmsSysId(log.subscription);
        // On API 21 and above the subscription column is written only when SimManager reports
        // multiple SIMs; below 21, StandardInterfaceUtils.isMsim decides. On a single-SIM device
        // no subscription value is sent.
        if(Build.VERSION.SDK_INT >= 21 ) {
            if (SimManager.getInstance().isMultiSim()) { //当前是双卡版本才加这个字段
                values.put(SmsLog.COLUMN_SUBSCRIPTION, subscription);
            }
        }else{
            if(StandardInterfaceUtils.isMsim()){
                values.put(SmsLog.COLUMN_SUBSCRIPTION, subscription);
            }
        }
        if (!issys) {
            values.put(SmsLog.COLUMN_READ_EXTEND, log.read_extend);
            values.put(SmsLog.COLUMN_DISPLAY_NAME, log.name);
        }
        return values;
    }

    /**
     * ISmsManager implementation over SmsManager.getDefault, fetched once in the constructor and
     * reused for every send.
     */
    final static class SmsManagerV2 implements ISmsManager {
        private SmsManager smsManager;

        public SmsManagerV2() {
            smsManager = SmsManager.getDefault();
        }

        @Override
        public void sendTextMessage(String phoneNum, String body) {
            // Text longer than 70 characters is split by divideMessage and each part is sent as
            // its own message with no status intents. For example, a 150-character body goes out
            // as several separate sends rather than one.
            if (body.length() > 70) {
                ArrayList<String> contents = smsManager.divideMessage(body);
                for (String msg : contents)
                    smsManager.sendTextMessage(phoneNum, null, msg, null, null);
            } else {
                smsManager.sendTextMessage(phoneNum, null, body, null, null);
            }
        }

        @Override
        public void sendTextMessage(String phoneNum, String body, PendingIntent pintent) {
            // Sends the body in a single call with pintent as the sent intent and no delivery
            // intent; unlike the two-argument form, there is no splitting by length.
            smsManager.sendTextMessage(phoneNum, null, body, pintent, null);
        }

    }


}
