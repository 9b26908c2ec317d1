/*
 * Pulls one byte string out of BER-encoded input. extractKey decodes the outer element's header
 * and passes its content to parseTlv, which walks sibling elements and recurses into constructed
 * ones while building a path of child indexes. Every header goes through readLengthSize and
 * readLength and every slice through checkBounds, so malformed input throws SecurityException. The
 * match is kept in key and returned, or null if nothing matched.
 */
package com.avast.android.sdk.engine.obfuscated;

// Walks a BER encoded structure and keeps the OCTET STRING found at path /1/0/4/0/4.
public class BerParser {
   private byte[] data;
   private byte[] key;

   public BerParser(byte[] data) {
      this.data = data;
      this.key = null;
   }

   private int toUnsigned(byte b) {
      return b & 255;
   }

   /**
    * Counts the header bytes after the tag: 1 for a short-form length, otherwise the long-form
    * byte count plus one; e.g. a second byte of 0x82 gives 130-128+1 = 3.
    */
   private int readLengthSize(byte[] data) {
      if(data.length < 2) {
         throw new SecurityException();
      }

      return (data[1] & 255) >= 128?(data[1] & 255) - 128 + 1:1;
   }

   /**
    * Compared as offset > length - count so the sum of offset and count cannot overflow.
    */
   private void checkBounds(byte[] data, int offset, int length) {
      if(length < 0 || offset < 0 || offset > data.length - length) {
         throw new SecurityException();
      }
   }

   /**
    * Short form reads data[1] and long form reads data[2..size] big-endian; e.g. 30 82 01 0A gives
    * 0x010A = 266. More than four length bytes, or a value that turns negative, is rejected.
    */
   private int readLength(byte[] data, int size) {
      int length = 0;
      if(size < 1) {
         length = -1;
      } else {
         if(size > 5 || size >= data.length) {
            throw new SecurityException();
         }

         int start = 1;
         if(size > 1) {
            start = 2;
         }

         for(int i = start; i <= size; ++i) {
            length = length << 8 | 255 & data[i];
         }

         if(length < 0) {
            throw new SecurityException();
         }
      }

      return length;
   }

   /**
    * Parses the sibling elements in data, whose parent is path, and returns the number of bytes
    * consumed. Tags 0x30, 0x31 and 0xA0 are constructed, so they are parsed recursively with their
    * index appended to path.
    */
   private int parseTlv(byte[] data, String path) {
      int index = 0;
      int size = this.readLengthSize(data);
      int length = this.readLength(data, size);
      int position = 1 + size;
      int tag = this.toUnsigned(data[0]);
      this.checkBounds(data, position, length);
      byte[] value = new byte[length];
      System.arraycopy(data, position, value, 0, length);

      while(position < data.length) {
         switch(tag) {
         case 48:
         case 49:
         case 160:
            position += this.parseTlv(value, path + index + "/");
            ++index;
            break;
         default:
            // The matching element must be an OCTET STRING (tag 4); a constructed element at this
            // path is recursed into instead and never matches.
            if("/1/0/4/0/4".equals(path + index)) {
               if(tag != 4) {
                  throw new SecurityException();
               }

               this.key = new byte[length];
               System.arraycopy(data, position, this.key, 0, length);
            }

            ++index;
            position += length;
         }

         if(position >= data.length) {
            break;
         }

         // Decodes the next sibling's header from a copy that starts at position, then moves
         // position to that sibling's content.
         byte[] rest = new byte[data.length - position];
         System.arraycopy(data, position, rest, 0, data.length - position);
         tag = this.toUnsigned(rest[0]);
         size = this.readLengthSize(rest);
         length = this.readLength(rest, size);
         position += 1 + size;
         this.checkBounds(data, position, length);
         value = new byte[length];
         System.arraycopy(data, position, value, 0, length);
      }

      return position;
   }

   public byte[] extractKey() {
      int index = 0;
      int size = this.readLengthSize(this.data);
      int length = this.readLength(this.data, size);
      this.checkBounds(this.data, 1 + size, length);
      byte[] path = new byte[length];
      System.arraycopy(this.data, 1 + size, path, 0, length);

      while(index < length) {
         int tag = this.toUnsigned(this.data[0]);
         switch(tag) {
         case 48:
         case 49:
         case 160:
            index += this.parseTlv(path, "/");
            break;
         default:
            index = length;
         }

         path = new byte[this.data.length - (1 + size + index)];
         System.arraycopy(this.data, 1 + size + index, path, 0, this.data.length - (1 + size + index));
      }

      return this.key;
   }
}
