package com.talletia.privacy;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

/**
 * Client wrapper over IZTEPrivacyManager. Every method catches RemoteException itself, so callers
 * never see it and get the fallback value instead.
 */
public class ZTEPrivacyManager {
    private IZTEPrivacyManager mService;
    private Context mContext;
    private final static String TAG = "ZTEPrivacyManager";

    public ZTEPrivacyManager(Context context, IZTEPrivacyManager service) {
        mService = service;
        mContext = context;
    }

    /**
     * Query privacy security extension version. Return -1 if encounter an
     * exception.
     *
     * @return version code,
     */
    public int getSecurityExtentionVersion() {
        // Stays -1 when the remote call throws. The exception is not logged.
        int versionCode = -1;
        try {
            versionCode = mService.getSecurityExtentionVersion();
        } catch (RemoteException e) {
        }
        return versionCode;
    }


    /**
     * Clear the permission setting of the specified package.
     *
     * @param packageName, The specified application package name
     */
    public void clearPackagePermissionSetting(String packageName) {
        try {
            // packageName is passed on without a null check, and a failed call is silently
            // ignored.
            mService.clearPackagePermissionSetting(packageName);
        } catch (RemoteException e) {
        }
    }

    /**
     * Query the calling permission flag from the service.
     *
     * @param permission A name of the permission being checked.
     * @param uid The uid of the package granted or not.
     * @return The permission flag. -1 if the service call failed, zero if
     * permission is null.
     */
    public int checkCallingPermission(String permission, int uid) {
        int flag = -1;
        try {
            // A null permission is answered locally with 0 and never reaches the service. A result
            // of 0 therefore cannot tell null input apart from a service answer of 0.
            if (permission != null) {
                flag = mService.checkCallingPermission(permission, uid);
            } else {
                flag = 0;
            }
        } catch (RemoteException e) {
        }
        return flag;

    }

    /**
     * Ask the service to check the network access permission.
     *
     * @param packageName The app's package name
     * @param uid The app's uid
     */
    public void checkNetworkAccessPermission(String packageName, int uid) {
        try {
            // A null packageName skips the call silently. Nothing is returned either way.
            if (packageName != null) {
                mService.checkNetworkAccessPermission(packageName, uid);
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * Query the recording permission flag from the service.
     *
     * @param packageName The app's package name
     * @param uid The app's uid
     * @return permission flag. -1 if the service call failed, zero if
     * packageName is null.
     */
    public int checkRecordingPermission(String packageName, int uid) {
        int flag = -1;
        try {
            // Same null handling as checkCallingPermission: null input gives 0, a failed call
            // gives -1.
            if (packageName != null) {
                flag = mService.checkRecordingPermission(packageName, uid);
            } else {
                flag = 0;
            }
        } catch (RemoteException e) {
        }
        return flag;
    }

    /**
     * Get whether anti-phone-recording setting was on.
     *
     * @return The anti-phone-recording setting.
     */
    public int getAntiPhoneRecordingSetting() {
        // -1 means the call failed. Any other value is passed through from the service unchanged.
        int setting = -1;
        try {
            setting = mService.getAntiPhoneRecordingSetting();
        } catch (RemoteException e) {
        }
        return setting;
    }

    /**
     * Set anti-phone-recording setting.
     *
     * @param antiPhoneRecordingSetting The anti-phone-recording setting.
     */
    public void setAntiPhoneRecordingSetting(int antiPhoneRecordingSetting) {
        try {
            mService.setAntiPhoneRecordingSetting(antiPhoneRecordingSetting);
        } catch (RemoteException e) {
        }
    }

    /**
     * Notify the service that the given application package changed.
     */
    public void enforceAppLocked(String pname) {
        try {
            // This calls noticeAppChange, not a lock call. A null pname is ignored.
            if (pname != null) {

                mService.noticeAppChange(pname);
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * add application package to the locked list.
     */
    public void addLockedPackage(String pname) {
        try {
            if (pname != null) {
                mService.addLockedPackage(pname);
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * removed app package from the locked list.
     */
    public void removeLockedPackage(String pname) {
        try {
            if (pname != null) {
                mService.removeLockedPackage(pname);
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * clear all locked app packages.
     */
    public void clearAllLockedPackages() {
        try {
            mService.clearAllLockedPackages();
        } catch (RemoteException e) {
        }
    }

    /**
     * Check whether is a locked package
     *
     * @param pname The application that need be checked whether it is locked
     * @return true if the app is a locked one, false if not
     */
    public boolean isPackageLocked(String pname) {
        boolean res = false;
        try {
            // A null pname and a failed call both give false, which looks the same as "not
            // locked".
            if (pname != null) {
                res = mService.isPackageLocked(pname);
            }
        } catch (RemoteException e) {
        }
        return res;
    }

    /**
     * Get all locked applications
     *
     * @return the list of all locked package
     *
     */
    public List<String> getAllLockedPackages() {
        // Null when the call fails, so callers must check before iterating.
        List<String> lockedList = null;
        try {
            lockedList = mService.getAllLockedPackages();
        } catch (RemoteException e) {
        }
        return lockedList;
    }

    /**
     * packageSetting is passed on without a null check, and failure is silent.
     */
    public void savePackageSetting(ZTEPackagePermissionSetting packageSetting) {
        try {
            mService.savePackageSetting(packageSetting);
        } catch (RemoteException e) {
        }
    }

    public ZTEPackagePermissionSetting getPackageSetting(String packageName) {
        ZTEPackagePermissionSetting packageSetting = null;
        try {
            packageSetting = mService.getPackageSetting(packageName);
        } catch (RemoteException remoteException) {
            // This is the only method here that logs the RemoteException. It still returns null on
            // failure.
            Log.e(TAG, "getPackageSetting ex=", remoteException);
        }
        return packageSetting;
    }
}
