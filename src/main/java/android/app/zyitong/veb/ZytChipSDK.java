/*
 * Wraps a vendor HIDL device service in static methods for device and application handles, PIN
 * login, key generation, import and export, signing, encryption, hashing, random bytes and file
 * access on a security chip. Each method rejects null handle arrays, converts byte arrays to Byte
 * lists with ZytUtils, calls the service, and turns a transport RemoteException or any status
 * other than OK into a ZytException. Services that answer through a callback leave their status
 * and result bytes in two per-thread slots, which the method reads and clears once the remote call
 * has returned. The only shared state is the volatile device proxy, so init() must succeed before
 * any other method is called. connectDev yields the device handle taken by device-level calls, and
 * selectApplication yields the application handle taken by key, crypto and file calls.
 */
package android.app.zyitong.veb;

import android.os.IHwBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

import vendor.qti.zyitong.device.V1_0.IDevice;
import vendor.qti.zyitong.device.V1_0.IZytApplicationInfo;
import vendor.qti.zyitong.device.V1_0.IZytDevInfo;
import vendor.qti.zyitong.device.V1_0.IZytECCCipher;
import vendor.qti.zyitong.device.V1_0.IZytECCPrivateKey;
import vendor.qti.zyitong.device.V1_0.IZytECCPublicKey;
import vendor.qti.zyitong.device.V1_0.IZytECCSignature;
import vendor.qti.zyitong.device.V1_0.IZytPersonalInitInfo;
import vendor.qti.zyitong.device.V1_0.IZytRSAKeyPair;
import vendor.qti.zyitong.device.V1_0.IZytRSAPrivateKey;
import vendor.qti.zyitong.device.V1_0.IZytRSAPublicKey;
import vendor.qti.zyitong.device.V1_0.IZytSignObject;
import vendor.qti.zyitong.device.V1_0.IZytSymmCryptObject;

/**
 * 芯片SDK类：Java层封装-提供全局静态方法
 *
 */
public class ZytChipSDK {
    /**
     * 当前类名称
     */
    private final static String CLASS_NAME = ZytChipSDK.class.getSimpleName();
    /**
     * Log tag for every Log.e call in this class, and also handed to ZytLog.d, so one filter
     * string covers both the error and the debug lines written here.
     */
    private final static String TAG = "zyitong-" + CLASS_NAME;
    /**
     * Service status that means success. Every check here is written as status != OK, so any other
     * value, including zero and negative numbers, counts as failure and is usually passed on as
     * the exception code. connectDev and RSASignExt throw their own codes instead.
     */
    private final static int OK = 1;    //成功状态码
    private final static int INPUT_PARAM_ERROR = -100;   //输入参数错误
    /**
     * Proxy to the HIDL service, shared by all threads. init() assigns it and the death recipient
     * replaces it, and volatile makes a replacement visible to other threads without a lock. Every
     * other method dereferences it with no null check, so calling any of them before a successful
     * init() throws NullPointerException rather than a ZytException.
     */
    private static volatile IDevice device;
    // HIDL回调在调用线程中同步执行，通过ThreadLocal把结果带回调用方
    private final static  ThreadLocal<Byte[]> callbackResult = new ThreadLocal<Byte[]>();
    /**
     * Holds the status set by the latest callback on this thread. If the callback never ran, get()
     * returns null and the unboxing in int status = callbackStatus.get() throws NullPointerException
     * instead of a ZytException. Every reader calls remove() right after reading, so a later call
     * on a reused thread cannot pick up an old status. The two ThreadLocals give each thread its
     * own slot, so concurrent calls on different threads do not overwrite each other's results.
     */
    private final static ThreadLocal<Integer> callbackStatus = new ThreadLocal<Integer>();

