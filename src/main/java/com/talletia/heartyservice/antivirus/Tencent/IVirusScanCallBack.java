/*
 * A binder interface with one call, onScanFinish. The receiving side extends Stub. asInterface
 * gives a caller in the same process the object itself and any other caller a Proxy. The Proxy
 * writes the interface token, a presence flag and the parcelled result. The Stub's onTransact
 * reads them back in the same order and then calls onScanFinish. The proxy waits for the reply
 * before returning.
 */
package com.talletia.heartyservice.antivirus.Tencent;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.talletia.heartyservice.common.datatype.VirusScanResult;

/**
 * Binder interface through which VirusScanService hands each finished scan request back to a
 * registered client.
 */
public interface IVirusScanCallBack extends IInterface {
    public void onScanFinish(VirusScanResult item) throws RemoteException;

    public abstract static class Stub extends Binder implements IVirusScanCallBack {
        /**
         * Both sides must use the same code. FIRST_CALL_TRANSACTION is the lowest code available
         * for user calls.
         */
        static final int TRANSACTION_onScanFinish = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * Must be identical on both sides, because enforceInterface rejects a parcel carrying a
         * different token.
         */
        private static final String DESCRIPTOR = "com.talletia.heartyservice.antivirus.Tencent.IVirusScanCallBack";

        public Stub() {
            // Registers this object under DESCRIPTOR, which lets queryLocalInterface find it when
            // the caller is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IVirusScanCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the call goes straight to the object, with no parcels.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IVirusScanCallBack) {
                return (IVirusScanCallBack) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers a request for the interface name with DESCRIPTOR.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onScanFinish:
                    data.enforceInterface(DESCRIPTOR);
                    // The leading int is a presence flag: 0 means the proxy sent null, and any
                    // other value means a parcelled result follows.
                    VirusScanResult item = data.readInt() != 0 ? VirusScanResult.CREATOR.createFromParcel(data) : null;
                    this.onScanFinish(item);
                    // Writes the no-exception header that the proxy's readException expects to
                    // find first in the reply.
                    reply.writeNoException();
                    return true;
            }
            // Codes not handled here fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IVirusScanCallBack {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onScanFinish(VirusScanResult item) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The flag is written before the parcel, matching the order in which the Stub
                    // reads them.
                    if (item != null) {
                        data.writeInt(1);
                        item.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags of 0 make this a two-way call: the thread blocks until the reply
                    // arrives. readException then rethrows any exception the other side wrote.
                    mRemote.transact(TRANSACTION_onScanFinish, data, reply, 0);
                    reply.readException();
                } finally {
                    // Parcels come from a pool, and recycling them in finally returns both even
                    // when the call throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
