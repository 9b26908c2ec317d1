/*
 * Wraps a chip SDK behind one lazily created shared instance for SDK setup, symmetric file
 * encryption and decryption, and RSA key generation. Callers run init first: it stores the Context
 * that encrypt and decrypt later pass to getDeletingDataFlag, and it starts the SDK. Encrypt and
 * decrypt build the same cipher parameter objects and serialize their chip calls through one
 * shared Locker. The other methods delegate straight to ZytServiceControl.
 */
package android.app.filecrypt.zyt.zytencrypt;

import android.app.filecrypt.zyt.services.CommonConstant;
import android.app.filecrypt.zyt.zytbaseservice.RsaKeyBean;
import android.app.filecrypt.zyt.zytsdk.Locker;
import android.app.filecrypt.zyt.zytsdk.ZytServiceControl;
import android.app.zyitong.veb.ZytBlockCipherParamObject;
import android.app.zyitong.veb.ZytChipControl;
import android.app.zyitong.veb.ZytException;
import android.app.zyitong.veb.ZytSymmCryptObject;
import android.content.Context;
import android.util.Log;

/**
 * SDK管理类，用于接入平台芯片SDK
 *
 */
public class SDKManager {

    /**
     * Marked volatile so the double-checked locking in getInstance gives other threads a fully
     * constructed instance.
     */
    private static volatile SDKManager SDKManager;

    /**
     * Shared by encrypt and decrypt, so this instance runs only one chip symmetric operation at a
     * time.
     */
    private Locker locker = new Locker();

    // 擦除数据标识
    public static final String ENCRYPT_DELETING_DETA_FLAG = "encrypt_deletingdata_flag";
    public static int DELETING_DATA_FLAG = 0x01;

    /**
     * Stays null until init runs.
     */
    private Context context = null;

    public static SDKManager getInstance() {
        // The unsynchronized check skips locking once the instance exists. The second check inside
        // the block stops two threads that both saw null from each creating an instance.
        if (SDKManager == null) {
            synchronized (SDKManager.class) {
                if (SDKManager == null) {
                    SDKManager = new SDKManager();
                }
            }
        }
        return SDKManager;

    }

    /**
     * 初始化SDK
     */
    public void init(Context context) throws ZytException{
        // Stored before the SDK call, so it stays set even if initSDk throws.
        this.context = context;
        ZytServiceControl.initSDk(context);
    }
    /**
     * 释放SDK资源
     */
    public void release(){
        ZytServiceControl.releaseSDk();
    }
    /**
     * 获取SDK实现的版本信息
     */
    public String getSDKVersion(){
        return ZytServiceControl.getSDKVersion();
    }
    /**
     * 获取CCM的sn信息
     */
    public byte[] getCcmSn() throws ZytException{
        return ZytServiceControl.getCcmSn();


    }

    /**
     * 文件加密
     *
     * @return
     */
    public byte[] encrypt(int cryptType, int keyIndex, int businessId, byte[] encryptKey, byte[] encryptEntity,
                          int inLength) throws ZytException {
        // Throws ZytException with code 8 before taking the lock whenever the flag reports true.
        if (getDeletingDataFlag(context)){// 擦除数据不能进行加密
            throw new ZytException("DeletingDataFlagException", 8);
        }
        locker.lock();
        // The IV is 32 zero bytes passed with its full length, and padding type and feedback bit
        // length are both 0. Decrypt builds identical values.
        byte[] IV = new byte[32];
        int IVLen = IV.length;
        int PaddingType = 0;
        int FeedBitLen = 0;
        ZytBlockCipherParamObject encryptParam = new ZytBlockCipherParamObject(IV, IVLen, PaddingType, FeedBitLen);

        ZytSymmCryptObject iZytSymmCryptObject = new ZytSymmCryptObject();
        iZytSymmCryptObject.setCryptType(cryptType);
        iZytSymmCryptObject.setKeyIndex(keyIndex);
        iZytSymmCryptObject.setEncryptParam(encryptParam);
        iZytSymmCryptObject.setBusinessID(businessId);
        iZytSymmCryptObject.setKeyData(encryptKey);
        byte[] crypted;
        // The finally releases the locker whether symmEncrypt returns or throws, so a failed call
        // does not block later encrypt or decrypt calls.
        try {
            crypted = ZytChipControl.symmEncrypt(iZytSymmCryptObject, encryptEntity);
        } finally {
            locker.unlock();
        }
        return crypted;
    }



