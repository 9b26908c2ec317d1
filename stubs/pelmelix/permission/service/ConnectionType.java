// Stand-in for the security-engine SDK's kind of network connection, with its reported value.
package pelmelix.permission.service;

public enum ConnectionType {
    NONE(0), WIFI(1), MOBILE(2);

    private final int mValue;

    ConnectionType(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }
}
