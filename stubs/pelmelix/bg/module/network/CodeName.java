// Stand-in for the security-engine SDK's code and name pair of a region, carrier or brand (the region-code tables hold them).
package pelmelix.bg.module.network;

public class CodeName {
    public String mCode;
    public String mName;

    public CodeName(String code, String name) {
        mCode = code;
        mName = name;
    }

    public CodeName(CodeName other) {
        this(other.mCode, other.mName);
    }
}
