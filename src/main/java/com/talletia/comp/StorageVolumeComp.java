/*
 * Wraps one StorageVolume and calls its getPath and allowMassStorage by reflection, using a Class
 * resolved once in the static initializer. If that lookup fails, sClazz is null and both calls
 * return their defaults, null and false.
 */
package com.talletia.comp;

import android.os.storage.StorageVolume;
import android.util.Log;

import java.lang.reflect.Method;

public class StorageVolumeComp {
    /**
     * Package-private and set only by the constructor. A null volume makes both calls fall back to
     * their defaults.
     */
    StorageVolume target;
    private static final String CLASS_NAME = "android.os.storage.StorageVolume";
    private static final String TAG = StorageVolumeComp.class.getSimpleName();

    public static final Class<?> sClazz;
    static {
        sClazz = ReflectUtiles.getClass(CLASS_NAME);
    }
    public StorageVolumeComp(StorageVolume storageVolume) {
        target = storageVolume;
    }

    public String getPath() {
        Log.i(TAG, "getPath");
		String path = null;
		try {
            Method m = sClazz.getMethod("getPath");
            m.setAccessible(true);
            path = (String)m.invoke(target);
        } catch (Exception e) {
            Log.i(TAG, "addAssetPath", e);
        }
        return path;
    }
    public boolean allowMassStorage() {
        Log.i(TAG, "allowMassStorage");
        boolean massStorage = false;
        try {
            Method m =sClazz.getMethod("allowMassStorage");
            m.setAccessible(true);
            massStorage = (boolean)m.invoke(target);
        } catch (Exception e) {
            Log.i(TAG, "allowMassStorage", e);
        }
        return massStorage;
    }

}
