/*
 * Single-SIM implementation of MSInterface, used where the device is treated as having one card.
 * The constructor stores a TelephonyManager, and the card queries read from it only for slot or
 * subscription ids of zero or below. All other methods return fixed answers. Every id lookup
 * reports SimManager.SINGLE_SIMID, and conversions between app and system ids pass values through
 * unchanged.
 */
package com.talletia.heartyservice.msim;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

public class SimDefault implements MSInterface {
    private Context mContext;
    private TelephonyManager mTelephonyManager;

    public SimDefault(Context context) {
        mContext = context;
        // The TelephonyManager is fetched once here, and every later card query reuses it.
        mTelephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public boolean isMultiSim() {
        return false;
    }

    @Override
    public boolean isAllSimReady() {
        // This returns false even when the one card is ready; hasSimReady is the method that
        // reports readiness.
        return false;
    }

    @Override
    public boolean hasSimReady() {
        return mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    @Override
    public int getFirstReadyId() {
        return SimManager.SINGLE_SIMID;
    }

    @Override
    public int getSimState(int slotId) {
        int state = TelephonyManager.SIM_STATE_UNKNOWN;
        // Only ids of zero or below map to the single card, so slot 1, for example, yields
        // SIM_STATE_UNKNOWN.
        if (slotId <= 0) {
            state = mTelephonyManager.getSimState();
        }
        return state;
    }

    @Override
    public String getSubscriberId(int subscription) {
        String ret = null;
        // The same rule as getSimState applies: any positive subscription gives null without
        // querying the card.
        if (subscription <= 0) {
            ret = mTelephonyManager.getSubscriberId();
        }
        return ret;
    }

    @Override
    public String getSimSerialNumber(int subscription) {
        String ret = null;
        if (subscription <= 0) {
            ret = mTelephonyManager.getSimSerialNumber();
        }
        return ret;
    }

    @Override
    public boolean sendTextMessage(String destinationAddress, String scAddress,
                                   String text, PendingIntent sentIntent,
                                   PendingIntent deliveryIntent, int subscription) {
        // The subscription argument is ignored and the default SmsManager is used; the result is
        // true whatever the sentIntent later reports.
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(destinationAddress, scAddress, text,
                sentIntent, deliveryIntent);
        return true;
    }

    @Override
    public int getDataSim() {
        return SimManager.SINGLE_SIMID;
    }

    @Override
    public int getSmsSubscription(Intent intent) {
        return SimManager.SINGLE_SIMID;
    }

    @Override
    public int getCallSubscription(Intent intent) {
        return SimManager.SINGLE_SIMID;
    }

    @Override
    public String getCallSysId(int subscription) {
        // The id is turned into text, for example 0 becomes "0"; getCallIdFromSys parses it back.
        return "" + subscription;
    }

    @Override
    public int getSmsSysId(int subscription) {
        return subscription;
    }

    @Override
    public int getCallIdFromSys(String id) {
        // Text that is not a decimal integer, including null, throws NumberFormatException.
        return Integer.parseInt(id);
    }

    @Override
    public int getSmsIdFromSys(int id) {
        return id;
    }

    @Override
    public String getCallSubIdColumn() {
        return null;
    }

    @Override
    public String getSmsSubIdColumn() {
        return null;
    }

    @Override
    public boolean extendedCallBroadcast() {
        return false;
    }

    @Override
    public int getCalllogColumnDefaultValue() {
        return -1;
    }

    @Override
    public int getSmsColumnDefaultValue() {
        return -1;
    }

    @Override
    public boolean isQCQrdVersion() {
        return false;
    }

    @Override
    public String getSimOperator(int subscription) {
        return "";
    }

    @Override
    public int getSysSimId(int simId) {
        return simId;
    }

    /**
     * The platform's subscription id of the slot, as text.
     */
    public String getSubscriptionId(int slot) {
        // Because getSysSimId returns its input, slot 2 yields "2".
        return String.valueOf(getSysSimId(slot));
    }
}
