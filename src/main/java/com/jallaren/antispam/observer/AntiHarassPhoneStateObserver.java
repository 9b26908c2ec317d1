/*
 * Screens incoming calls and, once the system call log reports them, records blocked or suspicious
 * ones and raises a notification. onEvent stamps the ringing time, asks CallInterceptor whether to
 * reject the call and keeps a rejected number in hangupNumber. On idle it keeps the number in
 * cheatNumber if the call ended within three seconds of ringing and was not the rejected one.
 * onMessage matches later call-log entries against those two numbers, so it only finds a match
 * after the ringing and idle events for the same call.
 */
package com.jallaren.antispam.observer;

import android.content.Context;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.jallaren.NqLog;
import com.jallaren.ServiceCallback;
import com.jallaren.antispam.adapter.AntiHarassNotifyInterface;
import com.jallaren.antispam.controller.CallInterceptor;
import com.jallaren.antivirus.common.CommonMethod;

/**
 * AntiHarassPhoneStateObserver - 拦截观察者 - 电话拦截
 */
public class AntiHarassPhoneStateObserver implements ServiceCallback {
    /**
     * 电话拦截拒接的电话号码
     */
    private String hangupNumber;
    /**
     * 电话拦截可疑的电话号码
     */
    private String cheatNumber;
    /**
     * 最近一次来电响铃的时间
     */
    private long hangupTime;

    private Context context;

    private CallInterceptor controller;
    private AntiHarassNotifyInterface notifyInterface;

    public AntiHarassPhoneStateObserver(Context context, AntiHarassNotifyInterface notifyInterface) {
        this.context = context;
        controller = CallInterceptor.getInstance(this.context);
        this.notifyInterface = notifyInterface;
    }

    @Override
    public int getStatus() {
        return 120;
    }

    /**
     * 电话通知是否需要拦截，其中包括来电、挂断
     *
     * @param state       电话状态:挂断、来电
     * @param phoneNumber 电话号码
     * @param subscription 提供标识，用于多卡手机sim卡的区分
     * @return boolean true拒接此电话 false可接收
     */
    @Override
    public boolean onEvent(int state, String phoneNumber, int subscription) {
        boolean res = false;
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                NqLog.d("TelephonyManager.CALL_STATE_RINGING");
                // Taken before filtering so the idle branch measures time from the start of
                // ringing; before the first ringing it stays 0, which makes the three-second test
                // fail.
                hangupTime = System.currentTimeMillis();
                res = controller.filterCall(phoneNumber, subscription);
                if (res) {
                    // Only overwritten on rejection, so a number rejected earlier stays remembered
                    // while later calls pass through.
                    hangupNumber = phoneNumber;
                }
                NqLog.d("res:" + res + "mHangupPhoneNumber:" + hangupNumber);
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                NqLog.d("TelephonyManager.CALL_STATE_IDLE");
                long elapseTime = System.currentTimeMillis();
                NqLog.d("phoneNumber:" + phoneNumber + "mHangupPhoneNumber:" + hangupNumber);
                // Example: ringing at 10000 ms and idle at 12500 ms gives 2500 < 3000, so a number
                // other than the rejected one becomes suspicious; idle at 13000 ms does not.
                // phoneNumber must be non-null here because equals is called on it.
                if (elapseTime - hangupTime < 3 * 1000 && !phoneNumber.equals(hangupNumber)) {//获取3秒内可疑号码
                    cheatNumber = phoneNumber;
                    NqLog.d("AntiHarassPhoneStateObserver-onPhoneStateChanged-mCheatPhoneNumber:" + cheatNumber);
                }
                break;
        }
        return res;
    }

    /**
     * 处理新的系统通话记录，记录被拦截的来电
     *
     * @param phoneNumber 通话记录中的号码
     * @param type        通话记录类型，包括来电、去电、未接
     * @param subscription 提供标识，用于多卡手机sim卡的区分
     * @return boolean true已记录拦截 false未拦截
     */
    @Override
    public boolean onMessage(String phoneNumber, int type, int subscription) {
        boolean res = false;
        NqLog.d("AntiHarassPhoneStateObserver-onNewSystemCallLog - phoenNumber:" + phoneNumber + "-type:" + type);
        if (CommonMethod.isUnknownNum(phoneNumber)) {
            // Unknown numbers are compared in this fixed placeholder form against the remembered
            // numbers.
            phoneNumber = "*" + "00000000";
        }
        // Any log type other than outgoing counts; clearing hangupNumber afterwards means a second
        // log entry for the same number is not recorded again.
        if (phoneNumber.equals(hangupNumber) && type != CallLog.Calls.OUTGOING_TYPE) {
            res = controller.recordBlockedCall(hangupNumber, subscription);
            hangupNumber = null;
            if (notifyInterface != null) {
                // Raised whatever recordBlockedCall returned, unlike the suspicious branch below,
                // which notifies only on success.
                notifyInterface.onNotification(432567892);
            }
        } else if (phoneNumber.equals(cheatNumber) && type == CallLog.Calls.MISSED_TYPE) {
            NqLog.d("AntiHarassPhoneStateObserver-onNewSystemCallLog:");
            res = controller.rejectStrangeCall(cheatNumber, subscription);
            if (res) {
                if (notifyInterface != null) {
                    notifyInterface.onNotification(432567892);
                }
            }
            // Cleared even when rejectStrangeCall returns false, so the number is not handled
            // again until a new idle event sets it.
            cheatNumber = null;
        }
        return res;
    }
}
