/*
 * Calls UserManager methods by reflection. The constructor resolves the class and the user system
 * service once, and each method looks up its target by exact name and parameter types and invokes
 * it on that service. Every Exception is caught and logged. Getters then return a default: null
 * for objects, 1 for the user count, 0 for handles and false for the admin check. Setters simply
 * return. A failed call looks like a valid answer to callers, since a handle of 0 or an
 * empty-looking null is returned rather than an error.
 */
package com.talletia.comp;

import android.content.Context;
import android.content.pm.UserInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;

public class UserManagerComp {
	private final Context mContext;
	private static final String TAG = UserManagerComp.class.getSimpleName();
	private Class<?> IClass;
	private Object target;

	public UserManagerComp(Context context) {
		mContext=context;
		try {
			IClass = Class.forName("android.os.UserManager");
			target = context.getSystemService(Context.USER_SERVICE);
		} catch (Exception e) {
			IClass = null;
			target = null;
		}
	}

	public List<UserHandle> getUserProfiles() {
		List<UserHandle> result = null;
		Log.i(TAG, "getUserProfiles");
		try {
			Method method = IClass.getMethod("getUserProfiles");
			method.setAccessible(true);
			// Unchecked cast: at run time only the List type is checked, not the type of its
			// elements.
			result = (List<UserHandle>) method.invoke(target);
		} catch (Exception e) {
			Log.i(TAG, "getUserProfiles", e);
		}
		return result;
	}

	public int getUserCount(){
		// Fallback of 1 counts just the current user when the count cannot be read.
		int result = 1;
		Log.i(TAG, "getUserCount");
		try {
			Method method = IClass.getMethod("getUserCount");
			method.setAccessible(true);
			result = (Integer) method.invoke(target);
		} catch (Exception e) {
			Log.i(TAG, "getUserCount",  e);
		}
		return result;
	}

	public int getUserHandle() {
		// 0 on failure, which cannot be told apart from a real handle of 0.
		int result = 0;
		Log.i(TAG, "getUserHandle");
		try {
			Method method = IClass.getMethod("getUserHandle");
			method.setAccessible(true);
			result = (Integer) method.invoke(target);
		} catch (Exception e) {
			Log.i(TAG, "getUserHandle",  e);
		}
		return result;
	}

	public Drawable getBadgedIconForUser(Drawable icon, UserHandle user) {
		Log.i(TAG, "getBadgedIconForUser");
		Drawable result = null;
		try {
			// getMethod needs the declared parameter classes exactly; looking up with a subclass
			// such as BitmapDrawable.class would throw NoSuchMethodException and return null.
			Method method = IClass.getMethod("getBadgedIconForUser",Drawable.class, UserHandle.class);
			method.setAccessible(true);
			Object[] parameter ={icon, user};
			result = (Drawable) method.invoke(target, parameter);
		} catch (Exception e) {
			Log.i(TAG, "getBadgedIconForUser", e);
		}
		return result;
	}

	public CharSequence getBadgedLabelForUser(CharSequence label,UserHandle user) {
		Log.i(TAG, "getBadgedIconForUser");
		CharSequence result = null;
		try {
			Method method = IClass.getMethod("getBadgedLabelForUser",CharSequence.class, UserHandle.class);
			method.setAccessible(true);
			Object[] parameter ={label, user};
			result = (CharSequence) method.invoke(target, parameter);
		} catch (Exception e) {
			Log.i(TAG, "getBadgedLabelForUser", e);
		}
		return result;
	
	}

	public UserInfo getUserInfo(int userHandle) {
		Log.i(TAG, "getUserInfo");
		UserInfo result = null;
		try {
			 Method method = IClass.getMethod("getUserInfo",int.class);
			 method.setAccessible(true);
			 Object[] parameter ={userHandle};
			 result = (UserInfo) method.invoke(target, parameter);	
		} catch (Exception e) {
			Log.i(TAG, "getUserInfo", e);
		} 
		
		return result;
	}
	
	/**
	 * excludeDying is passed through unchanged; a null result means the call failed, not that
	 * there are no users.
	 */
	public List<UserInfo> getUsers(boolean excludeDying) {
		Log.i(TAG, "getUsers");
		List<UserInfo> result = null;
		try {
			 Method method = IClass.getMethod("getUsers",boolean.class);
			 method.setAccessible(true);
			 Object[] parameter ={excludeDying};
			 result = (List<UserInfo>) method.invoke(target, parameter);	
		} catch (Exception e) {
			Log.i(TAG, "getUsers", e);
		} 
		 return result;
		
	}

	public Bitmap getUserIcon(int userHandle) {
		Log.i(TAG, "getUserIcon");
		Bitmap result = null;
		try {
			 Method method = IClass.getMethod("getUserIcon",int.class);
			 method.setAccessible(true);
			 Object[] parameter ={userHandle};
			 result = (Bitmap) method.invoke(target, parameter);	
		} catch (Exception e) {
			Log.i(TAG, "getUserIcon", e);
		} 
		return result;
	
	}

	/**
	 * The (int, Bitmap) signature must match exactly; failure shows only in the log.
	 */
	public void setUserIcon(int userId, Bitmap icon) {
		Log.i(TAG, "setUserIcon");
		try {
			 Method method = IClass.getMethod("setUserIcon",int.class,Bitmap.class);
			 method.setAccessible(true);
			 Object[] parameter ={userId,icon};
			 method.invoke(target, parameter);	
		} catch (Exception e) {
			Log.i(TAG, "setUserIcon", e);
		} 
	}

	public int getCredentialOwnerProfile(int userHandle) {
		Log.i(TAG, "getCredentialOwnerProfile");
		// 0 on failure is also a valid user handle, so callers cannot detect the error from the
		// value.
		int result = 0;
		try {
			 Method method = IClass.getMethod("getCredentialOwnerProfile",int.class);
			 method.setAccessible(true);
			 Object[] parameter ={userHandle};
			 result = (Integer) method.invoke(target, parameter);	
		} catch (Exception e) {
			Log.i(TAG, "getCredentialOwnerProfile", e);
		} 
		return result;
	}
	
	public boolean isAdminUser(){
		Log.i(TAG, "isAdminUser");
		// A failed check returns false, so an unreadable status counts as not admin.
		boolean result = false;
		try {
			 Method method = IClass.getMethod("isAdminUser");
			 method.setAccessible(true);
			 result = (Boolean) method.invoke(target);	
		} catch (Exception e) {
			Log.i(TAG, "isAdminUser", e);
		} 
		return result;
	}
	
}
