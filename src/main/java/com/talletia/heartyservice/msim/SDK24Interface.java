/*
 * Adapts dual-SIM telephony queries and SMS sending to a platform that numbers SIMs in two ways: a
 * zero-based slot index used by callers, and a system subscription id used by the framework. Most
 * getters turn a slot into a subscription id with getSysSimId, then call a TelephonyManager or
 * SmsManager method by reflection. They catch every exception and return a fallback such as null,
 * 0, -1 or false. Broadcast and call-log ids travel the other way through getSimIdfromSys. The
 * exception is when PortFunction.isMTKPlat is true: there call ids are the slot plus one, and SMS
 * ids are used as they stand.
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
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.privacy.PrivacyFacade;

import java.lang.reflect.Method;

public class SDK24Interface implements MSInterface {
    private static final String TAG = "SDK24Interface";

    private Context mContext;

    /**
     * Upper bound for the slot loops, so only slots 0 and 1 are ever checked.
     */
    private static final int SIM_NUM = 2;

    /**
     * Returns true only when TelephonyManager.isMultiSimEnabled reports true and
     * SubscriptionManager declares getSlotId(int). A false or null result, or any reflection
     * exception, yields false.
     */
    public static boolean checkType() {
        try {
            TelephonyManager manager = (TelephonyManager) HeartyServiceApp.getDefault()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            Method method = TelephonyManager.class.getMethod("isMultiSimEnabled");
            if ((Boolean) method.invoke(manager)) {
                Class<?> klass = Class.forName("android.telephony.SubscriptionManager");
                // throws if SubscriptionManager.getSlotId is not available,
                // in which case false is returned
                klass.getMethod("getSlotId", int.class);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public SDK24Interface(Context context) {
        this.mContext = context;
    }

    @Override
    public boolean isMultiSim() {
        // Unconditionally true, so isAllSimReady and getCallSubscription always take their
        // multi-SIM branch.
        return true;
    }

    @Override
    public String getSubscriberId(int id) {
        String ret = null;
        // A negative slot is clamped to 0, so -1 queries the first slot's subscription.
        int tmpId = id >= 0 ? id : 0;
        try {
            int sysSimId = getSysSimId(tmpId);
            TelephonyManager manager = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            Method method = TelephonyManager.class.getMethod("getSubscriberId", int.class);
            ret = (String) method.invoke(manager, sysSimId);
        } catch (Exception e) {
            Log.i(TAG, "get sub scriber id failed:" + e.getMessage());
        }
        return ret;
    }

    @Override
    public int getSimState(int id) {
        int ret = 0;
        int tmpId = id >= 0 ? id : 0;
        try {
            TelephonyManager manager = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            Method method = TelephonyManager.class.getMethod("getSimState", int.class);
            // Unlike the other getters, this passes the slot index itself rather than a
            // subscription id. On failure it returns 0, which is SIM_STATE_UNKNOWN, so the slot
            // never counts as ready.
            ret = (Integer) method.invoke(manager, tmpId);
        } catch (Exception e) {
        }
        return ret;
    }

    @Override
    public boolean isAllSimReady() {
        // Both slots must report SIM_STATE_READY; a single unready or unreadable slot makes the
        // result false.
        if (isMultiSim()) {
            for (int i = 0; i < SIM_NUM; i++) {
                if (getSimState(i) != TelephonyManager.SIM_STATE_READY) {
                    return false;
                }
            }
            return true;
        }
        return false;

    }

    @Override
    public int getFirstReadyId() {
        // Returns 0 or 1 for the lowest ready slot, or -1 when neither slot is ready.
        for (int i = 0; i < SIM_NUM; i++) {
            if (getSimState(i) == TelephonyManager.SIM_STATE_READY) {
                return i;
            }
        }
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
    public String getSimSerialNumber(int id) {
        String ret = null;
        int tmpId = id >= 0 ? id : 0;
        try {
            int sysSimId = getSysSimId(tmpId);
            TelephonyManager manager = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            Method method = TelephonyManager.class.getMethod("getSimSerialNumber", int.class);
            ret = (String) method.invoke(manager, sysSimId);
        } catch (Exception e) {
            Log.i(TAG, "get sim serial number failed:" + e.getMessage());
        }
        return ret;
    }

    @Override
    public boolean sendTextMessage(String destinationAddress, String scAddress, String text,
            PendingIntent sentIntent, PendingIntent deliveryIntent, int id) {
        try {
            // The slot is not clamped here, unlike in the getters; whatever getSysSimId returns,
            // including -1000 when no subscription is found, is passed on.
            int sysSimId = getSysSimId(id);
            SmsManager smsManager = null;
            Method method = null;
            Log.v("devlog", "SDK22Interface sendTextMessage " + sysSimId + ":" + sysSimId);
            // Tries getSmsManagerForSubscriber first and falls back to
            // getSmsManagerForSubscriptionId only when the first is not declared. The null
            // receiver on the invoke call relies on both being static.
            try {
                method = SmsManager.class.getMethod("getSmsManagerForSubscriber", int.class);
                Log.v("devlog", "SDK22Interface smsManagerForSubscriber ....");
            } catch (NoSuchMethodException e) {
                method = SmsManager.class.getMethod("getSmsManagerForSubscriptionId", int.class);
                Log.v("devlog", "SDK22Interface getSmsManagerForSubscriptionId ....");
            }
            smsManager = (SmsManager) method.invoke(null, sysSimId);

            smsManager.sendTextMessage(destinationAddress, scAddress, text, sentIntent,
                    deliveryIntent);
            // True only means the send call returned without throwing; sending and delivery
            // outcomes arrive through the pending intents.
            return true;
        } catch (Exception e) {
            Log.i(TAG, "sendTextMessage failed:" + e.getMessage());
        }

        return false;
    }

    @Override
    public int getDataSim() {
        Log.i(TAG, "getDataSim");
        int currentDataSimId = -1;
        try {
            Class<?> SubscriptionManagerClazz = Class
                    .forName("android.telephony.SubscriptionManager");

            Object objSubscriptionManager = HeartyServiceApp.getDefault()
                    .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            Log.i(TAG, "" + String.valueOf(objSubscriptionManager.getClass()));
            Method getDefaultDataPhoneId = SubscriptionManagerClazz
                    .getMethod("getDefaultDataPhoneId");
            // The result is whatever getDefaultDataPhoneId returns; it stays -1 if any step
            // throws, including a missing subscription service.
            currentDataSimId = (Integer) getDefaultDataPhoneId.invoke(objSubscriptionManager);
        } catch (Exception e) {
            Log.i(TAG, "getDataSim____" + e.toString());
        }
        return currentDataSimId;
    }

    @Override
    public int getSmsSubscription(Intent intent) {
        // The -1000 default matches getSysSimId's "no subscription" value and is rejected by
        // getSimIdfromSys's lower bound, so an intent without the extra gives -1.
        int tmp = intent.getIntExtra("subscription", -1000);
        int simId = getSimIdfromSys(tmp);
        Log.i(TAG, "getSimIdFormSmsIntent " + tmp + ":" + simId);
        return simId;
    }

    @Override
    public int getCallSubscription(Intent intent) {
        int simId = -1;
        if (isMultiSim()) {
            // The intent is not read. Slot 0 ringing gives 0; any other state gives 1, including a
            // failed query that returns 0.
            if (getIncomingCallState(0) == TelephonyManager.CALL_STATE_RINGING)// sim1
                simId = 0;
            else
                simId = 1;

            Log.i(TAG, "getSimIdFormCallIntent " + simId);
        }

        return simId;
    }

    @Override
    public String getCallSysId(int id) {
        // On other platforms the result is the subscription id as text, for example "-1000" when
        // the slot has none.
        boolean isMTK = PortFunction.isMTKPlat();

        // on MTK the call system id is the slot index plus one
        return "" + (isMTK ? (id + 1) : getSysSimId(id));
    }

    @Override
    public int getSmsSysId(int id) {
        return getSysSimId(id);
    }

    /**
     * get slot index from the system call subscription id
     * @param id
     * @return
     */
    @Override
    public int getCallIdFromSys(String callSysId) {
        // Non-numeric text throws NumberFormatException, which nothing here catches. On MTK, "2"
        // maps to slot 1.
        int id = Integer.parseInt(callSysId);
        Log.i(TAG, "callhungup getCallIdFromSys  --- id =" + id);

        return PortFunction.isMTKPlat() ? id - 1 : getSimIdfromSys(id);
    }



    @Override
    public int getSmsIdFromSys(int id) {
        // On MTK, SMS ids are already slot indices and are returned unchanged.
        return PortFunction.isMTKPlat() ? id : getSimIdfromSys(id);
    }

    @Override
    public String getCallSubIdColumn() {
        Log.i(TAG, "getCallSubIdColumn");
        String subIdString = "subscription_id";
        // On MTK the column name is read from a call-log query with selection "_id=-1"; only the
        // cursor's column names matter, not its rows. If the query returns null, "subscription_id"
        // is kept.
        if (PortFunction.isMTKPlat()) {
            Cursor cursor = HeartyServiceApp.getDefault().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, "_id=-1", null, null);
            if (cursor != null) {
                subIdString = StandardInterfaceUtils.getDBColumnName(cursor, PrivacyFacade.getCallogModeName());
                cursor.close();
            }
        }
        Log.i(TAG, "CallSubIdColumn=" + subIdString);
        return subIdString;
    }


    @Override
    public String getSmsSubIdColumn() {
       Log.v("xxxxxx", "getSmsSubIdColumn  " + Build.PRODUCT);
           // Returns "sub_id" whatever the product; the product name is only logged.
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
    public String getSimOperator(int id) {
        String operator = "";
        try {
            int sysSimId = getSysSimId(id);
            TelephonyManager manager = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            Method method = TelephonyManager.class.getMethod("getSimOperator", int.class);
            operator = (String) method.invoke(manager, sysSimId);
        } catch (Exception e) {
            Log.i(TAG, "get sim operator failed:" + e.getMessage());
        }
        return operator;
    }

    /**
     * get system subscription id from slot index, -1000 if none
     * @param simId
     * @return
     */
    @Override
    public int getSysSimId(int simId) {
        Log.i(TAG, "getSysSimId simId=" + simId);
        int simIdTemp = -1000;
        // getSubId yields an array of subscription ids for the slot, and only the first is used.
        // For example, slot 1 giving {3} returns 3, while a null or empty array leaves -1000.
        int[] id = (int[]) LoadMethodEx.invokeStaticMethod(
                "android.telephony.SubscriptionManager", "getSubId", new Object[] {simId});
        if (id != null && id.length > 0) {
            simIdTemp = id[0];
        }

        Log.i(TAG, "getSysSimId sysSimId=" + simIdTemp);
        return simIdTemp;
    }

    private int getSimIdfromSys(int sysSimId) {
        int simId = -1;
        // Only values strictly above -1000 and below Integer.MAX_VALUE are mapped to a slot; the
        // -1000 "none" marker and Integer.MAX_VALUE both give -1.
        if (sysSimId > -1000 && sysSimId < Integer.MAX_VALUE) {
            Log.i(TAG, " getSimIdfromSys sysSimId=" + sysSimId);
            simId = (Integer) LoadMethodEx.invokeStaticMethod(
                    "android.telephony.SubscriptionManager", "getSlotId", new Object[] {sysSimId});

            Log.i(TAG, " getSimIdfromSys simId=" + simId);
        } else {
            Log.i(TAG, " getSimIdfromSys -1");
        }
        return simId;
    }

    public String getSMSCardIDField() {
        // Starting from -1 makes the selection "_id > -1" span the whole SMS table; only the
        // column names are used, never the rows.
        long sLastSMSId = -1L;
        String id = "";
        Cursor cur = null;
        try {
            ContentResolver cResolver = HeartyServiceApp.getDefault().getContentResolver();
            cur = cResolver.query(Telephony.Sms.CONTENT_URI, null, "_id > " + sLastSMSId, null,
                    "date asc");
            String[] c = null;
            if (cur != null) {
                c = cur.getColumnNames();
            }
            if (c != null) {
                // Takes the first of "sub_id" or "phone_id" in column order. It returns an empty
                // string when neither exists, the cursor is null, or the query throws.
                for (String k : c) {
                    if ("sub_id".equals(k) || "phone_id".equals(k)) {
                        id = k;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        Log.v("mlxx", "id key=" + id);
        return id;
    }

    private int getIncomingCallState(int id) {
        int ret = 0;
        try {
            // Fetches the "phone" binder from ServiceManager, wraps it with
            // ITelephony.Stub.asInterface and calls getCallStateForSlot. Any failure leaves 0,
            // which is CALL_STATE_IDLE.
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            Method metod = serviceManagerClass.getMethod("getService", String.class);
            Object obj_mInterface = metod.invoke(null, "phone");
            Class<?> ownerClass = Class.forName("com.android.internal.telephony.ITelephony$Stub");
            if (ownerClass != null) {
                Class<?> parameterClass = Class.forName("android.os.IBinder");
                Method method = ownerClass.getDeclaredMethod("asInterface", parameterClass);
                Object phone = method.invoke(null, obj_mInterface);

                Method m_phone = phone.getClass().getMethod("getCallStateForSlot", int.class);
                ret = (Integer) m_phone.invoke(phone, id);
            }
        } catch (Exception e) {
            Log.e(TAG, "getIncomingCallState exception:" + e.toString());
        }

        return ret;
    }

    /**
     * The platform's subscription id of the slot, as text.
     */
    public String getSubscriptionId(int slot) {
        // Same mapping as getSysSimId, as text; a slot with no subscription gives "-1000".
        return String.valueOf(getSysSimId(slot));
    }
}
