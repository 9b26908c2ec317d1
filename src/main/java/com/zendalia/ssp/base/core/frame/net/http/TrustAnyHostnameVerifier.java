/*
 * Hostname check for HTTPS connections that hands each decision to the platform's default
 * HttpsURLConnection hostname verifier and returns its result.
 */
package com.zendalia.ssp.base.core.frame.net.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 完成对Https的支持。 Hostname绑定验证回调函数
 */
public class TrustAnyHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
