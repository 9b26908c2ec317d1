// Stand-in for the device's fingerprint unlock callback interface (com.talletia.fingerprints).
package com.android.fingerprints.keyguard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IFingerprintUnlockCallback extends IInterface {

    void unlock(int userId) throws RemoteException;

    void pokeWakelock(int millis) throws RemoteException;

    void cancel() throws RemoteException;

    void exposeFallback() throws RemoteException;

    void reportFailedAttempt() throws RemoteException;

    /**
     * Lacks onTransact, so remote calls never reach these methods, unlike an AIDL-generated Stub.
     */
    abstract class Stub extends Binder implements IFingerprintUnlockCallback {
        private static final String DESCRIPTOR = "com.android.fingerprints.keyguard.IFingerprintUnlockCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
