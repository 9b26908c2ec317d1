/*
 * Sets the tone that refused callers hear. It picks a call-forwarding dial string from the SIM
 * subscriber-ID prefix and the requested tone index, records the choice, then places the call with
 * ACTION_CALL. getInstance hands out one shared instance, and setMod keeps no state between calls.
 * Any failure is logged and shown to the user as a short toast.
 */
package com.talletia.heartyservice.intercept.Common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.main.HeartyServiceApp;

import com.talletia.heartyservice.intercept.Tencent.InterceptUtils;
class CallAckSound {

	static CallAckSound mInstance = null;

	public CallAckSound() {

	}

	public static CallAckSound getInstance() {
		if (mInstance == null)
			mInstance = new CallAckSound();
		return mInstance;
	}

	/**
	 * Sets the tone heard by refused callers by dialing the carrier's forwarding code.
	 *
	 * @param mContext
	 * @param which
	 *            :0 turns it off, 1-3 choose a tone
	 */
	public void setMod(Context mContext, int which) {
		String sid = "";
		String uri_str = "";
		// The default is true, so a null or unmatched subscriber ID gets the hash-style codes.
		// Only prefix 46003 selects the star-code form.
		boolean isGsm = true;
		try {
			TelephonyManager mTm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			if ((sid = mTm.getSubscriberId()) == null)
				sid = "";
			if (sid.startsWith("46000") || sid.startsWith("46002")) {
				isGsm = true;
			} else if (sid.startsWith("46001")) {
				isGsm = true;
			} else if (sid.startsWith("46003")) {
				isGsm = false;
			}

			// A value outside 0 to 3 leaves uri_str empty, but the tone index is still stored and
			// the call is still attempted.
			switch (which) {
			case 0:
				if (isGsm) {
					uri_str = "tel:%23%2367%23";
				} else {
					uri_str = "tel:*900";
				}
				break;
			case 1:
				if (isGsm) {
					uri_str = "tel:**67*10000000001%23";
				} else {
					uri_str = "tel:*9010000000001";
				}
				break;
			case 2:
				if (isGsm) {
					uri_str = "tel:**67*10000000002%23";
				} else {
					uri_str = "tel:*9010000000002";
				}
				break;
			case 3:
				if (isGsm) {
					uri_str = "tel:**67*13800000000%23";
				} else {
					uri_str = "tel:*9013800000000";
				}
				break;

			}
			// This is stored before dialing, so the recorded choice stays even if startActivity
			// throws.
			InterceptUtils.setRefusedRingtoneId(sid, which);

			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse(uri_str));
			// Android requires this flag when the context passed in is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} catch (Exception e) {
			Log.w("CallAckSound", "setMod failed for tone " + which, e);
			Toast.makeText(mContext, R.string.refusecall_mode_set_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
