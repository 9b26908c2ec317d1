/** Client stand-in for the remote SVS certificate service (not available): posts the certificate, returns the service's code. */
package cn.com.ixvolio.netone.svs;

import cn.com.ixvolio.netone.exception.NetworkErrorException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class SVSVerifier {
    private static final int TIMEOUT = 10000;

    private final String serviceUrl;
    private int greenPass;

    public SVSVerifier(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public void init(int greenPass) {
        this.greenPass = greenPass;
    }

    /**
     * Posts "cert=...&greenPass=..." and returns the reply text, such as "200" for a valid
     * certificate.
     */
    public String verifyCertificate(String base64Certificate) throws NetworkErrorException {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(serviceUrl).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(("cert=" + URLEncoder.encode(base64Certificate, "UTF-8") + "&greenPass=" + greenPass).getBytes("UTF-8"));
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new NetworkErrorException("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString("UTF-8").trim();
        } catch (NetworkErrorException e) {
            throw e;
        } catch (Exception e) {
            throw new NetworkErrorException(e);
        }
    }
}
