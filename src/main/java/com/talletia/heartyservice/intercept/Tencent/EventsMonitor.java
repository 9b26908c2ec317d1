/*
 * Watches phone-state broadcasts and blocks intercepted incoming calls. The receiver stores each
 * incoming number in a static three-slot buffer. It then debounces the intent by 200 ms onto a
 * background handler thread, which picks a number, empties the buffer and acts only on the ringing
 * state. For a ringing call that passes the intercept check and is hung up, it stores a call
 * record, schedules deletion of the newest system call-log row one second later, and refreshes the
 * intercept notification. startMonitor must run before any broadcast arrives, because the receiver
 * and all processing use the static handler it creates.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;
import com.talletia.heartyservice.common.datatype.InterceptResult;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.engine.EngineInterface;
import com.talletia.heartyservice.indicator.HSNotificationManager;
import com.talletia.heartyservice.intercept.Common.DBHelper;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.heartyservice.privacy.PrivacyFacade;

import java.util.List;

/**
 * @ClassName: EventsMonitor
 * @Description: 系统拦截
 */
public class EventsMonitor {

    private static final String TAG = "EventsMonitor";

    /**
     * Message code for debounced processing of a phone-state intent; the intent travels as
     * msg.obj.
     */
    private static final int DO_ACTION_PHONE_STATE_CHANGED = 2;

    /**
     * Message code whose handling deletes the newest system call-log row; it is sent with a one
     * second delay after a successful hang-up.
     */
    private static final int NOTIFY_REACHED_DELAY = 0;

    /**
     * Message code whose handling cancels a pending NOTIFY_REACHED_DELAY deletion.
     */
    private static final int REMOVE_NOTIFY_DELAY = 1;

    /**
     * Added to the receiver's filter in startMonitor, next to the standard phone-state action.
     */
    private static final String ACTION_PHONE_STATE_CHANGED_FOR_MI="android.intent.action.PHONE_STATE_CHANGED_FOR_MI";

    /**
     * Sentinel for an empty slot, kept apart from null so that a slot holding a null extra still
     * counts as filled.
     */
    private static final String IN_CALL_DEFAULT = "empty";

    /**
     * Slots are filled left to right by the receiver and all reset to the sentinel by
     * doActionPhoneStateChanged; every access holds the EventsMonitor class lock, because the two
     * run on different threads.
     */
    private static String[] inCall = new String[] {IN_CALL_DEFAULT, IN_CALL_DEFAULT, IN_CALL_DEFAULT};

    private Context mContext;

    /**
     * Static and null until startMonitor assigns it; every queued message runs on the
     * HandlerThread created there.
     */
    private static WorkHandler mWorkHandler;

