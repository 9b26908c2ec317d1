// Stand-in for the security-engine SDK's tagged record written by tag number (the same format as SerializableStruct, under this name).
package pelmelix.permission.service;

public abstract class SerialStruct {
    public abstract void readFrom(SerialReader in);

    public abstract void writeTo(SerialWriter out);
}
