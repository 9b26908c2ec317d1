/*
 * Defines the binder calls this app makes on the sell service: register or unregister an
 * ISellListener, then ask for products, a purchase or the order history. Proxy writes each call's
 * arguments, blocks in transact and reads back an exception marker and, for fetchProducts and
 * buyTraffic, a boolean; Stub reverses this on the service side. The products, trade number and
 * history themselves arrive later through the listener, so registering comes before the requests.
 */
package com.opera.max.sdk.traffic_sell;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The other app's data-plan sell service (AIDL interface). Requests return at once; their results
 * come back through the registered ISellListener.
 */
public interface ITrafficSellService extends IInterface {

    public static abstract class Stub extends Binder implements ITrafficSellService {
        private static final String DESCRIPTOR = "com.opera.max.sdk.traffic_sell.ITrafficSellService";

        /**
         * Transaction codes in declaration order; the peer must use the same numbering.
         */
        static final int TRANSACTION_registerSellListener = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_unregisterSellListener = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_fetchProducts = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_buyTraffic = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_fetchHistory = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ITrafficSellService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ITrafficSellService) {
                return (ITrafficSellService) iin;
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
            case TRANSACTION_registerSellListener: {
                data.enforceInterface(DESCRIPTOR);
                // The binder read from the parcel becomes an ISellListener via asInterface: a
                // Proxy for a remote listener, the local object otherwise, or null if null was
                // sent.
                this.registerSellListener(ISellListener.Stub.asInterface(data.readStrongBinder()));
                // writeNoException puts the success marker that Proxy's readException expects
                // before any result.
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unregisterSellListener: {
                data.enforceInterface(DESCRIPTOR);
                this.unregisterSellListener(ISellListener.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_fetchProducts: {
                data.enforceInterface(DESCRIPTOR);
                boolean result = this.fetchProducts(data.readString());
                reply.writeNoException();
                // Booleans travel as an int, 1 for true and 0 for false.
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case TRANSACTION_buyTraffic: {
                data.enforceInterface(DESCRIPTOR);
                // Read order must equal the write order in Proxy.buyTraffic: phone, pay type, flow
                // type, period, amount; swapping two strings would mix them up silently.
                String phone = data.readString();
                String payType = data.readString();
                int flowType = data.readInt();
                String flowPeriod = data.readString();
                double flowNum = data.readDouble();
                boolean result = this.buyTraffic(phone, payType, flowType, flowPeriod, flowNum);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case TRANSACTION_fetchHistory: {
                data.enforceInterface(DESCRIPTOR);
                this.fetchHistory();
                reply.writeNoException();
                return true;
            }
            }
            // Unmatched codes fall to Binder, which returns false for codes it does not know.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ITrafficSellService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Shared by register and unregister, which differ only in the code; a null listener is
             * sent as a null binder, which the stub turns back into null.
             */
            private void callWithListener(int code, ISellListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Flags 0 makes this call synchronous: the thread waits until the service's
                    // onTransact has written the reply.
                    mRemote.transact(code, _data, _reply, 0);
                    // Rethrows here an exception the service's stub wrote into the reply in place
                    // of the success marker.
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool in finally, also when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerSellListener(ISellListener listener) throws RemoteException {
                callWithListener(TRANSACTION_registerSellListener, listener);
            }

            @Override
            public void unregisterSellListener(ISellListener listener) throws RemoteException {
                callWithListener(TRANSACTION_unregisterSellListener, listener);
            }

            @Override
            public boolean fetchProducts(String phone) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(phone);
                    mRemote.transact(TRANSACTION_fetchProducts, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int reads as true.
                    return 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean buyTraffic(String phone, String pay_type, int flowType, String flowPeriod, double flowNum)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(phone);
                    _data.writeString(pay_type);
                    _data.writeInt(flowType);
                    _data.writeString(flowPeriod);
                    _data.writeDouble(flowNum);
                    mRemote.transact(TRANSACTION_buyTraffic, _data, _reply, 0);
                    _reply.readException();
                    return 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void fetchHistory() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_fetchHistory, _data, _reply, 0);
                    // No result follows the marker; the history is delivered through
                    // onFetchHistory of the registered listener.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public void registerSellListener(ISellListener listener) throws RemoteException;

    public void unregisterSellListener(ISellListener listener) throws RemoteException;

    public boolean fetchProducts(String phone) throws RemoteException;

    public boolean buyTraffic(String phone, String pay_type, int flowType, String flowPeriod, double flowNum)
            throws RemoteException;

    public void fetchHistory() throws RemoteException;
}
