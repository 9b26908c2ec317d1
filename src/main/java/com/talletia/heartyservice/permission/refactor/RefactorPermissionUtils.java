/*
 * Static helpers that reach a runtime-permission utility class in a system framework jar through
 * reflection, plus a shared permission-groups object and a duplicate filter for package lists.
 * getHsClassLoader chooses and caches a loader that can see that class; getRuntimeCtrlVersion,
 * getAppPermissionsInfo and getPermissionGroupsInfo use it to call static methods on the class and
 * wrap non-null results in decorators. The two groups getters share one lazily built instance, and
 * the reloading variant refreshes it and clears the flag that appPermssionChanged sets. Exceptions
 * from the reflective calls are logged and reported as -1 or null instead of being thrown.
 */
package com.talletia.heartyservice.permission.refactor;

import android.content.Context;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.permission.PermLogHeler;
import com.talletia.privacy.runtime.AppPermissionsInfo;
import com.talletia.privacy.runtime.AppPermissionsInfoQ;
import com.talletia.privacy.runtime.PermissionGroupsInfo;

import dalvik.system.PathClassLoader;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RefactorPermissionUtils {
    private static final boolean DEBUG = true;
    private static final String TAG = "HS_PERM_TAG";
    private Context mContext;

    /**
     * Static and shared: both groups getters create it on first use and then return this same
     * object to every caller.
     */
    public static PermissionGroupsInfo sPermissionGroupsInfo;
    private static String ZTESecurityJar = "/system/framework/com.talletia.ZTESecurity.jar";
    private static String ZTESecurityClass = "com.talletia.privacy.runtime.RuntimePerUtils";
    /**
     * -100 means not yet computed; after the first lookup it holds the reported version or -1, so
     * later calls skip reflection.
     */
    private static int RUNTIME_CTRL_VERSION = -100;
    /**
     * Once set, getHsClassLoader returns this loader without probing again.
     */
    private static ClassLoader mLoader = null;
    private static RefactorPermissionUtils mPermissionUtils = null;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized  RefactorPermissionUtils getInstance() {
        if (mPermissionUtils == null) {
            mPermissionUtils = new RefactorPermissionUtils();
        }
        return mPermissionUtils;
    }

    // Uses the system class loader if it can see the security class, otherwise loads the jar directly
    private static ClassLoader getHsClassLoader() {
        // With DEBUG false nothing is probed and the cached loader, null unless already set, is
        // returned.
        if (DEBUG) {
            ClassLoader systemloader = null;
            // The system loader is tried first; it is kept only if it can load the utility class.
            if (mLoader == null) {
                systemloader = ClassLoader.getSystemClassLoader();
                Class<?> zteSecurityClass = null;
                try {
                    zteSecurityClass = systemloader.loadClass(ZTESecurityClass);
                    PermLogHeler.d("test debug getHsClassLoader checkloader 000  zteSecurityClass="+zteSecurityClass);
                } catch (Exception e) {
                    zteSecurityClass = null;
                    PermLogHeler.d("test debug getHsClassLoader checkloader 111 e="+e);
                }
                if (zteSecurityClass != null) {
                    mLoader = systemloader;
                    PermLogHeler.d("test debug getHsClassLoader checkloader 222 systemloader zteSecurityClass="+zteSecurityClass+",loder="+mLoader);
                }else{
                    // This inner check always passes here because the outer branch already
                    // required mLoader to be null. The jar loader uses the system loader as its
                    // parent and /system/framework as its native library path; creating it does
                    // not check that the class exists, so that failure only appears at a later
                    // loadClass.
                    if (mLoader == null) {
                        mLoader = new PathClassLoader(ZTESecurityJar, "/system/framework/",
                                ClassLoader.getSystemClassLoader());
                        
                        PermLogHeler.d("test debug getHsClassLoader checkloader 333 pathloader zteSecurityClass="+zteSecurityClass+",loder="+mLoader);
                    }
                }
            }
        }
        return mLoader;
    }
    /**
     * True when any bit of flag is also set in check_result. Example: check_result 6 (binary 110)
     * and flag 2 give 6 & 2 = 2, so true; flag 1 gives 0, so false.
     */
    public static boolean checkSetGroupGrantedFlag(int check_result,int flag){
        boolean checkresult = true;
        checkresult = (check_result &flag)!=0 ?true:false;
        return checkresult;
    }
    /**
     * Returns -1 without caching when the refactor switch is off. Otherwise the first call invokes
     * the no-argument static getRuntimeCtrVersion on the loaded class and caches the int, and any
     * failure caches -1, so the reflective lookup runs at most once per process.
     */
    public static int getRuntimeCtrlVersion() {
        if(!ZTEPermissionSettingUtils.PERMISSION_REFACTOR_ENABLE ){
            return -1;
        }
        if (RUNTIME_CTRL_VERSION != -100) {
            return RUNTIME_CTRL_VERSION;
        }

        int version = -1;
        ClassLoader loader = getHsClassLoader();
        if (loader == null) {
            RUNTIME_CTRL_VERSION = -1;
            version = RUNTIME_CTRL_VERSION;
            PermLogHeler.d("test debug testRuntimePermission getRuntimeCtrlVersion 000 loader == null,version=" +version);
            return version;

        }
        try{
            Class<?> cl = loader.loadClass(ZTESecurityClass);
            if (cl == null) {
                RUNTIME_CTRL_VERSION = -1;
                version = RUNTIME_CTRL_VERSION;
                Log.d(TAG,"test debug testRuntimePermission getRuntimeCtrlVersion 111 cl == null,version=" +version);
                return version;
            }
            // getMethod throws NoSuchMethodException when the method is absent, which reaches the
            // catch and caches -1.
            Method method = cl.getMethod("getRuntimeCtrVersion");
            if (null != method) {
                version = (int) method.invoke(null);
                RUNTIME_CTRL_VERSION = version;
                PermLogHeler.d("test debug testRuntimePermission getRuntimeCtrlVersion 222 sucess,version="+version);
            }else{
                RUNTIME_CTRL_VERSION = -1;
                version = RUNTIME_CTRL_VERSION;
                PermLogHeler.d("test debug testRuntimePermission getRuntimeCtrlVersion 333 method==null,version="+version);
            }
        }catch (Exception e){
            RUNTIME_CTRL_VERSION = -1;
            version = RUNTIME_CTRL_VERSION;
            PermLogHeler.e("test debug testRuntimePermission getRuntimeCtrlVersion 444,version="+version+",exception="+e.getMessage());
        }
        return version;
    }
    /**
     * A new decorator is built on every call; nothing is cached per package, so each caller gets
     * its own object.
     */
    public static AppPermissionsInfo getZTEAppPermissionsInfo(Context context, String pkgName) {
        return new ZTEAppPermissionsInfoDecorator(context, pkgName);
    }

    /**
     * The shared instance is built from HeartyServiceApp.getDefault() whatever context is passed.
     */
    public static PermissionGroupsInfo getZTEPermissionGroupsInfo(Context context){
        if (sPermissionGroupsInfo == null){
            sPermissionGroupsInfo = new ZTEPermissionGroupsInfoDecorator(HeartyServiceApp.getDefault());
        }
        return sPermissionGroupsInfo;
    }

    private static boolean appPermissionChanged = false;
    /**
     * With reload true, update() runs on the shared instance and the change flag is cleared; with
     * reload false the cached instance is returned as it is, whatever the flag holds.
     */
    public static PermissionGroupsInfo getZTEPermissionGroupsInfo(Context context, boolean reload) {
        if (sPermissionGroupsInfo == null){
            sPermissionGroupsInfo = new ZTEPermissionGroupsInfoDecorator(HeartyServiceApp.getDefault());
        }
        Log.d(TAG, "getZTEPermissionGroupsInfo: appPermissionChanged = " + appPermissionChanged + ", forceUpdate = " + reload);
        if (reload) {
            sPermissionGroupsInfo.update();
            appPermissionChanged = false;
        }
        return sPermissionGroupsInfo;
    }

    /**
     * Set by the host screen before it reloads its permission tab; cleared only by the reloading
     * groups getter.
     */
    public static void appPermssionChanged(){
        appPermissionChanged = true;
    }
    
    /**
     * Calls the static getAppPermissionsInfo(Context, String, int, int) on the loaded class,
     * passing two resource ids from this app, and wraps a non-null result. Returns null when there
     * is no loader, when any reflective step throws (including an InvocationTargetException from
     * the target), or when the target returns null.
     */
    public static AppPermissionsInfoQ getAppPermissionsInfo(Context context,String pkgName){
        PermLogHeler.d("test debug testRuntimePermission getAppPermissionsInfo 000 pkg = "+pkgName);
        ClassLoader loader = getHsClassLoader();
        AppPermissionsInfoQ appPermissionsInfoQ = null;
        if (loader == null) {
            PermLogHeler.w("test debug testRuntimePermission getAppPermissionsInfo 111 pkg = "+pkgName);
        } else {
            try {
                Class<?> cl = loader.loadClass(ZTESecurityClass);
                PermLogHeler.d("test debug testRuntimePermission getAppPermissionsInfo 222 pkg = "+pkgName+",cl="+cl);
                if (cl != null) {
                    // The parameter list must match exactly; any difference throws
                    // NoSuchMethodException, which the catch below logs.
                    Method createMethod = cl.getMethod("getAppPermissionsInfo" ,new Class[]{Context.class,String.class,int.class,int.class});
                    PermLogHeler.d("test debug testRuntimePermission getAppPermissionsInfo 333 pkg = "+pkgName+",cl="+cl+",createMethod="+createMethod);
                    if(createMethod!= null){
                        Object appObject = createMethod.invoke(null, context, pkgName, R.string.location_settings, R.drawable.acc_shortcut);
                        PermLogHeler.d("test debug testRuntimePermission getAppPermissionsInfo 444 pkg = "+pkgName+",cl="+cl+",createMethod="+createMethod+
                                ",object="+appObject);
                        if (appObject != null) {
                            appPermissionsInfoQ = new InvokeAppPermissionsInfoDecorator(appObject);
                        }
                    }
                }
            }catch (Exception ex){
                PermLogHeler.e("test debug testRuntimePermission getAppPermissionsInfo 666 pkg = "+pkgName+",ex="+ex);
            }
        }
        return appPermissionsInfoQ;
    }
    /**
     * Same pattern as getAppPermissionsInfo, but the target takes (Context, int, int, int) with no
     * package, and this app's resource ids fill the three int slots.
     */
    public static PermissionGroupsInfo getPermissionGroupsInfo(Context context){
        PermLogHeler.d("test debug testRuntimePermission getPermissionGroupsInfo 000 pkg = ");
        ClassLoader loader = getHsClassLoader();
        PermissionGroupsInfo permissionGroupsInfo = null;
        if (loader == null) {
            PermLogHeler.w("test debug testRuntimePermission getPermissionGroupsInfo 111 pkg = ");
        } else {
            try {
                Class<?> cl = loader.loadClass(ZTESecurityClass);
                PermLogHeler.d("test debug testRuntimePermission getPermissionGroupsInfo 222 pkg = "+",cl="+cl);
                if (cl != null) {
                    Method createMethod = cl.getMethod("getPermissionGroupsInfo" ,new Class[]{Context.class,int.class,int.class,int.class});
                    PermLogHeler.d("test debug testRuntimePermission getPermissionGroupsInfo 333  "+",cl="+cl+",createMethod="+createMethod);
                    if(createMethod!= null){
                        Object appObject = createMethod.invoke(null, context, R.string.location_settings, R.drawable.acc_shortcut,R.drawable.acc_shortcut);
                        PermLogHeler.d("test debug testRuntimePermission getPermissionGroupsInfo 444 pkg = "+",cl="+cl+",createMethod="+createMethod+
                                ",object="+appObject);
                        if (appObject != null) {
                            permissionGroupsInfo = new InvokePermissionGroupsInfoDecorator(appObject);
                        }
                    }
                }
            }catch (Exception ex){
                PermLogHeler.e("test debug testRuntimePermission getAppPermissionsInfo 555,ex=",ex);
            }
        }
        return permissionGroupsInfo;
    }
    /**
     * Removes in place every repeat after a name's first occurrence and returns the removed names
     * in encounter order, or null for null or empty input. Example: [a, b, a, c, b, a] leaves the
     * list as [a, b, c] and returns [a, b, a]. The list must support Iterator.remove, so an
     * unmodifiable or Arrays.asList list throws UnsupportedOperationException.
     */
    public static List<String> removeDuplicatePackageForUserId999(List<String> pkgnames){
        List<String> duplicatePackageList = null;
        if (pkgnames == null || pkgnames.size() == 0){
            return duplicatePackageList;
        }
        duplicatePackageList = new ArrayList<String>();
        Set<String> set = new HashSet<String>();
        Iterator iter = pkgnames.iterator();
        while (iter.hasNext()){
            String  packageName = (String)iter.next();
            if (set.contains(packageName)){
                duplicatePackageList.add(packageName);
                iter.remove();
            } else {
                set.add(packageName);
            }
        }
        return duplicatePackageList;
    }
}
