/*
 * Carries callbacks that report app lists, backup results and progress text across Android Binder
 * from the service side to a listener. A caller holding a remote binder uses Proxy, which writes
 * an interface token and the arguments into a Parcel and sends it under one of six transaction
 * codes. On the receiving side, Stub.onTransact checks the token, reads the arguments back in the
 * same order and calls the matching abstract method of the local implementation. Proxy and Stub
 * must agree on each code and on the order and encoding of every argument, or the receiver reads
 * the wrong values.
 */
package com.talletia.heartyservice.apksmanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.talletia.heartyservice.common.datatype.DefaultSettingAppInfo;
import com.talletia.heartyservice.common.datatype.MoveableAppInfo;
import com.talletia.heartyservice.common.datatype.SDCardApksInfo;
import com.talletia.heartyservice.common.datatype.UninstallableAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Each method here can be reached either directly on a local object or through a Binder
 * transaction, so each one is declared to throw RemoteException.
 */
public interface IApksManagerCallBack extends IInterface {
    /**
     * Implementations extend Stub and supply the six callbacks, and onTransact routes incoming
     * transactions to them.
     */
    public static abstract class Stub extends Binder implements IApksManagerCallBack {
        /**
         * The token that every Proxy call writes and every Stub case checks. The Proxy methods
         * repeat this same literal, so both copies have to stay identical.
         */
        private static final String DESCRIPTOR = "com.talletia.heartyservice.apksmanager.IApksManagerCallBack";

        /**
         * Proxy passes these codes as the literals 1 to 6, so renumbering a constant here would
         * also need the matching literal in Proxy changed.
         */
        static final int TRANSACTION_NotifyBackupApkResult = 5;
        static final int TRANSACTION_NotifyProgress = 6;
        static final int TRANSACTION_UpdateDefaultSettingAppList = 3;
        static final int TRANSACTION_UpdateMoveableAppList = 1;
        static final int TRANSACTION_UpdateSDCardApksList = 4;
        static final int TRANSACTION_UpdateUninstallableAppList = 2;

        /**
         * Used when the binder belongs to another process, and it turns each interface call into
         * one outgoing transaction on mRemote.
         */
        private static class Proxy implements IApksManagerCallBack {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.talletia.heartyservice.apksmanager.IApksManagerCallBack";
            }

