// Stand-in for the device's fingerprint unlock service interface (com.talletia.fingerprints); local binders only.
package com.android.fingerprints.keyguard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IFingerprintUnlockInterface extends IInterface {

    void registerCallback(IFingerprintUnlockCallback callback) throws RemoteException;

    void unregisterCallback(IFingerprintUnlockCallback callback) throws RemoteException;

    /**
     * Lacks onTransact and a Proxy, so it works only in-process, unlike an AIDL-generated Stub,
     * which serves and reaches remote binders.
     */
    abstract class Stub extends Binder implements IFingerprintUnlockInterface {
        private static final String DESCRIPTOR = "com.android.fingerprints.keyguard.IFingerprintUnlockInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service's interface when it lives in this process; null otherwise. */
        public static IFingerprintUnlockInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IFingerprintUnlockInterface ? (IFingerprintUnlockInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
