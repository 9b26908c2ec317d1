/*
 * Inverts every bit of a file's bytes in place, touching at most the first 1 MiB (1048576 bytes).
 * A file up to that size is read, inverted and written back whole. For a larger file only the
 * first 1 MiB block is processed and the rest is left as it was. Inverting twice restores the
 * original bytes, so decryptFile simply reuses encodeFile.
 */
package com.talletia.heartyservice.privacy;

import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

public class DefaultFileEncrypt {
    private final static String TAG = "PrivacyCommTag";

    public boolean encodeFile(RandomAccessFile file) throws IOException {
        long filelen = file.length();
        int MAX_WORK_LENGTH = 1024 * 1024;
        file.seek(0);
        Log.d(TAG, "file begin length=" + filelen);
        // Boundary: a file of exactly 1048576 bytes still takes this whole-file branch.
        if (filelen <= MAX_WORK_LENGTH) {

            byte[] srcbuf = new byte[(int) filelen];

            file.seek(0);
            if (file.read(srcbuf) > 0) {
                encrypByte(srcbuf);

                file.seek(0);
                file.write(srcbuf);
            }
        } else {
            // buff length bigger
            byte[] buf = new byte[MAX_WORK_LENGTH];

            long repeatTimes = 0;
            file.seek(0);
            while (file.read(buf) > 0) {
                // 大文件只加密前1M
                if(repeatTimes>=1)
                    break;
                Log.d(TAG, "repeatTimes=" + repeatTimes);
                encrypByte(buf);
                // The read moved the pointer past the block, so this seeks back to the block's
                // start (0 on the only pass) before overwriting it.
                file.seek(repeatTimes * MAX_WORK_LENGTH);
                file.write(buf);
                repeatTimes++;
            }
        }
        Log.d(TAG, "file end length=" + file.length());

        return true;
    }

    public boolean decryptFile(RandomAccessFile file) throws IOException {
        return encodeFile(file);
    }

    private void encrypByte(byte[] buf) {
        for (int i = 0; i < buf.length; i++) {
            buf[i] ^= 0xFFFFFFFF;
        }
    }
}
