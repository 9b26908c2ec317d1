/*
 * Wraps the static calls of ZytChipSDK with argument checks, logging and byte-layout conversion,
 * so callers can drive a security chip through one static facade. Two shared static handles hold
 * all session state: devHandle, set by connectDev or updateDevHandle, and applicationHandle, set
 * by selectApplication. Every device-level call uses devHandle and every key, certificate, file
 * and crypto call uses applicationHandle. The default helpers therefore run in a fixed order:
 * init, connectDev, loginByDev, then selectApplication and loginByApp before any signing or
 * encryption. The ECC and RSA helpers turn the SDK's fixed-width key, signature and cipher
 * structures into compact byte arrays and back.
 */
package android.app.zyitong.veb;

import android.text.TextUtils;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;

public class ZytChipControl {

    private static final String CLASS_NAME = ZytChipControl.class.getSimpleName();
    private static final String TAG = "zyitong-" + CLASS_NAME;
    /**
     * Handle of the currently selected application, replaced on each selectApplication call and
     * shared by every thread and caller. It stays null until an application has been selected.
     */
    private static byte[] applicationHandle;
    /**
     * Handle of the connected device, replaced by connectDev and updateDevHandle and read by every
     * device-level method.
     */
    private static byte[] devHandle;
    /**
     * Names used by the default setup helpers; the ECC, RSA and CTN names are the application
     * names that are created or selected.
     */
    private static final String defaultDevName = "APK1";
    private static final String defaultAppName = "APK1";
    private static final String defaultECCApk = "ECC1";
    private static final String defaultRSAApk = "RSA1";
    private static final String defaultCTNApk = "CTN_SYMM_INIT";
    /**
     * Default PINs and retry limits used by defaultFactoryInit and the default login helpers; each
     * value falls inside the ranges checked by personalInit.
     */
    private static final String defaultAdminPin = "12345678";
    private static final int defaultAdminPinMaxRetries = 6;
    private static final String defaultUserPin = "87654321";
    private static final int defaultUserPinMaxRetries = 6;
    /**
     * X_LEN and Y_LEN are the widths of the SDK's ECC coordinate buffers. HASH_LEN is the length
     * of the cipher hash field, and it is also used as the 32-byte size of each coordinate half in
     * the compact public-key format.
     */
    private static final int X_LEN = 64;
    private static final int Y_LEN = 64;
    private static final int HASH_LEN = 32;
    /**
     * Status codes compared with SDK results: OK means success, and ALREADY_EXIST is accepted as
     * success by createApplication and defaultFactoryInit.
     */
    private static final int OK = 0x1;
    private static final int ALREADY_EXIST = -0x30;

