/*
 * Applies a downloaded update described by SpamSms on its own thread, in two independent steps.
 * When a black/white-list version and file path are both set, the file is decrypted, parsed into
 * entries and written through BlackWhiteDao. When a spam-SMS version and path are set, the native
 * SMSFilter rebuilds its database from that file. After each step the source file is deleted and
 * the new version is stored in SpamSettings. Every non-null callback in listeners is then told the
 * run finished, even after an exception.
 */
package com.jallaren.antispam.update;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jallaren.SMSFilter;
import com.jallaren.antispam.database2.BlackWhiteDao;
import com.jallaren.antispam.model.BlackWhiteList;
import com.jallaren.antispam.model.SpamSms;
import com.jallaren.antispam.prefs.SpamSettings;
import com.jallaren.cc.NqCrypto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * ResourceUpdateThread -广告资源更新线程
 */
public class ResourceUpdateThread extends Thread {
    private Context context;
    private SpamSms spamSms;
    private SpamSettings blackWhiteStore;

    /**
     * Read only in the finally block of run; each non-null entry gets onUpdateFinished once per
     * run, on this worker thread.
     */
    private List<UpdateCallback> listeners;

    /**
     * Passed through unchanged to each callback as isForceUpdate.
     */
    private boolean forceUpdate = false;

    public ResourceUpdateThread(Context context, SpamSms spamSms, boolean forceUpdate) {
        this.context = context;
        this.spamSms = spamSms;
        this.forceUpdate = forceUpdate;
        listeners = new ArrayList<>();
        blackWhiteStore = new SpamSettings(this.context);
    }

    /**
     * updateBlackWhiteList
     * @param filePath filePath
     */
    private void updateBlackWhiteList(String filePath) {
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        byte[] readBytes = null;
        try {
            fis = new FileInputStream(new File(filePath));
            baos = new ByteArrayOutputStream();
            int by;
            try {
                // Copies the file one byte at a time into memory; a read error closes the stream
                // and returns with no database change.
                while ((by = fis.read()) != -1) {
                    baos.write((byte) by);
                }
                fis.close();
            } catch (IOException e) {
                try {
                    fis.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                return;
            }
            byte[] cryptBytes = baos.toByteArray();
            // The whole encrypted file is decrypted and uncompressed in one call, and the result
            // is decoded below as UTF-8 text for PubListParser.
            readBytes = NqCrypto.NqDecryptAndUncompress(cryptBytes);
        } catch (FileNotFoundException e) {
            // A missing file returns before any database change.
            return;
        }

        String whiteListText = null;
        try {
            whiteListText = new String(readBytes, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return;
        }

        ArrayList<BlackWhiteList> lists = PubListParser.parse(whiteListText);

        // A null or empty parse result leaves the database untouched, and no DAO is opened.
        if (lists != null && lists.size() > 0) {
            BlackWhiteDao dao = new BlackWhiteDao(context);

            for (int i = 0; i < lists.size(); i++) {
                BlackWhiteList entry = lists.get(i);
                // 1 - 1 evaluates to 0: the entry replaces any stored entry with the same address,
                // because the delete runs before the insert.
                if (entry.getOperateType() == 1 - 1) {
                    // Each entry has its own try, so a failing database call is printed and the
                    // loop moves on to the next entry.
                    try {
                        dao.deleteByAddress(entry.getAddress());
                        dao.insertEntry(entry);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (entry.getOperateType() == 1 - 0) {
                    try {
                        dao.deleteByAddress(entry.getAddress());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            dao.close();
        }
    }

    @Override
    public void run() {

        // Both steps share one try, so an exception in the list step skips the spam-SMS step.
        try {
            // 广告黑白名单更新
            String filepath = spamSms.getBlackWhiteFilePath();
            if (!TextUtils.isEmpty(spamSms.getBlackWhiteVersion()) &&
                    !TextUtils.isEmpty(filepath)) {
                // updateBlackWhiteList returns no outcome, so the file is deleted and the version
                // is stored however that method ended.
                updateBlackWhiteList(filepath);
                File file = new File(filepath);
                file.delete();
                blackWhiteStore.setBlackWhiteListVersion(spamSms.getBlackWhiteVersion());
            }

            // 短信黑库
            filepath = spamSms.getSpamSmsDBFilepath();
            if (!TextUtils.isEmpty(spamSms.getSpamSmsVersion())
                    && !TextUtils.isEmpty(filepath)) {     //更新广告库
                // SMSFilter.updateFromFile takes both paths, the data file and its directory, in
                // the byte form produced by toNullTerminatedAscii.
                byte[] brsDataFile = SMSFilter.toNullTerminatedAscii(spamSms.getSpamSmsDBFilepath());
                byte[] brsDirPath = SMSFilter.toNullTerminatedAscii(spamSms.getSpamSmsDirPath());
                int updateFromFileResult = SMSFilter.updateFromFile(brsDataFile, brsDirPath);
                // The native result is only logged; the file is still deleted and the trash-SMS
                // version stored whatever it returns.
                Log.e("ResourceUpdateThread", "update trash Sms db reuslt is :" + updateFromFileResult);
                File file = new File(filepath);
                file.delete();
                blackWhiteStore.setTrashSmsVersion(spamSms.getSpamSmsVersion());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after an exception, and ret is always 0 here.
            for (UpdateCallback cb : listeners) {
                if (cb != null) {
                    cb.onUpdateFinished(0, spamSms, forceUpdate);
                }
            }
        }
    }

    /**
     * UpdateCallback - 更新回调接口
     */
    public interface UpdateCallback {
        /**
         * onUpdateFinished
         * @param ret        ret
         * @param smsVersion smsVersion
         * @param isForceUpdate isForceUpdate
         */
        void onUpdateFinished(int ret, SpamSms smsVersion, boolean isForceUpdate);
    }
}
