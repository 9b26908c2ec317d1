/*
 * Watches for fingerprint matches for the privacy module and passes the outcome to one registered
 * FingerprintCallBack. Below API level 23 it registers a binder callback stub on an unlock
 * interface taken from PrivacyModel, with monitorDoing preventing a second registration. From 23
 * up it calls FingerprintManager.authenticate with itself as the AuthenticationCallback and a new
 * CancellationSignal. Both paths lead to handleFingerSuccess and handleFingerFailure, which count
 * failures and notify the caller; a success also stops the monitor. Callers pair
 * startFingerPrintMonitor with stopFingerPrintMonitor, which clears the callback and resets the
 * failure count.
 */
package com.talletia.heartyservice.privacy;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.RemoteException;
import android.util.Log;

import com.android.fingerprints.keyguard.IFingerprintUnlockCallback;
import com.android.fingerprints.keyguard.IFingerprintUnlockInterface;
import com.talletia.heartyservice.main.HeartyServiceApp;

/**
 * Privacy Module Memo<br>
 * className: PrivacyFingerprintManager<br>
 * description: 指纹服务类<br>
 */
public class PrivacyFingerprintManager extends FingerprintManager.AuthenticationCallback {

    private static final String TAG = "PrivacyCommTag";
    /**
     * Created on first use by the synchronized getInstance, so concurrent first calls still get
     * one shared instance.
     */
    private static PrivacyFingerprintManager fingerprintMangager = null;
    private IFingerprintUnlockInterface fingerprintUnlockInterface;
    private FingerprintCallBack mFingerprintCallBack;
    /**
     * Counts failed attempts; it rises only while a callback is set and is reset to 0 on a fresh
     * registration and on stop.
     */
    private int mFingerPrintErrorTime = 0;
    /**
     * Used only on the pre-23 path: it is true from a successful registerCallback until
     * unregisterCallback.
     */
    private boolean monitorDoing = false;

    private FingerprintManager mFingerprintManager;
    private android.os.CancellationSignal mCancelSignal;

    public static synchronized PrivacyFingerprintManager getInstance() {
        if (fingerprintMangager == null) {
            fingerprintMangager = new PrivacyFingerprintManager();
        }
        return fingerprintMangager;
    }

    /**
     * Returns true when monitoring starts or is already running. It returns false when the enable
     * check for requestFingerPrintType fails, when the unlock interface is null, or when
     * registration throws RemoteException. The callback field is replaced before any check, so
     * even a false return leaves the new callback set.
     */
    public boolean startFingerPrintMonitor(FingerprintCallBack callback, int requestFingerPrintType) {
        mFingerprintCallBack = callback;
        if (Build.VERSION.SDK_INT < 23) {
            if (PrivacyFacade.getFingerPrintMonitorEnable(requestFingerPrintType)) {
                fingerprintUnlockInterface = PrivacyModel.getInstance().getIFingerprintUnlockInterface();
                try {
                    Log.d(TAG, "startFingerPrintMonitor fingerprintUnlockInterface=" + fingerprintUnlockInterface
                            + " monitorDoing=" + monitorDoing);
                    // When monitoring is already running, it is not registered again, but later
                    // events go to the callback just stored.
                    if (!monitorDoing) {
                        if (fingerprintUnlockInterface != null) {
                            Log.e(TAG, "startFingerPrintMonitor registerCallback ");
                            fingerprintUnlockInterface.registerCallback(fingerprintUnlockCallback);
                            monitorDoing = true;
                            mFingerPrintErrorTime = 0;
                            Log.d(TAG, "startFingerPrintMonitor ------ ");
                            return true;
                        }
                    } else {
                        return true;
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, "startFingerPrintMonitor exception" ,e);
                    e.printStackTrace();
                }
            }
        } else if (PrivacyFacade.getFingerPrintMonitorEnable23(requestFingerPrintType)) {
            if (mFingerprintManager == null) {
                // Looked up once from the application context and reused by later starts.
                mFingerprintManager = (FingerprintManager)HeartyServiceApp.getDefault().getSystemService(Context.FINGERPRINT_SERVICE);
            }
            // A new signal is made on each start, so the field refers only to the newest session,
            // which is the one stopFingerPrintMonitor cancels.
            mCancelSignal = new CancellationSignal();
            // Passes no crypto object and flags 0. Results arrive through the onAuthentication
            // overrides below.
            mFingerprintManager.authenticate(null, mCancelSignal, 0, this, null);
            Log.d(TAG, "start fingerprint service  version > 23 callback=");
            return true;
        }
        return false;
    }

