/*
 * Defines a one-method Binder interface that reports an install status, as an int, back to a
 * caller. Stub is extended on the receiving side and unpacks incoming transactions into
 * installResult. Proxy wraps a remote IBinder and packs the same call into a Parcel. Both sides
 * must agree on the descriptor and on transaction code 1, and must write and read the argument in
 * the same order.
 */
package com.talletia.heartyservice.main;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHSCallBack extends IInterface {
    public void installResult(int status) throws RemoteException;

    public abstract static class Stub extends Binder implements IHSCallBack {
        static final int TRANSACTION_installResult = 1;

        private static final String DESCRIPTOR = "com.talletia.heartyservice.main.IHSCallBack";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the Stub itself when obj lives in this process, so calls stay plain Java calls
         * with no parceling. Otherwise it wraps obj in a new Proxy. A null binder gives null.
         */
        public static IHSCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IHSCallBack) {
                return (IHSCallBack) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_installResult:
                    // Throws SecurityException before any argument is read if the caller's token
                    // is not this descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    int status = data.readInt();
                    this.installResult(status);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IHSCallBack {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void installResult(int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(status);
                    // With FLAG_ONEWAY, transact returns without waiting for the remote side.
                    // There is therefore no reply Parcel, and an exception thrown by the
                    // receiver's installResult never reaches this caller.
                    mRemote.transact(TRANSACTION_installResult, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
