package android.app.filecrypt.zyt.filesdk;

import android.app.filecrypt.zyt.BusinessIDConfig;
import android.app.filecrypt.zyt.callback.ProgressListener;
import android.app.filecrypt.zyt.services.CryptWork;
import android.app.filecrypt.zyt.utils.CryptFileTask;
import android.app.filecrypt.zyt.utils.EncryptUtil;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 文件加解密
 */
public class FileCryptUtil {
    /**
     * 加解密文件
     */
    public static boolean cryptFile(CryptWork cryptWork, ProgressListener progressListener) {
        return new CryptFileTask(cryptWork).doCrypt(null, progressListener);
    }

    /**
     * 直接解密文件到Buffer
     *
     * @param cryptType          加解密类型
     * @param destinationFile    文件路径
     * @param outputBuffer       解密结果缓存
     * @param cacheLength        最大长度
     */
    public static int syncDecryptFileToBuffer(int cryptType,String destinationFile, int businessType, byte[] outputBuffer, int cacheLength, ProgressListener progressListener) {
        return EncryptUtil.syncDecryptFileToBuffer(null, cryptType, destinationFile, businessType, outputBuffer, cacheLength, progressListener);
    }

    /**
     * 直接加密文件到Buffer，使用默认配置
     *
     *
     * @param destinationFile    文件路径
     * @param outputBuffer       加密结果缓存
     * @param cacheLength        最大长度
     */
    public static int syncEncryptFileToBuffer(String destinationFile, byte[] outputBuffer, int cacheLength) {
        return EncryptUtil.syncEncryptFileToBuffer(null, BusinessIDConfig.DEFAULT_CRYPT_TYPE, destinationFile, 102, outputBuffer, cacheLength, null);
    }

    /**
     * 直接解密文件到Buffer，使用默认配置
     *
     *
     * @param destinationFile    文件路径
     * @param outputBuffer       解密结果缓存
     * @param cacheLength        最大长度
     */
    public static int syncDecryptFileToBuffer(String destinationFile, byte[] outputBuffer, int cacheLength) {
        return EncryptUtil.syncDecryptFileToBuffer(null, BusinessIDConfig.DEFAULT_CRYPT_TYPE, destinationFile, 102, outputBuffer, cacheLength, null);
    }

    /**
     * 直接加密Buffer到Buffer，使用默认配置
     *
     *
     * @param srcBuffer    明文
     * @param dstBuffer    密文
     */
    public static int syncEncryptBufferToBuffer(String srcType, byte[] srcBuffer, byte[] dstBuffer) {
        return EncryptUtil.syncEncryptBufferToBuffer(null, srcType, BusinessIDConfig.DEFAULT_CRYPT_TYPE, srcBuffer, 102, dstBuffer, null);
    }

    /**
     * 直接解密Buffer到Buffer，使用默认配置
     *
     *
     * @param srcCryptBuffer    密文
     * @param dstBuffer        明文
     */
    public static int syncDecryptBufferToBuffer(String srcType, byte[] srcCryptBuffer, byte[] dstBuffer) {
        return EncryptUtil.syncDecryptBufferToBuffer(null, srcType, BusinessIDConfig.DEFAULT_CRYPT_TYPE, srcCryptBuffer,  102,  dstBuffer, null);
    }

    /**
     * Buffer直接加密到文件，使用默认配置
     *
     * @param privateBytes       明文
     * @param destinationFile    加密后文件
     * @return 是否成功
     */
    public static boolean syncEncryptBufferToFile(byte[] privateBytes, String destinationFile) {
        return EncryptUtil.syncEncryptBufferToFile(null, BusinessIDConfig.DEFAULT_CRYPT_TYPE, privateBytes, 102, destinationFile, null);
    }

    /**
     * Buffer直接解密到文件，使用默认配置
     *
     * @param cryptBytes         密文
     * @param destinationFile    解密后文件
     * @return 是否成功
     */
    public static boolean syncDecryptBufferToFile(byte[] cryptBytes, String destinationFile) {
        return EncryptUtil.syncDecryptBufferToFile(null, BusinessIDConfig.DEFAULT_CRYPT_TYPE, cryptBytes, 102, destinationFile, null);
    }

    /**
     * 获取文件加密InputStream
     *
     * @param srcFile 文件名
     * @return 文件加密InputStream
     */
    public static InputStream getEncryptInputStream(String srcFile) throws FileNotFoundException {
        return EncryptUtil.getEncryptInputStream(null, srcFile, BusinessIDConfig.DEFAULT_CRYPT_TYPE, 102, null);
    }

    /**
     * 将文件普通InputStream加密为InputStream
     *
     * @param fileType    文件类型
     * @param inputStream 文件普通InputStream
     * @param fileSize    文件大小
     * @return 加密InputStream
     */
    public static InputStream transToEncryptInputStream(String fileType, InputStream inputStream, long fileSize) {
        return EncryptUtil.transToEncryptInputStream(fileType, inputStream, fileSize, BusinessIDConfig.DEFAULT_CRYPT_TYPE, 102, null);
    }

    /**
     * 获取文件解密InputStream
     *
     * @param encryptFile 文件名
     * @return 文件解密InputStream
     */
    public static InputStream getDecryptInputStream(String encryptFile) throws FileNotFoundException {
        return EncryptUtil.getDecryptInputStream(null, encryptFile, BusinessIDConfig.DEFAULT_CRYPT_TYPE, 102, null);
    }

    /**
     * 将文件加密InputStream解密为普通InputStream
     *
     * @param fileType    文件类型
     * @param inputStream 文件加密InputStream
     * @param fileSize    文件大小
     * @return 解密InputStream
     */
    public static InputStream transToDecryptInputStream(String fileType, InputStream inputStream, long fileSize) {
        return EncryptUtil.transToDecryptInputStream(fileType, inputStream, fileSize, BusinessIDConfig.DEFAULT_CRYPT_TYPE, 102, null);
    }

}
