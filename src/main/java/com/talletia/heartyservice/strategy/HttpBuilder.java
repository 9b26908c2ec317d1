/*
 * Builds and sends one HTTP request through HttpURLConnection, then reads its reply. The fluent
 * setters store the URL, method, proxy, form fields and TLS switch on the builder; build() checks
 * the URL and creates an inner HttpStreamAction, which reads those fields while it is being
 * constructed. A POST is connected and its body written at that point, so later changes to the
 * builder do not affect an action already built. Callers should check responseCode() and then call
 * either responseStream() or errorText(), because each of those disconnects the connection.
 */
package com.talletia.heartyservice.strategy;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpBuilder {

    /**
     * Despite the name, these pairs are not sent as HTTP headers: getData() form-encodes them into
     * the POST body. Being a HashMap, the order of fields in the body is undefined, and a repeated
     * key keeps only its last value.
     */
    private Map<String, String> header = new HashMap<String, String>();

    private boolean post = true;

    private String path;

    private Proxy proxy = null;

    /**
     * Defaults to true, so every build() replaces the process-wide HTTPS socket factory unless
     * noIgnoreSecurity() was called first.
     */
    private boolean ignoreSecurity = true;

    public HttpBuilder noIgnoreSecurity() {
        this.ignoreSecurity = false;
        return this;
    }

    public HttpBuilder post() {
        post = true;
        return this;
    }

    public HttpBuilder get() {
        post = false;
        return this;
    }

    public HttpBuilder proxy(Proxy proxy) {
        this.proxy = proxy;
        return this;
    }

    public HttpBuilder header(String key, String value) {
        header.put(key, value);
        return this;
    }

    public HttpBuilder path(String path) {
        this.path = path;
        return this;
    }

    /**
     * The two null arguments make the TLS context use the default key and trust managers. The
     * context becomes the default factory for every HttpsURLConnection created afterwards in the
     * JVM, not only for this builder.
     */
    public static void doIgnoreSecurity() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sContext = SSLContext.getInstance("TLS");
        sContext.init(null, null, new SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(sContext.getSocketFactory());
    }

    /**
     * A null or blank path throws. For POST the returned action connects and sends its body in
     * its constructor, so build() does network I/O; a GET connects on the first response call.
     */
    public Action build() {
        // The trim is used only for this check; the untrimmed path is what init() passes to URL.
        if (path == null || path.trim().equals("")) {
            throw new IllegalArgumentException("url path not be null");
        }
        // Only the method is passed in; the path, proxy, fields and TLS flag are read from this
        // builder by the inner instance during construction.
        return new HttpStreamAction(post);
    }

    /**
     *  use stream
     */
    public class HttpStreamAction implements Action {

        private HttpURLConnection con;

        public HttpStreamAction(boolean post) {
            init(post);
        }

        /**
         * 初始化 http 请求
         * @param isPost 是否为 post 请求
         */
        private void init(boolean isPost) {
            // Any failure here, such as a malformed URL or a failed connect or write, is only
            // logged. If the connection was never opened, con stays null, and the action then
            // returns -1, null or an empty string.
            URL url;
            OutputStream stream = null;
            try {
                url = new URL(path);
                if (ignoreSecurity) {
                    doIgnoreSecurity();
                }

                if (proxy != null) {
                    con = (HttpURLConnection) url.openConnection(proxy);
                } else {
                    con = (HttpURLConnection) url.openConnection();
                }

                // Connect and read each time out after two minutes (120 * 1000 ms).
                con.setConnectTimeout(120 * 1000);
                con.setReadTimeout(120 * 1000);
                con.setDoInput(true);
                // Output is enabled and the body is written for POST only.
                con.setDoOutput(isPost);

                // The entries added through header() become the form-encoded request body, not
                // HTTP request headers, so a GET sends none of them. Content-length is the UTF-8
                // byte count of that body.
                con.setRequestProperty("content-Type", contentType());
                if (isPost) {
                    byte[] data = getData();
                    con.setRequestProperty("content-length", String.valueOf(data.length));
                    // The method must be set before getOutputStream(), because that call connects
                    // the request and the method can no longer be changed afterwards.
                    con.setRequestMethod("POST");
                    stream = con.getOutputStream();
                    stream.write(data);
                    stream.flush();
                } else {
                    con.setRequestMethod("GET");
                }
            } catch (Exception e) {
                LogHelper.e(" init,error=" + e);
            } finally {
                // Only the request stream is closed; the connection stays open so the response can
                // be read later.
                if (stream != null) try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }

        /**
         * Protected, so a subclass can change the type; it is also sent on GET requests, which
         * have no body.
         */
        protected String contentType() {
            return "application/x-www-form-urlencoded;charset=utf8";
        }


        /**
         * Null keys or values become empty strings. For example, {a: "x y", b: null} encodes to
         * "a=x+y&b=" (in map order). An empty map gives a zero-length body with content-length 0.
         */
        protected byte[] getData() throws UnsupportedEncodingException {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> entry : header.entrySet()) {
                String k = entry.getKey() == null ? "" : entry.getKey();
                String v = entry.getValue() == null ? "" : entry.getValue();

                if (builder.length() != 0) {
                    builder.append("&");
                }
                builder.append(URLEncoder.encode(k, "UTF-8"));
                builder.append("=");
                builder.append(URLEncoder.encode(v, "UTF-8"));
            }
            LogHelper.v("getData,builder = "+builder.toString());
            return builder.toString().getBytes("UTF-8");
        }

        @Override
        public int responseCode() {
            // Returns -1 when there is no connection or the call fails.
            try {
                if (con != null) {
                    return con.getResponseCode();
                }
            } catch (IOException e) {
                LogHelper.d(" responseCode error=" + e);
            }
            return -1;
        }

        @Override
        public byte[] responseStream() {
            byte[] data = null;
            // Only status 200 is read; any other code, including other 2xx codes, yields null.
            if (con != null && responseCode() == 200) {
                InputStream stream = null;
                int contentLen = 0;

                try {

                    if (con.getHeaderField("Content-Encoding") != null
                            && con.getHeaderField("Content-Encoding").equalsIgnoreCase("gzip")) {
                        stream = new GZIPInputStream(con.getInputStream());
                    } else {
                        stream = con.getInputStream();
                    }
                    // Starts with a 64-byte buffer; this first loop stops when the buffer is full
                    // or the stream ends.
                    byte[] buffer = new byte[64];
                    int numBytesRead = -1;
                    int totlen = 0;
                    while (totlen < buffer.length
                            && (numBytesRead = stream.read(buffer, totlen, buffer.length - totlen)) != -1) {
                        totlen += numBytesRead;
                    }
                    // buffer is full but the stream is not finished yet: double it and keep reading
                    while (numBytesRead != -1) {
                        LogHelper.v("00 the really contentLength is " + buffer.length);
                        byte[] buffer2 = new byte[buffer.length << 1];
                        System.arraycopy(buffer, 0, buffer2, 0, buffer.length);
                        buffer = buffer2;

                        while (
                                totlen < buffer.length
                                        && (numBytesRead = stream.read(buffer, totlen, buffer.length - totlen)) != -1) {
                            totlen += numBytesRead;
                        }
                    }
                    // An empty body raises this exception, which the empty catch below absorbs, so
                    // an empty reply and a read error both return null.
                    if (totlen == 0) {
                        throw new EOFException("no data read from stream ");
                    }

                    contentLen = totlen;

                    data = new byte[contentLen];

                    LogHelper.v("11 the really contentLen is " + contentLen);
                    // Copies only the bytes actually read, dropping the unused tail of the doubled
                    // buffer.
                    System.arraycopy(buffer, 0, data, 0, data.length);

                } catch (IOException exp) {

                } finally {
                    if (stream != null) try {
                        stream.close();
                    } catch (IOException e) {
                    }
                    // The connection is always dropped after reading, so the body can be fetched
                    // only once per action.
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }
            return data;
        }

        @Override
        public String errorText() {
            // getErrorStream() returns null when the server sent no error body, for example on
            // success. Lines are joined without separators, and the finally block disconnects even
            // when this returns early with "".
            if (con != null) {
                BufferedReader br = null;
                try {
                    InputStream errorStream = con.getErrorStream();
                    if (errorStream == null) {
                        return "";
                    }
                    br = new BufferedReader(new InputStreamReader(errorStream, "utf-8"));
                    StringBuilder builder = new StringBuilder();
                    String tmp;
                    while ((tmp = br.readLine()) != null) {
                        builder.append(tmp);
                    }
                    return builder.toString();
                } catch (UnsupportedEncodingException e) {
                } catch (IOException e) {
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                    con.disconnect();
                }
            }
            return "";
        }

        /**
         * Reads a signed 16-bit length (in the buffer's byte order) followed by that many bytes,
         * decoded as UTF-8. A length above 32767 reads as negative and makes checkLen throw.
         */
        private String readShortStr(ByteBuffer stream) {
            if (stream == null) {
                throw new IllegalArgumentException("the data is null");
            }

            checkLen(2, stream);
            int len = stream.getShort();
            checkLen(len, stream);

            byte[] buff = new byte[len];
            stream.get(buff);
            String version = "";
            try {
                version = new String(buff, "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
            return version;
        }

        /**
         * Throws on a negative length, a null or exhausted buffer, or fewer than len bytes
         * remaining. A length of 0 therefore still fails when nothing remains in the buffer.
         */
        private void checkLen(int len, ByteBuffer stream) {
            if (len < 0) {
                throw new IllegalArgumentException("the len is lg 0");
            }
            if (stream == null || !stream.hasRemaining()) {
                throw new IllegalArgumentException("the data is null or length 0");
            }
            if (stream.limit() - stream.position() < len) {
                throw new IllegalArgumentException("the len not require");
            }
        }
    }

    /**
     * Implemented here only by HttpStreamAction; responseStream() and errorText() both disconnect,
     * so at most one of them is useful per action.
     */
    public interface Action {

        int responseCode();

        byte[] responseStream();

        String errorText();
    }

}
