// Stand-in for the security-engine SDK's permission service host: holds the permission table, the enabled request ids and the user's callback, and registers the service stubs with its transaction router.
package pelmelix.permission.service;

import android.content.Context;
import android.os.RemoteException;

import java.util.concurrent.atomic.AtomicInteger;

import pelmelix.bg.module.permission.IUserDummyServiceCallback;
import pelmelix.common.module.permission.PermissionRequestInfo;
import pelmelix.common.module.permission.PermissionTable;
import pelmelix.common.module.permission.RidEnableList;
import pelmelix.common.utils.Log;

final class DummyServiceManager {
    static final class Environment {
        final Context mContext;

        Environment(Context context) {
            mContext = context;
        }
    }

    final Environment environment;
    final TransactionRouter router = new TransactionRouter();
    final PermissionTable permissionTable;
    volatile IUserDummyServiceCallback userCallback;
    volatile RidEnableList ridEnableList;
    private final AtomicInteger callsInProgress = new AtomicInteger();

    DummyServiceManager(Context context, PermissionTable permissionTable, IUserDummyServiceCallback userCallback) {
        this.environment = new Environment(context);
        this.permissionTable = permissionTable;
        this.userCallback = userCallback;
        new DummyServiceRegistry(this).registerServices();
    }

    /** The user's answer: 0 lets the call through, anything else blocks it. */
    int askUser(PermissionRequestInfo info) throws RemoteException {
        return userCallback.askUser(info);
    }

    void notifyAllowed(PermissionRequestInfo info) {
        Log.i("DummyServiceManager", "allowed uid " + info.mUid + " rid " + info.mRid);
    }

    void notifyDenied(PermissionRequestInfo info) {
        Log.i("DummyServiceManager", "denied uid " + info.mUid + " rid " + info.mRid);
    }

    void notifyUserOnAppStarted(String packageName) throws RemoteException {
        IUserDummyServiceCallback callback = userCallback;
        if (callback != null) {
            callback.onAppStarted(packageName);
        }
    }

    void beginCall() {
        callsInProgress.incrementAndGet();
    }

    void endCall() {
        callsInProgress.decrementAndGet();
    }
}
