// Stand-in for the security-engine SDK's writer of tagged records: each field is its tag, its kind and its value; fields go in rising tag order.
package pelmelix.permission.service;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class StructOutputStream {
    static final int TYPE_INT = 0;
    static final int TYPE_STRING = 1;
    static final int TYPE_LIST = 2;
    /** Closes a record inside a list. */
    static final int END = 0xFF;

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private final String charset;

    public StructOutputStream(String charset) {
        this.charset = charset;
    }

    public StructOutputStream() {
        this("UTF-8");
    }

    public void write(int value, int tag) {
        try {
            head(tag, TYPE_INT);
            out.writeInt(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void writeString(String value, int tag) {
        try {
            byte[] data = value.getBytes(charset);
            head(tag, TYPE_STRING);
            out.writeInt(data.length);
            out.write(data);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void writeList(List<? extends SerializableStruct> list, int tag) {
        try {
            head(tag, TYPE_LIST);
            out.writeInt(list.size());
            for (SerializableStruct struct : list) {
                struct.writeTo(this);
                out.writeByte(END);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void head(int tag, int type) throws IOException {
        out.writeByte(tag);
        out.writeByte(type);
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }
}
