// Stand-in for the security-engine SDK's base of the managers that ManagerCreatorB builds.
package pelmelix.bg.creator;

import pelmelix.common.BaseManager;

public abstract class BaseManagerB extends BaseManager {
}
