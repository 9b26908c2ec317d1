/*
 * Holds one ExpiringKey that threads can share through an AtomicReference; it refuses expired keys
 * when storing and hides them when reading.
 */
package com.avast.android.sdk.engine.obfuscated;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

public class AtomicKeyHolder implements KeyHolder {
   private final AtomicReference<ExpiringKey> keyRef;

   public AtomicKeyHolder() {
      this.keyRef = new AtomicReference<>();
   }

   @Override
   public ExpiringKey getKey() throws IOException {
      ExpiringKey key = this.keyRef.get();
      // Expiry is checked on each read, so a stored key starts reading as null once it expires,
      // even though it is never cleared.
      return key != null && !key.isExpired()?key:null;
   }

   @Override
   public void setKey(ExpiringKey key) throws IOException {
      // An expired key is ignored and any earlier key stays in place; a null key throws
      // NullPointerException.
      if(!key.isExpired()) {
         this.keyRef.set(key);
      }

   }
}