            /**
             * Called when the service is got the Moveable Apps List.
             * 
             * @param moveableAppList
             *            The Moveable Apps List.
             */
            public void UpdateMoveableAppList(List<MoveableAppInfo> moveableAppList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    // The interface token is written first, then the list argument.
                    _data.writeInterfaceToken("com.talletia.heartyservice.apksmanager.IApksManagerCallBack");
                    _data.writeList(moveableAppList);
                    // Flag 1 is IBinder.FLAG_ONEWAY, so transact returns without waiting for the
                    // receiver and no reply parcel is passed. The Parcel is recycled in finally
                    // even when transact throws.
                    mRemote.transact(1, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Called when the service is got the Uninstall-able Apps List.
             * 
             * @param uninstallableAppList
             *            The Uninstall-able Apps List.
             */
            public void UpdateUninstallableAppList(List<UninstallableAppInfo> uninstallableAppList,
                    boolean bForRecommentAppList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    int i;
                    _data.writeInterfaceToken("com.talletia.heartyservice.apksmanager.IApksManagerCallBack");
                    _data.writeList(uninstallableAppList);

                    // A boolean is sent as an int, 1 for true and 0 for false, written after the
                    // list because the Stub reads it in that order.
                    if (bForRecommentAppList) {
                        i = 1;
                    } else {
                        i = 0;
                    }
                    _data.writeInt(i);

                    // This is code 2, which matches TRANSACTION_UpdateUninstallableAppList, and it
                    // is also sent one-way.
                    mRemote.transact(2, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Called when the service is got the Default Setting Apps List.
             * 
             * @param defaultSettingAppList
             *            The Default Setting Apps List.
             */
            public void UpdateDefaultSettingAppList(List<DefaultSettingAppInfo> defaultSettingAppList)
                    throws RemoteException {
            	Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.talletia.heartyservice.apksmanager.IApksManagerCallBack");
                    _data.writeList(defaultSettingAppList);
                    mRemote.transact(3, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }
            
            /**
             * Sends the list under code 4 with the same token, list and one-way pattern as the
             * other list callbacks.
             */
            public void UpdateSDCardApksList(List<SDCardApksInfo> sdcardApksInfoList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.talletia.heartyservice.apksmanager.IApksManagerCallBack");
                    _data.writeList(sdcardApksInfoList);
                    mRemote.transact(4, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Called when the service backups a APK into SD-card.
             * 
             * @param bSuccess
             *            True, if the service has backuped this APK into
             *            SD-card successful.
             */
            public void NotifyBackupApkResult(boolean bSuccess) throws RemoteException {

                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.talletia.heartyservice.apksmanager.IApksManagerCallBack");
                    // Encodes true as 1 and false as 0, and the Stub turns any nonzero value back
                    // into true.
                    _data.writeInt(bSuccess ? 1 : 0);
                    mRemote.transact(5, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * The progress is reported regularly by the server using this
             * method.
             * 
             * @param progress
             *            The progress.
             */
            public void NotifyProgress(String progress, String taskName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.talletia.heartyservice.apksmanager.IApksManagerCallBack");
                    // progress is written before taskName, and onTransact reads the two strings in
                    // that same order. Swapping either side would swap the values the listener
                    // receives.
                    _data.writeString(progress);
                    _data.writeString(taskName);
                    mRemote.transact(6, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object when a caller
            // in the same process passes its binder to asInterface.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder in the same process gives the implementation itself,
         * so calls stay direct with no parceling. Any other binder is wrapped in a new Proxy.
         */
        public static IApksManagerCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && ((iin instanceof IApksManagerCallBack))) {
                return (IApksManagerCallBack) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns true for the six callback codes and for INTERFACE_TRANSACTION, and otherwise
         * returns whatever Binder.onTransact returns.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result = true;
            switch (code) {
                case TRANSACTION_UpdateMoveableAppList:
                    // Throws SecurityException if the parcel's leading token is not DESCRIPTOR,
                    // and this happens before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // The list sent by the Proxy is read into a new list, and whatever the
                    // implementation adds is written to reply.
                    List<MoveableAppInfo> moveableAppList = new ArrayList<MoveableAppInfo>();
                    // The element class's loader is passed so readList can rebuild MoveableAppInfo
                    // objects, since a framework loader would not know this class.
                    data.readList(moveableAppList, MoveableAppInfo.class.getClassLoader());
                    UpdateMoveableAppList(moveableAppList);
                    reply.writeTypedList(moveableAppList);
                    break;
                case TRANSACTION_UpdateUninstallableAppList:
                    data.enforceInterface(DESCRIPTOR);
                    List<UninstallableAppInfo> uninstallableAppList = new ArrayList<UninstallableAppInfo>();
                    data.readList(uninstallableAppList, UninstallableAppInfo.class.getClassLoader());
                    // Any nonzero int reads as true, for example 1 gives true and 0 gives false.
                    boolean bForRecommentAppList = data.readInt() != 0;
                    UpdateUninstallableAppList(uninstallableAppList, bForRecommentAppList);
                    reply.writeTypedList(uninstallableAppList);
                    break;
                case TRANSACTION_UpdateDefaultSettingAppList:
                    data.enforceInterface(DESCRIPTOR);
                    // The same pattern as the first case, with the data read into a fresh list
                    // using DefaultSettingAppInfo's class loader.
                    List<DefaultSettingAppInfo> defaultSettingAppListd = new ArrayList<DefaultSettingAppInfo>();
                    data.readList(defaultSettingAppListd, DefaultSettingAppInfo.class.getClassLoader());
                    UpdateDefaultSettingAppList(defaultSettingAppListd);
                    reply.writeTypedList(defaultSettingAppListd);
                    break;
                case TRANSACTION_UpdateSDCardApksList:
                    data.enforceInterface(DESCRIPTOR);
                    List<SDCardApksInfo> sdcardApksInfoList = new ArrayList<SDCardApksInfo>();
                    // SDCardApksInfo's loader lets readList rebuild the elements sent by
                    // UpdateSDCardApksList.
                    data.readList(sdcardApksInfoList, SDCardApksInfo.class.getClassLoader());
                    UpdateSDCardApksList(sdcardApksInfoList);
                    reply.writeTypedList(sdcardApksInfoList);
                    break;
                case TRANSACTION_NotifyBackupApkResult:
                    data.enforceInterface(DESCRIPTOR);
                    // The receiver decodes the value the same way as at 192, and nothing is
                    // written to reply for this code.
                    boolean bSuccess = data.readInt() != 0;
                    NotifyBackupApkResult(bSuccess);
                    break;
                case TRANSACTION_NotifyProgress:
                    data.enforceInterface(DESCRIPTOR);
                    // Strings are read in write order, progress first and taskName second, to
                    // match Proxy.NotifyProgress.
                    String progress = data.readString();
                    String taskName = data.readString();
                    NotifyProgress(progress, taskName);
                    break;
                // This system code asks for the interface name, and it is answered without
                // enforceInterface because the caller sends no token.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    break;
                default:
                    // Unknown codes fall through to Binder, which handles other system
                    // transactions and returns false for codes it does not recognise.
                    result = super.onTransact(code, data, reply, flags);
            }

            return result;
        }
    }

    /**
     * NotifyBackupApkResult and NotifyProgress are the two callbacks that send no list, and they
     * travel as codes 5 and 6.
     */
    public abstract void NotifyBackupApkResult(boolean paramBoolean) throws RemoteException;

    public abstract void NotifyProgress(String paramString1, String paramString2) throws RemoteException;

    public abstract void UpdateDefaultSettingAppList(List<DefaultSettingAppInfo> defaultSettingAppList)
            throws RemoteException;

    /**
     * The listener gets the moveable apps list as rebuilt by onTransact, which is a new ArrayList
     * holding the unparcelled elements.
     */
    public abstract void UpdateMoveableAppList(List<MoveableAppInfo> paramList) throws RemoteException;

    public abstract void UpdateSDCardApksList(List<SDCardApksInfo> paramList) throws RemoteException;

    /**
     * The boolean sets whether this update is the list named by bForRecommentAppList on the
     * sending side.
     */
    public abstract void UpdateUninstallableAppList(List<UninstallableAppInfo> paramList, boolean paramBoolean)
            throws RemoteException;
}
