/*
 * Listens for a limited time while a traffic correction is running, and is used through one static
 * instance. startReceiver creates or reuses that instance, registers it for this app's sent-SMS
 * result broadcast and for incoming SMS, stores the query code for a port, and arms a delayed
 * CLOSE_RECEIVER message. Incoming SMS text and the code stored for its sender go to
 * TrafficCorrection on a new thread, and sent results are shown as toasts. When CLOSE_RECEIVER is
 * handled, the receiver is unregistered and the codes, engine and listener are reset. A failure
 * dialog appears only if closeReceiver was not called first. startReceiver and
 * internalCloseReceiver call checkThreadValid, and the handler is bound to the thread that created
 * the instance.
 */
package com.talletia.heartyservice.net;

import android.app.Activity;
import com.talletia.mifavor.widget.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.DialogActivity;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.HeartyServiceMainActivity;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.heartyservice.net.Tencent.TrafficCorrection;

import java.util.HashMap;

/**
 *这个类改造成单例用法,所以，构造函数改成了私有的,TC=TrafficCorrect的缩写
 */
public class TrafficCorrectionReceiver extends BroadcastReceiver {

    private static final String TAG = "TrafficCorrectionReceiver";

    public static String SENT_SMS_ACTION = "com.talletia.heartyservice.net.SENT_SMS_ACTION";

    public static String SMS_INFO_SCHEME = "SMS_INFO";

    public static String SENT_SMS_NUM = "number";

    public static String SENT_SMS_MSG = "message";

    /**
     * A non-null value means a correction window is open; the handler sets it back to null when
     * the window closes.
     */
    private static TrafficCorrectionReceiver sInstance = null;
    private String mQueryPort;
    private int mResult = -1; //标识校正结果, -1未定状态, 0 校正进行中, 1 校正非正常结束;
    private static final int CLOSE_RECEIVER = 0;
    /**
     * Kept static so the static showFailedDialog can pass the slot of the most recent start to the
     * manual calibration dialog.
     */
    private static int mSubscription = -1; //标识当前的卡槽
    /**
     * 15 * 60 * 1000 = 900000 ms, how long the receiver stays registered after the latest start.
     */
    private static final long WORK_TIME = 15 * 60 * 1000;
    /**
     * Keys are query ports, matched against the SMS sender number; starting again with the same
     * port replaces the stored code.
     */
    private HashMap<String, String> mQueryMap = new HashMap<String, String>();// 支持各运营商

    /**
     * A Handler built without a Looper binds to the thread that constructs the instance, and the
     * close messages run there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CLOSE_RECEIVER:
                    try {
                        // Unregistering a receiver that is not registered throws, and the catch
                        // lets the rest of the teardown run.
                        HeartyServiceApp.getDefault().unregisterReceiver(TrafficCorrectionReceiver.this); //unregister Receiver
                        sInstance.clearQueryCode();                        
                    } catch (Exception e) {
                    	Log.e(TAG, "", e);
                    }
                    StandardInterfaceUtils.getCurrentVirusDBEngine().trafficCorrectionStop(); //if not running, than stop it
                    Log.i(TAG,"close sInstance:"+sInstance+", TrafficCorrectionReceiver:"+TrafficCorrectionReceiver.this);
                    TrafficCorrection.resetListener();
                    // Only the current singleton clears the static reference and releases the
                    // reference taken in startReceiver.
                    if (sInstance == TrafficCorrectionReceiver.this) {
                        // mResult is still 0 here only if the timeout expired without
                        // closeReceiver, so this case is treated as a failed correction.
                        if (sInstance.mResult == 0) {
                            showFailedDialog();
                        }
                        sInstance = null;
                        HeartyServiceMainActivity.releaseRef();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 构造函数为私有的,通过startReceiver创建单例对象
     */
    private TrafficCorrectionReceiver() {
        super();

    }

    public void setQueryCode(String queryPort, String queryCode) {
        mQueryMap.put(queryPort, queryCode);
    }

    public String getQueryCode(String queryPort) {
        return mQueryMap.get(queryPort);
    }

    public void clearQueryCode() {
        mQueryMap.clear();
    }

    private static void showFailedDialog() {

        Bundle args = new Bundle();
        args.putInt("subscription", mSubscription);
        // The target method is named by string, so it must match realShowFailedDialog exactly.
        DialogActivity.showDialog
        (null, TrafficCorrectionReceiver.class.getName(), 
                "realShowFailedDialog", args);
    }
   
