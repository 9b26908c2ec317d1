// Stand-in for the security-engine SDK's callback to the app's user interface: asks the user about a call and hears of app starts.
package pelmelix.bg.module.permission;

import android.os.RemoteException;

import pelmelix.common.module.permission.PermissionRequestInfo;

public interface IUserDummyServiceCallback {
    /** 0 lets the call through, anything else blocks it. */
    int askUser(PermissionRequestInfo info) throws RemoteException;

    void onAppStarted(String packageName) throws RemoteException;
}
