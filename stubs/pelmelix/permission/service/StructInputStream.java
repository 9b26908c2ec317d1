// Stand-in for the security-engine SDK's reader of tagged records (see StructOutputStream): fields of unknown tags are skipped, a missing optional field gives the default, a missing required one throws.
package pelmelix.permission.service;

import java.util.ArrayList;

public class StructInputStream {
    private final byte[] data;
    private final String charset;
    private int pos;

    public StructInputStream(byte[] data, String charset) {
        this.data = data;
        this.charset = charset;
    }

    public StructInputStream(byte[] data) {
        this(data, "UTF-8");
    }

    public int readInt(int defaultValue, int tag, boolean required) {
        if (!seek(tag, StructOutputStream.TYPE_INT, required)) {
            return defaultValue;
        }
        return nextInt();
    }

    public String readString(int tag, boolean required) {
        if (!seek(tag, StructOutputStream.TYPE_STRING, required)) {
            return null;
        }
        int length = nextInt();
        try {
            String value = new String(data, pos, length, charset);
            pos += length;
            return value;
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Records of prototype's class; null when the field is missing. */
    public <T extends SerializableStruct> ArrayList<T> readList(T prototype, int tag, boolean required) {
        if (!seek(tag, StructOutputStream.TYPE_LIST, required)) {
            return null;
        }
        int count = nextInt();
        ArrayList<T> list = new ArrayList<T>(count);
        for (int i = 0; i < count; i++) {
            T struct;
            try {
                struct = (T) prototype.getClass().newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
            struct.readFrom(this);
            skipRecordRest();
            list.add(struct);
        }
        return list;
    }

    /** Moves to the field of this tag, skipping lower tags; false when it isn't there. */
    private boolean seek(int tag, int type, boolean required) {
        while (pos < data.length && (data[pos] & 0xFF) != StructOutputStream.END && (data[pos] & 0xFF) < tag) {
            pos++;
            skip(data[pos++]);
        }
        if (pos < data.length && (data[pos] & 0xFF) == tag && data[pos + 1] == type) {
            pos += 2;
            return true;
        }
        if (required) {
            throw new IllegalStateException("missing field " + tag);
        }
        return false;
    }

    private void skip(int type) {
        if (type == StructOutputStream.TYPE_INT) {
            pos += 4;
        } else if (type == StructOutputStream.TYPE_STRING) {
            int length = nextInt();
            pos += length;
        } else {
            int count = nextInt();
            for (int i = 0; i < count; i++) {
                skipRecordRest();
            }
        }
    }

    /** Skips the fields of a list's record that are left (ones this reader doesn't know) and its end mark. */
    private void skipRecordRest() {
        while ((data[pos] & 0xFF) != StructOutputStream.END) {
            pos++;
            skip(data[pos++]);
        }
        pos++;
    }

    private int nextInt() {
        int value = ((data[pos] & 0xFF) << 24) | ((data[pos + 1] & 0xFF) << 16)
                | ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
        pos += 4;
        return value;
    }
}
