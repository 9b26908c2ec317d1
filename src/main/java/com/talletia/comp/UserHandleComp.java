/*
 * Exposes the platform user-handle constants and static helpers through the ReflectUtiles helper.
 * The class object is resolved once when this class loads, and every constant and method lookup
 * reuses it. The constants are read at that moment and never refreshed. Each helper looks up its
 * target method on every call, invokes it and logs the unboxed result, and none of them catches
 * exceptions itself.
 */
package com.talletia.comp;

import android.os.UserHandle;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class UserHandleComp {
	private final static String CLASS_NAME = "android.os.UserHandle";
	private static final String TAG = UserHandleComp.class.getSimpleName();
	
	/**
	 * This must stay declared before the constants below. Static initialisers run in source order,
	 * so moving it after them would pass a null class to each field read.
	 */
	public static final Class UserHandleClass = ReflectUtiles.getClass(CLASS_NAME);
	
	public static final int PER_USER_RANGE  = ReflectUtiles.getIntFieldValue(UserHandleClass, "PER_USER_RANGE");
	public static final int USER_ALL = ReflectUtiles.getIntFieldValue(UserHandleClass, "USER_ALL");
	public static final int USER_CURRENT = ReflectUtiles.getIntFieldValue(UserHandleClass, "USER_CURRENT");
	public static final int USER_CURRENT_OR_SELF = ReflectUtiles.getIntFieldValue(UserHandleClass, "USER_CURRENT_OR_SELF");
	public static final int USER_NULL = ReflectUtiles.getIntFieldValue(UserHandleClass, "USER_NULL");
	public static final int USER_OWNER = ReflectUtiles.getIntFieldValue(UserHandleClass,"USER_OWNER");
	public static final boolean MU_ENABLED=ReflectUtiles.getbooleanFieldValue(UserHandleClass,"MU_ENABLED");
	
	/**
	 * Builds a handle for the given id through the int constructor, and the helper's result is
	 * cast back to UserHandle.
	 */
	public static UserHandle newInstance(int userId){
		Constructor constructor = ReflectUtiles.getConstructor(UserHandleClass, int.class);
		return (UserHandle) ReflectUtiles.invokeConstructor(constructor,userId);
	}
	public static int myUserId(){
		Method method = ReflectUtiles.getMethod(UserHandleClass, "myUserId");
		// The null receiver makes this a static invocation. If the helper returns null, unboxing
		// throws and the exception reaches the caller, because nothing here catches it.
		int userId = (Integer) ReflectUtiles.invokeMethod(null, method);
		Log.i(TAG, "myUserId_____userId="+userId);
		return userId;
	}
	public static int getIdentifier(UserHandle instance){
		Method method = ReflectUtiles.getMethod(UserHandleClass, "getIdentifier");
		// Unlike the other helpers, this invokes on the given instance, because the target is an
		// instance method.
		int identifier = (Integer) ReflectUtiles.invokeMethod(instance, method);
		Log.i(TAG, "getIdentifier_____identifier="+identifier);
		return identifier;
	}
	public static int getUserId(int uid){
		Method method = ReflectUtiles.getMethod(UserHandleClass, "getUserId", int.class);
		Object[] parameter ={uid };
		int userId = (Integer) ReflectUtiles.invokeMethod(null,method, parameter );
		Log.i(TAG, "getUserId____uid="+uid+"____userId="+userId);
		return userId;
	}
	
	public static int getAppId(int uid){
		Method method = ReflectUtiles.getMethod(UserHandleClass, "getAppId", int.class);
		Object[] parameter ={uid };
		int appId = (Integer) ReflectUtiles.invokeMethod(null,method, parameter );
		Log.i(TAG, "getAppId____uid="+uid+"____appId="+appId);
		return appId;
	}
	
	public static int getUid(int userId,int appId){
		Method method = ReflectUtiles.getMethod(UserHandleClass, "getUid", int.class,int.class);
		// The arguments must stay in (userId, appId) order to match the int, int signature given
		// to getMethod.
		Object[] parameter ={userId,appId };
		int uid = (Integer) ReflectUtiles.invokeMethod(null,method, parameter );
		Log.i(TAG, "getUid____userId="+userId+"___appId="+appId+"____uid="+uid);
		return uid;
	}
	public static int getAppIdFromSharedAppGid(int gid){
		Method method = ReflectUtiles.getMethod(UserHandleClass, "getAppIdFromSharedAppGid", int.class);
		Object[] parameter ={gid };
		int appId = (Integer) ReflectUtiles.invokeMethod(null,method, parameter );
		Log.i(TAG, "getAppIdFromSharedAppGid___gid="+gid+"_____appId="+appId);
		return appId;
	}
}
