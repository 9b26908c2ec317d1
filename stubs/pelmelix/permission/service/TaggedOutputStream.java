// Stand-in for the security-engine SDK's tagged record writer under this name (see StructOutputStream).
package pelmelix.permission.service;

public class TaggedOutputStream extends StructOutputStream {
    public void write(String value, int tag) {
        writeString(value, tag);
    }
}