    /**
     * 计算杂凑值
     *
     * @param applicationHandle 应用句柄。
     * @param ulHashType        算法ID：
     *                          OID_SM3
     *                          OID_SHA256
     *                          OID_SHA1
     * @param szDataBuffer      待Hash的数据
     * @return 返回杂凑值
     * @throws ZytException 如果 applicationHandle=null（错误码304）或者执行失败
     */
    public static byte[] calcHash(byte[] applicationHandle, int ulHashType, byte[] szDataBuffer) throws ZytException {
        // A null application handle is rejected before the service is reached. szDataBuffer gets
        // no check of its own and is handed to the conversion as it is.
        if (applicationHandle == null) {
            String stError = "calcHash,the applicationHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        // Arrays.toString writes every input byte, so this debug line grows with the data. A
        // buffer {1, 2, 3} is logged as [1, 2, 3].
        ZytLog.d(TAG, "the hashType is " + ulHashType + ",the dataBuffer is " + Arrays.toString(szDataBuffer));
        try {
            // The callback has finished by the time device.calcHash returns, so both ThreadLocal
            // slots hold this call's status and hash when the next statement runs.
            device.calcHash(ZytUtils.bytes2List(applicationHandle), ulHashType, ZytUtils.bytes2List(szDataBuffer), new IDevice.calcHashCallback() {

                @Override
                public void onValues(int ulStatus, ArrayList<Byte> szHashBuffer) {
                    // The callback returns void and cannot hand values back, so status and data go
                    // into separate thread slots and are read by the enclosing method after the
                    // call.
                    callbackStatus.set(ulStatus);
                    // Converts the HIDL ArrayList<Byte> into a boxed array of exactly its size. An
                    // empty list becomes a zero-length array, and the caller then receives an
                    // empty byte[].
                    callbackResult.set(szHashBuffer.toArray(new Byte[szHashBuffer.size()]));

                }
            });
        } catch (RemoteException e1) {
            // A transport failure becomes REMOTE_ERROR with a fixed message. The RemoteException's
            // own text reaches only the log, so callers cannot tell different transport faults
            // apart.
            Log.e(TAG, e1.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        // Here the buffer is read and cleared before the status is checked, so callbackResult is emptied
        // on both the success and the failure path.
        Byte[] tempBuf = callbackResult.get();
        callbackResult.remove();
        // Unboxes each element into a primitive array of the same length. For a 32-byte hash the
        // loop runs 32 times and tempRet[i] equals tempBuf[i] for every i. If no callback stored a
        // result, tempBuf is null and reading .length throws NullPointerException.
        byte[] tempRet = new byte[tempBuf.length];
        for (int i = 0; i < tempBuf.length; i++) {
            tempRet[i] = tempBuf[i];
        }
        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            String stError = "calcHash() return status = " + status;
            Log.e(TAG, stError);
            // The service status itself becomes the exception code, so callers can branch on the
            // device's own error value from ZytException.
            throw new ZytException(status, stError);
        }
        return tempRet;
    }

    /**
     * 修改用户PIN码
     * @param devHandle 设备句柄
     * @param oldPin 旧PIN码
     * @param newPin 新PIN码
     * @return 修改成功返回true，失败则抛出异常
     * @throws ZytException 错误说明
     */
    public static boolean changeUserPin(byte[] devHandle, byte[] oldPin, byte[] newPin) throws ZytException {
        // Only devHandle is checked. oldPin and newPin go to the conversion and the service even
        // when null, whereas unlockUserPin rejects each null argument with its own message.
        if (devHandle == null) {
            String stError = "changeUserPin, devHandle  is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }

        int status;
        try {
            // This service method returns its status directly instead of through a callback, so
            // neither ThreadLocal is touched and nothing needs clearing.
            status = device.changeUserPin(ZytUtils.bytes2List(devHandle), ZytUtils.bytes2List(oldPin), ZytUtils.bytes2List(newPin));
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }

        if (status != OK) {
            String stError = "changePin() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        // true is the only value this method can return. Every failure leaves as a ZytException,
        // so callers learn the outcome from whether an exception was thrown.
        return true;
    }

    /**
     * 关闭应用
     *
     * @param devHandle 设备句柄
     * @throws ZytException 如果错误，则发错错误码：304(输入参数错误)，500(远程服务连接错误)或服务返回的状态码
     */
    public static void closeApplication(byte[] devHandle) throws ZytException {
        if (devHandle == null) {
            String stError = "closeApplication,the devHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        int status;
        try {
            // The device handle is all this call sends. The service returns a plain status, and on
            // success the method simply returns.
            status = device.closeApplication(ZytUtils.bytes2List(devHandle));
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        // Any status other than OK is thrown with that status as the code. This method has no
        // return value to inspect.
        if (status != OK) {
            String stError = "closeApplication() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }

    }

    /**
     * 打开设备，应用名称与设备名称相同
     * @param devAppName 设备名称
     * @return szDeviceHandle 设备句柄
     * @throws ZytException 错误说明
     */
    public static byte[] connectDev(byte[] devAppName) throws ZytException{
        // Passes the same array as both arguments, so the application name equals the device name.
        // A name "A" opens device "A" for application "A".
        return connectDev(devAppName,devAppName);
    }

    /**
     * 打开与appName对应的设备名称为devAppName的设备
     * @param appName  需要打开的应用名称
     * @param devAppName 设备名称
     * @return szDeviceHandle 设备句柄
     * @throws ZytException 错误说明
     */
    public static byte[] connectDev(byte[] appName,byte[] devAppName) throws ZytException {
        // No null check runs here, unlike most methods. appName and devAppName go straight to the
        // conversion and the service.
        ZytLog.d(TAG, "the myDevName is " + Arrays.toString(devAppName));
        try {
            // The callback's second value is the device handle. The caller gets a copy of it and
            // passes it as devHandle to device-level methods such as loginByDev, getDevInfo and
            // selectApplication.
            device.connectDevice(ZytUtils.bytes2List(appName), ZytUtils.bytes2List(devAppName), new IDevice.connectDeviceCallback() {

                @Override
                public void onValues(int ulStatus, ArrayList<Byte> szDeviceHandle) {
                    callbackStatus.set(ulStatus);
                    callbackResult.set(szDeviceHandle.toArray(new Byte[szDeviceHandle.size()]));
                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        // As in calcHash, the handle is copied out and its slot cleared before the status is
        // examined, so both slots are empty whichever branch follows.
        Byte[] tempBuf = callbackResult.get();
        callbackResult.remove();
        byte[] tempRet = new byte[tempBuf.length];
        for (int i = 0; i < tempBuf.length; i++) {
            tempRet[i] = tempBuf[i];
        }
        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            String stError = "connectDev() return status = " + status;
            Log.e(TAG, stError);
            // A failed connect throws ILLEGAL_RETURN, not the device status. The status appears
            // only in the message: status 7 gives "the connectDev is error,the status is 7".
            // Callers cannot read the device code from the exception code.
            throw new ZytException(ZytException.ILLEGAL_RETURN, "the connectDev is error,the status is " + status);
        }
        return tempRet;
    }

    /**
     * 预检索cpu id
     * @param devHandle 设备句柄
     * @param token     令牌，不能为null
     * @return 成功返回true，失败则抛出异常
     * @throws ZytException 如果错误则抛出异常
     */
    public static boolean cpuidPreCheck(byte[] devHandle, byte[] token) throws ZytException {
        // token is required as well as devHandle, because it is the output buffer the callback
        // writes into. The same message is used whichever of the two was null.
        if (devHandle == null || token == null) {
            String stError = "cpuidPreCheck,the devHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        try {
            // Only the device handle is sent. The token travels the other way, from the service
            // into the caller's array.
            device.precheckCPUID(ZytUtils.bytes2List(devHandle), new IDevice.precheckCPUIDCallback() {
                @Override
                public void onValues(int ulStatus, ArrayList<Byte> szToken) {
                    // The status is kept and the token is copied into the caller's buffer.
                    callbackStatus.set(ulStatus);
                    // The returned list is converted with ZytUtils.byteList2Array. The null test
                    // means a missing array skips the copy, while the status is still recorded and
                    // checked.
                    byte[] tokenBytes = ZytUtils.byteList2Array(szToken);
                    if (tokenBytes != null) {
                        // Copies the shorter of the two lengths, so neither array is overrun. A
                        // 16-byte token into a 32-byte buffer fills indices 0..15 and leaves
                        // 16..31 as they were, while a 32-byte token into a 16-byte buffer keeps
                        // only its first 16 bytes. The copy happens before the status is checked,
                        // so it also takes place on a failing call.
                        System.arraycopy(tokenBytes, 0, token, 0, Math.min(tokenBytes.length, token.length));
                    }
                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        // The callback never sets callbackResult, so only the status slot needs clearing here.
        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            String stError = "cpuidPreCheck() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        return true;
    }

    /**
     * 检查cpuid
     * @param devHandle 设备句柄
     * @param token     令牌
     * @return 成功返回true，失败则抛出异常
     * @throws ZytException 如果错误则抛出异常
     */
    public static boolean cpuidCheck(byte[] devHandle, byte[] token) throws ZytException {
        int status;
        // Only devHandle is checked. token is sent to the service as input here, while in
        // cpuidPreCheck it is an output buffer that must be non-null.
        if (devHandle == null ) {
            String stError = "checkCpuId,the devHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        try {
            // The service answers with its status directly, so no callback or ThreadLocal is
            // involved.
            status = device.checkCPUID(ZytUtils.bytes2List(devHandle), ZytUtils.bytes2List(token));
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        if (status != OK) {
            String stError = "cpuidCheck() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        return true;
    }

    /**
     * 创建应用
     *
     * @param devHandle 设备句柄
     * @param name      应用名称
     * @return 返回服务的执行状态
     * @throws ZytException 错误说明
     */
    public static int createApplication(byte[] devHandle, byte[] name) throws ZytException {
        if (devHandle == null) {
            String stError = "the devHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        ZytLog.d(TAG, "the createApp,the name is " + Arrays.toString(name));

        try {

            // The service hands back an application handle, but the callback keeps only the
            // status, so this method gives the caller no handle for the new application.
            device.createApplication(ZytUtils.bytes2List(devHandle), ZytUtils.bytes2List(name), new IDevice.createApplicationCallback() {

                @Override
                public void onValues(
                        int ulStatus,
                        ArrayList<Byte> szApplicationHandle
                ) {

                    callbackStatus.set(ulStatus);
                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        // The raw status is returned instead of checked, so a failing status does not throw.
        // Callers must compare the result with the success value 1 themselves. Only a null
        // devHandle or a transport failure raises ZytException here.
        int status = callbackStatus.get();
        callbackStatus.remove();
        return status;
    }

    /**
     * 断开设备连接
     *
     * @param devHandle 设备句柄
     * @throws ZytException 如果错误则抛出异常
     */
    public static void disconnectDev(byte[] devHandle) throws ZytException {
        if (devHandle == null) {
            String stError = "the devHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        int status;
        try {
            // Status comes back directly, with no callback.
            status = device.disconnectDevice(ZytUtils.bytes2List(devHandle));
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }

        // A failure throws with the service status as code but, unlike the other methods, writes
        // nothing to the log first.
        if (status != OK) {
            throw new ZytException(status, "disconnectDev is error");
        }
    }

    /**
     * 查找所有应用名称
     *
     * @param devHandle 设备句柄
     * @return ret 返回应用列表
     * @throws ZytException 如果错误则抛出异常
     */
    public static ZytApplicationObjectList enumApplication(byte[] devHandle) throws ZytException {
        if (devHandle == null) {
            String stError = "enumApplication,the devHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }

        // The result object is created before the call and filled inside the callback. It is never
        // reassigned, which Java requires of a local variable that an anonymous class uses.
        ZytApplicationObjectList iZytApplicationObjectList = new ZytApplicationObjectList();

        try {
            device.enumApplication(ZytUtils.bytes2List(devHandle), new IDevice.enumApplicationCallback() {

                @Override
                public void onValues(int ulStatus, ArrayList<String> arrayList) {

                    callbackStatus.set(ulStatus);
                    // The name list is stored on every callback, but the object reaches the caller
                    // only when the status check below passes.
                    iZytApplicationObjectList.setApplicationNameList(arrayList);

                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            String stError = "enumApplication() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        return iZytApplicationObjectList;
    }

    /**
     * 导出RSA公钥信息
     *
     * @param applicationHandle 应用句柄
     * @param isSign            是否导出签名公钥。为true则是导出签名公钥，否则是导出加密公钥。
     * @return rsaPubKeyBean 返回RSA公钥
     * @throws ZytException 如果错误则抛出异常
     */
    public static ZytRSAPublicKey exportRSAPublicKey(byte[] applicationHandle, boolean isSign) throws ZytException {
        if (applicationHandle == null) {
            String stError = "exportRSAPublicKey,the applicationHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }

        // Declared final so the anonymous callback can fill it. The key travels back in this
        // object, not through a ThreadLocal.
        final ZytRSAPublicKey retExportRSAPubKey = new ZytRSAPublicKey();
        ZytLog.d(TAG, "the exportRSAPublicKey is " + isSign);
        try {
            // isSign is passed through unchanged. This method does no selection of its own and
            // returns whatever key struct the service sends.
            device.exportRSAPublicKey(ZytUtils.bytes2List(applicationHandle), isSign, new IDevice.exportRSAPublicKeyCallback() {
                @Override
                public void onValues(int ulStatus, IZytRSAKeyPair struRSAKeyPair) {
                    callbackStatus.set(ulStatus);
                    // Copies four struct fields into the result: algorithm ID, bit length, modulus
                    // and public exponent. This runs before the status check, so on failure the
                    // object may hold partial data, but it is never returned in that case.
                    retExportRSAPubKey.update(struRSAKeyPair.AlgID, struRSAKeyPair.BitLen,
                            struRSAKeyPair.Modulus, struRSAKeyPair.PublicExponent);
                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            String stError = "exportRSAPubKey() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        return retExportRSAPubKey;
    }

    /**
     * 导出ECC公钥信息
     *
     * @param applicationHandle 应用句柄
     * @param isSign            是否导出签名公钥。为true则是导出签名公钥，否则是导出加密公钥。
     * @return eccPubkeyExtBean 返回ECC公钥
     * @throws ZytException 如果错误则抛出异常
     */
    public static ZytECCPublicKey exportECCPublicKey(byte[] applicationHandle, boolean isSign) throws ZytException {
        if (applicationHandle == null) {
            String stError = "exportECCPublicKey,the applicationHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        // Filled by the callback, like the RSA variant. No ThreadLocal result slot is used for the
        // key.
        final ZytECCPublicKey retECCPubkeyExt = new ZytECCPublicKey();

        try {
            device.exportECCPublicKey(ZytUtils.bytes2List(applicationHandle), isSign, new IDevice.exportECCPublicKeyCallback() {
                @Override
                public void onValues(int ulStatus, IZytECCPublicKey iZytECCPublicKey) {
                    callbackStatus.set(ulStatus);
                    // Only BitLen and the X and Y coordinates are carried over, so the returned
                    // key is built from these three fields alone.
                    retECCPubkeyExt.update(iZytECCPublicKey.BitLen,
                            iZytECCPublicKey.XCoordinate,
                            iZytECCPublicKey.YCoordinate);
                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            String stError = "exportECCPubKey() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        return retECCPubkeyExt;
    }

    /**
     * 导出证书
     *
     * @param applicationHandle 应用句柄
     * @param isSign            是否导出签名证书。为true则是导出签名证书，否则是导出加密证书。
     * @return certBuffer 返回证书
     * @throws ZytException 如果错误则抛出异常
     */
    public static byte[] exportCert(byte[] applicationHandle, boolean isSign) throws ZytException {
        if (applicationHandle == null) {
            String stError = "exportCert,the applicationHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        try {
            // The certificate arrives as a variable-length byte list, so it goes through
            // callbackResult rather than into a result object.
            device.exportCertificate(ZytUtils.bytes2List(applicationHandle), isSign,
                    new IDevice.exportCertificateCallback() {
                        @Override
                        public void onValues(int ulStatus, ArrayList<Byte> szCertificateBuff) {
                            callbackStatus.set(ulStatus);
                            callbackResult.set(szCertificateBuff.toArray(new Byte[szCertificateBuff.size()]));

                        }
                    });
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        // The status is checked before the buffer is read. On failure, the exception skips
        // callbackResult.remove(), and the certificate bytes stay in this thread's slot until a later
        // call sets or removes it.
        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            String stError = "exportCert() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        Byte[] tempBuf = callbackResult.get();
        callbackResult.remove();
        // Unboxes the certificate into the returned array. A 1,024-byte certificate yields a
        // 1,024-byte array.
        byte[] tempRet = new byte[tempBuf.length];
        for (int i = 0; i < tempBuf.length; i++) {
            tempRet[i] = tempBuf[i];
        }
        return tempRet;
    }

    /**
     * 导出对称密钥的摘要值
     *
     * @param applicationHandle 应用句柄
     * @param ulAlgID           待计算的对称密钥的算法ID
     * @param ulKeyIndex        待计算的对称密钥的索引
     * @return 返回对称密钥的摘要值
     * @throws ZytException 如果错误则抛出异常
     */
    public static byte[] exportSymKeyHash(byte[] applicationHandle, int ulAlgID, int ulKeyIndex) throws ZytException {
        if (applicationHandle == null) {
            String stError = "exportSymKeyHash,the applicationHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }

        // Only the algorithm ID and key index are logged here, not any key material.
        ZytLog.d(TAG, "the exportSymKeyHash，algId:" + ulAlgID + ",the keyIndex is " + ulKeyIndex);

        try {
            // ulAlgID and ulKeyIndex are passed unchanged and together tell the service which
            // stored key to digest. Only that digest comes back.
            device.exportSymKeyHash(ZytUtils.bytes2List(applicationHandle), ulAlgID, ulKeyIndex,
                    new IDevice.exportSymKeyHashCallback() {
                        @Override
                        public void onValues(int ulStatus, ArrayList<Byte> keyHash) {
                            callbackStatus.set(ulStatus);
                            callbackResult.set(keyHash.toArray(new Byte[keyHash.size()]));
                        }
                    });
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }

        // Same status-first order as exportCert, with the same effect on the result slot when the
        // status fails.
        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            String stError = "exportSymKeyHash() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        Byte[] tempBuf = callbackResult.get();
        callbackResult.remove();
        byte[] tempRet = new byte[tempBuf.length];
        for (int i = 0; i < tempBuf.length; i++) {
            tempRet[i] = tempBuf[i];
        }
        return tempRet;
    }

    /**
     * ECC签名
     *
     * @param applicationHandle 导出的应用句柄
     * @param inputData         输入数据结构
     * @return sm2SignBean 返回ECC签名数据结构
     * @throws ZytException 如果错误则抛出异常
     */
    public static ZytECCSignature ECCSign(byte[] applicationHandle, ZytSignObject inputData) throws ZytException {
        if (applicationHandle == null) {
            String stError = "ECCSign,the applicationHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        // Filled through update(r, s) inside the callback and returned only after a passing
        // status.
        final ZytECCSignature retSm2SignBean = new ZytECCSignature();
        // Builds the HIDL sign struct field for field from the ZytSignObject: the isHashed flag,
        // the hash type, and the data bytes appended with addAll to the struct's list.
        IZytSignObject iZytSignObjectParam = new IZytSignObject();
        // inputData is used without a null check, so a null inputData throws NullPointerException
        // here, before the service is reached.
        iZytSignObjectParam.isHashed = inputData.isHashed();
        iZytSignObjectParam.hashType = inputData.getHashType();
        iZytSignObjectParam.dataBuffer.addAll(ZytUtils.bytes2List(inputData.getDataBuffer()));
        try {
            device.ECCSignData(ZytUtils.bytes2List(applicationHandle), iZytSignObjectParam, new IDevice.ECCSignDataCallback() {
                @Override
                public void onValues(int ulStatus, IZytECCSignature iZytECCSignature) {
                    callbackStatus.set(ulStatus);
                    // r and s are array fields of the returned struct and go straight into the
                    // result, so no copy through callbackResult is needed.
                    retSm2SignBean.update(iZytECCSignature.r, iZytECCSignature.s);
                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }

        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            String stError = "ECCSign() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        return retSm2SignBean;
    }

    /**
     * 验证ECC签名
     *
     * @param applicationHandle 应用句柄。
     * @param inputData         输入数据结构
     * @param signature         签名数据
     * @return 验签成功返回true，失败则抛出异常
     * @throws ZytException 如果错误则抛出异常
     */
    public static boolean ECCVerify(byte[] applicationHandle, ZytSignObject inputData, ZytECCSignature signature) throws ZytException {
        if (applicationHandle == null) {
            String stError = "ECCVerify,the applicationHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        // Same sign-struct construction as ECCSign. The signature to verify is packed separately
        // below.
        IZytSignObject iZytSignObjectParam = new IZytSignObject();
        iZytSignObjectParam.isHashed = inputData.isHashed();
        iZytSignObjectParam.hashType = inputData.getHashType();
        iZytSignObjectParam.dataBuffer.addAll(ZytUtils.bytes2List(inputData.getDataBuffer()));
        IZytECCSignature iZytECCSignatureParam = new IZytECCSignature();
        // Copies r and s into the fixed arrays of a fresh IZytECCSignature, using the source
        // lengths. A source longer than the struct field makes arraycopy throw
        // IndexOutOfBoundsException. A shorter one leaves the remaining bytes at zero, as in any
        // new Java array.
        System.arraycopy(signature.getR(), 0, iZytECCSignatureParam.r, 0, signature.getR().length);
        System.arraycopy(signature.getS(), 0, iZytECCSignatureParam.s, 0, signature.getS().length);
        int status;
        try {
            // The verdict is the returned status. A mismatch comes back as a status other than OK
            // and is thrown, so the boolean result can only ever be true.
            status = device.ECCVerify(ZytUtils.bytes2List(applicationHandle), iZytSignObjectParam, iZytECCSignatureParam);
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        if (status != OK) {
            String stError = "ECCVerify() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        return true;
    }

    /**
     * ECC加密函数接口
     *
     * @param applicationHandle 导出的应用句柄
     * @param data              输入数据结构
     * @return eccCipherBean 返回ECC加密结果
     * @throws ZytException 如果错误则抛出异常
     */
    public static ZytECCCipher ECCEncrypt(byte[] applicationHandle, byte[] data) throws ZytException {
        if (applicationHandle == null) {
            String stError = "ECCEncrypt,the applicationHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        // Filled in the callback from the four parts of the HIDL cipher struct.
        final ZytECCCipher ECCEncryptCipherBean = new ZytECCCipher();
        try {
            device.ECCEncrypt(ZytUtils.bytes2List(applicationHandle), ZytUtils.bytes2List(data), new IDevice.ECCEncryptCallback() {
                @Override
                public void onValues(int ulStatus, IZytECCCipher iZytECCCipher) {
                    callbackStatus.set(ulStatus);
                    // XCoordinate, YCoordinate and HASH are fixed arrays on the struct and are
                    // passed as they are. The variable-length Cipher list is turned into a byte[]
                    // with ZytUtils.byteList2Array.
                    ECCEncryptCipherBean.update(iZytECCCipher.XCoordinate, iZytECCCipher.YCoordinate,
                            iZytECCCipher.HASH, ZytUtils.byteList2Array(iZytECCCipher.Cipher));
                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }

        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            String stError = "ECCEncrypt() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        return ECCEncryptCipherBean;
    }

    /**
     * ECC解密函数接口
     *
     * @param applicationHandle 导出的应用句柄
     * @param srcCipher         待解密的密文
     * @return 返回解密明文
     * @throws ZytException 如果错误则抛出异常
     */
    public static byte[] ECCDecrypt(byte[] applicationHandle, ZytECCCipher srcCipher) throws ZytException {
        if (applicationHandle == null) {
            String stError = "ECCDecrypt,the applicationHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        // Rebuilds the caller's ZytECCCipher as the HIDL struct, the reverse of how ECCEncrypt
        // unpacks it. An object returned by ECCEncrypt can therefore be passed straight back here.
        IZytECCCipher iZytECCCipherParam = new IZytECCCipher();

        // Each fixed array is copied from index 0 using the source's own length. The length rule
        // is the same as for r and s in ECCVerify: a longer source throws, a shorter one leaves
        // trailing zeros.
        System.arraycopy(srcCipher.getXCoordinate(), 0, iZytECCCipherParam.XCoordinate, 0, srcCipher.getXCoordinate().length);
        System.arraycopy(srcCipher.getYCoordinate(), 0, iZytECCCipherParam.YCoordinate, 0, srcCipher.getYCoordinate().length);
        System.arraycopy(srcCipher.getHASH(), 0, iZytECCCipherParam.HASH, 0, srcCipher.getHASH().length);
        // The ciphertext has no fixed size, so it is appended to the struct's list instead of
        // copied into an array.
        iZytECCCipherParam.Cipher.addAll(ZytUtils.bytes2List(srcCipher.getCipher()));

        try {
            device.ECCDecrypt(ZytUtils.bytes2List(applicationHandle), iZytECCCipherParam, new IDevice.ECCDecryptCallback() {
                @Override
                public void onValues(int ulStatus, ArrayList<Byte> szPlainBuffer) {
                    callbackStatus.set(ulStatus);
                    callbackResult.set(szPlainBuffer.toArray(new Byte[szPlainBuffer.size()]));
                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }

        // The plaintext is copied out only after a passing status. On failure the result slot
        // keeps the bytes until a later call on this thread sets or removes it.
        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            String stError = "ECCDecrypt() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        Byte[] tempBuf = callbackResult.get();
        callbackResult.remove();
        byte[] tempRet = new byte[tempBuf.length];
        for (int i = 0; i < tempBuf.length; i++) {
            tempRet[i] = tempBuf[i];
        }
        return tempRet;
    }

    /**
     * 使用ECC私钥对数据进行签名
     *
     * @param applicationHandle 导出的应用句柄
     * @param privateKey        输入签名密钥
     * @param data              输入待签数据
     * @return signatureBean 返回ECC签名数据结构
     * @throws ZytException 如果错误则抛出异常
     */
    public static ZytECCSignature ECCSignExt(byte[] applicationHandle, ZytECCPrivateKey privateKey, byte[] data) throws ZytException {
        if (applicationHandle == null) {
            String stError = "ECCSignExt,the applicationHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        final ZytECCSignature signBufferExtBean = new ZytECCSignature();
        IZytECCPrivateKey iZytECCPrivateKeyParam = new IZytECCPrivateKey();
        iZytECCPrivateKeyParam.BitLen = privateKey.getBitLen();
        // The key bytes go into PrivateKey starting at index 32, not 0. Bytes 0..31 stay zero and
        // the key fills indices 32 through 32 + length − 1. The field must hold at least key
        // length + 32 bytes: a 32-byte key needs 64. Otherwise arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(privateKey.getPrivateKey(), 0, iZytECCPrivateKeyParam.PrivateKey, 32, privateKey.getPrivateKey().length);
        try {
            // No hash type or isHashed flag is sent here. The data goes to the service as raw
            // bytes together with the caller's key.
            device.extECCSign(ZytUtils.bytes2List(applicationHandle), iZytECCPrivateKeyParam, ZytUtils.bytes2List(data), new IDevice.extECCSignCallback() {
                @Override
                public void onValues(int ulStatus, IZytECCSignature iZytECCSignature) {
                    callbackStatus.set(ulStatus);
                    // Only r and s come back and are stored. The private key struct is not kept
                    // after the call.
                    signBufferExtBean.update(iZytECCSignature.r, iZytECCSignature.s);
                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }

        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            String stError = "ECCSignExt() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        return signBufferExtBean;
    }

    /**
     * 使用ECC公钥对数据验证签名
     *
     * @param applicationHandle 导出的应用句柄
     * @param pubkey            输入验签公钥
     * @param inputData         输入待验签数据
     * @param signBuffer        输入签名值
     * @return 验签成功返回true，失败则抛出异常
     * @throws ZytException 如果错误则抛出异常
     */
    public static boolean ECCVerifyExt(byte[] applicationHandle, ZytECCPublicKey pubkey, byte[] inputData, ZytECCSignature signBuffer) throws ZytException {
        if (applicationHandle == null) {
            String stError = "ECCVerifyExt,the applicationHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        IZytECCPublicKey iZytECCPublicKeyParam = new IZytECCPublicKey();
        // The public key struct is built from BitLen and the X and Y coordinates, each copied from
        // index 0 with its own length. This differs from the private key in ECCSignExt, which
        // starts at index 32.
        iZytECCPublicKeyParam.BitLen = pubkey.getBitLen();
        System.arraycopy(pubkey.getXCoordinate(),0,iZytECCPublicKeyParam.XCoordinate,0,pubkey.getXCoordinate().length);
        System.arraycopy(pubkey.getYCoordinate(),0,iZytECCPublicKeyParam.YCoordinate,0,pubkey.getYCoordinate().length);

        IZytECCSignature iZytECCSignatureParam = new IZytECCSignature();
        // Signature packing follows the same source-length rule as ECCVerify.
        System.arraycopy(signBuffer.getR(),0,iZytECCSignatureParam.r,0,signBuffer.getR().length);
        System.arraycopy(signBuffer.getS(),0,iZytECCSignatureParam.s,0,signBuffer.getS().length);
        int status;
        try {
            // inputData is passed raw, with no hash settings. A mismatch returns a status other
            // than OK and is thrown with that status.
            status = device.extECCVerify(ZytUtils.bytes2List(applicationHandle), iZytECCPublicKeyParam, ZytUtils.bytes2List(inputData), iZytECCSignatureParam);
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        if (status != OK) {
            String stError = "ECCVerifyExt() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        return true;
    }

    /**
     * 使用ECC公钥加密接口
     *
     * @param applicationHandle 导出的应用句柄
     * @param pubkey            输入加密公钥
     * @param plainBuffer       待加密的明文数据
     * @return 返回加密结果
     * @throws ZytException 如果错误则抛出异常
     */
    public static ZytECCCipher ECCEncryptExt(byte[] applicationHandle, ZytECCPublicKey pubkey, byte[] plainBuffer) throws ZytException {
        if (applicationHandle == null) {
            String stError = "ECCEncryptExt,the devHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        final ZytECCCipher retEncryptECCCipherBeanExt = new ZytECCCipher();
        // The public key struct is built the same way as in ECCVerifyExt. The caller's key is used
        // in place of one stored in the application.
        IZytECCPublicKey iZytECCPublicKeyParam = new IZytECCPublicKey();
        iZytECCPublicKeyParam.BitLen = pubkey.getBitLen();
        System.arraycopy(pubkey.getXCoordinate(),0,iZytECCPublicKeyParam.XCoordinate,0,pubkey.getXCoordinate().length);
        System.arraycopy(pubkey.getYCoordinate(),0,iZytECCPublicKeyParam.YCoordinate,0,pubkey.getYCoordinate().length);

        try {
            device.extECCEncrypt(ZytUtils.bytes2List(applicationHandle), iZytECCPublicKeyParam, ZytUtils.bytes2List(plainBuffer), new IDevice.extECCEncryptCallback() {
                @Override
                public void onValues(int ulStatus, IZytECCCipher iZytECCCipher) {
                    callbackStatus.set(ulStatus);
                    // Unpacks the result exactly as ECCEncrypt does, so both methods return
                    // ZytECCCipher objects of the same shape.
                    retEncryptECCCipherBeanExt.update(iZytECCCipher.XCoordinate, iZytECCCipher.YCoordinate,
                            iZytECCCipher.HASH, ZytUtils.byteList2Array(iZytECCCipher.Cipher));
                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }

        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            // The logged text is "zyt_ECCEncryptExt_native() return status = n", so search the
            // logs for that string rather than for the method name.
            String stError = "zyt_ECCEncryptExt_native() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        return retEncryptECCCipherBeanExt;

    }

    /**
     * 使用ECC私钥解密接口
     *
     * @param applicationHandle 导出的应用句柄
     * @param privateKey        输入解密私钥
     * @param enc               待解密的密文数据
     * @return 返回解密明文
     * @throws ZytException 如果错误则抛出异常
     */
    public static byte[] ECCDecryptExt(byte[] applicationHandle, ZytECCPrivateKey privateKey, ZytECCCipher enc) throws ZytException {
        if (applicationHandle == null) {
            String stError = "ECCDecryptExt,the devHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        IZytECCPrivateKey iZytECCPrivateKeyParam = new IZytECCPrivateKey();
        iZytECCPrivateKeyParam.BitLen = privateKey.getBitLen();
        // Same index-32 placement as ECCSignExt, so a ZytECCPrivateKey is laid out identically for
        // signing and for decryption.
        System.arraycopy(privateKey.getPrivateKey(), 0, iZytECCPrivateKeyParam.PrivateKey, 32, privateKey.getPrivateKey().length);

        IZytECCCipher iZytECCCipherParam = new IZytECCCipher();
        // The cipher is rebuilt as in ECCDecrypt: fixed arrays copied at their source lengths,
        // then the ciphertext appended to the list.
        System.arraycopy(enc.getXCoordinate(),0,iZytECCCipherParam.XCoordinate,0,enc.getXCoordinate().length);
        System.arraycopy(enc.getYCoordinate(),0,iZytECCCipherParam.YCoordinate,0,enc.getYCoordinate().length);
        System.arraycopy(enc.getHASH(),0,iZytECCCipherParam.HASH,0,enc.getHASH().length);
        iZytECCCipherParam.Cipher.addAll(ZytUtils.bytes2List(enc.getCipher()));
        try {
            device.extECCDecrypt(ZytUtils.bytes2List(applicationHandle), iZytECCPrivateKeyParam, iZytECCCipherParam, new IDevice.extECCDecryptCallback() {
                @Override
                public void onValues(int ulStatus, ArrayList<Byte> szPlainBuffer) {
                    callbackStatus.set(ulStatus);
                    callbackResult.set(szPlainBuffer.toArray(new Byte[szPlainBuffer.size()]));
                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            String stError = "ECCDecryptExt() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        // The plaintext is unboxed into the returned array only after the status has passed.
        Byte[] tempBuf = callbackResult.get();
        callbackResult.remove();
        byte[] tempRet = new byte[tempBuf.length];
        for (int i = 0; i < tempBuf.length; i++) {
            tempRet[i] = tempBuf[i];

        }
        return tempRet;

    }

    /**
     * 获取文件信息
     *
     * @param applicationHandle 导出的应用句柄
     * @return fileBean 返回文件信息数据结构
     * @throws ZytException 如果错误则抛出异常
     */
    public static ZytFileObject getFileInfo(byte[] applicationHandle) throws ZytException {
        if (applicationHandle == null) {
            String stError = "getFileInfo,the devHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        // Filled by the callback with a name and a size. Neither goes through a ThreadLocal.
        ZytFileObject iZytFileObject = new ZytFileObject();

        try {
            device.getFileInfo(ZytUtils.bytes2List(applicationHandle), new IDevice.getFileInfoCallback() {
                @Override
                public void onValues(int ulStatus, ArrayList<Byte> szFileName, int ulFileSize) {
                    callbackStatus.set(ulStatus);
                    // The name list becomes a byte[] and is stored as raw bytes. No character
                    // decoding happens here.
                    byte[] tempFileName = ZytUtils.byteList2Array(szFileName);
                    iZytFileObject.setFileName(tempFileName);
                    // The size is stored exactly as the int the service sent.
                    iZytFileObject.setFileSize(ulFileSize);
                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            // The log text reads readFile(), not getFileInfo(), so search the logs for that string
            // when this call fails.
            String stError = "readFile() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        return iZytFileObject;

    }

    /**
     * 生成对称密钥：只校验应用句柄，不调用设备
     *
     * @param applicationHandle 应用句柄
     * @param keyInfo           密钥数据结构
     * @return 始终返回false
     * @throws ZytException 如果应用句柄为null则抛出异常
     */
    public static boolean genSymKey(byte[] applicationHandle, ZytSymKeyObjectExt keyInfo) throws ZytException {
        if (applicationHandle == null) {
            String stError = "genSymKey,the applicationHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        // keyInfo is never read. The only outcomes are a NULL_ERROR exception for a null handle,
        // or false.
        return false;
    }

    /**
     * 获取设备信息
     *
     * @param devHandle 设备句柄
     * @return DeviceInfoBean
     * @throws ZytException 如果错误则抛出异常
     */
    public static ZytDevInfo getDevInfo(byte[] devHandle) throws ZytException {
        if (devHandle == null) {
            String stError = "getDevInfo,the devHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        // Filled inside the callback and returned only after a passing status.
        final ZytDevInfo iZytDevInfo = new ZytDevInfo();

        try {
            device.getDeviceInfo(ZytUtils.bytes2List(devHandle), new IDevice.getDeviceInfoCallback() {
                @Override
                public void onValues(int ulStatus, IZytDevInfo struDeviceInfo) {
                    callbackStatus.set(ulStatus);
                    // The first argument is always the bytes of the literal string "0", not a
                    // value from the device. The three capability ints become decimal strings by
                    // concatenation with "", so AlgSymCap 1024 becomes "1024". Manufacturer,
                    // Issuer, Label, SerialNumber and Reserved pass through unchanged.
                    iZytDevInfo.update("0".getBytes(), struDeviceInfo.Manufacturer, struDeviceInfo.Issuer,
                            struDeviceInfo.Label, struDeviceInfo.SerialNumber, ""+struDeviceInfo.AlgSymCap,
                            ""+struDeviceInfo.AlgHashCap,""+struDeviceInfo.AlgAsymCap,struDeviceInfo.Reserved);
                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            String stError = "getDevInfo() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        return iZytDevInfo;
    }

    /**
     * 生成随机数
     *
     * @param devHandle 导出的设备句柄
     * @param bytesNum  随机数的字节数
     * @return 返回产生的随机数
     * @throws ZytException 如果错误则抛出异常
     */
    public static byte[] genRandom(byte[] devHandle, int bytesNum) throws ZytException {
        if (devHandle == null) {
            String stError = "genRandom,the devHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        try {
            // bytesNum is sent unchecked. Zero or negative values are left to the service to
            // accept or refuse through its status.
            device.genRandom(ZytUtils.bytes2List(devHandle), bytesNum, new IDevice.genRandomCallback() {
                @Override
                public void onValues(int ulStatus, ArrayList<Byte> szRandom) {
                    callbackStatus.set(ulStatus);
                    callbackResult.set(szRandom.toArray(new Byte[szRandom.size()]));
                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            String stError = "genRandom() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        Byte[] tempBuf = callbackResult.get();
        callbackResult.remove();
        // The array has whatever length the callback delivered, which is not compared with
        // bytesNum. Callers that need exactly that many bytes should check the length themselves.
        byte[] tempRet = new byte[tempBuf.length];
        for (int i = 0; i < tempBuf.length; i++) {
            tempRet[i] = tempBuf[i];
        }
        return tempRet;
    }

    /**
     * 获取设备 SN
     *
     * @param devHandle 导出的设备句柄
     * @return 返回设备的SN
     * @throws ZytException 如果错误则抛出异常
     */
    public static byte[] getSerialNumber(byte[] devHandle) throws ZytException {
        if (devHandle == null) {
            String stError = "getSerialNumber,the devHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        try {
            // Same callback-and-copy pattern as genRandom. The serial number comes back as raw
            // bytes, with no text decoding.
            device.getDeviceSerialNumber(ZytUtils.bytes2List(devHandle), new IDevice.getDeviceSerialNumberCallback() {
                @Override
                public void onValues(int ulStatus, ArrayList<Byte> szDeviceSerialNumber) {
                    callbackStatus.set(ulStatus);
                    callbackResult.set(szDeviceSerialNumber.toArray(new Byte[szDeviceSerialNumber.size()]));
                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            String stError = "getSerialNumber() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        Byte[] tempBuf = callbackResult.get();
        callbackResult.remove();
        byte[] tempRet = new byte[tempBuf.length];
        for (int i = 0; i < tempBuf.length; i++) {
            tempRet[i] = tempBuf[i];
        }
        return tempRet;
    }

    /**
     * 获取COS版本号
     *
     * @param devHandle 导出的设备句柄
     * @return 返回的COS版本号
     * @throws ZytException 如果错误则抛出异常
     */
    public static byte[] getCOSVersion(byte[] devHandle) throws ZytException {
        if (devHandle == null) {
            String stError = "getCOSVersion,the devHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        try {
            // The version arrives as a byte list and is returned as raw bytes, with no conversion
            // to text.
            device.getCosVersion(ZytUtils.bytes2List(devHandle), new IDevice.getCosVersionCallback() {
                @Override
                public void onValues(int ulStatus, ArrayList<Byte> szCosVersion) {
                    callbackStatus.set(ulStatus);
                    callbackResult.set(szCosVersion.toArray(new Byte[szCosVersion.size()]));
                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }


        // The status is checked before the version bytes are read, so a failing call leaves them
        // in this thread's slot until a later call sets or removes it.
        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            String stError = "getCOSVersion() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        Byte[] tempBuf = callbackResult.get();
        callbackResult.remove();
        byte[] tempRet = new byte[tempBuf.length];
        for (int i = 0; i < tempBuf.length; i++) {
            tempRet[i] = tempBuf[i];
        }
        return tempRet;
    }

    /**
     * 获取库版本号
     *
     * @return 返回的库版本号
     * @throws ZytException 如果错误则抛出异常
     */
    public static byte[] getVersion() throws ZytException {
        // No handle is needed and no argument is checked, but the call still dereferences device,
        // so init() must have succeeded.
        try {
            device.getVersion(new IDevice.getVersionCallback() {
                @Override
                public void onValues(int ulStatus, ArrayList<Byte> szVersion) {
                    callbackStatus.set(ulStatus);
                    callbackResult.set(szVersion.toArray(new Byte[szVersion.size()]));

                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            String stError = "getVersion() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        Byte[] tempBuf = callbackResult.get();
        callbackResult.remove();
        byte[] tempRet = new byte[tempBuf.length];
        for (int i = 0; i < tempBuf.length; i++) {
            tempRet[i] = tempBuf[i];
        }
        return tempRet;
    }

    /**
     * 获取COS状态
     *
     * @param devHandle 导出的设备句柄
     * @return 返回的COS状态
     * @throws ZytException 如果错误则抛出异常
     */
    public static byte[] getCOSState(byte[] devHandle) throws ZytException {
        if (devHandle == null) {
            String stError = "getCOSState,the devHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        try {
            device.getCosStatus(ZytUtils.bytes2List(devHandle), new IDevice.getCosStatusCallback() {
                @Override
                public void onValues(int ulStatus, byte cCosStatus) {
                    callbackStatus.set(ulStatus);
                    // The single status byte is boxed into a one-element array so that the shared
                    // Byte[] slot and copy loop can be reused. A successful call therefore always
                    // returns a byte[] of length 1.
                    Byte[] bytes = new Byte[]{cCosStatus};
                    callbackResult.set(bytes);
                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            String stError = "getCOSStatus() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        Byte[] tempBuf = callbackResult.get();
        callbackResult.remove();
        byte[] tempRet = new byte[tempBuf.length];
        for (int i = 0; i < tempBuf.length; i++) {
            tempRet[i] = tempBuf[i];
        }
        return tempRet;
    }

    /**
     * 获取用户PIN信息
     *
     * @param devHandle 导出的设备句柄
     * @return pinBean 返回用户PIN码的数据结构
     * @throws ZytException 如果错误则抛出异常
     */
    public static ZytPinInfo getUserPinInfo(byte[] devHandle) throws ZytException {
        if (devHandle == null) {
            String stError = "getUserPinInfo,the devHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        // Filled inside the callback and returned only after a passing status.
        final ZytPinInfo iZytPinInfo = new ZytPinInfo();

        try {
            device.getUserPinInfo(ZytUtils.bytes2List(devHandle), new IDevice.getUserPinInfoCallback() {
                @Override
                public void onValues(int ulStatus, int pulMaxRetryCount, int pulRemainRetryCount, boolean pbDefaultPin) {
                    callbackStatus.set(ulStatus);
                    // The callback hands over three plain values, the default-PIN flag, the
                    // maximum retry count and the remaining retry count, and each is stored
                    // unchanged.
                    iZytPinInfo.setDefaultPin(pbDefaultPin);
                    iZytPinInfo.setPulMaxRetryCount(pulMaxRetryCount);
                    iZytPinInfo.setPulRemainRetryCount(pulRemainRetryCount);
                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }

        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            String stError = "getPinInfo() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        return iZytPinInfo;
    }

    /**
     * 获取应用信息
     *
     * @param szApplicationHandle 应用句柄
     * @return ret 返回的应用信息
     * @throws ZytException 如果错误则抛出异常
     */
    public static ZytApplicationInfo getApplicationInfo(byte[] szApplicationHandle) throws ZytException {
        if (szApplicationHandle == null) {
            String stError = "getApplicationInfo,the szApplicationHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        final ZytApplicationInfo iZytApplicationInfo = new ZytApplicationInfo();
        try {
            device.getApplicationInfo(ZytUtils.bytes2List(szApplicationHandle), new IDevice.getApplicationInfoCallback() {
                @Override
                public void onValues(int ulStatus, IZytApplicationInfo struApplicationInfo) {
                    callbackStatus.set(ulStatus);
                    // This debug line runs inside the callback before any status check, so it is
                    // written for failed calls too. String.valueOf on the name list prints its
                    // bytes as numbers, such as [65, 66], not as text.
                    ZytLog.d(TAG,"the ulStatus is " + ulStatus + ",the appTYpe is " + struApplicationInfo.applicationType 
                            + ",the name is " + String.valueOf(struApplicationInfo.applicationName)+ ",the pairNum is "
                    + struApplicationInfo.asymKeyPairNum + ",the certNum is " + struApplicationInfo.certNum + "");
                    
                    // applicationName is converted from a Byte list to a byte[]. The type and the
                    // key-pair and certificate counts pass through unchanged.
                    iZytApplicationInfo.update(struApplicationInfo.applicationType, ZytUtils.byteList2Array(struApplicationInfo.applicationName),
                            struApplicationInfo.asymKeyPairNum, struApplicationInfo.certNum);
                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }

        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            String stError = "getApplicationInfo() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        return iZytApplicationInfo;
    }

    /**
     * 产生RSA密钥对
     *
     * @param applicationHandle 导出软件应用的句柄
     * @param len               密钥长度
     * @return 成功返回true，失败则抛出异常
     * @throws ZytException 如果错误则抛出异常
     */
    public static boolean genRSAKeyPair(byte[] applicationHandle, int len) throws ZytException {
        if (applicationHandle == null) {
            String stError = "genRSAKeyPair,the applicationHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        ZytLog.d(TAG, "the genRSAKeyPair len is " + len);

        try {
            // len is sent as given. The callback receives the new key pair struct but keeps only
            // the status, so the public key has to be read back, for example with
            // exportRSAPublicKey.
            device.genRSAKeyPair(ZytUtils.bytes2List(applicationHandle), len, new IDevice.genRSAKeyPairCallback() {
                @Override
                public void onValues(int ulStatus, IZytRSAKeyPair struRSAKeyPair) {
                    callbackStatus.set(ulStatus);

                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            String stError = "genRSAKeyPair() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        return true;
    }


    /**
     * 产生ECC密钥对
     *
     * @param applicationHandle 导出软件应用的句柄
     * @return 成功返回true，失败则抛出异常
     * @throws ZytException 如果错误则抛出异常
     */
    public static boolean genECCKeyPair(byte[] applicationHandle) throws ZytException {
        if (applicationHandle == null) {
            String stError = "genECCKeyPair,the applicationHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        try {
            // The returned public key is dropped here as well, and exportECCPublicKey can read it
            // back afterwards.
            device.genECCKeyPair(ZytUtils.bytes2List(applicationHandle), new IDevice.genECCKeyPairCallback() {
                @Override
                public void onValues(int ulStatus, IZytECCPublicKey iZytECCPublicKey) {
                    callbackStatus.set(ulStatus);
                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }

        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            String stError = "genECCKeyPair() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        return true;
    }
    
    /**
     * 初始化SDK：获取HIDL服务，并在服务死亡后重新获取
     *
     */
    public static synchronized void init() throws ZytException {
        // synchronized stops two threads that both see null from each fetching and linking the
        // service. Once device is set, later calls return at once without re-linking.
        if (device == null) {
            try {
                ZytLog.d(TAG, "init HIDL...getService");
                // device is assigned before linkToDeath runs. If linking then throws, the
                // exception becomes REMOTE_ERROR but device stays set, and later init() calls skip
                // both fetching and linking.
                device = IDevice.getService();
                // The recipient runs when the service process dies. It fetches a fresh proxy and
                // links itself to it again with the cookie it received, which starts as the value
                // given to linkToDeath below, so it stays armed across repeated restarts.
                device.linkToDeath(new IHwBinder.DeathRecipient(){
                    @Override
                    public void serviceDied(long cookie) {
                        Log.e(TAG,"the service died ,the cookie is "+cookie);
                        // If getService() throws a RemoteException here, the assignment never
                        // happens. device keeps the old proxy and the recipient is not re-linked,
                        // and only the printed stack trace and the next log line record it.
                        try {
                            device = IDevice.getService();
                            device.linkToDeath(this, cookie);
                        }catch (RemoteException e1){
                            e1.printStackTrace();

                        }
                        Log.e(TAG,"the service died ,getService is "+ device);
                    }
                },1481L);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG,"remote service connect error");
                // A failure to reach the service is thrown as REMOTE_ERROR. Because device is
                // still null if getService() itself failed, calling init() again retries the
                // fetch.
                throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
            }
            
        }
    }

    /**
     * 导入RSA密钥对
     *
     * @param applicationHandle 导入软件应用的句柄
     * @param algId             密钥算法ID
     * @param wrappedKey        密钥密文
     * @param privateKeyEnb     私钥的加密信息
     * @return 执行结果，true 表示执行成功
     * @throws ZytException 如果错误则抛出异常
     */
    public static boolean importRSAKeyPair(byte[] applicationHandle, int algId, byte[] wrappedKey, byte[] privateKeyEnb) throws ZytException {
        if (applicationHandle == null) {
            String stError = "importRSAKeyPair,the applicationHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        ZytLog.d(TAG, "the algId is " + algId + ",the wrappedKey is " + Arrays.toString(wrappedKey)
                + ",the privateKey is " + Arrays.toString(privateKeyEnb));
        int status;
        try {
            // wrappedKey and privateKeyEnb are sent as opaque byte lists alongside algId. Nothing
            // is parsed on this side, and the returned status alone decides success.
            status = device.importRSAKeyPair(ZytUtils.bytes2List(applicationHandle),algId, ZytUtils.bytes2List(wrappedKey), ZytUtils.bytes2List(privateKeyEnb));
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        if (status != OK) {
            String stError = "importRSAKeyPair() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        return true;
    }

    /**
     * 导入ECC密钥对
     *
     * @param applicationHandle 导入软件应用的句柄
     * @param algId             密钥算法ID
     * @param pubkey            密钥公钥信息
     * @param enc               会话密钥加密信息
     * @param privateKeyEnb     私钥的加密信息
     * @return 执行结果，true 表示执行成功
     * @throws ZytException 如果错误则抛出异常
     */
    public static boolean importECCKeyPair(byte[] applicationHandle, int algId, ZytECCPublicKey pubkey
            , ZytECCCipher enc, byte[] privateKeyEnb) throws ZytException {
        if (applicationHandle == null) {
            String stError = "importECCKeyPair,the applicationHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        // The public key and the cipher are packed with the same rules as in ECCVerifyExt and
        // ECCDecrypt: fixed arrays copied from index 0 at their source lengths, and the ciphertext
        // appended to the list.
        IZytECCPublicKey iZytECCPublicKeyParam = new IZytECCPublicKey();
        iZytECCPublicKeyParam.BitLen = pubkey.getBitLen();
        System.arraycopy(pubkey.getXCoordinate(),0,iZytECCPublicKeyParam.XCoordinate,0,pubkey.getXCoordinate().length);
        System.arraycopy(pubkey.getYCoordinate(),0,iZytECCPublicKeyParam.YCoordinate,0,pubkey.getYCoordinate().length);

        IZytECCCipher iZytECCCipherParam = new IZytECCCipher();
        System.arraycopy(enc.getXCoordinate(),0,iZytECCCipherParam.XCoordinate,0,enc.getXCoordinate().length);
        System.arraycopy(enc.getYCoordinate(),0,iZytECCCipherParam.YCoordinate,0,enc.getYCoordinate().length);
        System.arraycopy(enc.getHASH(),0,iZytECCCipherParam.HASH,0,enc.getHASH().length);
        iZytECCCipherParam.Cipher.addAll(ZytUtils.bytes2List(enc.getCipher()));

        int status;
        try {
            // algId, the public key, the cipher and the encrypted private key all go in one call,
            // and the status comes back directly.
            status = device.importECCKeyPair(ZytUtils.bytes2List(applicationHandle), algId,
                    iZytECCPublicKeyParam, iZytECCCipherParam, ZytUtils.bytes2List(privateKeyEnb));
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }

        if (status != OK) {
            String stError = "importECCKeyPair() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        return true;
    }

    /**
     * 导入证书
     *
     * @param applicationHandle 导入软件应用的句柄
     * @param isSign            是否为签名证书。为true则是导入签名证书，否则是导入加密证书。
     * @param certBuffer        x.509证书
     * @return true 导入成功，否则异常
     * @throws ZytException 如果错误则抛出异常
     */
    public static boolean importCert(byte[] applicationHandle, boolean isSign, byte[] certBuffer) throws ZytException {
        if (applicationHandle == null) {
            String stError = "importCert,the applicationHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        int status;
        try {
            // certBuffer is neither checked nor parsed here. The service status alone decides
            // whether the import succeeded.
            status = device.importCertificate(ZytUtils.bytes2List(applicationHandle), isSign, ZytUtils.bytes2List(certBuffer));
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }

        if (status != OK) {
            String stError = "importCert() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        return true;
    }

    /**
     * 以设备权限登录
     * <p>
     * 传入devHandle句柄，以devHandle为句柄执行各项操作
     *
     * @param devHandle 设备句柄，以devHandle为句柄执行各项操作。
     * @param userPin   用户PIN码
     * @throws ZytException （错误码：304（输入参数错误），500（远程服务连接错误）或服务返回的状态码）
     */
    public static void loginByDev(byte[] devHandle, byte[] userPin) throws ZytException {
        // userPin gets no null check here, while loginByApp rejects a null PIN.
        if (devHandle == null) {
            String stError = "the devHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }

        int loginStatus;
        // Both login methods use the same loginByType service call. This one sends 0 with
        // devHandle, and loginByApp sends 1 with an application handle. Status handling is
        // identical.
        int handleType = 0;
        try {
            loginStatus = device.loginByType(ZytUtils.bytes2List(devHandle), handleType, ZytUtils.bytes2List(userPin));
        } catch (RemoteException r) {
            Log.e(TAG, r.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }

        if (loginStatus != OK) {
            String stError = "login() return status = " + loginStatus;
            Log.e(TAG, stError);
            throw new ZytException(loginStatus, stError);
        }
    }

    /**
     * 登陆应用
     *
     * @param szApplicationHandle 应用句柄。
     * @param userPin             用户的PIN码。
     * @throws ZytException （错误码：304（输入参数错误），500（远程服务连接错误）或服务返回的状态码）
     */
    public static void loginByApp(byte[] szApplicationHandle, byte[] userPin) throws ZytException {
        // Handle and PIN are both required here, and one message covers either null.
        if (szApplicationHandle == null || userPin == null) {
            Log.e(TAG, "the szApplicationHandle or pin is null");
            throw new ZytException(ZytException.NULL_ERROR, "the szApplicationHandle or pin is null ");
        }
        int loginStatus;
        int handleType = 1;

        try {
            loginStatus = device.loginByType(ZytUtils.bytes2List(szApplicationHandle), handleType, ZytUtils.bytes2List(userPin));
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }

        if (loginStatus != OK) {
            String stError = "login() return status = " + loginStatus;
            Log.e(TAG, stError);
            throw new ZytException(loginStatus, stError);
        }
    }

    /**
     * 自检测结接口
     *
     * @param devHandle          设备句柄
     * @param checkOperationType 检测操作类型
     * @return 检测结果正常返回true，否则抛出异常
     * @throws ZytException 如果错误则抛出异常
     */
    public static boolean moduleCheck(byte[] devHandle, int checkOperationType) throws ZytException {
        int status;
        if (devHandle == null) {
            String stError = "moduleCheck,the devHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        try {
            // checkOperationType is passed through unchanged, and the service status decides the
            // result.
            status = device.moduleCheck(ZytUtils.bytes2List(devHandle),checkOperationType);
        } catch (RemoteException e) {
            // A transport failure prints a stack trace instead of calling Log.e, so it does not
            // appear under this class's tag.
            e.printStackTrace();
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        if (status != OK) {
            // The logged text begins with setKey() return status, so that is the string to search
            // for when this check fails.
            String stError = "setKey() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);

        }
        return true;
    }

    /**
     * 初始化服务
     *
     * @param iZytPersonalInitInfo 个人化初始化信息
     * @return 服务返回的执行状态
     * @throws ZytException 如果错误则抛出异常
     */
    public static int personalInit(ZytPersonalInitInfo iZytPersonalInitInfo) throws ZytException {
        // Packs the caller's settings into the HIDL init struct. createFileRights is always 16 and
        // is not taken from the argument.
        IZytPersonalInitInfo iZytPersonalInitInfoParam = new IZytPersonalInitInfo();
        iZytPersonalInitInfoParam.createFileRights = 16;
        // iZytPersonalInitInfo is used without a null check, so null throws NullPointerException
        // here.
        iZytPersonalInitInfoParam.userPinMaxRetries = iZytPersonalInitInfo.getuserPinMaxRetries();
        iZytPersonalInitInfoParam.userPin.addAll(ZytUtils.bytes2List(iZytPersonalInitInfo.getUserPin()));
        iZytPersonalInitInfoParam.adminPin.addAll(ZytUtils.bytes2List(iZytPersonalInitInfo.getAdminPin()));
        iZytPersonalInitInfoParam.adminPinMaxRetries = iZytPersonalInitInfo.getAdminPinMaxRetries();
        // getDevName() fills appName, so the device name from the argument is sent as the struct's
        // application name.
        iZytPersonalInitInfoParam.appName.addAll(ZytUtils.bytes2List(iZytPersonalInitInfo.getDevName()));
        ZytLog.d(TAG,"the personalInit,the createFileRights is "+ iZytPersonalInitInfoParam.createFileRights
                + ",the appName is "+ String.valueOf(iZytPersonalInitInfoParam.appName));

        try {
            // The device handle the callback receives is dropped. Only the status comes back.
            device.personalInit(iZytPersonalInitInfoParam, new IDevice.personalInitCallback() {

                @Override
                public void onValues(int ulStatus, ArrayList<Byte> szDeviceHandle) {

                    callbackStatus.set(ulStatus);
                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        // Like createApplication, the raw status is returned rather than thrown, so callers must
        // compare it with 1 themselves.
        int status = callbackStatus.get();
        callbackStatus.remove();
        return status;
    }

    /**
     * 读取文件内容
     *
     * @param applicationHandle 导出的应用句柄
     * @param offset            读取的偏移量，相对于文件内容的起始地址
     * @param readSize          读取的数据长度
     * @return 返回读取的内容
     * @throws ZytException 如果错误则抛出异常
     */
    public static byte[] readFile(byte[] applicationHandle, int offset, int readSize) throws ZytException {
        if (applicationHandle == null) {
            String stError = "readFile,the devHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        try {
            // offset and readSize are sent unchecked. The number of bytes returned is whatever the
            // service delivered, which may differ from readSize.
            device.readFile(ZytUtils.bytes2List(applicationHandle), offset, readSize, new IDevice.readFileCallback() {
                @Override
                public void onValues(int ulStatus, ArrayList<Byte> szOutputBuff) {
                    callbackStatus.set(ulStatus);
                    callbackResult.set(szOutputBuff.toArray(new Byte[szOutputBuff.size()]));
                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            String stError = "readFile() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        // Copies the file bytes into the returned array only after the status has passed.
        Byte[] tempBuf = callbackResult.get();
        callbackResult.remove();
        byte[] tempRet = new byte[tempBuf.length];
        for (int i = 0; i < tempBuf.length; i++) {
            tempRet[i] = tempBuf[i];

        }
        return tempRet;
    }

    /**
     * RSA签名
     *
     * @param applicationHandle 应用句柄
     * @param inputData         输入数据结构
     * @return 返回RSA签名数据
     * @throws ZytException 如果错误则抛出异常
     */
    public static byte[] RSASign(byte[] applicationHandle, ZytSignObject inputData) throws ZytException {
        if (applicationHandle == null) {
            String stError = "RSASign,the devHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }

        IZytSignObject iZytSignObjectParam = new IZytSignObject();
        // Fills the same sign struct as ECCSign, so one ZytSignObject can drive either RSA or ECC
        // signing.
        iZytSignObjectParam.hashType = inputData.getHashType();
        iZytSignObjectParam.isHashed = inputData.isHashed();
        iZytSignObjectParam.dataBuffer.addAll(ZytUtils.bytes2List(inputData.getDataBuffer()));
        // String.valueOf on the dataBuffer list logs every data byte as a number.
        ZytLog.d(TAG, "the hashType is " + iZytSignObjectParam.hashType + ",the isHashed is " + iZytSignObjectParam.isHashed
                + ",the dataBuffer is " + String.valueOf(iZytSignObjectParam.dataBuffer));
        try {
            device.RSASignData(ZytUtils.bytes2List(applicationHandle), iZytSignObjectParam, new IDevice.RSASignDataCallback() {
                @Override
                public void onValues(int ulStatus, ArrayList<Byte> szSignBuffer) {
                    callbackStatus.set(ulStatus);
                    callbackResult.set(szSignBuffer.toArray(new Byte[szSignBuffer.size()]));
                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            String stError = "rsaSign() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        // The signature bytes come from the callback and are unboxed into the returned array.
        Byte[] tempBuf = callbackResult.get();
        callbackResult.remove();
        byte[] tempRet = new byte[tempBuf.length];
        for (int i = 0; i < tempBuf.length; i++) {
            tempRet[i] = tempBuf[i];

        }

        return tempRet;
    }

    /**
     * RSA验签
     *
     * @param applicationHandle 应用句柄
     * @param inputData         输入数据结构
     * @param signBuffer        签名数据
     * @return 验签结果: true 验签成功
     * @throws ZytException 如果错误则抛出异常
     */
    public static boolean RSAVerify(byte[] applicationHandle, ZytSignObject inputData, byte[] signBuffer) throws ZytException {
        if (applicationHandle == null) {
            String stError = "RSAVerify,the devHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        IZytSignObject iZytSignObjectParam = new IZytSignObject();
        iZytSignObjectParam.hashType = inputData.getHashType();
        iZytSignObjectParam.isHashed = inputData.isHashed();
        iZytSignObjectParam.dataBuffer.addAll(ZytUtils.bytes2List(inputData.getDataBuffer()));
        int status;
        try {
            // signBuffer is sent as a plain byte list, whereas ECCVerify packs r and s into a
            // struct. A mismatch returns a status other than OK and is thrown.
            status = device.RSAVerify(ZytUtils.bytes2List(applicationHandle), iZytSignObjectParam,
                    ZytUtils.bytes2List(signBuffer));
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }

        if (status != OK) {
            String stError = "rsaVerify() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }

        return true;
    }

    /**
     * RSA公钥加密
     *
     * @param applicationHandle 应用句柄
     * @param plainBuffer       待加密的数据
     * @return 返回加密后的密文
     * @throws ZytException 如果错误则抛出异常
     */
    public static byte[] RSAEncrypt(byte[] applicationHandle, byte[] plainBuffer) throws ZytException {
        if (applicationHandle == null) {
            String stError = "RSAEncrypt,the applicationHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }


        try {
            // Uses the key already held by the application. The ciphertext comes back through
            // callbackResult and is copied out only after a passing status.
            device.RSAEncrypt(ZytUtils.bytes2List(applicationHandle), ZytUtils.bytes2List(plainBuffer), new IDevice.RSAEncryptCallback() {
                @Override
                public void onValues(int ulStatus, ArrayList<Byte> szCipherBuffer) {
                    callbackStatus.set(ulStatus);
                    callbackResult.set(szCipherBuffer.toArray(new Byte[szCipherBuffer.size()]));
                }
            });

        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }

        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            String stError = "rsaEncrypt() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        Byte[] tempBuf = callbackResult.get();
        callbackResult.remove();
        byte[] tempRet = new byte[tempBuf.length];
        for (int i = 0; i < tempBuf.length; i++) {
            tempRet[i] = tempBuf[i];

        }

        return tempRet;
    }

    /**
     * RSA私钥解密
     *
     * @param applicationHandle 应用句柄
     * @param encryptedBuffer   待解密的密文
     * @return 返回解密后的明文
     * @throws ZytException 如果错误则抛出异常
     */
    public static byte[] RSADecrypt(byte[] applicationHandle, byte[] encryptedBuffer) throws ZytException {
        if (applicationHandle == null) {
            String stError = "RSADecrypt,the applicationHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }

        try {
            // The plaintext returns through callbackResult and is read only after a passing
            // status. A failing call leaves the slot set until a later call on this thread
            // overwrites or removes it.
            device.RSADecrypt(ZytUtils.bytes2List(applicationHandle),
                    ZytUtils.bytes2List(encryptedBuffer), new IDevice.RSADecryptCallback() {
                        @Override
                        public void onValues(int ulStatus, ArrayList<Byte> szPlainBuffer) {
                            callbackStatus.set(ulStatus);
                            callbackResult.set(szPlainBuffer.toArray(new Byte[szPlainBuffer.size()]));
                        }
                    });

        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            String stError = "rsaDecrypt() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        Byte[] tempBuf = callbackResult.get();
        callbackResult.remove();
        byte[] tempRet = new byte[tempBuf.length];
        for (int i = 0; i < tempBuf.length; i++) {
            tempRet[i] = tempBuf[i];

        }

        return tempRet;
    }

    /**
     * 使用外部RSA私钥签名
     *
     * @param applicationHandle 应用句柄
     * @param hashType          算法ID:
     *                          OID_SM3
     *                          OID_SHA256
     *                          OID_SHA1
     * @param inputBuf          待签名的数据
     * @param privateKey        输入扩展的外部RSA密钥
     * @return 返回签名值
     * @throws ZytException 如果错误则抛出异常
     */
    public static byte[] RSASignExt(byte[] applicationHandle, int hashType, byte[] inputBuf, ZytRSAPrivateKey privateKey) throws ZytException {
        if (applicationHandle == null) {
            String stError = "RSASignExt,the applicationHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        // Builds a full private key struct from the caller's key using fixed byte counts: 256 for
        // the modulus and the private exponent, 4 for the public exponent, and 128 for each of the
        // five remaining parts. Each source array must hold at least that many bytes or arraycopy
        // throws IndexOutOfBoundsException, and any longer source is cut at that count.
        IZytRSAPrivateKey iZytRSAPrivateKeyParam = new IZytRSAPrivateKey();
        iZytRSAPrivateKeyParam.AlgID = privateKey.getAlgId();
        iZytRSAPrivateKeyParam.BitLen = privateKey.getKeyBitLength();
        System.arraycopy(privateKey.getPublicKeyN(), 0, iZytRSAPrivateKeyParam.Modulus, 0, 256);
        System.arraycopy(privateKey.getPublicKeyE(), 0, iZytRSAPrivateKeyParam.PublicExponent, 0, 4);
        System.arraycopy(privateKey.getPrivateKeyD(), 0, iZytRSAPrivateKeyParam.PrivateExponent, 0, 256);
        System.arraycopy(privateKey.getPrivateKeyP(), 0, iZytRSAPrivateKeyParam.Prime1, 0, 128);
        System.arraycopy(privateKey.getPrivateKeyQ(), 0, iZytRSAPrivateKeyParam.Prime2, 0, 128);
        System.arraycopy(privateKey.getPrivateKeyDP(), 0, iZytRSAPrivateKeyParam.Prime1Exponent, 0, 128);
        System.arraycopy(privateKey.getPrivateKeyDQ(), 0, iZytRSAPrivateKeyParam.Prime2Exponent, 0, 128);
        System.arraycopy(privateKey.getPrivateKeyQP(), 0, iZytRSAPrivateKeyParam.Coefficient, 0, 128);
        // The struct's array fields are joined into the string directly, so they print as the
        // array type and identity hash, not their contents. Only inputBuf is printed byte by byte.
        // inputBuf.length also makes a null inputBuf throw NullPointerException here.
        ZytLog.d(TAG, "the hashType is " + hashType + ",the inputBuf length is " + inputBuf.length + ",the inputBuf is " + Arrays.toString(inputBuf) +
                ",the AlgId is " + iZytRSAPrivateKeyParam.AlgID + ",the BitLen is " + iZytRSAPrivateKeyParam.BitLen + ",the N is " + iZytRSAPrivateKeyParam.Modulus +
                ",the E is " + iZytRSAPrivateKeyParam.PublicExponent + ",the D is " + iZytRSAPrivateKeyParam.PrivateExponent + ",the P is " + iZytRSAPrivateKeyParam.Prime1
        + ",the Q is " + iZytRSAPrivateKeyParam.Prime2 + ",the DP is " + iZytRSAPrivateKeyParam.Prime1Exponent + ",the DQ is " + iZytRSAPrivateKeyParam.Prime2Exponent + ",the QP is " + iZytRSAPrivateKeyParam.Coefficient);

        try {
            // The hash type, the key struct and the input bytes go in one call, and the signature
            // returns through callbackResult.
            device.extRSAPriKeySign(ZytUtils.bytes2List(applicationHandle), hashType, iZytRSAPrivateKeyParam, ZytUtils.bytes2List(inputBuf), new IDevice.extRSAPriKeySignCallback() {

                @Override
                public void onValues(int ulStatus, ArrayList<Byte> szSignBuffer) {
                    callbackStatus.set(ulStatus);
                    callbackResult.set(szSignBuffer.toArray(new Byte[szSignBuffer.size()]));

                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            String stError = "rsaSignExt() return status = " + status;
            Log.e(TAG, stError);
            // On failure the exception carries the fixed code 304 rather than the service status.
            // The status appears only in the message, for example "rsaSignExt() return status =
            // 5".
            throw new ZytException(304, stError);
        }
        Byte[] tempBuf = callbackResult.get();
        callbackResult.remove();
        byte[] tempRet = new byte[tempBuf.length];
        for (int i = 0; i < tempBuf.length; i++) {
            tempRet[i] = tempBuf[i];
        }
        return tempRet;
    }

    /**
     * RSA验签
     *
     * @param applicationHandle 导出的应用句柄
     * @param publicKey         RSA验签公钥数据结构
     * @param ulHashType        算法ID:
     *                          OID_SM3
     *                          OID_SHA256
     *                          OID_SHA1
     * @param inputData         待验签的数据
     * @param signedBuffer      签名值
     * @return 验签成功返回true，失败则抛出异常
     * @throws ZytException 如果错误则抛出异常
     */
    public static boolean RSAVerifyExt(byte[] applicationHandle, int ulHashType, byte[] inputData, ZytRSAPublicKey publicKey, byte[] signedBuffer) throws ZytException {

        if (applicationHandle == null) {
            String stError = "RSAVerifyExt,the applicationHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        // The struct receives exactly 256 modulus bytes and 4 exponent bytes. Source arrays
        // shorter than that make arraycopy throw IndexOutOfBoundsException.
        IZytRSAPublicKey iZytRSAPublicKeyParam = new IZytRSAPublicKey();
        iZytRSAPublicKeyParam.AlgID = publicKey.getAlgID();
        iZytRSAPublicKeyParam.BitLen = publicKey.getBitLen();
        System.arraycopy(publicKey.getModulus(), 0, iZytRSAPublicKeyParam.Modulus, 0, 256);
        System.arraycopy(publicKey.getPublicExponent(), 0, iZytRSAPublicKeyParam.PublicExponent, 0, 4);

        // inputData.length is read while this message is built, so a null inputData throws
        // NullPointerException before the service call. The Modulus and PublicExponent arrays are
        // concatenated directly and print as identity strings.
        ZytLog.d(TAG, "the hashType is " + ulHashType + ",the inputBuf length is " + inputData.length + ",the inputBuf is " + Arrays.toString(inputData) +
                ",the signedBuf is " + Arrays.toString(signedBuffer) + ",the AlgId is " + iZytRSAPublicKeyParam.AlgID + ",the BitLen is " + iZytRSAPublicKeyParam.BitLen + ",the N is " + iZytRSAPublicKeyParam.Modulus +
                ",the E is " + iZytRSAPublicKeyParam.PublicExponent);

        int status;
        try {
            // The verdict is the returned status. A mismatch comes back as a status other than OK
            // and is thrown with that status.
            status = device.extRSAPubKeyVerify(ZytUtils.bytes2List(applicationHandle), ulHashType, iZytRSAPublicKeyParam, ZytUtils.bytes2List(inputData),
                    ZytUtils.bytes2List(signedBuffer));
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }

        if (status != OK) {
            String stError = "rsaVerifyExt() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);

        }
        return true;
    }

    /**
     * 扩展的公钥操作接口，使用传入的RSA公钥进行运算
     *
     * @param applicationHandle 导出的应用句柄
     * @param publicKey         输入扩展公钥数据结构
     * @param inputBuf          输入待运算的数据
     * @return 返回公钥运算的结果
     * @throws ZytException 如果错误则抛出异常
     */
    public static byte[] RSAPubKeyOperationExt(byte[] applicationHandle, ZytRSAPublicKey publicKey, byte[] inputBuf) throws ZytException {
        if (applicationHandle == null) {
            String stError = "RSAPubKeyOperationExt,the applicationHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        IZytRSAPublicKey iZytRSAPublicKeyParam = new IZytRSAPublicKey();
        iZytRSAPublicKeyParam.AlgID = publicKey.getAlgID();
        iZytRSAPublicKeyParam.BitLen = publicKey.getBitLen();
        // Copy lengths come from the struct's own field sizes rather than fixed counts, so the
        // caller's modulus and exponent arrays must be at least that long.
        System.arraycopy(publicKey.getModulus(),0, iZytRSAPublicKeyParam.Modulus,0, iZytRSAPublicKeyParam.Modulus.length);
        System.arraycopy(publicKey.getPublicExponent(),0, iZytRSAPublicKeyParam.PublicExponent,0, iZytRSAPublicKeyParam.PublicExponent.length);
        // Unlike RSASignExt, this line uses Arrays.toString, so the modulus and exponent bytes are
        // logged in full.
        ZytLog.d(TAG, "the inputBuf is " + Arrays.toString(inputBuf) + ",the rsa algId is "
                + iZytRSAPublicKeyParam.AlgID + ",the BitLen is " +
                iZytRSAPublicKeyParam.BitLen + ",the modulus is " + Arrays.toString(iZytRSAPublicKeyParam.Modulus)
                + ",the publicExponent is " + Arrays.toString(iZytRSAPublicKeyParam.PublicExponent));

        try {
            // The output returns through callbackResult and is copied out only after a passing
            // status.
            device.extRSAPubKeyOperation(ZytUtils.bytes2List(applicationHandle), iZytRSAPublicKeyParam, ZytUtils.bytes2List(inputBuf), new IDevice.extRSAPubKeyOperationCallback() {
                @Override
                public void onValues(int ulStatus, ArrayList<Byte> szOutputBuffer) {
                    callbackStatus.set(ulStatus);
                    callbackResult.set(szOutputBuffer.toArray(new Byte[szOutputBuffer.size()]));
                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            String stError = "rsaPubKeyOperationExt() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        Byte[] tempBuf = callbackResult.get();
        callbackResult.remove();
        byte[] tempRet = new byte[tempBuf.length];
        for (int i = 0; i < tempBuf.length; i++) {
            tempRet[i] = tempBuf[i];

        }
        return tempRet;
    }

    /**
     * 用传入的RSA私钥进行私钥（解签或解密）运算
     *
     * @param applicationHandle 导出的应用句柄
     * @param privateKey        RSA解签密钥数据
     * @param inputBuf          输入的待解签数据
     * @return 返回解签结果
     * @throws ZytException 如果错误则抛出异常
     */
    public static byte[] RSAPriKeyOperationExt(byte[] applicationHandle, ZytRSAPrivateKey privateKey, byte[] inputBuf) throws ZytException {
        if (applicationHandle == null) {
            String stError = "RSAPriKeyOperationExt,the applicationHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        // Uses the same fixed copy counts as RSASignExt: 256 bytes for the modulus, 4 for the
        // public exponent, 256 for the private exponent and 128 for each of the five remaining
        // parts.
        IZytRSAPrivateKey iZytRSAPrivateKeyParam = new IZytRSAPrivateKey();
        iZytRSAPrivateKeyParam.AlgID = privateKey.getAlgId();
        iZytRSAPrivateKeyParam.BitLen = privateKey.getKeyBitLength();
        System.arraycopy(privateKey.getPublicKeyN(), 0, iZytRSAPrivateKeyParam.Modulus, 0, 256);
        System.arraycopy(privateKey.getPublicKeyE(), 0, iZytRSAPrivateKeyParam.PublicExponent, 0, 4);
        System.arraycopy(privateKey.getPrivateKeyD(), 0, iZytRSAPrivateKeyParam.PrivateExponent, 0, 256);
        System.arraycopy(privateKey.getPrivateKeyP(), 0, iZytRSAPrivateKeyParam.Prime1, 0, 128);
        System.arraycopy(privateKey.getPrivateKeyQ(), 0, iZytRSAPrivateKeyParam.Prime2, 0, 128);
        System.arraycopy(privateKey.getPrivateKeyDP(), 0, iZytRSAPrivateKeyParam.Prime1Exponent, 0, 128);
        System.arraycopy(privateKey.getPrivateKeyDQ(), 0, iZytRSAPrivateKeyParam.Prime2Exponent, 0, 128);
        System.arraycopy(privateKey.getPrivateKeyQP(), 0, iZytRSAPrivateKeyParam.Coefficient, 0, 128);
        // 只记录公开部分，私钥分量不写入日志
        ZytLog.d(TAG, "the algId is " + iZytRSAPrivateKeyParam.AlgID + ",the bitLen is " + iZytRSAPrivateKeyParam.BitLen
        + ",THE N is " + Arrays.toString(iZytRSAPrivateKeyParam.Modulus)
        + ",the E is " + Arrays.toString(iZytRSAPrivateKeyParam.PublicExponent));


        try {
            // Unlike RSASignExt, no hash type is sent. The service receives only the key struct
            // and inputBuf.
            device.extRSAPriKeyOperation(ZytUtils.bytes2List(applicationHandle),iZytRSAPrivateKeyParam,ZytUtils.bytes2List(inputBuf), new IDevice.extRSAPriKeyOperationCallback() {
                @Override
                public void onValues(int ulStatus, ArrayList<Byte> szOutputBuffer) {
                    callbackStatus.set(ulStatus);
                    callbackResult.set(szOutputBuffer.toArray(new Byte[szOutputBuffer.size()]));
                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            String stError = "rsaPriKeyOperationExt() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        Byte[] tempBuf = callbackResult.get();
        callbackResult.remove();
        byte[] tempRet = new byte[tempBuf.length];
        for (int i = 0; i < tempBuf.length; i++) {
            tempRet[i] = tempBuf[i];

        }

        return tempRet;
    }

    /**
     * 设置密钥：只校验应用句柄，不写入设备
     *
     * @param applicationHandle 应用句柄
     * @param inputBuffer       密钥数据结构
     * @return 始终返回true
     * @throws ZytException 如果应用句柄为null则抛出异常
     */
    public static boolean setKey(byte[] applicationHandle, ZytSymKeyObjectExt inputBuffer) throws ZytException {
        if (applicationHandle == null) {
            String stError = "setKey,the applicationHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        // inputBuffer is never read. A non-null handle always yields true without contacting the
        // device, whereas setSymKey makes a real addSymKey call.
        return true;
    }

    /**
     * 设置对称密钥
     *
     * @param applicationHandle 应用句柄。
     * @param inputBuffer       密钥数据结构
     * @return 导入成功返回true，失败则抛出异常
     * @throws ZytException 如果错误则抛出异常
     */
    public static boolean setSymKey(byte[] applicationHandle, ZytSymKeyObjectExt inputBuffer) throws ZytException {
        if (applicationHandle == null) {
            String stError = "setSymKey,applicationHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        // setSymKey, unlike setKey, needs the key object because its contents are sent to the
        // device.
        if (inputBuffer == null) {
            String stError = "setSymKey,iZytSymKeyObjectExt is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        int status;
        // The algorithm ID, key index and key bytes are read from the object before the call. The
        // bytes are converted to a list outside the try block, so the only exception turned into
        // REMOTE_ERROR is one thrown by the service call itself.
        int ulAlgID = inputBuffer.getKeyAlg();
        int ulKeyIndex = inputBuffer.getKeyIndex();
        ArrayList<Byte> szKey = ZytUtils.bytes2List(inputBuffer.getKeyBuffer());

        try {
         status = device.addSymKey(ZytUtils.bytes2List(applicationHandle),ulAlgID, ulKeyIndex, szKey);
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        
        // The service status alone decides success. A failure is thrown with that status as its
        // code.
        if (status != OK) {
            String stError = "setSymKey() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        return true;

    }

    /**
     * 对称加密
     *
     * @param applicationHandle 应用句柄。
     * @param inputData         输入数据结构
     * @param plainBuffer       输入待加密的数据
     * @return 返回对称密钥加密的结果数据
     * @throws ZytException 如果错误则抛出异常
     */
    public static byte[] symmEncrypt(byte[] applicationHandle, ZytSymmCryptObject inputData, byte[] plainBuffer) throws ZytException {
        if (applicationHandle == null) {
            String stError = "symEncrypt,the applicationHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        // Paired with the end timestamp logged after the call, so the difference between the two
        // debug lines is the time spent in the service.
        ZytLog.d(TAG, "the symmEncryptTime begin is " + System.currentTimeMillis());
        // Copies the crypto settings into the HIDL struct: cryptType, keyIndex, businessID, the
        // key bytes, then the padding type, feedback bit length and IV length of the encryption
        // parameters.
        IZytSymmCryptObject iZytSymmCryptObjectParam = new IZytSymmCryptObject();
        iZytSymmCryptObjectParam.cryptType = inputData.getCryptType();
        iZytSymmCryptObjectParam.keyIndex = inputData.getKeyIndex();
        iZytSymmCryptObjectParam.businessID = inputData.getBusinessID();
        iZytSymmCryptObjectParam.keyData.addAll(ZytUtils.bytes2List(inputData.getKeyData()));
        iZytSymmCryptObjectParam.encryptParam.PaddingType = inputData.getEncryptParam().getPaddingType();
        iZytSymmCryptObjectParam.encryptParam.FeedBitLen = inputData.getEncryptParam().getFeedBitLen();
        iZytSymmCryptObjectParam.encryptParam.IVLen = inputData.getEncryptParam().getIVLen();
        // Always copies exactly 32 IV bytes, whatever IVLen says. The caller's IV array must be at
        // least 32 long, and with IVLen 16 bytes 16..31 are copied too.
        System.arraycopy(inputData.getEncryptParam().getIV(), 0, iZytSymmCryptObjectParam.encryptParam.IV, 0, 32);

        // The key itself appears in this line only as its length, keyData.size().
        ZytLog.d(TAG, "the plainBuff is " + Arrays.toString(plainBuffer) + " the cryptType is " + iZytSymmCryptObjectParam.cryptType + ",the keyIndex is "
                + iZytSymmCryptObjectParam.keyIndex + ",the businessID is " + iZytSymmCryptObjectParam.businessID + ",the keyData length is " + iZytSymmCryptObjectParam.keyData.size()
                + ",the paddingType is " + iZytSymmCryptObjectParam.encryptParam.PaddingType + ",the FeedBItLen is " + iZytSymmCryptObjectParam.encryptParam.FeedBitLen
        + ",the IV is " + Arrays.toString(iZytSymmCryptObjectParam.encryptParam.IV) + ",the ivlen is " + iZytSymmCryptObjectParam.encryptParam.IVLen);

        try {
            device.symmEncrypt(ZytUtils.bytes2List(applicationHandle), iZytSymmCryptObjectParam, ZytUtils.bytes2List(plainBuffer), new IDevice.symmEncryptCallback() {
                @Override
                public void onValues(int ulStatus, ArrayList<Byte> szPlainBuffer) {
                    callbackStatus.set(ulStatus);
                    // The callback's list is the result of the operation and is boxed into the
                    // thread's result slot.
                    Byte[] retBuf = szPlainBuffer.toArray(new Byte[szPlainBuffer.size()]);
                    callbackResult.set(retBuf);
                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        ZytLog.d(TAG, "the symmEncryptTime end is " + System.currentTimeMillis());

        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            // Key length and business ID are added to the error text, which needs getKeyData() to
            // be non-null while the message is built.
            String stError = "symEncrypt() return status = " + status + ",key length:" + inputData.getKeyData().length
                    + ",business id:" + inputData.getBusinessID();
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }

        Byte[] tempBuf = callbackResult.get();
        callbackResult.remove();
        byte[] tempRet = new byte[tempBuf.length];
        for (int i = 0; i < tempBuf.length; i++) {
            tempRet[i] = tempBuf[i];
        }

        return tempRet;
    }

    /**
     * 对称解密
     *
     * @param applicationHandle 应用句柄。
     * @param inputData         输入数据结构
     * @param encryptedBuffer   输入待解密的数据
     * @return 返回对称密钥解密的结果数据
     * @throws ZytException 如果错误则抛出异常
     */
    public static byte[] symmDecrypt(byte[] applicationHandle, ZytSymmCryptObject inputData, byte[] encryptedBuffer) throws ZytException {
        if (applicationHandle == null) {
            String stError = "symDecrypt,the applicationHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        // This thread ID can be compared with the one logged inside the callback. The ThreadLocal
        // hand-off only works when both are the same.
        ZytLog.d(TAG,"the out current id is " + Thread.currentThread().getId());
        ZytLog.d(TAG, "the symmDecryptTime begin is " + System.currentTimeMillis());
        IZytSymmCryptObject iZytSymmCryptObjectParam = new IZytSymmCryptObject();
        iZytSymmCryptObjectParam.cryptType = inputData.getCryptType();
        iZytSymmCryptObjectParam.keyIndex = inputData.getKeyIndex();
        iZytSymmCryptObjectParam.businessID = inputData.getBusinessID();
        iZytSymmCryptObjectParam.keyData.addAll(ZytUtils.bytes2List(inputData.getKeyData()));
        iZytSymmCryptObjectParam.encryptParam.PaddingType = inputData.getEncryptParam().getPaddingType();
        iZytSymmCryptObjectParam.encryptParam.FeedBitLen = inputData.getEncryptParam().getFeedBitLen();
        iZytSymmCryptObjectParam.encryptParam.IVLen = inputData.getEncryptParam().getIVLen();
        // Same fixed 32-byte IV copy as symmEncrypt.
        System.arraycopy(inputData.getEncryptParam().getIV(), 0, iZytSymmCryptObjectParam.encryptParam.IV, 0, 32);
        // The label reads plainBuff, but the bytes logged here are the ciphertext passed in.
        ZytLog.d(TAG, "the plainBuff is " + Arrays.toString(encryptedBuffer) + "the cryptType is " + iZytSymmCryptObjectParam.cryptType + ",the keyIndex is "
                + iZytSymmCryptObjectParam.keyIndex + ",the businessID is " + iZytSymmCryptObjectParam.businessID + ",the keyData length is " + iZytSymmCryptObjectParam.keyData.size()
                + ",the paddingType is " + iZytSymmCryptObjectParam.encryptParam.PaddingType + ",the FeedBItLen is " + iZytSymmCryptObjectParam.encryptParam.FeedBitLen
                + ",the IV is " + Arrays.toString(iZytSymmCryptObjectParam.encryptParam.IV) + ",the ivlen is " + iZytSymmCryptObjectParam.encryptParam.IVLen);

        try {
            device.symmDecrypt(ZytUtils.bytes2List(applicationHandle), iZytSymmCryptObjectParam, ZytUtils.bytes2List(encryptedBuffer), new IDevice.symmDecryptCallback() {

                @Override
                public void onValues(int ulStatus, ArrayList<Byte> szPlainBuffer) {
                    callbackStatus.set(ulStatus);
                    Byte[] retBuf = szPlainBuffer.toArray(new Byte[szPlainBuffer.size()]);
                    callbackResult.set(retBuf);
                    // Logs the callback's thread ID for comparison with the one logged before the
                    // call.
                    ZytLog.d(TAG,"the inner current id is " + Thread.currentThread().getId());

                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        ZytLog.d(TAG, "the symmDecryptTime end is " + System.currentTimeMillis());
        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            // Key length and business ID appear in the message, as in symmEncrypt.
            String stError = "symDecrypt() return status = " + status + ",key length:" + inputData.getKeyData().length
                    + ",business id:" + inputData.getBusinessID();
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }

        Byte[] tempBuf = callbackResult.get();
        callbackResult.remove();
        byte[] tempRet = new byte[tempBuf.length];
        for (int i = 0; i < tempBuf.length; i++) {
            tempRet[i] = tempBuf[i];
        }
        return tempRet;

    }

    /**
     * 设置CPUID
     *
     * @param devHandle 设备句柄
     * @param cpuid     cpu信息
     * @return 设置成功返回true，失败则抛出异常
     * @throws ZytException 如果错误则抛出异常
     */
    public static boolean setCpuId(byte[] devHandle, byte[] cpuid) throws ZytException {
        int status;
        if (devHandle == null) {
            String stError = "setCpuId,the devHandle is null";
            Log.e(TAG, "setCpuId,the devHandle is null");
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }

        try {
            // cpuid is passed without a null check, and the service status alone decides success.
            status = device.setCPUID(ZytUtils.bytes2List(devHandle), ZytUtils.bytes2List(cpuid));
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        if (status != OK) {
            // The log text names setCPUID_native(), which is the string to search for when this
            // call fails.
            String stError = "setCPUID_native() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        return true;
    }

    /**
     * 选中应用，随后可以直接调用对应的函数
     *
     * @param devHandle 设备句柄
     * @param appName   应用名称
     * @return 返回应用句柄
     * @throws ZytException 如果错误则抛出异常
     */
    public static byte[] selectApplication(byte[] devHandle, byte[] appName) throws ZytException {
        // Both the device handle and the application name are required, and each null gets its own
        // message.
        if (devHandle == null) {
            String stError = "selectApplication,the devHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }

        if (appName == null) {
            String stError = "selectApplication,the appName is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        try {
            // The callback returns the application handle, the array that the key, crypto and file
            // methods take as applicationHandle.
            device.selectApplication(ZytUtils.bytes2List(devHandle), ZytUtils.bytes2List(appName), new IDevice.selectApplicationCallback() {


                @Override
                public void onValues(int ulStatus, ArrayList<Byte> arrayList) {
                    callbackStatus.set(ulStatus);
                    callbackResult.set(arrayList.toArray(new Byte[arrayList.size()]));
                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }

        int status = callbackStatus.get();
        callbackStatus.remove();
        if (status != OK) {
            // The log text names connectApp() rather than selectApplication.
            String stError = "connectApp() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        
        // The handle is copied out only after a passing status. On failure the result slot keeps
        // it until a later call on this thread sets or removes it.
        Byte[] tempBuf = callbackResult.get();
        callbackResult.remove();
        byte[] tempRet = new byte[tempBuf.length];
        for (int i = 0; i < tempBuf.length; i++) {
            tempRet[i] = tempBuf[i];
        }

        return tempRet;
    }

    /**
     * 解锁用户的pin码
     *
     * @param devHandle 设备句柄
     * @param adminPin  管理员pin码
     * @param newPin    新的用户pin码
     * @return 解锁成功返回true，失败则通过异常的错误码标识原因
     * @throws ZytException 如果错误则抛出异常
     */
    public static boolean unlockUserPin(byte[] devHandle, byte[] adminPin, byte[] newPin) throws ZytException {
        // Each of the three arguments is checked separately, so the exception message says which
        // one was null.
        if (devHandle == null) {
            String stError = "unlockUserPin,the devHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }

        if (adminPin == null) {
            String stError = "unlockUserPin,the adminPin is null";
            Log.e(TAG, "unlockUserPin,the adminPin is null");
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }

        if (newPin == null) {
            String stError = "unlockUserPin,the newPin is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        int status;
        try {
            // The admin PIN and the new user PIN go in one call, and the status comes back
            // directly.
            status = device.unlockUserPin(ZytUtils.bytes2List(devHandle), ZytUtils.bytes2List(adminPin), ZytUtils.bytes2List(newPin));
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }

        if (status != OK) {
            String stError = "unlockPin() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        return true;
    }

    /**
     * 升级固件
     *
     * @param devHandle 设备句柄
     * @param binBuffer 固件数据
     * @return 升级成功返回true，失败则抛出异常
     * @throws ZytException 如果错误则抛出异常
     */
    public static boolean updateFirmware(byte[] devHandle, byte[] binBuffer) throws ZytException {
        int status;
        if (devHandle == null) {
            String stError = "updateFirmware,the devHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        try {
            // binBuffer is sent whole in a single call, with no chunking or size check here.
            status = device.updateFirmware(ZytUtils.bytes2List(devHandle), ZytUtils.bytes2List(binBuffer));
        } catch (RemoteException e) {
            // A transport failure prints a stack trace instead of calling Log.e, as in
            // moduleCheck.
            e.printStackTrace();
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        if (status != OK) {
            String stError = "updateFirmware() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
        return true;
    }

    /**
     * 写数据到文件
     *
     * @param applicationHandle 导出的应用句柄
     * @param offset            把数据写入的文件位置，相对于文件内容的起始地址
     * @param writeBuffer       待写入文件的数据
     * @throws ZytException 如果错误则抛出异常
     */
    public static void writeFile(byte[] applicationHandle, int offset, byte[] writeBuffer) throws ZytException {
        if (applicationHandle == null) {
            String stError = "writeFile,the applicationHandle is null";
            Log.e(TAG, stError);
            throw new ZytException(ZytException.NULL_ERROR, stError);
        }
        int status;
        try {
            // Neither offset nor the length of writeBuffer is checked here. The service status
            // alone decides success, and any other value is thrown.
            status = device.writeFile(ZytUtils.bytes2List(applicationHandle),offset, ZytUtils.bytes2List(writeBuffer));
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            throw new ZytException(ZytException.REMOTE_ERROR, "remote service connect error");
        }
        if (status != OK) {
            String stError = "writeFile() return status = " + status;
            Log.e(TAG, stError);
            throw new ZytException(status, stError);
        }
    }
}
