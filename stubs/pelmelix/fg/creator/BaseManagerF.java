// Stand-in for the security-engine SDK's base of the foreground managers that ManagerCreatorF builds.
package pelmelix.fg.creator;

import pelmelix.common.BaseManager;

public abstract class BaseManagerF extends BaseManager {
}
