/*
 * Builds an empty AssetManager through its no-argument constructor and adds asset paths to it by
 * calling addAssetPath reflectively. The constructor swallows any Throwable and leaves target
 * null, and addAssetPath returns 0 whenever the reflective call fails.
 */
package com.talletia.comp;

import android.content.res.AssetManager;
import android.util.Log;

import java.lang.reflect.Method;

public class AssetManagerComp {
	private static final String TAG = AssetManagerComp.class.getSimpleName();

	private static final String CLASS_NAME = "android.content.res.AssetManager";
	/**
	 * Resolved once when the class loads, through ReflectUtiles, and shared by every instance.
	 */
	public static final Class<?> sClazz = ReflectUtiles.getClass(CLASS_NAME);

	AssetManager target;

	public AssetManagerComp() {
		try {
			target = AssetManager.class.newInstance();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public AssetManager getSystem() {
		return target;
	}

	public int addAssetPath(String path) {
		Log.i(TAG, "addAssetPath");
		int result = 0;
		try {
			Class<?>[] parameterTypes = {String.class};
			Method m = sClazz.getMethod("addAssetPath", parameterTypes);
			m.setAccessible(true);
			Object[] args = {path};
			Object obj = m.invoke(target, args);
			result = ((Integer) obj).intValue();
		} catch (Exception e) {
			Log.i(TAG, "addAssetPath", e);
		}
		return result;
	}

}
