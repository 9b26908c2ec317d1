/** Client stand-in for the remote OCSP service (not available): posts the certificate, reads "responseStatus certStatus". */
package cn.com.ixvolio.netone.ocsp;

import cn.com.ixvolio.netone.exception.NetworkErrorException;
import cn.com.ixvolio.netone.exception.OCSPServiceException;
import cn.com.ixvolio.netone.svs.SVSVerifier;

public class OCSPVerifier {
    private final String serviceUrl;

    public OCSPVerifier(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public OCSPStatus verify(String base64Certificate) throws NetworkErrorException, OCSPServiceException {
        String reply = new SVSVerifier(serviceUrl).verifyCertificate(base64Certificate);
        String[] fields = reply.split("\\s+");
        try {
            return new OCSPStatus(Integer.parseInt(fields[0]), Integer.parseInt(fields[1]));
        } catch (RuntimeException e) {
            throw new OCSPServiceException("bad OCSP reply: " + reply);
        }
    }
}