    /**
     * Hashes dataBuffer on the chip through the selected application, so an application must have
     * been selected first. An empty array passes the check; only null is rejected.
     */
    public static byte[] calcHash(int hashType, byte[] dataBuffer) throws ZytException {
        if (dataBuffer == null) {
            String msg = "calcHash,the dataBuffer is null";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        return ZytChipSDK.calcHash(applicationHandle, hashType, dataBuffer);
    }

    /**
     * Changes the user PIN on the connected device. Both PINs are required; the returned flag
     * comes straight from the SDK.
     */
    public static boolean changeUserPin(byte[] oldPin, byte[] newPin) throws ZytException {
        if (oldPin == null) {
            String msg = "changeUserPin," +
                    " oldPin  is null";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        if (newPin == null) {
            String msg = "changeUserPin," +
                    " newPin  is null";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        return ZytChipSDK.changeUserPin(devHandle, oldPin, newPin);
    }

    /**
     * Passes the token to the SDK's CPU-id check against the connected device and returns its
     * result unchanged.
     */
    public static boolean checkCpuId(byte[] token) throws ZytException {
        if (token == null) {
            String msg = "checkCpuId,the token is null";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        return ZytChipSDK.cpuidCheck(devHandle, token);
    }

    /**
     * Closes the application through devHandle; applicationHandle keeps its old value until the
     * next selectApplication.
     */
    public static void closeApplication() throws ZytException {
        ZytChipSDK.closeApplication(devHandle);
    }

    /**
     * Connects with the default names. Both are the same string, so their order does not matter
     * here.
     */
    public static void connectDev() throws ZytException {
        ZytChipControl.connectDev(defaultDevName, defaultAppName);
    }

    /**
     * The parameter shadows the static field of the same name, and its value is used as both the
     * application and the device name.
     */
    public static void connectDev(String defaultAppName) throws ZytException {
        ZytChipControl.connectDev(defaultAppName, defaultAppName);
    }

    /**
     * Rejects null or empty names and then replaces devHandle. The names are passed to the SDK as
     * platform-default-charset bytes, with appName first.
     */
    public static void connectDev(String appName, String devName) throws ZytException {
        if (appName == null || appName.length() == 0) {
            String msg = "connectDev,the " +
                    "appName is null or length is 0";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        if (devName == null || devName.length() == 0) {
            String msg = "connectDev,the " +
                    "devName is null or length is 0";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        ZytLog.d(TAG, "the appName is " + appName + ",the devName is " + devName);
        devHandle = ZytChipSDK.connectDev(appName.getBytes(), devName.getBytes());
    }

    /**
     * Only null is rejected; an empty token is forwarded to the SDK despite the wording of the
     * message.
     */
    public static boolean cpuidPreCheck(byte[] token) throws ZytException {
        if (token == null ) {
            String msg = "cpuidPreCheck,the " +
                    "token is null or length is 0";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        return ZytChipSDK.cpuidPreCheck(devHandle,token);
    }

    /**
     * Converts the name with the platform default charset and delegates to the byte-array
     * overload.
     */
    public static void createApplication(String name) throws ZytException {
        if (name == null || name.length() == 0) {
            String msg = "createApplication,the name is null or length is 0";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        createApplication(name.getBytes());
    }

    /**
     * Creates an application on the connected device. The SDK status decides the outcome: OK or
     * ALREADY_EXIST return normally, and any other code is thrown as the exception's code.
     */
    public static void createApplication(byte[] name) throws ZytException {
        if (name == null || name.length == 0) {
            String msg = "createApplication,the name is null or length is 0";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        int ret = ZytChipSDK.createApplication(devHandle, name);
        if (ret != OK && ret != ALREADY_EXIST) {
            // an application that already exists is not treated as an error
            throw new ZytException(ret, "the createApplication is false");
        }
    }

    /**
     * Sets up a factory-fresh chip in a fixed order. The SDK is initialised, the device is
     * personalised with the default PINs, then it connects and logs in with the user PIN, then it
     * creates the ECC and RSA applications. Running it again on an already personalised chip is
     * tolerated, because ALREADY_EXIST is accepted both here and in createApplication.
     */
    public static void defaultFactoryInit() throws ZytException {
        ZytChipControl.init();
        // personalInit throws on invalid arguments, but returns the SDK status for chip-side
        // failures, so that status is checked here.
        int retInit = ZytChipControl.personalInit(defaultDevName, defaultAdminPin,
                defaultAdminPinMaxRetries, defaultUserPin, defaultUserPinMaxRetries);
        if (retInit != OK && retInit != ALREADY_EXIST) {
            Log.e(TAG, CLASS_NAME + ",the personalInit error and the retStatus is " + retInit);
            throw new ZytException(retInit, "the personalInit is false");
        }
        // Connecting and logging in must come after personalisation and before createApplication,
        // which uses devHandle.
        ZytChipControl.connectDev();
        ZytChipControl.loginByDev(defaultUserPin.getBytes());
        ZytChipControl.createApplication(defaultECCApk);
        ZytChipControl.createApplication(defaultRSAApk);
    }

    /**
     * Connects and logs in, then checks whether the default ECC application is listed. It returns
     * true only when that application already existed. When the list is non-empty but lacks it,
     * the application is created and false is still returned. When the list is null or empty,
     * nothing is created and false is returned.
     */
    public static boolean defaultEnvAppInit() throws ZytException {
        connectDev();
        loginByDev(defaultUserPin.getBytes());
        boolean ret = false;
        ArrayList<String> appList = enumApplication().getApplicationNameList();
        // An empty enumeration skips creation entirely, so a device with no applications gets none
        // here.
        if (appList != null && appList.size() > 0) {
            for (String appName : appList) {
                if (appName != null && appName.equals(defaultECCApk)) {
                    ret = true;
                    break;
                }
            }
            if (!ret) {
                createApplication(defaultECCApk);
            }
        }
        return ret;
    }

    /**
     * Initialises the SDK, connects with the default names and logs in with the default user PIN;
     * it does not select an application.
     */
    public static void defaultInit() throws ZytException {
        ZytChipSDK.init();
        ZytChipControl.connectDev();
        ZytChipControl.loginByDev(defaultUserPin.getBytes());
    }

    /**
     * Same as defaultInit, but with a caller-chosen application name and the default device name.
     */
    public static void defaultInit(String appName) throws ZytException {
        ZytChipSDK.init();
        ZytChipControl.connectDev(appName, defaultDevName);
        ZytChipControl.loginByDev(defaultUserPin.getBytes());
    }

    /**
     * Selects the default RSA application and logs into it with the default user PIN, after which
     * RSA calls on applicationHandle can run.
     */
    public static void defaultSelectRSAApp() throws ZytException {
        ZytChipControl.selectApplication(defaultRSAApk.getBytes());
        ZytChipControl.loginByApp(defaultUserPin.getBytes());
    }

    /**
     * Prefers the CTN application and falls back to the default ECC application when selecting it
     * throws. A failure of the fallback selection propagates. The login always targets whichever
     * application ended up selected.
     */
    public static void defaultSelectECCApp() throws ZytException {
        try {
            ZytChipControl.selectApplication(defaultCTNApk.getBytes());
        } catch (ZytException e) {
            Log.e(TAG, "none CTN_SYMM_INIT , select ECC1");
            e.printStackTrace();
            ZytChipControl.selectApplication(defaultECCApk.getBytes());
        }
        ZytChipControl.loginByApp(defaultUserPin.getBytes());
    }

    /**
     * Disconnects through devHandle; the static handles are left set to their old values.
     */
    public static void disconnectDev() throws ZytException {
        ZytChipSDK.disconnectDev(devHandle);
    }

    /**
     * Lists the applications on the connected device; defaultEnvAppInit reads the name list from
     * the returned object.
     */
    public static ZytApplicationObjectList enumApplication() throws ZytException {
        return ZytChipSDK.enumApplication(devHandle);
    }

    /**
     * Exports a certificate from the selected application; certType is passed to the SDK
     * unchanged.
     */
    public static byte[] exportCert(boolean certType) throws ZytException {
        return ZytChipSDK.exportCert(applicationHandle, certType);
    }

    /**
     * Returns the modulus followed directly by the public exponent, with no length fields. For
     * example, a 256-byte modulus and a 4-byte exponent give 260 bytes, with the exponent starting
     * at offset 256.
     */
    public static byte[] exportRSAPublicKey(boolean isSign) throws ZytException {
        ZytRSAPublicKey iZytRSAPublicKey = ZytChipSDK.exportRSAPublicKey(applicationHandle, isSign);
        int mLength = iZytRSAPublicKey.getModulus().length;
        int pLength = iZytRSAPublicKey.getPublicExponent().length;
        int length = mLength + pLength;
        byte[] publicKey = new byte[length];
        System.arraycopy(iZytRSAPublicKey.getModulus(), 0, publicKey, 0, mLength);
        System.arraycopy(iZytRSAPublicKey.getPublicExponent(), 0, publicKey, mLength, pLength);
        return publicKey;
    }

    /**
     * Compacts the SDK's ECC public key into x followed by y. With 64-byte coordinate buffers,
     * xLength and yLength are 32 each and the copy starts at offset 32, so the low 32 bytes of x
     * land at 0..31 and those of y at 32..63, giving a 64-byte key.
     */
    public static byte[] exportECCPublicKey(boolean isSign) throws ZytException {
        ZytECCPublicKey iZytECCPublicKey = ZytChipSDK.exportECCPublicKey(applicationHandle, isSign);
        int xLength = iZytECCPublicKey.getXCoordinate().length / 2;
        int yLength = iZytECCPublicKey.getYCoordinate().length / 2;
        int length = xLength + yLength;
        byte[] pubKeyRet = new byte[length];
        System.arraycopy(iZytECCPublicKey.getXCoordinate(), 32, pubKeyRet, 0, xLength);
        System.arraycopy(iZytECCPublicKey.getYCoordinate(), 32, pubKeyRet, xLength, yLength);
        return pubKeyRet;
    }

    /**
     * Asks the selected application for the hash of the symmetric key stored under algId and
     * keyIndex.
     */
    public static byte[] exportSymKeyHash(int algId, int keyIndex) throws ZytException {
        return ZytChipSDK.exportSymKeyHash(applicationHandle, algId, keyIndex);
    }

    /**
     * Signs through the selected application and returns r and s as one array. Each one is cut
     * down to the low half of its SDK buffer.
     */
    public static byte[] ECCSign(boolean isHashed, int hashType, byte[] dataBuffer)
            throws ZytException {
        if (dataBuffer == null) {
            String msg = "ECCSign,the dataBuffer is null";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        ZytSignObject iZytSignObject = new ZytSignObject(hashType, isHashed, dataBuffer);
        ZytECCSignature iZytECCSignature = ZytChipSDK.ECCSign(applicationHandle,
                iZytSignObject);
        // With 64-byte R and S buffers, bytes 32..63 of R go to 0..31 and bytes 32..63 of S go to
        // 32..63, giving a 64-byte signature.
        byte[] ret = new byte[iZytECCSignature.getR().length / 2 + iZytECCSignature.getS().length / 2];
        System.arraycopy(iZytECCSignature.getR(), iZytECCSignature.getR().length / 2, ret, 0,
                iZytECCSignature.getR().length / 2);
        System.arraycopy(iZytECCSignature.getS(), iZytECCSignature.getS().length / 2, ret,
                iZytECCSignature.getR().length / 2, iZytECCSignature.getS().length / 2);
        return ret;
    }

    /**
     * Reverses the ECCSign compaction before verifying: each half of the signature is
     * right-aligned into a buffer as long as the whole signature.
     */
    public static boolean ECCVerify(boolean isHashed, int hashType, byte[] dataBuffer,
                                    byte[] signature) throws ZytException {
        if (dataBuffer == null || dataBuffer.length == 0) {
            String msg = "ECCVerify,the " +
                    "dataBuffer is null";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        if (signature == null || signature.length == 0) {
            String msg = "ECCVerify,the " +
                    "signature is null";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        ZytSignObject iZytSignObject = new ZytSignObject(hashType, isHashed, dataBuffer);
        // For a 64-byte signature, r and s are 64 bytes each. The first 32 signature bytes fill
        // r[32..63] and the last 32 fill s[32..63], and the upper halves stay zero.
        byte[] r = new byte[signature.length];
        byte[] s = new byte[signature.length];
        System.arraycopy(signature, 0, r, signature.length / 2, signature.length / 2);
        System.arraycopy(signature, signature.length / 2, s, signature.length / 2,
                signature.length / 2);
        ZytECCSignature iZytECCSignature = new ZytECCSignature(r, s);
        return ZytChipSDK.ECCVerify(applicationHandle, iZytSignObject, iZytECCSignature);
    }

    /**
     * Encrypts with the selected application's ECC key and returns the SDK cipher structure;
     * ECCEncryptSimple flattens it into bytes.
     */
    public static ZytECCCipher ECCEncrypt(byte[] plainBuffer) throws ZytException {
        if (plainBuffer == null) {
            String msg = "ECCEncrypt,the plainBuffer is null";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        return ZytChipSDK.ECCEncrypt(applicationHandle, plainBuffer);
    }

    /**
     * Decrypts a cipher structure with the selected application's key; only a null structure is
     * rejected here.
     */
    public static byte[] ECCDecrypt(ZytECCCipher iZytECCCipher) throws ZytException {
        if (iZytECCCipher == null) {
            String msg = "ECCDecrypt,the " +
                    "iZytECCCipher is null";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        return ZytChipSDK.ECCDecrypt(applicationHandle, iZytECCCipher);
    }

    /**
     * Returns the flat layout built by zytECCCipher2Byte: x, y, hash, then the cipher data.
     */
    public static byte[] ECCEncryptSimple(byte[] plainBuffer) throws ZytException {
        ZytECCCipher zytECCCipher = ECCEncrypt(plainBuffer);
        return zytECCCipher2Byte(zytECCCipher);
    }

    /**
     * Takes the flat layout produced by ECCEncryptSimple; an input shorter than 160 bytes fails
     * while it is being split.
     */
    public static byte[] ECCDecryptSimple(byte[] iZytECCCipher) throws ZytException {
        ZytECCCipher zytECCCipher = byte2ZytECCCipher(iZytECCCipher);
        return ECCDecrypt(zytECCCipher);
    }

    /**
     * Signs with a caller-supplied 256-bit private key instead of a stored one. The signature is
     * compacted in the same way as in ECCSign.
     */
    public static byte[] ECCSignExt(byte[] iZytECCPrivateKeyByte, byte[] dataBuf)
            throws ZytException {
        if (iZytECCPrivateKeyByte == null || iZytECCPrivateKeyByte.length == 0) {
            String msg = "ECCSignExt,the " +
                    "iZytECCPublicKeyByte is null ";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        if (dataBuf == null || dataBuf.length == 0) {
            String msg = "ECCSignExt,the " +
                    "dataBuf is null ";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        ZytECCPrivateKey iZytECCPrivateKey = new ZytECCPrivateKey(256, iZytECCPrivateKeyByte);
        ZytECCSignature iZytECCSignature = ZytChipSDK.ECCSignExt(applicationHandle,
                iZytECCPrivateKey, dataBuf);
        // As in ECCSign, only the low half of each SDK buffer is kept; 64-byte R and S give a
        // 64-byte result.
        byte[] signatureBytes = new byte[iZytECCSignature.getR().length / 2 + iZytECCSignature.getS().length / 2];
        System.arraycopy(iZytECCSignature.getR(), iZytECCSignature.getR().length / 2,
                signatureBytes, 0, iZytECCSignature.getR().length / 2);
        System.arraycopy(iZytECCSignature.getS(), iZytECCSignature.getS().length / 2,
                signatureBytes, iZytECCSignature.getR().length / 2, iZytECCSignature.getS().length / 2);
        return signatureBytes;
    }

    /**
     * Verifies with a caller-supplied public key in the 64-byte x-then-y format that
     * exportECCPublicKey produces, and a signature in the format that ECCSign produces.
     */
    public static boolean ECCVerifyExt(byte[] iZytECCPublicKeyByte, byte[] dataBuf,
                                       byte[] iZytECCSignatureByte) throws ZytException {
        if (iZytECCPublicKeyByte == null) {
            String msg = "ECCVerifyExt,the " +
                    "iZytECCPublicKeyByte  is null";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        if (dataBuf == null) {
            String msg = "ECCVerifyExt,the " +
                    "dataBuf is null";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        if (iZytECCSignatureByte == null) {
            String msg = "ECCVerifyExt,the " +
                    "iZytECCSignatureByte is null";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        // The x and y buffers are sized to the key length, and 32 bytes each are placed at offset
        // 32, so the key must be at least 64 bytes. For a 64-byte key, x and y are 64 bytes each
        // with zeros in their upper 32.
        byte[] x = new byte[iZytECCPublicKeyByte.length];
        byte[] y = new byte[iZytECCPublicKeyByte.length];
        System.arraycopy(iZytECCPublicKeyByte, 0, x, HASH_LEN, HASH_LEN);
        System.arraycopy(iZytECCPublicKeyByte, HASH_LEN, y, HASH_LEN, HASH_LEN);
        ZytECCPublicKey iZytECCPublicKey = new ZytECCPublicKey(256, x, y);
        // Each signature half is right-aligned as in ECCVerify: for 64 bytes, r[32..63] and
        // s[32..63] hold the two halves.
        byte[] r = new byte[iZytECCSignatureByte.length];
        byte[] s = new byte[iZytECCSignatureByte.length];
        System.arraycopy(iZytECCSignatureByte, 0, r, r.length / 2, iZytECCSignatureByte.length / 2);
        System.arraycopy(iZytECCSignatureByte, iZytECCSignatureByte.length / 2, s, s.length / 2,
                iZytECCSignatureByte.length / 2);
        ZytECCSignature iZytECCSignature = new ZytECCSignature(r, s);
        return ZytChipSDK.ECCVerifyExt(applicationHandle, iZytECCPublicKey, dataBuf, iZytECCSignature);
    }

    /**
     * Encrypts to an external public key given as 32-byte x followed by 32-byte y. Each coordinate
     * is right-aligned into a 64-byte buffer before it goes to the SDK.
     */
    public static ZytECCCipher ECCEncryptExt(byte[] iZytECCPublicKeyByte, byte[] plainBuf)
            throws ZytException {
        if (iZytECCPublicKeyByte == null || iZytECCPublicKeyByte.length == 0) {
            String msg = "ECCEncryptExt," +
                    "the iZytECCPublicKeyByte is null or length is 0.";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        if (plainBuf == null) {
            String msg = "ECCEncryptExt," +
                    "the plainBuf is null or length is 0.";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        // Fixed 64-byte buffers mean the key must hold at least 64 bytes; any bytes past 64 are
        // ignored.
        byte[] x = new byte[X_LEN];
        byte[] y = new byte[X_LEN];
        System.arraycopy(iZytECCPublicKeyByte, 0, x, HASH_LEN, HASH_LEN);
        System.arraycopy(iZytECCPublicKeyByte, HASH_LEN, y, HASH_LEN, HASH_LEN);
        ZytECCPublicKey iZytECCPublicKey = new ZytECCPublicKey(256, x, y);
        return ZytChipSDK.ECCEncryptExt(applicationHandle, iZytECCPublicKey, plainBuf);
    }

    /**
     * Decrypts with a caller-supplied 256-bit private key. The cipher structure is forwarded
     * without a check here.
     */
    public static byte[] ECCDecryptExt(byte[] iZytECCPrivateKeyByte,
                                       ZytECCCipher iZytECCCipher) throws ZytException {
        if (iZytECCPrivateKeyByte == null || iZytECCPrivateKeyByte.length == 0) {
            String msg = "ECCDecryptExt," +
                    "the iZytECCPrivateKeyByte is null or length is 0.";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        ZytECCPrivateKey iZytECCPrivateKey = new ZytECCPrivateKey(256, iZytECCPrivateKeyByte);
        return ZytChipSDK.ECCDecryptExt(applicationHandle, iZytECCPrivateKey, iZytECCCipher);
    }

    /**
     * Flattens the ECCEncryptExt result into the x, y, hash, cipher byte layout.
     */
    public static byte[] ECCEncryptExtSimple(byte[] iZytECCPublicKeyByte, byte[] plainBuf)
            throws ZytException {
        ZytECCCipher zytECCCipher = ECCEncryptExt(iZytECCPublicKeyByte, plainBuf);
        return zytECCCipher2Byte(zytECCCipher);
    }

    /**
     * Splits the flat layout back into a cipher structure before decrypting with the supplied
     * private key.
     */
    public static byte[] ECCDecryptExtSimple(byte[] iZytECCPrivateKeyByte,
                                             byte[] iZytECCCipher) throws ZytException {
        ZytECCCipher zytECCCipher = byte2ZytECCCipher(iZytECCCipher);
        return ECCDecryptExt(iZytECCPrivateKeyByte, zytECCCipher);
    }

    /**
     * Generates an RSA key pair of len bits inside the selected application.
     */
    public static boolean genRSAKeyPair(int len) throws ZytException {
        return ZytChipSDK.genRSAKeyPair(applicationHandle, len);
    }

    /**
     * Generates an ECC key pair inside the selected application.
     */
    public static boolean genECCKeyPair() throws ZytException {
        return ZytChipSDK.genECCKeyPair(applicationHandle);
    }

    /**
     * Draws bytesNum random bytes from the device and returns them converted by
     * ZytUtils.bytes2Long.
     */
    public static int genRandom(int bytesNum) throws ZytException {
        byte[] retBytes = ZytChipSDK.genRandom(devHandle, bytesNum);
        return ZytUtils.bytes2Long(retBytes);
    }

    /**
     * Returns the device's random bytes directly. Only counts divisible by 8 are accepted, so 0, 8
     * and 16 pass while 12 is rejected.
     */
    public static byte[] genRandomBytes(int bytesNum) throws ZytException {
        if (bytesNum % 8 != 0) {
            String msg = "genRandomBytes,the bytesNum is not 8 times";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.ILLEGAL_ARGUMENT, msg);
        }
        return ZytChipSDK.genRandom(devHandle, bytesNum);
    }

    /**
     * The 16-byte key is drawn from the host's SecureRandom, not from the chip. It is then stored
     * under algId and keyIndex through setSymKey, and it is not returned to the caller.
     */
    public static boolean genSymKey(int algId, int keyIndex) throws ZytException {
        byte[] randomKey = new byte[16];
        SecureRandom random = new SecureRandom();
        random.nextBytes(randomKey);
        return ZytChipControl.setSymKey(algId, keyIndex, randomKey);
    }

    /**
     * Reads information about the selected application.
     */
    public static ZytApplicationInfo getApplicationInfo() throws ZytException {
        return ZytChipSDK.getApplicationInfo(applicationHandle);
    }

    /**
     * Reads the state of the chip's operating system through devHandle.
     */
    public static byte[] getCOSState() throws ZytException {
        return ZytChipSDK.getCOSState(devHandle);
    }

    public static byte[] getCOSVersion() throws ZytException {
        return ZytChipSDK.getCOSVersion(devHandle);
    }

    /**
     * Reads device information through devHandle; it needs a prior connectDev.
     */
    public static ZytDevInfo getDevInfo() throws ZytException {
        return ZytChipSDK.getDevInfo(devHandle);
    }

    /**
     * Reads file information from the selected application.
     */
    public static ZytFileObject getFileInfo() throws ZytException {
        return ZytChipSDK.getFileInfo(applicationHandle);
    }

    public static byte[] getSerialNumber() throws ZytException {
        return ZytChipSDK.getSerialNumber(devHandle);
    }

    /**
     * Reads the user PIN status from the connected device.
     */
    public static ZytPinInfo getUserPinInfo() throws ZytException {
        return ZytChipSDK.getUserPinInfo(devHandle);
    }

    /**
     * Reads the SDK version; this is the only call here that needs no handle.
     */
    public static byte[] getVersion() throws ZytException {
        return ZytChipSDK.getVersion();
    }

    /**
     * Imports a non-empty certificate into the selected application; certType is passed to the SDK
     * unchanged.
     */
    public static boolean importCert(boolean certType, byte[] certBuffer) throws ZytException {
        if (certBuffer == null || certBuffer.length == 0) {
            String msg = "importCert the certBuffer is null or length is 0";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        return ZytChipSDK.importCert(applicationHandle, certType, certBuffer);
    }


    /**
     * Imports an RSA key pair. A 128-byte block holding symKey is wrapped with the chip's exported
     * RSA public key, rsaKey is encrypted on the chip under symKey, and both results go to the
     * SDK. An application with an exportable RSA signing key must be selected first.
     */
    public static boolean importRSAKeyPair(byte[] rsaKey, byte[] symKey) throws ZytException {
        if (rsaKey == null) {
            String msg = "importRSAKeyPair," +
                    "the rsaKey is null";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        if (symKey == null) {
            String msg = "importRSAKeyPair," +
                    "the symKey is null";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        int algId = 1025;
        // The block is laid out as a 2-byte prefix, 109 random bytes, a 1-byte separator, then
        // symKey. That is 2 + 109 + 1 = 112 bytes, leaving room for 16. A longer symKey makes the
        // last copy throw, and a shorter one leaves zero bytes at the end.
        byte[] mySymKey = new byte[128];
        byte[] preBytes = ZytUtils.hexString2Binary("0002");
        byte[] randBytes = new byte[109];
        SecureRandom random = new SecureRandom();
        random.nextBytes(randBytes);
        byte[] zero = ZytUtils.hexString2Binary("00");
        byte[] nonZero = ZytUtils.hexString2Binary("ff");
        // Replaces every zero byte in the random run with 0xFF, so the run contains no zero bytes.
        for (int i = 0; i < randBytes.length; i++) {
            if (randBytes[i] == zero[0]) {
                randBytes[i] = nonZero[0];
            }
        }
        byte[] midBytes = ZytUtils.hexString2Binary("00");
        System.arraycopy(preBytes, 0, mySymKey, 0, preBytes.length);
        System.arraycopy(randBytes, 0, mySymKey, preBytes.length, randBytes.length);
        System.arraycopy(midBytes, 0, mySymKey, preBytes.length + randBytes.length, midBytes.length);
        System.arraycopy(symKey, 0, mySymKey, preBytes.length + randBytes.length + midBytes.length, symKey.length);
        // The public key exported with isSign true is the one that wraps the block.
        ZytRSAPublicKey exportRSAPubKey = ZytChipSDK.exportRSAPublicKey(applicationHandle, true);
        byte[] wrappedKey = ZytChipSDK.RSAPubKeyOperationExt(applicationHandle, exportRSAPubKey, mySymKey);
        byte[] IV = new byte[32];
        int IVLen = IV.length;
        int PaddingType = 0;
        int FeedBitLen = 0;
        // The symmetric encryption uses symKey as explicit key data under key index 0, together
        // with a fresh 32-byte IV array and padding type 0.
        ZytBlockCipherParamObject encryptParam = new ZytBlockCipherParamObject(IV, IVLen, PaddingType, FeedBitLen);
        ZytSymmCryptObject iZytSymmCryptObject = new ZytSymmCryptObject();
        iZytSymmCryptObject.setCryptType(algId);
        iZytSymmCryptObject.setEncryptParam(encryptParam);
        iZytSymmCryptObject.setKeyIndex(0);
        iZytSymmCryptObject.setBusinessID(102);
        iZytSymmCryptObject.setKeyData(symKey);
        ZytLog.d(TAG, iZytSymmCryptObject.toString());
        // Appends a 0x80 marker to rsaKey and then zero-fills to a multiple of 16. For example,
        // 600 bytes become 601 with the marker, 601 % 16 = 9, so 7 zeros are added, giving 608. A
        // marked length that is already a multiple of 16 still gets 16 more bytes.
        int rsaKeyLength = rsaKey.length;
        byte[] markedRsaKey = new byte[rsaKeyLength + 1];
        byte[] eightPadding = ZytUtils.hexString2Binary("80");
        System.arraycopy(rsaKey, 0, markedRsaKey, 0, rsaKeyLength);
        System.arraycopy(eightPadding, 0, markedRsaKey, rsaKeyLength, eightPadding.length);
        int needPaddingLen = 16 - markedRsaKey.length % 16;
        byte[] finalRSAKey = new byte[markedRsaKey.length + needPaddingLen];
        System.arraycopy(markedRsaKey, 0, finalRSAKey, 0, markedRsaKey.length);
        // The padded private key is encrypted through symmEncrypt on the selected application
        // before the import call.
        byte[] privateKeyEncBlob = ZytChipControl.symmEncrypt(iZytSymmCryptObject, finalRSAKey);
        return ZytChipSDK.importRSAKeyPair(applicationHandle, algId, wrappedKey, privateKeyEncBlob);
    }


    /**
     * Imports an ECC key pair into the selected application. The public key uses the 64-byte
     * x-then-y format, and each half is right-aligned into a 64-byte coordinate buffer as in
     * ECCEncryptExt.
     */
    public static boolean importECCKeyPair(int algId, byte[] iZytECCPublicKeyByte,
                                           ZytECCCipher iZytECCCipher, byte[] privateKeyEnb) throws ZytException {
        if (iZytECCPublicKeyByte == null) {
            String msg = "importECCKeyPair," +
                    "the " + "iZytECCPublicKeyByte is null";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        if (iZytECCCipher == null) {
            String msg = "importECCKeyPair," +
                    "the iZytECCCipher is null";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        if (privateKeyEnb == null) {
            String msg = "importECCKeyPair,the privateKeyEnb is null";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        byte[] x = new byte[X_LEN];
        byte[] y = new byte[Y_LEN];
        System.arraycopy(iZytECCPublicKeyByte, 0, x, HASH_LEN, HASH_LEN);
        System.arraycopy(iZytECCPublicKeyByte, HASH_LEN, y, HASH_LEN, HASH_LEN);
        ZytECCPublicKey iZytECCPublicKey = new ZytECCPublicKey(256, x, y);
        return ZytChipSDK.importECCKeyPair(applicationHandle, algId, iZytECCPublicKey,
                iZytECCCipher, privateKeyEnb);
    }

    /**
     * Initialises the SDK; the default setup helpers call this before connecting.
     */
    public static void init() throws ZytException {
        ZytChipSDK.init();
    }

    /**
     * Logs into the device with the given PIN. A null PIN is only logged, and the SDK call still
     * runs.
     */
    public static void loginByDev(byte[] pin) throws ZytException {
        if (pin == null) {
            String msg = "loginByDev,the " +
                    "pin is null";
            Log.e(TAG, msg);
        }
        ZytChipSDK.loginByDev(devHandle, pin);
    }

    /**
     * Logs into the selected application; as with loginByDev, a null PIN is logged but still
     * forwarded.
     */
    public static void loginByApp(byte[] pin) throws ZytException {
        if (pin == null) {
            String msg = "loginByApp,the " +
                    "pin is null";
            Log.e(TAG, msg);
        }
        ZytChipSDK.loginByApp(applicationHandle, pin);
    }

    /**
     * Runs the SDK module check of the given operation type on the connected device.
     */
    public static boolean moduleCheck(int checkOperationType) throws ZytException {
        return ZytChipSDK.moduleCheck(devHandle, checkOperationType);
    }

    /**
     * Personalises the chip from a prepared info object. Any create-file-rights value the caller
     * set is overwritten with 16. The SDK status is returned, not thrown, so callers compare it
     * with OK themselves.
     */
    public static int personalInit(ZytPersonalInitInfo iZytPersonalInitInfo) throws ZytException {
        if (iZytPersonalInitInfo == null) {
            String msg = "the personalInit ," +
                    "iZytPersonalInitInfo is null";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        iZytPersonalInitInfo.setCreateFileRights(16);
        return ZytChipSDK.personalInit(iZytPersonalInitInfo);
    }

    /**
     * Validates the arguments, then personalises the chip. The device name must be 1 to 10
     * characters, each PIN 4 to 16 characters, and each retry limit 1 to 10. Violations throw
     * ILLEGAL_ARGUMENT, while chip-side results come back as the returned status.
     */
    public static int personalInit(String devName, String adminPin, int adminPinMaxRetries,
                                   String userPin, int userPinMaxRetries) throws ZytException {
        if (TextUtils.isEmpty(devName) || devName.length() < 1 || devName.length() > 10) {
            String msg = "personalInit,the " +
                    "devName can not null and length must beint 1-10 chars";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.ILLEGAL_ARGUMENT, msg);
        }
        if (TextUtils.isEmpty(adminPin) || adminPin.length() < 4 || adminPin.length() > 16) {
            String msg = "personalInit,the " +
                    "adminPin can not null and length must beint 4-16 chars";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.ILLEGAL_ARGUMENT, msg);
        }
        if (TextUtils.isEmpty(userPin) || userPin.length() < 4 || userPin.length() > 16) {
            String msg = "personalInit,the " +
                    "adminPin can not null and length must beint 4-16 chars";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.ILLEGAL_ARGUMENT, msg);
        }
        if (adminPinMaxRetries < 1 || adminPinMaxRetries > 10) {
            String msg = "personalInit,the adminPinMaxRetries must beint 1-10";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.ILLEGAL_ARGUMENT, msg);
        }
        if (userPinMaxRetries < 1 || userPinMaxRetries > 10) {
            String msg = "personalInit,the adminPinMaxRetries must beint 1-10";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.ILLEGAL_ARGUMENT, msg);
        }
        // Strings are converted with the platform default charset; the rights value is fixed at
        // 16, as in the other overload.
        ZytPersonalInitInfo iZytPersonalInitInfo = new ZytPersonalInitInfo(devName.getBytes(),
                adminPin.getBytes(), adminPinMaxRetries, userPin.getBytes(), userPinMaxRetries);
        iZytPersonalInitInfo.setCreateFileRights(16);
        return ZytChipSDK.personalInit(iZytPersonalInitInfo);
    }

    /**
     * Reads readSize bytes from offset in the selected application's file.
     */
    public static byte[] readFile(int offset, int readSize) throws ZytException {
        return ZytChipSDK.readFile(applicationHandle, offset, readSize);
    }

    /**
     * Encrypts through the selected application's RSA key.
     */
    public static byte[] RSAEncrypt(byte[] plainBuffer) throws ZytException {
        if (plainBuffer == null) {
            String msg = "RSAEncrypt,the " +
                    "plainBuffer is null";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        return ZytChipSDK.RSAEncrypt(applicationHandle, plainBuffer);
    }

    /**
     * Decrypts through the selected application's RSA key.
     */
    public static byte[] RSADecrypt(byte[] encryptBuffer) throws ZytException {
        if (encryptBuffer == null) {
            String msg = "RSADecrypt,the " +
                    "encryptBuffer is null";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        return ZytChipSDK.RSADecrypt(applicationHandle, encryptBuffer);
    }

    /**
     * Signs through the selected application's RSA key and returns the SDK signature bytes
     * unchanged; isHashed and hashType travel in the sign object.
     */
    public static byte[] RSASign(boolean isHashed, int hashType, byte[] dataBuffer)
            throws ZytException {
        if (dataBuffer == null) {
            String msg = "RSASign,the " +
                    "dataBuffer is null";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        ZytSignObject iZytSignObject = new ZytSignObject(hashType, isHashed, dataBuffer);
        return ZytChipSDK.RSASign(applicationHandle, iZytSignObject);
    }

    /**
     * Verifies an RSA signature with the selected application's key; both the data and the
     * signature are required.
     */
    public static boolean RSAVerify(boolean isHashed, int hashType, byte[] dataBuffer,
                                    byte[] signedBuffer) throws ZytException {
        if (dataBuffer == null) {
            String msg = "RSAVerify,the dataBuffer is null";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        if (signedBuffer == null) {
            String msg = "RSAVerify,the signedBuffer is null";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        ZytSignObject iZytSignObject = new ZytSignObject(hashType, isHashed, dataBuffer);
        return ZytChipSDK.RSAVerify(applicationHandle, iZytSignObject, signedBuffer);
    }

    /**
     * Runs the SDK's public-key operation on rsaData with a public key cut out of the rsaKey blob.
     * Only bitLen values of 1024 and 2048 are accepted.
     */
    public static byte[] RSAPubKeyOperationExt(byte[] rsaData, int bitLen, byte[] rsaKey)
            throws ZytException {
        if (rsaData == null || rsaKey == null) {
            String msg = "RSAPubKeyOperationExt,the rsaData is null";
            ZytLog.d(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        if (rsaKey == null) {
            String msg = "RSAPubKeyOperationExt,the rsaKey is null";
            ZytLog.d(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        // rsaKey layout read here: modulus from offset 10 and a 3-byte public exponent from offset
        // 140 (268 for 2048 bits). The exponent is right-aligned into a 4-byte E. For 1024 bits, the 128-byte modulus
        // goes into the low half of the 256-byte N. rsaKey must then hold at least 143 bytes.
        int algId = 65536;
        byte[] N = new byte[256];
        byte[] E = new byte[4];
        // For 2048 bits, the modulus fills all 256 bytes of N starting at blob offset 10, and the
        // exponent is read from offset 268, so the blob needs at least 271 bytes.
        if (bitLen == 1024) {
            System.arraycopy(rsaKey, 10, N, 128, 128);
            System.arraycopy(rsaKey, 140, E, 1, 3);
        } else if (bitLen == 2048) {
            System.arraycopy(rsaKey, 10, N, 0, 256);
            System.arraycopy(rsaKey, 268, E, 1, 3);
        } else {
            ZytLog.d(TAG, "the bitLen is not 1024 or 2048");
            throw new ZytException(ZytException.ILLEGAL_ARGUMENT,
                    "the bitLen is not 1024 or 2048");
        }
        ZytRSAPublicKey iZytRSAPublicKey = new ZytRSAPublicKey(algId, bitLen, N, E);
        return ZytChipSDK.RSAPubKeyOperationExt(applicationHandle, iZytRSAPublicKey, rsaData);
    }

    /**
     * Builds a full private key from the rsaKey blob and runs the SDK's private-key operation on
     * rsaData; the CRT parts sit in fixed-size buffers.
     */
    public static byte[] RSAPriKeyOperationExt(byte[] rsaData, int bitLen, byte[] rsaKey)
            throws ZytException {
        if (rsaData == null) {
            String msg = "RSAPriKeyOperationExt,the rsaData is null";
            ZytLog.d(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        if (rsaKey == null) {
            String msg = "RSAPriKeyOperationExt,the rsaKey is null";
            ZytLog.d(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        int algId = 65536;
        byte[] N = new byte[256];
        byte[] E = new byte[4];
        byte[] D = new byte[256];
        byte[] P = new byte[128];
        byte[] Q = new byte[128];
        byte[] DP = new byte[128];
        byte[] DQ = new byte[128];
        byte[] QP = new byte[128];
        // For 1024 bits, each part is right-aligned into its buffer: N and D at 128 of 256, and P,
        // Q, DP, DQ and QP at 64 of 128. The last part ends at blob offset 604, so the blob needs
        // at least 604 bytes.
        if (bitLen == 1024) {
            System.arraycopy(rsaKey, 10, N, 128, 128);
            System.arraycopy(rsaKey, 140, E, 1, 3);
            System.arraycopy(rsaKey, 146, D, 128, 128);
            System.arraycopy(rsaKey, 276, P, 64, 64);
            System.arraycopy(rsaKey, 342, Q, 64, 64);
            System.arraycopy(rsaKey, 408, DP, 64, 64);
            System.arraycopy(rsaKey, 474, DQ, 64, 64);
            System.arraycopy(rsaKey, 540, QP, 64, 64);
        } else if (bitLen == 2048) {
            System.arraycopy(rsaKey, 10, N, 0, 256);
            System.arraycopy(rsaKey, 268, E, 1, 3);
            System.arraycopy(rsaKey, 274, D, 0, 256);
            System.arraycopy(rsaKey, 532, P, 0, 128);
            System.arraycopy(rsaKey, 662, Q, 0, 128);
            System.arraycopy(rsaKey, 792, DP, 0, 128);
            System.arraycopy(rsaKey, 922, DQ, 0, 128);
            System.arraycopy(rsaKey, 1052, QP, 0, 128);
        } else {
            ZytLog.d(TAG, "the bitLen is error,is not 1024 or 2048");
            throw new ZytException(ZytException.ILLEGAL_ARGUMENT,
                    "the bitLen is not 1024 or 2048");
        }
        ZytRSAPrivateKey iZytRSAPrivateKey = new ZytRSAPrivateKey(algId, bitLen, N, E, D, P,
                Q, DP, DQ, QP);
        return ZytChipSDK.RSAPriKeyOperationExt(applicationHandle, iZytRSAPrivateKey, rsaData);
    }

    /**
     * Hashes rsaData on the chip with hashType through calcHash, then signs the hash with a
     * private key parsed exactly as in RSAPriKeyOperationExt. An application must be selected for
     * both steps.
     */
    public static byte[] RSASignExt(int hashType, byte[] rsaData, int bitLen, byte[] rsaKey)
            throws ZytException {
        if (rsaData == null) {
            String msg = "RSASignExt,the rsaData is null";
            ZytLog.d(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        if (rsaKey == null) {
            String msg = "RSASignExt,the rsaKey is null";
            ZytLog.d(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        // The hash is computed before bitLen is checked, so an invalid bitLen still costs one chip
        // hash call before it throws.
        byte[] dataBuf = calcHash(hashType, rsaData);
        int algId = 65536;
        byte[] N = new byte[256];
        byte[] E = new byte[4];
        byte[] D = new byte[256];
        byte[] P = new byte[128];
        byte[] Q = new byte[128];
        byte[] DP = new byte[128];
        byte[] DQ = new byte[128];
        byte[] QP = new byte[128];
        if (bitLen == 1024) {
            System.arraycopy(rsaKey, 10, N, 128, 128);
            System.arraycopy(rsaKey, 140, E, 1, 3);
            System.arraycopy(rsaKey, 146, D, 128, 128);
            System.arraycopy(rsaKey, 276, P, 64, 64);
            System.arraycopy(rsaKey, 342, Q, 64, 64);
            System.arraycopy(rsaKey, 408, DP, 64, 64);
            System.arraycopy(rsaKey, 474, DQ, 64, 64);
            System.arraycopy(rsaKey, 540, QP, 64, 64);
        } else if (bitLen == 2048) {
            System.arraycopy(rsaKey, 10, N, 0, 256);
            System.arraycopy(rsaKey, 268, E, 1, 3);
            System.arraycopy(rsaKey, 274, D, 0, 256);
            System.arraycopy(rsaKey, 532, P, 0, 128);
            System.arraycopy(rsaKey, 662, Q, 0, 128);
            System.arraycopy(rsaKey, 792, DP, 0, 128);
            System.arraycopy(rsaKey, 922, DQ, 0, 128);
            System.arraycopy(rsaKey, 1052, QP, 0, 128);
        } else {
            ZytLog.d(TAG, "the bitLen is error,not 1024 or 2048");
            throw new ZytException(ZytException.ILLEGAL_ARGUMENT,
                    "the bitLen is not 1024 or 2048");
        }
        ZytRSAPrivateKey iZytRSAPrivateKey = new ZytRSAPrivateKey(algId, bitLen, N, E, D, P,
                Q, DP, DQ, QP);
        return ZytChipSDK.RSASignExt(applicationHandle, hashType, dataBuf, iZytRSAPrivateKey);
    }

    /**
     * Hashes rsaData on the chip, then verifies signedBuf against a public key parsed as in
     * RSAPubKeyOperationExt. The blob must be at least 143 bytes for 1024 bits and 271 for 2048.
     */
    public static boolean RSAVerifyExt(int hashType, byte[] rsaData, int bitLen, byte[] rsaKey,
                                       byte[] signedBuf) throws ZytException {
        if (rsaData == null) {
            String msg = "RSAVerifyExt,the rsaData is null";
            ZytLog.d(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        if (rsaKey == null) {
            String msg = "RSAVerifyExt,the rsaKey is null";
            ZytLog.d(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        if (signedBuf == null) {
            String msg = "RSAVerifyExt,the signedBuf is null";
            ZytLog.d(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        byte[] dataBuf = calcHash(hashType, rsaData);
        int algId = 65536;
        byte[] N = new byte[256];
        byte[] E = new byte[4];
        if (bitLen == 1024) {
            System.arraycopy(rsaKey, 10, N, 128, 128);
            System.arraycopy(rsaKey, 140, E, 1, 3);
        } else if (bitLen == 2048) {
            System.arraycopy(rsaKey, 10, N, 0, 256);
            System.arraycopy(rsaKey, 268, E, 1, 3);
        } else {
            ZytLog.d(TAG, "the bitLen is error,not 1024 or 2048");
            throw new ZytException(ZytException.ILLEGAL_ARGUMENT,
                    "the bitLen is not 1024 or 2048");
        }
        ZytRSAPublicKey iZytRSAPublicKey = new ZytRSAPublicKey(algId, bitLen, N, E);
        return ZytChipSDK.RSAVerifyExt(applicationHandle, hashType, dataBuf, iZytRSAPublicKey, signedBuf);
    }

    /**
     * Selects an application on the connected device and makes it the target of every later
     * application-level call.
     */
    public static void selectApplication(byte[] app) throws ZytException {
        if (app == null) {
            String msg = "selectApplication,the app is null";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        applicationHandle = ZytChipSDK.selectApplication(devHandle, app);
    }

    /**
     * Stores keyBuffer as the symmetric key for algId and keyIndex in the selected application;
     * genSymKey relies on this.
     */
    public static boolean setSymKey(int algId, int keyIndex, byte[] keyBuffer) throws ZytException {
        if (keyBuffer == null) {
            String msg = "setSymKey,the keyBuffer is null";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        ZytSymKeyObjectExt iZytSymKeyObjectExt_set = new ZytSymKeyObjectExt();
        iZytSymKeyObjectExt_set.setKeyAlg(algId);
        iZytSymKeyObjectExt_set.setKeyIndex(keyIndex);
        iZytSymKeyObjectExt_set.setKeyBuffer(keyBuffer);
        return ZytChipSDK.setSymKey(applicationHandle, iZytSymKeyObjectExt_set);
    }

    /**
     * Encrypts on the chip with the algorithm, key and parameters carried by the crypt object; its
     * encrypt parameters must be set.
     */
    public static byte[] symmEncrypt(ZytSymmCryptObject iZytSymmCryptObject, byte[] plainBuf)
            throws ZytException {
        if (iZytSymmCryptObject.getEncryptParam() == null) {
            String msg = "symEncrypt,the encryptParam is null";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        if (plainBuf == null) {
            String msg = "symEncrypt,the plainBuf is null";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        byte[] encryptBuf = ZytChipSDK.symmEncrypt(applicationHandle,
                iZytSymmCryptObject, plainBuf);
        return encryptBuf;
    }

    /**
     * Decrypts on the chip; both the crypt object and its encrypt parameters are required.
     */
    public static byte[] symmDecrypt(ZytSymmCryptObject iZytSymmCryptObject,
                                     byte[] encryptedBuf) throws ZytException {
        if (iZytSymmCryptObject == null || iZytSymmCryptObject.getEncryptParam() == null) {
            String msg = "symDecrypt,the " +
                    " iZytSymCryptObjects or EncryptParam null";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        if (encryptedBuf == null) {
            String msg = "symDecrypt,the encryptedBuf is null";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        byte[] plainBuf = ZytChipSDK.symmDecrypt(applicationHandle,
                iZytSymmCryptObject, encryptedBuf);
        return plainBuf;
    }

    /**
     * Writes the CPU id to the connected device and returns the SDK result unchanged.
     */
    public static boolean setCpuId(byte[] cpuid) throws ZytException {
        if (cpuid == null) {
            String msg = "setCpuId,the cpuid is null";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        return ZytChipSDK.setCpuId(devHandle, cpuid);
    }

    /**
     * Passes a prepared key object straight to the selected application, unlike setSymKey, which
     * builds the object from separate values.
     */
    public static boolean setKey(ZytSymKeyObjectExt iZytSymKeyObjectExt) throws ZytException {
        return ZytChipSDK.setKey(applicationHandle, iZytSymKeyObjectExt);
    }

    /**
     * Sends the firmware image to the connected device in one call.
     */
    public static boolean updateFirmware(byte[] binBuffer) throws ZytException {
        if (binBuffer == null) {
            String msg = "updateFirmware,the binBuffer is null";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        return ZytChipSDK.updateFirmware(devHandle, binBuffer);
    }

    /**
     * Reconnects with the default names and replaces devHandle, skipping the checks and logging
     * that connectDev does.
     */
    public static void updateDevHandle() throws ZytException {
        devHandle = ZytChipSDK.connectDev(defaultDevName.getBytes(), defaultAppName.getBytes());
    }

    /**
     * Resets the user PIN to newPin with the admin PIN; neither argument is checked here.
     */
    public static boolean unlockUserPin(byte[] adminPin, byte[] newPin) throws ZytException {
        return ZytChipSDK.unlockUserPin(devHandle, adminPin, newPin);
    }

    /**
     * Writes the buffer at offset into the selected application's file.
     */
    public static void writeFile(int offset, byte[] writeBuffer) throws ZytException {
        if (writeBuffer == null) {
            String msg = "writeFile,writeBuffer is null";
            Log.e(TAG, msg);
            throw new ZytException(ZytException.NULL_ERROR, msg);
        }
        ZytChipSDK.writeFile(applicationHandle, offset, writeBuffer);
    }

    /**
     * Flattens a cipher structure as x, then y, then the 32-byte hash, then the cipher data. With
     * 64-byte coordinates the data starts at offset 160, so a 16-byte cipher gives 176 bytes.
     */
    private static byte[] zytECCCipher2Byte(ZytECCCipher cipher) {
        byte[] x = cipher.getXCoordinate();
        byte[] y = cipher.getYCoordinate();
        byte[] hash = cipher.getHASH();
        byte[] data = cipher.getCipher();
        byte[] result = new byte[data.length + X_LEN + Y_LEN + HASH_LEN];
        System.arraycopy(x, 0, result, 0, x.length);
        System.arraycopy(y, 0, result, x.length, y.length);
        System.arraycopy(hash, 0, result, X_LEN + Y_LEN, HASH_LEN);
        System.arraycopy(data, 0, result, X_LEN + Y_LEN + HASH_LEN, data.length);
        return result;
    }

    /**
     * Reverses zytECCCipher2Byte by splitting fixed 64, 64 and 32-byte fields and treating the
     * rest as cipher data.
     */
    private static ZytECCCipher byte2ZytECCCipher(byte[] byteECCCipher) {
        ZytECCCipher iZytECCCipher = new ZytECCCipher();
        byte[] x = new byte[X_LEN];
        byte[] y = new byte[X_LEN];
        byte[] hash = new byte[HASH_LEN];
        // An input shorter than 160 bytes makes this size negative, and the allocation throws;
        // exactly 160 bytes yields empty cipher data.
        byte[] cipher = new byte[byteECCCipher.length - X_LEN - Y_LEN - HASH_LEN];
        System.arraycopy(byteECCCipher, 0, x, 0, x.length);
        System.arraycopy(byteECCCipher, x.length, y, 0, y.length);
        System.arraycopy(byteECCCipher, X_LEN + Y_LEN, hash, 0, hash.length);
        System.arraycopy(byteECCCipher, X_LEN + Y_LEN + HASH_LEN, cipher, 0, cipher.length);
        iZytECCCipher.setXCoordinate(x);
        iZytECCCipher.setYCoordinate(y);
        iZytECCCipher.setHASH(hash);
        iZytECCCipher.setCipher(cipher);
        return iZytECCCipher;
    }
}