    public EventsMonitor(Context context) {
        mContext = context;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context mContext, Intent intent) {
            if (intent == null) {
                Log.i(TAG, "onReceive: intent == null");
            } else {
                String action = intent.getAction();
                Log.i(TAG, "onReceive: intent == action =" + action);
                if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)
                        && !SimManager.getInstance().extendedCallBroadcast()) {
                    String numberTelephone = PhoneNumberUtil.stripSeparators(intent
                            .getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
                    // Fills the first empty slot. With all slots empty, a number goes to slot 0,
                    // and the next broadcast before processing goes to slot 1; once all three are
                    // filled, further numbers are dropped until the buffer is reset.
                    synchronized (EventsMonitor.class) {
                        if (inCallFirst()) {
                            inCall[0] = numberTelephone;
                        } else if (inCallSecond()) {
                            inCall[1] = numberTelephone;
                        } else if (inCallThird()) {
                            inCall[2] = numberTelephone;
                        }
                    }
                    // Debounce: any pending message is replaced, so a burst of broadcasts within
                    // 200 ms is processed once, with the last intent, while the slots keep each
                    // number seen.
                    mWorkHandler.removeMessages(DO_ACTION_PHONE_STATE_CHANGED);
                    Message msg = mWorkHandler.obtainMessage(DO_ACTION_PHONE_STATE_CHANGED, intent);
                    mWorkHandler.sendMessageDelayed(msg, 200);
                }
            }
        }
    };

    /**
     * Runs on the worker thread. It takes the first slot that is neither empty nor the sentinel,
     * so slots [null, "123", sentinel] give "123". It then resets all slots, so the next burst
     * starts fresh. If no slot qualifies, numberTelephone stays null.
     */
    private static void doActionPhoneStateChanged(Intent intent) {
        Log.i(TAG, "doActionPhoneStateChanged");
        String numberTelephone = null;
        synchronized (EventsMonitor.class) {
        for (int i = 0; i < 3; i++) {
            if (!TextUtils.isEmpty(inCall[i]) && !(IN_CALL_DEFAULT.equals(inCall[i]))) {
                numberTelephone = inCall[i];
                break;
            }
        }
        inCall[0] = IN_CALL_DEFAULT;
        inCall[1] = IN_CALL_DEFAULT;
        inCall[2] = IN_CALL_DEFAULT;
        }
        // The buffer is already reset at this point, so returning here discards the collected
        // numbers without blocking.
        if (PrivacyFacade.isPrivacyContact(numberTelephone)) {
            Log.i(TAG, "isPrivacyContact  return");
            return;
        }
        Log.i(TAG, "onReceive: ACTION_PHONE_STATE_CHANGED == SystemCallLogFilter.NOTIFY_SHORT_CALL");
        String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        Log.i(TAG, "onReceive: ACTION_PHONE_STATE_CHANGED == phoneState =" + phoneState);
        // Starts at 0, the value of CALL_STATE_IDLE, so a missing or unknown state string is
        // treated like idle and nothing further happens.
        int state = 0;
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState)) {
            state = TelephonyManager.CALL_STATE_IDLE;
        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(phoneState)) {
            state = TelephonyManager.CALL_STATE_RINGING;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(phoneState)) {
            state = TelephonyManager.CALL_STATE_OFFHOOK;
        }
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            // 记录每个电话的类型  拦截否
            int subscription = SimManager.getInstance().getCallSubscription(intent);
            Log.e(TAG, "subscription-->" + subscription);
            String subscriptionId = SimManager.getInstance().getSubscriptionId(subscription);
            Log.e(TAG, "subscriptionId-->" + subscriptionId);
            CallLogx calllog = new CallLogx();
            calllog.phonenum = numberTelephone;
            // The record is built only for the ringing state; type 1 is set here for every
            // intercepted call stored.
            calllog.type = 1;
            calllog.subscription = subscription ;
            calllog.date = System.currentTimeMillis();
            calllog.name = StandardInterfaceUtils.getNumberName(calllog.phonenum);
            calllog.subscription_component_name = CallLogUtil.getSubscription_component_name();
            calllog.subscriptionId = subscriptionId;
            // Only a call that checkCall flags and hangup ends is stored and notified; if the
            // hang-up fails, the call is neither logged nor announced.
            if (InterceptUtils.checkCall(calllog)) {
                if (InterceptUtils.hangup(calllog.subscription)) {
                    // 记录通话log
                    Log.i(TAG, "insert call log");
                    DaoCreator.createCallLogDao().insert(calllog);
                    // Replaces any earlier pending deletion, so two quick blocked calls schedule
                    // one delete, one second after the later hang-up.
                    mWorkHandler.removeMessages(NOTIFY_REACHED_DELAY);
                    Message msgNotifyReach = mWorkHandler.obtainMessage(NOTIFY_REACHED_DELAY,
                            intent);
                    mWorkHandler.sendMessageDelayed(msgNotifyReach, 1000);
                    callNotifyNow(calllog.subscription);
                }
            }
        }
    }

    // 删除最近一条通话记录
    private static void deleteLastCalllog() {
        Log.i(TAG, "deleteLastCalllog");
        Cursor cursor = null;
        try {
            ContentResolver resolver = HeartyServiceApp.getDefault().getContentResolver();
            cursor = resolver.query(CallLog.Calls.CONTENT_URI, new String[] {
                    CallLog.Calls._ID
            }, null, null, CallLog.Calls._ID + " desc limit 1");
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));
                resolver.delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + "=?", new String[] { ("" + id) });
                Log.i(TAG, "deleteLastCalllog successed id=" + id);
            }
        } catch (Exception e) {
            Log.e(TAG, "deleteLastCalllog e=" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Dispatches the three message codes; because the looper comes from startMonitor's
     * HandlerThread, call checks, database writes and call-log deletes stay off the receiver's
     * thread.
     */
    private static class WorkHandler extends Handler {
        WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage____msg.what=" + msg.what);
            switch (msg.what) {
                case NOTIFY_REACHED_DELAY:
                    deleteLastCalllog();
                    break;
                case DO_ACTION_PHONE_STATE_CHANGED:
                    Intent intent = (Intent) msg.obj;
                    doActionPhoneStateChanged(intent);
                    break;
                case REMOVE_NOTIFY_DELAY:
                    removeMessages(NOTIFY_REACHED_DELAY);
                    break;
            }
        }
    }

    /**
     * The order matters: the column is added and the handler is created before registerReceiver,
     * so no broadcast can reach a null mWorkHandler. The maximum priority asks for delivery ahead
     * of other receivers of ordered broadcasts.
     */
    public void startMonitor() {
        addSubscriptionIdColumn();
        HandlerThread h = new HandlerThread(TAG);
        h.start();
        mWorkHandler = new WorkHandler(h.getLooper());
        IntentFilter intentFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intentFilter.addAction(ACTION_PHONE_STATE_CHANGED_FOR_MI);
        intentFilter.setPriority(Integer.MAX_VALUE);
        Log.v(TAG, "startMonitor()----registerReceiver--ACTION_PHONE_STATE_CHANGED--");
        mContext.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Adds the subscription_id text column to pimcalllog only when it is missing, so repeated
     * starts do not try to alter the table again.
     */
    private void addSubscriptionIdColumn() {
        boolean isColumnSubscriptionIdExist = DBHelper.getInstance().isFieldExist("pimcalllog",
                "subscription_id");
        if (!isColumnSubscriptionIdExist) {
            boolean isAddSuccess = DBHelper.getInstance()
                    .addTextColumn("pimcalllog", "subscription_id");
            if (isAddSuccess) {
                Log.e(TAG, "SubscriptionId is add success");
            }
        }
    }

    /**
     * 有电话拦截的时候刷新拦截通知栏并且进行状态栏提示
     */
    public static void callNotifyNow(int subscription) {
        Log.i(TAG, "callNotifyNow___subscription=" + subscription);
        boolean bPrompts = true;
        List<InterceptResult> phoneList = null;
        String lastCall = "";
        // 如何拦截提示关闭则不显示拦截页面
        if (SimManager.getInstance().isMultiSim()) {
            bPrompts = ConfigDao.getInterceptSetingIsMitiCard() ? false : true;// true合并卡判断共用相同配置
            if (bPrompts){
                subscription = 0;//双卡机器共用一次配置
            }
        }else{
            subscription = -1;
        }
        int iCallCount = 0;
        Context mContext = HeartyServiceApp.getContext();
        if (ConfigDao.getShowInNotify(subscription)) {
            phoneList = StandardInterfaceUtils.getInterceptedPhoneAndMsgList();
            if (null != phoneList) {
                // Counts results of type 0 and keeps the first counted number as lastCall; a list
                // [message, call "A", call "B"] gives a count of 2 and lastCall "A".
                for (InterceptResult result : phoneList) {
                    if (bPrompts) {
                        if (result.type == 0) {
                            iCallCount++;
                            if (iCallCount == 1) {
                                lastCall = result.number;
                            }
                        }
                    } else {
                        if (result.type == 0
                                && result.subscription == subscription) {
                            iCallCount++;
                            if (iCallCount == 1) {
                                lastCall = result.number;
                            }
                        }
                    }
                }
            }
        }
        Log.i(TAG, "callNotifyNow___iCallCount=" + iCallCount);
        if (iCallCount > 0) {
            String title = mContext.getString(R.string.harass_intercept_label);
            String content = mContext.getString(R.string.intercept_msg_call_new) + getNumberInfoText(lastCall);
            Log.i(TAG, content);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("target", "intercepted_phone");
            intent.setComponent(new ComponentName(HeartyServiceApp.getDefault(),
                    ZTEInterceptActivity.class));
            // The drawable id serves as the request code; FLAG_CANCEL_CURRENT drops the previous
            // PendingIntent, so the newest extras are used.
            PendingIntent pi = PendingIntent.getActivity(HeartyServiceApp.getDefault(),
                    R.drawable.b_notice_ic_call, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            HSNotificationManager.getInstance().sendNotification(HSNotificationManager.TYPE_INTERCEPT_PHONE, title, content, pi, iCallCount);
        }

        // The refresh broadcast is sent only when at least one call was counted; if showing in the
        // notification bar is off for this scope, the count stays 0 and nothing is sent.
        if (iCallCount > 0){
            Intent mintent = new Intent();
            mintent.setAction("com.talletia.heartyservice.intent.action.REFRESH_NOTIFICATION");
            mContext.sendBroadcast(mintent);
        }
    }

    /**
     * Builds "number location". "unknown" is shown as the localized label, but the lookup still
     * uses the raw number. When the location contains a space, the text from the first space on is
     * appended after an extra space, so "X Y" adds "  Y". Lookup exceptions leave the text without
     * a location, and a null number returns null.
     */
    private static String getNumberInfoText(String number) {
        String displayText = number;
        if ("unknown".equals(number)) {
            displayText = HeartyServiceApp.getDefault().getString(R.string.unknown_phone);
        }
        if (displayText != null) {
            try {
                String location = EngineInterface.getInstance().getLocation(number);
                Log.i(TAG, "   I am location:" + location);
                if (location != null && location.length() > 0) {
                    if (location.indexOf(" ") >= 0) {
                        displayText += " " + location.substring(location.indexOf(" "));
                    } else {
                        displayText += " " + location;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return displayText;
    }

    /**
     * 判断当前系统是否有通话 通话1:empty 通话2:empty 通话3:empty
     * 
     * @return
     */
    private static boolean inCallFirst() {
        return IN_CALL_DEFAULT.equals(inCall[0]) && IN_CALL_DEFAULT.equals(inCall[1])
                && IN_CALL_DEFAULT.equals(inCall[2]);
    }

    /**
     * 判断当前系统是否有通话 通话1:KEY 通话2:empty 通话3:empty
     * 
     * @return
     */
    private static boolean inCallSecond() {
        return !(IN_CALL_DEFAULT.equals(inCall[0])) && IN_CALL_DEFAULT.equals(inCall[1])
                && IN_CALL_DEFAULT.equals(inCall[2]);
    }

    /**
     * 判断当前系统是否有通话 通话1:KEY 通话2:KEY 通话3:empty
     * 
     * @return
     */
    private static boolean inCallThird() {
        // Together with inCallFirst and inCallSecond, this matches exactly one pattern for a
        // buffer filled left to right; a full buffer matches none of them.
        return !(IN_CALL_DEFAULT.equals(inCall[0])) && !(IN_CALL_DEFAULT.equals(inCall[1]))
                && IN_CALL_DEFAULT.equals(inCall[2]);
    }
}
