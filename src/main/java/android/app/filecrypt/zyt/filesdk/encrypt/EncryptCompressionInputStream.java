/*
 * Encrypts compressed archives as a stream on EncryptFileInputStream, whose onEncrypt receives
 * each buffer and hands it unchanged to the inherited getYiHuo with its index and the total count.
 * The constructors forward to the parent, either from a path or from an open stream with a length
 * supplied by the caller. The private helpers hold per-buffer schedules with periods 4, 6 and 8.
 * Each computes the read index's remainder and dispatches on it to hardCrypt, softCrypt or
 * getChangesByBlock, passing the remainder to the last of these.
 */
package android.app.filecrypt.zyt.filesdk.encrypt;

import android.app.filecrypt.zyt.callback.OnBufferProcessor;
import android.app.filecrypt.zyt.filesdk.EncryptFileInputStream;
import android.app.zyitong.veb.ZytException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * @Description: 压缩文件加密文件流
 */
public class EncryptCompressionInputStream extends EncryptFileInputStream {


    /**
     * Opens by file name through the parent constructor, which declares FileNotFoundException.
     */
    public EncryptCompressionInputStream(String fileName, int cryptType, int businessID, OnBufferProcessor postDecryptListener) throws FileNotFoundException {
        super(fileName, cryptType, businessID, postDecryptListener);
    }

    /**
     * Uses an open stream; fileLength is whatever the caller passes.
     */
    public EncryptCompressionInputStream(InputStream inputStream, long fileLength, int cryptType, int businessID, OnBufferProcessor postDecryptListener) {
        super(inputStream, fileLength, cryptType, businessID, postDecryptListener);
    }

    /**
     * No size tiering here: each buffer goes straight to getYiHuo with its index no and allCount.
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
        // Period 4: index 5 gives 1 and goes to hardCrypt, while indexes 4, 6 and 7 give 0, 2 and
        // 3 and go to getChangesByBlock with that remainder.
        int lenghtRem4 = onBufferReadTime % 4;
        switch (lenghtRem4) {

            case 1:
                // 强加密
                hardCrypt(postDecryptListener, len, buffer, trueKey, all);
                break;
            case 5:
                softCrypt(postDecryptListener, len, buffer, trueKey, all);
                break;

            default:
                getChangesByBlock(lenghtRem4,postDecryptListener,len,buffer,trueKey,all);
                break;
        }
    }

    private void cryptMedFileToBuffer(OnBufferProcessor postDecryptListener, int len, byte[] buffer, byte[] trueKey, int onBufferReadTime, int all) throws ZytException {
        // Period 6: remainders 1 and 5, for example indexes 7 and 11, take the hardCrypt and
        // softCrypt branches; 0, 2, 3 and 4 go to getChangesByBlock.
        int lenghtRem6 = onBufferReadTime % 6;
        switch (lenghtRem6) {
            case 1:
                // 强加密
                hardCrypt(postDecryptListener, len, buffer, trueKey, all);
                break;
            case 5:
                // 软加密
                softCrypt(postDecryptListener, len, buffer, trueKey, all);
                break;

            default:
                getChangesByBlock(lenghtRem6,postDecryptListener,len,buffer,trueKey,all);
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
        // Period 8: index 9 goes to hardCrypt and index 13 to softCrypt, and the six other
        // remainders of each cycle go to getChangesByBlock.
        int lenghtRem8 = onBufferReadTime % 8;
        switch (lenghtRem8) {
            case 1:
                // 强加密
                hardCrypt(postDecryptListener, len, buffer, trueKey, all);
                break;
            case 5:
                // 软加密
                softCrypt(postDecryptListener, len, buffer, trueKey, all);
                break;

            default:
                getChangesByBlock(lenghtRem8,postDecryptListener,len,buffer,trueKey,all);
                break;
        }
    }

}
