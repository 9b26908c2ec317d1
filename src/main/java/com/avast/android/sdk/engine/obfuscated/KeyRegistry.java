/*
 * Holds one standalone key plus a map of byte arrays by id; the two are independent, so setKey
 * never touches the map.
 */
package com.avast.android.sdk.engine.obfuscated;

public class KeyRegistry {
   private byte[] key = null;
   private ByteArrayMap store = new ByteArrayMap();

   public void put(String id, byte[] key) {
      this.store.put(id, key);
   }

   public void setKey(byte[] key) {
      this.key = key;
   }

   public byte[] getKey() {
      return this.key;
   }

   public byte[] get(String id) {
      return this.store.get(id);
   }
}
