// Stand-in for the security-engine SDK's base of the managers that ManagerCreatorC builds.
package pelmelix.common.creator;

import pelmelix.common.BaseManager;

public abstract class BaseManagerC extends BaseManager {
}
