/*
 * Runs one cloud scan at a time and acts as the TaskListener for its own HttpTask. startCloudScan
 * stores the callback, handler and scan type, checks the network, and starts a worker thread that
 * builds the request with CloudRequest and posts it. onFinished receives the HTTP result and hands
 * the response bytes to another thread, which decodes them with CloudPayloadCodec.decodeBytes and
 * parses them with ReplyParser. finishScan then notifies the ResultListener and Handler of
 * success, while reportError notifies them of failure. The static scanning flag is checked by
 * every worker thread, so cancel or a new scan stops work that is still in progress.
 */
package com.jallaren.antivirus.cloud.model;

import android.accounts.NetworkErrorException;
import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.jallaren.DeviceUtils;
import com.jallaren.antivirus.cloud.apkinfo.domain.ApkInfoDomainStub;
import com.jallaren.antivirus.cloud.listener.ResultListener;
import com.jallaren.antivirus.cloud.model.reply.CloudRequest;
import com.jallaren.antivirus.cloud.model.reply.ReplyParser;
import com.jallaren.antivirus.common.AvPreferences;
import com.jallaren.antivirus.common.CommonMethod;
import com.jallaren.antivirus.common.MessageDefine;
import com.jallaren.antivirus.common.Value;
import com.jallaren.antivirus.util.SPFJallaRenRW;
import com.jallaren.net.HttpTask;
import com.jallaren.net.TaskListener;
import com.jallaren.security.NQSPFManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CloudScanner implements TaskListener {
    /**
     * The singleton is created lazily in getInstance and set back to null by releaseResources, so
     * the next getInstance call builds a fresh object.
     */
    private static CloudScanner instance = null;
    private ResultListener callback = null;
    private Context context = null;
    private HttpTask cloudClient = null;
    private ArrayList<CloudApkInfo> apkList = null;
    /**
     * True from startCloudScan until finishScan, reset or cancel clears it. Worker threads test it
     * between steps and drop their results when it is false.
     */
    public volatile static boolean scanning = false;
    private ReplyParser replyParser;
    private String resultTitle = "";
    private String resultSummary = "";
    /**
     * Holds the outgoing request bytes until sendRequest posts them, then holds the raw response
     * from onFinished until decodeResponse has decoded it.
     */
    private byte[] payload = null;
    private Handler handler;
    /**
     * Only Value.CLOUD_COMMAND_SCAN and CLOUD_COMMAND_FAST_SCAN are handled; any other value makes
     * checkNetworkAndScan throw IllegalStateException.
     */
    private int scanType;
    private int expectedLength;
    /**
     * Timing state for a scan: 1 after the request is posted, 2 at the first progress event, 3
     * once expectedLength bytes are processed, and 0 again at the next download event.
     */
    private int phase;
    private Long startTime;
    public static ApkInfoDomainStub cloudDomain;

    private CloudScanner(Context context) {
        // Only the application context is kept, so the long-lived singleton does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
        cloudClient = new HttpTask(this.context, this);
    }

    public static CloudScanner getInstance(Context context) {
        if (instance == null) {
            instance = new CloudScanner(context);
        }

        return instance;
    }

    /**
     * Formats the path's last-modified time as yyyy-MM-dd; a missing path has a lastModified of 0
     * and therefore yields the epoch date. The parse only re-reads the string just formatted, and
     * today's date is used if that parse fails.
     */
    public static String getFileDate(String dirStr) {
        File dir = new File(dirStr);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = simpleDateFormat.format(new Date(dir.lastModified()));
        try {
            simpleDateFormat.parse(dateString);
        } catch (ParseException e) {
            dateString = simpleDateFormat.format(new Date());
            e.printStackTrace();
        }

        return dateString;
    }

    private void handleFailure(Exception e) {
        e.printStackTrace();
        reportError(4);
    }

    /**
     * Creates the file if it is absent and then overwrites its whole contents. Failures are
     * printed, and the method returns without writing.
     */
    public static void writeBytesToFile(String fileName, byte[] dataArray) {
        File file = new File(fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
                return;
            }
        }

        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            try {
                out.write(dataArray);
            } finally {
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * When no entry ends with suffix and suffix is exactly ".RSA", a second scan looks for ".DSA".
     * It returns null if neither is found.
     */
    public static byte[] readSignatureEntry(String filename, String suffix) {
        byte[] signatureEntry = CloudPayloadCodec.ZipEntries.readZipEntryBySuffix(filename, suffix);

        if (signatureEntry == null && ".RSA".equals(suffix)) {
            signatureEntry =
                    CloudPayloadCodec.ZipEntries.readZipEntryBySuffix(filename, ".DSA");
        }

        return signatureEntry;
    }

    public static boolean isUnknownSourcesAllowed(Context context) {
        // If the setting is absent, the default of 0 is used, which yields false.
        return Settings.Secure.getInt(context.getContentResolver(), "install_non_market_apps", 0) != 0;
    }

    /**
     * Sizes the array from the file length cast to int and fills it with a single read call. It
     * returns null when the file does not exist or when opening or reading it throws IOException.
     */
    public static byte[] readFileBytes(String filename) {
        byte[] result = null;

        try {
            File file = new File(filename);
            if (file.exists()) {
                BufferedInputStream in = new BufferedInputStream(new FileInputStream(file), 4096);
                try {
                    int fileSize = (int) file.length();
                    result = new byte[fileSize];
                    in.read(result, 0, fileSize);
                } finally {
                    in.close();
                }
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        }

        return result;
    }

    /**
     * reset runs first, so scanning is already false when listeners are called. The code passed to
     * the callback is 4 for transport or processing failures and 6 when decoding cannot start. The
     * handler receives CLOUD_SCAN_FAIL only for the two supported scan types.
     */
    private void reportError(int result) {
        reset();
        if (callback != null) {
            callback.onFailure(result);
        }
        if (handler != null) {
            switch (scanType) {
                case Value.CLOUD_COMMAND_SCAN:
                case Value.CLOUD_COMMAND_FAST_SCAN: {
                    Message msg = new Message();
                    msg.what = MessageDefine.CLOUD_SCAN_FAIL;
                    handler.sendMessage(msg);
                    break;
                }
            }
        }
    }

    public static boolean isDeviceRooted() {
        // The device counts as rooted if an su file exists in any one of the bin, xbin or sbin
        // folders under the system root directory.
        String path = Environment.getRootDirectory().getPath().trim() + "/bin/su";
        String path2 = Environment.getRootDirectory().getPath().trim() + "/xbin/su";
        String path3 = Environment.getRootDirectory().getPath().trim() + "/sbin/su";
        File su = new File(path);
        File su2 = new File(path2);
        File su3 = new File(path3);

        return su.exists() || su2.exists() || su3.exists();
    }

    /**
     * Cancels the HTTP task, releases the parser, and drops every reference, including context,
     * the static cloudDomain and the singleton itself. Afterwards this object has no context, and
     * getInstance will build a new one.
     */
    private void releaseResources() {
        if (cloudClient != null) {
            cloudClient.cancel();
            cloudClient = null;
        }
        if (replyParser != null) {
            replyParser.release();
            replyParser = null;
        }
        apkList = null;
        cloudDomain = null;
        payload = null;
        context = null;
        handler = null;
        callback = null;
        instance = null;
    }

    private void checkNetworkAndScan() throws Exception {
        // Throws NetworkErrorException when offline, so startCloudScan fails before any worker
        // thread is started.
        if (!DeviceUtils.isNetworkAvailable(context)) {
            throw new NetworkErrorException();
        }

        switch (scanType) {
            case Value.CLOUD_COMMAND_SCAN:
                uploadSingleScan();
                // The stored cloud scan state is set to true as soon as the upload thread has been
                // launched, before any reply arrives.
                SPFJallaRenRW.setCloudScanState(context, true);
                break;
            case Value.CLOUD_COMMAND_FAST_SCAN:
                uploadApkList();
                SPFJallaRenRW.setCloudScanState(context, true);
                break;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Requires a built payload. For scan types it records the start time, sets phase to 1 and
     * stores expectedLength, which onProgress compares against. payload is cleared after posting
     * so the field is free to hold the response.
     */
    private void sendRequest() throws Exception {
        if (payload == null) {
            throw new InvalidParameterException();
        }

        if ((scanType == Value.CLOUD_COMMAND_SCAN) || (scanType == Value.CLOUD_COMMAND_FAST_SCAN)) {
            startTime = System.currentTimeMillis();
            phase = 1;
            expectedLength = payload.length;
        }
        cloudClient.post(Value.CLOUD_SERVER_URL, payload);
        payload = null;
    }

    private ContentValues buildRequestParams() {
        ContentValues values = new ContentValues();
        values.put("IMEI", CommonMethod.getIMEI(context));
        values.put("IMSI", CommonMethod.getIMSI(context));
        values.put("ClientVersion",
                SPFJallaRenRW.getString(context, NQSPFManager.EnumJallaRenAV.virusDBVer, "2014031101"));
        values.put("UID", AvPreferences.getUid(context));
        values.put("isAllowInstallOther", isUnknownSourcesAllowed(context));
        values.put("isRootPower", isDeviceRooted());
        return values;
    }

    /**
     * Builds and posts the request on a new thread, so startCloudScan returns at once. If building
     * throws, payload stays null, sendRequest throws InvalidParameterException, and failure code 4
     * is reported.
     */
    private void uploadSingleScan() throws IllegalStateException, IOException, Exception {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // A scan cancelled before this thread runs does no work at all.
                    if (!scanning) {
                        return;
                    }

                    payload =
                            new CloudRequest(
                                    buildRequestParams(), null,
                                    context)
                                    .buildPayload();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (scanning) {
                    try {
                        sendRequest();
                    } catch (Exception e) {
                        handleFailure(e);
                    }
                } else {
                    payload = null;
                }
            }
        }).start();
    }

    /**
     * Works like uploadSingleScan but passes the apkList given to setApkList. It builds the
     * payload without first checking scanning; the check happens only before sending.
     */
    private void uploadApkList() throws IllegalStateException, IOException, Exception {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    payload =
                            new CloudRequest(buildRequestParams(),
                                    apkList, context)
                                    .buildPayload();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (scanning) {
                    try {
                        sendRequest();
                    } catch (Exception e) {
                        handleFailure(e);
                    }
                } else {
                    payload = null;
                }
            }
        }).start();
    }

    /**
     * The response must already be in payload. Decoding and parsing run on a new thread, so
     * onFinished returns without waiting for them.
     */
    private void decodeResponse() throws Exception {
        if (payload == null) {
            throw new NullPointerException();
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    byte[] decodedBytes =
                            CloudPayloadCodec.decodeBytes(payload);
                    // The response bytes are dropped once decoded, before the cancellation check.
                    payload = null;

                    if (!scanning) {
                        return;
                    }

                    replyParser = new ReplyParser(decodedBytes, CloudScanner.this.context,
                            apkList);
                    replyParser.load();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure after cancellation is only printed; control then falls through to
                    // the reset-and-release branch below.
                    if (scanning) {
                        handleFailure(e);
                        return;
                    }
                }

                if (scanning) {
                    try {
                        finishScan();
                    } catch (Exception e) {
                        handleFailure(e);
                    }
                } else {
                    // If the scan was cancelled while parsing, state is cleared and everything
                    // released, and no result is reported.
                    reset();
                    releaseResources();
                }
            }
        }).start();
    }

    /**
     * Marks the scan as done, copies the report URL and wanted flag from the parser into the
     * result fields, and passes 1000 to the callback. The handler receives CLOUD_SCAN_SUCCESS for
     * supported types. Every path ends in releaseResources.
     */
    private void finishScan() throws Exception {
        if (replyParser == null) {
            throw new NullPointerException();
        }

        scanning = false;
        resultTitle = replyParser.getReportUrl();
        resultSummary = replyParser.getWantedFlag();


        if (callback != null) {
            callback.onSuccess(1000);
        }

        if (handler == null) {
            releaseResources();
        } else {
            switch (scanType) {
                case Value.CLOUD_COMMAND_SCAN:
                case Value.CLOUD_COMMAND_FAST_SCAN:
                    Message msg = new Message();
                    msg.what = MessageDefine.CLOUD_SCAN_SUCCESS;
                    handler.sendMessage(msg);
                    releaseResources();
                    break;
                default:
                    releaseResources();
                    throw new IllegalStateException();
            }
        }
    }

    /**
     * Stops the scan and cancels the HTTP task. Unlike releaseResources, it keeps context,
     * handler, callback and the singleton, so startCloudScan can run again on this object.
     */
    public void reset() {
        scanning = false;
        if (cloudClient != null) {
            cloudClient.cancel();
            cloudClient = null;
        }
        payload = null;
        apkList = null;
        replyParser = null;
    }

    @Override
    public void onDownloaded(int bytesLoaded) {
        if ((scanType == Value.CLOUD_COMMAND_SCAN)
                || (scanType == Value.CLOUD_COMMAND_FAST_SCAN)) {
            if (phase == 3) {
                phase = 0;
                @SuppressWarnings("unused")
                long dif = System.currentTimeMillis() - startTime;
            }
        }
    }

    @Override
    public void onFinished(int result, byte[] responseContent) {
        if (result != 0) {
            reportError(4);
        } else {
            payload = responseContent;
            try {
                replyParser = null;
                decodeResponse();
            } catch (Exception e) {
                reportError(6);
            }
        }
    }

    /**
     * Any running scan is reset first, so the new call replaces it. A new HttpTask is created if
     * reset or release dropped the old one. If the scan cannot start, for example because the
     * network is down or the type is unsupported, everything is released and the exception is
     * rethrown.
     */
    public void startCloudScan(ResultListener callback,
                               int scanType,
                               Handler handler) throws Exception {
        if (scanning) {
            reset();
        }
        if (cloudClient == null) {
            cloudClient = new HttpTask(this.context, this);
        }

        this.callback = callback;
        this.handler = handler;
        this.scanType = scanType;
        this.payload = null;
        scanning = true;

        try {
            checkNetworkAndScan();
        } catch (Exception e) {
            e.printStackTrace();
            scanning = false;
            releaseResources();
            throw e;
        }
    }

    /**
     * For FAST_SCAN this must be called before startCloudScan; both reset and releaseResources
     * clear the list.
     */
    public void setApkList(ArrayList<CloudApkInfo> apkList) {
        this.apkList = apkList;
    }

    public void cancel() {
        scanning = false;
        // releaseResources runs first, so reset then finds cloudClient already null and only
        // clears the remaining fields.
        releaseResources();
        reset();
    }

    @Override
    public void onProgress(int bytesProcessed) {
        if ((scanType == Value.CLOUD_COMMAND_SCAN)
                || (scanType == Value.CLOUD_COMMAND_FAST_SCAN)) {
            if (phase == 1) {
                phase = 2;
                @SuppressWarnings("unused")
                long dif = System.currentTimeMillis() - startTime;
                startTime = System.currentTimeMillis();
            }
            if (expectedLength == bytesProcessed) {
                if (phase == 2) {
                    long dif = System.currentTimeMillis() - startTime;
                    startTime = System.currentTimeMillis();
                    phase = 3;
                }
            }
        }
    }

}
