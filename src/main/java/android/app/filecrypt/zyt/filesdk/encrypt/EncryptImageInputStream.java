/*
 * Encrypts image files as a stream on EncryptFileInputStream. Its onEncrypt hands each buffer,
 * with the buffer's index and the total count, directly to the inherited getYiHuo. The
 * constructors do nothing beyond calling the parent. The three private helpers are per-buffer
 * schedules with periods 3, 5 and 9. They compute the read index's remainder and send remainder 1
 * to hardCrypt, one other fixed remainder to softCrypt, and the rest to getChangesByBlock together
 * with that remainder.
 */
package android.app.filecrypt.zyt.filesdk.encrypt;

import android.app.filecrypt.zyt.callback.OnBufferProcessor;
import android.app.filecrypt.zyt.filesdk.EncryptFileInputStream;
import android.app.zyitong.veb.ZytException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * @Description: 图片加密文件流
 */
public class EncryptImageInputStream extends EncryptFileInputStream {

    /**
     * Opens the image by path via the parent, which throws FileNotFoundException.
     */
    public EncryptImageInputStream(String fileName, int cryptType, int businessID, OnBufferProcessor postDecryptListener) throws FileNotFoundException {
        super(fileName, cryptType, businessID, postDecryptListener);
    }

    /**
     * Wraps a caller's stream and trusts the given length.
     */
    public EncryptImageInputStream(InputStream inputStream, long fileLength, int cryptType, int businessID, OnBufferProcessor postDecryptListener) {
        super(inputStream, fileLength, cryptType, businessID, postDecryptListener);
    }

    /**
     * Each buffer, regardless of image size, is passed to getYiHuo with its index no and allCount.
     */
    @Override
    protected void onEncrypt(OnBufferProcessor postDecryptListener, int len, byte[] buffer, byte[] trueKey, int no, int allCount) throws IOException, ZytException {
        getYiHuo(postDecryptListener, len, buffer, trueKey, no, allCount);
    }

    /**
     * 图片小文件流加密
     *
     * @param len              读取长度
     * @param buffer           数据缓冲区
     * @param rawKey           随机密钥
     * @param onBufferReadTime 流读取的次数
     */
    private void cryptMinFileToBuffer(OnBufferProcessor postDecryptListener, int len, byte[] buffer, byte[] rawKey, int onBufferReadTime, int all) throws ZytException {

        // Period 3 cycles through all three branches: index 4 gives 1 (hardCrypt), index 5 gives 2
        // (softCrypt), and index 6 gives 0 and reaches getChangesByBlock(0, ...).
        int lenghtRem3 = onBufferReadTime % 3;
        switch (lenghtRem3) {
            case 1:
                // 33% 强加密
                hardCrypt(postDecryptListener, len, buffer, rawKey, all);
                break;
            case 2:
                // 33% 软加密
                softCrypt(postDecryptListener, len, buffer, rawKey, all);
                break;
            default:
                getChangesByBlock(lenghtRem3,postDecryptListener,len,buffer,rawKey,all);
                break;
        }
    }

    /**
     * 大文件流加密
     *
     * @param len              读取长度
     * @param buffer           数据缓冲区
     * @param rawKey           随机密钥
     * @param onBufferReadTime 流读取的次数
     */
    private void cryptMedFileToBuffer(OnBufferProcessor postDecryptListener, int len, byte[] buffer, byte[] rawKey, int onBufferReadTime, int all) throws ZytException {
        // Period 5 uses remainder 4 for softCrypt: index 9 gives 4 and goes there, index 6 gives 1
        // and goes to hardCrypt, and remainders 0, 2 and 3 go to getChangesByBlock.
        int lenghtRem5 = onBufferReadTime % 5;
        switch (lenghtRem5) {
            case 1:
                // 20% 强加密
                hardCrypt(postDecryptListener, len, buffer, rawKey, all);
                break;
            case 4:
                // 20% 软加密
                softCrypt(postDecryptListener, len, buffer, rawKey, all);
                break;

            default:
                getChangesByBlock(lenghtRem5,postDecryptListener,len,buffer,rawKey,all);
                break;
        }
    }

    /***
     * 超大文件流加密
     * @param len              读取长度
     * @param buffer           数据缓冲区
     * @param rawKey           随机密钥
     * @param onBufferReadTime 流读取的次数
     */
    private void cryptMaxFileToBuffer(OnBufferProcessor postDecryptListener, int len, byte[] buffer, byte[] rawKey, int onBufferReadTime, int all) throws ZytException {
        // Period 9: index 10 gives 1 (hardCrypt) and index 14 gives 5 (softCrypt); the seven other
        // remainders go to getChangesByBlock.
        int lenghtRem9 = onBufferReadTime % 9;
        switch (lenghtRem9) {
            case 1:
                // 强加密
                hardCrypt(postDecryptListener, len, buffer, rawKey, all);
                break;
            case 5:
                // 软加密
                softCrypt(postDecryptListener, len, buffer, rawKey, all);
                break;

            default:
                getChangesByBlock(lenghtRem9,postDecryptListener,len,buffer,rawKey,all);
                break;
        }
    }

}
