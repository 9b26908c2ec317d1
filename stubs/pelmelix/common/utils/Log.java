// Stand-in for the security-engine SDK's log: hands each line to its printer (the system log and a log file while the SDK's logging is on, nothing while off).
package pelmelix.common.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import pelmelix.common.PELMELIXContext;

public final class Log {
    private static volatile LogPrinter sPrinter = new NullLogPrinter();

    private Log() {
    }

    /** Called by PELMELIXContext.setPELMELIXLogEnable. */
    public static void setLogEnable(boolean enable) {
        sPrinter = enable ? new FileLogPrinter() : new NullLogPrinter();
    }

    public static void d(String tag, String msg) {
        sPrinter.debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        sPrinter.info(tag, msg);
    }

    public static void w(String tag, String msg) {
        sPrinter.warn(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        sPrinter.warn(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        sPrinter.error(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        sPrinter.error(tag, msg, tr);
    }

    /** Appends the text to the SDK's log file in the app's files folder. */
    static synchronized void writeLog(String text) {
        Context context = PELMELIXContext.getApplicationContext();
        if (context == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "pelmelix.log"), true)) {
            writer.write(text);
        } catch (IOException e) {
            android.util.Log.w("Log", "writeLog: " + e);
        }
    }
}
