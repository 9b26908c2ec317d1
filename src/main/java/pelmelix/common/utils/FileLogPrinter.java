package pelmelix.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Levels 2 to 6 go straight to android.util.Log; only level 10 produces a timestamped line in the
 * log file.
 */
class FileLogPrinter
  extends LogPrinter
{
  public void println(int level, String tag, String message)
  {
    String text = message;
    if (message == null) {
      text = "(null)";
    }
    // Level 10 goes to the debug log and is also written to the log file
    if (level == 10)
    {
      super.debug(tag, text);
      // A new formatter per call, since SimpleDateFormat instances must not be shared across
      // threads.
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
      String line = format.format(new Date(System.currentTimeMillis())) + " " + tag + " " + text;
      Log.writeLog(line + "\n");
      return;
    }
    android.util.Log.println(level, tag, text);
  }
}
