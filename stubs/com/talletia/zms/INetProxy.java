// Stand-in for the interface of the device's upload proxy service (another app): calls reach it only in-process.
package com.talletia.zms;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface INetProxy extends IInterface {

    Map syncRequst(String appID, String reqAddr, String method, Map params, byte[] datas)
            throws RemoteException;

    int asyncRequst(String callBackPkg, String appID, String reqAddr, boolean dish, String method,
            Map params, byte[] postData, String callback, String userData, String verfiy)
            throws RemoteException;

    abstract class Stub extends Binder implements INetProxy {
        private static final String DESCRIPTOR = "com.talletia.zms.INetProxy";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The proxy itself when it lives in this process; a remote one can't be reached (null).
         */
        public static INetProxy asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof INetProxy ? (INetProxy) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
