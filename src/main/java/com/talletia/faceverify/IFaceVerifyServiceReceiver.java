/*
 * Defines the callback contract through which authentication outcomes are delivered to the
 * receiver passed to IFaceVerifyService.authenticate. The receiving side extends Stub, whose
 * onTransact decodes each Parcel and calls the matching callback. The sending side calls through
 * Proxy, which writes the arguments in the same order and transacts synchronously. As in the
 * service interface, Proxy falls back to a default implementation, settable once, when the remote
 * side reports a code as unhandled. Default is a no-op implementation.
 */
package com.talletia.faceverify;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IFaceVerifyServiceReceiver
  extends IInterface
{
  public abstract void onAuthenticationError(int errorCode, String errString)
    throws RemoteException;
  
  public abstract void onAuthenticationFailed()
    throws RemoteException;
  
  public abstract void onAuthenticationHelp(int helpCode, String helpString)
    throws RemoteException;
  
  public abstract void onAuthenticationSucceeded(int faceId)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IFaceVerifyServiceReceiver
  {
    /**
     * The descriptor must match the token each Proxy method writes, or enforceInterface on the
     * receiving side rejects the call.
     */
    private static final String DESCRIPTOR = "com.talletia.faceverify.IFaceVerifyServiceReceiver";
    /**
     * Sender and receiver must agree on these codes. The switch in onTransact matches by value, so
     * their numeric order does not matter.
     */
    static final int TRANSACTION_onAuthenticationError = 3;
    static final int TRANSACTION_onAuthenticationFailed = 2;
    static final int TRANSACTION_onAuthenticationHelp = 4;
    static final int TRANSACTION_onAuthenticationSucceeded = 1;
    
    public Stub()
    {
      // Attaching under the descriptor lets asInterface return this object directly when the
      // sender is in the same process.
      attachInterface(this, "com.talletia.faceverify.IFaceVerifyServiceReceiver");
    }
    
    /**
     * IFaceVerifyService.Stub.onTransact calls this to turn the received binder into a callable
     * object. A null binder yields null, and a binder from another process is wrapped in a new
     * Proxy.
     */
    public static IFaceVerifyServiceReceiver asInterface(IBinder obj)
    {
      if (obj == null)
        return null;
      IInterface isServiceFaceVerRecv = obj.queryLocalInterface("com.talletia.faceverify.IFaceVerifyServiceReceiver");
      if ((isServiceFaceVerRecv != null) && (isServiceFaceVerRecv instanceof IFaceVerifyServiceReceiver))
        return (IFaceVerifyServiceReceiver)isServiceFaceVerRecv;
      return new Proxy(obj);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    /**
     * Each case checks the interface token before reading arguments. The arguments are read in the
     * order Proxy writes them, and true is returned once the callback has run.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      String descriptor = "com.talletia.faceverify.IFaceVerifyServiceReceiver";
      switch (code)
      {
        
        default:
          return super.onTransact(code, data, reply, flags);
          
        case INTERFACE_TRANSACTION:
          reply.writeString(descriptor);
          return true;
          
        case TRANSACTION_onAuthenticationSucceeded:
          data.enforceInterface(descriptor);
          onAuthenticationSucceeded(data.readInt());
          reply.writeNoException();
          return true;
        case TRANSACTION_onAuthenticationFailed:
          data.enforceInterface(descriptor);
          onAuthenticationFailed();
          reply.writeNoException();
          return true;
        case TRANSACTION_onAuthenticationError:
          data.enforceInterface(descriptor);
          // The int is read before the string, mirroring Proxy.onAuthenticationError.
          int errorMsgId = data.readInt();
          String errString = data.readString();
          onAuthenticationError(errorMsgId, errString);
          reply.writeNoException();
          return true;
        case TRANSACTION_onAuthenticationHelp:
          data.enforceInterface(descriptor);
          // Same int-then-string order as the error callback, matching Proxy.onAuthenticationHelp.
          int helpCode = data.readInt();
          String helpString = data.readString();
          onAuthenticationHelp(helpCode, helpString);
          reply.writeNoException();
          return true;
      }
    }
    
    /**
     * Because transact is called with flags 0, each callback blocks the sender until the
     * receiver's onTransact returns.
     */
    private static class Proxy
      implements IFaceVerifyServiceReceiver
    {
      /**
       * Static and shared by every receiver Proxy in the process. It is written only through
       * Stub.setDefaultImpl.
       */
      public static IFaceVerifyServiceReceiver sDefaultImpl;
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public String getInterfaceDescriptor()
      {
        return "com.talletia.faceverify.IFaceVerifyServiceReceiver";
      }
      
      public void onAuthenticationError(int errorCode, String errString)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.talletia.faceverify.IFaceVerifyServiceReceiver");
          data.writeInt(errorCode);
          data.writeString(errString);
          // If the receiver reports the code as unhandled and a default implementation is set, the
          // callback is delivered to that object instead. Otherwise readException rethrows any
          // exception the receiver reported.
          if ((this.mRemote.transact(TRANSACTION_onAuthenticationError, data, reply, 0)) || (IFaceVerifyServiceReceiver.Stub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          IFaceVerifyServiceReceiver.Stub.getDefaultImpl().onAuthenticationError(errorCode, errString);
          return;
        }
        finally
        {
          // Recycling in finally returns both Parcels to the pool even if readException throws.
          reply.recycle();
          data.recycle();
        }
      }
      
      public void onAuthenticationFailed()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.talletia.faceverify.IFaceVerifyServiceReceiver");
          if ((this.mRemote.transact(TRANSACTION_onAuthenticationFailed, data, reply, 0)) || (IFaceVerifyServiceReceiver.Stub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          IFaceVerifyServiceReceiver.Stub.getDefaultImpl().onAuthenticationFailed();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void onAuthenticationHelp(int helpCode, String helpString)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.talletia.faceverify.IFaceVerifyServiceReceiver");
          data.writeInt(helpCode);
          data.writeString(helpString);
          if ((this.mRemote.transact(TRANSACTION_onAuthenticationHelp, data, reply, 0)) || (IFaceVerifyServiceReceiver.Stub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          IFaceVerifyServiceReceiver.Stub.getDefaultImpl().onAuthenticationHelp(helpCode, helpString);
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void onAuthenticationSucceeded(int faceId)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.talletia.faceverify.IFaceVerifyServiceReceiver");
          // The face id is the only argument and is read back with a single readInt in onTransact.
          data.writeInt(faceId);
          if ((this.mRemote.transact(TRANSACTION_onAuthenticationSucceeded, data, reply, 0)) || (IFaceVerifyServiceReceiver.Stub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          IFaceVerifyServiceReceiver.Stub.getDefaultImpl().onAuthenticationSucceeded(faceId);
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
    
    /**
     * Stores the implementation only if none is set and the argument is non-null. For example, a
     * second call returns false and keeps the first value.
     */
    public static boolean setDefaultImpl(IFaceVerifyServiceReceiver impl)
    {
      boolean accepted;
      if ((IFaceVerifyServiceReceiver.Stub.Proxy.sDefaultImpl != null) || (impl == null))
      {
        accepted = false;
      }
      else
      {
        IFaceVerifyServiceReceiver.Stub.Proxy.sDefaultImpl = impl;
        accepted = true;
      }
      return accepted;
    }
    
    /**
     * Returns null until setDefaultImpl has accepted an implementation.
     */
    public static IFaceVerifyServiceReceiver getDefaultImpl()
    {
      return IFaceVerifyServiceReceiver.Stub.Proxy.sDefaultImpl;
    }
  }

  /**
   * Declared inside an interface, so it is implicitly public and static. Every callback does
   * nothing and asBinder returns null.
   */
  class Default
    implements IFaceVerifyServiceReceiver {
    @Override
    public void onAuthenticationSucceeded(int faceId)
      throws RemoteException {}

    @Override
    public void onAuthenticationFailed()
      throws RemoteException {}

    @Override
    public void onAuthenticationError(int errorMsgId, String errString)
      throws RemoteException {}

    @Override
    public void onAuthenticationHelp(int helpMsgId, String helpString)
      throws RemoteException {}

    @Override
    public IBinder asBinder() {
      return null;
    }
  }
}
