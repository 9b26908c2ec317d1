// Stand-in for the vendor framework's "AutoLaunch" system service interface; off a vendor device ServiceManager has no such service, so asInterface gives null and callers take their no-service path.
package android.app;

import android.content.pm.ApplicationInfo;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

public interface IAutoLaunchManager extends IInterface {
    int getVersion() throws RemoteException;

    boolean isPackageAutoLaunchEnabled(String pkgName) throws RemoteException;

    void setAutoLaunchPackageEnabled(String pkgName, boolean enable, boolean stopNow, boolean isStandalone) throws RemoteException;

    void setAllAutoLaunchPackagesDefault(boolean stopNow) throws RemoteException;

    Map<String, ApplicationInfo> getAutoLaunchPackages() throws RemoteException;

    void addPkgListToTable(List<String> pkgNameList, String tableIndex) throws RemoteException;

    void deletePkgListFromTable(List<String> pkgNameList, String tableIndex) throws RemoteException;

    void clearTable(String tableIndex) throws RemoteException;

    List<String> getAllPkgNamesFromTable(String tableIndex) throws RemoteException;

    List<String> getAllPkgNamesFromDefaultXML(String tableIndex) throws RemoteException;

    boolean isInTable(String pkgName, String tableIndex) throws RemoteException;

    boolean isDataEnable() throws RemoteException;

    boolean isPackageHasAutoLaunchAction(String pkgName) throws RemoteException;

    void resetToDefaultXMLData() throws RemoteException;

    List<ApplicationInfo> getAllWakeupBlockedPkgInfo() throws RemoteException;

    List<ApplicationInfo> getAppWakeupBlockedCallerPkgInfo(String pkgName) throws RemoteException;

    List<AutoLaunchWakeupItem> getAllItemFromWakeupTable(String tableIndex, long startTimeInMillis, long endTimeInMillis) throws RemoteException;

    boolean checkAppWakeup(ApplicationInfo callee, ApplicationInfo caller, String intentOrAction, int startupType) throws RemoteException;

    boolean isInFlagTable(String key) throws RemoteException;

    void setFlagTable(String key, boolean isIn) throws RemoteException;

    int getCount(String tableIndex) throws RemoteException;

    void setAppWakeupBlocked(String pkgName, String callerPkgName, String intentOrAction, int startupType, int state) throws RemoteException;

    int isAppWakeupBlocked(String pkgName, String callerPkgName, String intentOrAction, int startupType) throws RemoteException;

    void deletePkgListFromWakeupTable(String tableIndex, int parm, List<String> pkgNameList, long minTimeInMillis) throws RemoteException;

    abstract class Stub extends android.os.Binder implements IAutoLaunchManager {
        private static final String DESCRIPTOR = "android.app.IAutoLaunchManager";

        public static IAutoLaunchManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // This stub gives null for any binder without a matching local interface, unlike an
            // AIDL-generated Stub, which wraps such a binder in a Proxy. This Stub also never
            // calls attachInterface, so even a local implementation is not found here.
            return (iin instanceof IAutoLaunchManager) ? (IAutoLaunchManager) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
