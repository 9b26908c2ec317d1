package com.talletia.feedback.exception.sdk.db;

import android.content.ContentValues;
import android.net.Uri;

import com.talletia.feedback.exception.sdk.GlobalInfo;

/**
 * Hands exception reports to the installed feedback client through its provider.
 */
public class ProviderDao implements ExcepDDM {
	private static final Uri EXCEPTION_URI = Uri.parse("content://com.talletia.feedback/exception");

	@Override
	public void insertExcept(String json) {
		ContentValues values = new ContentValues();
		values.put("content", json);
		GlobalInfo.context.getContentResolver().insert(EXCEPTION_URI, values);
	}
}
