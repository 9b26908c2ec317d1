/*
 * Defines the Binder contract between a client and a service that manages installed apps. The
 * service can list apps, move them between internal storage and the SD card, uninstall them, clear
 * their default settings, back them up, and register callbacks. On the service side, Stub turns
 * each incoming transaction code back into a call on the interface. On the client side, Proxy
 * writes the arguments into a Parcel and sends the matching code. Every Proxy call is sent with
 * FLAG_ONEWAY and no reply Parcel, so nothing is returned to the caller; the only way back from
 * the service is a callback binder passed to registerCallBack. The order in which Proxy writes
 * arguments must match the order in which Stub reads them.
 */
package com.talletia.heartyservice.apksmanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.talletia.heartyservice.common.datatype.DefaultSettingAppInfo;
import com.talletia.heartyservice.common.datatype.MoveableAppInfo;
import com.talletia.heartyservice.common.datatype.UninstallableAppInfo;

import java.util.List;

/**
 * Remote call service
 *
 */
public interface IApksManagerService extends IInterface {
    /**
     * List movable apps
     *
     * @throws RemoteException
     */
    public abstract void listMoveableApp() throws RemoteException;

    /**
     * Move app to internal
     *
     * @throws RemoteException
     */
    public abstract void moveApptoInternal(List<MoveableAppInfo> moveList)
            throws RemoteException;
    /**
     * Move app to sd
     *
     * @throws RemoteException
     */
    public abstract void moveApptoSD(List<MoveableAppInfo> moveList)
            throws RemoteException;

    /**
     * uninstall apps
     *
     * @throws RemoteException
     */
    public abstract void uninstallApp(List<UninstallableAppInfo> uninstallList)
            throws RemoteException;

    /**
     * List uninstallable apps
     *
     * @throws RemoteException
     */
    public abstract void listUninstallableApp(boolean inDataImage)
            throws RemoteException;

    /**
     * clear default settings
     *
     * @throws RemoteException
     */
    public abstract void clearDefaultSetting(
            List<DefaultSettingAppInfo> clearList) throws RemoteException;

    /**
     * Takes no arguments and, like every method here, returns nothing, because the Proxy sends it
     * one-way.
     */
    public abstract void listDefaultSettingApp() throws RemoteException;

    /**
     * Sends only the interface token, so the Stub has nothing to read before it calls the
     * implementation.
     */
    public abstract void listSDCardApks() throws RemoteException;

    /**
     * backup apks
     *
     * @throws RemoteException
     */
    public abstract void backupApks(List<UninstallableAppInfo> backupList, String restorePoints)
            throws RemoteException;

    /**
     * The callback crosses the process boundary as a binder. A null cb is sent as a null binder,
     * and the Stub then passes the null straight to the implementation.
     */
    public abstract void registerCallBack(IApksManagerCallBack cb)
            throws RemoteException;

    /**
     * Receives the callback through the same binder conversion as registerCallBack, so a null cb
     * again reaches the implementation as null.
     */
    public abstract void unregisterCallBack(IApksManagerCallBack cb)
            throws RemoteException;


