/*
 * Sends one blocking form POST of a Base64-encoded protobuf payload to a fixed URL and keeps the
 * outcome as a ResponseWrapper holding either the HTML body or a status code. post() builds a new
 * OkHttp client, runs the call on the calling thread, stores the wrapper and then reports success
 * or failure through the Callback before returning. cancel() only acts while post() is running, so
 * it must come from another thread. It marks the agent cancelled, notifies the callback and aborts
 * the call, and the IOException that follows is recorded as a cancellation rather than a failure.
 */
package com.avast.android.offerwall.internal;

import android.util.Base64;

import com.avast.android.offerwall.Offerwall;
import com.avast.android.offerwall.OfferwallLogger;
import com.avast.android.offerwall.internal.proto.OfferwallProto;
import com.google.protobuf.InvalidProtocolBufferException;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;

/**
 * Wrapper around the OkHttpClient to make network requests and provide single response.
 */
class WebViewAgent {

    private static final String ENCODING_UTF_8 = "UTF-8";

    private static final String MIME_TYPE_TEXT_HTML = "text/html";

    private static final String REQUEST_PARAMETER_DATA = "data";

    private static final String EMPTY = "";

    /**
     * Local result codes are five digits, outside the three-digit HTTP range, so callers can tell
     * cancellation, a bad content type and I/O errors apart from server status codes.
     */
    private static final int HTTP_REQUEST_CANCELLED = 10000;

    private static final int HTTP_RESPONSE_CONTENT_ERROR = 10001;

    private static final int HTTP_RESPONSE_IO_ERROR = 10002;

    private static final OfferwallLogger LOGGER = Offerwall.getLogger();

    interface Callback {

        void onSuccess(WebViewAgent agent);

        void onFailure(WebViewAgent agent);

        void onCancel(WebViewAgent agent);
    }

    /**
     * The status-only constructor, used on every failure path, leaves the base URL null and the
     * data as an empty text/html string in UTF-8.
     */
    static class ResponseWrapper {

        private String mBaseUrl;

        private int mStatus;

        private String mData = EMPTY;

        private String mMimeType = MIME_TYPE_TEXT_HTML;

        private String mEncoding = ENCODING_UTF_8;

        ResponseWrapper(int status) {
            mStatus = status;
        }

        ResponseWrapper(String baseUrl, int status, String data) {
            mBaseUrl = baseUrl;
            mStatus = status;
            mData = data;
        }

        ResponseWrapper(String baseUrl, int status, String data, String mimeType, String encoding) {
            mBaseUrl = baseUrl;
            mStatus = status;
            mData = data;
            mMimeType = mimeType;
            mEncoding = encoding;
        }

        String getBaseUrl() {
            return mBaseUrl;
        }

        int getStatus() {
            return mStatus;
        }

        String getData() {
            return mData;
        }

        String getMimeType() {
            return mMimeType;
        }

        String getEncoding() {
            return mEncoding;
        }
    }

    private Call mCall;

    /**
     * This is true only between the start and end of post(), and cancel() does nothing while it is
     * false.
     */
    private boolean mIsExecuting;

    /**
     * This is never reset, so any IOException in a later post() on the same agent is also recorded
     * as a cancellation.
     */
    private boolean mIsCancelled;

    private final Callback mCallback;

    private final String mUrl;

    private final byte[] mPayload;

    private ResponseWrapper mResponseWrapper;

    WebViewAgent(String url, byte[] payload, Callback callback) {
        mUrl = url;
        mPayload = payload;
        // A null callback is replaced by a no-op so that post() and cancel() can call it without
        // null checks.
        mCallback = callback != null ? callback : new Callback() {
            public void onSuccess(final WebViewAgent agent) {
            }

            public void onFailure(final WebViewAgent agent) {
            }

            public void onCancel(final WebViewAgent agent) {
            }
        };
    }

    /**
     * This returns null until post() has stored a result.
     */
    ResponseWrapper getResponse() {
        return mResponseWrapper;
    }

    String getUrl() {
        return mUrl;
    }

