// Stand-in for the vendor "activityevent" system service interface; off a vendor device there is no such service, so asInterface gives null and the caller takes its no-service path.
package com.talletia.activityevent;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IActivityEventsServer extends IInterface {
    void addCallBack(String key, IActivityEventsCallback callback, int eventMask) throws RemoteException;

    void delCallBack(String key) throws RemoteException;

    abstract class Stub extends android.os.Binder implements IActivityEventsServer {
        private static final String DESCRIPTOR = "com.talletia.activityevent.IActivityEventsServer";

        public static IActivityEventsServer asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin instanceof IActivityEventsServer) ? (IActivityEventsServer) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
