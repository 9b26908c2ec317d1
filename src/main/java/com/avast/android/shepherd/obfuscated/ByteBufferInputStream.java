/*
 * Exposes a ByteBuffer as an InputStream, consuming bytes by advancing the buffer's position; both
 * read methods lock the stream so concurrent reads do not interleave.
 */
package com.avast.android.shepherd.obfuscated;

import java.io.InputStream;
import java.nio.ByteBuffer;

public class ByteBufferInputStream extends InputStream {
    private final ByteBuffer buffer;

    public ByteBufferInputStream(ByteBuffer byteBuffer) {
        this.buffer = byteBuffer;
    }

    @Override // java.io.InputStream
    public synchronized int read() {
        int value;
        if (this.buffer.hasRemaining()) {
            // Masks to 0–255 so a byte such as 0xFF reads as 255 rather than -1, which would
            // signal end of stream.
            value = this.buffer.get() & 0xff;
        } else {
            value = -1;
        }
        return value;
    }

    @Override // java.io.InputStream
    public synchronized int read(byte[] b, int off, int len) {
        int count;
        int remaining = this.buffer.remaining();
        if (remaining == 0) {
            count = -1;
        } else {
            count = Math.min(len, remaining);
            this.buffer.get(b, off, count);
        }
        return count;
    }
}
