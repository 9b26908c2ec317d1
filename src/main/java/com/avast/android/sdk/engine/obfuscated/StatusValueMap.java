/*
 * Lets protobuf resolve Status wire numbers through Status.forNumber, which yields null for
 * unknown numbers.
 */
package com.avast.android.sdk.engine.obfuscated;

import com.google.protobuf.Internal;

final class StatusValueMap implements Internal.EnumLiteMap {
   public RegistrationProto.RegistrationResponse.Status findStatus(int number) {
      return RegistrationProto.RegistrationResponse.Status.forNumber(number);
   }

   @Override
   public Internal.EnumLite findValueByNumber(int number) {
      return this.findStatus(number);
   }
}
