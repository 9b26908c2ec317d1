// Stand-in for the vendor "zserviceex" system service, which hands out further vendor services by name; off a vendor device there is none, so asInterface gives null.
package com.talletia;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IZServiceExManager extends IInterface {
    IBinder getServiceEx(String name) throws RemoteException;

    abstract class Stub extends android.os.Binder implements IZServiceExManager {
        private static final String DESCRIPTOR = "com.talletia.IZServiceExManager";

        public static IZServiceExManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin instanceof IZServiceExManager) ? (IZServiceExManager) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
