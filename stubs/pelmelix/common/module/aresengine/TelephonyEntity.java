// Stand-in for the security engine's base record of one call or message (number, name, row id).
package pelmelix.common.module.aresengine;

import java.io.Serializable;

public abstract class TelephonyEntity implements Serializable {
    public int id;
    public String name;
    public String phonenum;

    public TelephonyEntity() {
    }

    public TelephonyEntity(TelephonyEntity copy) {
        this.id = copy.id;
        this.name = copy.name;
        this.phonenum = copy.phonenum;
    }
}
