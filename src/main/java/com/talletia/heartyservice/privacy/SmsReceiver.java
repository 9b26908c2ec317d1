/*
 * Reports the outcome of sending an SMS: the recipient number from the "info" bundle extra is
 * replaced by its PrivacyModel contact name when one exists, and a long toast tells whether the
 * send succeeded.
 */
package com.talletia.heartyservice.privacy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.StringUtils;

public class SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String number = null;
		Bundle sentBundle = intent.getBundleExtra("info");
		if(sentBundle != null){
			number = sentBundle.getString("number");
			String name = PrivacyModel.getInstance().getNameByNumber(number);
			if(StringUtils.hasText(name)){
				number = name;
			}
		}
		
        // The result code is the one the send's PendingIntent was completed with; only RESULT_OK
        // counts as sent, and every other code shows the failure text.
        switch (getResultCode()) {
            case Activity.RESULT_OK:
                Toast.makeText(context, context.getString(R.string.sent_sms_ok, number), Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(context, context.getString(R.string.sent_sms_fail, number), Toast.LENGTH_LONG).show();
                break;
        }

	}

}
