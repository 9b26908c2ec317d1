/*
 * Encrypt-side counterpart of the decrypt buffer class: it feeds an in-memory byte array, wrapped
 * in a ByteArrayInputStream, to the inherited syncWriteBufferToFile or syncCopyBufferToBuffer
 * along with a CryptWork built from encryptId and bussinessType. No bytes are transformed in this
 * class itself.
 */
package android.app.filecrypt.zyt.cryptPart.encrypt;

import android.app.filecrypt.zyt.callback.OnBufferProcessor;
import android.app.filecrypt.zyt.callback.ProgressListener;
import android.app.filecrypt.zyt.cryptPart.EnCrypt;
import android.app.filecrypt.zyt.services.CryptWork;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 加密纯媒体文件的类，调用父类接口加密
 */
public class EncryptNoCryptModeMedia extends EnCrypt {

	public EncryptNoCryptModeMedia() {
		super();
	}

	@Override
	public boolean syncEncryptBufferToFile(OnBufferProcessor onPreDecrypt, int encryptId,
			byte[] data, int bussinessType, String encPath, ProgressListener progressListener) {
		// fileLength is the full array length and currentProgress starts at zero, so the inherited
		// routine measures progress against this buffer alone.
		fileLength = data.length;
		currentProgress = 0;

		CryptWork work = new CryptWork("", "", encryptId, true, bussinessType, 1);
		InputStream in = new ByteArrayInputStream(data);
		boolean success = false;
		success = syncWriteBufferToFile(work, in, fileLength, encPath, progressListener);

		// InputStream.close declares IOException, hence the catch, though
		// ByteArrayInputStream.close does nothing.
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	@Override
	public int syncEncryptBufferToBuffer(OnBufferProcessor onPreDecrypt, int encryptId,
			byte[] inputData, int bussinessType, byte[] outputData, ProgressListener progressListener) {
		fileLength = inputData.length;

		currentProgress = 0;

		CryptWork work = new CryptWork("", "", encryptId, true, bussinessType, 1);
		InputStream in = new ByteArrayInputStream(inputData);
		long result = 0;
		result = syncCopyBufferToBuffer(work, fileLength, in, outputData, progressListener);
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Narrowing keeps only the low 32 bits of the long count returned by the copy.
		return (int) result;
	}
}