    ResponseWrapper post() {
        try {
            mIsExecuting = true;

            final String data = encodePayload(mPayload);

            final OkHttpClient httpClient = createHttpClient();

            final RequestBody body = new FormEncodingBuilder().add(REQUEST_PARAMETER_DATA, data).build();

            final Request request = new Request.Builder()
                    .url(mUrl)
                    .addHeader("Pragma", "no-cache")
                    .addHeader("Cache-Control", "no-cache")
                    .post(body)
                    .build();

            mCall = httpClient.newCall(request);

            final Response response = mCall.execute();

            // For a non-2xx reply the wrapper carries the server's own status code.
            if (!response.isSuccessful()) {
                logError("Server status: unsuccessful.", response, mPayload);
                mResponseWrapper = new ResponseWrapper(response.code());
                mCallback.onFailure(this);
            } else {
                final ResponseBody body1 = response.body();

                // Only a content type whose full string is exactly text/html passes. A type with
                // parameters, such as a charset suffix, takes the content-error path.
                if (body1.contentType() == null
                        || !MIME_TYPE_TEXT_HTML.equals(body1.contentType().toString())) {
                    logError("Invalid or unknown content type.", response, mPayload);
                    mResponseWrapper = new ResponseWrapper(HTTP_RESPONSE_CONTENT_ERROR);
                    mCallback.onFailure(this);
                } else {
                    // The 16384-byte buffer is only a starting size and grows as needed. The bytes
                    // are decoded as UTF-8 whatever charset the server declared.
                    final ByteArrayOutputStream baos = new ByteArrayOutputStream(16384);
                    final BufferedSink outputSink = Okio.buffer(Okio.sink(baos));
                    outputSink.writeAll(body1.source());
                    outputSink.close();

                    LOGGER.v("Server response OK. Length: " + baos.size());

                    mResponseWrapper = new ResponseWrapper(mUrl, response.code(), baos.toString(ENCODING_UTF_8));

                    mCallback.onSuccess(this);
                }
            }
        } catch (IOException e) {
            // No onFailure is sent here, because cancel() already invoked onCancel before aborting
            // the call.
            if (mIsCancelled) {
                LOGGER.e("Cancelled" + mUrl, e);
                mResponseWrapper = new ResponseWrapper(HTTP_REQUEST_CANCELLED);
            } else {
                LOGGER.e("Response failed", e);
                mResponseWrapper = new ResponseWrapper(HTTP_RESPONSE_IO_ERROR);
                mCallback.onFailure(this);
            }
        } finally {
            // Resetting in finally makes a cancel() after post() has returned, or thrown, a no-op.
            mIsExecuting = false;
        }

        return mResponseWrapper;
    }

    private void logError(final String message, final Response response, final byte[] payload) {
        OfferwallProto.ClientParameters params;
        try {
            // The payload is parsed only to make the log readable; a null payload or bytes that do
            // not parse are logged with a placeholder.
            params = payload == null ? null : OfferwallProto.ClientParameters.parseFrom(payload);
        } catch (InvalidProtocolBufferException e) {
            params = null;
        }
        LOGGER.e(message + "\n" +
                "error: " + response.code() + "\n" +
                "response: " + response.toString() + "\n" +
                "request: " + (params == null ? "Can't parse parameters." : Util.clientParamsToString(params)));
    }

    void cancel() {
        if (mIsExecuting) {
            // The flag must be set before mCall.cancel(), so that the IOException it causes in
            // post() is already seen as a cancellation.
            mIsCancelled = true;

            mCallback.onCancel(this);
            mCall.cancel();
        }
    }

    boolean isCancelled() {
        return mIsCancelled;
    }

    /**
     * Base64.DEFAULT inserts line breaks into long output, and these are then percent-escaped by
     * the form encoder along with the other reserved characters. A null payload is sent as an
     * empty data field.
     */
    private String encodePayload(byte[] gpb) {
        return gpb == null ? EMPTY : Base64.encodeToString(gpb, Base64.DEFAULT);
    }

    /**
     * The configured interceptor is added as a network interceptor, so it sees the request as
     * actually sent, including the no-cache headers.
     */
    private OkHttpClient createHttpClient() {
        final OkHttpClient httpClient = new OkHttpClient();
        final Interceptor interceptor = Offerwall.getConfig().getHttpInterceptor();
        if (interceptor != null) {
            httpClient.networkInterceptors().add(interceptor);
        }

        return httpClient;
    }
}
