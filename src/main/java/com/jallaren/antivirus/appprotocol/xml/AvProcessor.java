/*
 * Runs one request and reply exchange with the app server and reports progress and a status code
 * to a ProcessListener. startTransaction builds the request XML with RequestBuilder, encrypts it
 * with encodeRequest and posts it through a shared HttpTask, which then calls back onDownloaded
 * and onFinished on this object. onFinished does one of three things: it records a finished virus
 * file download (13), inflates a fetched itp file (100), or decodes and parses a server reply into
 * the shared ContentValues and AppValue. A parsed reply can chain a second download by switching
 * command to 100, so one transaction may reach onFinished twice.
 */
package com.jallaren.antivirus.appprotocol.xml;

import android.content.ContentValues;
import android.content.Context;
import android.util.Xml;

import com.jallaren.DeviceUtils;
import com.jallaren.NqLog;
import com.jallaren.antivirus.appprotocol.AppValue;
import com.jallaren.antivirus.common.CommonMethod;
import com.jallaren.antivirus.scan.VirusDbFiles;
import com.jallaren.codec.AesCrypto;
import com.jallaren.codec.InflateFileUtil;
import com.jallaren.codec.XorCipher;
import com.jallaren.net.HttpTask;
import com.jallaren.net.TaskListener;

import java.io.File;

public class AvProcessor implements TaskListener {
    /**
     * Key/value map shared with RequestBuilder for request fields and with AppValueXmlHandler when
     * a reply is parsed; reset() sets it to null, so it only holds data between startTransaction
     * and the end of a transaction.
     */
    protected ContentValues values;
    protected AppValue appValues;

    protected Context context;
    protected ProcessListener listener;
    protected HttpTask transfer;
    protected boolean background ;
    /**
     * Current step of the transaction. It starts as the requested command, and parseResponse may
     * change it to 100, while appValues.requestCommandId keeps the original id; every listener
     * callback here reports that original id.
     */
    protected int command;

    public AvProcessor(Context context, ProcessListener listener,boolean isbackground) {
        this.context = context;
        this.listener = listener;
        // One HttpTask per processor, reused by every transaction; it reports back to this object
        // through the TaskListener callbacks.
        transfer = new HttpTask(context, this);
        background = isbackground;
    }

    /**
     * A missing key yields "" rather than null.
     */
    private String getString(ContentValues values, String key) {
        return values.containsKey(key) ? values.getAsString(key) : "";
    }

