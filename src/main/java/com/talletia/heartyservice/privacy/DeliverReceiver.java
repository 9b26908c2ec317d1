/*
 * Reads the recipient number from the broadcast's "info" bundle, swaps in a contact name from
 * PrivacyModel when one exists, then picks the success or failure text by the broadcast result
 * code.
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

/**
 * Shows a toast naming the recipient of a message's delivery report, delivered or not, using the
 * PrivacyModel contact name when one is found.
 */
public class DeliverReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Stays null when the intent has no "info" bundle, so the toast text is formatted with
		// null as the recipient.
		String number = null;
		Bundle deliverBundle = intent.getBundleExtra("info");
		if(deliverBundle != null){
			number = deliverBundle.getString("number");
			String name = PrivacyModel.getInstance().getNameByNumber(number);
			// An empty or missing name keeps the raw number.
			if(StringUtils.hasText(name)){
				number = name;
			}
		}
		
        // Only RESULT_OK counts as delivered.
        switch (getResultCode()) {
            case Activity.RESULT_OK:
                Toast.makeText(context, context.getString(R.string.received_sms_ok, number), Toast.LENGTH_LONG).show();
                break;
            // Every other result code shows the failure text.
            default:
                Toast.makeText(context, context.getString(R.string.received_sms_fail, number), Toast.LENGTH_LONG).show();
                break;
        }

	}

}
