// Stand-in for the security engine's list of recently called numbers.
package pelmelix.common.module.aresengine;

public interface ILastCallLogDao {
    boolean contains(String number);

    void update(CallLogEntity callLog);
}
