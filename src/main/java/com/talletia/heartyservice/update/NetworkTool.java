/*
 * Provides the app's update networking: fetching text over HTTP, posting an update-check JSON
 * array to the update server, queuing file downloads with the system DownloadManager, and watching
 * for clicks on download notifications. checkMultiUpdate builds a POST with device headers and a
 * token, reads the reply through convertInputStreamToString, and unwraps its "data" array with
 * doStringFromServer. The three download overloads share the same steps: pick a Downloads folder,
 * guess the MIME type, build a title from string resources, make sure the download provider is
 * enabled, then enqueue. startDownloadMonitor and stopDownloadMonitor share the static sReceiver
 * field, so one receiver at most is registered at a time.
 */
package com.talletia.heartyservice.update;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkTool
{

    private static final String TAG = "NetworkTool";

    /**
     * Holds the notification-click receiver while it is registered. It is null whenever nothing is
     * registered, which lets start and stop be called more than once without double registering or
     * unregistering.
     */
    private static BroadcastReceiver sReceiver = null;

    /**
     * Fetches the body at url with a GET and returns it as one string. The client is shut down in
     * the finally block even if execute or reading throws, and any exception is passed to the
     * caller.
     */
    public static String getContent(String url) throws ClientProtocolException, IOException
    {

        StringBuilder sb = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpParams httpParams = client.getParams();
        // Allows 3000 ms to open the connection and 5000 ms of silence between reads before a
        // timeout is raised.
        HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
        HttpConnectionParams.setSoTimeout(httpParams, 5000);
        // Stays -1 in the log when the response has no entity, so -1 means no body was read rather
        // than zero time.
        long t = -1;
        long t_huitiandi = System.nanoTime();
        HttpGet httpGet = new HttpGet(url);
        try
        {
            HttpResponse androidResult = client.execute(httpGet);
            HttpEntity resultEntity = androidResult.getEntity();
            if (resultEntity != null)
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(resultEntity.getContent(), "UTF-8"), 8192);
                try
                {
                    String line = "";
                    while ((line = reader.readLine()) != null)
                    {
                        // Every line, including the last, gets a trailing newline, so a body "a"
                        // followed by "b" comes back as "a\nb\n".
                        sb.append(line + "\n");
                    }
                }
                finally
                {
                    reader.close();
                }
                // Elapsed time in nanoseconds from just before the request was built to the end of
                // reading the body.
                t = System.nanoTime() - t_huitiandi;
            }
        }
        finally
        {
            client.getConnectionManager().shutdown();
        }

        Log.e("devtrace", "t_huitiandi =" + t);
        return sb.toString();
    }

    /**
     * Posts toArray as JSON and returns the "data" array of the reply, or null when the status is
     * not 200. Exceptions from building, sending or parsing are rethrown after the connection and
     * streams are closed.
     */
    public static JSONArray checkMultiUpdate(JSONArray toArray) throws Exception
    {
        JSONArray backArray = null;
        InputStream inStrm = null;
        OutputStream outStrm = null;
        HttpURLConnection connection = null;
        long t_huitiandi = -1;
        t_huitiandi = System.nanoTime();
        try
        {
            // The server base comes from the "heartyservice.update.server" system property,
            // falling back to the built-in address when it is unset, and the API path is appended
            // to it.
            URL url = new URL(System.getProperty("heartyservice.update.server", "http://update.example") + "/AppUpgradeServer/api/singleUpdate");
            Context mContext = HeartyServiceApp.getContext();
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // Country code is sent in lower case as the clientLocale header.
            String countryCode = tm.getSimCountryIso().toLowerCase();
            WindowManager w = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display d = w.getDefaultDisplay();
            Point size = new Point();
            d.getSize(size);
            // Height comes first: a display 1920 pixels high and 1080 wide gives "1920*1080".
            String dpi = String.format("%d*%d", size.y, size.x);
            connection = (HttpURLConnection) url.openConnection();
            // Encoded once here so Content-Length counts UTF-8 bytes rather than characters; an
            // "é" in the JSON adds 2 to the length, not 1.
            byte[] myData = toArray.toString().getBytes("utf-8");

            connection.setRequestMethod("POST");
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setRequestProperty("Content-Length", String.valueOf(myData.length));
            connection.setRequestProperty("version", "0.0.0");
            connection.setRequestProperty("versioncode", "0");
            connection.setRequestProperty("systemVersion", android.os.Build.VERSION.RELEASE);
            connection.setRequestProperty("device", android.os.Build.PRODUCT);
            connection.setRequestProperty("externalDevice", android.os.Build.MODEL);
            connection.setRequestProperty("dpi", dpi);
            connection.setRequestProperty("clientLocale", countryCode);
            SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            // Gives a 17-digit string: year, month, day, hours, minutes, seconds and milliseconds
            // with no separators.
            String timestamp = sf.format(new Date());
            connection.setRequestProperty("timestamp", timestamp);
            // The same timestamp string is sent as a header and passed to the token generator, so
            // both come from one clock read; the version values "0.0.0" and "0" match the headers
            // above.
            String token = RequestTokenGen.getRequestToken(android.os.Build.PRODUCT, "", "0.0.0", "0", timestamp);
            connection.setRequestProperty("token", token);
            // Both flags must be set before getOutputStream so the body can be written and the
            // reply read on one connection.
            connection.setDoOutput(true);
            connection.setDoInput(true);
            outStrm = connection.getOutputStream();
            outStrm.write(myData);
            outStrm.flush();

            // getResponseCode completes the request after the body has been flushed; any code
            // other than 200, redirects included, leaves backArray null.
            int rec = connection.getResponseCode();
            Log.i(TAG, "ResponseCode:" + rec);
            if (rec == 200)
            {
                inStrm = connection.getInputStream();
                // convertInputStreamToString closes inStrm itself; the later closeInputStream call
                // then closes it again, and its errors are only printed.
                String inStr = convertInputStreamToString(inStrm);
                // convertInputStreamToString returns at least an empty string, so an empty body
                // reaches the JSON parser and fails there with a JSONException.
                backArray = doStringFromServer(inStr);

                Log.d("cxd", "ret : %s" + inStr);
            }
            else
            {
                Log.e("cxd", "rec!=200");
            }
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            closeNetStream(connection);
            closeInputStream(inStrm);
            closeOutputStream(outStrm);
        }

        return backArray;
    }

    /**
     * Closes outStrm when it is not null; an IOException is printed and not rethrown, so cleanup
     * in a finally block cannot replace the original exception.
     */
    private static void closeOutputStream(OutputStream outStrm)
    {
        if (outStrm != null)
        {
            try
            {
                outStrm.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes inStrm when it is not null, printing rather than rethrowing any IOException.
     */
    private static void closeInputStream(InputStream inStrm)
    {
        if (inStrm != null)
        {
            try
            {
                inStrm.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Disconnects the connection if one was opened; a null argument means the URL or setup failed
     * first.
     */
    private static void closeNetStream(HttpURLConnection httpUrlConnection)
    {
        if (httpUrlConnection != null)
        {
            httpUrlConnection.disconnect();
        }
    }

    /**
     * Wraps the connection's output in an ObjectOutputStream, which writes its stream header at
     * once, so the connection must already allow output.
     */
    private static ObjectOutputStream getObjOutStream(HttpURLConnection httpUrlConnection) throws IOException
    {
        OutputStream outStrm = httpUrlConnection.getOutputStream();
        ObjectOutputStream objOutputStrm = new ObjectOutputStream(outStrm);
        return objOutputStrm;
    }

    /**
     * Reads one serialized object from inStrm; an unknown class is printed and gives null, while
     * I/O failures are thrown.
     */
    private static Object readObjectFromServer(InputStream inStrm) throws IOException
    {
        Object inObj = null;
        try
        {
            ObjectInputStream objInStream = new ObjectInputStream(inStrm);
            inObj = objInStream.readObject();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        return inObj;
    }

    /**
     * Parses the object's toString as a JSON array; a null object gives null instead of throwing.
     */
    private static JSONArray doJsonObjectFromServer(Object inObj) throws JSONException
    {
        JSONArray injson = null;
        if (inObj != null)
        {
            injson = new JSONArray(inObj.toString());
        }
        return injson;
    }

    /**
     * Expects a JSON object with a "data" member that is an array; a missing or non-array member
     * makes getJSONArray throw. A null string gives null.
     */
    private static JSONArray doStringFromServer(String str) throws JSONException
    {
        JSONArray injson = null;
        if (str != null)
        {
            JSONObject data = new JSONObject(str);
            injson = data.getJSONArray("data");
        }
        return injson;
    }

    /**
     * Opens a POST connection with JSON content type, caching off and 30-second timeouts, then
     * connects before returning. Because connect has already run, the caller can no longer change
     * request properties and can only write the body and read the reply.
     */
    private static HttpURLConnection setConnectionProps(URL url) throws IOException, ProtocolException
    {
        URLConnection rulConnection = url.openConnection();
        HttpURLConnection httpUrlConnection = (HttpURLConnection) rulConnection;
        httpUrlConnection.setDoOutput(true);
        httpUrlConnection.setDoInput(true);
        httpUrlConnection.setUseCaches(false);
        httpUrlConnection.setRequestProperty("Content-type", "application/json");
        httpUrlConnection.setRequestMethod("POST");
        httpUrlConnection.setConnectTimeout(30 * 1000);
        httpUrlConnection.setReadTimeout(30 * 1000);
        httpUrlConnection.connect();
        return httpUrlConnection;

    }

    /**
     * Queues downLoadUrl into the public Downloads folder under fileName and returns the
     * DownloadManager id. It returns -1 when no folder can be made or enqueue rejects the request.
     * summary appears only in the log.
     */
    public static long download(String downLoadUrl, String summary, String fileName, int appLable, String versionName)
    {
        Log.d(TAG, "downLoadUrl =" + downLoadUrl + ", summary=" + summary + ", fileName" + fileName + ", appLable="
                + appLable + ", versionName" + versionName);

        DownloadManager downloadManager;
        downloadManager = (DownloadManager) HeartyServiceApp.getDefault().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(downLoadUrl);

        Uri fileuri = null;
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        boolean exists = (dir != null) && dir.exists();
        // Falls back to a Downloads folder under SDUtils.getInternalSD() when the public one
        // neither exists nor can be created; if that fails too, a toast is shown and -1 is
        // returned before anything is queued.
        if (!exists && !dir.mkdirs())
        {

            File internalSD = com.talletia.heartyservice.common.utils.SDUtils.getInternalSD();
            if (internalSD == null)
            {
                Toast.makeText(HeartyServiceApp.getDefault(), HeartyServiceApp.getDefault().getString(R.string.software_manager_sdcard_not_ready),
                        Toast.LENGTH_SHORT).show();
                return -1;
            }
            else
            {
                dir = new File(internalSD, Environment.DIRECTORY_DOWNLOADS);
                if (!dir.exists() && !dir.mkdirs())
                {
                    Toast.makeText(HeartyServiceApp.getDefault(), HeartyServiceApp.getDefault().getString(R.string.software_manager_sdcard_not_ready),
                            Toast.LENGTH_SHORT).show();
                    return -1;
                }
            }
        }
        fileuri = Uri.fromFile(new File(dir, fileName));
        DownloadManager.Request downLoadRequest = new DownloadManager.Request(uri);
        MimeTypeMap map = MimeTypeMap.getSingleton();
        // The type is guessed from the URL's extension first. A URL such as ".../get?id=5" has no
        // extension, so the fallback uses the destination file name, and "app.apk" gives the
        // Android package type.
        String mimeString = map.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(downLoadUrl));
        if (TextUtils.isEmpty(mimeString) && fileuri != null)
        {
            mimeString = map.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fileuri.toString()));
        }
        downLoadRequest.setMimeType(mimeString);
        StringBuffer buf = new StringBuffer();
        // A null or empty versionName gives a title of the app label alone; otherwise the label is
        // followed by a space and the version string formatted with versionName.
        if (versionName == null || versionName.length() == 0)
        {
            buf.append(HeartyServiceApp.getDefault().getString(appLable));
        }
        else
        {
            buf.append(HeartyServiceApp.getDefault().getString(appLable)).append(' ')
                    .append(HeartyServiceApp.getDefault().getString(R.string.version, versionName));
        }

        downLoadRequest.setTitle(buf.toString());
        downLoadRequest.setAllowedOverRoaming(false);
        downLoadRequest.setDestinationUri(fileuri);
        downLoadRequest.setVisibleInDownloadsUi(true);
        downLoadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        long lastDownLoadId = -1;
        Log.d(TAG, "downLoadRequest =" + downLoadRequest.toString());

        // Runs before enqueue; it may open a settings screen, but enqueue is attempted whatever
        // the provider's state.
        checkDownloadsApp();

        try
        {
            // Returns the id that DownloadManager uses to query or remove this download later.
            lastDownLoadId = downloadManager.enqueue(downLoadRequest);
        }
        catch (IllegalArgumentException e)
        {
            Log.e(TAG, "DownloadManager enqueue occurs exception...");
            e.printStackTrace();
        }
        return lastDownLoadId;
    }

    /**
     * Returns a file Uri for fileName in the same folder the download overloads choose, using the
     * same fallback, or null after showing a toast when no folder is usable. Its result can be
     * passed to the Uri-taking download overload.
     */
    public static Uri getDownLoadFileUri(String fileName)
    {

        Uri fileuri = null;
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        boolean exists = (dir != null) && dir.exists();
        if (!exists && !dir.mkdirs())
        {
            File internalSD = com.talletia.heartyservice.common.utils.SDUtils.getInternalSD();
            if (internalSD == null)
            {
                Toast.makeText(HeartyServiceApp.getDefault(), HeartyServiceApp.getDefault().getString(R.string.software_manager_sdcard_not_ready),
                        Toast.LENGTH_SHORT).show();
                return fileuri;
            }
            else
            {
                dir = new File(internalSD, Environment.DIRECTORY_DOWNLOADS);
                if (!dir.exists() && !dir.mkdirs())
                {
                    Toast.makeText(HeartyServiceApp.getDefault(), HeartyServiceApp.getDefault().getString(R.string.software_manager_sdcard_not_ready),
                            Toast.LENGTH_SHORT).show();
                    return fileuri;
                }
            }
        }
        fileuri = Uri.fromFile(new File(dir, fileName));
        Log.d(TAG, "fileuri =" + fileuri.toString());
        return fileuri;
    }

    /**
     * Same as the name-based overloads but writes to the given fileUri and skips folder selection.
     * A null fileUri skips the file-name MIME fallback, and -1 is returned only when enqueue
     * throws IllegalArgumentException.
     */
    public static long download(String downLoadUrl, Uri fileUri, int appLable, String versionName)
    {
        DownloadManager downloadManager;
        downloadManager = (DownloadManager) HeartyServiceApp.getDefault().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(downLoadUrl);
        DownloadManager.Request downLoadRequest = new DownloadManager.Request(uri);
        MimeTypeMap map = MimeTypeMap.getSingleton();
        String mimeString = map.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(downLoadUrl));
        if (TextUtils.isEmpty(mimeString) && fileUri != null)
        {
            mimeString = map.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fileUri.toString()));
        }
        downLoadRequest.setMimeType(mimeString);
        StringBuffer buf = new StringBuffer();
        if (versionName == null || versionName.length() == 0)
        {
            buf.append(HeartyServiceApp.getDefault().getString(appLable));
        }
        else
        {
            buf.append(HeartyServiceApp.getDefault().getString(appLable)).append(' ')
                    .append(HeartyServiceApp.getDefault().getString(R.string.version, versionName));
        }

        downLoadRequest.setTitle(buf.toString());

        downLoadRequest.setAllowedOverRoaming(false);
        downLoadRequest.setDestinationUri(fileUri);
        downLoadRequest.setVisibleInDownloadsUi(true);
        downLoadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        long lastDownLoadId = -1;
        Log.d(TAG, "downLoadRequest =" + downLoadRequest.toString());

        checkDownloadsApp();

        try
        {
            lastDownLoadId = downloadManager.enqueue(downLoadRequest);
        }
        catch (IllegalArgumentException e)
        {
            Log.e(TAG, "DownloadManager enqueue occurs exception...");
            e.printStackTrace();
        }
        return lastDownLoadId;
    }

    /**
     * Same steps as the five-argument overload without the summary argument: folder fallback, MIME
     * guess, title, provider check, then enqueue, returning -1 on storage failure or a rejected
     * request.
     */
    public static long download(String downLoadUrl, String fileName, int appLable, String versionName)
    {
        Log.d(TAG, "Alex Update downLoadUrl =" + downLoadUrl + ", fileName" + fileName + ", appLable=" + appLable + ", versionName" + versionName);
        DownloadManager downloadManager;
        downloadManager = (DownloadManager) HeartyServiceApp.getDefault().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(downLoadUrl);
        Uri fileuri = null;
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        boolean exists = (dir != null) && dir.exists();
        if (!exists && !dir.mkdirs())
        {
            File internalSD = com.talletia.heartyservice.common.utils.SDUtils.getInternalSD();
            if (internalSD == null)
            {
                Toast.makeText(HeartyServiceApp.getDefault(), HeartyServiceApp.getDefault().getString(R.string.software_manager_sdcard_not_ready),
                        Toast.LENGTH_SHORT).show();
                return -1;
            }
            else
            {
                dir = new File(internalSD, Environment.DIRECTORY_DOWNLOADS);
                if (!dir.exists() && !dir.mkdirs())
                {
                    Toast.makeText(HeartyServiceApp.getDefault(), HeartyServiceApp.getDefault().getString(R.string.software_manager_sdcard_not_ready),
                            Toast.LENGTH_SHORT).show();
                    return -1;
                }
            }
        }
        fileuri = Uri.fromFile(new File(dir, fileName));
        DownloadManager.Request downLoadRequest = new DownloadManager.Request(uri);
        MimeTypeMap map = MimeTypeMap.getSingleton();
        String mimeString = map.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(downLoadUrl));
        if (TextUtils.isEmpty(mimeString) && fileuri != null)
        {
            mimeString = map.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fileuri.toString()));
        }
        downLoadRequest.setMimeType(mimeString);

        StringBuffer buf = new StringBuffer();
        if (versionName == null || versionName.length() == 0)
        {
            buf.append(HeartyServiceApp.getDefault().getString(appLable));
        }
        else
        {
            buf.append(HeartyServiceApp.getDefault().getString(appLable)).append(' ')
                    .append(HeartyServiceApp.getDefault().getString(R.string.version, versionName));
        }

        downLoadRequest.setTitle(buf.toString());
        downLoadRequest.setAllowedOverRoaming(false);
        downLoadRequest.setDestinationUri(fileuri);
        downLoadRequest.setVisibleInDownloadsUi(true);
        downLoadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        long lastDownLoadId = -1;
        Log.d(TAG, "downLoadRequest =" + downLoadRequest.toString());

        checkDownloadsApp();

        try
        {
            lastDownLoadId = downloadManager.enqueue(downLoadRequest);
        }
        catch (IllegalArgumentException e)
        {
            Log.e(TAG, "DownloadManager enqueue occurs exception...");
            e.printStackTrace();
        }
        return lastDownLoadId;
    }


    /**
     * Check the state of the download provider and ask the user to enable it
     * if it is not enabled
     */
    private static void checkDownloadsApp()
    {
        // Only acts when the provider is reported disabled. startActivity does not wait for the
        // user, so the second check usually still sees the old state and only logs when it has
        // changed.
        if (!resolveEnable(HeartyServiceApp.getContext()))
        {
            Log.d(TAG, "DownloadManager is disable,and set it enable");
            enableDownloadManager(HeartyServiceApp.getContext());
            if (resolveEnable(HeartyServiceApp.getContext()))
            {
                Log.d(TAG, "DownloadManager is enable");
            }
        }
    }

    /**
     * Check whether the download provider is enabled
     */
    @SuppressLint("InlinedApi")
    private static boolean resolveEnable(Context context)
    {
        // COMPONENT_ENABLED_STATE_DEFAULT and ENABLED both fall through to true, so only explicit
        // disabled states count as disabled.
        final String DOWNLOAD_MANAGER_PACKAGE_NAME = "com.android.providers.downloads";

        final int state = context.getPackageManager().getApplicationEnabledSetting(DOWNLOAD_MANAGER_PACKAGE_NAME);

        // On API levels above JELLY_BEAN_MR2 the until-used state is also treated as disabled;
        // older levels check only the plain and user-disabled states.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED)
            {
                return false;
            }
        }
        else
        {
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Open the settings page of the download provider so it can be enabled
     */
    private static void enableDownloadManager(Context context)
    {
        // Cannot enable the package directly, so it opens that package's details page in Settings
        // for the user to do it.
        final String DOWNLOAD_MANAGER_PACKAGE_NAME = "com.android.providers.downloads";

        try
        {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + DOWNLOAD_MANAGER_PACKAGE_NAME));
            // NEW_TASK is needed because the context here is the application context, not an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // If the details page cannot be opened, the general app-management list is shown
            // instead; an exception from this second start is not caught.
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
        }
    }

    /**
     * Registers a receiver on the application context that opens the system downloads list when a
     * download notification is clicked. Calling it again while sReceiver is set does nothing.
     */
    public static void startDownloadMonitor()
    {
        if (sReceiver == null)
        {
            sReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    if (intent != null)
                    {
                        String action = intent.getAction();
                        if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action))
                        {
                            StandardInterfaceUtils.startActivitySafe(null, new Intent(
                                    DownloadManager.ACTION_VIEW_DOWNLOADS));
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED);
            HeartyServiceApp.getDefault().registerReceiver(sReceiver, intentFilter);
        }

    }

    /**
     * Unregisters and clears sReceiver, so a later startDownloadMonitor registers a fresh
     * receiver; calling it when nothing is registered does nothing.
     */
    public static void stopDownloadMonitor()
    {
        if (sReceiver != null)
        {
            HeartyServiceApp.getDefault().unregisterReceiver(sReceiver);
            sReceiver = null;
        }
    }

    /**
     * Returns the nanoseconds from just before getResponseCode to its return for a 200 reply, or
     * -1 for any other code or any exception. Only the connect timeout is set here.
     */
    public static long testNanoTimeCost(String urlStr)
    {
        long nanoTimeCost = -1;
        try
        {
            URL url = new URL(urlStr);
            URLConnection conn = url.openConnection();
            HttpURLConnection testCosst = (HttpURLConnection) conn;
            testCosst.setConnectTimeout(15 * 1000);

            long start = System.nanoTime();
            int code = testCosst.getResponseCode();
            if (code == 200)
            {
                // Covers connecting, sending the request and reading the status line, not the
                // body.
                nanoTimeCost = System.nanoTime() - start;
            }
            testCosst.disconnect();
        }
        catch (Exception e)
        {

        }
        return nanoTimeCost;
    }

    /**
     * Reads in as UTF-8 text, ending each line with "\r\n", so "a" then "b" becomes "a\r\nb\r\n".
     * A read error is printed and the text read so far is returned. Both in and the reader are
     * closed, so the caller's stream is closed afterwards.
     */
    public static String convertInputStreamToString(InputStream in)
    {
        StringBuffer info = new StringBuffer();
        BufferedReader br = null;
        try
        {
            br = new BufferedReader(new InputStreamReader(in,"UTF-8"));
            String line = null;
            while ((line = br.readLine()) != null)
            {
                info.append(line);
                info.append("\r\n");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (br != null)
            {
                try
                {
                    br.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return info.toString();
    }


}
