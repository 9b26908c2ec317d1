// Stand-in for the security-engine SDK's creator of its common managers: one cached instance per class, built on the application context, kept in ManagerCreatorF's cache.
package pelmelix.common.creator;

import pelmelix.fg.creator.ManagerCreatorF;

/**
 * Process-wide cache of manager instances keyed by class; BaseManagerC is a BaseManagerF, so
 * ManagerCreatorF creates and caches them.
 */
public final class ManagerCreatorC
{
  public static <T extends BaseManagerC> T getManager(Class<T> managerClass)
  {
    return ManagerCreatorF.getManager(managerClass);
  }
}
