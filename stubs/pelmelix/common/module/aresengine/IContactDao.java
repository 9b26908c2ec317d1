// Stand-in for the security-engine SDK's view of a black, white or private number list that the host app hands over.
package pelmelix.common.module.aresengine;

public interface IContactDao<T extends ContactEntity> {
}
