/*
 * Answers SIM, SMS and call-log questions for a single-SIM device, mostly by calling hidden
 * per-subscription overloads of TelephonyManager, SmsManager and SubscriptionManager through
 * reflection. Several methods first turn a caller's slot index into a system subscription id with
 * getSysSimId and pass that id to the reflected call; getSimIdfromSys does the reverse for
 * incoming SMS intents. Most reflective calls sit in try blocks that log and return a default
 * (null, empty string, 0 or -1) instead of throwing. Some methods use the Context given at
 * construction, others the application object from HeartyServiceApp.
 */
package com.talletia.heartyservice.msim;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.provider.CallLog;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.privacy.PrivacyFacade;

import java.lang.reflect.Method;

public class SDK26SimDefault implements MSInterface {
    private static final String TAG = "SDK26SimDefault";
    /**
     * Bounds the slot loops in getFirstReadyId and hasSimReady, so only slot 0 is ever probed
     * there.
     */
    private static final int SIM_NUM = 1;
    private Context mContext;

    public SDK26SimDefault(Context context) {
        mContext = context;
    }

    @Override
    public boolean isMultiSim() {
        return false;
    }

    @Override
    public String getSubscriberId(int subscription) {
        String result = null;
        // Negative values, such as the -1 that SimManager passes as MSIM_DEFAULT, are clamped so
        // they read slot 0.
        if (subscription < 0) {
            subscription = 0;
        }
        try {
            int subid = getSysSimId(subscription);
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // The int overload is looked up reflectively; if the lookup or the invoke fails, the
            // catch leaves result null.
            Method m = TelephonyManager.class
                    .getMethod("getSubscriberId", int.class);
            result = (String) m.invoke(tm, subid);
        } catch (Exception e) {
            Log.i(TAG, "get sub scriber id failed:" + e.getMessage());
        }

        return result;
    }

    @Override
    public int getSimState(int slotId) {
        // 0 equals TelephonyManager.SIM_STATE_UNKNOWN, so a failed reflective call reads as
        // unknown, never as ready.
        int result = 0;
        if (slotId < 0) {
            slotId = 0;
        }
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            Method m = TelephonyManager.class
                    .getMethod("getSimState", int.class);
            // Unlike getSubscriberId, the slot index is passed straight through without conversion
            // by getSysSimId.
            result = (int) m.invoke(tm, slotId);
        } catch (Exception e) {
        }

