// Stand-in for the security engine's number lookup request: a number and the lookup kind.
package pelmelix.common.module.numbermarker;

public class NumQueryReq {
    public String number;
    public int type;

    public NumQueryReq(String number, int type) {
        this.number = number;
        this.type = type;
    }
}
