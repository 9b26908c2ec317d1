package com.talletia.heartyservice.privacy.password.data.source;

/**
 * Keeps each package's signature, so that data saved for an app is only given back to the same app.
 */
public interface PackageVerificationDataSource {

    /**
     * Stores the package's signature when it is new; returns false when a different signature
     * was stored for it before.
     */
    boolean putPackageSignatures(String packageName);
}
