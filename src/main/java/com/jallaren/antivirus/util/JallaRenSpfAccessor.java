/*
 * Reads one boolean from the antivirus preferences store held by the NQSPFManager singleton,
 * fetching that store again on every call and passing the key and default straight through.
 */
package com.jallaren.antivirus.util;

import android.content.Context;

import com.jallaren.security.NQSPFManager;
import com.jallaren.security.NQSPFManager.EnumJallaRenAV;
import com.jallaren.security.JallaRenSharedPreferences;

public class JallaRenSpfAccessor {
    private static JallaRenSharedPreferences<EnumJallaRenAV> getSpf(
            Context _context) {
        return NQSPFManager.getInstance(_context).mJallaRenAVSpf;
    }

    static public boolean getBoolean(Context _context, EnumJallaRenAV enumKey,
            boolean defaultVal) {
        return getSpf(_context).getBoolean(enumKey, defaultVal);
    }

}
