/*
 * Discards every message, so all LogPrinter calls on it do nothing.
 */
package pelmelix.common.utils;

class NullLogPrinter
  extends LogPrinter
{
  public void println(int level, String tag, String message) {}
}
