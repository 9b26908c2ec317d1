/*
 * Wraps a private SharedPreferences file so values are read and written under an enum constant's
 * name; each getter without a default falls back to an empty string, 0, 0L or false.
 */
package com.jallaren.security;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file whose keys are the names of an enum's constants.
 */
public class JallaRenSharedPreferences<E extends Enum<E>> {

	private final SharedPreferences mSpf;

	public JallaRenSharedPreferences(Context context, String name) {
		mSpf = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getString(E key) {
		return getString(key, "");
	}

	public String getString(E key, String defValue) {
		// Keys come from name(), so renaming an enum constant makes its stored value unreachable.
		return mSpf.getString(key.name(), defValue);
	}

	public void putString(E key, String value) {
		// Each put opens its own editor and commits synchronously, so several puts mean several
		// separate disk writes on the calling thread.
		mSpf.edit().putString(key.name(), value).commit();
	}

	public int getInt(E key) {
		return getInt(key, 0);
	}

	public int getInt(E key, int defValue) {
		return mSpf.getInt(key.name(), defValue);
	}

	public void putInt(E key, int value) {
		mSpf.edit().putInt(key.name(), value).commit();
	}

	public long getLong(E key) {
		return getLong(key, 0L);
	}

	public long getLong(E key, long defValue) {
		return mSpf.getLong(key.name(), defValue);
	}

	public void putLong(E key, long value) {
		mSpf.edit().putLong(key.name(), value).commit();
	}

	public boolean getBoolean(E key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(E key, boolean defValue) {
		return mSpf.getBoolean(key.name(), defValue);
	}

	public void putBoolean(E key, boolean value) {
		mSpf.edit().putBoolean(key.name(), value).commit();
	}
}
