/*
 * Encrypts video files as a stream on EncryptFileInputStream, choosing a per-buffer schedule from
 * the inherited fileLength. In every size tier, one buffer per cycle goes to hardCrypt and all the
 * others go to getYiHuo. The cycle grows from 5 to 10 to 15 buffers as the file gets larger, so
 * larger files send a smaller share of buffers to hardCrypt. The parent supplies each buffer's
 * index and the total count, and the constructors only forward to it.
 */
package android.app.filecrypt.zyt.filesdk.encrypt;

import android.app.filecrypt.zyt.callback.OnBufferProcessor;
import android.app.filecrypt.zyt.filesdk.EncryptFileInputStream;
import android.app.zyitong.veb.ZytException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * @Description: 视频流加密
 */
public class EncryptVideoInputStream extends EncryptFileInputStream {


    /**
     * Path constructor; the parent opens the file and sets the length used for tiering.
     */
    public EncryptVideoInputStream(String fileName, int cryptType, int businessID, OnBufferProcessor postDecryptListener) throws FileNotFoundException {
        super(fileName, cryptType, businessID, postDecryptListener);
    }

    /**
     * The length the caller passes, not the stream's real size, decides which tier onEncrypt
     * picks.
     */
    public EncryptVideoInputStream(InputStream inputStream, long fileLength, int cryptType, int businessID, OnBufferProcessor postDecryptListener) {
        super(inputStream, fileLength, cryptType, businessID, postDecryptListener);
    }

    /**
     * A 50 MB file (52428800 bytes) lands in the middle tier, and exactly 10485760 or 314572800
     * moves up a tier. A negative fileLength matches no branch, so onEncrypt then calls no method
     * on the buffer.
     */
    @Override
    protected void onEncrypt(OnBufferProcessor postDecryptListener, int len, byte[] buffer, byte[] trueKey, int no, int allCount) throws IOException, ZytException {
        // 按文件大小分段: 小于10MB, 10MB-300MB, 300MB及以上
        if (fileLength >= 0L && fileLength < 10485760L) {
            // A zero-length file also takes this tier.
            cryptMinFileToBuffer(postDecryptListener,len,buffer,trueKey,no,allCount);
        } else if (fileLength >= 10485760L && fileLength < 314572800L) {
            cryptMedFileToBuffer(postDecryptListener,len,buffer,trueKey,no,allCount);
        } else if (fileLength >= 314572800L) {
            cryptMaxFileToBuffer(postDecryptListener,len,buffer,trueKey,no,allCount);
        }
    }

    /**
     * 小文件流加密
     *
     * @param len              读取长度
     * @param buffer           数据缓冲区
     * @param rawKey           随机密钥
     * @param onBufferReadTime 流读取的次数
     */
    private void cryptMinFileToBuffer(OnBufferProcessor postDecryptListener, int len, byte[] buffer, byte[] rawKey, int onBufferReadTime, int all) throws ZytException {
        // Period 5: indexes 1, 6 and 11 go to hardCrypt. Every other index, including remainder 0,
        // goes to getYiHuo with the original index rather than the remainder, so getYiHuo still
        // sees each buffer's real position.
        int lenghtRem5 = onBufferReadTime % 5;
        switch (lenghtRem5) {
            case 1:
                // 20% 强加密
                hardCrypt(postDecryptListener, len, buffer, rawKey, all);
                break;
            default:
                // 其余的采用异或加密
                getYiHuo(postDecryptListener, len, buffer, rawKey, onBufferReadTime, all);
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
        // Period 10: one buffer in ten, for example index 21, goes to hardCrypt; the other nine go
        // to getYiHuo.
        int lenghtRem10 = onBufferReadTime % 10;
        switch (lenghtRem10) {
            case 1:
                // 10% 强加密
                hardCrypt(postDecryptListener, len, buffer, rawKey, all);
                break;
            default:
                // 其余的采用异或加密
                getYiHuo(postDecryptListener, len, buffer, rawKey, onBufferReadTime, all);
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
        // Period 15: index 16 gives 1 and goes to hardCrypt. Index 15 gives 0 and, like the other
        // thirteen remainders, goes to getYiHuo.
        int lenghtRem15 = onBufferReadTime % 15;
        switch (lenghtRem15) {
            case 1:
                // 强加密
                hardCrypt(postDecryptListener, len, buffer, rawKey, all);
                break;
            default:
                // 其余的采用异或加密
                getYiHuo(postDecryptListener, len, buffer, rawKey, onBufferReadTime, all);
                break;
        }
    }

}
