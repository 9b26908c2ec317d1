/*
 * Calls constructors, methods and fields by name through Java reflection, often on classes not
 * visible at compile time. The Load methods resolve a Class from the instance, from Class.forName
 * or from the Context's class loader. When no types are given, they take parameter types from
 * getParamTypes, try the public lookup before the declared one, then invoke, logging and
 * rethrowing any failure. invokeTargetMethod, invokeStaticMethod and the field helpers wrap those
 * calls and turn failures into null, 0 or false. getBoolFieldByName and getIntFieldByName go
 * through invokeStaticMethod to call a static getBoolean or getInt with a default argument.
 */
package com.talletia.heartyservice.common.utils;

import android.content.Context;
import android.content.pm.IPackageManager;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LoadMethodEx {
    private static final String TAG = LoadMethodEx.class.getSimpleName();

    /**
     * Builds an instance through the public constructor that takes a single Context, then calls
     * the named public no-argument method on it; any lookup, construction or invocation failure
     * propagates to the caller.
     */
    public static void loadNoParam(Context context, String clsName, String methodName) throws Exception {
        Class<?> cls = Class.forName(clsName);
        Class[] typeArgs = new Class[] { Context.class };
        Constructor<?> ctor = cls.getConstructor(typeArgs);
        Object[] valueArgs = new Object[] { context };

        Object obj = ctor.newInstance(valueArgs);

        Method meth = cls.getMethod(methodName);
        meth.setAccessible(true);
        meth.invoke(obj);
    }

    /**
     * Shorthand with no Context and no explicit types, so a static target is loaded through
     * Class.forName and its signature comes from getParamTypes.
     */
    public static Object Load(String cName, Object obj, String MethodName, Object[] params) throws Exception {
        return Load(null, cName, obj, MethodName, params, null);
    }

    /**
     * Calls MethodName on obj, or statically when obj is null. The runtime class of obj wins over
     * cName; without obj, the Context's class loader is used if a Context is given, else
     * Class.forName.
     */
    public static Object Load(Context context, String cName, Object obj, String MethodName, Object[] params, Class[] paramTypes)
            throws Exception {
        try {
            Class cls;

            if (obj != null) {
                cls = obj.getClass();
            } else {
                if (context == null) {
                    cls = Class.forName(cName);
                } else {
                    cls = context.getClassLoader().loadClass(cName);
                }
            }

            // With no types given, the first method named MethodName found by getParamTypes fixes
            // the signature; if none exists paramTypes stays null, which getMethod treats as an
            // empty parameter list.
            if (paramTypes == null) {
                paramTypes = getParamTypes(cls, MethodName);
            }

            Method meth = null;
            // getMethod sees public methods, inherited ones included; its NoSuchMethodException is
            // swallowed so lookup falls through to getDeclaredMethod, which also reaches private
            // and protected methods but only those declared on cls itself, and whose failure
            // propagates.
            try {
                meth = cls.getMethod(MethodName, paramTypes);
            } catch (NoSuchMethodException err) {
            }
            if (meth == null) {
                meth = cls.getDeclaredMethod(MethodName, paramTypes);
            }
            // Needed so that a private or protected method found by getDeclaredMethod can be
            // invoked.
            meth.setAccessible(true);
            return meth.invoke(obj, params);

        } catch (java.lang.reflect.InvocationTargetException e) {
            // An exception thrown inside the target arrives wrapped here, and its message is often
            // null; the concatenation keeps the logged text non-null.
            Log.i(TAG, e.getMessage() + " ");
            throw e;
        } catch (Exception e) {
            Log.i(TAG, "" + e.getMessage());
            throw e;
        }
    }

    /**
     * Same lookup and call as Load, but the class always comes from cName even when obj is given,
     * so a method declared on a superclass of obj's runtime class can be reached through
     * getDeclaredMethod; obj may be null for static methods.
     */
    public static Object Load4Class(Context context, String cName, Object obj, String MethodName, Object[] params, Class[] paramTypes)
            throws Exception {
        try {
            Class cls;
            if (context == null) {
                cls = Class.forName(cName);
            } else {
                cls = context.getClassLoader().loadClass(cName);
            }
            if (paramTypes == null) {
                paramTypes = getParamTypes(cls, MethodName);
            }
            Method meth = null;
            try {
                meth = cls.getMethod(MethodName, paramTypes);
            } catch (NoSuchMethodException err) {
            }
            if (meth == null) {
                meth = cls.getDeclaredMethod(MethodName, paramTypes);
            }
            meth.setAccessible(true);
            return meth.invoke(obj, params);
        } catch (java.lang.reflect.InvocationTargetException e) {
            Log.i(TAG, "" + e.getMessage());
            throw e;
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * Loads cName, then calls the method on the first class declared inside it whose binary name
     * contains "$" plus cInnerName, for example "a.B$C" for cInnerName "C". Because the test is
     * contains, "C" also matches "a.B$CD" if that one is listed first. Returns null without an
     * exception when nothing matches.
     */
    public static Object Load4ClassInner(Context context, String cName,String cInnerName, Object obj, String MethodName, Object[] params, Class[] paramTypes)
            throws Exception {
        try {
            Class cls;
            if (context == null) {
                cls = Class.forName(cName);
            } else {
                cls = context.getClassLoader().loadClass(cName);
            }
            Class[] clslist = cls.getDeclaredClasses();            
            // Cleared so that a null cls after the loop means no declared class matched.
            cls = null;
            if(clslist != null && clslist.length > 0)
            {
                for (Class innerClass : clslist) {
                    Log.d(TAG, "test debug appOps mode Load4ClassInner 000 begin innerClass.getName()="+innerClass.getName()+",cInnerName="+cInnerName);
                    if(innerClass.getName().contains("$"+cInnerName))
                    {
                        cls = innerClass;
                        Log.d(TAG, "test debug appOps mode Load4ClassInner 111 sucess innerClass.getName()="+innerClass.getName()+",cInnerName="+cInnerName+",cls="+cls);
                        break;
                    }
                }                
            }

            if(cls == null)
            {
                Log.d(TAG, "test debug appOps mode Load4ClassInner cls == null,cInnerName="+cInnerName);
                return null;
            }
            
            if (paramTypes == null) {
                paramTypes = getParamTypes(cls, MethodName);
            }
            Method meth = null;
            try {
                meth = cls.getMethod(MethodName, paramTypes);
            } catch (NoSuchMethodException err) {
            }
            if (meth == null) {
                meth = cls.getDeclaredMethod(MethodName, paramTypes);
            }
            meth.setAccessible(true);
            return meth.invoke(obj, params);
        } catch (java.lang.reflect.InvocationTargetException e) {
            Log.i(TAG, "" + e.getMessage());
            throw e;
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * Returns the parameter types of the first method named mName, or null when no method has that
     * name. Overloads are not told apart: whichever match the array lists first wins, and
     * reflection does not promise any order.
     */
    public static Class[] getParamTypes(Class cls, String mName) {
        Class[] cs = null;
        Method[] mtd = cls.getMethods();
        for (int i = 0; i < mtd.length; i++) {
            if (!mtd[i].getName().equals(mName))
                continue;
            cs = mtd[i].getParameterTypes();
            break;
        }
        // mtd is swapped for the declared methods, which include private and protected ones, only
        // when no public match was found; otherwise the second loop rescans the public array and
        // lands on the same first match.
        if (cs == null)
            mtd = cls.getDeclaredMethods();
        for (int i = 0; i < mtd.length; i++) {
            if (!mtd[i].getName().equals(mName))
                continue;
            cs = mtd[i].getParameterTypes();
            break;
        }
        return cs;
    }

    /**
     * Reads an int field declared on info's runtime class itself, not a superclass; any failure
     * returns 0, so a stored 0 and a missing field look alike.
     */
    public static int get_instance_var_int(Object info, String var) {
        try {
            Class cls = (Class) info.getClass();
            Field f = cls.getDeclaredField(var);
            f.setAccessible(true);
            return f.getInt(info);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Any failure is ignored without a trace, including a missing field, a non-int field or null
     * info.
     */
    public static void set_instance_var_int(Object info, String var, int value) {
        try {
            Class cls = (Class) info.getClass();
            Field f = cls.getDeclaredField(var);
            f.setAccessible(true);
            f.setInt(info, value);
        } catch (Exception e) {
        }
    }

    /**
     * Uses info's runtime class; the overload below lets a caller pass a superclass to reach a
     * field declared there.
     */
    public static Object get_instance_var_object(Object info, String var) {
        return get_instance_var_object(((Class) info.getClass()), info, var);
    }

    /**
     * Returns null on any failure, which cannot be told apart from a field that holds null.
     */
    public static Object get_instance_var_object(Class cls, Object info, String var) {
        try {
            Field f = cls.getDeclaredField(var);
            f.setAccessible(true);
            return f.get(info);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * getInt(null) reads a static field; any failure, including an unknown class, gives 0.
     */
    public static int get_class_var_int(String clsName, String var) {
        try {
            Class<?> cls = Class.forName(clsName);
            Field fld = cls.getDeclaredField(var);
            fld.setAccessible(true);
            return fld.getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean get_class_var_bool(String clsName, String var) {
        try {
            Class<?> cls = Class.forName(clsName);
            Field fld = cls.getDeclaredField(var);
            fld.setAccessible(true);
            return fld.getBoolean(null);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Calls a public static no-argument method and unboxes its result; a null or non-Boolean
     * result throws inside the try and also ends as false.
     */
    public static boolean invoke_class_bool_method(String clsName, String methodName) {
        try {
            Class<?> cls = Class.forName(clsName);
            Method method = cls.getMethod(methodName);
            Object obj = method.invoke(null);
            Log.i(TAG, "test debug invoke_class_bool_method success clsName = " + clsName+",methodName="+methodName);
            return ((Boolean)obj).booleanValue();
        } catch (Exception e) {
            Log.i(TAG, "test debug invoke_class_bool_method fail clsName = " + clsName+",methodName="+methodName+",exception="+e);
            return false;
        }
    }

    public static Object get_class_var_object(String clsName, String var) {
        try {
            Class<?> cls = Class.forName(clsName);
            Field fld = cls.getDeclaredField(var);
            fld.setAccessible(true);
            return fld.get(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only fields declared on the runtime class itself count; inherited fields and null info both
     * give false.
     */
    public static boolean is_instance_var_exit(Object info, String var) {
        try {
            Class cls = (Class) info.getClass();
            cls.getDeclaredField(var);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only public methods, inherited ones included, are found, and paramTypes must match the
     * declared types exactly.
     */
    public static boolean is_class_method_exit(Class cls, String MethodName, Class[] paramTypes) {
        try {
            cls.getMethod(MethodName, paramTypes);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Looks up the binder registered as "package" through ServiceManager.getService by reflection
     * and wraps it in an IPackageManager proxy; any failure gives null.
     */
    public static IPackageManager get_IPackageManager() {
        try {
            Class<?> c = Class.forName("android.os.ServiceManager");
            Method method = c.getMethod("getService", String.class);
            IBinder bindertmp = (IBinder) method.invoke(null, "package");
            IPackageManager packManager = IPackageManager.Stub.asInterface(bindertmp);
            return packManager;
        } catch (Exception e) {
            Log.i("PreferredActivities", "get_IPackageManager: " + e);
            return null;
        }
    }

    /**
     * Resolves public methods only. If getParamTypes picked up a non-public declared method's
     * types, getMethod throws and null is returned; null arguments also give null.
     */
    public static Method getTargetMethod(Object obj, String methodName) {
        Method targetMethod = null;
        if (obj == null || methodName == null) {
            return null;
        }
        try {
            Class cls = obj.getClass();
            Class[] paramTypes = getParamTypes(cls, methodName);
            targetMethod = cls.getMethod(methodName, paramTypes);
            targetMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            System.err.println(e);
        }
        return targetMethod;
    }

    /**
     * Every failure, including a null targetMethod, is printed and swallowed, so a null result
     * means either failure or a target that returned null.
     */
    public static Object invokeTargetMethod(Object obj, Method targetMethod, Object[] params) {
        Object retObject = null;
        try {
            retObject = targetMethod.invoke(obj, params);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retObject;
    }

    /**
     * cName is null here, so obj must be non-null for a class to be found; with null obj the
     * lookup fails and the null result comes back.
     */
    public static Object invokeTargetMethod(Object obj, String MethodName, Object... params) {
        Object retObject = null;
        try {
            retObject = Load(null, obj, MethodName, params);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.i(TAG, "invokeTargetMethod failed:" + e.toString());
        } catch (SecurityException e) {
            e.printStackTrace();
            Log.i(TAG, "invokeTargetMethod failed:" + e.toString());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.i(TAG, "invokeTargetMethod failed:" + e.toString());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.i(TAG, "invokeTargetMethod failed:" + e.toString());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // Unwraps the target's own exception so the log shows what the called method threw
            // rather than the reflection wrapper.
            Throwable t = e.getTargetException();
            t.printStackTrace();
            Log.i(TAG, "invokeTargetMethod failed:" + t.toString());
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.i(TAG, "invokeTargetMethod failed:" + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "invokeTargetMethod failed:" + e.toString());
        }
        return retObject;
    }

    /**
     * Calls a static method through Class.forName; a null result means failure, a void method or a
     * real null.
     */
    public static Object invokeStaticMethod(String cName, String MethodName, Object[] params) {
        Object retObject = null;
        try {
            retObject = Load(cName, null, MethodName, params);
        } catch (NoSuchMethodException e) {
            Log.i(TAG, e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.i(TAG, e.getMessage());
        } catch (InvocationTargetException e) {
            Log.i(TAG, "" + e.getMessage());
        } catch (NullPointerException e) {
            Log.i(TAG, e.getMessage());
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return retObject;
    }

    /**
     * Calls static getBoolean(key, false) on clsName. If invokeStaticMethod returns null, unboxing
     * throws NullPointerException, which is caught and ends as false.
     */
    public static boolean getBoolFieldByName(String clsName, String key) {
        try {
            Object[] argArray = new Object[] { key, false };
            return (Boolean)invokeStaticMethod(clsName, "getBoolean", argArray);
        } catch (Exception e) {
            Log.i(TAG, "getBoolFieldByName error=" + e.getMessage());
        }
        return false;
    }

    /**
     * Same pattern with getInt(key, 0); a null result fails the Integer unboxing and falls back to
     * 0.
     */
    public static int getIntFieldByName(String clsName, String key) {
        int value = 0;
        try {
            Object[] argArray = new Object[] { key, 0 };
            return (Integer)invokeStaticMethod(clsName, "getInt", argArray);
        } catch (Exception e) {
            Log.i(TAG, "getIntFieldByName error=" + e.getMessage());
        }
        return value;
    }
}