    /**
     * args carries "subscription", which the manual calibration button forwards to
     * AppUtils.showAdjDialog.
     */
    public static AlertDialog realShowFailedDialog(final Activity activity, final Bundle args) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
        .setTitle(R.string.traffic_correct_fialed)
        .setMessage(R.string.traffic_correct_fialed_message)
        .setNegativeButton(R.string.manual_calibration, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichBtn) {
                //弹出校正界面
                AppUtils.showAdjDialog(activity, args);
            }
        })
        .setPositiveButton(R.string.ok, null)
        .show();
        DialogActivity.setCustomAlertDialogStyle(alertDialog);
        return alertDialog;
    }


    /**
     * 开启监听
     */
    public static void startReceiver(int subscription, String queryCode, String queryPort) {
        
        HeartyServiceApp.checkThreadValid();
        if (sInstance == null) {
            sInstance = new TrafficCorrectionReceiver();
            HeartyServiceMainActivity.addRef();
            Log.i(TAG,"new TrafficCorrectionReceiver"+ sInstance);
        }
        // A pending close means the receiver is still registered, so only the old timeout is
        // dropped; otherwise both filters are registered anew.
        if(sInstance.mHandler.hasMessages(CLOSE_RECEIVER)){      //此此时间正在进行，去掉之前的广播，重新进行广播
        	sInstance.mHandler.removeMessages(CLOSE_RECEIVER);   
        }else{
        	IntentFilter filter = new IntentFilter(SENT_SMS_ACTION);
            // The sent-SMS filter matches only intents whose data has the SMS_INFO scheme, so the
            // sent PendingIntent must carry such a URI.
            filter.addDataScheme(SMS_INFO_SCHEME);
            HeartyServiceApp.getDefault().registerReceiver(sInstance, filter);

            IntentFilter intentFilter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
            HeartyServiceApp.getDefault().registerReceiver(sInstance, intentFilter);
        }
        // Each start restarts the window; a start at minute 0 and another at minute 10 close it at
        // minute 25.
        sInstance.mHandler.sendEmptyMessageDelayed(CLOSE_RECEIVER, WORK_TIME);

        sInstance.mResult = 0;
        // A later start overwrites this with its slot, even while an earlier correction is still
        // open.
        mSubscription = subscription;  //设置当前操作的卡槽
        sInstance.setQueryCode(queryPort, queryCode);
    }

    /**
     * 返回是否流量校正正在进行。
     */
    public static boolean IsInTrafficCorrecting(){
        return sInstance != null;
    }

    /**
     * mResult is set to 1 right after the close message is queued, before the handler runs, so the
     * handler sees 1 and shows no failure dialog.
     */
    private static void internalCloseReceiver(){
        HeartyServiceApp.checkThreadValid();
        if (sInstance != null) {
            if (sInstance.mHandler.hasMessages(CLOSE_RECEIVER)) {
                sInstance.mHandler.removeMessages(CLOSE_RECEIVER);
            } 
            sInstance.mHandler.sendEmptyMessage(CLOSE_RECEIVER);
            sInstance.mResult = 1;
        }
    }
    /**
     * 关闭监听
     */
    public static void closeReceiver() {
        try {
            if (sInstance != null && sInstance.mHandler != null) {
                // Posting moves the close onto the handler's thread, where checkThreadValid is
                // run; exceptions here are dropped.
                sInstance.mHandler.post(new Runnable() {
                    public void run() {
                        internalCloseReceiver();
                    }
                });
            }
        } catch (Exception e) {          
        }
    }

    /**
     * 收短信 启动校正流程
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        
        if (intent == null) {
            Log.i(TAG, "onReceive: intent == null");
            return;
        }
        String action = intent.getAction();
        Log.i(TAG, "onReceive: action:" + action);
        if (SENT_SMS_ACTION.equals(action)) {
            Log.i(TAG, "resultCode=" + getResultCode());
            String number = intent.getStringExtra(SENT_SMS_NUM);
            String message = intent.getStringExtra(SENT_SMS_MSG);
            // Any result code other than RESULT_OK is reported as a failed send for that number.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(context, context.getString(R.string.sent_sms_ok, number, message),
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(context, context.getString(R.string.sent_sms_fail, number),
                            Toast.LENGTH_LONG).show();
                    break;
            }
        } else if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action)) {
            try {
                // A long SMS comes in several parts, and their bodies are joined in order into one
                // text.
                SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                Log.i(TAG, "onReceive____msgs=" + msgs);
                if (msgs != null) {
                    Log.i(TAG, "onReceive____msgs.length=" + msgs.length);
                }

                final StringBuilder msgbuffer = new StringBuilder();
                // If msgs is null, msgs.length throws; the catch below logs it and shows the error
                // toast.
                for (int i = 0; i < msgs.length; i++) {
                    msgbuffer.append(msgs[i].getMessageBody());
                }

                final String msg = msgbuffer.toString();
                // The sender of the first part is used to look up the query code; a sender with no
                // stored code gives null.
                final String phonenum = msgs[0].getOriginatingAddress();
                final int subscription = SimManager.getInstance().getSmsSubscription(intent);
                final String queryCode = getQueryCode(phonenum);
                // The correction runs on a new thread rather than in onReceive, with values
                // captured in final locals.
                new Thread() {
                    public void run() {

                        super.run();
                        TrafficCorrection.trafficCorrection(queryCode, phonenum,
                                msg, subscription);
                    }
                }.start();

            } catch (Exception e) {
                Log.i(TAG, "onReceive  failed:" + e.getMessage());
                Toast.makeText(context, context.getString(R.string.traffic_correction_error),
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
