/*
 * A binder interface with three calls: register a result callback, unregister it, and queue a
 * package scan. Stub turns incoming transactions into these calls and uses the callback
 * interface's asInterface to rebuild each callback from its binder. Proxy turns the calls into
 * transactions through one shared call helper. The codes run in order from FIRST_CALL_TRANSACTION,
 * so both sides must agree on the order of the three constants.
 */
package com.talletia.heartyservice.antivirus.Tencent;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.talletia.heartyservice.common.datatype.VirusScanResult;

/**
 * Binder interface of VirusScanService: clients register for results and queue packages to scan.
 */
public interface IVirusScanService extends IInterface {
    public void registerCallBack(IVirusScanCallBack cb) throws RemoteException;

    public void unregisterCallBack(IVirusScanCallBack cb) throws RemoteException;

    public void scanPackage(VirusScanResult item) throws RemoteException;

    public abstract static class Stub extends Binder implements IVirusScanService {
        /**
         * The codes are FIRST_CALL_TRANSACTION, +1 and +2; changing any of them breaks callers
         * that still send the old values.
         */
        static final int TRANSACTION_registerCallBack = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterCallBack = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_scanPackage = IBinder.FIRST_CALL_TRANSACTION + 2;

        /**
         * Every call case below checks this token with enforceInterface.
         */
        private static final String DESCRIPTOR = "com.talletia.heartyservice.antivirus.Tencent.IVirusScanService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVirusScanService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the object itself is returned; a binder from another process is
            // wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IVirusScanService) {
                return (IVirusScanService) iin;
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
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerCallBack:
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder can return null, and asInterface maps null to null, so the
                    // implementation may receive a null callback.
                    this.registerCallBack(IVirusScanCallBack.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterCallBack:
                    data.enforceInterface(DESCRIPTOR);
                    // For a remote caller, asInterface builds a new Proxy here, so this object is
                    // not the one that was registered. Only its binder is the same.
                    this.unregisterCallBack(IVirusScanCallBack.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_scanPackage:
                    data.enforceInterface(DESCRIPTOR);
                    // Same presence-flag layout as call writes for scanPackage.
                    VirusScanResult item = data.readInt() != 0 ? VirusScanResult.CREATOR.createFromParcel(data) : null;
                    this.scanPackage(item);
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IVirusScanService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * One helper serves all three calls. For scanPackage it sends the item behind a
             * presence flag. For the other two codes it sends the callback's binder, or null when
             * cb is null. Whichever argument the code doesn't use is ignored.
             */
            private void call(int code, IInterface cb, VirusScanResult item) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Must match what the Stub reads for each code: an int flag and then the
                    // result for scanPackage, and a strong binder for the other two.
                    if (code == TRANSACTION_scanPackage) {
                        if (item != null) {
                            data.writeInt(1);
                            item.writeToParcel(data, 0);
                        } else {
                            data.writeInt(0);
                        }
                    } else {
                        // Sends the binder rather than the object, so the service can later call
                        // back into this process through it.
                        data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    }
                    // A two-way call that blocks until the service replies. readException then
                    // rethrows any exception sent back.
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    // Returns both pooled parcels even when the transaction throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallBack(IVirusScanCallBack cb) throws RemoteException {
                call(TRANSACTION_registerCallBack, cb, null);
            }

            @Override
            public void unregisterCallBack(IVirusScanCallBack cb) throws RemoteException {
                call(TRANSACTION_unregisterCallBack, cb, null);
            }

            @Override
            public void scanPackage(VirusScanResult item) throws RemoteException {
                call(TRANSACTION_scanPackage, null, item);
            }
        }
    }
}
