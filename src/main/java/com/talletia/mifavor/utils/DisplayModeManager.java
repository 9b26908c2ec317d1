/*
 * Bridges to a display-mode service class that is found only by name at runtime, so callers still
 * work where that class is absent. ensureInstance loads the class and calls its static
 * getInstance(Context) once, keeping the result in sRealInstance. getCurrentMode and
 * getFocusDisplayId then look up their no-argument methods on that object by reflection, cache
 * each Method in sMethodMap by name, and invoke it. Any reflection failure is printed and turned
 * into 0.
 */
package com.talletia.mifavor.utils;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class DisplayModeManager {
    private static final String TAG = "DisplayModeManager";
    private static final String CLASS_NAME = "com.talletia.dualLcdManager.DisplayModeManager";

    /**
     * Mode values are distinct powers of two, and isInZoomMode compares the reported mode for
     * exact equality with DISPLAY_MODE_ZOOM.
     */
    public static final int DISPLAY_MODE_SINGLE = 1;
    public static final int DISPLAY_MODE_ZOOM = 2;
    public static final int DISPLAY_MODE_DOCKED = 4;
    public static final int DISPLAY_MODE_MIRROR = 8;
    /**
     * Holds Method lookups keyed by method name, filled on first use so that getDeclaredMethod
     * runs once per name.
     */
    private static HashMap<String, Method> sMethodMap = new HashMap<>();

    private static final String GET_CURRENT_MODE = "getCurrentMode";
    private static final String GET_FOCUS_DISPLAY_ID = "getFocusDisplayId";

    /**
     * Set after the first load attempt whether or not it succeeded, so a missing class is never
     * searched for again and sRealInstance stays null.
     */
    private static boolean sEnsured = false;
    private static Object sRealInstance;

    public static int getCurrentMode(Context context) {
        if (!ensureInstance(context)) {
            // 0 is returned both when the service is unavailable and when the call fails, and it
            // matches none of the DISPLAY_MODE constants.
            return 0;
        }
        try {
            Method m;
            if (sMethodMap.containsKey(GET_CURRENT_MODE)) {
                m = sMethodMap.get(GET_CURRENT_MODE);
            } else {
                Class<?>[] paramType = new Class[0];
                // The lookup is on the runtime class of the returned instance, not on CLASS_NAME,
                // so that class must declare the method itself.
                m = sRealInstance.getClass().getDeclaredMethod(GET_CURRENT_MODE, paramType);
                sMethodMap.put(GET_CURRENT_MODE, m);
            }
            Object[] param = new Object[0];
            return (int) m.invoke(sRealInstance, param);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int getFocusDisplayId(Context context) {
        if (!ensureInstance(context)) {
            return 0;
        }
        try {
            Method m;
            if (sMethodMap.containsKey(GET_FOCUS_DISPLAY_ID)) {
                m = sMethodMap.get(GET_FOCUS_DISPLAY_ID);
            } else {
                Class<?>[] paramType = new Class[0];
                m = sRealInstance.getClass().getDeclaredMethod(GET_FOCUS_DISPLAY_ID, paramType);
                sMethodMap.put(GET_FOCUS_DISPLAY_ID, m);
            }
            Object[] param = new Object[0];
            return (int) m.invoke(sRealInstance, param);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static boolean isMulty(Context context) {
        return ensureInstance(context);
    }

    public static boolean isInZoomMode(Context context) {
        return isMulty(context) && getCurrentMode(context) == DISPLAY_MODE_ZOOM;
    }

    private static boolean ensureInstance(Context context) {
        if (sEnsured) {
            return sRealInstance != null;
        }
        try {
            Class<?> clazz = Class.forName(CLASS_NAME);
            Class<?>[] paramType = new Class[]{Context.class};
            Method m = clazz.getDeclaredMethod("getInstance", paramType);
            Object[] param = new Object[]{context};
            // getInstance is static, hence the null receiver, and the Context is only passed on
            // this first attempt.
            sRealInstance = m.invoke(null, param);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        sEnsured = true;
        return sRealInstance != null;
    }
}
