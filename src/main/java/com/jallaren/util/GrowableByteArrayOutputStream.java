package com.jallaren.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * In-memory output stream that grows on demand from a 32-byte buffer. Writes and toByteArray are
 * synchronized on the instance.
 */
public class GrowableByteArrayOutputStream extends OutputStream {

    /**
     * The buffer where data is stored.
     */
    protected byte[] buf = new byte[32];

    /**
     * The number of valid bytes in the buffer.
     */
    protected int count = 0;

    public GrowableByteArrayOutputStream() {
    }

    private void ensureCapacity(int length) {
        // Check if there is enough space in the buffer
        if (count + length > buf.length) {
            int newLen = 0;
            // Growth doubles the needed size below 32 KiB and adds 32 KiB above it. For example,
            // count 100 plus length 50 gives 300, and a need of 40000 gives 72768.
            if (count + length < 32 * 1024) {
                newLen = (count + length) * 2;
            } else {
                newLen = count + length + 32 * 1024;
            }
            // Increase the buffer size, doubling the required size if smaller
            // than 32768 bytes (32kb) and adding 32k to it otherwise
            byte[] newBuf = new byte[newLen];
            // Only the first count bytes are valid, so only those are carried over.
            System.arraycopy(buf, 0, newBuf, 0, count);
            buf = newBuf;
        }
    }

    public synchronized byte[] toByteArray() {
        // Returns a new array of exactly count bytes, so later writes never show up in it.
        byte[] retbuf = new byte[count];
        System.arraycopy(buf, 0, retbuf, 0, count);
        return retbuf;
    }

    @Override
    public void close() throws IOException {
        super.close();
    }

    @Override
    public String toString() {
        return new String(buf, 0, count);
    }

    @Override
    public synchronized void write(int oneByte) {
        if (count == buf.length) {
            ensureCapacity(1);
        }

        buf[count++] = (byte)oneByte;
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int len) {
        if (buffer == null) {
            throw new NullPointerException("NqByteArrayOutputStreamK0047");
        }
        // The OR is negative if either value is, and comparing len with buffer.length - offset
        // avoids int overflow of offset + len.
        if ((offset | len) < 0 || len > buffer.length - offset) {
            throw new IndexOutOfBoundsException("NqByteArrayOutputStreamK002f");
        }
        if (len == 0) {
            return;
        }

        ensureCapacity(len);
        // Copy written bytes to the buffer
        System.arraycopy(buffer, offset, buf, count, len);
        count += len;
    }
}
