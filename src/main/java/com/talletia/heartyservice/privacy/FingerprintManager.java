/*
 * Relays fingerprint events from a remote keyguard interface to one in-process listener, through a
 * lazily created shared instance. startFingerPrintMonitor stores the listener and, if PrivacyUtil
 * enables monitoring for the request type, registers the binder stub with the interface from
 * PrivacyModel and sets monitorDoing. A successful unlock is forwarded and then ends monitoring
 * via stopFingerPrintMonitor. That method unregisters, clears the listener and resets the failure
 * counter that getErrorTimes reports.
 */
package com.talletia.heartyservice.privacy;

import android.os.RemoteException;
import android.util.Log;

import com.android.fingerprints.keyguard.IFingerprintUnlockCallback;
import com.android.fingerprints.keyguard.IFingerprintUnlockInterface;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;

public class FingerprintManager {
    private static final String TAG = "FingerprintManager";
    private static FingerprintManager fingerprintMangager;
    /**
     * Read from the binder stub's methods, so each of them copies it to a local before use.
     */
    private volatile FingerprintCallBack mFingerprintCallBack;
    IFingerprintUnlockInterface fingerprintUnlockInterface;
    /**
     * Failed attempts since the last successful registration; both registering and stopping reset
     * it to 0.
     */
    private int mFingerPrintErrorTime = 0;
    /**
     * True only while the stub is registered, so stop never unregisters twice and start never
     * registers twice.
     */
    private boolean monitorDoing = false;

    interface FingerprintCallBack {
        void unlock();

        void reportFailedAttempt();
    }

    public static FingerprintManager getInstance() {
        if (fingerprintMangager == null) {
            fingerprintMangager = new FingerprintManager();
        }
        return fingerprintMangager;
    }

    public void setFingerprintCallBack(FingerprintCallBack callBack) {
        this.mFingerprintCallBack = callBack;
    }

    public boolean startFingerPrintMonitor(FingerprintCallBack callBack, int requestFingerPrintType) {
        this.mFingerprintCallBack = callBack;
        boolean enable = false;
        // When disabled, the listener above stays stored but nothing is registered and the method
        // returns false.
        enable = PrivacyUtil.getFingerPrintMonitorEnable(requestFingerPrintType);
        if (enable) {
            fingerprintUnlockInterface = PrivacyModel.getInstance().getIFingerprintUnlockInterface();
            try {
                LogUtil.i(TAG, "startFingerPrintMonitor fingerprintUnlockInterface=" + fingerprintUnlockInterface + " monitorDoing=" + false);
                // An existing registration is torn down first; stopping nulls the listener, hence
                // the reassignment after it.
                if (monitorDoing) {
                    stopFingerPrintMonitor();
                    monitorDoing = false;
                    // stopping clears the callback, so set the new one again
                    this.mFingerprintCallBack = callBack;
                }
                if (fingerprintUnlockInterface != null && !monitorDoing) {
                    LogUtil.e(TAG, "startFingerPrintMonitor registerCallback ");
                    fingerprintUnlockInterface.registerCallback(fingerprintUnlockCallback);
                    monitorDoing = true;
                    mFingerPrintErrorTime = 0;
                    LogUtil.e(TAG, "startFingerPrintMonitor ------ ");
                    return true;
                }
                // Reached when PrivacyModel supplied no interface; monitorDoing stays false.
                return false;
            } catch (RemoteException e) {
                LogUtil.e(TAG, "startFingerPrintMonitor exception", e);
                e.printStackTrace();
            }
        }

        return false;
    }

    public void stopFingerPrintMonitor() {
        try {
            Log.i(TAG, "fingerprintUnlockInterface=" + fingerprintUnlockInterface + " monitorDoing=" + false);
            if (fingerprintUnlockInterface != null && monitorDoing) {
                LogUtil.e(TAG, "stopFingerPrintMonitor unregisterCallback ");
                fingerprintUnlockInterface.unregisterCallback(fingerprintUnlockCallback);
                mFingerPrintErrorTime = 0;
                monitorDoing = false;
                this.mFingerprintCallBack = null;
                LogUtil.e(TAG, "stopFingerPrintMonitor ------ ");
            }

        } catch (RemoteException e) {
            LogUtil.e(TAG, "startFingerPrintMonitor exception", e);
            e.printStackTrace();
        }
    }

    /**
     * One stub instance is used for both register and unregister so the remote side can match
     * them.
     */
    private final IFingerprintUnlockCallback.Stub fingerprintUnlockCallback = new IFingerprintUnlockCallback.Stub() {
        @Override
        public void unlock(int userId) throws RemoteException {
            // The local copy keeps a concurrent stop, which nulls the field, from causing a null
            // dereference between check and call.
            FingerprintCallBack callBack = mFingerprintCallBack;
            if (callBack != null) {
                callBack.unlock();
                // Unregisters after the first unlock, so each start delivers at most one unlock.
                stopFingerPrintMonitor();
            }
        }

        @Override
        public void pokeWakelock(int millis) throws RemoteException {

        }

        @Override
        public void cancel() throws RemoteException {

        }

        @Override
        public void exposeFallback() throws RemoteException {
        }

        @Override
        public void reportFailedAttempt() throws RemoteException {
            Log.e(TAG, "reportFailedAttempt. mFingerPrintErrorTime = " + mFingerPrintErrorTime);
            // Incremented before notifying, so a listener reading getErrorTimes on the third
            // failure sees 3.
            mFingerPrintErrorTime++;
            FingerprintCallBack callBack = mFingerprintCallBack;
            if (callBack != null) {
                callBack.reportFailedAttempt();
            }
        }
    };

    public int getErrorTimes() {
        return mFingerPrintErrorTime;
    }

}
