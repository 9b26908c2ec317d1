/*
 * Serializes tagged fields into one growing byte array. Each public writeTagged method emits an
 * ASCII tag, in most cases a four-byte little-endian size, and then the value as a 32-bit integer,
 * packed digits, UTF-16LE text, ASCII or hex bytes. The private helpers share one scratch
 * ByteBuffer, which is replaced by a fresh one after each use so that every write starts at
 * position zero. Output builds up in a ByteArrayOutputStream until takeBytes returns it and starts
 * a new stream. xorWithKey separately masks a byte array with a repeating key table.
 */
package com.avast.android.sdk.engine.obfuscated;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PayloadWriter {

    private static final ByteOrder littleEndian = ByteOrder.LITTLE_ENDIAN;
    private ByteOrder byteOrder = littleEndian;
    /**
     * Scratch buffer used by writeInt32 and writeUtf16. Both methods reallocate it at its previous
     * capacity after use, so its position is always zero when the next write begins.
     */
    private ByteBuffer buffer = ByteBuffer.allocate(1024);
    private ByteArrayOutputStream output;
    // placeholder key
    private static final int[] xorKeys = {0x00};


    public PayloadWriter() {
        buffer.order(byteOrder);
        this.output = new ByteArrayOutputStream();
    }

    private void writeInt(int integer) throws IOException {
        // Widening sign-extends a negative int, but writeInt32 keeps only the low four bytes, so
        // those bytes are unchanged.
        long longer = Long.valueOf(integer);
        writeInt32(longer);
    }

    private void writeLong(long longer) throws IOException {
        writeInt32(longer);
    }

    // writes the low four bytes of the value in the buffer's byte order
    private void writeInt32(long longer) throws IOException, OutOfMemoryError {
        int currentBufferSize = buffer.capacity();

        // need to be allocate minimum 16 bytes for putLong
        if (currentBufferSize < 16) {
            buffer = ByteBuffer.allocate(16);
            buffer.order(byteOrder);
        }
        buffer.putLong(longer);
        ((Buffer) buffer).rewind();
        byte dst[] = new byte[4];
        buffer.get(dst);
        output.write(dst);

        buffer = ByteBuffer.allocate(currentBufferSize);
        buffer.order(byteOrder);
    }

    private void writeAscii(String string) throws IOException, OutOfMemoryError {
        output.write(string.getBytes());
    }

    // writes the hex of the value modulo 10000 with its byte pairs reversed,
    // then the hex of the next two groups of two decimal digits
    private void writeDigits(long longer) throws IOException {
        // Example: 1234567 % 10000 = 4567 = 0x11d7, which is reordered to "d711". The remaining
        // 123 then yields 0x17, and the final 1 yields 0x01, so the output is D7 11 17 01. That is
        // four bytes, matching the size that writeTaggedDigits declares.
        String digitsToWrite = Long.toHexString(longer % 10000);
        longer /= 10000;
        String lineStart = "";
        while (digitsToWrite.length() < 4) {
            digitsToWrite = "0" + digitsToWrite;
        }

        // Walks from the last character down in steps of two and appends each pair in order, so
        // "11d7" becomes "d711".
        for (int i = digitsToWrite.length() - 1; i > -1; i -= 2) {
            lineStart += digitsToWrite.charAt(i - 1);
            lineStart += digitsToWrite.charAt(i);
        }

        writeHex(lineStart);

        for (int i = 0; i < 2; i++) {
            digitsToWrite = Long.toHexString(longer % 100);
            if (digitsToWrite.length() < 2) {
                digitsToWrite = "0" + digitsToWrite;
            }

            writeHex(digitsToWrite);
            longer /= 100;
        }
    }

    private void writeUtf16(String string) throws IOException, OutOfMemoryError {
        int length = string.length();
        int currentBufferSize = buffer.capacity();
        // The buffer grows only when the text plus its two-byte terminator does not fit. Afterward
        // it is restored to the old capacity.
        if (currentBufferSize < ((length * 2) + 2)) {
            buffer = ByteBuffer.allocate((length * 2) + 2);
            buffer.order(byteOrder);
        }

        for (int i = 0; i < length; i++) {
            // Writes each char as its low byte and then its high byte, which is UTF-16LE.
            buffer.put((byte) (string.charAt(i) & 0xff));
            buffer.put((byte) (string.charAt(i) >>> 8));
        }

        // Two zero bytes end the string and are counted in the size that writeTaggedString
        // declares.
        buffer.put((byte) 0);
        buffer.put((byte) 0);
        ((Buffer) buffer).rewind();

        byte dst[] = new byte[(length * 2) + 2];
        buffer.get(dst);
        output.write(dst);

        buffer = ByteBuffer.allocate(currentBufferSize);
        buffer.order(byteOrder);
    }

    public void writeHex(String string) throws IOException, OutOfMemoryError {
        int length = string.length();
        // Packs two hex digits into each byte. An odd trailing digit fills the high nibble, so
        // "abc" gives AB C0.
        for (int i = 0; i < length; i += 2) {
            if (i + 1 < length) {
                output.write((byte) ((Character.digit(string.charAt(i), 16) << 4)
                        + Character.digit(string.charAt(i + 1), 16)));
            } else {
                output.write((byte) (Character.digit(string.charAt(i), 16) << 4));
            }
        }
    }

    public void writeTaggedDigits(String tag, long longer) throws IOException {
        writeAscii(tag);
        writeInt(4);
        writeDigits(longer);
    }

    // writes the tag as ASCII, the size as 4 bytes, then the value as 4 bytes
    public void writeTaggedLong(String tag, long longer) throws IOException {
        writeAscii(tag);
        writeInt(4);
        writeLong(longer);
    }

    public void writeTaggedString(String tag, String string) throws IOException {
        writeAscii(tag);
        // Each char takes two bytes, plus two bytes for the terminator, so "ab" declares 6.
        writeInt((string.length() * 2) + 2);
        writeUtf16(string);
    }

    public void writeTaggedAscii(String tag, String string) throws IOException {
        writeAscii(tag);
        // The declared size is the character count of the string.
        writeInt(string.length());
        writeAscii(string);
    }

    /**
     * Unlike the other tagged writers, this one writes no size field between the tag and the
     * value.
     */
    public void writeTaggedInt32(String tag, long longer) throws IOException {
        writeAscii(tag);
        writeLong(longer);
    }

    public void writeTaggedHex(String tag, String string) throws IOException {
        writeAscii(tag);
        // Rounds the digit count up to whole bytes, so five hex digits declare 3, the number of
        // bytes writeHex emits.
        writeInt((string.length() / 2) * 2 < string.length() ? ((string.length() / 2) + 1) : (string.length() / 2));
        writeHex(string);
    }

    public void writeBytes(byte[] bytes) throws IOException, OutOfMemoryError {
        output.write(bytes);
    }

    /**
     * Returns everything written since the last call. Replacing the stream makes later writes
     * start from empty.
     */
    public byte[] takeBytes() {
        byte[] array = output.toByteArray();
        try {
            output.flush();
            output.close();
        } catch (IOException ignored) {
        }
        output = new ByteArrayOutputStream();
        return array;
    }

    public byte[] xorWithKey(byte[] data, int len, int startIndex) {
        byte[] result = new byte[len];
        // Key bytes are taken in a cycle that starts at startIndex and wraps to index 0 after the
        // last entry. Only the first len bytes of data are read.
        int index = startIndex;
        for (int i = 0; i < len; i++) {
            result[i] = (byte) (data[i] ^ (byte) xorKeys[index]);
            index++;
            if (index > (xorKeys.length - 1)) {
                index = 0;
            }
        }
        return result;
    }

    /**
     * This closes the current stream without clearing it or returning its contents.
     */
    public void flushAndClose() throws IOException {
        if (this.output != null) {
            this.output.flush();
            this.output.close();
        }
    }
}
