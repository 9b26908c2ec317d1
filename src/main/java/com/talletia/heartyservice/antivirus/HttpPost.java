package com.talletia.heartyservice.antivirus;

import java.io.OutputStream;
import java.util.Properties;

/**
 * A POST of a form body over Http's connection; the answer is read with getResp().
 */
public class HttpPost extends Http {
    private final String body;

    public HttpPost(Properties accessParam, String urlStr, String body) throws Exception {
        super(urlStr, accessParam);
        this.body = body;
        if (accessParam != null) {
            setFixedCookies(accessParam, conn);
        }
    }

    /**
     * Sends the body and reads the answer; a failure throws.
     */
    public void request() throws Exception {
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        byte[] data = body == null ? new byte[0] : body.getBytes("UTF-8");
        OutputStream out = conn.getOutputStream();
        try {
            out.write(data);
        } finally {
            out.close();
        }
        dorequest();
    }
}
