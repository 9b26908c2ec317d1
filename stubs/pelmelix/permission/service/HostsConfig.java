// Stand-in for the security-engine SDK's hosts-file rule list, from the engine's update or an edit request.
package pelmelix.permission.service;

import java.util.ArrayList;

public class HostsConfig extends SerializableStruct {
    public ArrayList<HostsEntry> entries = new ArrayList<HostsEntry>();

    @Override
    public void readFrom(StructInputStream in) {
        entries = in.readList(new HostsEntry(), 0, true);
    }

    @Override
    public void writeTo(StructOutputStream out) {
        out.writeList(entries, 0);
    }
}
