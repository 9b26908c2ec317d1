/*
 * Asks an update server whether a newer package exists and turns the reply into an UpdateApkInfo.
 * getUpdateApkInfo runs three steps in order. getRequestStr builds a one-element JSON array
 * describing this app from GlobalInfo. getRespondStr posts it as a Java-serialized String and
 * reads a serialized String back. parseRespondStr reads fields from the first array element. A
 * failed request leaves a null string, which parseRespondStr passes through as a null result.
 */
package com.talletia.statistics.sdk.update;

import android.os.Build;

import com.talletia.statistics.sdk.GlobalInfo;
import com.talletia.statistics.sdk.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdaterNew {
    private static final String HOST_url = "http://update.example:10003/appupgrade/multiupdate";

    /**
     * Query fragments that generateNewUrl appends; each begins with '&' and is added directly onto
     * the URL the server returned.
     */
    private static final String IMEI = "&imei=";
    private static final String DOWNLOAD_SOURCE = "&from=";

    /**
     * JSON keys read from element 0 of the response array. A missing key or a wrong type raises
     * JSONException, and the whole result becomes null.
     */
    private static final String FIELD_hasUpdate = "hasUpdate";
    private static final String FIELD_versionName = "versionName";
    private static final String FIELD_versionCode = "versionCode";
    private static final String FIELD_ZTE_AutoUpdate_Url = "ZTE_AutoUpdate_Url";
    private static final String FIELD_size = "size";
    private static final String FIELD_summary = "summary";

    public UpdateApkInfo getUpdateApkInfo() {
        String strJsonReq = getRequestStr();
        String strJsonResp = getRespondStr(strJsonReq);
        return parseRespondStr(strJsonResp);
    }

    /**
     * Returns null unless the server answers HTTP 200 with a readable serialized object. Every
     * exception is logged and swallowed, so callers only ever see null on failure.
     */
    private String getRespondStr(String myJsonReqStr) {
        String myJsonRespStr = null;
        HttpURLConnection conn = null;
        ObjectInputStream objInputStream = null;

        try {
            URL myUrl = new URL(HOST_url);
            conn = (HttpURLConnection) myUrl.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-type", "application/json");
            conn.setRequestMethod("POST");
            conn.connect();

            // The body is the Java-serialized form of the string rather than plain JSON text, so
            // the receiving side must read it with Java deserialization.
            ObjectOutputStream objOutputStream = new ObjectOutputStream(conn
                    .getOutputStream());
            objOutputStream.writeObject(myJsonReqStr);
            objOutputStream.flush();
            objOutputStream.close();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                // Deserialization is limited to java.lang.String. resolveClass rejects any other
                // class name, and resolveProxyClass rejects every proxy. A reply holding any other
                // object fails with InvalidClassException, which the catch below turns into a null
                // result.
                objInputStream = new ObjectInputStream(inputStream) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc)
                            throws IOException, ClassNotFoundException {
                        if (!String.class.getName().equals(desc.getName())) {
                            throw new InvalidClassException(desc.getName(),
                                    "Unexpected class in update response");
                        }
                        return super.resolveClass(desc);
                    }

                    @Override
                    protected Class<?> resolveProxyClass(String[] interfaces)
                            throws IOException, ClassNotFoundException {
                        throw new InvalidClassException("Unexpected proxy class in update response");
                    }
                };
                Object inputObj = objInputStream.readObject();
                myJsonRespStr = inputObj.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(e.getMessage());
        } finally {
            // Closing the object stream also closes the connection's input stream. disconnect then
            // releases the connection, whether or not the request succeeded.
            if (objInputStream != null) {
                try {
                    objInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return myJsonRespStr;
    }

    /**
     * Integer.parseInt throws NumberFormatException when GlobalInfo.versionCode is not a decimal
     * integer, and nothing on this path catches it.
     */
    private String getRequestStr() {
        ZTEJSONObject jAppInfo = new ZTEJSONObject();
        jAppInfo.parseAppDescription(GlobalInfo.msg, GlobalInfo.versionName, Integer.parseInt(GlobalInfo.versionCode));

        JSONArray jReqArray = new JSONArray();
        jReqArray.put(jAppInfo);

        return jReqArray.toString();
    }

    /**
     * A null input returns null without parsing. An empty array, or a first element that is not an
     * object, throws at getJSONObject(0). The partly filled apkInfo is then discarded by resetting
     * it to null.
     */
    private UpdateApkInfo parseRespondStr(String strJson) {
        UpdateApkInfo apkInfo = null;
        if (null != strJson) {
            try {
                apkInfo = new UpdateApkInfo();

                JSONArray jRespArray = (new JSONArray(strJson));
                JSONObject jObject = jRespArray.getJSONObject(0);

                apkInfo.setHasUpdate(jObject.getBoolean(FIELD_hasUpdate));
                apkInfo.setVersionName(jObject.getString(FIELD_versionName));
                apkInfo.setVersionCode(jObject.getString(FIELD_versionCode));
                apkInfo.setUrl(generateNewUrl(jObject.getString(FIELD_ZTE_AutoUpdate_Url)));
                apkInfo.setSize(jObject.getLong(FIELD_size));
                apkInfo.setFeature(jObject.getString(FIELD_summary));
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i(e.getMessage());
                apkInfo = null;
            }
        }

        return apkInfo;
    }

    /**
     * For example, a server URL "u?id=1", Build.DEVICE "foo" and did "42" give
     * "u?id=1&from=foo&imei=42". The value sent under the imei key is GlobalInfo.did.
     */
    private String generateNewUrl(String autoUpdateUrl){
        String newUrl = autoUpdateUrl + DOWNLOAD_SOURCE +
                android.os.Build.DEVICE + IMEI + GlobalInfo.did;
        return newUrl;
    }

}
