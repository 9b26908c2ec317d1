/*
 * Defines the Binder interface a client uses to drive the speed-up service. It can register or
 * unregister a callback and request lists of running processes, app cache, app files, system
 * garbage, app data and auto-run or background auto-run apps. It can act on them by closing
 * processes, clearing caches or files, and enabling or disabling auto-run entries. All nineteen
 * calls are one-way and return nothing, so any results have to come back another way, such as
 * through a registered ISpeedUpCallBack. Proxy packs each call into a Parcel on the client side;
 * Stub unpacks it and invokes the matching method on the service side.
 */
package com.talletia.heartyservice.speedup;

public interface ISpeedUpService extends android.os.IInterface {
    public static abstract class Stub extends android.os.Binder implements
            com.talletia.heartyservice.speedup.ISpeedUpService {
        /**
         * Token written ahead of each call's arguments and checked by enforceInterface on arrival;
         * both processes must use the same string.
         */
        private static final java.lang.String DESCRIPTOR =
                "com.talletia.heartyservice.speedup.ISpeedUpService";

        public Stub() {
            // Registers this object under DESCRIPTOR, so in-process callers get it back from
            // queryLocalInterface instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the service object itself when client and service
         * share a process. Otherwise it returns a fresh Proxy wrapping the binder. With the local
         * object, calls run directly on the caller's thread.
         */
        public static com.talletia.heartyservice.speedup.ISpeedUpService asInterface(
                android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.talletia.heartyservice.speedup.ISpeedUpService))) {
                return ((com.talletia.heartyservice.speedup.ISpeedUpService) iin);
            }
            return new com.talletia.heartyservice.speedup.ISpeedUpService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                int flags) throws android.os.RemoteException {
            // Dispatches on the code. Each case verifies the token, unpacks arguments in the order
            // the Proxy wrote them and returns true. Because callers send one-way, reply is used
            // only by INTERFACE_TRANSACTION.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerCallBack: {
                    data.enforceInterface(DESCRIPTOR);
                    com.talletia.heartyservice.speedup.ISpeedUpCallBack _arg0;
                    // The callback travels as a binder. readStrongBinder gives the client's
                    // binder, and asInterface wraps it in a callback Proxy, or returns the
                    // client's own object when both share a process. A null written by the Proxy
                    // comes back as null.
                    _arg0 =
                            com.talletia.heartyservice.speedup.ISpeedUpCallBack.Stub
                                    .asInterface(data.readStrongBinder());
                    this.registerCallBack(_arg0);
                    return true;
                }
                case TRANSACTION_unregisterCallBack: {
                    data.enforceInterface(DESCRIPTOR);
                    com.talletia.heartyservice.speedup.ISpeedUpCallBack _arg0;
                    // asInterface builds a new Proxy on each call, so the wrapper here is a
                    // different object from the one passed at registration. Only asBinder()
                    // identifies the same client.
                    _arg0 =
                            com.talletia.heartyservice.speedup.ISpeedUpCallBack.Stub
                                    .asInterface(data.readStrongBinder());
                    this.unregisterCallBack(_arg0);
                    return true;
                }
                case TRANSACTION_listRunningProcess: {
                    data.enforceInterface(DESCRIPTOR);
                    // List requests without arguments carry nothing but the interface token.
                    this.listRunningProcess();
                    return true;
                }
                case TRANSACTION_closeRunningProcess: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<com.talletia.heartyservice.common.datatype.RunningProcessInfo> _arg0;
                    // When the call crossed processes, the service receives new objects built by
                    // RunningProcessInfo.CREATOR. An in-process caller passes its own list object
                    // directly.
                    _arg0 = data.createTypedArrayList(com.talletia.heartyservice.common.datatype.RunningProcessInfo.CREATOR);
                    this.closeRunningProcess(_arg0);
                    return true;
                }
                case TRANSACTION_setRunningProcessIsUnChecked: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // The package name arrives as a String and is null if the caller passed null.
                    _arg0 = data.readString();
                    this.setRunningProcessIsUnChecked(_arg0);
                    return true;
                }
                case TRANSACTION_setRunningProcessIsChecked: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.setRunningProcessIsChecked(_arg0);
                    return true;
                }
                case TRANSACTION_setClearType: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // Only the raw int crosses the boundary; nothing on either side of this
                    // interface checks its range.
                    _arg0 = data.readInt();
                    this.setClearType(_arg0);
                    return true;
                }
                case TRANSACTION_listAppCache: {
                    data.enforceInterface(DESCRIPTOR);
                    this.listAppCache();
                    return true;
                }
                case TRANSACTION_clearAppCache: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<com.talletia.heartyservice.common.datatype.AppCacheInfo> _arg0;
                    _arg0 = data.createTypedArrayList(com.talletia.heartyservice.common.datatype.AppCacheInfo.CREATOR);
                    this.clearAppCache(_arg0);
                    return true;
                }
                case TRANSACTION_listAppFile: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<com.talletia.heartyservice.common.datatype.AppFileInfo> _arg0;
                    // Unlike the other list requests, listAppFile sends an AppFileInfo list along
                    // with the request.
                    _arg0 = data.createTypedArrayList(com.talletia.heartyservice.common.datatype.AppFileInfo.CREATOR);
                    this.listAppFile(_arg0);
                    return true;
                }
                case TRANSACTION_clearAppFile: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<com.talletia.heartyservice.common.datatype.AppFileInfo> _arg0;
                    _arg0 = data.createTypedArrayList(com.talletia.heartyservice.common.datatype.AppFileInfo.CREATOR);
                    this.clearAppFile(_arg0);
                    return true;
                }
                case TRANSACTION_listSysGarbage: {
                    data.enforceInterface(DESCRIPTOR);
                    this.listSysGarbage();
                    return true;
                }
                case TRANSACTION_listAppData: {
                    data.enforceInterface(DESCRIPTOR);
                    this.listAppData();
                    return true;
                }
                case TRANSACTION_listAutoRunApp: {
                    data.enforceInterface(DESCRIPTOR);
                    this.listAutoRunApp();
                    return true;
                }
                case TRANSACTION_enableAutoRunApp: {
                    data.enforceInterface(DESCRIPTOR);
                    // Enable and disable share the AutoRunAppInfo element type; only the code,
                    // offset 14 versus 15, decides which method runs.
                    java.util.List<com.talletia.heartyservice.common.datatype.AutoRunAppInfo> _arg0;
                    _arg0 = data.createTypedArrayList(com.talletia.heartyservice.common.datatype.AutoRunAppInfo.CREATOR);
                    this.enableAutoRunApp(_arg0);
                    return true;
                }
                case TRANSACTION_disableAutoRunApp: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<com.talletia.heartyservice.common.datatype.AutoRunAppInfo> _arg0;
                    _arg0 = data.createTypedArrayList(com.talletia.heartyservice.common.datatype.AutoRunAppInfo.CREATOR);
                    this.disableAutoRunApp(_arg0);
                    return true;
                }
                case TRANSACTION_listBackgroundAutoRunApp: {
                    data.enforceInterface(DESCRIPTOR);
                    this.listBackgroundAutoRunApp();
                    return true;
                }
                case TRANSACTION_enableBackgroundAutoRunApp: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo> _arg0;
                    _arg0 = data.createTypedArrayList(com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo.CREATOR);
                    this.enableBackgroundAutoRunApp(_arg0);
                    return true;
                }
                case TRANSACTION_disableBackgroundAutoRunApp: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo> _arg0;
                    _arg0 = data.createTypedArrayList(com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo.CREATOR);
                    this.disableBackgroundAutoRunApp(_arg0);
                    return true;
                }
            }
            // Unlisted codes go to Binder.onTransact, which handles the Binder's own system codes
            // and returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side sender, used when the service lives in another process; it keeps only the
         * remote binder.
         */
        private static class Proxy implements com.talletia.heartyservice.speedup.ISpeedUpService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void registerCallBack(
                    com.talletia.heartyservice.speedup.ISpeedUpCallBack runningProcessCallBack)
                    throws android.os.RemoteException {
                // A Parcel is taken from the pool for each call and recycled in finally, whether
                // transact succeeds or throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the callback's binder, not its Java object. A Stub-based callback is
                    // its own binder, so the service can call back into this process through it.
                    // Null is written as a null binder.
                    _data
                            .writeStrongBinder((((runningProcessCallBack != null) ? runningProcessCallBack
                                    .asBinder() : null)));
                    // One-way, so transact returns once the call is sent, and registration may not
                    // have taken effect yet when this method returns.
                    mRemote.transact(Stub.TRANSACTION_registerCallBack, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallBack(
                    com.talletia.heartyservice.speedup.ISpeedUpCallBack runningProcessCallBack)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data
                            .writeStrongBinder((((runningProcessCallBack != null) ? runningProcessCallBack
                                    .asBinder() : null)));
                    // Also one-way, so callbacks already in flight may still arrive after
                    // unregisterCallBack returns.
                    mRemote.transact(Stub.TRANSACTION_unregisterCallBack, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void listRunningProcess() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent; with FLAG_ONEWAY and a null reply there is no result
                    // to read back.
                    mRemote.transact(Stub.TRANSACTION_listRunningProcess, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void closeRunningProcess(
                    java.util.List<com.talletia.heartyservice.common.datatype.RunningProcessInfo> closeList)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedList writes the size and then each element through its own
                    // writeToParcel. A null list is written as size -1 and read back as null.
                    _data.writeTypedList(closeList);
                    mRemote.transact(Stub.TRANSACTION_closeRunningProcess, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
            
            public void setRunningProcessIsUnChecked(java.lang.String packageName)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Layout: the token, then the package name, matched by readString in the
                    // TRANSACTION_setRunningProcessIsUnChecked case.
                    _data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_setRunningProcessIsUnChecked, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
            
            public void setRunningProcessIsChecked(java.lang.String packageName)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as the unchecked call; only the code differs, offset 5 instead
                    // of 4.
                    _data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_setRunningProcessIsChecked, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
            public void setClearType(int clearType) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Layout: the token, then one int.
                    _data.writeInt(clearType);
                    mRemote.transact(Stub.TRANSACTION_setClearType, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void listAppCache() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_listAppCache, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void clearAppCache(java.util.List<com.talletia.heartyservice.common.datatype.AppCacheInfo> list) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(list);
                    mRemote.transact(Stub.TRANSACTION_clearAppCache, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void listAppFile(java.util.List<com.talletia.heartyservice.common.datatype.AppFileInfo> list) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(list);
                    mRemote.transact(Stub.TRANSACTION_listAppFile, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void clearAppFile(java.util.List<com.talletia.heartyservice.common.datatype.AppFileInfo> list) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as listAppFile; the code alone chooses clearing over listing.
                    _data.writeTypedList(list);
                    mRemote.transact(Stub.TRANSACTION_clearAppFile, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void listSysGarbage() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_listSysGarbage, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void listAppData() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_listAppData, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void listAutoRunApp() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_listAutoRunApp, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void enableAutoRunApp(java.util.List<com.talletia.heartyservice.common.datatype.AutoRunAppInfo> list) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Layout: the token and the AutoRunAppInfo list. disableAutoRunApp below sends
                    // the identical layout under the next code.
                    _data.writeTypedList(list);
                    mRemote.transact(Stub.TRANSACTION_enableAutoRunApp, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void disableAutoRunApp(java.util.List<com.talletia.heartyservice.common.datatype.AutoRunAppInfo> list) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(list);
                    mRemote.transact(Stub.TRANSACTION_disableAutoRunApp, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void listBackgroundAutoRunApp() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_listBackgroundAutoRunApp, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void enableBackgroundAutoRunApp(java.util.List<com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo> list) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Background auto-run entries use their own element type,
                    // BackgroundAutoRunAppInfo, which the Stub reads back with its CREATOR.
                    _data.writeTypedList(list);
                    mRemote.transact(Stub.TRANSACTION_enableBackgroundAutoRunApp, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void disableBackgroundAutoRunApp(java.util.List<com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo> list) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(list);
                    mRemote.transact(Stub.TRANSACTION_disableBackgroundAutoRunApp, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * Codes run from FIRST_CALL_TRANSACTION + 0 to + 18, that is 1 to 19, because
         * FIRST_CALL_TRANSACTION is 1. Inserting or reordering an entry shifts every later code,
         * so a client and service built with different orders would call the wrong methods.
         */
        static final int TRANSACTION_registerCallBack = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterCallBack = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_listRunningProcess = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_closeRunningProcess = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_setRunningProcessIsUnChecked = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_setRunningProcessIsChecked = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_setClearType = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_listAppCache = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_clearAppCache = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_listAppFile = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_clearAppFile = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_listSysGarbage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_listAppData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_listAutoRunApp = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_enableAutoRunApp = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_disableAutoRunApp = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_listBackgroundAutoRunApp = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_enableBackgroundAutoRunApp = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_disableBackgroundAutoRunApp = (android.os.IBinder.FIRST_CALL_TRANSACTION + 18);
    }
    
    /**
     * A service implements these methods by extending Stub. For a call from another process, they
     * run on a binder thread.
     */
    public void setRunningProcessIsUnChecked(java.lang.String packageName) throws android.os.RemoteException;
    public void setRunningProcessIsChecked(java.lang.String packageName) throws android.os.RemoteException;
    public void registerCallBack(com.talletia.heartyservice.speedup.ISpeedUpCallBack runningProcessCallBack)
            throws android.os.RemoteException;

    public void unregisterCallBack(com.talletia.heartyservice.speedup.ISpeedUpCallBack runningProcessCallBack)
            throws android.os.RemoteException;

    /**
     * Through a Proxy this throws RemoteException only for transport failures such as a dead
     * binder; errors inside the implementation are not reported back.
     */
    public void listRunningProcess() throws android.os.RemoteException;

    public void closeRunningProcess(
            java.util.List<com.talletia.heartyservice.common.datatype.RunningProcessInfo> closeList)
            throws android.os.RemoteException;

    public void setClearType(int clearType) throws android.os.RemoteException;

    public void listAppCache() throws android.os.RemoteException;

    public void clearAppCache(java.util.List<com.talletia.heartyservice.common.datatype.AppCacheInfo> list) throws android.os.RemoteException;

    public void listAppFile(java.util.List<com.talletia.heartyservice.common.datatype.AppFileInfo> list) throws android.os.RemoteException;

    public void clearAppFile(java.util.List<com.talletia.heartyservice.common.datatype.AppFileInfo> list) throws android.os.RemoteException;

    public void listSysGarbage() throws android.os.RemoteException;

    public void listAppData() throws android.os.RemoteException;

    public void listAutoRunApp() throws android.os.RemoteException;

    public void enableAutoRunApp(java.util.List<com.talletia.heartyservice.common.datatype.AutoRunAppInfo> list) throws android.os.RemoteException;

    public void disableAutoRunApp(java.util.List<com.talletia.heartyservice.common.datatype.AutoRunAppInfo> list) throws android.os.RemoteException;

    public void listBackgroundAutoRunApp() throws android.os.RemoteException;

    public void enableBackgroundAutoRunApp(java.util.List<com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo> list) throws android.os.RemoteException;

    /**
     * Like every method here, it returns as soon as a Proxy has sent the call; the call does not
     * report whether any entry changed.
     */
    public void disableBackgroundAutoRunApp(java.util.List<com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo> list) throws android.os.RemoteException;
}
