// Stand-in for the security-engine SDK's hosts-file rule: its kind (a number: edit add/delete, monitor, fix), the host pattern, the IP, and the result of applying it.
package pelmelix.permission.service;

public class HostsEntry extends SerializableStruct {
    public String type = "0";
    public String host = "";
    public String ip = "";
    public String result = "";

    @Override
    public void readFrom(StructInputStream in) {
        type = in.readString(0, true);
        host = in.readString(1, true);
        String value = in.readString(2, false);
        ip = value != null ? value : "";
        value = in.readString(3, false);
        result = value != null ? value : "";
    }

    @Override
    public void writeTo(StructOutputStream out) {
        out.writeString(type, 0);
        out.writeString(host, 1);
        out.writeString(ip, 2);
        out.writeString(result, 3);
    }
}
