// Stand-in for the security engine's number lookup answer: the mark type, how many users set it, and the mark's name.
package pelmelix.common.module.numbermarker;

public class NumQueryRet {
    public int tagType;
    public int tagCount;
    public String name;
}
