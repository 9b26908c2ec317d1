// Stand-in for the security engine's store of blocked messages.
package pelmelix.common.module.aresengine;

public interface ISmsDao<T extends SmsEntity> {
}
