/*
 * Builds a URI by filling a format string with the key id (%s) and the sequence number (%d).
 */
package com.avast.android.sdk.engine.obfuscated;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.IllegalFormatException;

final class FormattedUriTemplate extends UriTemplate {
   final String format;

   FormattedUriTemplate(String format) {
      this.format = format;
   }

   @Override
   public URI buildUri(String keyId, long seqNum) {
      try {
         return new URI(String.format(this.format, keyId, seqNum));
      } catch (URISyntaxException e) {
         throw new IllegalArgumentException("URI has not proper format", e);
      } catch (IllegalFormatException e) {
         throw new IllegalArgumentException("URI has not proper format - it must contain %s for keyID and %d for seqNum", e);
      }
   }
}
