/*
 * Wraps Java reflection lookups and calls so that exceptions are caught, logged and turned into a
 * null, 0 or false result. Lookups return Field, Method and Constructor objects already made
 * accessible. The invoke helpers accept a null Method or Constructor and return null. The typed
 * field readers chain a field lookup with a type-checked static read. Callers must test results
 * before use.
 */
package com.talletia.comp;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtiles {
    private final static String TAG = "ReflectUtiles";

    /**
     * Uses getDeclaredField, so only fields declared by the named class itself are found, at any
     * access level, not inherited ones. A missing class or field yields null.
     */
    public static Field getField(String className, String varName) {
        Field field = null;
        try {
            Log.i(TAG, "getField");
            Class clazz = Class.forName(className);
            Log.i(TAG, "clazz=" + clazz);
            field = clazz.getDeclaredField(varName);
            Log.i(TAG, "field=" + field);
            field.setAccessible(true);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            field = null;
        }
        return field;
    }

    /**
     * Reads the value for logging before calling setAccessible, so any exception from that read
     * also makes the result null. The Class object is passed as receiver, which Field.get ignores
     * for static fields.
     */
    public static Field getField(Class clazz, String varName) {
        Field field = null;
        try {
            Log.i(TAG, "getField____clazz=" + clazz);
            field = clazz.getDeclaredField(varName);
            Log.i(TAG, "field=" + field.getName());
            Log.i(TAG, "field=" + field.get(clazz));
            field.setAccessible(true);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            field = null;
        }
        return field;
    }

    /**
     * Finds only public methods, inherited ones included, matched by exact parameter types;
     * returns null when nothing matches.
     */
    public static Method getMethod(Class clazz, String methodName, Class<?>... parameterTypes) {
        Method method = null;
        try {
            Log.i(TAG, "getMethod____clazz=" + clazz);
            method = clazz.getMethod(methodName, parameterTypes);
            method.setAccessible(true);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            method = null;
        }
        return method;
    }

    public static Method getMethod(Class clazz, String methodName) {
        Method method = null;
        try {
            Log.i(TAG, "getMethod____clazz=" + clazz);
            method = clazz.getMethod(methodName);
            method.setAccessible(true);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            method = null;
        }
        return method;
    }

    /**
     * Pass null as o for a static method. Null comes back for a null method, a failed call, or a
     * void or null-returning method alike.
     */
    public static Object invokeMethod(Object o, Method method) {
        Object result = null;
        if (method != null) {
            try {
                Log.i(TAG, "invokeMethod____o=" + o);
                result = method.invoke(o);
            } catch (Exception e) {
                Log.i(TAG, String.valueOf(e.getMessage()));
            }
        }
        return result;
    }

    /**
     * A call with no extra arguments binds to the two-parameter overload, since Java prefers the
     * fixed-arity form. Primitive results come back boxed.
     */
    public static Object invokeMethod(Object o, Method method, Object... arguments) {
        Object result = null;
        if (method != null) {
            try {
                Log.i(TAG, "invokeMethod____o=" + o);
                result = method.invoke(o, arguments);
            } catch (Exception e) {
                Log.i(TAG, String.valueOf(e.getMessage()));
            }
        }
        return result;
    }

    /**
     * getConstructor finds public constructors only.
     */
    public static Constructor getConstructor(Class clazz, Class<?>... parameterTypes) {
        Constructor constructor = null;
        try {
            Log.i(TAG, "getMethod____clazz=" + clazz);
            constructor = clazz.getConstructor(parameterTypes);
            constructor.setAccessible(true);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            constructor = null;
        }
        return constructor;
    }

    /**
     * Arguments must match the constructor's parameters in count and type. A mismatch or a
     * throwing constructor is logged and yields null.
     */
    public static Object invokeConstructor(Constructor constructor, Object... obj) {
        Object object = null;
        if (constructor != null) {
            try {
                Log.i(TAG, "invokeConstructor");
                object = constructor.newInstance(obj);
            } catch (Exception e) {
                Log.i(TAG, String.valueOf(e.getMessage()));
            }
        }
        return object;
    }

    public static Class<?> getClass(String className) {
        Class<?> clazz = null;
        try {
            Log.i(TAG, "getClass");
            clazz = Class.forName(className);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            clazz = null;
        }
        return clazz;
    }

    /**
     * Scans the classes declared directly inside className and returns the first whose simple name
     * equals innerClassName. For example, a.B with "Stub" returns a.B$Stub. A null or empty
     * innerClassName matches nothing, so the result is null.
     */
    public static Class<?> getInnerClass(String className, String innerClassName) {
        try {
            Log.i(TAG, "getInnerClass");
            Class clazz = Class.forName(className);
            Log.i(TAG, "clazz=" + clazz);
            Class<?>[] classes = clazz.getDeclaredClasses();
            for (Class c : classes) {
                Log.i(TAG, "c=" + c.getSimpleName());
                if (!TextUtils.isEmpty(innerClassName) && innerClassName.equals(c.getSimpleName())) {
                    return c;
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Returns null when the field is missing or is not declared exactly as String.
     */
    public static String getStringFieldValue(Class clazz, String fieldName) {
        Log.i(TAG, "getStringFieldValue____clazz=" + clazz + "____fieldName=" + fieldName);
        String value = null;
        try {
            Field field = getField(clazz, fieldName);
            value = getStringFieldValue(clazz, field);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            value = null;
        }
        return value;
    }

    public static String getStringFieldValue(Class clazz, Field field) {
        try {
            Log.i(TAG, "getStringFieldValue____clazz=" + clazz + "____field=" + field);
            // The type test is exact, so an Object or CharSequence field is rejected even if it
            // holds a String.
            if (field != null && field.getType() == String.class) {
                return (String )field.get(clazz);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Returns 0 for a missing field, which cannot be told apart from a stored zero.
     */
    public static int getIntFieldValue(Class clazz, String fieldName) {
        Log.i(TAG, "getIntFieldValue____clazz=" + clazz + "____fieldName=" + fieldName);
        int value = 0;
        try {
            Field field = getField(clazz, fieldName);
            value = getIntFieldValue(clazz, field);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            value = 0;
        }
        return value;
    }

    public static int getIntFieldValue(Class clazz, Field field) {
        try {
            Log.i(TAG, "getIntFieldValue____clazz=" + clazz + "____field=" + field);
            // Only a primitive int field matches, so an Integer field returns 0. The boxed value
            // from Field.get is unboxed by the cast.
            if (field != null && field.getType() == int.class) {
                return (int)field.get(clazz);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return 0;
    }

    /**
     * Returns false for a missing field or one not declared as primitive boolean, which cannot be
     * told apart from a stored false.
     */
    public static boolean getbooleanFieldValue(Class clazz, String fieldName) {
        Log.i(TAG, "getbooleanFieldValue____clazz=" + clazz + "____fieldName=" + fieldName);
        boolean value = false;
        try {
            Field field = getField(clazz, fieldName);
            value = getbooleanFieldValue(clazz, field);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            value = false;
        }
        return value;
    }

    public static boolean getbooleanFieldValue(Class clazz, Field field) {
        try {
            Log.i(TAG, "getbooleanFieldValue____clazz=" + clazz + "____field=" + field);
            if (field != null && field.getType() == boolean.class) {
                return (boolean)field.get(clazz);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return false;
    }
}
