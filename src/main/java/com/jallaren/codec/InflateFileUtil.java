/*
 * Decompresses a zlib-wrapped deflate file at src into dest, streaming through a 1024-byte buffer
 * until the inflater reports end of data.
 */
package com.jallaren.codec;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.InflaterInputStream;

public class InflateFileUtil {
	
	public static void inflateFile(String src, String dest) throws Exception {
		try (FileInputStream fis = new FileInputStream(src);
				InflaterInputStream iis = new InflaterInputStream(fis);
				FileOutputStream fos = new FileOutputStream(dest)) {
		
		byte[] buf = new byte[1024]; 
		int temp = -1;
		while((temp = iis.read(buf)) != -1) {
			// Writes only temp bytes, because a read may fill just part of the buffer.
			fos.write(buf, 0, temp);
		}
		iis.close();
		fis.close();
		fos.close();
		}
	}
}
