// Stand-in for the security-engine SDK's tagged record reader under this name (see StructInputStream).
package pelmelix.permission.service;

public class TaggedInputStream extends StructInputStream {
    public TaggedInputStream(byte[] data) {
        super(data);
    }

    public int read(int defaultValue, int tag, boolean required) {
        return readInt(defaultValue, tag, required);
    }
}
