/*
 * Contract for storing and fetching an ExpiringKey; either call may throw IOException.
 */
package com.avast.android.sdk.engine.obfuscated;

import java.io.IOException;

public interface KeyHolder {
   ExpiringKey getKey() throws IOException;

   void setKey(ExpiringKey key) throws IOException;
}
