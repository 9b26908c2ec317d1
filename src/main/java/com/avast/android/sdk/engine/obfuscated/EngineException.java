/*
 * Checked exception that can wrap an underlying cause.
 */
package com.avast.android.sdk.engine.obfuscated;

public class EngineException extends Exception {
   public EngineException() {
   }

   public EngineException(Throwable t) {
      super(t);
   }
}
