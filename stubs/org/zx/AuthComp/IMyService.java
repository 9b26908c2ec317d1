// Stand-in for the interface of the account app's service (org.zx.AuthComp): calls reach it only in-process.
package org.zx.AuthComp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMyService extends IInterface {

    /**
     * The signed-in user as JSON (mobile, email, uid), or null.
     */
    String getUser() throws RemoteException;

    abstract class Stub extends Binder implements IMyService {
        private static final String DESCRIPTOR = "org.zx.AuthComp.IMyService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMyService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMyService ? (IMyService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
