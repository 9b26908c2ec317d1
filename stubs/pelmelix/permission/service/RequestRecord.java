// Stand-in for the security-engine SDK's reported request record (the fields of RequestItem plus the device's network).
package pelmelix.permission.service;

final class RequestRecord {
    String name = "";
    String version = "";
    int kindCode;
    int size;
    byte kind;
    int errorCode;
    String certMd5 = "";
    String fileName = "";
    int priority;
    String extraInfo = "";
    int retryCount;
    String networkName = "";
    int networkType;
    int netType;
    int resultCode;
    int startTime;
    int endTime;
    byte state;
    int flag;
    String url = "";
    int count;
}
