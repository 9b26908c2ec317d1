// Stand-in for the security-engine SDK's field comparison of tagged records.
package pelmelix.permission.service;

public class SerialUtil {
    public static boolean equals(int a, int b) {
        return a == b;
    }

    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
