package com.talletia.heartyservice.privacy;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.utils.DesUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.indicator.HSNotificationManager;
import com.talletia.heartyservice.indicator.NotificationItem;
import com.talletia.heartyservice.intercept.Tencent.CallLogUtil;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;
import com.talletia.heartyservice.msim.SimManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PrivacyHelper {
    private static HeartyServiceApp heartyServiceApp = HeartyServiceApp.getDefault();

    /**
     * Posts a notification only when new communication records exist and notifications are
     * enabled. The title falls back to the privacy_protect string when no entry name is set.
     */
    public static void refreshPrivacyNotification() {
        int num = PrivacyModel.getInstance().getNewCommRecords();
        if (num > 0) {
            if (PrivacyFacade.isEnableNotification()) {
                String title = PrivacyFacade.getEnterName();
                if (!StringUtils.hasText(title)) {
                    title = HeartyServiceApp.getDefault().getString(
                            R.string.privacy_protect);
                }
                String content = HeartyServiceApp.getDefault().getString(
                        R.string.new_message_notify_tip);

                NotificationItem notificationItem = new NotificationItem();
                notificationItem
                        .setNotificationType(3);
                notificationItem.setTitle(title);
                notificationItem.setContent(content);
                notificationItem.setShowSound(true);
                Intent intent = new Intent();
                // NEW_TASK is required because the activity is started from the application
                // context. CLEAR_TOP with SINGLE_TOP reuses a running instance instead of stacking
                // a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setAction("com.talletia.heartyservice.intent.action.startActivity.PRIVACY_LOGIN_COMM_MANAGER");
                intent.setPackage(HeartyServiceApp.getDefault()
                        .getPackageName());
                // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code,
                // so the notification always carries this intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        HeartyServiceApp.getDefault(), R.drawable.notification_icon, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                notificationItem.setPendingIntent(pendingIntent);

                HSNotificationManager.getInstance().sendNotification(
                        notificationItem);
            }
        }
    }

    /**
     * 转移指定集合的通话记录至隐私空间
     *
     * @param acHashSet
     *            归一化的集合或者原始号码的集合
     * @param comeFrom
     *            true 表明扫描全部通话记录并显示进度
     * @param moveCalllogId
     *            只处理 _id 大于该值的通话记录（comeFrom 为 false 时）
     * @param updateCB
     *            进度回调
     * @param isCompareAcHashSet
     *            true 表明是归一化的集合
     * @return true 成功 false 失败
     */

    public static boolean moveCallLog2PrivatySpace(HashSet acHashSet,
            boolean comeFrom, int moveCalllogId, MoveTaskUpdateCB updateCB,
            boolean isCompareAcHashSet) {
        boolean result = true;
        Log.d("PrivacyCommTag",
                "moveCallLog2PrivatySpace lastHandledCalllogId=" + moveCalllogId);
        // An empty set means nothing to move. This counts as success and no progress dialog is
        // shown.
        if (!StringUtils.hasChildren(acHashSet)) {
            return result;
        }

        int moveCount = 0;

        StringBuilder query_where = new StringBuilder();
        String where = null;
        // On an incremental run only rows newer than the last handled id are scanned. On a full
        // scan (comeFrom true) no _id bound is added.
        if (!comeFrom) {
            query_where.append(" _id>" + moveCalllogId);
        }

        // With a normalized set, no number condition goes into SQL. Every row passing the _id
        // bound is fetched and filtered in the loop through convertNumberToAC. With raw numbers,
        // SQL narrows the rows first and getFormatNumber does the exact check.
        if (!isCompareAcHashSet) {
            handleQueryConditionByPhone(acHashSet, query_where,
                    CallLog.Calls.NUMBER);
        }

        where = query_where.toString();

        Cursor cur = null;
        try {
            // Rows are processed oldest first. A null cursor means nothing is moved, yet the
            // method still returns true.
            cur = queryCalls4Cursor(null, where, null, "date asc");
        } catch (Exception e) {
            Log.e("PrivacyCommTag",
                    "moveCallLog2PrivatySpace provider error", e);
        }
        if (cur != null) {
            int max = cur.getCount();
            LogUtil.d("PrivacyCommTag", "moveCallLog2PrivatySpace max=" + max);
            if (max > 0) {
                int n = 0;
                int num_of_deal = 0;
                if (comeFrom) {
                    // The dialog is shown only when there is at least one row. Skipped rows also
                    // advance n so the count moves toward max.
                    updateCB.showPD(max, R.string.moving_calllog);
                }
                // The subscription id column is added before any insertCall below passes
                // subscriptionId.
                PrivacyFacade.getPrivacySQLiteOpenHelper()
                        .addSubscriptionIdColumnToPrivacyCall();
                while (cur.moveToNext()) {
                    long calldate = cur.getLong(cur
                            .getColumnIndex(CallLog.Calls.DATE));
                    // An entry in IGNORE_CALL_LOG_MAP, keyed by call date, exempts exactly one row
                    // with that date. The entry is removed on first use. The row stays in the
                    // system log, and if its date is also in mIsReadMissedCall it is marked read
                    // and not new there.
                    if (PrivacyModel.IGNORE_CALL_LOG_MAP.contains(calldate)) {

                        PrivacyModel.IGNORE_CALL_LOG_MAP.remove(calldate);
                        if (PrivacyModel.mIsReadMissedCall.contains(calldate)) {
                            ContentValues values = new ContentValues(2);
                            values.put(CallLog.Calls.IS_READ, 1);
                            values.put(CallLog.Calls.NEW, 0);
                            long id = cur.getLong(cur
                                    .getColumnIndex(CallLog.Calls._ID));
                            Uri mUri = ContentUris.withAppendedId(
                                    CallLog.Calls.CONTENT_URI, id);
                            heartyServiceApp.getContentResolver().update(mUri,
                                    values, null, null);
                            PrivacyModel.mIsReadMissedCall
                                    .remove(calldate);
                        }

                        if (comeFrom) {
                            n++;
                            updateCB.updatePD(n);
                        }
                        continue;
                    }
                    String number = cur.getString(cur
                            .getColumnIndex(CallLog.Calls.NUMBER));
                    // compareNumber must take the same form as the set entries, so the
                    // isCompareAcHashSet flag picks the conversion. Rows not in the set stay in
                    // the system log.
                    String compareNumber = number;
                    if (isCompareAcHashSet) {
                        compareNumber = convertNumberToAC(number);
                    } else {
                        compareNumber = getFormatNumber(number);
                    }
                    if (!acHashSet.contains(compareNumber)) {
                        if (comeFrom) {
                            n++;
                            updateCB.updatePD(n);
                        }
                        Log.d("PrivacyCommTag",
                                "acHashSet continue.......");
                        continue;
                    }

                    int delete_calllog_id = cur.getInt(cur
                            .getColumnIndex(CallLog.Calls._ID));

                    // Call log cannot be deleted when data space not enough.
                    if (!PrivacyFacade.checkIsDataSpaceNotEnoughAndShowToast()) {
                        result = false;
                        Log.d("PrivacyCommTag",
                                "checkIsDataSpaceNotEnoughAndShowToast break.......");
                        break;
                    }

                    int duration = cur.getInt(cur
                            .getColumnIndex(CallLog.Calls.DURATION));
                    int type = cur.getInt(cur
                            .getColumnIndex(CallLog.Calls.TYPE));
                    int isNew = cur.getInt(cur
                            .getColumnIndex(CallLog.Calls.NEW));
                    int phoneRecordCount = cur.getInt(cur
                            .getColumnIndex("phone_record_count"));
                    String phoneRecordUri = cur.getString(cur
                            .getColumnIndex("phone_records_uri"));
                    // for private space multi sim support
                    int iSimId = 1;
                    String subscriptionId = "";
                    if (Build.VERSION.SDK_INT >= 21) {
                        if (SimManager.getInstance().isMultiSim()) {
                            try {
                                // CALL_LOG_MODE_NAME is tried in order and the first column
                                // present wins. On a provider that has only subscription_id, that
                                // column also supplies the SIM id.
                                int columnIndex = getDBColumnIndex(cur,
                                        CALL_LOG_MODE_NAME);
                                iSimId = cur.getInt(columnIndex);
                            } catch (Exception e) {
                                Log.e("PrivacyCommTag",
                                        "get mode id failed", e);
                            }
                            try {
                                int columnIndex = getDBColumnIndex(cur,
                                        CALL_LOG_SUBSCRIPTION_ID);
                                subscriptionId = cur.getString(columnIndex);
                            } catch (Exception e) {
                                Log.w("PrivacyCommTag",
                                        "ImportCalllogTask CALL_LOG_SUBSCRIPTION_ID ex="
                                                + e.getMessage());
                            }
                        }
                    } else {
                        if (StandardInterfaceUtils.isMsim()) {
                            try {
                                int columnIndex = getDBColumnIndex(cur,
                                        CALL_LOG_MODE_NAME);
                                iSimId = cur.getInt(columnIndex);
                            } catch (Exception e) {
                                Log.e("PrivacyCommTag",
                                        "get mode id failed", e);
                            }
                        }
                    }
                    // Call logs of card 2 are left in the system when they are not to be encrypted.
                    if (XmlParseUtils.isNotEncrySmsCallogOfCard2()) {
                        try {
                            String strColumnName = CallLogUtil
                                    .getSysSubscriptionColumn();
                            if (!TextUtils
                            .isEmpty(strColumnName)) {
                                int sub_id = cur.getInt(cur
                                        .getColumnIndex(strColumnName));
                                if (sub_id == 1) {
                                    continue;
                                }
                            }
                        } catch (Exception e) {
                            Log.d("PrivacyCommTag",
                                    "moveCallLog2PrivatySpace e="
                                            + e.getMessage());
                        }
                    }

                    // The private insert and the system delete form one unit. The transaction is
                    // committed only when the delete removed a row, so if the insert fails (tmpid
                    // < 0), the delete removes nothing, or any step throws, endTransaction rolls
                    // the private insert back and the call is not kept twice. The system delete
                    // itself is not part of this transaction.
                    try {
                        long tmpid = -1;
                        PrivacyFacade.getPrivacySQLiteOpenHelper()
                                .getWritableDatabase().beginTransaction();

                        tmpid = PrivacyFacade
                                .getPrivacySQLiteOpenHelper()
                                .insertCall(number, calldate, duration, type,
                                        isNew, iSimId, subscriptionId,
                                        phoneRecordCount, phoneRecordUri);

                        if (tmpid >= 0) {
                            // Phone recordings are relinked from the system call id to the new
                            // private id before the system row is deleted.
                            movePhoneRecorder2System(
                                    String.valueOf(delete_calllog_id), tmpid);
                            int result2 = HeartyServiceApp.getDefault()
                                    .getContentResolver()
                                    .delete(CallLog.Calls.CONTENT_URI, // URI
                                            CallLog.Calls._ID + "="
                                                    + delete_calllog_id, // SELECTION
                                            null); // WHERE VALUES (NULL)

                            // Incremental moves notify the UI per number. A full scan sends one
                            // notification with a null number after the loop instead.
                            if (!comeFrom) {
                                notifyUiCallogChanged(number);
                            }

                            if (result2 > 0) {
                                moveCount++;
                            }
                            Log.d("PrivacyCommTag",
                                    "result=" + result2 + " moveCount="
                                            + moveCount);
                            // A zero delete count leaves the transaction uncommitted, so the
                            // finally block discards the private copy of this call.
                            if (result2 != 0) {
                                PrivacyFacade
                                        .getPrivacySQLiteOpenHelper()
                                        .getWritableDatabase()
                                        .setTransactionSuccessful();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        PrivacyFacade.getPrivacySQLiteOpenHelper()
                                .getWritableDatabase().endTransaction();
                    }

                    if (!comeFrom) {
                        // For a moved missed call, cancel the system missed-call
                        // notification and refresh the privacy notification.
                        if ((type == CallLog.Calls.MISSED_TYPE)
                                || (type == 1002)) {
                            PortFunction.cancelMissedCallsNotification();

                            PrivacyHelper.refreshPrivacyNotification();

                            Log.e("PrivacyCommTag",
                                    "ACTION_REFRESH_NOTIFICATION  EXTRA_NOTIFICATION_FROM_PRIVACY CallLog add");
                        }
                    }
                    if (comeFrom) {
                        n++;
                        updateCB.updatePD(n);
                        num_of_deal++;
                        updateCB.updatePDMsg(num_of_deal,
                                R.string.moving_calllog);
                    }
                }
            }
            cur.close();
        }

        // dissmissPD is called on a full scan even when the query failed and no dialog was shown.
        if (comeFrom) {
            notifyUiCallogChanged(null);
            updateCB.dissmissPD();
        }

        // The cancel notification is sent only when at least one system row was actually deleted.
        if (moveCount > 0) {
            notifyCallCancelNotify();
        }
        return result;
    }

    /**
     * A non-numeric strCallLogId throws NumberFormatException. It is caught, and nothing is moved.
     */
    public static void movePhoneRecorder2System(String strCallLogId,
            long CallLogID) {
        try {
            long sysCallId = Long.valueOf(strCallLogId);
            int new_call_type = 1;
            int old_call_type = 0;
            PrivacyFacade.getPrivacySQLiteOpenHelper().movePhoneRecorders(
                    sysCallId, CallLogID, new_call_type, old_call_type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one OR alternative per set entry, each matching the column with spaces and dashes
     * removed. The leading % makes each one a suffix match. For " _id>5" and the set {"123"} the
     * result is " _id>5 and replace(replace(number," ", ""),"-","") like "%123"", which matches a
     * stored "45-1 23".
     */
    private static void handleQueryConditionByPhone(HashSet acHashSet,
            StringBuilder query_where, String columnName) {
        if (!acHashSet.isEmpty()) {
            if (query_where.length() > 0) {
                query_where.append(" and");
            }
            int count = 0;
            String replaceStr = " replace(replace(" + columnName
                    + ",\" \", \"\"),\"-\",\"\") like \"%";
            for (Object acSet : acHashSet) {
                // double quotes inside the literal are escaped by doubling them
                String value = acSet.toString().replace("\"", "\"\"");
                // Only the last entry is appended without a trailing " or", so the clause never
                // ends in a dangling operator. count must track the iteration position for this to
                // hold.
                if (count == acHashSet.size() - 1) {
                    query_where.append(replaceStr).append(value)
                            .append("\"");
                } else {
                    query_where.append(replaceStr).append(value)
                            .append("\" or");
                }
                count++;
            }
        }
    }

    /**
     * notify privacy space comm manager UI which call log modified (added or
     * deleted)
     *
     * @param number
     */
    private static void notifyUiCallogChanged(String number) {
        // Process type 1 sends a broadcast limited to this package and permission. Any other
        // process type notifies the in-process observer directly.
        if (HeartyServiceApp.getProcessType() == 1) {
            Intent intent = new Intent();
            intent.setPackage("com.talletia.heartyservice");
            intent.setAction("PRIVACY.CALLLOG_CHANGE_ACTION");
            intent.putExtra("number", number);
            heartyServiceApp.sendBroadcast(intent,
                    "android.permission.ZTE_HEARTYSERVICE_MANAGEMENT");
        } else {
            CommNotifyItem notifyItem = new CommNotifyItem(number, "calllog");
            PrivacyModel.getInstance().getCommDataObserver().setChanged();
            PrivacyModel.getInstance().getCommDataObserver()
                    .notifyObservers(notifyItem);
        }
    }

    /**
     * notify privacy space comm manager UI which sms modified (added or
     * deleted)
     */
    private static void notifyUiSmsChanged() {
        if (HeartyServiceApp.getProcessType() == 1) {
            Intent intent = new Intent();
            intent.setPackage("com.talletia.heartyservice");
            intent.setAction("PRIVACY.SMS_CHANGE_ACTION");
            heartyServiceApp.sendBroadcast(intent,
                    "android.permission.ZTE_HEARTYSERVICE_MANAGEMENT");
        } else {
            CommNotifyItem notifyItem = new CommNotifyItem("", "sms");
            PrivacyModel.getInstance().getCommDataObserver().setChanged();
            PrivacyModel.getInstance().getCommDataObserver()
                    .notifyObservers(notifyItem);
        }
    }

    /**
     * Returns null when the provider throws. Callers must check for null and close the cursor.
     */
    public static Cursor querySms4Cursor(String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor res = null;
        try {
            res = HeartyServiceApp.getDefault().getContentResolver().query(
                    Telephony.Sms.CONTENT_URI, projection, selection,
                    selectionArgs, sortOrder);
        } catch (Exception e) {
            Log.e("PrivacyCommTag", "querySms4Cursor ex="
                    + e.getMessage());
        }
        return res;
    }

    public static Cursor queryCalls4Cursor(String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        Cursor res = null;
        try {
            res = HeartyServiceApp
                    .getDefault()
                    .getContentResolver()
                    .query(CallLog.Calls.CONTENT_URI, projection, selection,
                            selectionArgs, sortOrder);
        } catch (Exception e) {
            Log.e("PrivacyCommTag", "queryCalls4Cursor ex="
                    + e.getMessage());
        }
        return res;
    }

    protected static final Object waitUpdateMaxHandledSmsId = new Object();

    /**
     * The "limit 1" inside the sort order makes the provider return only the newest _id. An empty
     * table stores -1, so a later "_id>-1" bound covers every row. A null cursor leaves the stored
     * value unchanged.
     */
    public static void updateMaxHandledSmsId() {
        Cursor cur = null;
        try {
            synchronized (waitUpdateMaxHandledSmsId) {
                cur = querySms4Cursor(new String[] { Telephony.Sms._ID }, null,
                        null, Telephony.Sms._ID + " desc limit 1");
                if (cur != null) {
                    if (cur.getCount() > 0) {
                        if (cur.moveToFirst()) {
                            int _id = cur.getInt(cur
                                    .getColumnIndex(Telephony.Sms._ID));
                            PrivacyFacade.getPrivacySQLiteOpenHelper()
                                    .setMaxHandledSmsId(_id);
                        }
                    } else {
                        PrivacyFacade.getPrivacySQLiteOpenHelper()
                                .setMaxHandledSmsId(-1);
                    }
                    cur.close();
                }
            }
        } catch (Exception e) {
            Log.e("PrivacyCommTag", "updateMaxHandledSmsId e", e);
        }
    }

    protected static final Object waitUpdateMaxHandledCallId = new Object();

    public static void updateMaxHandledCallId() {
        Log.i("PrivacyCommTag", "updateMaxHandledCallId");
        Cursor cur = null;
        try {
            // The lock serializes concurrent updates of the stored maximum.
            synchronized (waitUpdateMaxHandledCallId) {
                cur = queryCalls4Cursor(new String[] { CallLog.Calls._ID },
                        null, null, CallLog.Calls._ID + " desc limit 1");
                if (cur != null) {
                    if (cur.getCount() > 0) {
                        if (cur.moveToFirst()) {
                            int _id = cur.getInt(cur
                                    .getColumnIndex(CallLog.Calls._ID));
                            PrivacyFacade.getPrivacySQLiteOpenHelper()
                                    .setMaxHandledCalllogId(_id);
                        }
                    } else {
                        PrivacyFacade.getPrivacySQLiteOpenHelper()
                                .setMaxHandledCalllogId(-1);
                    }
                    cur.close();
                }
            }
        } catch (Exception e) {
            Log.e("PrivacyCommTag", "updateMaxHandledCallId e", e);
        }
    }

    @Deprecated
    public static List<CommonListItem> importFromCallRecords() {
        Log.i("PrivacyCommTag", "importFromCallRecords");
        List<CommonListItem> localCallRecordListItemList = new ArrayList<CommonListItem>();
        Cursor cur = null;
        // The subquery keeps one row per non-empty number and excludes type 4
        // (CallLog.Calls.VOICEMAIL_TYPE). The outer sort orders the result newest first.
        String where = "_id in "
                + "(SELECT _id FROM calls WHERE "
                + "((length(number)>0) AND (type != '4')) " + "group by ("
                + CallLog.Calls.NUMBER + ")" + " ORDER BY "
                + CallLog.Calls.DATE + " DESC)";
        cur = queryCalls4Cursor(null, where, null, CallLog.Calls.DATE + " desc");
        if (cur != null) {
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    int _id = cur.getInt(cur.getColumnIndex(CallLog.Calls._ID));
                    String number = cur.getString(cur
                            .getColumnIndex(CallLog.Calls.NUMBER));
                    String name = cur.getString(cur
                            .getColumnIndex(CallLog.Calls.CACHED_NAME));
                    int duration = cur.getInt(cur
                            .getColumnIndex(CallLog.Calls.DURATION));
                    long date = cur.getLong(cur
                            .getColumnIndex(CallLog.Calls.DATE));
                    int type = cur.getInt(cur.getColumnIndex(CallLog.Calls.TYPE));
                    int simId = 1;
                    if (Build.VERSION.SDK_INT >= 21) {
                        if (SimManager.getInstance().isMultiSim()) {
                            try {
                                int columnIndex = getDBColumnIndex(cur,
                                        CALL_LOG_MODE_NAME);
                                simId = cur.getInt(columnIndex);
                            } catch (Exception e) {
                                Log.e("PrivacyCommTag",
                                        "get mode id failed", e);
                            }
                        }
                    } else if (StandardInterfaceUtils.isMsim()) {
                        try {
                            int columnIndex = getDBColumnIndex(cur,
                                    CALL_LOG_MODE_NAME);
                            simId = cur.getInt(columnIndex);
                        } catch (Exception e) {
                            Log.e("PrivacyCommTag",
                                    "get mode id failed", e);
                        }
                    }
                    CallRecordListItem localCallRecordListItem = new CallRecordListItem(
                            _id, name, number, duration, date, type, simId);
                    localCallRecordListItemList.add(localCallRecordListItem);
                }
            }
            cur.close();
        }
        return localCallRecordListItemList;
    }

    @Deprecated
    public static List<CommonListItem> importFromContacts() {
        String[] PHONES_PROJECTION = new String[] { Phone._ID, Phone.NUMBER,
                Phone.DISPLAY_NAME, };
        Uri localUri = Uri.parse("content://com.android.contacts/data/phones");
        List<CommonListItem> localContactListItemList = new ArrayList<CommonListItem>();
        // Rows with a null number are excluded and names are sorted with localized collation. A
        // contact with several numbers yields one item per number.
        Cursor cur = heartyServiceApp.getContentResolver().query(localUri,
                PHONES_PROJECTION, Phone.NUMBER + " is not null", null,
                Phone.DISPLAY_NAME + " COLLATE LOCALIZED asc");
        if (cur != null) {
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    int _id = cur.getInt(cur.getColumnIndex(Phone._ID));
                    String name = cur.getString(cur
                            .getColumnIndex(Phone.DISPLAY_NAME));
                    String number = cur.getString(cur
                            .getColumnIndex(Phone.NUMBER));
                    ContactListItem localContactListItem = new ContactListItem(
                            _id, name, number, 0);
                    localContactListItemList.add(localContactListItem);
                }
            }
            cur.close();
        }
        return localContactListItemList;
    }

    public static void setFingerPrintVerifyPassword(String password) {
        // MODE_MULTI_PROCESS lets other processes of the app read the value. apply writes
        // asynchronously, so a read in another process right after may still see the old value.
        SharedPreferences pref = HeartyServiceApp.getDefault()
                .getSharedPreferences("privacy_settings",
                        Context.MODE_MULTI_PROCESS);
        String encryptpass = DesUtils.encrypt(password);
        pref.edit().putString("finger_print_verify", encryptpass).apply();
    }

    public static String getFingerPrintVerifyPassword() {
        SharedPreferences someData = HeartyServiceApp.getDefault()
                .getSharedPreferences("privacy_settings",
                        Context.MODE_MULTI_PROCESS);
        String password = someData.getString("finger_print_verify", "");
        return DesUtils.decrypt(password);
    }

    public static void showImage(Context context, String path) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        final File file = new File(path);
        // constractFileUri receives the intent as well as the file, so it must run before
        // setDataAndType.
        Uri uri = constractFileUri(context, file, intent);
        intent.setDataAndType(uri, "image/*");
        // The outgoing intent is registered with PrivacyFacade before launch. A failed launch
        // shows a toast instead of throwing.
        PrivacyFacade.setOutIntent(intent);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.fialed_to_open_app,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static void showVideo(Context context, String path) {
        Intent intent = StandardInterfaceUtils.getVideoPlayerIntent();
        final File file = new File(path);
        Uri uri = constractFileUri(context, file, intent);
        intent.setDataAndType(uri, "video/*");
        PrivacyFacade.setOutIntent(intent);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.fialed_to_open_app,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static void forwardSms(Context context, String sms) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // Targets the messaging app first. If it is missing, shareSms falls back to any text/plain
        // handler.
        intent.setPackage("com.android.messaging");
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, sms);
        try {
            PrivacyFacade.setOutIntent(intent);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("PrivacyCommTag", "forwardSms failed", e);
            shareSms(context, sms);
        }
    }

    public static void shareSms(Context context, String sms) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, sms);
        try {
            PrivacyFacade.setOutIntent(intent);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("PrivacyCommTag", "shareSms failed", e);
        }
    }

    protected static final String[] CALL_LOG_MODE_NAME = new String[] {
            "simid", "mode_id", "sub_id", "subscription_id" };

    protected static final String[] CALL_LOG_SUBSCRIPTION_ID = new String[] { "subscription_id" };

    /**
     * Returns the index of the first listed column present in the cursor, or -1 if none is
     * present.
     */
    public static int getDBColumnIndex(Cursor cursor, String[] columnName) {
        int ret = -1;
        for (String colunm : columnName) {
            ret = cursor.getColumnIndex(colunm);
            if (ret != -1) {
                Log.v("PrivacyCommTag", "index=" + ret
                        + " columnName=" + colunm);
                break;
            }
        }
        return ret;
    }

    /**
     * Falls back to the first listed name when none is present, so an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getDBColumnName(Cursor cursor, String[] columnName) {
        String coName = columnName[0];
        for (String colunm : columnName) {
            int ret = cursor.getColumnIndex(colunm);
            if (ret != -1) {
                coName = colunm;
                Log.v("PrivacyCommTag", "columnName = " + colunm);
                break;
            }
        }
        return coName;
    }


}
