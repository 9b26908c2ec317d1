package com.avast.android.sdk.engine.obfuscated;

/**
 * A key that a KeyHolder keeps only while it has not expired.
 */
public interface ExpiringKey {
   boolean isExpired();
}
