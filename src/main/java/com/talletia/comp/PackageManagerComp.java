/*
 * Calls per-user PackageManager methods that are reached only by name through ReflectUtiles, on
 * the package manager of HeartyServiceApp's context. Each method looks up the method with the
 * listed parameter types on PACKAGE_MANAGER_CLASS, invokes it, logs the result and returns it.
 * Failures are logged inside ReflectUtiles instead of being thrown. A missing class or method
 * yields a null Method, and invoking a null Method yields null.
 */
package com.talletia.comp;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.talletia.heartyservice.main.HeartyServiceApp;

import java.lang.reflect.Method;
import java.util.List;

public class PackageManagerComp {

    /**
     * Resolved once when the class loads. It is null if the class cannot be found, and then every
     * lookup below throws inside ReflectUtiles.getMethod and gets a null Method.
     */
    public final static Class PACKAGE_MANAGER_CLASS = ReflectUtiles.getClass("android.content.pm.PackageManager");
    private static final String CLASS_NAME = "android.content.pm.PackageManager";
    private static final String TAG = PackageManagerComp.class.getSimpleName();

    /**
     * Returns null when either the lookup or the call fails. flag is passed straight through as
     * the flags argument.
     */
    public static List<PackageInfo> getInstalledPackagesAsUser(int flag,int userId) {
        Method method = ReflectUtiles.getMethod(PACKAGE_MANAGER_CLASS, "getInstalledPackagesAsUser",int.class,int.class);
        List<PackageInfo> packageInfos = (List<PackageInfo>) ReflectUtiles.invokeMethod(HeartyServiceApp.getContext().getPackageManager(), method, flag,userId);
        Log.i(TAG, "getInstalledPackagesAsUser userId = " + userId +", packageInfos = "+packageInfos);
        return packageInfos;
    }

    public static ApplicationInfo getApplicationInfoAsUser(String packageName,int flag,int userId) {
        Method method = ReflectUtiles.getMethod(PACKAGE_MANAGER_CLASS, "getApplicationInfoAsUser",String.class,int.class,int.class);
        ApplicationInfo applicationInfo = (ApplicationInfo) ReflectUtiles.invokeMethod(HeartyServiceApp.getContext().getPackageManager(), method, packageName, flag,userId);
        Log.i(TAG, " ApplicationInfo userId = " + userId +", applicationInfo = "+applicationInfo);
        return applicationInfo;
    }

    /**
     * The log line reuses the getInstalledPackagesAsUser label, so search the logs for that text
     * when tracing this call.
     */
    public static List<ResolveInfo> queryIntentActivitiesAsUser(Intent intent, int flags, int userId) {
        Method method = ReflectUtiles.getMethod(PACKAGE_MANAGER_CLASS, "queryIntentActivitiesAsUser",Intent.class,int.class, int.class);
        List<ResolveInfo> resolveInfos = (List<ResolveInfo>) ReflectUtiles.invokeMethod(HeartyServiceApp.getContext().getPackageManager(), method,intent, flags,userId);
        Log.i(TAG, "getInstalledPackagesAsUser userId = " + userId +", resolveInfos = "+resolveInfos);
        return resolveInfos;
    }

    public static PackageInfo getPackageInfoAsUser(String packageName,int flags,int userId) {
        Method method = ReflectUtiles.getMethod(PACKAGE_MANAGER_CLASS, "getPackageInfoAsUser",String.class,int.class, int.class);
        PackageInfo packageInfo = (PackageInfo) ReflectUtiles.invokeMethod(HeartyServiceApp.getContext().getPackageManager(), method,packageName,flags,userId);
        Log.i(TAG, "getPackageInfoAsUser userId = " + userId +", PackageInfo = "+packageInfo);
        return packageInfo;
    }

    /**
     * Three-argument overload with flags. The int is unboxed from the Object that invokeMethod
     * returns.
     */
    public static int getPackageUidAsUser(String packageName,int flags,int userId) {
        Method method = ReflectUtiles.getMethod(PACKAGE_MANAGER_CLASS, "getPackageUidAsUser",String.class,int.class, int.class);
        int packageInfo = (int) ReflectUtiles.invokeMethod(HeartyServiceApp.getContext().getPackageManager(), method,packageName,flags,userId);
        Log.i(TAG, "getPackageUidAsUser userId = " + userId +", PackageInfo = "+packageInfo);
        return packageInfo;
    }

    /**
     * Two-argument overload without flags. It is looked up separately with parameter types String
     * and int, so it resolves to a different reflected method than the one above.
     */
    public static int getPackageUidAsUser(String packageName,int userId) {
        Method method = ReflectUtiles.getMethod(PACKAGE_MANAGER_CLASS, "getPackageUidAsUser",String.class,int.class);
        int packageInfo = (int) ReflectUtiles.invokeMethod(HeartyServiceApp.getContext().getPackageManager(), method,packageName,userId);
        Log.i(TAG, "getPackageUidAsUser userId = " + userId +", PackageInfo = "+packageInfo);
        return packageInfo;
    }

}
