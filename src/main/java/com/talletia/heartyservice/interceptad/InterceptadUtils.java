/*
 * Deletes the used.dat file in the app's private files directory on a new background thread, and
 * the class-wide lock keeps overlapping deletions from running together.
 */
package com.talletia.heartyservice.interceptad;

import java.io.File;

public class InterceptadUtils {
	public static void check() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				chooseInterceptAdScheme();
			}
		};
		thread.start();
	}

	private synchronized static void chooseInterceptAdScheme() {
		File f = new File(
					"/data/data/com.talletia.heartyservice/files/used.dat");
		if(f.exists()) {
			f.delete();
		}
	}
}
