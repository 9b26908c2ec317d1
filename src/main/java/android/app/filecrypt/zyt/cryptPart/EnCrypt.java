/*
 * Encrypts an in-memory byte array either into a caller-supplied byte array or into a file. Each
 * method wraps the data in an EncryptImageInputStream and passes it to a copy helper inherited
 * from Crypt. Both reset the fileLength and currentProgress fields, which belong to the instance
 * rather than to the call. Each builds a CryptWork with empty source and destination paths.
 */
package android.app.filecrypt.zyt.cryptPart;

import android.app.filecrypt.zyt.callback.OnBufferProcessor;
import android.app.filecrypt.zyt.callback.ProgressListener;
import android.app.filecrypt.zyt.filesdk.encrypt.EncryptImageInputStream;
import android.app.filecrypt.zyt.services.CryptWork;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class EnCrypt extends Crypt {

    public int syncEncryptBufferToBuffer(OnBufferProcessor onPreEncrypt, int mode, byte[] data, int businessID, byte[] dst, ProgressListener one) {
        fileLength = data.length;
        currentProgress = 0;
        CryptWork cryptWork = new CryptWork("", "", mode, true, businessID, 1);
        InputStream in = new EncryptImageInputStream(new ByteArrayInputStream(data), fileLength, mode, businessID, onPreEncrypt);
        // The count returned by the copy is narrowed to int on return. The input stream is closed
        // whatever that count is, and close errors are only printed.
        long read = syncCopyBufferToBuffer(cryptWork, fileLength, in, dst, one);
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return (int) read;
    }

    public boolean syncEncryptBufferToFile(OnBufferProcessor onPreEncrypt, int mode, byte[] data, int businessID, String dstPath, ProgressListener one) {
        fileLength = data.length;
        currentProgress = 0;
        CryptWork cryptWork = new CryptWork("", "", mode, true, businessID, 1);
        InputStream in = new EncryptImageInputStream(new ByteArrayInputStream(data), fileLength, mode, businessID, onPreEncrypt);
        // Returns the copy helper's boolean unchanged; the stream is closed afterwards and close
        // errors are only printed.
        boolean isOk = syncWriteBufferToFile(cryptWork, in, fileLength, dstPath, one);
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isOk;
    }
}
