// Stand-in for the security engine's message record.
package pelmelix.common.module.aresengine;

public class SmsEntity extends TelephonyEntity {
    public String body;
    public int type;
    public long date;
    public int read;
    public int protocolType;

    public SmsEntity() {
    }

    public SmsEntity(SmsEntity other) {
        super(other);
        this.body = other.body;
        this.type = other.type;
        this.date = other.date;
        this.read = other.read;
        this.protocolType = other.protocolType;
    }
}
