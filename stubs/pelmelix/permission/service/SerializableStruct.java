// Stand-in for the security-engine SDK's tagged record format: a record writes its fields by tag number and reads them back, missing optional ones keeping their defaults.
package pelmelix.permission.service;

public abstract class SerializableStruct {
    public abstract void readFrom(StructInputStream in);

    public abstract void writeTo(StructOutputStream out);
}
