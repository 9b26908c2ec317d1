/*
 * Defines a binder interface with one call that switches SMS interception on or off across
 * processes. Stub is extended on the serving side and turns incoming transactions into
 * enableInterceptSMS calls. Proxy runs on the calling side and packs each call into a parcel sent
 * through the remote binder. Both sides share DESCRIPTOR and the transaction code, so these must
 * be identical on each end.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IInterceptSettingService extends IInterface {
    void enableInterceptSMS(boolean enabled) throws RemoteException;

    public static abstract class Stub extends Binder implements
            IInterceptSettingService {

        private static final String DESCRIPTOR = "com.talletia.heartyservice.intercept.Tencent.IInterceptSettingService";

        /**
         * This is the only call code, so a client and a server built separately must agree on this
         * value.
         */
        static final int TRANSACTION_enableInterceptSMS = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the Stub itself when the binder lives in this process, so calls skip parceling.
         * Otherwise it wraps the binder in a Proxy. A null binder gives null.
         */
        public static IInterceptSettingService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IInterceptSettingService))) {
                return ((IInterceptSettingService) iin);
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {

            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_enableInterceptSMS: {
                // Checks the token written by writeInterfaceToken in the Proxy and throws if the
                // parcel came from another interface. Any nonzero int reads as true.
                data.enforceInterface(DESCRIPTOR);
                enableInterceptSMS(0 != data.readInt());
                reply.writeNoException();
                return true;
            }

            default:
                break;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IInterceptSettingService {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void enableInterceptSMS(boolean enabled)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Booleans travel as 1 or 0, matching the nonzero test in onTransact.
                    data.writeInt(enabled ? 1 : 0);
                    mRemote.transact(TRANSACTION_enableInterceptSMS, data,
                            reply, 0);
                    // Rethrows here any exception the server side recorded in the reply, the
                    // counterpart of writeNoException.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }

}
