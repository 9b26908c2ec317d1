/*
 * Defines a Binder interface through which a client asks for the APK at a path to be installed and
 * passes an IHSCallBack to receive the outcome. Proxy writes the path and then the callback's
 * binder; Stub reads them back in the same order and calls installApk. Calls are one-way, so
 * installApk returns to the client before any install work is done, and a result can only come
 * back through the callback.
 */
package com.talletia.heartyservice.main;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHSService extends IInterface {
    public void installApk(String apkPath, IHSCallBack cb) throws RemoteException;

    public abstract static class Stub extends Binder implements IHSService {
        static final int TRANSACTION_installApk = 1;

        private static final String DESCRIPTOR = "com.talletia.heartyservice.main.IHSService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHSService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IHSService) {
                return (IHSService) iin;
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
                case TRANSACTION_installApk:
                    data.enforceInterface(DESCRIPTOR);
                    String apkPath = data.readString();
                    // A null callback is sent as a null binder, and asInterface turns it back into
                    // null, so installApk implementations must accept a null cb. A non-null
                    // callback arrives as a Proxy whose installResult sends a transaction back to
                    // the client's process.
                    IHSCallBack cb = IHSCallBack.Stub.asInterface(data
                            .readStrongBinder());
                    this.installApk(apkPath, cb);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IHSService {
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
            public void installApk(String apkPath, IHSCallBack cb)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(apkPath);
                    // Sends the callback's own binder so the service can call back into this
                    // process.
                    data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_installApk, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
