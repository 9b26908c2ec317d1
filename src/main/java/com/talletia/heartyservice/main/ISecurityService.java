/*
 * Defines a Binder interface for adding and removing ISecurityCallBack listeners on a remote
 * service. Proxy sends each callback's binder under transaction code 1 for register and code 2 for
 * unregister. Stub turns the binder back into an ISecurityCallBack and dispatches it to the
 * matching method. Both calls are one-way, so a client cannot learn when, or whether, a
 * registration has taken effect. Binder does deliver one-way calls to the same object in the order
 * they were sent, so an unregister always follows the register sent before it.
 */
package com.talletia.heartyservice.main;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISecurityService extends IInterface {
    public void registerCallBack(ISecurityCallBack cb) throws RemoteException;

    public void unregisterCallBack(ISecurityCallBack cb)
            throws RemoteException;

    public abstract static class Stub extends Binder implements
            ISecurityService {
        /**
         * Codes 1 and 2 must stay identical in Stub and Proxy; any other code is passed to
         * Binder.onTransact.
         */
        static final int TRANSACTION_registerCallBack = 1;
        static final int TRANSACTION_unregisterCallBack = 2;

        private static final String DESCRIPTOR = "com.talletia.heartyservice.main.ISecurityService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISecurityService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISecurityService) {
                return (ISecurityService) iin;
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
                case TRANSACTION_registerCallBack:
                    data.enforceInterface(DESCRIPTOR);
                    // asInterface builds a new Proxy for each remote binder it is given. The cb
                    // passed to registerCallBack and the cb later passed to unregisterCallBack are
                    // therefore different objects, so an implementation that pairs them should
                    // compare cb.asBinder() instead. A null binder arrives as a null cb.
                    ISecurityCallBack cb = ISecurityCallBack.Stub
                            .asInterface(data.readStrongBinder());
                    this.registerCallBack(cb);
                    return true;
                case TRANSACTION_unregisterCallBack:
                    data.enforceInterface(DESCRIPTOR);
                    ISecurityCallBack cbU = ISecurityCallBack.Stub
                            .asInterface(data.readStrongBinder());
                    this.unregisterCallBack(cbU);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISecurityService {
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
            public void registerCallBack(ISecurityCallBack cb)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Null is allowed and is sent as a null binder.
                    data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_registerCallBack, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallBack(ISecurityCallBack cb)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
                    // Uses the same one-way flag as registerCallBack, so this returns before the
                    // service has removed the listener.
                    mRemote.transact(TRANSACTION_unregisterCallBack, data,
                            null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
