/*
 * Sends HTTP requests through one shared Apache HttpClient and hands back response bodies as
 * strings. getHttpClient builds the client lazily on first use, with 30-second connect and read
 * timeouts and a thread-safe connection manager, and each request method reuses it. postHttpJSON
 * posts a JSON body, getHttpJSON issues a GET, and postRequest posts URL-encoded form fields. Each
 * method catches its exceptions and signals failure through the return value: "-1000" for the two
 * JSON methods, null for postRequest.
 */
package com.talletia.heartyservice.ads;

import android.util.Log;

import com.talletia.heartyservice.common.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
    private static final String TAG = "HttpUtils";
    /**
     * Null until the first request; getHttpClient sets it once under the class lock and every
     * later call returns the same instance.
     */
    static HttpClient httpClient = null;

    /**
     * Being synchronized stops two threads racing on the null check from each building a client.
     */
    private static synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams,
                    30000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);
            httpClient = new DefaultHttpClient(httpParams);
            ClientConnectionManager mgr = httpClient.getConnectionManager();
            HttpParams params = httpClient.getParams();
            // The first client only supplies its params, which hold the timeouts, and its scheme
            // registry. It is replaced by one on ThreadSafeClientConnManager so concurrent
            // requests from several threads can share the client.
            httpClient = new DefaultHttpClient(
                    new ThreadSafeClientConnManager(params,
                            mgr.getSchemeRegistry()), params);
        }
        return httpClient;
    }

    /**
     * Returns the body for any status code, error pages included, and "-1000" only when an
     * exception occurs. An empty ua keeps the client's default User-Agent.
     */
    public static String postHttpJSON(String url, String jsonStr, String ua) {
        String resqJsonStr;
        StringBuilder content = new StringBuilder();
        InputStream inputStream = null;
        HttpPost post = new HttpPost(url);
        post.setHeader("Content-Type", "application/json;charset=utf-8");
        post.setHeader("Accept", "application/json;charset=utf-8");
        if (StringUtils.hasText(ua)) {
            post.setHeader("User-Agent", ua);
        }
        try {
            Log.d(TAG, "Posting JSON: " + jsonStr);
            StringEntity stringentity = new StringEntity(jsonStr, "UTF-8");
            post.setEntity(stringentity);
            HttpResponse response = getHttpClient().execute(post);
            Log.d(TAG, "Posting response: " + response.getStatusLine().toString());
            inputStream = response.getEntity().getContent();
            // The whole body is gathered as bytes before decoding, so a multi-byte UTF-8 character
            // split across two 1024-byte reads still decodes correctly.
            byte buf[] = new byte[1024];
            int length;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while ((length = inputStream.read(buf)) != -1) {
                bytes.write(buf, 0, length);
            }
            content.append(bytes.toString("UTF-8"));
            Log.d(TAG, "Posting getStatusLine: " + response.getStatusLine().toString());
            Log.d(TAG, "Posting content: " + content.toString());
            resqJsonStr = content.toString();
        } catch (Exception e) {
            Log.e(TAG, "Error posting JSON: ", e);
            resqJsonStr = "-1000";
        } finally {
            // Closing the content stream lets the shared connection manager reuse the connection.
            // A failure to close is ignored so it cannot replace the result already chosen.
            try {
                if(inputStream != null){
                    inputStream.close();
                }
            } catch (Exception e) {
            }
        }
        return resqJsonStr;
    }

    /**
     * Maps the status to the result: 200 gives the UTF-8 body, 204 gives "ok", any other status or
     * an exception gives "-1000".
     */
    public static String getHttpJSON(String url, String ua) {
        String resqJsonStr;
        try {
            HttpGet httpGet = new HttpGet(url);
            if (StringUtils.hasText(ua)) {
                httpGet.setHeader("User-Agent", ua);
            }
            HttpResponse httpResponse = getHttpClient().execute(httpGet);
            Log.d(TAG, "Getting getStatusLine: " + httpResponse.getStatusLine().toString());
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                Log.e(TAG, "result= " + strResult);
                resqJsonStr = strResult;
            } else if (httpResponse.getStatusLine().getStatusCode() == 204) {
                resqJsonStr = "ok";
            } else {
                // The unread body is consumed so the connection is released back to the shared
                // manager instead of staying leased.
                if (httpResponse.getEntity() != null) {
                    httpResponse.getEntity().consumeContent();
                }
                resqJsonStr = "-1000";
            }
        } catch (Exception e) {
            Log.e(TAG, "Error posting Ex: ", e);
            resqJsonStr = "-1000";
        }
        return resqJsonStr;
    }

    /**
     * Returns the trimmed body only on status 200. A blank url, a null paraMap, any other status
     * or an error all yield null.
     */
    public static String postRequest(String url, Map<String, String> paraMap) {
        String resultContent = null;
        if (!StringUtils.hasText(url) || paraMap == null) {
            return resultContent;
        }
        HttpPost httpPost;
        try {
            URI myUri = new URI(url);
            httpPost = new HttpPost(myUri);
        } catch (URISyntaxException e) {
            url = url.replace(' ', '+');
            httpPost = new HttpPost(url);
            Log.e(TAG, "postRequest0: ", e);
        }
        HttpClient httpClient = getHttpClient();
        try {
            List<NameValuePair> nvparams = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> item : paraMap.entrySet()) {
                NameValuePair nvp = new BasicNameValuePair(item.getKey(),
                        item.getValue() == null ? "" : item.getValue());
                nvparams.add(nvp);
            }
            httpPost.setEntity(new UrlEncodedFormEntity(nvparams, "UTF-8"));
            HttpResponse response = httpClient.execute(httpPost);
            if (response != null) {
                int code = response.getStatusLine().getStatusCode();
                Log.e(TAG, "postRequest1: " + "code=" + code);
                if (code == 200) {
                    resultContent = EntityUtils.toString(response.getEntity()).trim();
                } else if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "postRequest1: ", e);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "postRequest2: ", e);
        }
        return resultContent;
    }
}
