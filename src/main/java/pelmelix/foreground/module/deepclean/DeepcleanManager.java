/*
 * Manager facade over a DeepcleanManagerImpl that onCreate builds, initialises and registers
 * through setImpl, so onCreate must run before any other call. Each operation forwards to that
 * implementation but returns early while isUnavailable reports true, giving false where a value is
 * returned.
 */
package pelmelix.foreground.module.deepclean;

import android.content.Context;

import pelmelix.fg.creator.BaseManagerF;

public final class DeepcleanManager
  extends BaseManagerF
{
  private DeepcleanManagerImpl cleaner;
  
  /**
   * Unlike the other operations, this one does not check isUnavailable first.
   */
  public void cancelScan()
  {
    this.cleaner.cancelScan();
  }
  
  public void finish()
  {
    if (isUnavailable()) {
      return;
    }
    this.cleaner.finish();
  }
  
  public boolean init(TaskProcessListener listener)
  {
    if (isUnavailable()) {
      return false;
    }
    return this.cleaner.init(listener);
  }
  
  public void onCreate(Context context)
  {
    this.cleaner = new DeepcleanManagerImpl();
    this.cleaner.onCreate(context);
    setImpl(this.cleaner);
  }
  
  public boolean startClean()
  {
    if (isUnavailable()) {
      return false;
    }
    return this.cleaner.startClean();
  }
  
  public boolean startScan()
  {
    if (isUnavailable()) {
      return false;
    }
    return this.cleaner.startScan();
  }
}
