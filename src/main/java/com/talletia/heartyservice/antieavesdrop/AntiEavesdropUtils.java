package com.talletia.heartyservice.antieavesdrop;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.common.utils.ZTEPrivacyManagerUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;

public class AntiEavesdropUtils {
    private static final String TAG = "AntiEavesdropUtils";
    private static FloatFrame sAntiEavesdropTip = null;
    private static WindowManager sWindowManager = null;
    private static AntiEavesdropPhoneStateListener sAntiEavesdropPhoneStateListener = null;

    /**
     * All four toggles act only when feature 2 is supported; otherwise the setters do nothing and
     * the query reports false.
     */
    public static void enableAntieavesdrop() {
        if (ZTEPrivacyManagerUtils
                .checkFeatureSupport(2)) {
            ZTEPrivacyManagerUtils.setAntieavesdrop(true);
        }
    }

    public static void disableAntieavesdrop() {
        if (ZTEPrivacyManagerUtils
                .checkFeatureSupport(2)) {
            ZTEPrivacyManagerUtils.setAntieavesdrop(false);
        }
    }

    public static void setAntieavesdrop(boolean enable) {
        if (ZTEPrivacyManagerUtils
                .checkFeatureSupport(2)) {
            ZTEPrivacyManagerUtils.setAntieavesdrop(enable);
        }
    }

    public static boolean isAntieavesdropEnable() {
        boolean result = false;
        if (ZTEPrivacyManagerUtils
                .checkFeatureSupport(2)) {
            result = ZTEPrivacyManagerUtils.isAntieavesdropEnable();
        }
        return result;
    }

