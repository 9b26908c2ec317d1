/*
 * Defines the Binder interface through which the speed-up service pushes results back to a client:
 * running processes with free memory, auto-run and background auto-run apps, app cache and data
 * lists, scan progress, app files and system garbage files. Stub is the receiving side and turns
 * incoming transactions back into method calls. Proxy is the sending side and packs each call's
 * arguments into a Parcel. Every call is one-way, so the sender never waits for a result or
 * receives one. Both sides must share the same transaction codes and the same argument order.
 */
package com.talletia.heartyservice.speedup;

public interface ISpeedUpCallBack extends android.os.IInterface {

    public static abstract class Stub extends android.os.Binder implements
            com.talletia.heartyservice.speedup.ISpeedUpCallBack {

        /**
         * Written as the token of every call and checked on receipt. Both processes must use the
         * same string, or enforceInterface rejects the call.
         */
        private static final java.lang.String DESCRIPTOR =
                "com.talletia.heartyservice.speedup.ISpeedUpCallBack";

        public Stub() {
            // attachInterface lets queryLocalInterface hand this same object back to callers in
            // the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder living in this process returns its own Stub, so calls
         * skip parcelling entirely. Any other binder is wrapped in a new Proxy on each call.
         */
        public static com.talletia.heartyservice.speedup.ISpeedUpCallBack asInterface(
                android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check only accepts a local object that really implements this
            // callback interface; anything else falls through to the Proxy.
            if (((iin != null) && (iin instanceof com.talletia.heartyservice.speedup.ISpeedUpCallBack))) {
                return ((com.talletia.heartyservice.speedup.ISpeedUpCallBack) iin);
            }
            return new com.talletia.heartyservice.speedup.ISpeedUpCallBack.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the token, then reads the arguments in exactly the order the matching
         * Proxy method wrote them. It then calls the implementation and reports the code as
         * handled.
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers a query for the descriptor; this is the only case that writes to reply.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_UpdateRunningProcessList: {
                    // enforceInterface throws SecurityException when the token differs from
                    // DESCRIPTOR, so the implementation is not reached.
                    data.enforceInterface(DESCRIPTOR);

                    java.util.List<com.talletia.heartyservice.common.datatype.RunningProcessInfo> _arg0;
                    // A list the sender passed as null arrives as null, not as an empty list, so
                    // implementations see both cases.
                    _arg0 =
                            data
                                    .createTypedArrayList(com.talletia.heartyservice.common.datatype.RunningProcessInfo.CREATOR);
                    long _arg1;
                    // The long is read before the int, as the Proxy writes them; swapping either
                    // side would misread every later value in the parcel.
                    _arg1 = data.readLong();
                    int _arg2;
                    _arg2 = data.readInt();
                    this.UpdateRunningProcessList(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_UpdateAutoRunAppList: {
                    data.enforceInterface(DESCRIPTOR);

                    java.util.List<com.talletia.heartyservice.common.datatype.AutoRunAppInfo> _arg0;
                    _arg0 =
                            data
                                    .createTypedArrayList(com.talletia.heartyservice.common.datatype.AutoRunAppInfo.CREATOR);
                    this.UpdateAutoRunAppList(_arg0);
                    return true;
                }

                case TRANSACTION_UpdateAppCacheList: {
                    data.enforceInterface(DESCRIPTOR);

                    java.util.List<com.talletia.heartyservice.common.datatype.AppCacheInfo> _arg0;
                    _arg0 =
                            data
                                    .createTypedArrayList(com.talletia.heartyservice.common.datatype.AppCacheInfo.CREATOR);
                    this.UpdateAppCacheList(_arg0);
                    return true;
                }

                case TRANSACTION_UpdateAppDataList: {
                    data.enforceInterface(DESCRIPTOR);

                    // Carries the same AppCacheInfo element type as UpdateAppCacheList; only the
                    // transaction code tells the two apart.
                    java.util.List<com.talletia.heartyservice.common.datatype.AppCacheInfo> _arg0;
                    _arg0 =
                            data
                                    .createTypedArrayList(com.talletia.heartyservice.common.datatype.AppCacheInfo.CREATOR);
                    this.UpdateAppDataList(_arg0);
                    return true;
                }

                case TRANSACTION_UpdateBackgroundAutoRunAppList: {
                    data.enforceInterface(DESCRIPTOR);

                    java.util.List<com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo> _arg0;
                    _arg0 =
                            data.createTypedArrayList(com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo.CREATOR);
                    this.UpdateBackgroundAutoRunAppList(_arg0);
                    return true;
                }

                // Example layout: token, int scan type, String content, long size, int count. The
                // code is FIRST_CALL_TRANSACTION + 5, which is 6 because that constant is 1.
                case TRANSACTION_UpdateScanProgress: {
                    data.enforceInterface(DESCRIPTOR);

                    int _arg0;
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    long _arg2;
                    _arg2 = data.readLong();
                    int _arg3;
                    _arg3 = data.readInt();
                    this.UpdateScanProgress(_arg0, _arg1, _arg2, _arg3);
                    return true;
                }
                case TRANSACTION_UpdateAppFileList: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<com.talletia.heartyservice.common.datatype.AppFileInfo> _arg0;
                    _arg0 = data.createTypedArrayList(com.talletia.heartyservice.common.datatype.AppFileInfo.CREATOR);
                    int _arg1;
                    _arg1 = data.readInt();
                    this.UpdateAppFileList(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_UpdateSysGarbageFile: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<com.talletia.heartyservice.common.datatype.SysGarbageFileInfo> _arg0;
                    _arg0 = data.createTypedArrayList(com.talletia.heartyservice.common.datatype.SysGarbageFileInfo.CREATOR);
                    this.UpdateSysGarbageFile(_arg0);
                    return true;
                }

            }
            // Codes not listed here, including the Binder's own system codes, go to the base
            // class, which reports unknown ones as unhandled.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sending side, used when the callback object lives in another process; it holds the
         * remote binder and nothing else.
         */
        private static class Proxy implements com.talletia.heartyservice.speedup.ISpeedUpCallBack {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            /**
             * Returns the remote binder, so passing a Proxy through writeStrongBinder sends the
             * underlying object rather than the wrapper.
             */
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void UpdateRunningProcessList(
                    java.util.List<com.talletia.heartyservice.common.datatype.RunningProcessInfo> runningProcessList,
                    long freeMemory, int what) throws android.os.RemoteException {
                // Each call takes a pooled Parcel and recycles it in finally, so the Parcel
                // returns to the pool even if transact throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(runningProcessList);
                    _data.writeLong(freeMemory);
                    _data.writeInt(what);
                    // FLAG_ONEWAY with a null reply parcel makes transact return without waiting.
                    // The receiver's exceptions are not reported back; only transport failures
                    // such as a dead binder surface as RemoteException.
                    mRemote.transact(Stub.TRANSACTION_UpdateRunningProcessList, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void UpdateAutoRunAppList(
                    java.util.List<com.talletia.heartyservice.common.datatype.AutoRunAppInfo> autoRunAppList)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Layout: the token, then a typed list of AutoRunAppInfo, which the Stub reads
                    // back with AutoRunAppInfo.CREATOR.
                    _data.writeTypedList(autoRunAppList);
                    mRemote.transact(Stub.TRANSACTION_UpdateAutoRunAppList, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void UpdateAppCacheList(
                    java.util.List<com.talletia.heartyservice.common.datatype.AppCacheInfo> appCacheList)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(appCacheList);
                    mRemote.transact(Stub.TRANSACTION_UpdateAppCacheList, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void UpdateAppDataList(
                    java.util.List<com.talletia.heartyservice.common.datatype.AppCacheInfo> appCacheList)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(appCacheList);
                    mRemote.transact(Stub.TRANSACTION_UpdateAppDataList, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void UpdateBackgroundAutoRunAppList(
                    java.util.List<com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo> backgroundAutoRunAppList)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(backgroundAutoRunAppList);
                    mRemote.transact(Stub.TRANSACTION_UpdateBackgroundAutoRunAppList, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void UpdateScanProgress(int scanTyoe, java.lang.String content, long scanSize,
                    int scanCount) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(scanTyoe);
                    // writeString accepts null, and the receiving readString then yields null.
                    _data.writeString(content);
                    _data.writeLong(scanSize);
                    _data.writeInt(scanCount);
                    mRemote.transact(Stub.TRANSACTION_UpdateScanProgress, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void UpdateAppFileList(java.util.List<com.talletia.heartyservice.common.datatype.AppFileInfo> list, int what) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Layout: the token, the AppFileInfo list, then the int what.
                    _data.writeTypedList(list);
                    _data.writeInt(what);
                    mRemote.transact(Stub.TRANSACTION_UpdateAppFileList, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void UpdateSysGarbageFile(java.util.List<com.talletia.heartyservice.common.datatype.SysGarbageFileInfo> list) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(list);
                    // Layout: the token and the SysGarbageFileInfo list only, with no trailing
                    // int.
                    mRemote.transact(Stub.TRANSACTION_UpdateSysGarbageFile, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION, which is 1, and run to 8 for
         * UpdateSysGarbageFile. Sender and receiver must use the same numbering, since a shifted
         * code would dispatch to the wrong method.
         */
        static final int TRANSACTION_UpdateRunningProcessList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_UpdateAutoRunAppList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_UpdateAppCacheList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_UpdateAppDataList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_UpdateBackgroundAutoRunAppList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_UpdateScanProgress = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_UpdateAppFileList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_UpdateSysGarbageFile = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);

    }

    /**
     * Binder delivers one-way calls to the same binder object one after another in send order, so
     * an implementation sees updates in the order the service sent them.
     */
    public void UpdateRunningProcessList(
            java.util.List<com.talletia.heartyservice.common.datatype.RunningProcessInfo> runningProcessList,
            long freeMemory, int what) throws android.os.RemoteException;

    public void UpdateAutoRunAppList(
            java.util.List<com.talletia.heartyservice.common.datatype.AutoRunAppInfo> autoRunAppList)
            throws android.os.RemoteException;

    public void UpdateAppCacheList(
            java.util.List<com.talletia.heartyservice.common.datatype.AppCacheInfo> appCacheList)
            throws android.os.RemoteException;

    public void UpdateAppDataList(
            java.util.List<com.talletia.heartyservice.common.datatype.AppCacheInfo> appCacheList)
            throws android.os.RemoteException;

    public void UpdateBackgroundAutoRunAppList(
            java.util.List<com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo> backgroundAutoRunAppList)
            throws android.os.RemoteException;

    /**
     * Implementations run on whichever thread delivers the transaction. For a sender in another
     * process, that is a binder thread, not the main thread.
     */
    public void UpdateScanProgress(int scanTyoe, java.lang.String content, long scanSize,
            int scanCount) throws android.os.RemoteException;

    public void UpdateAppFileList(java.util.List<com.talletia.heartyservice.common.datatype.AppFileInfo> list, int what) throws android.os.RemoteException;

    /**
     * Sends only the list, with no extra int, unlike UpdateAppFileList.
     */
    public void UpdateSysGarbageFile(java.util.List<com.talletia.heartyservice.common.datatype.SysGarbageFileInfo> list) throws android.os.RemoteException;
}
