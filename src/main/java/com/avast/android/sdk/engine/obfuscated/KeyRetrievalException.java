/*
 * IOException raised when a key cannot be fetched from the registration server, with an optional
 * cause.
 */
package com.avast.android.sdk.engine.obfuscated;

import java.io.IOException;

public class KeyRetrievalException extends IOException {
   public KeyRetrievalException(Throwable throwable) {
      this("Cannot get key from registration server", throwable);
   }

   public KeyRetrievalException(String message, Throwable cause) {
      super(message);
      // The cause is attached only when it is non-null.
      if(cause != null) {
         this.initCause(cause);
      }

   }
}