    /**
     * Adds the in-call tip overlay once per call; while sAntiEavesdropTip is non-null, repeated
     * RINGING/OFFHOOK events add no second view.
     */
    public static void showAntiEavesdropTip() {
        HeartyServiceApp.checkInServiceProcess();
        Log.i(TAG, "showAntiEavesdropTip____isAntieavesdropEnable="
                + isAntieavesdropEnable()
                + "___sAntiEavesdropTip=" + sAntiEavesdropTip);
        if (isAntieavesdropEnable()) {
            Context mContext = HeartyServiceApp.getApplication();
            // The frame is created before the size lookup, so an early return below still leaves
            // it non-null.
            if (sAntiEavesdropTip == null) {
                sAntiEavesdropTip = new FloatFrame(mContext, "AntiEavesdropTip", null);

                Point windowSize = new Point();

                if (sWindowManager == null)
                    sWindowManager = (WindowManager) HeartyServiceApp
                            .getApplication().getSystemService(
                                    Context.WINDOW_SERVICE);
                try {
                    sWindowManager.getDefaultDisplay().getSize(windowSize);
                } catch (Exception e) {
                    Log.i(TAG, "window manager get size failed, return : "
                            + e.getMessage());
                    return;
                }

                final LayoutParams wmParams = FloatFrame.getWmParams();

                // Gravity is TOP | CENTER_HORIZONTAL, so wmParams.x below is an offset from the
                // horizontal centre, not from the left edge.
                wmParams.type = LayoutParams.TYPE_TOAST;
                wmParams.format = PixelFormat.RGBA_8888;
                wmParams.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
                wmParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                
                Log.d(TAG,"SimManager.getInstance().isMultiSim()"+SimManager.getInstance().isMultiSim());

                int y = XmlParseUtils.getAntiEavesdropTipY();
                int x = XmlParseUtils.getAntiEavesdropTipX();
                Log.v(TAG,"--x="+x+"---y="+y);
                Log.v(TAG,
                        " --windowSize.x=" + windowSize.x + " --windowSize.y="
                                + windowSize.y);
                // -1 for both coordinates selects the default position. Example at 1080x1920: x =
                // -540 + 21 = -519 (near the left edge), y = 640.
                if (x == -1 && y == -1) {
                    wmParams.x = -windowSize.x / 2 + windowSize.x / 50;
                    wmParams.y = windowSize.y / 3;
                } else if (y >= 0 && y < windowSize.y && x != 0
                        && x < windowSize.x) {
                    Log.v(TAG, "--1");
                    wmParams.x = x;
                    wmParams.y = y;
                } else if (y >= 0 && y < windowSize.y) {
                    Log.v(TAG, "--2");
                    // Integer division runs first: 1080 / 3 * 2 = 720.
                    wmParams.x = windowSize.x / 3 * 2;
                    wmParams.y = y;
                } else if (x != 0 && x < windowSize.x) {
                    Log.v(TAG, "--3");
                    wmParams.x = x;
                    // 1920 / 40 = 48 pixels from the top.
                    wmParams.y = windowSize.y / 40;
                } else {
                    // On multi-SIM devices only y is set, so x keeps the value from
                    // FloatFrame.getWmParams(), and the tip removes itself after 3000 ms.
                    if(SimManager.getInstance().isMultiSim()){
                        Log.v(TAG, "--4");
                        wmParams.y = windowSize.y / 40;
                        // Hide the tip again after three seconds
                        new Thread(){
                            @Override
                            public void run() {
                                try {
                                    sleep(3000);
                                    // The null check skips removal when the tip was already closed
                                    // by an IDLE call state.
                                    if (sAntiEavesdropTip != null) {
                                        sWindowManager.removeView(sAntiEavesdropTip);
                                        sAntiEavesdropTip = null;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }else{
                        Log.v(TAG, "--5");
                        wmParams.y = windowSize.y / 40;
                        wmParams.x = windowSize.x / 3 * 2;
                    }
                }
                

                wmParams.alpha = 1.0f;
                wmParams.width = LayoutParams.WRAP_CONTENT;
                wmParams.height = LayoutParams.WRAP_CONTENT;

                final View child = View.inflate(mContext,
                        R.layout.antieavesdrop_in_call, null);
                sAntiEavesdropTip.addView(child);

                // An add failure is only logged; sAntiEavesdropTip stays set, so later calls do
                // not retry.
                try {
                    sWindowManager.addView(sAntiEavesdropTip, wmParams);
                } catch (Exception e) {
                    Log.i(TAG, "window manager add view failed : "
                            + e.getMessage());
                }
                Log.i(TAG, "showAntiEavesdropTip end");
            }
        }

    }

    /**
     * Safe to call repeatedly; it does nothing once the tip has been removed and cleared.
     */
    public static void closeAntiEavesdropTip() {
        HeartyServiceApp.checkInServiceProcess();
        Log.i(TAG, "closeAntiEavesdropTip");

        try {
            if (sAntiEavesdropTip != null) {
                sWindowManager.removeView(sAntiEavesdropTip);
                sAntiEavesdropTip = null;
            }
        } catch (Exception e) {
            Log.i(TAG, "window manager remove view failed : " + e.getMessage());
        }
        Log.i(TAG, "closeAntiEavesdropTip end");

    }

    /**
     * Synchronized with the null check so only one listener is ever registered with
     * TelephonyManager.
     */
    public static synchronized void startMonitor() {
        HeartyServiceApp.checkInServiceProcess();
        if (sAntiEavesdropPhoneStateListener == null) {
            sAntiEavesdropPhoneStateListener = new AntiEavesdropPhoneStateListener();
            TelephonyManager mTelephonyManager = (TelephonyManager) HeartyServiceApp
                    .getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            mTelephonyManager.listen(sAntiEavesdropPhoneStateListener,
                    PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private static class AntiEavesdropPhoneStateListener extends
            PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.i(TAG, "onCallStateChanged_____state=" + state);
            // IDLE hides the tip. RINGING and OFFHOOK both show it, and the fall-through into
            // default only breaks.
            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                closeAntiEavesdropTip();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
            case TelephonyManager.CALL_STATE_RINGING:
                showAntiEavesdropTip();
            default:
                break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

}
