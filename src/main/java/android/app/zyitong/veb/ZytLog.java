/*
 * Forwards debug messages to Log.d only while isLogd is true.
 */
package android.app.zyitong.veb;

import android.util.Log;

public class ZytLog {
	private static boolean isLogd = false;
	
	public static void d(String tag, String msg) {
		if(isLogd) {
			Log.d(tag, msg);
		}
	}
}
