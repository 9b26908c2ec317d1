/*
 * Abstract logger whose severity methods each map to a fixed numeric level and pass into the
 * single abstract println, so a subclass picks the output by overriding only that method. The
 * Throwable overloads append a newline and the stack trace text to the message before forwarding.
 * Levels 2 to 6 match Android's Log priority constants for verbose, debug, info, warn and error.
 * Level 10 lies outside that range and is used only by logToFile.
 */
package pelmelix.common.utils;

abstract class LogPrinter
{
  abstract void println(int level, String tag, String message);
  
  /**
   * A null throwable yields fixed placeholder text instead of being handed to Android's Log.
   */
  public String getStackTraceString(Throwable throwable)
  {
    if (throwable == null) {
      return "(Null stack trace)";
    }
    return android.util.Log.getStackTraceString(throwable);
  }
  
  public void debug(String tag, String message)
  {
    println(3, tag, message);
  }
  
  public void debug(String tag, String message, Throwable throwable)
  {
    println(3, tag, message + '\n' + getStackTraceString(throwable));
  }
  
  public void error(String tag, String message)
  {
    println(6, tag, message);
  }
  
  public void error(String tag, String message, Throwable throwable)
  {
    println(6, tag, message + '\n' + getStackTraceString(throwable));
  }
  
  public void info(String tag, String message)
  {
    println(4, tag, message);
  }
  
  public void info(String tag, String message, Throwable throwable)
  {
    println(4, tag, message + '\n' + getStackTraceString(throwable));
  }
  
  public void verbose(String tag, String message)
  {
    println(2, tag, message);
  }
  
  public void verbose(String tag, String message, Throwable throwable)
  {
    println(2, tag, message + '\n' + getStackTraceString(throwable));
  }
  
  public void warn(String tag, String message)
  {
    println(5, tag, message);
  }
  
  public void warn(String tag, String message, Throwable throwable)
  {
    println(5, tag, message + '\n' + getStackTraceString(throwable));
  }
  
  /**
   * FileLogPrinter handles level 10 as a debug log entry plus a timestamped line written through
   * Log.writeLog.
   */
  public void logToFile(String tag, String message)
  {
    println(10, tag, message);
  }
  
  public void logToFile(String tag, String message, Throwable throwable)
  {
    println(10, tag, message + '\n' + getStackTraceString(throwable));
  }
}
