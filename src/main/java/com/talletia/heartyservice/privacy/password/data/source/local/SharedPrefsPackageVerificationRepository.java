/*
 * Remembers a SHA-256 hash of each package's signing signatures in a private preferences file,
 * keyed by package name, so the first app seen under a name fixes the expected signer.
 * putPackageSignatures stores the hash the first time and afterwards accepts only an equal hash. A
 * package whose info cannot be read is refused. One instance serves the process.
 */
package com.talletia.heartyservice.privacy.password.data.source.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.talletia.heartyservice.privacy.password.data.source.PackageVerificationDataSource;
import com.talletia.heartyservice.privacy.password.util.Util;

import java.security.MessageDigest;

/**
 * Keeps the packages' signature hashes in shared preferences.
 */
public class SharedPrefsPackageVerificationRepository implements PackageVerificationDataSource {
    private static final String SHARED_PREF_KEY = "com.talletia.heartyservice.privacy.password"
            + ".data.source.local.PackageVerificationDataSource";
    private static SharedPrefsPackageVerificationRepository sInstance;
    private final SharedPreferences mSharedPrefs;
    private final Context mContext;

    private SharedPrefsPackageVerificationRepository(Context context) {
        // The application context is kept rather than the caller's, because the singleton outlives
        // any activity that first asks for it.
        mContext = context.getApplicationContext();
        mSharedPrefs = mContext.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
    }

    public static synchronized PackageVerificationDataSource getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SharedPrefsPackageVerificationRepository(context);
        }
        return sInstance;
    }

    @Override
    public boolean putPackageSignatures(String packageName) {
        String hash;
        try {
            hash = getSignatureHash(packageName);
        } catch (Exception e) {
            Util.logw("Error getting signature of %s: %s", packageName, e);
            return false;
        }
        String stored = mSharedPrefs.getString(packageName, null);
        // On first sight of a package, its hash is stored asynchronously with apply and the
        // package is accepted.
        if (stored == null) {
            mSharedPrefs.edit().putString(packageName, hash).apply();
            return true;
        }
        return stored.equals(hash);
    }

    private String getSignatureHash(String packageName) throws Exception {
        PackageInfo info = mContext.getPackageManager().getPackageInfo(packageName,
                PackageManager.GET_SIGNATURES);
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // Every signature is fed into one digest in array order, so the hash covers the whole set.
        // A change in any signer, or in their order, gives a different value from the stored one.
        if (info.signatures != null) {
            for (Signature signature : info.signatures) {
                digest.update(signature.toByteArray());
            }
        }
        return Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
    }
}
