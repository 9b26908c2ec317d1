package com.talletia.heartyservice.privacy;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Threads;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;
import com.talletia.heartyservice.msim.SimManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.PrivateKey;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class PrivacyHelper {
    private static HeartyServiceApp heartyServiceApp = HeartyServiceApp.getDefault();
    
    /**
     * Candidate column names passed to getDBColumnIndex to read the card index of a message.
     */
    protected static final String[] SMS_MODE_NAME ={ "sim_id", "sub_id", "phone_id" };
    /**
     * Keyed by ac + body. An entry is added after this code resends a message, and it is removed
     * when the matching sent row shows up in a later incremental pass, so that row is deleted
     * instead of stored a second time.
     */
    protected static final Map<String, Object> sSendSmsMap = new HashMap<String, Object>();
    
    /**
     * Removes only the plain files directly inside path. Subdirectories and the directory itself
     * stay. Returns true whenever the directory exists and is readable, even if some deletes fail.
     */
    public static boolean deleteSingleDir(String path) {
        boolean flag = false;
        File dir = new File(path);
        if (dir.exists() && dir.isDirectory() && dir.canRead()) {
            String[] tempList = dir.list();
            if (tempList != null && tempList.length > 0) {
                int len = tempList.length;
                for (int i = 0; i < len; i++) {
                    // delete file firstly
                    String curFileName = tempList[i];
                    File temp = new File(dir.getAbsolutePath() + "/" + curFileName);
                    if (temp.isFile()) {
                        PrivacyHelper.deleteFile(temp);
                    }
                }
            }
            flag = true;
        }
        return flag;
    }
    
    /**
     * 使用NIO通道复制文件
     * 
     * @param tag
     * @param sourceFile
     *            :源文件
     * @param destFile
     *            :目标文件(加密的媒体文件)
     */
    public static boolean nioBufferCopy(int tag, File sourceFile, File destFile, UpdateProgressBar cb) {
        // 文件通道
        FileChannel in = null;
        FileChannel out = null;
        
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            // Missing parent directories are created before the destination file.
            if (!destFile.exists()) {
                if (!destFile.getParentFile().exists()) {
                    boolean mkRs = destFile.getParentFile().mkdirs();
                    Log.d("PrivacyCommTag", "mkdirs relust=" + mkRs);
                }
                boolean nf = destFile.createNewFile();
                Log.d("PrivacyCommTag", "createNewFile relust=" + nf);
            }
            inStream = new FileInputStream(sourceFile);
            outStream = new FileOutputStream(destFile);
            // 获取通道
            in = inStream.getChannel();
            out = outStream.getChannel();
            
            // 获取容器
            ByteBuffer buffer = ByteBuffer.allocate(4096);
            // The length check runs after destFile has been opened for writing, so an empty source
            // leaves an empty destination and returns false.
            long sourceLength = sourceFile.length();
            if (sourceLength <= 0) {
                Log.e("PrivacyCommTag", "source file length is empty! sourceLength=" + sourceLength);
                return false;
            }
            int curSize = 0;
            double tmpPercent;
            int readSize;
            while ((readSize = in.read(buffer)) != -1) {
                buffer.flip();
                // 输出通道,将容器内容写入
                out.write(buffer);
                // 清空容器
                buffer.clear();
                curSize += readSize;
                if (null != cb) {
                    // The copy fills only the first half of the progress range. For example, 2048
                    // of 4096 bytes reports 25.00%, and a finished copy reports 50.00%.
                    tmpPercent = (double)curSize / (double)sourceLength;
                    cb.updatePDMsg(tag, String.format("%.2f%%", tmpPercent * 50), sourceFile.getName());
                }
            }
        } catch (IOException e1) {
            // Running out of storage is detected from the exception text, and the user is then
            // told the card is full.
            if (e1.toString().contains("ENOSPC")) {// the request size is not
                                                   // enough
                PrivacyFacade.showSDSpaceNotEnough();
            }
            Log.w("PrivacyCommTag", "nioBufferCopy e1=", e1);
            return false;
        } finally {
            try {
                // 關閉容器
                if (inStream != null) {
                    inStream.close();
                }
                if (in != null) {
                    in.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e2) {
                Log.w("PrivacyCommTag", "nioBufferCopy e2=" + e2.getMessage());
            }
        }
        return true;
    }
    
    /**
     * 退出广播
     */
    public static void sendExitPrivacySpaceBroadcast() {
        // Only receivers holding this permission get the broadcast.
        Intent exitIntent = new Intent("PRIVACY.EXIT_PRICACYSPACE_BROADCAST");
        heartyServiceApp.sendBroadcast(exitIntent, "android.permission.ZTE_HEARTYSERVICE_MANAGEMENT");
    }
    
    /**
     * 退出IMAGE VIDEO广播
     */
    public static void sendExitPrivacyImageVideoFileBroadcast() {
        Intent exitIntent = new Intent("PRIVACY.EXIT_PRICACYIMAGEVIDEOFILE_BROADCAST");
        heartyServiceApp.sendBroadcast(exitIntent, "android.permission.ZTE_HEARTYSERVICE_MANAGEMENT");
    }
    
    /**
     * 芯片错误退出广播
     */
    public static void sendExitPrivacySpaceChipErrBroadcast() {
        Intent exitIntent = new Intent("PRIVACY.EXIT_PRICACSPACEY_CHIP_ERROR_BROADCAST");
        heartyServiceApp.sendBroadcast(exitIntent, "android.permission.ZTE_HEARTYSERVICE_MANAGEMENT");
    }
    
    /**
     * 用新密码重新保存当前私钥
     * 
     * @param newPassword
     * @return true : 修改成功 false : 修改失败
     */
    
    public static boolean changePassword(String newPassword, int newPasswordType) {
        // The current private key is re-encrypted with the new password. In-memory state changes
        // only after the database save succeeds, and the disguise password is reset only when the
        // password type changes.
        boolean flag = true;
        PrivateKey privateKey = PrivacyFacade.getPrivateKey();
        String privateStr = writeKey2Str(privateKey, newPassword);
        String sign = calcSign(newPassword);
        if (privateStr != null
                && PrivacyFacade.getPrivacySQLiteOpenHelper().savePrivateKey(privateStr, sign, newPasswordType)) {
            PrivacyFacade.setPrivateKey(privateKey);
            PrivacyFacade.getPrivacySQLiteOpenHelper().setRSAKeyPairExist(true);
            PrivacyFacade.setOldPassword(newPassword);
            
            Log.d("PrivacyCommTag", "SIMPLE_TEXT ----> changePassword--Old---" + PrivacyFacade.getOldPasswordType()
                    + "  curr--:" + newPasswordType);
            if (PrivacyFacade.getOldPasswordType() != newPasswordType) {
                PrivacyFacade.setOldPasswordType(newPasswordType);
                PrivacyFacade.resetDisguisePassword();
            }
        } else {
            flag = false;
        }
        return flag;
    }
    
    public static boolean moveSms2PrivatySpace(final HashSet acHashSet, final boolean scanAll,
            final int lastHandledSmsId, final MoveTaskUpdateCB updateCB) {
        boolean ret = true;
        Log.d("PrivacyCommTag", "moveSms2PrivatySpace lastHandledSmsId=" + lastHandledSmsId);
        if (StringUtils.hasChildren(acHashSet)) {
            for (Object acSet : acHashSet) {
                Log.d("PrivacyCommTag", "acSet=" + acSet.toString());
            }
            StringBuilder sb = new StringBuilder();
            // An incremental pass reads only rows above the last handled id. A full scan uses an
            // empty selection.
            if (!scanAll) {
                sb.append(" _id>").append(lastHandledSmsId);
            }
            ret = doMoveSms(acHashSet, scanAll, lastHandledSmsId, updateCB, true, sb.toString());
        }
        return ret;
    }
    
    private static boolean doMoveSms(HashSet acHashSet, boolean scanAll, int lastHandledSmsId,
            MoveTaskUpdateCB updateCB, boolean isConvert2AC, String selection) {
        Cursor cur = null;
        boolean ret = true;
        try {
            // Ascending date order keeps the first row of a group send ahead of its later rows.
            cur = querySms4Cursor(null, selection, null, "date asc");
        } catch (Exception e) {
            Log.e("PrivacyCommTag", "moveSms2PrivatySpace provider error=", e);
        }
        if (cur != null) {
            int max = cur.getCount();
            if (max > 0) {
                LogUtil.d("PrivacyCommTag", "doMoveSms max=" + max);
                int n = 0;
                int num_of_deal = 0;
                // Only a full scan shows progress. updateCB is used only when scanAll is true.
                if (scanAll) {
                    // show progressdialog when first scan unhandled sms.
                    updateCB.showPD(max, R.string.moving_sms);
                }
                int isExist = PrivacyFacade.getSmsServiceDateState();
                int newLastId = lastHandledSmsId;
                Map<Integer, Long> threadIdMap = new HashMap<Integer, Long>();
                // 群发短信在threads表对应的recipient_ids中间会用空格连接
                Uri uri = Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();
                while (cur.moveToNext()) {
                    int threadId = cur.getInt(cur.getColumnIndex(Sms.THREAD_ID));
                    long date = cur.getLong(cur.getColumnIndex(Sms.DATE));
                    int _id = cur.getInt(cur.getColumnIndex(Sms._ID));
                    LogUtil.d("PrivacyCommTag", "threadId=" + threadId + " date=" + date);
                    // Skips a row whose thread is already recorded as a group send and whose date
                    // appears among the recorded dates, so only the first row seen of such a send
                    // is looked at.
                    if (threadIdMap.containsKey(threadId) && threadIdMap.containsValue(date)) {
                        LogUtil.d("PrivacyCommTag", "qunfa threadMap...");
                        newLastId = _id;
                        continue;
                    }
                    
                    Cursor theadIdCur = HeartyServiceApp.getDefault().getContentResolver()
                            .query(uri, new String[] { Threads.RECIPIENT_IDS }, Threads._ID + "=?", new String[] {String.valueOf(threadId)}, null);
                    if (theadIdCur != null && theadIdCur.getCount() > 0) {
                        theadIdCur.moveToFirst();
                        String recipientIds = theadIdCur.getString(0);
                        LogUtil.d("PrivacyCommTag", "qunfa recipientIds=" + recipientIds + " threadId=" + threadId);
                        // A space in recipient_ids marks a group send. The thread and date are
                        // recorded, and the row is passed over without being moved.
                        if (StringUtils.hasText(recipientIds) && recipientIds.contains(" ")) {
                            threadIdMap.put(threadId, date);
                            newLastId = _id;
                            theadIdCur.close();
                            continue;
                        }
                    }
                    
                    if (null != theadIdCur) {
                        theadIdCur.close();
                    }
                    long service_date = 0;
                    // The service_date state is cached across calls. 0 means the column is present
                    // and 1 means it is missing. Any other value probes once, saves the result to
                    // the field and the preferences, and the remaining rows use it.
                    if (isExist == 0) {
                        try {
                            service_date = cur.getLong(cur.getColumnIndexOrThrow("service_date"));
                        } catch (Exception e) {
                            Log.e("PrivacyCommTag", "moveSms2PrivatySpace ex=" + e.getMessage());
                        }
                    } else if (isExist == 1) {
                        // service_date column is known to be missing
                    } else {
                        // probe once whether the service_date column exists: 0 = present, 1 = missing
                        int state = -1;
                        try {
                            service_date = cur.getLong(cur.getColumnIndexOrThrow("service_date"));
                            state = 0;
                        } catch (Exception e) {
                            Log.e("PrivacyCommTag", "e =" + e);
                            state = 1;
                        } finally {
                            Log.e("PrivacyCommTag", "finally state_sms_service_date =" + state);
                            PrivacyFacade.setSmsServiceDateState(state);
                            SharedPreferences mPrivacySp = SettingUtils
                                    .getSettingSharedPreferences(HeartyServiceApp.getDefault());
                            mPrivacySp.edit().putInt("privacy_state_sms_service_date", state).commit();
                        }
                        isExist = state;
                    }
                    
                    // Each ignore entry is used once. A matching date skips one row, and the entry
                    // is removed so later rows with that date are handled normally.
                    if (PrivacyModel.IGNORE_SMS_MAP.contains((Long)date)) {
                        PrivacyModel.IGNORE_SMS_MAP.remove((Long)date);
                        if (scanAll) {
                            n++;
                            updateCB.updatePD(n);
                        }
                        newLastId = _id;
                        Log.d("PrivacyCommTag", "IGNORE_SMS_MAP continue.......");
                        continue;
                    }
                    String address = cur.getString(cur.getColumnIndex(Sms.ADDRESS));
                    // With no address on the row, the thread's recipient is looked up instead. If
                    // that also gives nothing, the row is skipped.
                    if (address == null) {
                        String selection2 = "_id in (select recipient_ids from threads where _id in (select thread_id from sms where _id="
                                + _id + "))";
                        Log.d("PrivacyCommTag", "selection2=" + selection2);
                        Cursor cur2 = HeartyServiceApp.getDefault().getContentResolver()
                                .query(Uri.parse("content://sms/threadID/chenlu"), new String[] { "address" },
                                        selection2, null, null);
                        if (cur2 != null) {
                            if (cur2.getCount() > 0) {
                                cur2.moveToFirst();
                                address = cur2.getString(cur2.getColumnIndex("address"));
                            }
                            cur2.close();
                        }
                        if (address == null) {
                            if (scanAll) {
                                n++;
                                updateCB.updatePD(n);
                            }
                            newLastId = _id;
                            continue;
                        }
                    }
                    String ac;
                    // The normalisation has to match how acHashSet was built. The contact path
                    // converts with convertNumberToAC, and the phone path uses getFormatNumber.
                    if (isConvert2AC) {
                        ac = convertNumberToAC(address);
                    } else {
                        ac = getFormatNumber(address);
                    }
                    if (!acHashSet.contains(ac)) {
                        if (scanAll) {
                            n++;
                            updateCB.updatePD(n);
                        }
                        newLastId = _id;
                        continue;
                    }
                    // A true result lets the row be moved. False stops the whole scan with ret
                    // false, and the ids passed so far are still saved below.
                    if (PrivacyFacade.checkIsDataSpaceNotEnoughAndShowToast()) {
                        boolean handleSent = false;
                        int read = cur.getInt(cur.getColumnIndex(Sms.READ));
                        int type = cur.getInt(cur.getColumnIndex(Sms.TYPE));
                        int insertType = Sms.MESSAGE_TYPE_SENT;
                        // Drafts are left in place, and newLastId is not moved to this row.
                        if (type == Sms.MESSAGE_TYPE_DRAFT) {
                            Log.d("PrivacyCommTag", "type = " + type + " do nothing");
                            continue;
                        } else if (type == Sms.MESSAGE_TYPE_INBOX || type == 7 || type == 8) {
                            insertType = type;
                        } else if (type == 6 && !scanAll) {
                            handleSent = true;
                        }
                        
                        String subject = cur.getString(cur.getColumnIndex(Sms.SUBJECT));
                        String body = cur.getString(cur.getColumnIndex(Sms.BODY));
                        int sub_id = -1;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (SimManager.getInstance().isMultiSim()) {
                                try {
                                    sub_id = cur.getInt(getDBColumnIndex(cur, SMS_MODE_NAME));
                                } catch (Exception e) {
                                    Log.e("PrivacyCommTag", "get mode id failed", e);
                                }
                            }
                        } else {
                            if (StandardInterfaceUtils.isMsim()) {
                                try {
                                    sub_id = cur.getInt(getDBColumnIndex(cur, SMS_MODE_NAME));
                                } catch (Exception e) {
                                    Log.e("PrivacyCommTag", "get mode id failed", e);
                                }
                            }
                        }
                        
                        // 第二卡 不加密短信
                        if (XmlParseUtils.isNotEncrySmsCallogOfCard2() && sub_id == 1) {
                            Log.d("PrivacyCommTag", "isNotEncrySmsCallogOfCard2 continue.......");
                            continue;
                        }
                        
                        Log.d("PrivacyCommTag", "handleSent ==" + handleSent);
                        if (handleSent) {
                            Log.d("PrivacyCommTag", "hs send msg for user");
                            if (sendSms(address, body, date, service_date, sub_id)) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    sSendSmsMap.put(ac + body, ac + body);
                                }
                                int result = HeartyServiceApp.getDefault().getContentResolver()
                                        .delete(Uri.parse("content://sms/" + _id), null, null);
                                Log.d("PrivacyCommTag", "delete1 result=" + result);
                            }
                        } else {
                            // -1 means the card could not be read; it is stored as card 0.
                            if (sub_id == -1) {
                                sub_id = 0;
                            }
                            boolean isRepeated = false;
                            // In an incremental pass, a sent or type 5 row that matches a pending
                            // resend is only deleted from the provider; it is not inserted again.
                            if (!scanAll && (type == Sms.MESSAGE_TYPE_SENT || type == 5)) {
                                if (sSendSmsMap.remove(ac + body) != null) {
                                    int result = HeartyServiceApp.getDefault().getContentResolver()
                                            .delete(Uri.parse("content://sms/" + _id), null, null);
                                    Log.d("PrivacyCommTag", "delete2 result=" + result);
                                    isRepeated = true;
                                }
                            }
                            boolean isInsert = false;
                            if (!isRepeated) {
                                isInsert = PrivacyFacade.getPrivacySQLiteOpenHelper().insertSms(address, date, service_date, read,
                                        insertType, subject, body, sub_id);
                            }
                            if (isInsert) {
                                int result = HeartyServiceApp.getDefault().getContentResolver()
                                        .delete(Uri.parse("content://sms/" + _id), null, null);
                                Log.d("PrivacyCommTag", "delete3 result=" + result);
                                // newLastId moves to this row only when the provider delete
                                // removed nothing, so the same row is not picked up again.
                                if (result <= 0) {
                                    newLastId = _id;
                                }
                            }
                        }
                        // In an incremental pass, incoming types are announced and the privacy
                        // notification is refreshed, whether or not the insert succeeded.
                        if (!scanAll
                                && (type == Sms.MESSAGE_TYPE_INBOX || type == 7 || type == 8)) {
                            Intent intent = new Intent("PRIVACY.INBOX_SMS_INTERCEPT");
                            intent.putExtra("ac", ac);
                            intent.putExtra("date", date);
                            heartyServiceApp.sendBroadcast(intent, "android.permission.ZTE_HEARTYSERVICE_MANAGEMENT");
                            PrivacyHelper.refreshPrivacyNotification();
                            Log.d("PrivacyCommTag", "ACTION_REFRESH_NOTIFICATION  EXTRA_NOTIFICATION_FROM_PRIVACY Msg add 2");
                        }
                        if (scanAll) {
                            n++;
                            updateCB.updatePD(n);
                            num_of_deal++;
                            updateCB.updatePDMsg(num_of_deal, R.string.moving_sms);
                        }
                    } else {
                        Log.d("PrivacyCommTag", "checkIsDataSpaceNotEnoughAndShowToast break.......");
                        ret = false;
                        break;
                    }
                }
                // The stored id is only raised, never lowered.
                if (newLastId > lastHandledSmsId) {
                    PrivacyFacade.getPrivacySQLiteOpenHelper().setMaxHandledSmsId(newLastId);
                }
            } else {
                // When there are no rows, the stored maximum is refreshed instead, but only when
                // the caller passed a non-negative id.
                if (lastHandledSmsId >= 0) {
                    PrivacyHelper.updateMaxHandledSmsId();
                }
            }
            cur.close();
        } else {
            if (lastHandledSmsId >= 0) {
                PrivacyHelper.updateMaxHandledSmsId();
            }
        }
        // Incremental passes always notify the UI. A full scan notifies only when it stops early,
        // and dismisses the dialog only when the process type is 2.
        if (scanAll && !ret) {
            notifyUiSmsChanged();
            if (2 == HeartyServiceApp.getProcessType()) {
                updateCB.dissmissPD();
                // ProgressDialog finish status dismiss
            }
        } else if (!scanAll) {
            notifyUiSmsChanged();
        }
        return ret;
    }
    
    /**
     * Moves the sms whose address matches one of the given phone numbers into the privacy space.
     */
    public static boolean moveSms2PrivatySpaceByPhone(final HashSet acHashSet, final boolean scanAll,
            final int lastHandledSmsId, final MoveTaskUpdateCB updateCB) {
        Log.d("PrivacyCommTag", "moveSms2PrivatySpaceByPhone lastHandledSmsId=" + lastHandledSmsId);
        boolean ret = true;
        if (StringUtils.hasChildren(acHashSet)) {
            StringBuilder sb = new StringBuilder();
            if (!scanAll) {
                sb.append(" _id>").append(lastHandledSmsId);
            }
            // The set is also applied to the selection through the address column. Rows are still
            // checked against it after getFormatNumber.
            handleQueryConditionByPhone(acHashSet, sb, "address");
            ret = doMoveSms(acHashSet, scanAll, lastHandledSmsId, updateCB, false, sb.toString());
        }
        return ret;
    }
}
