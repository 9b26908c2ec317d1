/*
 * Subclass of DecryptFileInputStream keeping no fields of its own. Its per-buffer hook always
 * calls the inherited getYiHuo with the chunk and its coreNum and decryptType. Three private
 * helpers take coreNum modulo 3, 5 or 9, and each sends remainder 1 to hardCrypt. The softCrypt
 * remainder differs per helper: 2 under modulo 3, 4 under modulo 5, and 5 under modulo 9. Every
 * remaining value goes to getChangesByBlock.
 */
package android.app.filecrypt.zyt.filesdk.decrypt;

import android.app.filecrypt.zyt.callback.OnBufferProcessor;
import android.app.filecrypt.zyt.filesdk.DecryptFileInputStream;
import android.app.zyitong.veb.ZytException;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class DecryptImageInputStream extends DecryptFileInputStream {

    /**
     * The FileNotFoundException is the superclass constructor's own, rethrown to the caller
     * unchanged.
     */
    public DecryptImageInputStream(String fileName, int decryptType, int businessID, OnBufferProcessor onPostDecrypt) throws FileNotFoundException {
        super(fileName, decryptType, businessID, onPostDecrypt);
    }

    /**
     * The stream and size are handed to the superclass as given; no checked exception can arise
     * here.
     */
    public DecryptImageInputStream(InputStream inputStream, long size, int decryptType, int businessID, OnBufferProcessor onPostDecrypt) {
        super(inputStream, size, decryptType, businessID, onPostDecrypt);
    }

    /**
     * Every buffer is processed by getYiHuo, whatever the file length or coreNum.
     */
    @Override
    protected void onDecryptFileToBuffer(OnBufferProcessor onPostDecrypt, int bytesRead, byte[] dataBytes, byte[] trueKey, int coreNum, int decryptType) throws ZytException {
        getYiHuo(onPostDecrypt, bytesRead, dataBytes, trueKey, coreNum, decryptType);
    }


    private void cryptMinFileToBuffer(OnBufferProcessor onPostDecrypt, int bytesRead, byte[] dataBytes, byte[] trueKey, int coreNum, int decryptType) throws ZytException {
        // Modulo 3 leaves only 0 for the default branch among non-negative values: coreNum 7 goes
        // to hardCrypt, 8 to softCrypt, and 9 to getChangesByBlock with 0.
        int remainderByBlock = coreNum % 3;//取3的余数
        switch (remainderByBlock) {
            case 1:
                hardCrypt(onPostDecrypt, bytesRead, dataBytes, trueKey, decryptType);
                break;
            case 2:
                softCrypt(onPostDecrypt, bytesRead, dataBytes, trueKey, decryptType);
                break;
            default:
                getChangesByBlock(remainderByBlock, onPostDecrypt, bytesRead, dataBytes, trueKey, decryptType);
                break;
        }
    }

    private void cryptMedFileToBuffer(OnBufferProcessor onPostDecrypt, int bytesRead, byte[] dataBytes, byte[] trueKey, int coreNum, int decryptType) throws ZytException {
        // coreNum 14 gives 4 and calls softCrypt; non-negative remainders 0, 2 and 3 go to
        // getChangesByBlock.
        int remainderByBlock = coreNum % 5;//取5的余数
        switch (remainderByBlock) {
            case 1:
                hardCrypt(onPostDecrypt, bytesRead, dataBytes, trueKey, decryptType);
                break;
            case 4:
                softCrypt(onPostDecrypt, bytesRead, dataBytes, trueKey, decryptType);
                break;
            default:
                getChangesByBlock(remainderByBlock, onPostDecrypt, bytesRead, dataBytes, trueKey, decryptType);
                break;
        }
    }

    private void cryptMaxFileToBuffer(OnBufferProcessor onPostDecrypt, int bytesRead, byte[] dataBytes, byte[] trueKey, int coreNum, int decryptType) throws ZytException {
        // coreNum 23 gives 5 and calls softCrypt, while coreNum 22 gives 4, which is passed as the
        // block value.
        int remainderByBlock = coreNum % 9;//取9的余数
        switch (remainderByBlock) {
            case 1:
                hardCrypt(onPostDecrypt, bytesRead, dataBytes, trueKey, decryptType);
                break;
            case 5:
                softCrypt(onPostDecrypt, bytesRead, dataBytes, trueKey, decryptType);
                break;
            default:
                getChangesByBlock(remainderByBlock, onPostDecrypt, bytesRead, dataBytes, trueKey, decryptType);
                break;
        }
    }
}
