// Stand-in for the security-engine SDK's string helper.
package pelmelix.common.utils;

public final class StringUtil {
    private StringUtil() {
    }

    /** "" for null. */
    public static String assertNotNullString(String s) {
        return s == null ? "" : s;
    }
}
