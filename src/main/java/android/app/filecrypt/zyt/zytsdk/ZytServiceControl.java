/*
 * Enum singleton used by SDKManager for its service calls. initSDk stores the context on the
 * single INSTANSCE constant, getSDKVersion returns a fixed string, and getCcmSn returns null.
 * initRsaKey has RSACoder generate a key pair, exports both keys to strings and wraps them in an
 * RsaKeyBean. releaseSDk does nothing, and printError turns negative status codes into logged
 * messages.
 */
package android.app.filecrypt.zyt.zytsdk;

import android.app.filecrypt.zyt.cryptUtil.RSACoder;
import android.app.filecrypt.zyt.zytbaseservice.RsaKeyBean;
import android.app.zyitong.veb.ZytException;
import android.content.Context;
import android.util.Log;

import java.security.KeyPair;

/**
 * 加密服务单例管理类，对加解密相关内部过程进行封装，并对相关外部调用进行屏蔽
 *
 */
public enum ZytServiceControl {

    /**
     * The only constant; being an enum constant, it is created once per class loader and holds the
     * context set by initSDk.
     */
    INSTANSCE;

    public static final String SDK_VERSION = "1.0.0"; // SDK版本
    public static final String TAG = ZytServiceControl.class.getSimpleName();
    /**
     * Log tag that printError uses for every message.
     */
    private static final String ZYT_CRYPT_MANAGER = "zytcryptmanager";
    private Context context;
    private static final int outLenOverInLen = 1024;
    /**
     * SDK初始化
     *
     * @param context
     * @throws ZytException
     */

    public static void initSDk(Context context) throws ZytException {
        // Overwrites any earlier context, so the most recent init call wins.
        INSTANSCE.setContext(context);
    }

    /**
     * SDK资源释放
     */
    public static void releaseSDk() {
    }

    /**
     * 返回SDK版本号信息
     *
     * @return
     */
    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * 获取CCM的sn信息
     *
     * @return
     */
    public static byte[] getCcmSn() throws ZytException {
        // Always null; SDKManager.getCcmSn passes this straight through.
        byte[] res = null;
        return res;
    }

    /**
     * 为RSA加解密产生公钥和私钥
     *
     * @param keyLength 秘钥长度 1024或2048
     * @return 秘钥对
     */
    public static RsaKeyBean initRsaKey(int keyLength) throws ZytException {
        return INSTANSCE.startSyncInitRsaKey(keyLength);
    }


    /**
     * Key generation runs before the try, so a failure inside generateRSAKeyPair is not caught
     * here; only exceptions from the export steps are printed and rethrown as ZytException code 7,
     * carrying the original message.
     */
    private RsaKeyBean startSyncInitRsaKey(int keyLength) throws ZytException {

        KeyPair keyPair = RSACoder.generateRSAKeyPair(keyLength);
        try {
            String publicKeyStr = RSACoder.exportPublicKey(keyPair.getPublic());
            String privateKeyStr = RSACoder.exportPrivateKey(keyPair.getPrivate());
            RsaKeyBean rsaKeyBean = new RsaKeyBean(publicKeyStr, privateKeyStr);
            return rsaKeyBean;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ZytException(e.getMessage(), 7);
        }
    }


    /**
     * 根据错误码信息打印提示打印
     *
     * @param state
     */
    private String printError(int state) {
        // Codes -1 to -11 each map to one fixed message, which is logged and returned; any other
        // value, including 0 or positive codes, logs nothing and returns an empty string. For
        // example, -4 yields the ioctl error text.
        String errorStr = "";
        switch (state) {
            case -1:
                errorStr = "ZytCryptManager error len";
                Log.e(ZYT_CRYPT_MANAGER, errorStr);
                break;
            case -2:
                errorStr = "ZytCryptManager error inbuf";
                Log.e(ZYT_CRYPT_MANAGER, errorStr);
                break;
            case -3:
                errorStr = "ZytCryptManager error open device";
                Log.e(ZYT_CRYPT_MANAGER, errorStr);
                break;
            case -4:
                errorStr = "ZytCryptManager error ioctl";
                Log.e(ZYT_CRYPT_MANAGER, errorStr);
                break;
            case -5:
                errorStr = "ZytCryptManager error malloc";
                Log.e(ZYT_CRYPT_MANAGER, errorStr);
                break;
            case -6:
                errorStr = "ZytCryptManager error param";
                Log.e(ZYT_CRYPT_MANAGER, errorStr);
                break;
            case -7:
                errorStr = "ZytCryptManager error update cos";
                Log.e(ZYT_CRYPT_MANAGER, errorStr);
                break;
            case -8:
                errorStr = "ZytCryptManager error match stub";
                Log.e(ZYT_CRYPT_MANAGER, errorStr);
                break;
            case -9:
                errorStr = "ZytCryptManager error get object class";
                Log.e(ZYT_CRYPT_MANAGER, errorStr);
                break;
            case -10:
                errorStr = "ZytCryptManager error get field id";
                Log.e(ZYT_CRYPT_MANAGER, errorStr);
                break;
            case -11:
                errorStr = "ZytCryptManager error get object field";
                Log.e(ZYT_CRYPT_MANAGER, errorStr);
                break;

        }
        return errorStr;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
