// Stand-in for the security-engine SDK's base of the managers that ManagerCreatorB builds (one BaseManagerF: ManagerCreatorF's cache holds them).
package pelmelix.bg.creator;

import pelmelix.fg.creator.BaseManagerF;

public abstract class BaseManagerB extends BaseManagerF {
}
