/*
 * Encrypts audio files as a stream built on EncryptFileInputStream. The parent feeds each buffer
 * into onEncrypt, which here passes it straight to the inherited getYiHuo with the buffer's index
 * and the total count. Both constructors only forward their arguments to the parent. The three
 * private helpers are alternative per-buffer schedules. Each takes the read index modulo a period
 * (8, 10 or 12) and uses the remainder to choose between hardCrypt, softCrypt and
 * getChangesByBlock.
 */
package android.app.filecrypt.zyt.filesdk.encrypt;

import android.app.filecrypt.zyt.callback.OnBufferProcessor;
import android.app.filecrypt.zyt.filesdk.EncryptFileInputStream;
import android.app.zyitong.veb.ZytException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * @Description: 音频文件流加密
 */
public class EncryptAudioInputStream extends EncryptFileInputStream {

    /**
     * Builds the stream from a file path; the parent opens the file, so that is where
     * FileNotFoundException comes from.
     */
    public EncryptAudioInputStream(String fileName, int cryptType, int businessID, OnBufferProcessor postDecryptListener) throws FileNotFoundException {
        super(fileName, cryptType, businessID, postDecryptListener);
    }

    /**
     * Wraps a stream that is already open; the caller supplies the length instead of it being
     * measured here.
     */
    public EncryptAudioInputStream(InputStream inputStream, long fileLength, int cryptType, int businessID, OnBufferProcessor postDecryptListener) {
        super(inputStream, fileLength, cryptType, businessID, postDecryptListener);
    }

    /**
     * Every buffer takes the same path whatever the file length: len bytes of buffer, the key, the
     * index no and allCount all go to getYiHuo.
     */
    @Override
    protected void onEncrypt(OnBufferProcessor postDecryptListener, int len, byte[] buffer, byte[] trueKey, int no, int allCount) throws IOException, ZytException {
        getYiHuo(postDecryptListener, len, buffer, trueKey, no, allCount);
    }

    /**
     * 小文件流加密
     *
     * @param len              读取长度
     * @param buffer           数据缓冲区
     * @param trueKey          随机密钥
     * @param onBufferReadTime 流读取的次数
     */
    private void cryptMinFileToBuffer(OnBufferProcessor postDecryptListener, int len, byte[] buffer, byte[] trueKey, int onBufferReadTime, int all) throws ZytException {
        // Period 8: indexes 9 and 13 give remainders 1 and 5 and go to hardCrypt and softCrypt.
        // Index 10 gives 2 and reaches getChangesByBlock(2, ...). Remainder 0 also falls to the
        // default, and so does a negative index, whose Java remainder is negative.
        int lenghtRem8 = onBufferReadTime % 8;
        switch (lenghtRem8) {

            case 1:
                // 强加密
                hardCrypt(postDecryptListener, len, buffer, trueKey, all);
                break;
            case 5:
                softCrypt(postDecryptListener, len, buffer, trueKey, all);
                break;

            default:
                getChangesByBlock(lenghtRem8,postDecryptListener,len,buffer,trueKey,all);
                break;
        }
    }

    private void cryptMedFileToBuffer(OnBufferProcessor postDecryptListener, int len, byte[] buffer, byte[] trueKey, int onBufferReadTime, int all) throws ZytException {
        // Period 10 makes the two special branches rarer: among indexes 1 to 10, only 1 and 5
        // avoid getChangesByBlock, so 2 buffers in 10.
        int lenghtRem10 = onBufferReadTime % 10;
        switch (lenghtRem10) {
            case 1:
                // 10% 强加密
                hardCrypt(postDecryptListener, len, buffer, trueKey, all);
                break;
            case 5:
                // 10% 软加密
                softCrypt(postDecryptListener, len, buffer, trueKey, all);
                break;

            default:
                getChangesByBlock(lenghtRem10,postDecryptListener,len,buffer,trueKey,all);
                break;
        }
    }

    /***
     * @param len              读取长度
     * @param buffer           数据缓冲区
     * @param trueKey          随机密钥
     * @param onBufferReadTime 流读取的次数
     */
    private void cryptMaxFileToBuffer(OnBufferProcessor postDecryptListener, int len, byte[] buffer, byte[] trueKey, int onBufferReadTime, int all) throws ZytException {
        // Period 12: index 13 gives 1 and index 17 gives 5; the other ten remainders of each cycle
        // go to getChangesByBlock with the remainder.
        int lenghtRem12 = onBufferReadTime % 12;
        switch (lenghtRem12) {
            case 1:
                // 强加密
                hardCrypt(postDecryptListener, len, buffer, trueKey, all);
                break;
            case 5:
                // 软加密
                softCrypt(postDecryptListener, len, buffer, trueKey, all);
                break;

            default:
                getChangesByBlock(lenghtRem12,postDecryptListener,len,buffer,trueKey,all);
                break;
        }
    }

}
