// Stand-in for the security-engine SDK's access to the system contacts and logs that the host app hands over.
package pelmelix.common.module.aresengine;

public abstract class AbsSysDao {
}
