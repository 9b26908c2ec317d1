package com.talletia.heartyservice.antivirus;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Properties;

/**
 * Http connection and response data operation
 *
 */
public class Http {
    private final static String TAG = "Http";
    
    protected HttpURLConnection conn = null;

    protected String resp;

    protected int status;

    /**
     * http request and response status 
     * 
     * @return the response code of the last request
     */
    public int getStatus() {
        return status;
    }

    /**
     * The connection is opened right away, but accessParam is not read here; its values are sent
     * only through setFixedCookies.
     */
    public Http(String urlStr, Properties accessParam) throws Exception {
        URL url = new URL(urlStr);
        conn = (HttpURLConnection)url.openConnection();
    }
    
    public HttpURLConnection get() {
        return conn;
    }
    
    public String getResp() {
        return resp;
    }

    /**
     * connect http, response code
     * 
     * @throws Exception
     */
    protected void dorequest() throws Exception {
        // The connection is disconnected whether or not the request succeeds.
        try {
            conn.connect();
            status = conn.getResponseCode();
            // resp is left null when getInputStream throws on an error status; a body that
            // cannot be read on a successful status throws instead.
            resp = getConnectStream();
            if (resp == null && status < HttpURLConnection.HTTP_BAD_REQUEST)
                throw new IOException("response body could not be read");
        } catch (Exception e) {
            throw e;
        } finally {
            conn.disconnect();
        }

    }
    
    /**
     * Json response data operation
     * 
     * @param <T>
     * @param classOfT
     * @return the parsed response, or null if there was no response body
     * @throws IOException
     * @throws JsonSyntaxException
     */
    public <T>T requestJsonObject(Class<T> classOfT)
            throws IOException, JsonSyntaxException {
        T obj = null;
        try {
            dorequest();
        } catch (Exception e) {
            // Any failure, including its original message, becomes an IOException with the text
            // "bad network".
            throw new IOException("bad network");
        }
        // An error response without a readable body returns null instead of throwing, so callers need
        // getStatus to tell the cases apart.
        if (resp == null)
            return obj;
        Gson gson = new Gson();
        obj = gson.fromJson(resp, classOfT);
        return obj;
    }
    
    /**
     * Reads the body one byte at a time and decodes it as UTF-8. Any exception yields null.
     */
    public String getConnectStream() {
        String resp = null;
        try {
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            int ch;
            while ((ch = in.read()) != -1) {
                bytestream.write(ch);
            }
            in.close();
            resp = new String(bytestream.toByteArray(), "UTF-8");
        } catch (Exception e) {
        }
        return resp;
    }
    
    public static void setFixedCookies(Properties accessParam,
            HttpURLConnection conn) {
        final String cookiename_clientver = "clientver";
        final String cookiename_imei = "imei";
        final String cookiename_model = "model";

        // Each value is wrapped in double quotes and a missing property becomes an empty string,
        // e.g. version_code 12 gives clientver="12".
        final String clientver = "\"" + accessParam.getProperty("version_code", "") + "\"";
        final String imei = "\"" + accessParam.getProperty("imei", "") + "\"";
        final String model = "\"" + accessParam.getProperty("model", "") + "\"";
        
        StringBuilder strBlt = null;
        String existCookieStr = conn.getRequestProperty("Cookie");
        // An existing Cookie header is kept, and the fixed cookies are appended after "; ".
        if (existCookieStr != null) {
            strBlt = new StringBuilder(existCookieStr);
            strBlt.append("; ");
        }
        else {
            strBlt = new StringBuilder();
        }
        
        strBlt.append(cookiename_clientver).append("=").append(clientver).append(";")
                .append(cookiename_imei).append("=").append(imei).append(";")
                .append(cookiename_model).append("=").append(model);
        System.out.println("cookie:" + strBlt.toString());
        conn.setRequestProperty("Cookie", strBlt.toString());
    }
    /**
     * cmwap proxy from the system properties, with a fixed fallback
     * */
    public static InetSocketAddress getWapProxy(){
        InetSocketAddress proxy = null;
        try {
            proxy = new InetSocketAddress("proxy.example", 80);
            // If either property is missing or the port is not a number, the constructor or
            // Integer.valueOf throws, and the fixed address above is returned.
            proxy = new InetSocketAddress(System.getProperty("http.proxyHost"), 
                    Integer.valueOf(System.getProperty("http.proxyPort")));
        } catch (Exception e) {}
        return proxy;
    }
}
