// Stand-in for the RootCommands library's logger (not served by Maven Central): writes to android.util.Log.
package org.sufficientlysecure.rootcommands.util;

public class Log {
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
