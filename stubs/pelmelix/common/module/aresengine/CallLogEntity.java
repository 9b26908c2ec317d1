// Stand-in for the security engine's call record.
package pelmelix.common.module.aresengine;

public class CallLogEntity extends TelephonyEntity {
    public long date;
    public int type;
    public long duration;
    public String fromCard;

    public CallLogEntity() {
    }

    public CallLogEntity(CallLogEntity other) {
        super(other);
        this.date = other.date;
        this.type = other.type;
        this.duration = other.duration;
        this.fromCard = other.fromCard;
    }
}
