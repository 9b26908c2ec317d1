// Stand-in for the device's "privacy" system service interface; its Stub keeps the settings in memory.
package com.talletia.privacy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IZTEPrivacyManager extends IInterface {

    int getSecurityExtentionVersion() throws RemoteException;

    void clearPackagePermissionSetting(String packageName) throws RemoteException;

    int checkCallingPermission(String permission, int uid) throws RemoteException;

    void checkNetworkAccessPermission(String packageName, int uid) throws RemoteException;

    int checkRecordingPermission(String packageName, int uid) throws RemoteException;

    int getAntiPhoneRecordingSetting() throws RemoteException;

    void setAntiPhoneRecordingSetting(int setting) throws RemoteException;

    void noticeAppChange(String packageName) throws RemoteException;

    void addLockedPackage(String packageName) throws RemoteException;

    void removeLockedPackage(String packageName) throws RemoteException;

    void clearAllLockedPackages() throws RemoteException;

    boolean isPackageLocked(String packageName) throws RemoteException;

    List<String> getAllLockedPackages() throws RemoteException;

    boolean areNotificationEnabled(String packageName) throws RemoteException;

    void setNotificationsEnabled(String packageName, boolean enabled) throws RemoteException;

    void savePackageSetting(ZTEPackagePermissionSetting setting) throws RemoteException;

    ZTEPackagePermissionSetting getPackageSetting(String packageName) throws RemoteException;

    void grantRuntimePermissions(String packageName, int group) throws RemoteException;

    void revokeRuntimePermissions(String packageName, int group) throws RemoteException;

    boolean areRuntimePermissionsGranted(String packageName, int group) throws RemoteException;

    void setRuntimePermission(String packageName, String permission, boolean grant) throws RemoteException;

    boolean isRuntimePermGranted(String packageName, String permission) throws RemoteException;

    /**
     * The service itself, in this process: locked packages, saved package settings and runtime
     * grants per package, all in memory; what was never set reads as allowed (0 / granted).
     */
    class Stub extends Binder implements IZTEPrivacyManager {
        private static final String DESCRIPTOR = "com.talletia.privacy.IZTEPrivacyManager";
        private final Set<String> mLocked = new HashSet<>();
        private final Map<String, ZTEPackagePermissionSetting> mSettings = new HashMap<>();
        private final Set<String> mRevoked = new HashSet<>();
        private final Set<String> mNotificationsOff = new HashSet<>();
        private int mAntiRecording;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from another process gives null here, whereas an AIDL-generated Stub wraps it
         * in a proxy that carries the calls across processes.
         */
        public static IZTEPrivacyManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IZTEPrivacyManager ? (IZTEPrivacyManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public int getSecurityExtentionVersion() {
            return 0;
        }

        public synchronized void clearPackagePermissionSetting(String packageName) {
            mSettings.remove(packageName);
        }

        public int checkCallingPermission(String permission, int uid) {
            return 0;
        }

        public void checkNetworkAccessPermission(String packageName, int uid) {
        }

        public int checkRecordingPermission(String packageName, int uid) {
            return 0;
        }

        public synchronized int getAntiPhoneRecordingSetting() {
            return mAntiRecording;
        }

        public synchronized void setAntiPhoneRecordingSetting(int setting) {
            mAntiRecording = setting;
        }

        public void noticeAppChange(String packageName) {
        }

        public synchronized void addLockedPackage(String packageName) {
            mLocked.add(packageName);
        }

        public synchronized void removeLockedPackage(String packageName) {
            mLocked.remove(packageName);
        }

        public synchronized void clearAllLockedPackages() {
            mLocked.clear();
        }

        public synchronized boolean isPackageLocked(String packageName) {
            return mLocked.contains(packageName);
        }

        public synchronized List<String> getAllLockedPackages() {
            return new ArrayList<>(mLocked);
        }

        public synchronized boolean areNotificationEnabled(String packageName) {
            return !mNotificationsOff.contains(packageName);
        }

        public synchronized void setNotificationsEnabled(String packageName, boolean enabled) {
            if (enabled) {
                mNotificationsOff.remove(packageName);
            } else {
                mNotificationsOff.add(packageName);
            }
        }

        public synchronized void savePackageSetting(ZTEPackagePermissionSetting setting) {
            mSettings.put(setting.pkgName, setting);
        }

        public synchronized ZTEPackagePermissionSetting getPackageSetting(String packageName) {
            return mSettings.get(packageName);
        }

        public synchronized void grantRuntimePermissions(String packageName, int group) {
            mRevoked.remove(packageName + "#" + group);
        }

        public synchronized void revokeRuntimePermissions(String packageName, int group) {
            mRevoked.add(packageName + "#" + group);
        }

        public synchronized boolean areRuntimePermissionsGranted(String packageName, int group) {
            return !mRevoked.contains(packageName + "#" + group);
        }

        public synchronized void setRuntimePermission(String packageName, String permission, boolean grant) {
            if (grant) {
                mRevoked.remove(packageName + "#" + permission);
            } else {
                mRevoked.add(packageName + "#" + permission);
            }
        }

        public synchronized boolean isRuntimePermGranted(String packageName, String permission) {
            return !mRevoked.contains(packageName + "#" + permission);
        }
    }
}
