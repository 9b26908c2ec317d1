/*
 * Subclass of DecryptFileInputStream whose per-buffer hook reads the inherited fileLength on each
 * call to pick one of three size tiers. The tiers use coreNum modulo 5, 10 or 15. In every tier, a
 * remainder of 1 sends the buffer to hardCrypt, and any other remainder sends it to getYiHuo with
 * the full coreNum. Across any run of consecutive coreNum values, one in 5, 10 or 15 yields
 * remainder 1, depending on the tier.
 */
package android.app.filecrypt.zyt.filesdk.decrypt;

import android.app.filecrypt.zyt.callback.OnBufferProcessor;
import android.app.filecrypt.zyt.filesdk.DecryptFileInputStream;
import android.app.zyitong.veb.ZytException;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class DecryptVideoInputStream extends DecryptFileInputStream {

    /**
     * The declared FileNotFoundException is the superclass constructor's, passed through
     * unchanged.
     */
    public DecryptVideoInputStream(String fileName, int decryptType, int businessID, OnBufferProcessor onPostDecrypt) throws FileNotFoundException {
        super(fileName, decryptType, businessID, onPostDecrypt);
    }

    /**
     * The stream and size are forwarded as given; with no file to open, no checked exception is
     * declared.
     */
    public DecryptVideoInputStream(InputStream inputStream, long size, int decryptType, int businessID, OnBufferProcessor onPostDecrypt) {
        super(inputStream, size, decryptType, businessID, onPostDecrypt);
    }

    @Override
    protected void onDecryptFileToBuffer(OnBufferProcessor onPostDecrypt, int bytesRead, byte[] dataBytes, byte[] trueKey, int coreNum, int decryptType) throws ZytException {
        // 10485760 is 10 × 1024 × 1024 and 314572800 is 300 × 1024 × 1024, so a file of exactly
        // 10485760 bytes takes the middle tier. A negative fileLength matches no branch, and
        // nothing is called for that buffer.
        if (fileLength >= 0L && fileLength < 10485760L) {
            cryptMinFileToBuffer(onPostDecrypt, bytesRead, dataBytes, trueKey, coreNum, decryptType);
        } else if (fileLength >= 10485760L && fileLength < 314572800L) {
            cryptMedFileToBuffer(onPostDecrypt, bytesRead, dataBytes, trueKey, coreNum, decryptType);
        } else if (fileLength >= 314572800L) {
            cryptMaxFileToBuffer(onPostDecrypt, bytesRead, dataBytes, trueKey, coreNum, decryptType);
        }

    }


    /**
     * 小于10M的文件
     */
    private void cryptMinFileToBuffer(OnBufferProcessor onPostDecrypt, int bytesRead, byte[] dataBytes, byte[] trueKey, int coreNum, int decryptType) throws ZytException {
        // Remainder 1 calls hardCrypt; every other value calls getYiHuo, which receives coreNum
        // itself rather than the remainder. For example, coreNum 6 goes to hardCrypt and coreNum 7
        // to getYiHuo.
        int remainderByBlock = coreNum % 5;//取5的余数
        switch (remainderByBlock) {
            case 1:
                hardCrypt(onPostDecrypt, bytesRead, dataBytes, trueKey, decryptType);
                break;
            default:
                getYiHuo(onPostDecrypt, bytesRead, dataBytes, trueKey, coreNum, decryptType);
                break;

        }

    }

    /**
     * 10M-300M的文件
     */
    private void cryptMedFileToBuffer(OnBufferProcessor onPostDecrypt, int bytesRead, byte[] dataBytes, byte[] trueKey, int coreNum, int decryptType) throws ZytException {
        // coreNum 11 gives 1 and goes to hardCrypt, while coreNum 20 gives 0 and goes to getYiHuo.
        int remainderByBlock = coreNum % 10;//取10的余数
        switch (remainderByBlock) {
            case 1:
                hardCrypt(onPostDecrypt, bytesRead, dataBytes, trueKey, decryptType);
                break;
            default:
                getYiHuo(onPostDecrypt, bytesRead, dataBytes, trueKey, coreNum, decryptType);
                break;
        }
    }

    /**
     * 300M及以上的文件
     */
    private void cryptMaxFileToBuffer(OnBufferProcessor onPostDecrypt, int bytesRead, byte[] dataBytes, byte[] trueKey, int coreNum, int decryptType) throws ZytException {
        // coreNum 16 gives 1 and calls hardCrypt; a negative coreNum never gives 1, so it always
        // reaches getYiHuo.
        int remainderByBlock = coreNum % 15;//取15的余数
        switch (remainderByBlock) {
            case 1:
                hardCrypt(onPostDecrypt, bytesRead, dataBytes, trueKey, decryptType);
                break;

            default:
                getYiHuo(onPostDecrypt, bytesRead, dataBytes, trueKey, coreNum, decryptType);
                break;
        }
    }
}
