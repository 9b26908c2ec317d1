/*
 * Defines the Binder call contract between a client and a face verification service. On the
 * service side, Stub decodes each incoming Parcel in onTransact and dispatches it to the abstract
 * methods. On the client side, Proxy writes the same arguments in the same order and sends them
 * with a synchronous transact. asInterface chooses between the local Stub and a new Proxy. A
 * default implementation, shared across the process and settable once, takes over a Proxy call
 * when the remote side reports the transaction code as unhandled; Default supplies a no-op one.
 */
package com.talletia.faceverify;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IFaceVerifyService
  extends IInterface
{
  /**
   * The receiver travels as a Binder object, and the service side wraps it with
   * IFaceVerifyServiceReceiver.Stub.asInterface, so the service gets an object it can call back
   * through.
   */
  public abstract void authenticate(IBinder token, long sessionId, int userId, IFaceVerifyServiceReceiver receiver, int flags, String opPackageName)
    throws RemoteException;
  
  public abstract void cancelAuthentication(IBinder token, String opPackageName)
    throws RemoteException;
  
  public abstract int getFaceCount()
    throws RemoteException;
  
  public abstract boolean isSpecSwitchOpen(String tag)
    throws RemoteException;
  
  public abstract void setWindowPosition(int x, int y)
    throws RemoteException;
    
  public abstract void setSpecSwitchState(String tag, boolean isOpen, String opPackageName)
    throws RemoteException;
    
  public abstract void updateMultiAuthenticator()
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IFaceVerifyService
  {
    /**
     * The same descriptor literal is repeated in the constructor, asInterface, onTransact and
     * every Proxy method. All copies must match, because enforceInterface rejects a Parcel whose
     * interface token differs.
     */
    private static final String DESCRIPTOR = "com.talletia.faceverify.IFaceVerifyService";
    /**
     * These codes are the wire identity of each method, so client and service must agree on them.
     * The switch matches by value, so codes 6 and 7 need not follow declaration order.
     */
    static final int TRANSACTION_authenticate = 1;
    static final int TRANSACTION_cancelAuthentication = 2;
    static final int TRANSACTION_getFaceCount = 3;
    static final int TRANSACTION_isSpecSwitchOpen = 4;
    static final int TRANSACTION_setSpecSwitchState = 5;
    static final int TRANSACTION_setWindowPosition = 7;
    static final int TRANSACTION_updateMultiAuthenticator = 6;
    
    /**
     * Registering this object under the descriptor lets queryLocalInterface in asInterface find it
     * when the caller is in the same process.
     */
    public Stub()
    {
      attachInterface(this, "com.talletia.faceverify.IFaceVerifyService");
    }
    
    /**
     * Returns null for a null binder. If the Stub is in the same process it is returned directly,
     * so calls skip parceling. Otherwise the binder is wrapped in a new Proxy on each call.
     */
    public static IFaceVerifyService asInterface(IBinder obj)
    {
      if (obj == null)
        return null;
      IInterface isServiceFaceVer = obj.queryLocalInterface("com.talletia.faceverify.IFaceVerifyService");
      if ((isServiceFaceVer != null) && (isServiceFaceVer instanceof IFaceVerifyService))
        return (IFaceVerifyService)isServiceFaceVer;
      return new Proxy(obj);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    /**
     * Returning true marks the code as handled. Codes that no case matches fall through to
     * Binder.onTransact.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      String descriptor = "com.talletia.faceverify.IFaceVerifyService";
      switch (code)
      {
        
        default:
          return super.onTransact(code, data, reply, flags);
          
        // The descriptor query is answered without enforceInterface, because the caller is asking
        // which interface this is.
        case INTERFACE_TRANSACTION:
          reply.writeString(descriptor);
          return true;
          
        case TRANSACTION_authenticate:
          // The interface token must be checked before any argument is read, since it sits first
          // in the Parcel.
          data.enforceInterface(descriptor);
          // Java evaluates arguments left to right, so the reads run in the order token,
          // sessionId, userId, receiver, flags, opPackageName. That is exactly the order
          // Proxy.authenticate writes them.
          authenticate(data.readStrongBinder(), data.readLong(), data.readInt(), 
            IFaceVerifyServiceReceiver.Stub.asInterface(data.readStrongBinder()), data.readInt(), data.readString());
          // Writes the status header that Proxy's readException consumes before any result value.
          reply.writeNoException();
          return true;
        case TRANSACTION_cancelAuthentication:
          data.enforceInterface(descriptor);
          cancelAuthentication(data.readStrongBinder(), data.readString());
          reply.writeNoException();
          return true;
        case TRANSACTION_getFaceCount:
          data.enforceInterface(descriptor);
          int faceCount = getFaceCount();
          reply.writeNoException();
          // The count follows the status header, matching Proxy's readException then readInt.
          reply.writeInt(faceCount);
          return true;
        case TRANSACTION_isSpecSwitchOpen:
          data.enforceInterface(descriptor);
          boolean isSpecSwitchOpen = isSpecSwitchOpen(data.readString());
          reply.writeNoException();
          // The boolean crosses the wire as the int 1 or 0.
          reply.writeInt(isSpecSwitchOpen ? 1:0);
          return true;
        case TRANSACTION_setSpecSwitchState:
          data.enforceInterface(descriptor);
          String tag = data.readString();
          // Any nonzero int decodes as true, so 1 gives true and 0 gives false.
          boolean isOpen = data.readInt() != 0;
          String opPackageName = data.readString();
          setSpecSwitchState(tag, isOpen, opPackageName);
          reply.writeNoException();
          return true;
        case TRANSACTION_updateMultiAuthenticator:
          data.enforceInterface(descriptor);
          updateMultiAuthenticator();
          reply.writeNoException();
          return true;
        case TRANSACTION_setWindowPosition:
          data.enforceInterface(descriptor);
          // x is read before y, mirroring Proxy.setWindowPosition.
          int x = data.readInt();
          int y = data.readInt();
          setWindowPosition(x, y);
          reply.writeNoException();
          return true;
      }
    }
    
    /**
     * Client-side stub. Each method obtains two Parcels, writes the interface token and then the
     * arguments, and calls transact with flags 0, so the caller blocks until the service replies.
     * It then reads the reply and recycles both Parcels.
     */
    private static class Proxy
      implements IFaceVerifyService
    {
      /**
       * Static, so one value is shared by every Proxy in the process. It is written only through
       * Stub.setDefaultImpl.
       */
      public static IFaceVerifyService sDefaultImpl;
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public void authenticate(IBinder token, long sessionId, int userId, IFaceVerifyServiceReceiver receiver, int flags, String opPackageName)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.talletia.faceverify.IFaceVerifyService");
          data.writeStrongBinder(token);
          data.writeLong(sessionId);
          data.writeInt(userId);
          // A null receiver is sent as a null binder, which asInterface on the service side turns
          // back into null.
          if (receiver != null) {
            data.writeStrongBinder(receiver.asBinder());
          } else {
            data.writeStrongBinder(null);
          }
          data.writeInt(flags);
          data.writeString(opPackageName);
          // If transact returns false (code unhandled remotely) and a default implementation is
          // set, the call is rerouted to that local object. Otherwise readException rethrows any
          // exception the service reported.
          if ((this.mRemote.transact(TRANSACTION_authenticate, data, reply, 0)) || (IFaceVerifyService.Stub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          IFaceVerifyService.Stub.getDefaultImpl().authenticate(token, sessionId, userId, receiver, flags, opPackageName);
          return;
        }
        finally
        {
          // Recycling in finally returns both Parcels to the pool even when readException or the
          // default implementation throws.
          reply.recycle();
          data.recycle();
        }
      }
      
      public void cancelAuthentication(IBinder token, String opPackageName)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.talletia.faceverify.IFaceVerifyService");
          data.writeStrongBinder(token);
          data.writeString(opPackageName);
          if ((this.mRemote.transact(TRANSACTION_cancelAuthentication, data, reply, 0)) || (IFaceVerifyService.Stub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          IFaceVerifyService.Stub.getDefaultImpl().cancelAuthentication(token, opPackageName);
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getFaceCount()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          int count;
          data.writeInterfaceToken("com.talletia.faceverify.IFaceVerifyService");
          if ((this.mRemote.transact(TRANSACTION_getFaceCount, data, reply, 0)) || (IFaceVerifyService.Stub.getDefaultImpl() == null))
          {
            reply.readException();
            // The status header must be consumed first, or readInt would read it instead of the
            // count.
            count = reply.readInt();
            return count;
          }
          count = IFaceVerifyService.Stub.getDefaultImpl().getFaceCount();
          return count;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean isSpecSwitchOpen(String tag)
        throws RemoteException
      {
        // Stays false unless the reply carries a nonzero int or the default implementation returns
        // true.
        boolean isOpen = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.talletia.faceverify.IFaceVerifyService");
          data.writeString(tag);
          if ((this.mRemote.transact(TRANSACTION_isSpecSwitchOpen, data, reply, 0)) || (IFaceVerifyService.Stub.getDefaultImpl() == null))
          {
            reply.readException();
            int res = reply.readInt();
            if (res != 0)
              isOpen = true;
            return isOpen;
          }
          isOpen = IFaceVerifyService.Stub.getDefaultImpl().isSpecSwitchOpen(tag);
          return isOpen;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getInterfaceDescriptor()
      {
        return "com.talletia.faceverify.IFaceVerifyService";
      }

      @Override
      public void setSpecSwitchState(String tag, boolean isOpen, String opPackageName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // Encodes the flag as 1 for true and 0 for false, the form onTransact decodes with != 0.
        int value = 0;
        try {
          data.writeInterfaceToken("com.talletia.faceverify.IFaceVerifyService");
          data.writeString(tag);
          if (isOpen) {
            value = 1;
          }
          data.writeInt(value);
          data.writeString(opPackageName);
          // Uses the same fallback rule as the other methods: the default implementation is used
          // only when transact returns false and one has been set.
          if (this.mRemote.transact(TRANSACTION_setSpecSwitchState, data, reply, 0) || getDefaultImpl() == null) {
            reply.readException();
          } else {
            getDefaultImpl().setSpecSwitchState(tag, isOpen, opPackageName);
          }
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void updateMultiAuthenticator() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.talletia.faceverify.IFaceVerifyService");
          if (this.mRemote.transact(TRANSACTION_updateMultiAuthenticator, data, reply, 0) || getDefaultImpl() == null) {
            reply.readException();
          } else {
            getDefaultImpl().updateMultiAuthenticator();
          }
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setWindowPosition(int x, int y) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.talletia.faceverify.IFaceVerifyService");
          // x is written before y, and onTransact relies on that order.
          data.writeInt(x);
          data.writeInt(y);
          if (this.mRemote.transact(TRANSACTION_setWindowPosition, data, reply, 0) || getDefaultImpl() == null) {
            reply.readException();
          } else {
            getDefaultImpl().setWindowPosition(x, y);
          }
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }

    /**
     * Accepts only the first non-null implementation. A null argument, or any call after one has
     * been stored, returns false and leaves the stored value unchanged.
     */
    public static boolean setDefaultImpl(IFaceVerifyService impl) {
      boolean accepted;
      if (Proxy.sDefaultImpl == null && impl != null) {
        Proxy.sDefaultImpl = impl;
        accepted = true;
      } else {
        accepted = false;
      }
      return accepted;
    }

    /**
     * Returns null until setDefaultImpl has accepted an implementation.
     */
    public static IFaceVerifyService getDefaultImpl() {
      return Proxy.sDefaultImpl;
    }


  }

  /**
   * A no-op implementation. Void methods do nothing, getFaceCount returns 0, isSpecSwitchOpen
   * returns false and asBinder returns null. Its type lets it be passed to setDefaultImpl.
   */
  public static class Default implements IFaceVerifyService {
    @Override
    public void authenticate(IBinder token, long opId, int userId, IFaceVerifyServiceReceiver receiver, int flags, String opPackageName) throws RemoteException {}
    @Override
    public void cancelAuthentication(IBinder token, String opPackageName) throws RemoteException {}
    @Override
    public int getFaceCount() throws RemoteException {
      return 0;
    }
    @Override
    public boolean isSpecSwitchOpen(String tag) throws RemoteException {
      return false;
    }

    @Override
    public void setWindowPosition(int x, int y) throws RemoteException {

    }
    @Override
    public IBinder asBinder() {
      return null;
    }

      @Override
      public void setSpecSwitchState(String tag, boolean isOpened, String opPackageName) throws RemoteException {

      }

      @Override
      public void updateMultiAuthenticator() throws RemoteException {

      }
  }
}
