// Stand-in for the security-engine SDK's tagged record reader under this name (see StructInputStream).
package pelmelix.permission.service;

public class SerialReader extends StructInputStream {
    public SerialReader(byte[] data) {
        super(data);
    }
}