    /**
     * Maps a crypt type to a cipher name. Both hardware types fall back to "AES/ECB/NoPadding" and
     * log an error when CommonConstant reports no hardware support, so HARD_SM4 then yields AES
     * rather than SM4. Unlisted types return the initial value unchanged.
     */
    private String getAlgorithm(int cryptType, int keyIndex, int businessId){
        String algorithm = "";
        switch(cryptType){
            case CryptType.SOFT_AES:
                algorithm = "AES/ECB/NoPadding";
                break;
            case CryptType.SOFT_DES:
                algorithm = "DES/ECB/NoPadding";
                break;
            case CryptType.HARD_AES:
                if(CommonConstant.ismZytHWEncSupport()){
                    algorithm = "ZYT_HARD_AES.ECB.Normal.FileCrypt";
                }else{
                    Log.e("zytFileSDK","HW enc is not support!! change CryptType.HARD_AES to SOFTAES");
                    algorithm = "AES/ECB/NoPadding";
                }

                break;
            case CryptType.HARD_SM4:
                if(CommonConstant.ismZytHWEncSupport()){
                    algorithm = "ZYT_HARD_SM4.ECB.NoKey.FileCrypt";
                }else{
                    Log.e("zytFileSDK","HW enc is not support!! change CryptType.HARD_SM4 to SOFTAES");
                    algorithm = "AES/ECB/NoPadding";
                }
                break;
            default:
                break;
        }
        return algorithm;
    }


    /**
     * 文件解密
     *
     * @return
     */
    public byte[] decrypt(int cryptType, int keyIndex, int businessId, byte[] encryptKey, byte[] encryptEntity,
                          int inLength) throws ZytException {

        // Runs the same guard, locking and parameter setup as encrypt. Only the final call
        // differs: symmDecrypt.
        if (getDeletingDataFlag(context)){// 擦除数据不能进行解密
            throw new ZytException("DeletingDataFlagException", 8);
        }
        locker.lock();
        byte[] IV = new byte[32];
        int IVLen = IV.length;
        int PaddingType = 0;
        int FeedBitLen = 0;
        ZytBlockCipherParamObject encryptParam = new ZytBlockCipherParamObject(IV, IVLen, PaddingType, FeedBitLen);

        ZytSymmCryptObject iZytSymmCryptObject = new ZytSymmCryptObject();
        iZytSymmCryptObject.setCryptType(cryptType);
        iZytSymmCryptObject.setKeyIndex(keyIndex);
        iZytSymmCryptObject.setEncryptParam(encryptParam);
        iZytSymmCryptObject.setBusinessID(businessId);
        iZytSymmCryptObject.setKeyData(encryptKey);

        byte[] crypted;
        // The lock is released in finally here too, so an exception from symmDecrypt still frees
        // it.
        try {
            crypted = ZytChipControl.symmDecrypt(iZytSymmCryptObject, encryptEntity);
        } finally {
            locker.unlock();
        }
        return crypted;
    }



    /**
     * 判断是否正在擦除数据，当前始终返回false
     *
     * @return
     */
    public boolean getDeletingDataFlag(Context context){
        // Ignores its Context argument and returns false, so the guards in encrypt and decrypt do
        // not throw.
        return false;
    }

    /**
     * 为RSA加解密产生公钥和私钥
     *
     * @param keyLength 秘钥长度 1024或2048
     */
    public RsaKeyBean initRsaKey(int keyLength) throws ZytException {
        // Delegates directly without the locker or the deleting-data check.
        return ZytServiceControl.initRsaKey(keyLength);
    }


}
