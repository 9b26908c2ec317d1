/*
 * Routes every MSInterface call either to a delegate built by MSFactory or to an SDK26SimDefault
 * fallback, behind one lazily created instance. getInstance builds the object on first use, and
 * the constructor fills the static delegate and default fields, so they stay null until then. Most
 * methods use the delegate whenever it is non-null; some instead branch on isMultiSim, and
 * sendTextMessage tries the delegate first and falls back to the default when it returns false.
 * getDataSim, getSmsSubscription and getCallSubscription return -1 without a delegate instead of
 * asking the default.
 */
package com.talletia.heartyservice.msim;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.talletia.heartyservice.main.HeartyServiceApp;

public class SimManager implements MSInterface{
    public static final int DEFAULT_SIMID = -2;
    public static final int SINGLE_SIMID = -1;
    public static final int SIM1ID = 0;
    public static final int SIM2ID = 1;
    /**
     * -1 marks no specific subscription; getSubscriberId routes it to the default, and
     * SDK26SimDefault clamps negatives to slot 0.
     */
    public static final int MSIM_DEFAULT = -1;

    private static SimManager mInstance = null;
    /**
     * Static, yet only assigned in the private constructor, so they are meaningful only after
     * getInstance has run.
     */
    private static MSInterface mDelegate = null;
    private static MSInterface mDefault = null;

    private Context mContext;

    private SimManager() {
        mContext = HeartyServiceApp.getDefault();
        mDelegate = MSFactory.createInstance(mContext);
        mDefault = new SDK26SimDefault(mContext);
    }

    public static SimManager getInstance() {
        if (mInstance == null) {
            mInstance = new SimManager();
        }
        return mInstance;
    }

    public boolean isMultiSim() {
        // The default always answers false, so a true result implies a non-null delegate; the
        // methods below that dereference mDelegate after isMultiSim depend on this.
        return mDelegate == null? mDefault.isMultiSim(): mDelegate.isMultiSim();
    }

    @Override
    public boolean isAllSimReady() {
        return mDelegate == null ? mDefault.isAllSimReady() : mDelegate.isAllSimReady();
    }

    @Override
    public boolean hasSimReady() {
        return mDelegate == null ? mDefault.hasSimReady() : mDelegate.hasSimReady();
    }

    @Override
    public int getFirstReadyId() {
        return mDelegate == null ? mDefault.getFirstReadyId() : mDelegate.getFirstReadyId();
    }

    /**
     * Probes slots 0 to 4 through getSimState whatever the slot count of the active
     * implementation, returning the first ready slot or -1.
     */
    public int getFirstReadyIdNew() {
        for (int i = 0; i < 5; i++) {
            if (getInstance().getSimState(i) == TelephonyManager.SIM_STATE_READY) {
                return i;
            }
        }
        return -1;
    }

    public String getSubscriberId(int subscription) {
        // The delegate is used only for multi-SIM with an explicit subscription; MSIM_DEFAULT or
        // single-SIM goes to the default.
        return (isMultiSim() && subscription != MSIM_DEFAULT)? (mDelegate.getSubscriberId(subscription)) : mDefault.getSubscriberId(subscription);
    }

    @Override
    public int getSimState(int slotId) {
        return mDelegate == null? mDefault.getSimState(slotId) :mDelegate.getSimState(slotId);
    }

    @Override
    public String getSimSerialNumber(int subscription) {
        // On single-SIM the caller's subscription is replaced by MSIM_DEFAULT, which the default
        // clamps to slot 0.
        return !isMultiSim()? (mDefault.getSimSerialNumber(MSIM_DEFAULT)) : mDelegate.getSimSerialNumber(subscription);
    }

