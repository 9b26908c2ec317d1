/*
 * Decrypts an encrypted file or stream while it is read, one 32768-byte chunk at a time. Each
 * refill reads a chunk from the underlying stream into buf and then decides how to handle it by
 * comparing currentProgress with fileLength. Head and tail chunks are decrypted here with
 * HARD_CRYPT and trueKey. Middle chunks go to the subclass hook onDecryptFileToBuffer, along with
 * a running chunk counter coreNum that skip also advances. Decrypted bytes the caller has not
 * taken yet stay in buf for the next read or skip, and the protected helpers give subclasses
 * per-chunk transforms.
 */
package android.app.filecrypt.zyt.filesdk;

import android.app.filecrypt.zyt.BusinessIDConfig;
import android.app.filecrypt.zyt.callback.OnBufferProcessor;
import android.app.filecrypt.zyt.sdkcontrollers.ZytBaseSDK;
import android.app.filecrypt.zyt.services.CommonConstant;
import android.app.zyitong.veb.ZytException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class DecryptFileInputStream extends CryptFileInputStream {

	/**
	 * Holds one chunk from the underlying stream. Its size must stay equal to the 32768 constants
	 * in skip and read.
	 */
	private byte[] buf = new byte[32768];
	/**
	 * The bytes from leftBufferOffset for leftBufferSize bytes are already decrypted and waiting
	 * to be delivered.
	 */
	private int leftBufferOffset = 0, leftBufferSize = 0;// 解密过程中buf中剩余的可用空间和可用开始位置
	/**
	 * A value below 32768 is taken to mean the last chunk, so read stops refilling; it is -1 at
	 * end of stream.
	 */
	private int len = 0;// 存放每次buf中解密后的有效数据大小
	private InputStream inputStream;

	public DecryptFileInputStream(String filePath, int hardKey, int biz_id,
			OnBufferProcessor onPostDecrypt) throws FileNotFoundException {
		inputStream = new FileInputStream(filePath);
		File file = new File(filePath);
		// read uses fileLength to tell head and tail chunks from middle ones, so it must be the
		// full encrypted length.
		fileLength = file.length();
		HARD_CRYPT = hardKey;
		trueKey = BusinessIDConfig.getInstance().getKey(biz_id);
		this.onPostDecrypt = onPostDecrypt;
	}

	public DecryptFileInputStream(InputStream inputStream, long fileSize,
			int hardKey, int biz_id, OnBufferProcessor onPostDecrypt) {
		this.inputStream = inputStream;
		// The caller's fileSize must match the stream's real length, or chunks will be classified
		// wrongly in read.
		fileLength = fileSize;
		HARD_CRYPT = hardKey;
		trueKey = BusinessIDConfig.getInstance().getKey(biz_id);
		this.onPostDecrypt = onPostDecrypt;
	}

	@Override
	public void close() throws IOException {
		// The parent is closed first, then the wrapped stream.
		super.close();
		inputStream.close();
	}

	@Override
	public long skip(long byteCount) throws IOException {
		// A negative count skips nothing.
		if (byteCount < 0) {
			return 0;
		}
		// With 100 bytes buffered, skip(40) only moves the window, leaving 60 bytes.
		if (leftBufferSize >= byteCount) {// 有足够的缓冲区可以跳过
			leftBufferOffset += byteCount;
			leftBufferSize -= byteCount;
		} else {// 缓冲区不够了，先拼内容再跳过
			long leftByteCount = byteCount - leftBufferSize;// 除去缓冲区字节数后以后跳过字节数
			int firstSkipCount = leftBufferSize;
			leftBufferSize = 0;
			leftBufferOffset = 0;
			// Only whole chunks are skipped raw. For example, byteCount 100000 with 1000 buffered
			// gives leftByteCount 99000, so skipSize is 98304 (three chunks) and 696 bytes remain.
			long skipSize = leftByteCount - (leftByteCount % 32768L);// 等效读取字节数
			long trueSkip = inputStream.skip(skipSize);
			long skipNum = trueSkip / 32768L;
			if (skipNum > 0) {
				// Each skipped chunk advances coreNum, so later middle chunks get the same counter
				// a full read would have given them.
				for (long i = 0; i < skipNum; i++) {
					coreNum++;
				}
				// One is taken back when skipping starts at 0 or at the last whole-chunk boundary
				// minus one chunk, because read does not count head and tail chunks.
				if (currentProgress == 0
						|| currentProgress == (fileLength - fileLength
								% 32768L - 32768L)) {
					coreNum--;
				}
			}
			// currentProgress counts raw bytes consumed from the underlying stream, so skipped
			// bytes must be added for read's head, middle and tail test.
			currentProgress += trueSkip;
			// 若最后一次又读了一次数据，按解密来算了，不再算跳过了
			byte[] buffer = new byte[(int) (leftByteCount % 32768L)];
			// The leftover bytes are read, not skipped, so they are decrypted and any rest of that
			// chunk stays in buf.
			int readSize = read(buffer);
			if (readSize < 0) {
				byteCount = firstSkipCount + trueSkip;
			} else {
				byteCount = firstSkipCount + trueSkip + readSize;
			}
		}
		return byteCount;
	}

	@Override
	public int read() throws IOException {
		// Goes through the array path so buffering and decryption apply, and returns 0 to 255, or
		// -1 at end.
		byte[] oneByte = new byte[1];
		int readCount = read(oneByte, 0, oneByte.length);
		return readCount < 0 ? -1 : oneByte[0] & 0xff;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	@Override
	public int read(byte[] buffer, int byteOffset, int length)
			throws IOException {
		int usedBufferSize = 0;
		// Buffered decrypted bytes are served before anything new is read.
		if (leftBufferSize > 0) {
			if (leftBufferSize >= length) {// 之前缓冲的数据有足够的
				System.arraycopy(buf, leftBufferOffset, buffer, byteOffset,
						length);
				leftBufferOffset += length;
				leftBufferSize -= length;
				return length;
			} else {// 不够，先拼上已有缓冲
				System.arraycopy(buf, leftBufferOffset, buffer, byteOffset,
						leftBufferSize);
				leftBufferOffset = 0;
				usedBufferSize = leftBufferSize;
				leftBufferSize = 0;
				// A short last chunk means the stream is exhausted, so the call returns only what
				// was buffered.
				if (len < 32768) {// 数据已到最后，不需要读取了，直接返回
					return usedBufferSize;
				}
			}
		} else {
			leftBufferOffset = 0;
		}
		while (true) {
			if (leftBufferSize != 0) {// 如果刚进来就有足够缓冲，直接跳出循环
				break;
			}
			// Reads up to 32768 raw bytes; a short count is treated as the final chunk below.
			len = inputStream.read(buf, 0, buf.length);

			if (len == -1) {// 读到内容末尾了,直接返回
				// Returns -1 only when this call copied nothing; otherwise it returns the bytes
				// already delivered.
				if (usedBufferSize == 0) {
					usedBufferSize = len;
				}
				break;
			} else {
				currentProgress += len;
				int dataLen;
				// For example, len 1000 gives dataLen 992, leaving 8 trailing bytes outside any
				// 16-byte block.
				if (len % 16 != 0) {// 有多余不足16字节的
					dataLen = (len / 16) * 16;
				} else {// 刚好整数块
					dataLen = len;
				}

				try {
					// Boundary values count as head or tail. With fileLength 200000, the chunk
					// ending at 32768 is a head chunk, the one ending at 65536 is a middle chunk,
					// and any chunk ending at 167232 or later is a tail chunk.
					if (currentProgress > 32768L && currentProgress < fileLength - 32768L) {// 此块为解密完成的块，需回调解密完成的buf
						coreNum++;
						onDecryptFileToBuffer(onPostDecrypt, len, buf,
								trueKey, coreNum, dataLen);
					} else {// 之前为主key加密包含头的块（可能3块）
						byte[] decryptBuff = null;
						if (dataLen > 0) {
							// When len is under 16, dataLen is 0 and nothing is decrypted.
							decryptBuff = ZytBaseSDK.decrypt(HARD_CRYPT,
									1,
									141,
									trueKey, buf, dataLen);
						}

						if (dataLen < len) {// 有多出的不足16字节的最末端数据
							for (int i = dataLen; i < len; i++) {
								// The bytes that do not fill a block are only bit-inverted, in
								// place.
								buf[i] = (byte) ~buf[i];// 取反，不解密
							}
							if (decryptBuff != null)
								System.arraycopy(decryptBuff, 0, buf, 0,
										dataLen);
						} else {// 刚好是16字节整数块
							System.arraycopy(decryptBuff, 0, buf, 0, len);
						}
					}
				} catch (ZytException e) {
					e.printStackTrace();
					// Wraps the SDK failure so callers see an ordinary stream error.
					throw new IOException("ZytException", e);
				}
				int needBufferSize = length - usedBufferSize;
				// For example, a request for 40000 bytes takes all 32768 of the first chunk and
				// loops. It then takes 7232 of the second chunk, leaving 25536 bytes buffered at
				// offset 7232.
				if (len >= needBufferSize) {
					System.arraycopy(buf, 0, buffer, byteOffset + usedBufferSize,
							needBufferSize);

					leftBufferSize = len - needBufferSize;
					leftBufferOffset = needBufferSize;
					usedBufferSize += needBufferSize;
					break;
				} else {// 不取下一块，直接把buf数据拷到传入buffer中即可
					// leftBufferOffset is 0 at this point, so the copy starts at the beginning of
					// buf.
					System.arraycopy(buf, leftBufferOffset, buffer,
							byteOffset + usedBufferSize, len);
					usedBufferSize += len;
					leftBufferSize = 0;
					leftBufferOffset = 0;
					if (len < 32768) {// 数据已到最后，不需要读取了，直接返回
						break;
					}
				}
			}
		}
		return usedBufferSize;
	}

	// 逐字节取反
	private void getQuFan(OnBufferProcessor onPostDecrypt, int len, byte[] buf,
			byte[] trueKey, int dataLen) {
		for (int i = 0; i < len; i++) {
			// XOR with 0xffffffff flips all eight bits, the same as ~.
			buf[i] = (byte) (buf[i] ^ 0xffffffff);
		}
	}

	// 一种异或方式
	protected void getYiHuo(OnBufferProcessor onPostDecrypt, int len,
			byte[] buf, byte[] trueKey, int coreNum, int dataLen) {
		// The XOR value is picked from ONE_CHANGE by coreNum modulo the table's length, so it
		// cycles with the chunk counter; only its low 8 bits change each byte.
		int num = CommonConstant.ONE_CHANGE[coreNum
				% CommonConstant.ONE_CHANGE.length];
		for (int i = 0; i < len; i++) {
			buf[i] = (byte) (buf[i] ^ num);
		}
	}

	// blockNumber为第几次加密
	protected void getChangesByBlock(int blockNumber,
			OnBufferProcessor onPostDecrypt,
			int len, byte[] buf, byte[] trueKey, int dataLen)
			throws ZytException {
		// Chunk numbers 0 to 3 modulo 4 pick one of four soft keys. A negative blockNumber gives a
		// negative remainder in Java, which falls to the default and uses softCrypt.
		switch (blockNumber % 4) {
			case 0:
				copyValue(onPostDecrypt, len, buf, trueKey, dataLen);
				break;
			case 1:
				getInstead(onPostDecrypt, len, buf, trueKey, dataLen);
				break;
			case 2:
				getOneChange(onPostDecrypt, len, buf, trueKey, dataLen);
				break;
			case 3:
				getTwoChange(onPostDecrypt, len, buf, trueKey, dataLen);
				break;
			default:
				softCrypt(onPostDecrypt, len, buf, trueKey, dataLen);
				break;
		}
	}

	// 使用SOFT_ONE_KEY软解密
	private void copyValue(OnBufferProcessor onPostDecrypt, int len,
			byte[] buf, byte[] trueKey, int dataLen) throws ZytException {
		// The aligned part is decrypted with SOFT_ONE_KEY, and the trailing bytes are inverted.
		// Both are assembled in a new array and then copied back over buf, and the three helpers
		// after it do the same with their own keys.
		byte[] decryptBuff = ZytBaseSDK.decrypt(201,
				141,
				SOFT_ONE_KEY, buf, dataLen);
		if (dataLen < len) {// 有多余不足16字节的最末端数据
			byte[] newArraryBuff = new byte[len];
			if (decryptBuff != null)
				System.arraycopy(decryptBuff, 0, newArraryBuff, 0, dataLen);
			for (int i = dataLen; i < len; i++) {
				buf[i] = (byte) (buf[i] ^ 0xffffffff);
			}
			System.arraycopy(buf, dataLen, newArraryBuff, dataLen, len - dataLen);
			System.arraycopy(newArraryBuff, 0, buf, 0, len);
		} else {
			System.arraycopy(decryptBuff, 0, buf, 0, len);
		}
	}

	// 使用SOFT_TWO_KEY软解密
	private void getInstead(OnBufferProcessor onPostDecrypt, int len,
			byte[] buf, byte[] trueKey, int dataLen) throws ZytException {
		byte[] decryptBuff = ZytBaseSDK.decrypt(201,
				141,
				SOFT_TWO_KEY, buf, dataLen);
		if (dataLen < len) {// 有多余不足16字节的最末端数据
			byte[] newArraryBuff = new byte[len];
			if (decryptBuff != null)
				System.arraycopy(decryptBuff, 0, newArraryBuff, 0, dataLen);
			for (int i = dataLen; i < len; i++) {
				buf[i] = (byte) (buf[i] ^ 0xffffffff);
			}
			System.arraycopy(buf, dataLen, newArraryBuff, dataLen, len - dataLen);
			System.arraycopy(newArraryBuff, 0, buf, 0, len);
		} else {
			System.arraycopy(decryptBuff, 0, buf, 0, len);
		}
	}

	// 使用SOFT_THREE_KEY软解密
	private void getOneChange(OnBufferProcessor onPostDecrypt, int len,
			byte[] buf, byte[] trueKey, int dataLen) throws ZytException {
		byte[] decryptBuff = ZytBaseSDK.decrypt(201,
				141,
				SOFT_THREE_KEY, buf, dataLen);
		if (dataLen < len) {// 有多余不足16字节的最末端数据
			byte[] newArraryBuff = new byte[len];
			if (decryptBuff != null)
				System.arraycopy(decryptBuff, 0, newArraryBuff, 0, dataLen);
			for (int i = dataLen; i < len; i++) {
				buf[i] = (byte) (buf[i] ^ 0xffffffff);
			}
			System.arraycopy(buf, dataLen, newArraryBuff, dataLen, len - dataLen);
			System.arraycopy(newArraryBuff, 0, buf, 0, len);
		} else {
			System.arraycopy(decryptBuff, 0, buf, 0, len);
		}
	}

	// 使用SOFT_FOUR_KEY软解密
	private void getTwoChange(OnBufferProcessor onPostDecrypt, int len,
			byte[] buf, byte[] trueKey, int dataLen) throws ZytException {
		byte[] decryptBuff = ZytBaseSDK.decrypt(201,
				141,
				SOFT_FOUR_KEY, buf, dataLen);
		if (dataLen < len) {// 有多余不足16字节的最末端数据
			byte[] newArraryBuff = new byte[len];
			if (decryptBuff != null)
				System.arraycopy(decryptBuff, 0, newArraryBuff, 0, dataLen);
			for (int i = dataLen; i < len; i++) {
				buf[i] = (byte) (buf[i] ^ 0xffffffff);
			}
			System.arraycopy(buf, dataLen, newArraryBuff, dataLen, len - dataLen);
			System.arraycopy(newArraryBuff, 0, buf, 0, len);
		} else {
			System.arraycopy(decryptBuff, 0, buf, 0, len);
		}
	}

	// 使用SOFT_AES_KEY软解密
	protected void softCrypt(OnBufferProcessor onPostDecrypt, int len,
			byte[] buf, byte[] trueKey, int dataLen) throws ZytException {
		// Same assembly as the keyed helpers above, using SOFT_AES_KEY.
		byte[] decryptBuff = ZytBaseSDK.decrypt(201,
				141,
				SOFT_AES_KEY, buf, dataLen);
		if (dataLen < len) {// 有多余不足16字节的最末端数据
			byte[] newArraryBuff = new byte[len];
			if (decryptBuff != null)
				System.arraycopy(decryptBuff, 0, newArraryBuff, 0, dataLen);
			for (int i = dataLen; i < len; i++) {
				buf[i] = (byte) (buf[i] ^ 0xffffffff);
			}
			System.arraycopy(buf, dataLen, newArraryBuff, dataLen, len - dataLen);
			System.arraycopy(newArraryBuff, 0, buf, 0, len);
		} else {
			System.arraycopy(decryptBuff, 0, buf, 0, len);
		}
	}

	// 硬解密
	protected void hardCrypt(OnBufferProcessor onPostDecrypt, int len,
			byte[] buf, byte[] trueKey, int dataLen) throws ZytException {
		// Same steps as the head and tail branch of read, here offered to subclasses.
		byte[] decryptBuff = ZytBaseSDK.decrypt(HARD_CRYPT,
				1,
				141, trueKey, buf, dataLen);
		if (dataLen < len) {// 有多余不足16字节的最末端数据
			byte[] newArraryBuff = new byte[len];
			if (decryptBuff != null)
				System.arraycopy(decryptBuff, 0, newArraryBuff, 0, dataLen);
			for (int i = dataLen; i < len; i++) {
				buf[i] = (byte) (buf[i] ^ 0xffffffff);
			}
			System.arraycopy(buf, dataLen, newArraryBuff, dataLen, len - dataLen);
			System.arraycopy(newArraryBuff, 0, buf, 0, len);
		} else {
			System.arraycopy(decryptBuff, 0, buf, 0, len);
		}
	}

	/**
	 * read calls this for each middle chunk after incrementing coreNum, and copies from buf right
	 * afterward. An implementation must therefore leave the first len bytes of buf decrypted in
	 * place.
	 */
	protected abstract void onDecryptFileToBuffer(OnBufferProcessor onPostDecrypt, int len, byte[] buf,
			byte[] trueKey, int coreNum, int dataLen) throws ZytException;
}
