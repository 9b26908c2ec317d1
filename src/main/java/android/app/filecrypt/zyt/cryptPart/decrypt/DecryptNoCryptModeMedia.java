/*
 * Puts a whole in-memory byte array through the inherited decrypt copy routines, either into a
 * file at decPath or into a caller's output array. No transform is applied in this class: each
 * method resets the inherited length and progress counters, wraps the bytes in a
 * ByteArrayInputStream and passes it, with a CryptWork built from decryptId and bussinessType, to
 * syncWriteBufferToFile or syncCopyBufferToBuffer.
 */
package android.app.filecrypt.zyt.cryptPart.decrypt;

import android.app.filecrypt.zyt.callback.OnBufferProcessor;
import android.app.filecrypt.zyt.callback.ProgressListener;
import android.app.filecrypt.zyt.cryptPart.DeCrypt;
import android.app.filecrypt.zyt.services.CryptWork;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 解密纯媒体文件的类，调用父类解密
 */
public class DecryptNoCryptModeMedia extends DeCrypt {

	public DecryptNoCryptModeMedia() {
	}

	@Override
	public boolean syncDecryptBufferToFile(OnBufferProcessor onPreEncrypt, int decryptId,
			byte[] data, int bussinessType, String decPath, ProgressListener progressListener) {

		// Resetting both counters on every call keeps progress for this buffer from continuing an
		// earlier call's count on the same instance.
		fileLength = data.length;
		currentProgress = 0;

		CryptWork work = new CryptWork("", "", decryptId, true, bussinessType, 1);
		InputStream in = new ByteArrayInputStream(data);
		boolean success = false;
		success = syncWriteBufferToFile(work, in, fileLength, decPath, progressListener);

		// The catch exists only because InputStream.close declares IOException; closing a
		// ByteArrayInputStream has no effect.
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
	public int syncDecryptBufferToBuffer(OnBufferProcessor onPreEncrypt, int decryptId,
			byte[] inputData, int bussinessType, byte[] outputData,
			ProgressListener progressListener) {

		fileLength = inputData.length;
		currentProgress = 0;

		CryptWork work = new CryptWork("", "", decryptId, true, bussinessType, 1);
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

		// The long count is narrowed to int to fit the overridden signature.
		return (int) result;
	}

}