    @Override
    public boolean sendTextMessage(String destinationAddress,
                                   String scAddress,
                                   String text,
                                   PendingIntent sentIntent,
                                   PendingIntent deliveryIntent,
                                   int subscription) {
        // From Lollipop on the delegate is tried for any subscription; below it, MSIM_DEFAULT
        // skips the delegate. Either way the default gets a try when the delegate is absent or
        // returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mDelegate != null && mDelegate.sendTextMessage(destinationAddress, scAddress,
                    text, sentIntent, deliveryIntent, subscription)) {
                return true;
            } else {
                return mDefault.sendTextMessage(destinationAddress, scAddress,
                        text, sentIntent, deliveryIntent, subscription);
            }
        } else {
            if (mDelegate != null && subscription != MSIM_DEFAULT && mDelegate
                    .sendTextMessage(destinationAddress,
                                     scAddress,
                                     text,
                                     sentIntent,
                                     deliveryIntent,
                                     subscription)) {
                return true;
            } else {
                return mDefault
                        .sendTextMessage(destinationAddress,
                                         scAddress,
                                         text,
                                         sentIntent,
                                         deliveryIntent,
                                         subscription);
            }
        }
    }

    @Override
    public int getDataSim() {
        // Without a delegate this is -1 and the default's reflective lookup is not used.
        return mDelegate == null ? -1 : mDelegate.getDataSim();
    }

    @Override
    public int getSmsSubscription(Intent intent) {
        return mDelegate == null ? -1 : mDelegate.getSmsSubscription(intent);
    }

    @Override
    public int getCallSubscription(Intent intent) {
        return mDelegate == null ? -1 : mDelegate.getCallSubscription(intent);
    }

    @Override
    public String getCallSysId(int slotid) {
        return mDelegate == null ? mDefault.getCallSysId(slotid) : mDelegate.getCallSysId(slotid);
    }

    @Override
    public int getSmsSysId(int subscription) {
        return mDelegate == null ? mDefault.getSmsSysId(subscription) : mDelegate.getSmsSysId(subscription);
    }

    @Override
    public int getCallIdFromSys(String subscription) {
        return mDelegate == null ? mDefault.getCallIdFromSys(subscription) :
                mDelegate.getCallIdFromSys(subscription);
    }

    @Override
    public int getSmsIdFromSys(int id) {
        return mDelegate == null ? mDefault.getSmsIdFromSys(id) : mDelegate.getSmsIdFromSys(id);
    }

    @Override
    public String getCallSubIdColumn() {
        // One specific Build.PRODUCT value yields null; otherwise the column comes from the
        // default or, on multi-SIM, the delegate.
        return "P635T32".equals(Build.PRODUCT) ? null : !isMultiSim() ? mDefault
                .getCallSubIdColumn() : mDelegate.getCallSubIdColumn();
    }

    @Override
    public String getSmsSubIdColumn() {
        return !isMultiSim() ? mDefault.getSmsSubIdColumn() : mDelegate.getSmsSubIdColumn();
    }

    @Override
    public boolean extendedCallBroadcast() {
        return !isMultiSim() ? mDefault.extendedCallBroadcast() : mDelegate.extendedCallBroadcast();
    }

    public String getSubscriptionId(int slot) {
        return mDelegate == null ? mDefault.getSubscriptionId(slot) : mDelegate.getSubscriptionId(slot);
    }
    @Override
    public int getCalllogColumnDefaultValue() {
        return mDelegate == null ? mDefault.getCalllogColumnDefaultValue() : mDelegate.getCalllogColumnDefaultValue();
    }

    @Override
    public int getSmsColumnDefaultValue() {
        return mDelegate == null ? mDefault.getSmsColumnDefaultValue() : mDelegate.getSmsColumnDefaultValue();
    }

    @Override
    public boolean isQCQrdVersion() {
        return mDelegate == null ? mDefault.isQCQrdVersion() : mDelegate.isQCQrdVersion();
    }

    @Override
    public String getSimOperator(int subscription) {
        return mDelegate == null? mDefault.getSimOperator(subscription) : mDelegate.getSimOperator(subscription);
    }

    @Override
    public int getSysSimId(int simId) {
        return mDelegate == null? mDefault.getSysSimId(simId) : mDelegate.getSysSimId(simId);
    }
}