        return result;
    }

    @Override
    public boolean isAllSimReady() {
        return getSimState(0) == TelephonyManager.SIM_STATE_READY;
    }

    @Override
    public int getFirstReadyId() {
        for (int i = 0; i < SIM_NUM; i++) {
            if (getSimState(i) == TelephonyManager.SIM_STATE_READY) {
                return i;
            }
        }
        // -1 means no probed slot reported SIM_STATE_READY.
        return -1;
    }
    @Override
    public boolean hasSimReady() {
        for (int i = 0; i < SIM_NUM; i++) {
            if (getSimState(i) == TelephonyManager.SIM_STATE_READY) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getSimSerialNumber(int subscription) {
        String result = null;
        if (subscription < 0) {
            subscription = 0;
        }
        try {
            int subid = getSysSimId(subscription);
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            Method m = TelephonyManager.class
                    .getMethod("getSimSerialNumber", int.class);
            result = (String) m.invoke(tm, subid);
        } catch (Exception e) {
            Log.i(TAG, "get sim serial number failed:" + e.getMessage());
        }
        return result;
    }

    @Override
    public boolean sendTextMessage(String destinationAddress, String scAddress, String text,
                                   PendingIntent sentIntent, PendingIntent deliveryIntent, int subscription) {
        try {
            int subId = getSysSimId(subscription);
            Log.v("zhulanjie", "SDK22Interface sendTextMessage " + subId + ":" + subId);
            Method m;
            // Tries getSmsManagerForSubscriber first and falls back to
            // getSmsManagerForSubscriptionId only when the first is absent; both are static, hence
            // the null receiver on invoke.
            try {
                m = SmsManager.class.getMethod("getSmsManagerForSubscriber", int.class);
                Log.v("zhulanjie", "SDK22Interface smsManagerForSubscriber ....");
            } catch (NoSuchMethodException e) {
                m = SmsManager.class.getMethod("getSmsManagerForSubscriptionId", int.class);
                Log.v("zhulanjie", "SDK22Interface getSmsManagerForSubscriptionId ....");
            }
            SmsManager smsManager = (SmsManager) m.invoke(null, subId);
            // Returning true only means the call did not throw; send and delivery results arrive
            // later through sentIntent and deliveryIntent.
            smsManager.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
            return true;
        } catch(Exception e) {
            Log.i(TAG, "sendTextMessage failed:" + e.getMessage());
            // A false result lets SimManager retry with its fallback implementation.
            return false;
        }
    }

    @Override
    public int getDataSim() {
        Log.i(TAG, "getDataSim");
        // Stays -1 when the class, the service or the method cannot be reached.
        int dataSubscriptionId = -1;
        try {
            Class<?> clsSubscriptionManager = Class.forName("android.telephony.SubscriptionManager");
            Object manager = HeartyServiceApp.getDefault().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            Log.i(TAG, "" + String.valueOf(manager.getClass()));
            // The value returned is whatever the hidden getDefaultDataPhoneId gives, called on the
            // subscription service object.
            Method m = clsSubscriptionManager.getMethod("getDefaultDataPhoneId");
            dataSubscriptionId = (int) m.invoke(manager);

        } catch (Exception e) {
            Log.i(TAG, "getDataSim____" + e.toString());
        }
        return dataSubscriptionId;
    }

    @Override
    public int getSmsSubscription(Intent intent) {

        // The -1000 fallback lies outside the range getSimIdfromSys accepts, so an intent without
        // this extra yields -1.
        int subscription = intent.getIntExtra("subscription", -1000);
        int simId = getSimIdfromSys(subscription);
        Log.i(TAG, "getSimIdFormSmsIntent " + subscription + ":"
                + simId);
        return simId;
    }

    @Override
    public int getCallSubscription(Intent intent) {
        int subscription = -1;
        // isMultiSim returns false in this class, so the result here is -1; the branch would pick
        // 0 when slot 0 is ringing and 1 otherwise.
        if (isMultiSim()) {
            int state = getIncomingCallState(0);
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                subscription = 0;
            } else {
                subscription = 1;
            }
            Log.i(TAG, "getSimIdFormCallIntent " + subscription);
        }
        return subscription;
    }

    @Override
    public String getCallSysId(int slotid) {

        // With SIM_NUM at 1, only 0 and 1 pass; anything else becomes slot 0.
        if (slotid < 0 || slotid > SIM_NUM) {
            slotid = 0;
        }
        if (PortFunction.isMTKPlat()) {
            // Returns a 1-based slot string, e.g. slot 0 gives "1", which getCallIdFromSys turns
            // back into 0 by subtracting 1.
            return (slotid + 1) + "";
        }
        // "0" is returned when there is no subscription service or no active subscription in the
        // slot; otherwise the ICCID.
        String result = "0";
        SubscriptionManager sManager = (SubscriptionManager) HeartyServiceApp
                .getDefault()
                .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        if (sManager != null) {
            SubscriptionInfo subinfo = sManager
                    .getActiveSubscriptionInfoForSimSlotIndex(slotid);
            if (subinfo != null) {
                result = subinfo.getIccId();
            }
        }
        return result;
    }

    @Override
    public int getSmsSysId(int simid) {
        return getSysSimId(simid);
    }

    @Override
    public int getCallIdFromSys(String sys) {
        Log.i(TAG, "getCallIdFromSys  --- subscription =" + sys);
        if (PortFunction.isMTKPlat()) {
            // A non-numeric string makes Integer.valueOf throw NumberFormatException, which is not
            // caught here.
            return Integer.valueOf(sys).intValue() - 1;
        }
        return -1;
    }

    @Override
    public int getSmsIdFromSys(int sys) {
        return getSimIdfromSys(sys);
    }

    @Override
    public String getCallSubIdColumn() {
        Log.i(TAG, "getCallSubIdColumn");
        // On other platforms the fixed name is used; on isMTKPlat the name comes from the live
        // call-log columns.
        String column = "subscription_id";
        if (PortFunction.isMTKPlat()) {
            // The "_id=-1" selection matches no rows, but the cursor still carries the column
            // names that getDBColumnName examines.
            Cursor c = HeartyServiceApp.getDefault().getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
                    "_id=-1", null, null);
            if (c != null) {
                column = StandardInterfaceUtils.getDBColumnName(c, PrivacyFacade.getCallogModeName());
                c.close();
            }
        }
        Log.i(TAG, "CallSubIdColumn=" + column);
        return column;
    }

    @Override
    public String getSmsSubIdColumn() {
        Log.v("xxxxxx", "getSmsSubIdColumn " + " " + Build.PRODUCT);

        return "sub_id";
    }

    @Override
    public boolean extendedCallBroadcast() {
        return false;
    }

    @Override
    public int getCalllogColumnDefaultValue() {
        return 1;
    }

    @Override
    public int getSmsColumnDefaultValue() {
        return 0;
    }

    @Override
    public boolean isQCQrdVersion() {
        return false;
    }

    @Override
    public String getSimOperator(int subscription) {
        // Defaults to an empty string rather than null, and negative subscriptions are not clamped
        // here.
        String result = "";
        try {
            int subid = getSysSimId(subscription);
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            Method m = TelephonyManager.class
                    .getMethod("getSimOperator", int.class);
            result = (String) m.invoke(tm, subid);
        } catch (Exception e) {
            Log.i(TAG, "get sim operator failed:" + e.getMessage());
        }

        return result;
    }

    @Override
    public int getSysSimId(int simId) {
        Log.i(TAG, "getSysSimId simId=" + simId);
        // -1000 is the sentinel for no subscription found, the same value getSimIdfromSys rejects.
        int sysSimId = -1000;
        // Calls the hidden static SubscriptionManager.getSubId(slot) and takes the first id, e.g.
        // slot 0 returning {3} gives 3; a null or empty array keeps the sentinel.
        int[] subId = (int[]) LoadMethodEx.invokeStaticMethod(
                "android.telephony.SubscriptionManager", "getSubId",
                new Object[]{simId});
        if (subId != null && subId.length > 0) {
            sysSimId = subId[0];
        }
        Log.i(TAG, "getSysSimId sysSimId=" + sysSimId);
        return sysSimId;
    }

    private int getSimIdfromSys(int sysSimId) {
        int simId = -1;
        // Excludes the -1000 sentinel and Integer.MAX_VALUE; e.g. subscription 3 is passed to
        // getSlotIndex and its slot index is returned.
        if (sysSimId > -1000 && sysSimId < Integer.MAX_VALUE) {

            Log.i(TAG, " getSimIdfromSys sysSimId=" + sysSimId);
            simId = (Integer) LoadMethodEx.invokeStaticMethod(
                    "android.telephony.SubscriptionManager", "getSlotIndex",
                    new Object[]{sysSimId});
            Log.i(TAG, " getSimIdfromSys simId=" + simId);
        } else {
            Log.i(TAG, " getSimIdfromSys -1");
        }
        return simId;
    }


    /**
     * Scans the SMS provider's column names and returns the first one named "sub_id" or
     * "phone_id", or an empty string when neither exists or the query fails.
     */
    public String getSMSCardIDField() {
        String imeKey = "";
        Cursor cur = null;
        // With -1 the selection "_id > -1" covers every row, though only the column names are
        // read.
        long sLastSMSId = -1;
        try {
                ContentResolver resolver = HeartyServiceApp
                        .getDefault().getContentResolver();
                cur = resolver.query(Telephony.Sms.CONTENT_URI, null, "_id > " + sLastSMSId, null,
                        "date asc");
                String [] columnNames = null;
                if (cur != null) {
                    columnNames = cur.getColumnNames();
                }
                if (columnNames != null) {
                    for (String k : columnNames) {
                        if ("sub_id".equals(k) || "phone_id".equals(k)) {
                            imeKey = k;
                            break;
                        }
                    }
                }
        } catch (Exception e) {
        } finally {
            // The cursor is closed whether the scan succeeded or threw.
            if (cur != null)
                cur.close();
        }
        Log.v("mlxx", "id key=" + imeKey);

        return imeKey;
    }

    /**
     * Fetches the "phone" binder from the hidden ServiceManager, wraps it with
     * ITelephony.Stub.asInterface and asks getCallStateForSlot; any failure leaves
     * CALL_STATE_IDLE.
     */
    private int getIncomingCallState(int subId) {
        int state = TelephonyManager.CALL_STATE_IDLE;
        try {
            Class<?> smClass = Class.forName("android.os.ServiceManager");
            Method m1 = smClass.getMethod("getService", String.class);
            Object obj = m1.invoke(null, "phone");
            Class<?> stubClass = Class.forName("com.android.internal.telephony.ITelephony$Stub");
            if (stubClass != null) {
                Class<?> binderClass = Class.forName("android.os.IBinder");
                Method m2 = stubClass.getDeclaredMethod("asInterface", binderClass);
                Object iTelephony = m2.invoke(null, obj);

                Method m3 = iTelephony.getClass().getMethod("getCallStateForSlot", int.class);
                state = (Integer) m3.invoke(iTelephony, subId);
            }
        } catch (Exception e) {
            Log.e(TAG, "getIncomingCallState exception:" + e.toString());
        }
        return state;
    }

    @Override
    public String getSubscriptionId(int slotId) {
        // Returns the ICCID of the active subscription in the slot, or an empty string; unlike
        // getCallSysId there is no slot clamping or isMTKPlat branch.
        String result = "";
        SubscriptionManager sManager = (SubscriptionManager) HeartyServiceApp
                .getDefault()
                .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        if (sManager != null) {
            SubscriptionInfo subinfo = sManager
                    .getActiveSubscriptionInfoForSimSlotIndex(slotId);
            if (subinfo != null) {
                result = subinfo.getIccId();
            }
        }

        return result;
    }
}
