// Stand-in for the security-engine SDK's control of the phone while blocking: ends and silences calls through the system's telecom service where the app may; message blocking is left to the host app.
package pelmelix.bg.module.aresengine;

import android.content.Context;
import android.telecom.TelecomManager;
import android.util.Log;

import pelmelix.common.PELMELIXContext;
import pelmelix.common.module.aresengine.SmsEntity;

public class PhoneDeviceController {
    private static final String TAG = "PhoneDeviceController";

    private TelecomManager telecom() {
        Context context = PELMELIXContext.getApplicationContext();
        return context == null ? null : (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
    }

    public void cancelMissCall() {
        try {
            TelecomManager telecom = telecom();
            if (telecom != null) {
                telecom.cancelMissedCallsNotification();
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "cancelMissCall: " + e);
        }
    }

    /** Silences the ringing call (flag: what to silence; the system silences ring and vibration together). */
    public void disableRingVibration(int flag) {
        try {
            TelecomManager telecom = telecom();
            if (telecom != null) {
                telecom.silenceRinger();
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "disableRingVibration: " + e);
        }
    }

    /** Ends the ringing or current call; false when there is none or the app may not. */
    public boolean hangup() {
        try {
            TelecomManager telecom = telecom();
            return telecom != null && telecom.endCall();
        } catch (RuntimeException e) {
            Log.w(TAG, "hangup: " + e);
            return false;
        }
    }

    /** The system ends the call whatever its SIM slot. */
    public void hangup(int slot) {
        hangup();
    }

    /** The host app keeps blocked messages out of the inbox itself. */
    public void blockSms(Object... smsObject) {
    }

    public void unBlockSms(SmsEntity entity, Object... args) {
    }
}
