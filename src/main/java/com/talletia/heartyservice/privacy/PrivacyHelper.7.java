package com.talletia.heartyservice.privacy;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;
import com.talletia.heartyservice.common.utils.AnimationUtils;
import com.talletia.heartyservice.common.utils.DesUtils;
import com.talletia.heartyservice.common.utils.FileTypeUtils;
import com.talletia.heartyservice.common.utils.HSFileUtils;
import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.TimeUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;
import com.talletia.heartyservice.msim.SimManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Adler32;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PrivacyHelper {

    private static HeartyServiceApp heartyServiceApp = HeartyServiceApp.getDefault();

    /**
     * AES加密初始换向量
     * 算法：AES/CBC/PKCS5Padding
     */
    protected static final byte IV[] = {19, 2, 55, 4, 5, 1, 106, 8, 26, 127, 53, 43, 10, 2, 119, 24};

    public static void callNumber(Context mcontext, String phoneNum) {
        if (null != phoneNum && phoneNum.length() > 0) {
            String myUri = "tel:" + phoneNum;
            Intent myIntent = new Intent(Intent.ACTION_CALL, Uri.parse(myUri));
            PrivacyFacade.setOutIntent(myIntent);
            mcontext.startActivity(myIntent);
        }
    }

    public static void callNum(Context mContext, String callNumber) {
        if (!TextUtils.isEmpty(callNumber)) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callNumber));
            StandardInterfaceUtils.startActivitySafe(mContext, intent);
        }
    }

    /**
     * 把指定字符串转换为AC
     *
     * @param text 字符串
     * @return 字符串的AC
     */
    public static String convertNumberToAC(String text) {
        String AC = null;
        String textStr = getNumberFormat(text);
        if (StringUtils.hasText(textStr)) {

            CRC32 crc32 = new CRC32();
            Adler32 adler32 = new Adler32();
            byte[] bufferTxt = textStr.getBytes();
            crc32.update(bufferTxt);
            adler32.update(bufferTxt);
            AC = String.valueOf(crc32.getValue()) + String.valueOf(adler32.getValue());
        }
        return AC;
    }

    public static String getNumberFormat(String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        String nuberStr = number.replace("-", "").replace(" ", "");
        if (nuberStr.length() > 7) {
            nuberStr = nuberStr.substring(nuberStr.length() - 7, nuberStr.length());
        }
        return nuberStr;
    }

    public static String getFormatNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        String nuberStr = number.replace("-", "").replace(" ", "");
        if (nuberStr.length() > 11) {
            nuberStr = nuberStr.substring(nuberStr.length() - 11, nuberStr.length());
        }
        return nuberStr;
    }

    public static long getContactIdByNumber(String number) {

        if (!TextUtils.isEmpty(number) && StandardInterfaceUtils.isNumberValid(number)
                && StandardInterfaceUtils.isSecuritySqlPara(number)) {

            Cursor cursor = null;
            try {
                cursor = heartyServiceApp.getContentResolver()
                        .query(Uri.parse("content://com.android.contacts/phone_lookup/" + number),
                                new String[] { "_id" }, null, null, null);
                if (null != cursor && cursor.moveToFirst()) {
                    long contctId = cursor.getLong(cursor.getColumnIndex("_id"));
                    return contctId;
                }
            } catch (Exception e) {
                Log.w("PrivacyCommTag", "getContactIdByNumber Exception", e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return -1;
    }

    /**
     * 创建分享文件<br>
     *     创建的文件名称为：FILEID_share.FILEEXT
     * @param fileItem 已加密的隐私文件
     * @return 创建成功的文件，创建失败的文件为NULL
     * @throws FileNotFoundException 没有找到文件时抛此异常
     */
    public static File createShareFile(EncryImageVideoItem fileItem) throws FileNotFoundException {
        File shareFile = null;
        if (null != fileItem.originalBitmap) {
            String encryptDirPath = SDUtils.getPDPath(fileItem.op, fileItem.version);
            if (null != encryptDirPath) {
                shareFile = new File(encryptDirPath,
                        fileItem.nn + "_share" + HSFileUtils.getFileExtension(fileItem.name));
                boolean result = HSFileUtils.bitmap2File(shareFile, fileItem.originalBitmap);
                Log.d("PrivacyCommTag", "create file " + shareFile.getAbsolutePath() + " result=" + result);
                if (!result) {
                    shareFile = null;
                }
            } else {
                throw new FileNotFoundException("PDPath = null");
            }
        }
        return shareFile;
    }

    // 从sharedpreferences中读取
    public static String getQuestion1() {
        return HeartyServiceApp.getDefault().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("QUESTION1", "");
    }

    /**
     * 保存最新的密码提示问题
     * @param newQusestion 须保存的密码问题
     * @param useQuestion 当前正在用的密码问题
     */
    public static void setNewQuestion(String newQusestion, String useQuestion) {
        SharedPreferences preferences = HeartyServiceApp.getDefault().getSharedPreferences("settings", Context.MODE_PRIVATE);
        String tmpQuestion1 = preferences.getString("QUESTION1", "");
        if (StringUtils.hasText(useQuestion) && useQuestion.equals(tmpQuestion1)) {
            preferences.edit().putString("QUESTION2", newQusestion).commit();
        } else {
            preferences.edit().putString("QUESTION1", newQusestion).commit();
        }
    }

    public static String getQuestion2() {
        return HeartyServiceApp.getDefault().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("QUESTION2", "");
    }

    /**
     * 检测并恢复隐私空间旧版文件
     *
     * @return 恢复的文件总数
     */
    public static int checkAndRecoveryOldFiles() {
        Log.d("PrivacyCommTag", "checkAndRecoveryOldFiles.....");
        String rootPath = SDUtils.getJustInternalSDPath() + "/.privacy";
        String v3 = SDUtils.getJustInternalSDPath() + "/.privacy/v3";
        int count = 0;
        Log.d("PrivacyCommTag", "internal sd has files");
        count += recoveryFiles(rootPath, SDUtils.getJustInternalSDPath(), 0);
        count += recoveryFiles(v3, SDUtils.getJustInternalSDPath(), 1);

        // 若有外置sdcard
        if (null != SDUtils.getExternalSD()) {
            Log.d("PrivacyCommTag", "outer sd has files");
            rootPath = SDUtils.getJustExternalSDPath() + "/.privacy";
            v3 = SDUtils.getJustExternalSDPath() + "/.privacy/v3";
            count += recoveryFiles(rootPath, SDUtils.getJustExternalSDPath(), 0);
            count += recoveryFiles(v3, SDUtils.getJustExternalSDPath(), 1);
        }
        return count;
    }

    /**
     * 恢复旧版文件，把旧版本的文件加入到数据库中
     *
     * @param sdPath 隐私空间文件所在目录
     * @param strSDPath 内置或外置sd卡的根目录
     * @param encryStrategy 0标志版本2的加密，1表示版本3的加密
     * @return 恢复的文件总数
     */
    private static int recoveryFiles(String sdPath, String strSDPath, int encryStrategy) {
        int count = 0;
        File filePrivacy = new File(sdPath);
        if (filePrivacy.exists() && filePrivacy.isDirectory()) {
            int version = 2;
            if (encryStrategy == 0) {
                version = 2;
            } else if (encryStrategy == 1) {
                version = 3;
            }
            PrivacySQLiteOpenHelper sqLiteOpenHelper = PrivacyFacade.getPrivacySQLiteOpenHelper();
            File[] files = filePrivacy.listFiles();
            if (StringUtils.hasChildren(files)) {
                for (File f : files) {
                    Log.d("PrivacyCommTag", "begin recover file=" + f.getName());
                    if (!f.isDirectory()) {
                        if (!f.getName().endsWith("_tb")) {
                            if (sqLiteOpenHelper.isFileExist(DesUtils.encrypt(f.getName()))) {
                                Log.d("PrivacyCommTag", "recover file was filtered!");
                                // 若密文已经存在，则跳过
                                continue;
                            }
                            String type =
                                    FileTypeUtils.getFileType(f.getAbsolutePath(), encryStrategy);
                            if (StringUtils.hasText(type)) {
                                String dateStampString = TimeUtils
                                        .getDateForString(System.currentTimeMillis(), "yyyyMMddHHmmss");
                                String encryFileName =
                                        "recovery_file" + dateStampString + "_" + count + "." + type;
                                String thumb = "1";
                                if (hasThumbnailFile(files, f)) {
                                    thumb = "2";
                                }
                                boolean result = sqLiteOpenHelper.insertRecord(encryFileName,
                                        strSDPath
                                                + "/privacyPublic/" + encryFileName, f.getName(),
                                        f.lastModified(), 0L, thumb,
                                        PrivacyHelper.getFileTypeByExtName(type), version, 0);
                                if (result) {
                                    count += 1; // 计数恢复的文件数
                                }
                                Log.d("PrivacyCommTag", "recover file=" + f.getName() + " result="
                                        + result + " to \n" + encryFileName + "\n path=" + strSDPath
                                        + "/privacyPublic/"
                                        + encryFileName);
                            }
                        }
                    }
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        Log.e("PrivacyCommTag", "recoveryFiles InterruptedException=" + e.getMessage());
                    }
                }
            }
        }
        return count;
    }

    private static boolean hasThumbnailFile(File[] files, File f) {
        boolean exists = false;
        String thumbName = f.getName() + "_tb";
        if (StringUtils.hasChildren(files)) {
            for (File l : files) {
                if (thumbName.equalsIgnoreCase(l.getName())) {
                    exists = true;
                    break;
                }
            }
        }
        return exists;
    }

    public static int getFileTypeByExtName(String type) {
        if ("jpg".equals(type) || "png".equals(type) || "bmp".equals(type)) {
            return 3;
        } else if ("3gp".equals(type) || "avi".equals(type) || "mp4".equals(type)) {
            return 6;
        } else if ("rmvb".equals(type) || "mkv".equals(type) || "vob".equals(type)) {
            return 6;
        } else if ("mov".equals(type)) {
            return 6;
        }
        return 7;
    }

    public static boolean sendSms(String address, String body, long sentTime, long serviceCenterTimeMillis, int subscription) {

        long sent = 0;
        if (sentTime == -1) {
            sent = System.currentTimeMillis();
        } else {
            sent = sentTime;
        }
        int slotid = subscription;
        SimManager simManager = SimManager.getInstance();
        if (simManager.isMultiSim()) {
            try {
                if (subscription != -1) {
                    slotid = (Integer) LoadMethodEx.invokeStaticMethod("android.provider.Telephony$SIMInfo",
                            "getSlotById", new Object[] { HeartyServiceApp.getDefault(), subscription });
                }
            } catch (Exception e) {
                Log.e("PrivacyCommTag", "sendSms e=" + e.getMessage());
            }
            if (slotid > 1 || slotid < -1) {
                slotid = -1;
            }
        } else {
            slotid = -1;
        }
        Intent completeIntent = new Intent("PRIVACY.SENT_SMS_ACTION",
                Uri.parse("com.talletia.heartyservice.privacy/" + sent), heartyServiceApp,
                BroadcastDispatcher.class);
        Bundle bundle = new Bundle();
        bundle.putString("number", address);
        bundle.putString("message", body);
        bundle.putLong("date", sent);
        completeIntent.putExtra("info", bundle);
        PendingIntent sentPI = PendingIntent.getBroadcast(heartyServiceApp, 0, completeIntent, 0);

        Intent completeIntent2 = new Intent("PRIVACY.DELIVERED_SMS_ACTION",  // 投递状态由异步回调, 相当于dispatch
                Uri.parse("com.talletia.heartyservice.privacy/" + sent), heartyServiceApp,
                BroadcastDispatcher.class);
        Bundle b = new Bundle();
        b.putString("number", address);
        b.putString("message", body);
        b.putLong("date", sent);
        completeIntent2.putExtra("info", b);
        PendingIntent deliverPI =
                PendingIntent.getBroadcast(heartyServiceApp, 0, completeIntent2, 0);

        LogUtil.d("PrivacyCommTag", "slotid===" + slotid);
        if (body.length() > 70 && slotid == -1) {
            SmsManager smsm = SmsManager.getDefault();
            ArrayList<String> parts = smsm.divideMessage(body);
            int size = parts.size();
            ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
            ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
            for (int i = 0; i < size - 1; i++) {
                sentIntents.add(i, null);
                deliveryIntents.add(i, null);
            }
            sentIntents.add(size - 1, sentPI);
            deliveryIntents.add(size - 1, deliverPI);

            smsm.sendMultipartTextMessage(address, null, parts, sentIntents, deliveryIntents);
        } else {
            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && slotid == -1
                        || SimManager.getInstance().getSimState(slotid) != TelephonyManager.SIM_STATE_READY
                        && SimManager.getInstance().hasSimReady()) {
                    slotid = SimManager.getInstance().getFirstReadyId();
                    LogUtil.d("PrivacyCommTag", "***** new slotid11=" + slotid);
                }
                LogUtil.d("PrivacyCommTag", "slotid===" + slotid + " state=" + SimManager.getInstance().getSimState(slotid));
                SimManager.getInstance().sendTextMessage(address, null, body, sentPI, deliverPI, slotid);
            } catch (Exception e) {
                Log.e("PrivacyCommTag", "sendSms e1=" + e.getMessage());
            }
        }
        if (subscription == -1) {
            subscription = 0;
            if (simManager.isMultiSim()) {
                int tmp = simManager.getFirstReadyId();
                if (tmp > -1 && tmp < 2) {
                    subscription = simManager.getSysSimId(tmp);
                    LogUtil.d("PrivacyCommTag", "subscription = " + subscription);
                }
            }
        }
        return PrivacyFacade.getPrivacySQLiteOpenHelper()
                .insertSms(address, sent, serviceCenterTimeMillis, 1, 2, null, body, subscription);
    }

    /**
     * 添加隐私联系人
     *
     * @param contactId 联系人ID
     * @param addNumbers 要添加到隐私空间的联系人号码
     * @return 隐私联系人号码
     */
    public static List<String> addPrivacyContact(String contactId, List<String> addNumbers) {
        Log.d("PrivacyCommTag", "addPrivacyContact addNumbers=" + addNumbers);
        return PrivacyFacade.getPrivacySQLiteOpenHelper().addPrivacyContact(contactId, null);
    }

    // 文本框为空时提示并抖动文本框，返回true
    public static boolean checkEditTextIsEmpty(EditText editText, Context mContext, int toastStringId) {
        if (null != editText && editText.length() == 0) {
            if (mContext != null) {
                if (toastStringId != 0) {
                    Toast.makeText(mContext, mContext.getString(toastStringId), Toast.LENGTH_SHORT)
                            .show();
                }
                AnimationUtils.startShakeAniamtion(mContext, editText);
                editText.requestFocus();
            }
            return true;
        }
        return false;
    }

    /**
     * RSA解密<br>
     * 解密前先对字符串做64解码
     *
     * @param encryString 须解密的字符串
     * @param key 私钥或公钥
     * @return 解密后的字节数据, 若解密失败返回NULL
     */
    public static byte[] decryptStringRSA(String encryString, Key key) {
        byte[] decryString = null;
        try {
            Cipher cip = Cipher.getInstance("RSA"); // Cipher初始化时算法名称要大写
            cip.init(Cipher.DECRYPT_MODE, key);
            decryString = cip.doFinal(Base64.decode(encryString, Base64.NO_WRAP));
        } catch (Exception e) {
            Log.e("PrivacyCommTag", "decryptStringRSA e=" + e.getMessage());
        }
        return decryString;
    }

    /**
     * 创建随机的AES密钥，若密钥第一个字节是0，需要重新赋值
     *
     * @return AES密钥字节数组
     */
    public static byte[] createRandomAESKey() {

        byte[] bytes_key = null;

        try {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            SecureRandom random = new SecureRandom();
            kgen.init(random);
            SecretKey key = kgen.generateKey();
            bytes_key = key.getEncoded();
            if (bytes_key[0] == 0) {
                bytes_key[0] = (byte) (random.nextInt() | 1);
            }
        } catch (Exception e) {
            Log.e("PrivacyCommTag", "createRandomAESKey e" + e.getMessage());
        }
        return bytes_key;
    }

    public static String encryString(String string, byte[] key) {
        String encryString = null;
        try {
            Cipher cip = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivspec = new IvParameterSpec(IV);
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            cip.init(Cipher.ENCRYPT_MODE, skeySpec, ivspec);

            encryString = Base64.encodeToString(cip.doFinal(string.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e("PrivacyCommTag", "encryString e " + e.getMessage());
        }
        return encryString;
    }

    /**
     * 对指定的字符串进行AES加密
     *
     * @param string 须加密的字符串
     * @param key AES密钥
     * @return 加密后的字节数据, 若加密失败返回NULL
     */
    public static byte[] encryString2Bytes(String string, byte[] key) {
        byte[] encryString = null;
        try {
            Cipher cip = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivspec = new IvParameterSpec(IV);
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            cip.init(Cipher.ENCRYPT_MODE, skeySpec, ivspec);
            encryString = cip.doFinal(string.getBytes());
        } catch (Exception e) {
            Log.e("PrivacyCommTag", "encryString2Bytes e" + e.getMessage());
        }
        return encryString;
    }

    public static String decryptString(String encryString, byte[] key) {
        String decryString = null;
        try {
            Cipher cip = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivspec = new IvParameterSpec(IV);
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            cip.init(Cipher.DECRYPT_MODE, skeySpec, ivspec);
            decryString = new String(cip.doFinal(Base64.decode(encryString, Base64.NO_WRAP)));
        } catch (Exception e) {
            Log.e("PrivacyCommTag", "decryptString e" + e.getMessage());
        }
        return decryString;
    }

    public static String encryStringRSA(byte[] string, Key key) {
        String encryString = null;
        try {
            Cipher cip = Cipher.getInstance("RSA"); // Cipher初始化时算法名称要大写
            cip.init(Cipher.ENCRYPT_MODE, key);

            encryString = Base64.encodeToString(cip.doFinal(string), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e("PrivacyCommTag", "encryStringRSA e" + e.getMessage());
        }
        return encryString;
    }

    public static boolean createRSAKeyPair(String KEY, int key_type) {
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            SecureRandom random = new SecureRandom();
            random.setSeed(KEY.getBytes());
            kpg.initialize(1024, random);
            KeyPair kp = kpg.generateKeyPair();
            PublicKey publickey = kp.getPublic();
            PrivateKey privatekey = kp.getPrivate();
            String strPublickey = PrivacyHelper.writeKey2Str(publickey, false);
            String strPrivatekey = PrivacyHelper.writeKey2Str(privatekey, true);

            if (strPublickey != null && strPrivatekey != null) {
                boolean result = PrivacyFacade.getPrivacySQLiteOpenHelper()
                        .saveRSAKeyPair(strPublickey, strPrivatekey, key_type);
                if (result) {
                    PrivacyFacade.setPublicKey(publickey);
                    PrivacyFacade.setOldPasswordType(key_type);
                    PrivacyFacade.setPrivateKey(privatekey);
                    PrivacyFacade.getPrivacySQLiteOpenHelper().setRSAKeyPairExist(true);
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("PrivacyCommTag", "createRSAKeyPair e" + e.getMessage());
        }
        return false;
    }

    /**
     * 把输入字符串调整为AES加密需要的32字节长度的密码
     *
     * @param keyString 字符串
     * @return 调整适合的AES字节秘钥
     */
    public static byte[] getKeyByte(String keyString) throws UnsupportedEncodingException {
        final int INPUT_ARRAY_LENGTH = 32;
        byte[] dstBytes = new byte[INPUT_ARRAY_LENGTH];
        //用a填充为原始密码
        for (int i = 0; i < INPUT_ARRAY_LENGTH; i++) {
            dstBytes[i] = 0x61;
        }
        byte[] afterSrcBytes = keyString.getBytes("ASCII");
        final int SRC_ARRAY_LENGTH = afterSrcBytes.length;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (SRC_ARRAY_LENGTH > 32) {
                //长度大于32就取前32个
                System.arraycopy(afterSrcBytes, 0, dstBytes, 0, INPUT_ARRAY_LENGTH);
            } else {
                //长度小于32就将原始密码放到a填充的数组中
                System.arraycopy(afterSrcBytes, 0, dstBytes, 0, SRC_ARRAY_LENGTH);
            }
        } else {
            //android 10以上
            dstBytes = Arrays.copyOf(afterSrcBytes, INPUT_ARRAY_LENGTH);
            if (SRC_ARRAY_LENGTH < 32) {
                for (int i = SRC_ARRAY_LENGTH; i < INPUT_ARRAY_LENGTH; i++) {
                    dstBytes[i] = 0x61;
                }
            }
        }
        return dstBytes;
    }

    /**
     * 把密钥或公钥转为字符串存储, 私钥需要加密
     *
     * @param key 密钥或公钥
     * @param encrypt true为加密，false为不加密
     * @return 密钥或公钥的字符串
     */
    public static String writeKey2Str(Key key, boolean encrypt) {
        String value = null;
        try {
            byte[] enByte = key.getEncoded();
            if (encrypt) {
                byte[] skey = getKeyByte(PrivacyFacade.getOldPassword());
                final SecretKeySpec skeySpec = new SecretKeySpec(skey, "AES");
                Cipher cip = Cipher.getInstance("AES/CBC/PKCS5Padding");
                IvParameterSpec ivspec = new IvParameterSpec(IV);
                cip.init(Cipher.ENCRYPT_MODE, skeySpec, ivspec);
                value = Base64.encodeToString(cip.doFinal(enByte), Base64.NO_WRAP);
            } else {
                value = Base64.encodeToString(enByte, Base64.NO_WRAP);
            }
        } catch (Exception e) {
            Log.e("PrivacyCommTag", "writeKey2Str", e);
        }

        return value;
    }
}
