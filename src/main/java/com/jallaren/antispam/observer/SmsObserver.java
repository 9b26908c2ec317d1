/*
 * Decides whether an incoming SMS is intercepted by handing it to the shared SpamSmsFilter and
 * blocking the receiving thread until a per-call ResultFlag is answered or 2000 ms pass. A message
 * identical to AntiHarassHandler.mRestoreSMS is let through before any filtering. An intercepted
 * message also triggers a notification through the optional AntiHarassNotifyInterface, while sent
 * messages are never intercepted.
 */
package com.jallaren.antispam.observer;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.jallaren.ISmsObserver;
import com.jallaren.NqLog;
import com.jallaren.antispam.adapter.AntiHarassNotifyInterface;
import com.jallaren.antispam.controller.AntiHarassHandler;
import com.jallaren.antispam.controller.SpamSmsFilter;

/**
 * SmsObserver - 拦截观察者 - 短信拦截
 */
public class SmsObserver implements ISmsObserver {
    private Context context;

    private SpamSmsFilter controller;
    private AntiHarassNotifyInterface notifyInterface;

    public SmsObserver(Context context, AntiHarassNotifyInterface notifyInterface) {
        this.context = context;
        // The filter is obtained once per observer through SpamSmsFilter.getInstance and reused
        // for every received message.
        controller = SpamSmsFilter.getInstance(this.context);
        this.notifyInterface = notifyInterface;
    }

    @Override
    public int getPriority() {
        return 80;
    }

    /**
     * 接收到短信方法
     *
     * @param sender  短信发送方号码
     * @param content 短信内容
     * @param dateMillis 短信发送时间
     * @param subscription 提供标识，用于多卡手机sim卡的区分
     * @return boolean true拦截该短信 false不拦截
     */
    @Override
    public boolean OnReceivedSms(String sender, String content, long dateMillis, int subscription) {
        NqLog.d("devuser", "OnReceivedSms......\naddress:" + sender + "\nbody:" + content);
        // On API 19 and above, a message matching mRestoreSMS in sender, body, date and
        // subscription all at once is let through; a difference in any one of these fields sends
        // it on to the filter.
        if (AntiHarassHandler.mRestoreSMS != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (sender.equals(AntiHarassHandler.mRestoreSMS.getAddress())
                    && content.equals(AntiHarassHandler.mRestoreSMS.getBody())
                    && dateMillis == AntiHarassHandler.mRestoreSMS.getDate()
                    && subscription == AntiHarassHandler.mRestoreSMS.getSubscription()) {
                return false;
            }
        }
        boolean result = false;
        // A null or empty sender skips filtering and the method returns false.
        if (!TextUtils.isEmpty(sender)) {

            // Each call uses its own resultFlag, so concurrent messages cannot overwrite each
            // other's result. The flag is reset first so an earlier result cannot carry over.
            ResultFlag resultFlag = new ResultFlag();
            synchronized (resultFlag) {
                try {
                    resultFlag.setFlag(false);
                    controller.startFilterThread(sender, content, resultFlag, subscription);
                    // The wait releases the lock on resultFlag so the filter side can take it. It
                    // ends after at most 2000 ms, and the flag is read as it stands then, so a
                    // verdict set after the timeout is not seen and the message is not
                    // intercepted.
                    resultFlag.wait(2000);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early; the flag is still read below.
                    e.printStackTrace();

                }
            }
            result = resultFlag.isFlag();
            if (result && notifyInterface != null) {

                // Only intercepted messages reach this call, and only when the constructor was
                // given a non-null notifyInterface.
                notifyInterface.onNotification(432567891);
            }
        }
        return result;
    }

    @Override
    public boolean OnSentSms(long dateSent, String receiver, String content, int subscription) {
        return false;
    }

    /**
     * Per-call holder for the filter's verdict; the same object is the monitor OnReceivedSms waits
     * on, so the filter side can set the flag and wake the waiting thread.
     */
    public static class ResultFlag {
        private boolean flag = false;
        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        public boolean isFlag() {
            return flag;
        }
    }

}
