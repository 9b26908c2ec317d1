// Stand-in for the security-engine SDK's statistics entry as it is reported: id, count, time in seconds and optional values.
package pelmelix.permission.service;

import java.util.ArrayList;

public final class StatItem {
    public int id;
    public String count = "";
    public int time;
    public ArrayList<Integer> values;
    public String desc = "";
    public String param = "";

    public void setId(int id) {
        this.id = id;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public ArrayList<Integer> getValues() {
        return values;
    }

    public void setValues(ArrayList<Integer> values) {
        this.values = values;
    }
}
