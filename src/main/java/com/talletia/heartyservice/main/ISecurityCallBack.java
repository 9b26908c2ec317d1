/*
 * Defines a one-way Binder callback that reports a task's progress as two ints: a task id and a
 * percent. Stub unpacks transaction 1 into onStateChange on the receiving side. Proxy, returned by
 * asInterface for a remote binder, packs the same two ints in the same order. Only the descriptor
 * query writes a reply; onStateChange sends none.
 */
package com.talletia.heartyservice.main;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISecurityCallBack extends IInterface {
    public void onStateChange(int taskId, int percent) throws RemoteException;

    public abstract static class Stub extends Binder implements
            ISecurityCallBack {
        static final int TRANSACTION_onStateChange = 1;

        private static final String DESCRIPTOR = "com.talletia.heartyservice.main.ISecurityCallBack";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISecurityCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface finds the Stub when the callback was created in this process, so
            // progress reports skip parceling. A remote binder is wrapped in a fresh Proxy on
            // every call.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISecurityCallBack) {
                return (ISecurityCallBack) iin;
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
                case TRANSACTION_onStateChange:
                    data.enforceInterface(DESCRIPTOR);
                    int taskId = data.readInt();
                    // taskId must be read before percent to match the write order in
                    // Proxy.onStateChange. Swapping the order on either side silently exchanges
                    // the two values.
                    int percent = data.readInt();
                    this.onStateChange(taskId, percent);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISecurityCallBack {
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
            public void onStateChange(int taskId, int percent)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(taskId);
                    data.writeInt(percent);
                    // One-way: a slow receiver does not block the sender, and a failure inside the
                    // receiver's onStateChange is not reported back.
                    mRemote.transact(TRANSACTION_onStateChange, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
