/*
 * Converts data to and from the wire form used for cloud requests. On the way out, bytes are
 * deflated and then XOR'd with a single static key (encodeBytes). On the way in, bytes are XOR'd
 * and then inflated (decodeBytes). Strings pass through an RC4-style keystream transform combined
 * with Base642 encoding or decoding. ZipEntries returns the full bytes of one archive entry,
 * chosen by name suffix or by exact name. The only state shared across the class is the static
 * xorKey, which both XOR methods use.
 */
package com.jallaren.antivirus.cloud.model;

import com.jallaren.Base642;
import com.jallaren.util.GrowableByteArrayOutputStream;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CloudPayloadCodec {
	public static class ZipEntries {

		/**
		 * Walks the entries in archive order and returns the bytes of the first non-directory
		 * entry whose name ends with extension, compared case-insensitively; for example, ".rsa"
		 * matches "META-INF/CERT.RSA". It returns null when nothing matches, when the file cannot
		 * be opened, or when any read throws.
		 */
		public static byte[] readZipEntryBySuffix(String fileName,
				String extension) {
			FileInputStream fin = null;
			ZipInputStream zin = null;
			try {
				fin = new FileInputStream(fileName);
				zin = new ZipInputStream(fin);
				ZipEntry ze = null;
				int suffixLen = extension.length();
				int i;
				byte[] retArray;

				extension = extension.toUpperCase();
				while ((ze = zin.getNextEntry()) != null) {
					String str = ze.getName();
					// Names shorter than the suffix are skipped here, so the substring start below
					// can never be negative.
					if (str.length() < suffixLen)
						continue;
					if (str.substring(str.length() - suffixLen, str.length())
							.toUpperCase().equals(extension)) {
						// A directory whose name matches does not end the scan; it is closed and
						// the search moves to the next entry.
						if (ze.isDirectory()) {
							zin.closeEntry();
							continue;
						}
						byte[] buffer = new byte[256];
						GrowableByteArrayOutputStream bos = new GrowableByteArrayOutputStream();

						// ZipInputStream returns -1 at the end of the current entry rather than
						// the whole archive, so this loop collects exactly one entry in 256-byte
						// chunks.
						while ((i = zin.read(buffer)) != -1) {
							bos.write(buffer, 0, i);
						}
						zin.closeEntry();

						// The streams are closed here before returning, and the finally block
						// closes them a second time through closeQuietly.
						fin.close();
						zin.close();

						retArray = bos.toByteArray();
						return retArray;
					}
				}
				fin.close();
				zin.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeQuietly(zin);
				closeQuietly(fin);
			}
			return null;
		}

		/**
		 * Uses the same scan as readZipEntryBySuffix, but srcass must equal the full entry name
		 * exactly, including case.
		 */
		public static byte[] readZipEntryByName(String dexPath,
				String destPath, String srcass) {
			FileInputStream fin = null;
			ZipInputStream zin = null;
			try {
				fin = new FileInputStream(dexPath);
				zin = new ZipInputStream(fin);
				ZipEntry ze = null;

				int i;
				byte[] retArray;

				while ((ze = zin.getNextEntry()) != null) {
					String str = ze.getName();

					if (str.equals(srcass)) {
						if (ze.isDirectory()) {
							zin.closeEntry();
							continue;
						}
						byte[] buffer = new byte[256];
						GrowableByteArrayOutputStream bos = new GrowableByteArrayOutputStream();

						while ((i = zin.read(buffer)) != -1) {
							bos.write(buffer, 0, i);
						}
						zin.closeEntry();

						fin.close();
						zin.close();

						retArray = bos.toByteArray();
						return retArray;
					}
				}
				fin.close();
				zin.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeQuietly(zin);
				closeQuietly(fin);
			}
			return null;
		}
	}

	public static class DeflateCodec {
		/**
		 * Compresses all of src in one pass with default Deflater settings. finish() is called
		 * first, so each deflate() call drains pending output, and the loop stops on the first
		 * call that yields 0 bytes. If an exception occurs, whatever was produced up to that point
		 * is returned.
		 */
		public static byte[] deflate(byte[] src) {
			GrowableByteArrayOutputStream bos = new GrowableByteArrayOutputStream();
			Deflater compresser = new Deflater();
			try {
				byte[] buf = new byte[100];
				int temp = -1;
				compresser.setInput(src);
				compresser.finish();
				while (temp != 0) {
					temp = compresser.deflate(buf);
					bos.write(buf, 0, temp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// end() frees the native zlib memory held by the Deflater as soon as compression
				// is done.
				compresser.end();
			}

			byte[] output = bos.toByteArray();
			return output;
		}

		/**
		 * Decompresses src in 1024-byte steps until inflate returns 0. It returns null if
		 * inflation throws, for example with DataFormatException on malformed input.
		 */
		public static byte[] inflate(byte[] src) {
			GrowableByteArrayOutputStream bos = new GrowableByteArrayOutputStream();

			int res = -1;

			Inflater decompresser = new Inflater();
			try {
				decompresser.setInput(src, 0, src.length);
				byte[] result = new byte[1024];
				while (res != 0) {
					res = decompresser.inflate(result);
					bos.write(result, 0, res);
				}

			} catch (Exception e) {

				e.printStackTrace();
				return null;
			} finally {
				decompresser.end();
			}
			byte[] output = bos.toByteArray();

			return output;
		}
	}

	/**
	 * XOR is its own inverse, so applying xorBytes or xorBytes2 twice with this key restores the
	 * original bytes.
	 */
	static int xorKey = 110;

	/**
	 * Reverses encryptAndEncode in three steps: Base642-decode the text, build a String from the
	 * bytes using the platform charset, then run rc4Transform with the same key.
	 */
	public static String decodeAndDecrypt(String out, String key) {
		String in, encry, Rc4key;
		encry = out;
		Rc4key = key;
		byte keyarray[] = encry.getBytes();
		byte output[] = Base642.decode(keyarray);

		encry = new String(output);

		in = rc4Transform(Rc4key, encry); // RC4解码
		return in;
	}

	/**
	 * Changes the array in place and returns that same array, so the caller's input is modified.
	 */
	public static byte[] xorBytes(byte[] bytes) {
		for (int i = 0, len = bytes.length; i < len; ++i) {
			bytes[i] ^= xorKey;
		}
		return bytes;
	}

	/**
	 * Runs rc4Transform on src first, then Base642-encodes the result's platform-charset bytes.
	 */
	public static String encryptAndEncode(String src, String key) {
		String Rc4key, en;
		Rc4key = key;
		en = rc4Transform(Rc4key, src); // RC4加密

		byte keyarray[] = en.getBytes();
		byte output[] = Base642.encode(keyarray);

		return new String(output);
	}

	public static byte[] xorBytes2(byte[] bytes) {
		for (int i = 0, len = bytes.length; i < len; ++i) {
			bytes[i] ^= xorKey;
		}

		return bytes;
	}

	/**
	 * string is the key and string2 is the data. Each output char is the input char XOR'd with a
	 * keystream byte, so the same call both encrypts and decrypts. An empty key makes i % 0 throw
	 * ArithmeticException.
	 */
	public static String rc4Transform(String string, String string2) {
		String Rc4key, input, en;
		Rc4key = string;
		input = string2;
		int s[] = new int[256];
		byte[] key = new byte[256];
		int temp;
		short j = 0, result;
		for (short i = 0; i < 256; i++)
			s[i] = i;
		for (short i = 0; i < 256; i++)
			key[i] = (byte) Rc4key.charAt(i % Rc4key.length());
		for (short i = 0; i < 255; i++) {
			temp = s[i];
			j = (short) ((j + temp + (key[i] & 0xff)) % 256);
			s[i] = s[j];
			s[j] = temp;
		}
		char ch[] = input.toCharArray();
		char[] output = new char[ch.length];

		short x = 0;
		short y = 0;
		int tmp;
		int counter;
		// Each step advances x, adds s[x] to y, swaps s[x] and s[y], and XORs the char with
		// s[(s[x]+s[y]) % 256]. Because keystream values are below 256, only the low 8 bits of
		// each char change.
		for (counter = 0; counter < ch.length; counter++) {

			x++;
			x = (short) (x % 256);
			y += s[x];
			y = (short) (y % 256);
			tmp = s[x];
			s[x] = s[y];
			s[y] = tmp;
			result = (short) ((s[x] + s[y]) % 256);
			output[counter] = (char) (ch[counter] ^ s[result]);
		}

		en = new String(output);
		return en;
	}

	/**
	 * Deflate runs first and XOR second; decodeBytes undoes these steps in the reverse order.
	 */
	public static byte[] encodeBytes(byte[] reqStr) {
		byte[] responseStr = null;
		responseStr = DeflateCodec.deflate(reqStr);
		responseStr = xorBytes2(responseStr);
		return responseStr;
	}

	public static byte[] decodeBytes(byte[] reqStr) {
		byte[] responseStr = null;
		// The XOR runs in place, so the caller's array is altered even when inflation then fails
		// and null is returned.
		reqStr = xorBytes(reqStr);
		responseStr = DeflateCodec.inflate(reqStr);
		return responseStr;
	}

	/**
	 * Null is ignored so that finally blocks can pass streams that were never opened; a failure to
	 * close is only printed.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
