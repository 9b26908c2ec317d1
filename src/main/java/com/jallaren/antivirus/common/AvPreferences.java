/*
 * Copies selected string entries from a ContentValues bundle into the antivirus preference store
 * and reads the stored user id back. saveValues passes each known key through putIfPresent, which
 * writes only when the key is present and its value is non-empty, so missing or blank entries
 * leave the stored value as it was.
 */
package com.jallaren.antivirus.common;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.jallaren.security.NQSPFManager;
import com.jallaren.security.JallaRenSharedPreferences;

public class AvPreferences {

	public static void saveValues(Context ctx, ContentValues contentValues) {
		JallaRenSharedPreferences<NQSPFManager.EnumJallaRenAV> avSpf = NQSPFManager.getInstance(ctx).mJallaRenAVSpf;

		putIfPresent("UID", NQSPFManager.EnumJallaRenAV.uid, contentValues, avSpf);
		putIfPresent("LatestVirusVersion", NQSPFManager.EnumJallaRenAV.latestvirusversion, contentValues, avSpf);

	}

	private static void putIfPresent(String key, NQSPFManager.EnumJallaRenAV enumJallaRenAV, ContentValues contentValues,
			JallaRenSharedPreferences<NQSPFManager.EnumJallaRenAV> avSpf) {
		if (contentValues.containsKey(key)) {
			String value = contentValues.getAsString(key);
			if (!TextUtils.isEmpty(value)) {
				avSpf.putString(enumJallaRenAV, value);
			}
		}
	}

	/**
	 * Always returns true and ignores ctx.
	 */
	public static boolean isAvailable(Context ctx) {
		return true;
	}

	public static String getUid(Context ctx) {
		// Yields "0" while no uid has been stored, for example before saveValues has received a
		// non-empty "UID" entry.
		return NQSPFManager.getInstance(ctx).mJallaRenAVSpf.getString(NQSPFManager.EnumJallaRenAV.uid, "0");
	}

}
