/*
 * Chooses the file encoder by version, for both encoding and decrypting a RandomAccessFile:
 * version 3 goes to ZytFileEncrypt and every other version to DefaultFileEncrypt. The shared
 * instance from getInstance holds one of each encoder. IOExceptions from the encoders reach the
 * caller unchanged. Passing the same version to both calls sends them to the same encoder.
 */
package com.talletia.heartyservice.privacy;

import java.io.IOException;
import java.io.RandomAccessFile;

public class FileEncryptStrategy {
	private DefaultFileEncrypt defaultFileEncrypt;
	private ZytFileEncrypt zytFileEncrypt;

	private static FileEncryptStrategy fileEncryptStrategy = null;
	/**
	 * The constructor is public, so callers can also create instances apart from the shared one.
	 */
	public FileEncryptStrategy(){
		defaultFileEncrypt = new DefaultFileEncrypt();
		zytFileEncrypt = new ZytFileEncrypt();
	}
	/**
	 * synchronized so that concurrent first calls create a single shared instance.
	 */
	public static synchronized FileEncryptStrategy getInstance(){
		if(fileEncryptStrategy == null){
			fileEncryptStrategy = new FileEncryptStrategy();
		}
		return fileEncryptStrategy;
	}
	/**
	 * Returns the chosen encoder's result unchanged.
	 */
	public boolean encodeFile(RandomAccessFile raf, int version) throws IOException {
		boolean isSuccess = false;
		if (version == 3) {
			isSuccess = zytFileEncrypt.encodeFile(raf);
		} else {
			isSuccess = defaultFileEncrypt.encodeFile(raf);
		}
		return isSuccess;
	}

	public boolean decryptFile(RandomAccessFile raf, int version) throws IOException {
		boolean isSuccess = false;
		if (version == 3) {
			isSuccess = zytFileEncrypt.decryptFile(raf);
		} else {
			isSuccess = defaultFileEncrypt.decryptFile(raf);
		}
		return isSuccess;
	}
}
