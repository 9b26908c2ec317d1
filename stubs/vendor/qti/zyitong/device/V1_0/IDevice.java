/** Stand-in for the zyitong security chip's HIDL service (a device, not available here): getService() finds no chip. */
package vendor.qti.zyitong.device.V1_0;

import android.os.IHwBinder;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Every call to getService() in this stub throws RemoteException without looking anything up, so
 * none of the other methods are reached through it. A generated HIDL getService() instead asks the
 * hardware service manager for the registered default instance and returns a proxy when one
 * exists.
 */
public interface IDevice {

    /** There is no chip service on this device. */
    static IDevice getService() throws RemoteException {
        throw new RemoteException("no zyitong device service");
    }

    boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) throws RemoteException;

    void calcHash(ArrayList<Byte> applicationHandle, int hashType, ArrayList<Byte> data, calcHashCallback callback) throws RemoteException;

    interface calcHashCallback {
        void onValues(int ulStatus, ArrayList<Byte> szHashBuffer);
    }

    int changeUserPin(ArrayList<Byte> devHandle, ArrayList<Byte> oldPin, ArrayList<Byte> newPin) throws RemoteException;

    int closeApplication(ArrayList<Byte> devHandle) throws RemoteException;

    void connectDevice(ArrayList<Byte> appName, ArrayList<Byte> devName, connectDeviceCallback callback) throws RemoteException;

    interface connectDeviceCallback {
        void onValues(int ulStatus, ArrayList<Byte> szDeviceHandle);
    }

    void precheckCPUID(ArrayList<Byte> devHandle, precheckCPUIDCallback callback) throws RemoteException;

    interface precheckCPUIDCallback {
        void onValues(int ulStatus, ArrayList<Byte> szToken);
    }

    int checkCPUID(ArrayList<Byte> devHandle, ArrayList<Byte> token) throws RemoteException;

    void createApplication(ArrayList<Byte> devHandle, ArrayList<Byte> name, createApplicationCallback callback) throws RemoteException;

    interface createApplicationCallback {
        void onValues(int ulStatus, ArrayList<Byte> szApplicationHandle);
    }

    int disconnectDevice(ArrayList<Byte> devHandle) throws RemoteException;

    void enumApplication(ArrayList<Byte> devHandle, enumApplicationCallback callback) throws RemoteException;

    interface enumApplicationCallback {
        void onValues(int ulStatus, ArrayList<String> appNames);
    }

    void exportRSAPublicKey(ArrayList<Byte> applicationHandle, boolean isSign, exportRSAPublicKeyCallback callback) throws RemoteException;

    interface exportRSAPublicKeyCallback {
        void onValues(int ulStatus, IZytRSAKeyPair keyPair);
    }

    void exportECCPublicKey(ArrayList<Byte> applicationHandle, boolean isSign, exportECCPublicKeyCallback callback) throws RemoteException;

    interface exportECCPublicKeyCallback {
        void onValues(int ulStatus, IZytECCPublicKey publicKey);
    }

    void exportCertificate(ArrayList<Byte> applicationHandle, boolean isSign, exportCertificateCallback callback) throws RemoteException;

    interface exportCertificateCallback {
        void onValues(int ulStatus, ArrayList<Byte> szCertificateBuff);
    }

    void exportSymKeyHash(ArrayList<Byte> applicationHandle, int algId, int keyIndex, exportSymKeyHashCallback callback) throws RemoteException;

    interface exportSymKeyHashCallback {
        void onValues(int ulStatus, ArrayList<Byte> keyHash);
    }

    void ECCSignData(ArrayList<Byte> applicationHandle, IZytSignObject signObject, ECCSignDataCallback callback) throws RemoteException;

    interface ECCSignDataCallback {
        void onValues(int ulStatus, IZytECCSignature signature);
    }

    int ECCVerify(ArrayList<Byte> applicationHandle, IZytSignObject signObject, IZytECCSignature signature) throws RemoteException;

    void ECCEncrypt(ArrayList<Byte> applicationHandle, ArrayList<Byte> plain, ECCEncryptCallback callback) throws RemoteException;

    interface ECCEncryptCallback {
        void onValues(int ulStatus, IZytECCCipher cipher);
    }

    void ECCDecrypt(ArrayList<Byte> applicationHandle, IZytECCCipher cipher, ECCDecryptCallback callback) throws RemoteException;

    interface ECCDecryptCallback {
        void onValues(int ulStatus, ArrayList<Byte> szPlainBuffer);
    }

    void extECCSign(ArrayList<Byte> applicationHandle, IZytECCPrivateKey privateKey, ArrayList<Byte> data, extECCSignCallback callback) throws RemoteException;

    interface extECCSignCallback {
        void onValues(int ulStatus, IZytECCSignature signature);
    }

    int extECCVerify(ArrayList<Byte> applicationHandle, IZytECCPublicKey publicKey, ArrayList<Byte> data, IZytECCSignature signature) throws RemoteException;

    void extECCEncrypt(ArrayList<Byte> applicationHandle, IZytECCPublicKey publicKey, ArrayList<Byte> plain, extECCEncryptCallback callback) throws RemoteException;

    interface extECCEncryptCallback {
        void onValues(int ulStatus, IZytECCCipher cipher);
    }

    void extECCDecrypt(ArrayList<Byte> applicationHandle, IZytECCPrivateKey privateKey, IZytECCCipher cipher, extECCDecryptCallback callback) throws RemoteException;

    interface extECCDecryptCallback {
        void onValues(int ulStatus, ArrayList<Byte> szPlainBuffer);
    }

    void getFileInfo(ArrayList<Byte> applicationHandle, getFileInfoCallback callback) throws RemoteException;

    interface getFileInfoCallback {
        void onValues(int ulStatus, ArrayList<Byte> szFileName, int ulFileSize);
    }

    void getDeviceInfo(ArrayList<Byte> devHandle, getDeviceInfoCallback callback) throws RemoteException;

    interface getDeviceInfoCallback {
        void onValues(int ulStatus, IZytDevInfo devInfo);
    }

    void genRandom(ArrayList<Byte> devHandle, int length, genRandomCallback callback) throws RemoteException;

    interface genRandomCallback {
        void onValues(int ulStatus, ArrayList<Byte> szRandom);
    }

    void getDeviceSerialNumber(ArrayList<Byte> devHandle, getDeviceSerialNumberCallback callback) throws RemoteException;

    interface getDeviceSerialNumberCallback {
        void onValues(int ulStatus, ArrayList<Byte> szSerialNumber);
    }

    void getCosVersion(ArrayList<Byte> devHandle, getCosVersionCallback callback) throws RemoteException;

    interface getCosVersionCallback {
        void onValues(int ulStatus, ArrayList<Byte> szCosVersion);
    }

    void getVersion(getVersionCallback callback) throws RemoteException;

    interface getVersionCallback {
        void onValues(int ulStatus, ArrayList<Byte> szVersion);
    }

    void getCosStatus(ArrayList<Byte> devHandle, getCosStatusCallback callback) throws RemoteException;

    interface getCosStatusCallback {
        void onValues(int ulStatus, byte cosStatus);
    }

    void getUserPinInfo(ArrayList<Byte> devHandle, getUserPinInfoCallback callback) throws RemoteException;

    interface getUserPinInfoCallback {
        void onValues(int ulStatus, int maxRetryCount, int remainRetryCount, boolean defaultPin);
    }

    void getApplicationInfo(ArrayList<Byte> applicationHandle, getApplicationInfoCallback callback) throws RemoteException;

    interface getApplicationInfoCallback {
        void onValues(int ulStatus, IZytApplicationInfo applicationInfo);
    }

    void genRSAKeyPair(ArrayList<Byte> applicationHandle, int bitLen, genRSAKeyPairCallback callback) throws RemoteException;

    interface genRSAKeyPairCallback {
        void onValues(int ulStatus, IZytRSAKeyPair keyPair);
    }

    void genECCKeyPair(ArrayList<Byte> applicationHandle, genECCKeyPairCallback callback) throws RemoteException;

    interface genECCKeyPairCallback {
        void onValues(int ulStatus, IZytECCPublicKey publicKey);
    }

    int importRSAKeyPair(ArrayList<Byte> applicationHandle, int algId, ArrayList<Byte> wrappedKey, ArrayList<Byte> encryptedPrivateKey) throws RemoteException;

    int importECCKeyPair(ArrayList<Byte> applicationHandle, int algId, IZytECCPublicKey publicKey, IZytECCCipher wrappedKey, ArrayList<Byte> encryptedPrivateKey) throws RemoteException;

    int importCertificate(ArrayList<Byte> applicationHandle, boolean isSign, ArrayList<Byte> certificate) throws RemoteException;

    int loginByType(ArrayList<Byte> handle, int handleType, ArrayList<Byte> userPin) throws RemoteException;

    int moduleCheck(ArrayList<Byte> devHandle, int checkOperationType) throws RemoteException;

    void personalInit(IZytPersonalInitInfo initInfo, personalInitCallback callback) throws RemoteException;

    interface personalInitCallback {
        void onValues(int ulStatus, ArrayList<Byte> szDeviceHandle);
    }

    void readFile(ArrayList<Byte> applicationHandle, int offset, int size, readFileCallback callback) throws RemoteException;

    interface readFileCallback {
        void onValues(int ulStatus, ArrayList<Byte> szOutputBuff);
    }

    void RSASignData(ArrayList<Byte> applicationHandle, IZytSignObject signObject, RSASignDataCallback callback) throws RemoteException;

    interface RSASignDataCallback {
        void onValues(int ulStatus, ArrayList<Byte> szSignBuffer);
    }

    int RSAVerify(ArrayList<Byte> applicationHandle, IZytSignObject signObject, ArrayList<Byte> signature) throws RemoteException;

    void RSAEncrypt(ArrayList<Byte> applicationHandle, ArrayList<Byte> plain, RSAEncryptCallback callback) throws RemoteException;

    interface RSAEncryptCallback {
        void onValues(int ulStatus, ArrayList<Byte> szCipherBuffer);
    }

    void RSADecrypt(ArrayList<Byte> applicationHandle, ArrayList<Byte> encrypted, RSADecryptCallback callback) throws RemoteException;

    interface RSADecryptCallback {
        void onValues(int ulStatus, ArrayList<Byte> szPlainBuffer);
    }

    void extRSAPriKeySign(ArrayList<Byte> applicationHandle, int hashType, IZytRSAPrivateKey privateKey, ArrayList<Byte> data, extRSAPriKeySignCallback callback) throws RemoteException;

    interface extRSAPriKeySignCallback {
        void onValues(int ulStatus, ArrayList<Byte> szSignBuffer);
    }

    int extRSAPubKeyVerify(ArrayList<Byte> applicationHandle, int hashType, IZytRSAPublicKey publicKey, ArrayList<Byte> data, ArrayList<Byte> signature) throws RemoteException;

    void extRSAPubKeyOperation(ArrayList<Byte> applicationHandle, IZytRSAPublicKey publicKey, ArrayList<Byte> data, extRSAPubKeyOperationCallback callback) throws RemoteException;

    interface extRSAPubKeyOperationCallback {
        void onValues(int ulStatus, ArrayList<Byte> szOutputBuffer);
    }

    void extRSAPriKeyOperation(ArrayList<Byte> applicationHandle, IZytRSAPrivateKey privateKey, ArrayList<Byte> data, extRSAPriKeyOperationCallback callback) throws RemoteException;

    interface extRSAPriKeyOperationCallback {
        void onValues(int ulStatus, ArrayList<Byte> szOutputBuffer);
    }

    int addSymKey(ArrayList<Byte> applicationHandle, int algId, int keyIndex, ArrayList<Byte> key) throws RemoteException;

    void symmEncrypt(ArrayList<Byte> applicationHandle, IZytSymmCryptObject cryptObject, ArrayList<Byte> plain, symmEncryptCallback callback) throws RemoteException;

    interface symmEncryptCallback {
        void onValues(int ulStatus, ArrayList<Byte> szOutputBuffer);
    }

    void symmDecrypt(ArrayList<Byte> applicationHandle, IZytSymmCryptObject cryptObject, ArrayList<Byte> encrypted, symmDecryptCallback callback) throws RemoteException;

    interface symmDecryptCallback {
        void onValues(int ulStatus, ArrayList<Byte> szOutputBuffer);
    }

    int setCPUID(ArrayList<Byte> devHandle, ArrayList<Byte> cpuid) throws RemoteException;

    void selectApplication(ArrayList<Byte> devHandle, ArrayList<Byte> appName, selectApplicationCallback callback) throws RemoteException;

    interface selectApplicationCallback {
        void onValues(int ulStatus, ArrayList<Byte> szApplicationHandle);
    }

    int unlockUserPin(ArrayList<Byte> devHandle, ArrayList<Byte> adminPin, ArrayList<Byte> newPin) throws RemoteException;

    int updateFirmware(ArrayList<Byte> devHandle, ArrayList<Byte> firmware) throws RemoteException;

    int writeFile(ArrayList<Byte> applicationHandle, int offset, ArrayList<Byte> data) throws RemoteException;
}
