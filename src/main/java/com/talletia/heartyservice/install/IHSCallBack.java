/*
 * Lets one process report an integer install result to another over Binder. The receiving side
 * extends Stub and implements installResult. A sender wraps the IBinder with asInterface and gets
 * a Proxy, which writes DESCRIPTOR and the int into a Parcel and sends it. Stub.onTransact checks
 * that token, reads the int in the same order and calls installResult.
 */
package com.talletia.heartyservice.install;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHSCallBack extends IInterface {

  public void installResult(int result) throws RemoteException;

  public static abstract class Stub extends Binder implements IHSCallBack {
    private static final String DESCRIPTOR = "com.talletia.heartyservice.install.IHSCallBack";

    static final int TRANSACTION_installResult = (IBinder.FIRST_CALL_TRANSACTION + 0);

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * A same-process binder yields the local object, so calls skip parceling entirely; a null
     * binder yields null.
     */
    public static IHSCallBack asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (iin != null && (iin instanceof IHSCallBack)) {
        return ((IHSCallBack) iin);
      }
      return new Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_installResult: {
          // Rejects parcels whose interface token differs from DESCRIPTOR before any argument is
          // read.
          data.enforceInterface(DESCRIPTOR);
          int _arg0;
          _arg0 = data.readInt();
          this.installResult(_arg0);
          // Nothing is written to reply because the proxy sends this call one-way.
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements IHSCallBack {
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
      public void installResult(int result) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(result);
          // FLAG_ONEWAY returns without waiting for the receiver, so its outcome and exceptions
          // never reach the caller.
          mRemote.transact(Stub.TRANSACTION_installResult, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
          // Recycling in finally returns the parcel to the pool even when transact throws.
          _data.recycle();
        }
      }
    }
  }
}
