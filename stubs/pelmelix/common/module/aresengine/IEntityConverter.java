// Stand-in for the security engine's hook that turns its records into the host app's.
package pelmelix.common.module.aresengine;

public interface IEntityConverter {
    <T extends SmsEntity> T convert(SmsEntity entity);

    <T extends CallLogEntity> T convert(CallLogEntity entity);
}
