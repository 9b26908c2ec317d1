/** Stand-in for the netone OCSP result (service not available): response status and certificate status. */
package cn.com.ixvolio.netone.ocsp;

public class OCSPStatus {
    private final int ocspResponseStatus;
    private final int certStatus;

    public OCSPStatus(int ocspResponseStatus, int certStatus) {
        this.ocspResponseStatus = ocspResponseStatus;
        this.certStatus = certStatus;
    }

    /** 0 when the responder answered the request. */
    public int getOcspResponseStatus() {
        return ocspResponseStatus;
    }

    /** 0 good, 1 revoked, 2 unknown. */
    public int getCertStatus() {
        return certStatus;
    }
}
