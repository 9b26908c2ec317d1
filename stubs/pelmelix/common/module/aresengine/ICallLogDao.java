// Stand-in for the security engine's store of blocked calls.
package pelmelix.common.module.aresengine;

public interface ICallLogDao<T extends CallLogEntity> {
}
