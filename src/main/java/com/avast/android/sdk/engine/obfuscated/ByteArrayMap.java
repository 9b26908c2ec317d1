/*
 * Stores byte arrays under string ids and compares a given array byte by byte with the stored one.
 */
package com.avast.android.sdk.engine.obfuscated;

import java.util.HashMap;

public class ByteArrayMap {
   private HashMap<String, byte[]> map = new HashMap<>();

   public void put(String id, byte[] key) {
      this.map.put(id, key);
   }

   public byte[] get(String id) {
      return this.map.get(id);
   }

   /**
    * Returns false when the id is absent, either array is null or the lengths differ; otherwise
    * returns true only if every byte matches.
    */
   public boolean matches(String id, byte[] key) {
      boolean match = false;
      byte[] mapKey = this.map.get(id);
      if(mapKey != null && key != null && mapKey.length == key.length) {
         match = true;

         for(int i = 0; i < mapKey.length; ++i) {
            if(mapKey[i] != key[i]) {
               match = false;
               break;
            }
         }
      }

      return match;
   }
}
