/*
 * Wraps one HttpURLConnection. The constructor reads the status code at once, getInputStream picks
 * the error or normal stream by that code and decodes it once, and getString reads that stream
 * fully into cached UTF-8 text. After getString has read the body, getInputStream returns the
 * spent stream. close releases the stream and the connection.
 */
package com.zendalia.ssp.base.core.frame.net.http;

import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The answer of one HttpURLConnection: status code, body (gzip/deflate decoded) and length.
 */
public class HttpResult {

    private HttpURLConnection mConnection;
    private int mCode;
    private InputStream mInputStream;
    private String mString;

    public HttpResult(HttpURLConnection connection) throws IOException {
        mConnection = connection;
        // getResponseCode connects if needed and waits for the response headers, so a network
        // failure surfaces here as an IOException from the constructor.
        mCode = connection.getResponseCode();
    }

    public int getCode() {
        return mCode;
    }

    public HttpURLConnection getHttpResponse() {
        return mConnection;
    }

    public long getLength() {
        // getContentLength gives -1 when the length header is missing or does not fit in an int.
        return mConnection.getContentLength();
    }

    public InputStream getInputStream() {
        if (mInputStream == null) {
            try {
                // For codes 400 and above the body is in getErrorStream, and getInputStream would
                // throw. getErrorStream may return null, for example when there is no body.
                InputStream in = mCode >= 400 ? mConnection.getErrorStream() : mConnection.getInputStream();
                if (in != null) {
                    mInputStream = Utils.decodeInputStream(in, mConnection.getContentEncoding());
                }
            } catch (IOException e) {
                // On failure mInputStream stays null, and the next call tries again.
                e.printStackTrace();
            }
        }
        return mInputStream;
    }

    /**
     * The body as UTF-8 text, read once and kept, so it can be asked for again.
     */
    public String getString() {
        if (mString == null) {
            InputStream in = getInputStream();
            if (in == null) {
                // Nothing is cached here, so a later call repeats the stream lookup.
                return null;
            }
            try {
                mString = new String(FileUtils.getByteFromStream(in), "UTF-8");
            } catch (Exception e) {
                // A read or decode failure leaves mString null, so this call returns null.
                e.printStackTrace();
            }
        }
        return mString;
    }

    public void close() {
        // The body stream is closed first, then the connection is disconnected.
        FileUtils.close(mInputStream);
        if (mConnection != null) {
            mConnection.disconnect();
        }
    }

    /**
     * For example, 404 gives "Not Found", and an unlisted code like 418 gives "http code 418".
     */
    public static String getMsgByErrorCode(int code) {
        switch (code) {
            case HttpURLConnection.HTTP_BAD_REQUEST:
                return "Bad Request";
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                return "Unauthorized";
            case HttpURLConnection.HTTP_FORBIDDEN:
                return "Forbidden";
            case HttpURLConnection.HTTP_NOT_FOUND:
                return "Not Found";
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                return "Internal Server Error";
            case HttpURLConnection.HTTP_BAD_GATEWAY:
                return "Bad Gateway";
            case HttpURLConnection.HTTP_UNAVAILABLE:
                return "Service Unavailable";
            case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                return "Gateway Timeout";
            default:
                return "http code " + code;
        }
    }
}
