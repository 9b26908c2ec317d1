/*
 * Defines the callbacks through which the sell service reports product lists, purchase results and
 * order history back to this app across a binder. Stub receives transactions, checks the interface
 * token and unpacks the arguments into the abstract methods; Proxy packs the same arguments in the
 * same order on the calling side. asInterface picks between them, so callers work with the
 * interface and not with the parcel layout.
 */
package com.opera.max.sdk.traffic_sell;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callbacks of the sell service (AIDL interface). The calls are one-way: the service does not wait
 * for the app.
 */
public interface ISellListener extends IInterface {

    public static abstract class Stub extends Binder implements ISellListener {
        private static final String DESCRIPTOR = "com.opera.max.sdk.traffic_sell.ISellListener";

        /**
         * Codes follow declaration order from FIRST_CALL_TRANSACTION; both processes must agree on
         * them, so reordering or inserting a method breaks calls from a peer built with the old
         * order.
         */
        static final int TRANSACTION_onFetchProducts = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onBuy = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onFetchHistory = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registering with attachInterface lets queryLocalInterface find this object when
            // caller and receiver share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder from this process returns the stub itself, so calls
         * skip parceling; any other is wrapped in a Proxy.
         */
        public static ISellListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISellListener) {
                return (ISellListener) iin;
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
            case TRANSACTION_onFetchProducts: {
                // Throws SecurityException when the caller's token is not DESCRIPTOR, rejecting
                // transactions meant for another interface.
                data.enforceInterface(DESCRIPTOR);
                int errCode = data.readInt();
                // A leading int 0 means null and anything else that a ProductList follows, the
                // same marker Proxy.onFetchProducts writes.
                ProductList list = (0 != data.readInt()) ? ProductList.CREATOR.createFromParcel(data) : null;
                this.onFetchProducts(errCode, list);
                return true;
            }
            case TRANSACTION_onBuy: {
                data.enforceInterface(DESCRIPTOR);
                int errCode = data.readInt();
                String tradeNo = data.readString();
                this.onBuy(errCode, tradeNo);
                return true;
            }
            case TRANSACTION_onFetchHistory: {
                data.enforceInterface(DESCRIPTOR);
                int errCode = data.readInt();
                HistoryOrderList list = (0 != data.readInt()) ? HistoryOrderList.CREATOR.createFromParcel(data) : null;
                this.onFetchHistory(errCode, list);
                return true;
            }
            }
            // Unknown codes go to Binder, which handles the system-defined ones and returns false
            // otherwise.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISellListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onFetchProducts(int err_code, ProductList product_list) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(err_code);
                    if (product_list != null) {
                        _data.writeInt(1);
                        product_list.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY with a null reply makes transact return without waiting, so an
                    // exception in the receiver's method never reaches this caller.
                    mRemote.transact(TRANSACTION_onFetchProducts, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    _data.recycle();
                }
            }

            @Override
            public void onBuy(int err_code, String trade_no) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(err_code);
                    // writeString accepts null, and the stub reads it back as null.
                    _data.writeString(trade_no);
                    mRemote.transact(TRANSACTION_onBuy, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onFetchHistory(int err_code, HistoryOrderList history_order_list) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(err_code);
                    if (history_order_list != null) {
                        _data.writeInt(1);
                        history_order_list.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onFetchHistory, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    public void onFetchProducts(int err_code, ProductList product_list) throws RemoteException;

    public void onBuy(int err_code, String trade_no) throws RemoteException;

    public void onFetchHistory(int err_code, HistoryOrderList history_order_list) throws RemoteException;
}
