// Stand-in for the vendor "activityevent" system service's callback interface, which the app implements to hear of activity switches.
package com.talletia.activityevent;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IActivityEventsCallback extends IInterface {
    void notifiyActivityEvent(int eventid, String pkgname, String activity, String reserved) throws RemoteException;

    abstract class Stub extends android.os.Binder implements IActivityEventsCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
