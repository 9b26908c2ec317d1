// Stand-in for the security-engine SDK's Base64 coder (flags as android.util.Base64's).
package pelmelix.common.utils;

public final class Base64 {
    private Base64() {
    }

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }

    public static byte[] decode(byte[] input, int flags) {
        return android.util.Base64.decode(input, flags);
    }
}