    public void stopFingerPrintMonitor() {
        if (Build.VERSION.SDK_INT < 23) {
            try {
                Log.d(TAG, "fingerprintUnlockInterface=" + fingerprintUnlockInterface +
                        " monitorDoing=false");
                // When nothing is registered, the callback and failure count are left as they are
                // on this path.
                if (fingerprintUnlockInterface != null && monitorDoing) {
                    Log.d(TAG, "stopFingerPrintMonitor unregisterCallback ");
                    fingerprintUnlockInterface.unregisterCallback(fingerprintUnlockCallback);
                    mFingerPrintErrorTime = 0;
                    monitorDoing = false;
                    mFingerprintCallBack = null;
                    Log.d(TAG, "stopFingerPrintMonitor ------ ");
                }
            } catch (RemoteException e) {
                Log.e(TAG, "stopFingerPrintMonitor exception" ,e);
            } catch (Exception e) {
                Log.e(TAG, "stopFingerPrintMonitor exception" ,e);
            }
        } else {
            if (mCancelSignal != null) {
                mCancelSignal.cancel();
                // Nulling the field makes a second stop skip the cancel.
                mCancelSignal = null;
            }
            Log.d(TAG, "stop fingerprint service version > 23");
            mFingerprintCallBack = null;
            mFingerPrintErrorTime = 0;
        }
    }

    /**
     * Binder stub handed to the unlock interface. Only unlock and reportFailedAttempt act; the
     * other events are ignored.
     */
    private final IFingerprintUnlockCallback.Stub fingerprintUnlockCallback =
            new IFingerprintUnlockCallback.Stub() {

        @Override
        public void unlock(int userId) throws RemoteException {
            handleFingerSuccess();
        }

        @Override
        public void exposeFallback() throws RemoteException {
        }

        @Override
        public void cancel() throws RemoteException {
        }

        @Override
        public void reportFailedAttempt() throws RemoteException {
            handleFingerFailure();
        }

        @Override
        public void pokeWakelock(int millis) throws RemoteException {
        }
    };

    public int getErrorTimes() {
        return mFingerPrintErrorTime;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        // Errors are only logged. The caller is not notified and the failure count does not
        // change.
        super.onAuthenticationError(errorCode, errString);
        Log.d(TAG, "onAuthenticationError version > 23 errorCode=" + errorCode + " errString=" + errString);
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        super.onAuthenticationHelp(helpCode, helpString);
        Log.d(TAG, "onAuthenticationHelp version > 23 helpCode=" + helpCode + " helpString=" + helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        Log.d(TAG, "onAuthenticationSucceeded version > 23");
        handleFingerSuccess();
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        handleFingerFailure();
    }

    /**
     * The caller is notified first, then the monitor is stopped, which clears the callback and
     * resets the count. With no callback set, nothing happens and monitoring continues.
     */
    private void handleFingerSuccess() {
        if (mFingerprintCallBack != null) {
            mFingerprintCallBack.unlock();//指纹验证成功
            stopFingerPrintMonitor();
        }
    }

    private void handleFingerFailure() {
        Log.e(TAG, "reportFailedAttempt. mFingerPrintErrorTime = "+mFingerPrintErrorTime);
        if (mFingerprintCallBack != null) {
            Log.e(TAG, "reportFailedAttempt. to reportFailedAttempt : "+ "mFingerPrintErrorTime = "+mFingerPrintErrorTime);
            // The count rises before the caller is told. After three failed attempts since start,
            // a getErrorTimes call made inside the third reportFailedAttempt returns 3.
            mFingerPrintErrorTime ++ ;
            mFingerprintCallBack.reportFailedAttempt();
        }
    }

    /**
     * Package-private contract through which callers receive a match or a single failed attempt.
     */
    interface FingerprintCallBack {
        void unlock();
        void reportFailedAttempt();
    }

}
