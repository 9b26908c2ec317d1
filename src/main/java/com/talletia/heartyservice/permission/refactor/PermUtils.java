/*
 * Reflection helpers plus dp, sp and px conversions. When the class loads on API 26 or later, the
 * static block reads a boolean flag by calling a static getBoolean(key, false) on a named class,
 * passing through getBoolFieldByName, invokeStaticMethod and load, and caches the result for
 * supportCtaV2. load resolves the class and method, logging and rethrowing failures.
 * invokeStaticMethod turns failures into null, and getBoolFieldByName turns them into false.
 */
package com.talletia.heartyservice.permission.refactor;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PermUtils {
    private static final String TAG = "HS_PERM_TAG";
    /**
     * Set at most once by the static block; stays false below API 26 or when the lookup fails.
     */
    private static boolean CTA_PERM_V2 = false;
    static{
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try{
                boolean cta_v2 = getBoolFieldByName("com.talletia.feature.Feature", "ZTE_FEATURE_RUWANG_V2");
                Log.d(TAG, "xxx ZTE_FEATURE_RUWANG_V2=" + cta_v2);
                CTA_PERM_V2 = cta_v2;
            } catch(Exception e) {
                Log.e(TAG, "ZTE_FEATURE_RUWANG_V2 e=" + e);
            }
        }
    }

    public static boolean getBoolFieldByName(String clsName, String key) {
        boolean retObject = false;
        try {
            Object[] params = new Object[]{ key, false };
            // If the call failed and returned null, unboxing throws and the catch below leaves the
            // result false.
            retObject = (Boolean) invokeStaticMethod(clsName, "getBoolean", params);
        } catch (Exception e) {
            Log.e(TAG, "getBoolFieldByName error=" + e.getMessage());
        }
        return retObject;
    }

    /**
     * Passes a null target, so load resolves the class by name and invokes with no receiver; any
     * exception is logged and null is returned.
     */
    public static Object invokeStaticMethod(String cName, String MethodName, Object[] params) {
        Object retObject = null;
        try {
            retObject = load(cName, null, MethodName, params);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchMethodException error=" + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException error=" + e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e(TAG, "InvocationTargetException error=" + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, "NullPointerException error=" + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception error=" + e.getMessage());
        }
        return retObject;
    }

    public static Object load(String cName, Object obj, String MethodName, Object[] params) throws Exception {
        return load(null, cName, obj, MethodName, params, null);
    }

    /**
     * The class comes from obj when obj is non-null, in which case cName is ignored. Otherwise it
     * is loaded through the context's class loader, or through Class.forName when context is null.
     */
    public static Object load(Context context, String cName, Object obj, String MethodName, Object[] params, Class[] paramTypes) throws Exception {

        Object ret = null;
        try {
            Class cls = null;
            if (obj != null) {
                cls = obj.getClass();
            } else {
                if (context == null) {
                    cls = Class.forName(cName);
                } else {
                    cls = context.getClassLoader().loadClass(cName);
                }
            }
            // Without explicit types, the signature is taken from the first method with this name,
            // so with overloads the choice depends on the unspecified order of getMethods.
            if (paramTypes == null) {
                paramTypes = getParamTypes(cls, MethodName);
            }

            Method meth = null;
            try {
                meth = cls.getMethod(MethodName, paramTypes);
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "NoSuchMethodException error=" + e.getMessage());
            }
            // getMethod finds only public methods, inherited ones included; getDeclaredMethod also
            // finds non-public methods declared on cls itself, which setAccessible then allows to
            // be invoked.
            if (meth == null) {
                meth = cls.getDeclaredMethod(MethodName, paramTypes);
            }
            meth.setAccessible(true);
            ret = meth.invoke(obj, params);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "InvocationTargetException error=" + e.getMessage());
            throw e;
        } catch (Exception e) {
            Log.e(TAG, "Exception error=" + e.getMessage());
            throw e;
        }
        return ret;
    }

    /**
     * Returns null when no method has this name, and getMethod treats null parameter types as a
     * no-argument signature.
     */
    private static Class[] getParamTypes(Class cls, String mName) {
        Class[] cs = null;
        Method[] mtd = cls.getMethods();
        for (Method aMtd : mtd) {
            if (aMtd.getName().equals(mName)) {
                cs = aMtd.getParameterTypes();
                break;
            }
        }
        if (cs == null) {
            mtd = cls.getDeclaredMethods();
        }
        for (Method aMtd : mtd) {
            if (aMtd.getName().equals(mName)) {
                cs = aMtd.getParameterTypes();
                break;
            }
        }
        return cs;
    }

    public static boolean supportCtaV2() {
        return CTA_PERM_V2;
    }

    public static int dpToPx(Context context, int dp) {
        // The scale is densityDpi over 160; for example, 10 dp at 480 dpi gives 10 × 3 = 30 px,
        // and the cast truncates any fraction.
        final float scale = context.getResources().getDisplayMetrics().densityDpi;
        return (int) (dp * (scale / 160));
    }

    public static int pxToDp(Context context, int px){
        final float scale = context.getResources().getDisplayMetrics().densityDpi;
        return (int) (px / (scale / 160));
    }

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int pxToSp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the cast rounds positive results to the nearest whole number; with
        // scaledDensity 3, 47 px gives 15.67 + 0.5 = 16.17, so the result is 16.
        return (int) (pxValue / fontScale + 0.5f);
    }
}