    /**
     * Base class for the service side: a subclass supplies the interface methods, and onTransact
     * routes incoming calls to them. The constructor attaches this object under DESCRIPTOR so that
     * an asInterface lookup in the same process can find it.
     */
    public static abstract class Stub extends Binder implements
            IApksManagerService {
        /**
         * The Proxy writes this token into every call, and enforceInterface on the Stub side
         * checks it. Both sides must use the identical string or the incoming call is rejected.
         */
        private static final String DESCRIPTOR =
                "com.talletia.heartyservice.apksmanager.IApksManagerService";

        /**
         * Proxy and Stub share these codes as offsets from FIRST_CALL_TRANSACTION. Renumbering or
         * reordering them changes the wire protocol, so a client built with other numbers would
         * invoke a different method.
         */
        static final int TRANSACTION_listMoveableApp = (FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_moveApptoInternal = (FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_moveApptoSD = (FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_uninstallApp = (FIRST_CALL_TRANSACTION + 3);

        static final int TRANSACTION_listUninstallableApp = (FIRST_CALL_TRANSACTION + 4);

        static final int TRANSACTION_clearDefaultSetting = (FIRST_CALL_TRANSACTION + 5);

        static final int TRANSACTION_listDefaultSettingApp = (FIRST_CALL_TRANSACTION + 6);

        static final int TRANSACTION_listSDCardApks = (FIRST_CALL_TRANSACTION + 7);

        static final int TRANSACTION_backupApks = (FIRST_CALL_TRANSACTION + 8);

        static final int TRANSACTION_registerCallBack = (FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_unregisterCallBack = (FIRST_CALL_TRANSACTION + 10);

        /**
         * Registers this object as the local implementation for DESCRIPTOR. The
         * queryLocalInterface call in asInterface relies on this.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. If the binder belongs to a Stub in the same process,
         * that object is returned directly and calls stay plain Java calls with no parceling.
         * Otherwise the binder is wrapped in a Proxy that marshals each call.
         */
        public static IApksManagerService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check means a local object registered under this descriptor but of
            // another type is not returned; such a binder gets a Proxy instead.
            if (iin != null && iin instanceof IApksManagerService) {
                return (IApksManagerService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {

            // A Stub is itself the Binder, so the binder a client receives is this very object.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            // Each case checks the interface token, unpacks the arguments in the order the Proxy
            // wrote them, and calls the implementation. No case writes to reply, because every
            // Proxy call is one-way and sends no reply Parcel.
            switch (code) {
                // Answers the framework's standard descriptor query. This is the only case that
                // writes to reply.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_listMoveableApp: {
                    data.enforceInterface(DESCRIPTOR);
                    this.listMoveableApp();
                    return true;
                }
                case TRANSACTION_moveApptoInternal: {
                    data.enforceInterface(DESCRIPTOR);
                    List<MoveableAppInfo> _arg0;
                    // The CREATOR rebuilds each element. When the client passed a null list,
                    // writeTypedList sends a marker that makes createTypedArrayList return null,
                    // so implementations must accept a null list.
                    _arg0 = data
                            .createTypedArrayList(MoveableAppInfo.CREATOR);
                    this.moveApptoInternal(_arg0);
                    return true;
                }
                case TRANSACTION_moveApptoSD: {
                    data.enforceInterface(DESCRIPTOR);
                    List<MoveableAppInfo> _arg0;
                    _arg0 = data
                            .createTypedArrayList(MoveableAppInfo.CREATOR);
                    this.moveApptoSD(_arg0);
                    return true;
                }
                case TRANSACTION_uninstallApp: {
                    data.enforceInterface(DESCRIPTOR);
                    List<UninstallableAppInfo> _arg0;
                    _arg0 = data
                            .createTypedArrayList(UninstallableAppInfo.CREATOR);
                    this.uninstallApp(_arg0);
                    return true;
                }
                case TRANSACTION_listUninstallableApp: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = false;
                    // The boolean travels as an int, and any nonzero value reads as true. The
                    // Proxy writes 1 for true and 0 for false.
                    _arg0 = (0 != data.readInt());
                    this.listUninstallableApp(_arg0);
                    return true;
                }
                case TRANSACTION_clearDefaultSetting: {
                    data.enforceInterface(DESCRIPTOR);
                    List<DefaultSettingAppInfo> _arg0;
                    _arg0 = data
                            .createTypedArrayList(DefaultSettingAppInfo.CREATOR);
                    this.clearDefaultSetting(_arg0);
                    return true;
                }
                case TRANSACTION_listDefaultSettingApp: {
                    data.enforceInterface(DESCRIPTOR);
                    this.listDefaultSettingApp();
                    return true;
                }

                case TRANSACTION_listSDCardApks: {
                    data.enforceInterface(DESCRIPTOR);
                    this.listSDCardApks();
                    return true;
                }

                case TRANSACTION_backupApks: {
                    data.enforceInterface(DESCRIPTOR);
                    List<UninstallableAppInfo> _arg0;
                    // The list is read before the string because the Proxy writes them in that
                    // order. Swapping either side would misread both values.
                    _arg0 = data.createTypedArrayList(UninstallableAppInfo.CREATOR);
                    String _arg1 = data.readString();
                    this.backupApks(_arg0, _arg1);
                    return true;
                }

                case TRANSACTION_registerCallBack: {
                    data.enforceInterface(DESCRIPTOR);
                    IApksManagerCallBack _arg0;
                    // When the client sent a null binder, readStrongBinder yields null and
                    // asInterface returns null, so the implementation receives a null callback.
                    _arg0 = IApksManagerCallBack.Stub.asInterface(data
                            .readStrongBinder());
                    this.registerCallBack(_arg0);
                    return true;
                }
                case TRANSACTION_unregisterCallBack: {
                    data.enforceInterface(DESCRIPTOR);
                    IApksManagerCallBack _arg0;
                    _arg0 = IApksManagerCallBack.Stub.asInterface(data
                            .readStrongBinder());
                    this.unregisterCallBack(_arg0);
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling, which returns false for
            // codes it does not recognise.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation that holds the remote binder. Each method obtains a pooled
         * Parcel, writes the token and the arguments, and sends a one-way transaction. It recycles
         * the Parcel in a finally block, so the Parcel goes back to the pool even when transact
         * throws.
         */
        private static class Proxy implements IApksManagerService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * IInterface does not require this method; it reports the same descriptor that every
             * outgoing call carries.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void listMoveableApp() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // FLAG_ONEWAY with a null reply means transact returns without waiting for the
                    // service to run the method. Exceptions thrown by the implementation never
                    // reach this caller, while binder failures such as a dead remote process can
                    // still surface as RemoteException.
                    mRemote.transact(Stub.TRANSACTION_listMoveableApp, _data,
                            null, IBinder.FLAG_ONEWAY);
                } finally {
                    // A pooled Parcel must not be touched after recycle. That is safe here because
                    // nothing reads _data once transact returns.
                    _data.recycle();
                }
            }
            @Override
            public void moveApptoInternal(List<MoveableAppInfo> moveList)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedList also accepts a null list; the Stub then hands the
                    // implementation null rather than an empty list.
                    _data.writeTypedList(moveList);
                    mRemote.transact(Stub.TRANSACTION_moveApptoInternal, _data,
                            null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void moveApptoSD(List<MoveableAppInfo> moveList)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(moveList);
                    mRemote.transact(Stub.TRANSACTION_moveApptoSD, _data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void uninstallApp(List<UninstallableAppInfo> uninstallList)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(uninstallList);
                    mRemote.transact(Stub.TRANSACTION_uninstallApp, _data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void listUninstallableApp(boolean inDataImage)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // This encoding mirrors the Stub's nonzero test, so true arrives as 1 and
                    // false as 0.
                    _data.writeInt((inDataImage == true) ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_listUninstallableApp,
                            _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void clearDefaultSetting(
                    List<DefaultSettingAppInfo> clearList)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(clearList);
                    mRemote.transact(Stub.TRANSACTION_clearDefaultSetting,
                            _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }

            }

            @Override
            public void listDefaultSettingApp() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_listDefaultSettingApp,
                            _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void listSDCardApks() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_listSDCardApks,_data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void backupApks(List<UninstallableAppInfo> backupList, String restorePoints)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(backupList);
                    // Written after the list to match the Stub's read order. A null restorePoints
                    // is read back as null by readString.
                    _data.writeString(restorePoints);
                    mRemote.transact(Stub.TRANSACTION_backupApks, _data,
                            null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }


            @Override
            public void registerCallBack(IApksManagerCallBack cb)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder rather than causing a failure on
                    // the client side.
                    _data.writeStrongBinder((cb != null ? cb.asBinder() : null));

                    mRemote.transact(Stub.TRANSACTION_registerCallBack, _data,
                            null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallBack(IApksManagerCallBack cb)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((cb != null ? cb.asBinder() : null));

                    // Sent one-way like registration, so the caller cannot tell whether the
                    // service found and removed the callback.
                    mRemote.transact(Stub.TRANSACTION_unregisterCallBack,
                            _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

}
