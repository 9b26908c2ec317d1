/*
 * Watches incoming SMS broadcasts while charge monitoring is enabled and joins the parts of a
 * multipart message into one body. It fills an SmsLog with that body and the sender and asks the
 * intelligent SMS checker whether the message is a charging SMS. If it is, a dialog activity opens
 * showing the sender and the text. Each broadcast is handled on its own, with no state kept
 * between calls.
 */
package com.talletia.heartyservice.charge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.intercept.Tencent.SmsLog;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;

import pelmelix.bg.creator.ManagerCreatorB;
import pelmelix.bg.module.aresengine.AresEngineManager;
import pelmelix.bg.module.aresengine.IntelliSmsChecker;
import pelmelix.common.module.aresengine.IntelliSmsCheckResult;

import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
public class ChargingInboxSmsReceiver extends BroadcastReceiver {
    
    /**
     * Reads a subscription id by reflection, using a different method name for each multi-SIM kind
     * that StandardInterfaceUtils reports. If neither kind is reported, or the call throws, the
     * result is 0.
     */
    private static int getSmsMessageSubId(SmsMessage sms){
        int subId = 0;
        if (true == StandardInterfaceUtils.isMTKMsim()){
            try {
                subId = (Integer) LoadMethodEx.Load(
                        "android.telephony.SmsMessage", sms, "getMessageSimId", null);
            } catch (Exception e) {
            }
        }else if (true == StandardInterfaceUtils.isQualcommMsim()){
            try {
                subId = (Integer) LoadMethodEx.Load("android.telephony.SmsMessage",
                        sms, "getSubId", null);
            } catch (Exception e) {
            }
        }
        return subId;
    }

    public void onReceive(Context context, Intent intent) {
        // When monitoring is off, the method returns before any parsing is done.
        if (false == HeartyServiceApp.getChargeMonitorEnable()) {
            return;
        }
        intent.getExtras();
        SmsMessage[] messages = null;
        try {
            // If parsing fails, the stack trace is printed and the broadcast is dropped.
            messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The sender and timestamp are taken from the first part only, so that part must be
        // present.
        if (messages == null || messages.length == 0 || messages[0] == null) {
            return;
        }
        String address = messages[0].getOriginatingAddress();
        if (!TextUtils.isEmpty(address)) {
            //new SmsLog
            SmsLog sms = new SmsLog();
            sms.phonenum = messages[0].getOriginatingAddress();
            StringBuffer buf = new StringBuffer();
            try {
                // A multipart SMS arrives as several parts, and appending their bodies in array
                // order rebuilds the full text. For example, parts "Your bill " and "is 10" give
                // "Your bill is 10". If any part throws, the whole message is dropped.
                for (int i = 0; i < messages.length; i++) {
                    buf.append(messages[i].getMessageBody());
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            sms.body = buf.toString();
            sms.type = 1;
            sms.protocolType = 0;
            sms.date = messages[0].getTimestampMillis();
            sms.raw = intent;
            sms.subscription = SimManager.getInstance().getSmsSubscription(intent);
            AresEngineManager mAresEnginManager = ManagerCreatorB.getManager(AresEngineManager.class);
            IntelliSmsChecker smschecker = mAresEnginManager.getIntelligentSmsChecker();
            // The result of check is only logged; whether the dialog opens depends on
            // isChargingSms alone.
            IntelliSmsCheckResult checkresult = smschecker.check(sms);
            boolean isChargingSms = smschecker.isChargingSms(sms);
            Log.d("ChargingInboxSmsReceiver","test debug charging sms isChargingSms 111 ="
                        +isChargingSms +",checkresult=" + checkresult);
            if (isChargingSms) {
                Intent intentNotice = new Intent();
                intentNotice.setClass(context, ChargeInboxChargingSmsDlg.class);
                intentNotice.putExtra(ChargeInboxChargingSmsDlg.CHARGING_SMS_ADDRESS_KEY, sms.phonenum);
                intentNotice.putExtra(ChargeInboxChargingSmsDlg.CHARGING_SMS_CONTENT_KEY, sms.body);
                // NEW_TASK is needed because the receiver's context is not an activity. CLEAR_TOP
                // removes any activities above an existing instance of the dialog in its task.
                intentNotice.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                //show charging inbox sms dialog
                context.startActivity(intentNotice);
            }
        }
    }
}
