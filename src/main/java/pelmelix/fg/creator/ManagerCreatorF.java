/*
 * Hands out manager instances by class, building each lazily with its no-argument constructor and
 * passing it the application context. A single lazily created creator holds two caches keyed by
 * class: strong entries that live as long as the creator, and weak entries that may be collected
 * once no caller holds the manager. getManager goes through getInstance, then createManager, which
 * checks the strong cache, then the weak one, and only then instantiates.
 */
package pelmelix.fg.creator;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import pelmelix.common.BaseManager;
import pelmelix.common.PELMELIXContext;

public final class ManagerCreatorF
{
  /**
   * Volatile so that the double-checked creation in getInstance shows other threads a fully built
   * creator.
   */
  private static volatile ManagerCreatorF instance = null;
  private Context mContext;
  private HashMap<Class<? extends BaseManager>, BaseManager> singletonManagers = new HashMap();
  private HashMap<Class<? extends BaseManager>, WeakReference<? extends BaseManager>> weakManagers = new HashMap();
  
  private ManagerCreatorF(Context context)
  {
    // Keeps the application context rather than the caller's, so the static creator holds no
    // shorter-lived context.
    mContext = context.getApplicationContext();
  }
  
  private <T extends BaseManagerF> T createManager(Class<T> managerClass)
  {
    if (managerClass == null) {
      throw new NullPointerException("the param of getManager can't be null.");
    }
    // Locks on the creator, so each manager type is created at most once and the shared
    // caches are only read and written under one lock.
    synchronized (this)
    {
      BaseManagerF manager = managerClass.cast(this.singletonManagers.get(managerClass));
      if (manager == null)
      {
        WeakReference<? extends BaseManager> reference = this.weakManagers.get(managerClass);
        if (reference != null) {
          manager = managerClass.cast(reference.get());
        }
      }
      // Reached on the first request, or after a weakly held manager was collected; a singleton
      // type other than 0 or 1 is cached nowhere, so every call builds a new instance.
      if (manager == null) {
        try
        {
          manager = managerClass.newInstance();
          manager.onCreate(this.mContext);
          // Type 1 is kept strongly, type 0 only weakly
          if (manager.getSingletonType() == 1)
          {
            this.singletonManagers.put(managerClass, manager);
          }
          else if (manager.getSingletonType() == 0)
          {
            this.weakManagers.put(managerClass, new WeakReference<>(manager));
          }
        }
        catch (Exception e)
        {
          // Constructor and onCreate failures surface unchecked, and nothing is cached for that
          // class.
          throw new RuntimeException(e);
        }
      }
      return (T)manager;
    }
  }
  
  static ManagerCreatorF getInstance()
  {
    if (instance == null) {
      synchronized (ManagerCreatorF.class)
      {
        if (instance == null)
        {
          Context applicationContext = PELMELIXContext.getApplicationContext();
          instance = new ManagerCreatorF(applicationContext);
        }
      }
    }
    return instance;
  }
  
  public static <T extends BaseManagerF> T getManager(Class<T> managerClass)
  {
    return (T)getInstance().createManager(managerClass);
  }
}
