/*
 * Defines a Binder interface with two argument-less one-way commands, help_1 and help_2, sent as
 * transaction codes 1 and 2. Proxy writes only the interface token and fires the transaction. Stub
 * checks the token and calls the matching method on its implementation. onTransact records the
 * outcome in one flag and returns once at the end, passing unknown codes to Binder.onTransact.
 */
package com.talletia.heartyservice.main;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IZTEHelpService extends IInterface {
    public void help_1() throws RemoteException;

    public void help_2() throws RemoteException;

    public abstract static class Stub extends Binder implements IZTEHelpService {
        static final int TRANSACTION_help_1 = 1;
        static final int TRANSACTION_help_2 = 2;

        private static final String DESCRIPTOR = "com.talletia.heartyservice.main.IZTEHelpService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IZTEHelpService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IZTEHelpService) {
                return (IZTEHelpService) iin;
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
            // Starts as true, so every case handled here reports success. Only the default branch
            // can make it false, when Binder.onTransact does not recognise the code.
            boolean handled = true;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // The descriptor query is the only case that writes to reply; both commands
                    // are sent one-way with no reply Parcel.
                    reply.writeString(DESCRIPTOR);
                    break;
                }
                case TRANSACTION_help_1: {
                    // Rejects a transaction whose token is not this descriptor before help_1 runs.
                    data.enforceInterface(DESCRIPTOR);
                    this.help_1();
                    break;
                }
                case TRANSACTION_help_2: {
                    data.enforceInterface(DESCRIPTOR);
                    this.help_2();
                    break;
                }
                default: {
                    handled = super.onTransact(code, data, reply, flags);
                    break;
                }
            }
            return handled;
        }

        private static class Proxy implements IZTEHelpService {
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
            public void help_1() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    // The token is the only payload, and Stub's enforceInterface reads it back.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Returns at once, so the caller learns nothing about whether help_1 ran or
                    // failed on the remote side.
                    mRemote.transact(TRANSACTION_help_1, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void help_2() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_help_2, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
