// Stand-in for the security-engine SDK's creator of its background managers: one cached instance per class, built on the application context (as ManagerCreatorF).
package pelmelix.bg.creator;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import pelmelix.common.BaseManager;
import pelmelix.common.PELMELIXContext;

/**
 * Process-wide cache of manager instances keyed by class and built on the application context.
 */
public final class ManagerCreatorB
{
  private static volatile ManagerCreatorB instance = null;
  private Context mContext;
  private HashMap<Class<? extends BaseManager>, BaseManager> singletonManagers = new HashMap();
  private HashMap<Class<? extends BaseManager>, WeakReference<? extends BaseManager>> weakManagers = new HashMap();
  
  private ManagerCreatorB(Context context)
  {
    // Keeping only the application context stops cached managers from holding an activity.
    mContext = context.getApplicationContext();
  }
  
  private <T extends BaseManagerB> T createManager(Class<T> managerClass)
  {
    if (managerClass == null) {
      throw new NullPointerException("the param of getManager can't be null.");
    }
    // Locks on the class object, so each manager type is created at most once per lock holder
    // while different types can be created at the same time.
    synchronized (managerClass)
    {
      BaseManagerB manager = managerClass.cast(this.singletonManagers.get(managerClass));
      if (manager == null)
      {
        WeakReference<? extends BaseManager> reference = this.weakManagers.get(managerClass);
        if (reference != null) {
          manager = managerClass.cast(reference.get());
        }
      }
      // A manager whose weak reference was cleared is rebuilt and re-registered here. Singleton
      // types other than 0 and 1 are never cached, so each call creates a new instance.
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
          // Reflective construction failures and onCreate failures both surface as an unchecked
          // RuntimeException.
          throw new RuntimeException(e);
        }
      }
      return (T)manager;
    }
  }
  
  static ManagerCreatorB getInstance()
  {
    // Double-checked locking; the volatile field publishes a fully constructed instance.
    if (instance == null) {
      synchronized (ManagerCreatorB.class)
      {
        if (instance == null)
        {
          Context applicationContext = PELMELIXContext.getApplicationContext();
          instance = new ManagerCreatorB(applicationContext);
        }
      }
    }
    return instance;
  }
  
  public static <T extends BaseManagerB> T getManager(Class<T> managerClass)
  {
    return (T)getInstance().createManager(managerClass);
  }
}
