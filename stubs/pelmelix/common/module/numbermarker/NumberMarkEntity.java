// Stand-in for the security engine's user report that marks a number.
package pelmelix.common.module.numbermarker;

public class NumberMarkEntity {
    public static final int TAG_TYPE_NONE = 0;
    public static final int TEL_TYPE_USER_HANG_UP = 1;

    public String phonenum;
    public int tagtype;
    public int teltype;
    public int calltime;
    public int useraction;
}
