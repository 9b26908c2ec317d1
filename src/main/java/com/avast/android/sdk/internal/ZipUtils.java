/*
 * Extracts selected ZIP entries into one flat directory and returns the bare names of the files
 * written. A filter sees each file's name and its immediate parent folder, and copyStream writes
 * each accepted entry.
 */
package com.avast.android.sdk.internal;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

	/**
	 * Closes both streams even on failure, so callers hand over ownership.
	 */
	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		try {
			byte[] buffer = new byte[1024];

			int usedBytes = 0;
			while ((usedBytes = is.read(buffer)) != -1) {
				os.write(buffer, 0, usedBytes);
			}
		} finally {
			os.close();
			is.close();
		}
	}

	/**
	 * Extract files from ZIP archive to specified directory. Files are filtered using EntryFilter.
	 */
	public static String[] extractFiles(File dir, ZipFile zipFile, EntryFilter filter) throws IOException {
		List<String> resultList = new ArrayList<String>();
		final Enumeration<? extends ZipEntry> entries = zipFile.entries();
		ZipEntry entry = null;
		while (entries.hasMoreElements()) {
			entry = entries.nextElement();
			if (entry.isDirectory()) {
				continue;
			}
			// For "assets/lib/a.so" this gives filename a.so and parentDir lib; a top-level entry
			// leaves parentDir null.
			final String[] entryPathArray = entry.getName().split(File.separator);
			final String filename = entryPathArray[entryPathArray.length - 1];
			String parentDir = null;
			if (entryPathArray.length > 1) {
				parentDir = entryPathArray[entryPathArray.length - 2];
			}

			if (filter.accept(parentDir, filename)) {
				// Files are flattened by name, so same-named entries overwrite one another.
				final File outputFile = new File(dir, filename);
				ZipUtils.copyStream(zipFile.getInputStream(entry), new BufferedOutputStream(new FileOutputStream(
						outputFile, false)));
				resultList.add(outputFile.getName());
			}
		}
		return resultList.toArray(new String[resultList.size()]);
	}

	/**
	 * Rejects every entry unless accept is overridden.
	 */
	public static class EntryFilter {
		/**
		 * @return true when file should be extracted
		 */
		public boolean accept(String dir, String filename) {
			return false;
		}
	}

}
