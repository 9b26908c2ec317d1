// Stand-in for the security-engine SDK's creator of its background managers: one cached instance per class, built on the application context, kept in ManagerCreatorF's cache.
package pelmelix.bg.creator;

import pelmelix.fg.creator.ManagerCreatorF;

/**
 * Process-wide cache of manager instances keyed by class; BaseManagerB is a BaseManagerF, so
 * ManagerCreatorF creates and caches them.
 */
public final class ManagerCreatorB
{
  public static <T extends BaseManagerB> T getManager(Class<T> managerClass)
  {
    return ManagerCreatorF.getManager(managerClass);
  }
}