    // Layout: encoded header, encoded key, encrypted body.
    public static byte[] encodeRequest(String xml) {
        // The output is built from three parts: the header bytes passed through
        // XorCipher.xorDecode, then the key from AesCrypto.generateKey passed the same way, then
        // the AES ciphertext of the UTF-8 XML.
        String head = new String("newversion");
        byte[] headBuffer = null, secKey = null, inputBuffer = null;
        try {
            headBuffer = head.getBytes("utf-8");
            secKey = AesCrypto.generateKey();
            byte[] xmlBytes = xml.getBytes("utf-8");
            inputBuffer = AesCrypto.encrypt(xmlBytes, secKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The three parts are copied back to back with no length fields, so a reader must know the
        // header and key lengths in advance.
        byte[] data = new byte[headBuffer.length + secKey.length + inputBuffer.length];
        byte[] header_temp = XorCipher.xorDecode(headBuffer);
        System.arraycopy(header_temp, 0, data, 0, headBuffer.length);
        byte[] key_temp = XorCipher.xorDecode(secKey);
        System.arraycopy(key_temp, 0, data, headBuffer.length, secKey.length);
        System.arraycopy(inputBuffer, 0, data, headBuffer.length + secKey.length, inputBuffer.length);
        return data;
    }

    /**
     * A missing key yields 0.
     */
    private int getInt(ContentValues values, String key) {
        return values.containsKey(key) ? values.getAsInteger(key) : 0;
    }

    // The first 16 bytes carry the encoded key, the rest is the encrypted body.
    public static String decodeResponse(byte[] data) {
        // Input shorter than 16 bytes makes arraycopy throw. The key is recovered with xorEncode,
        // while encodeRequest uses xorDecode, and all bytes after the key are decrypted and read
        // as UTF-8.
        byte[] headBuffer = new byte[16];
        System.arraycopy(data, 0, headBuffer, 0, headBuffer.length);
        byte[] secKey = XorCipher.xorEncode(headBuffer);
        byte[] inputBuffer = new byte[data.length - secKey.length];
        System.arraycopy(data, secKey.length, inputBuffer, 0, inputBuffer.length);
        String xml = null;
        try {
            xml = new String(AesCrypto.decrypt(inputBuffer, secKey), "utf-8");
        } catch (Exception e) {
            // Decryption failures become an unchecked exception, which onFinished catches and
            // reports through fail(14).
            throw new RuntimeException(e);
        }
        return xml;
    }

    /**
     * Inflates the downloaded itpFile.dat into itpFileUnzip.dat in the app's files directory,
     * which is the directory fetchItpFile downloads into via getFileStreamPath. On failure both
     * files are deleted so no partial data stays, and the exception is rethrown so onFinished
     * reports it through fail.
     */
    private void downloadItpFile() throws Exception {
        File downloadTo = new File(context.getFilesDir().getPath() + "/" + "itpFile.dat");
        try {
            InflateFileUtil
                    .inflateFile(downloadTo.getPath(),
                            context.getFilesDir().getPath() + "/" + "itpFileUnzip.dat");
        } catch (Exception ex) {
            ex.printStackTrace();
            VirusDbFiles.deleteFile(downloadTo.getPath());
            VirusDbFiles.deleteFile(context.getFilesDir().getPath() + "/"
                    + "itpFileUnzip.dat");
            throw ex;
        }
    }

    /**
     * True only for "1" or "Y" in either case; a missing key gives "" and so false.
     */
    private boolean getBoolean(ContentValues values, String key) {
        String value = getString(values, key);
        return (value.equals("1") || value.equalsIgnoreCase("Y")) ? true : false;
    }

    private void fetchItpFile() throws Exception {
        // The result is handled by onFinished, which by then sees command 100 and inflates the
        // file.
        String downloadTo = context.getFileStreamPath("itpFile.dat").getCanonicalPath();
        transfer.downloadTo(appValues.itpDownloadUrl, downloadTo);
    }

    /**
     * Cancels any transfer in progress and drops the previous transaction's data; startTransaction
     * calls this first, so starting a new transaction abandons the current one.
     */
    public void reset() {
        if (transfer != null)
            transfer.cancel();

        values = null;
        appValues = null;
    }

    @Override
    public void onDownloaded(int totalSize) {
        // 13: virus file download
        if (command == 13) {
            // Progress is forwarded only while a virus file is downloading, with the size
            // announced in an earlier reply as the total.
            listener.onProgress(appValues.requestCommandId, totalSize, appValues.downloadVirusSize);
        }
    }

    public void startTransaction(int command, ContentValues values, AppValue appValues)
            throws Exception {
        reset();

        this.values = values;
        this.appValues = appValues;

        String url = CommonMethod.getAppServerUrl();
        this.command = command;
        this.appValues.requestCommandId = command;
        NqLog.e("AVProcessor",
                "startTransaction  mAppValuesRef.downloadVirusName=" + this.appValues.downloadVirusName);
        RequestBuilder builder = new RequestBuilder(this.values, this.context, this.appValues);
        String s = builder.buildRequest(command);
        byte[] bytes = encodeRequest(s);

        // A virus file download writes the reply into a temp file rather than returning bytes;
        // foreground and background runs use separate file names so one does not overwrite the
        // other. Progress 0 is reported as soon as the post is issued.
        if (this.command == 13) {
            String tmpFile = context.getFileStreamPath("front.tmp").getCanonicalPath();
            if (background) {
                tmpFile = context.getFileStreamPath("background.tmp").getCanonicalPath();
            }

            transfer.postTo(url, bytes, tmpFile);
            listener.onProgress(command, 0, appValues.downloadVirusSize);
        } else {
            // The reply bytes of other commands come back in onFinished for parseResponse.
            transfer.post(url, bytes);
        }
    }

    @Override
    public void onFinished(int resultCode, byte[] bytes) {
        // Any nonzero transfer result maps to error 8 without looking at the bytes.
        if (resultCode != 0) {
            fail(8);
            return;
        }

        try {
            // postTo has already written the file, so only a flag is recorded in values and status
            // 10 is sent.
            if (this.command == 13) {
                values.put("AVDBUpdateSuccess", "1");
                listener.onStatus(appValues.requestCommandId, 10);
            } else if (this.command == 100) {
                // 100: itp file download
                downloadItpFile();
                listener.onStatus(appValues.requestCommandId, 10);
            } else {
                parseResponse(bytes);
            }
        } catch (Exception e) {
            // Any exception while finishing, including decrypt or XML errors, is reported as error
            // 14, which fail turns into 10 when command is 100.
            e.printStackTrace();
            fail(14);
            return;
        }
    }

    /**
     * The handler gets the same values map that the reads below use, so the order parse, flush,
     * read must be kept.
     */
    protected void parseResponse(byte[] bytes) throws Exception {
        String xml = AvProcessor.decodeResponse(bytes);
        AppValueXmlHandler handler = new AppValueXmlHandler(values, appValues);
        Xml.parse(xml, handler);
        handler.flush();

        appValues.sessionInfo = getString(values, "SessionInfo");
        appValues.responseCommandId = getInt(values, "Command");
        // IsDataIgnore is read only for reply Command 1; for other replies it keeps whatever value
        // the AppValue already held, and that value decides the branch below.
        if (appValues.responseCommandId == 1) {
            appValues.isDataIgnore = getBoolean(values, "IsDataIgnore");
            appValues.errorCode = getInt(values, "ErrorCode");
        }

        if (appValues.isDataIgnore) {
            listener.onStatus(appValues.requestCommandId, 10);
        } else {
            // The fields below are overwritten on every reply that is not ignored, with "" or 0
            // when a key is absent, while the two NextStepCmd values change only when their keys
            // are present.
            if (appValues.responseCommandId == 16) {
                appValues.notificationDesc = getString(values, "Notification");
                appValues.notificationEvent = getInt(values, "event");
            }
            appValues.purchasedVirusVersion = getString(values, "PurchasedVirusVersion");
            appValues.latestVirusVersion = getString(values, "LatestVirusVersion");
            appValues.downloadVirusName = getString(values, "lvfName");
            NqLog.e("AVProcessor", "mAppValuesRef.downloadVirusName =" + appValues.downloadVirusName);
            appValues.downloadVirusSize = getInt(values, "size");
            appValues.downloadVirusVersion = getString(values, "version");
            appValues.downloadVirusFileMD5 = getString(values, "md5");

            if (values.containsKey("NextStepCmd-YES")) {
                appValues.nextStepCmdYes = getInt(values, "NextStepCmd-YES");
            }
            if (values.containsKey("NextStepCmd-NO")) {
                appValues.nextStepCmdNo = getInt(values, "NextStepCmd-NO");
            }

            appValues.nextStepCmdYesTryTimes = getInt(values, "times");

            // In a Chinese locale, an itpUrl in the reply turns this transaction into a second
            // download. command becomes 100 before the fetch starts, so the final status comes
            // from onFinished or fail instead of notifyDone.
            if (DeviceUtils.isChineseLocale() && values.containsKey("itpUrl")) {
                appValues.itpDownloadUrl = getString(values, "itpUrl");
                command = 100;
                fetchItpFile();
            } else {
                notifyDone();
            }
        }
    }

    protected void notifyDone() {
        listener.onStatus(appValues.requestCommandId, 10);
    }

    @Override
    public void onProgress(int newSize) {
    }

    protected void fail(int errcode) {
        // Cancels the shared transfer before reporting, so no further callbacks from it are
        // expected.
        transfer.cancel();

        // a failed itp download is still reported as success
        if (command == 100) {
            listener.onStatus(appValues.requestCommandId, 10);
        } else {
            listener.onStatus(appValues.requestCommandId, errcode);
        }
    }
}
