// Stand-in for the security-engine SDK's tagged record under this name (the same format as SerializableStruct).
package pelmelix.permission.service;

public abstract class TaggedStruct {
    public abstract void readFrom(TaggedInputStream in);

    public abstract void writeTo(TaggedOutputStream out);
}
