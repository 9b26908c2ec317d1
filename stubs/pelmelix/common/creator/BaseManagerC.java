// Stand-in for the security-engine SDK's base of the managers that ManagerCreatorC builds (one BaseManagerF: ManagerCreatorF's cache holds them).
package pelmelix.common.creator;

import pelmelix.fg.creator.BaseManagerF;

public abstract class BaseManagerC extends BaseManagerF {
}
