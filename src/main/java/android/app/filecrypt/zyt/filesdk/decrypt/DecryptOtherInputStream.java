/*
 * Subclass of DecryptFileInputStream with no fields of its own. Its per-buffer hook passes every
 * chunk straight to the inherited getYiHuo along with coreNum and decryptType. Three private
 * helpers take coreNum modulo 4, 8 or 10, and each sends remainder 1 to hardCrypt. softCrypt is
 * chosen for remainder 3 under modulo 4 and for remainder 5 under moduli 8 and 10. Any other
 * remainder is passed to getChangesByBlock.
 */
package android.app.filecrypt.zyt.filesdk.decrypt;

import android.app.filecrypt.zyt.callback.OnBufferProcessor;
import android.app.filecrypt.zyt.filesdk.DecryptFileInputStream;
import android.app.zyitong.veb.ZytException;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class DecryptOtherInputStream extends DecryptFileInputStream {

    /**
     * FileNotFoundException originates in the superclass constructor and is passed through.
     */
    public DecryptOtherInputStream(String fileName, int decryptType, int businessID, OnBufferProcessor onPostDecrypt) throws FileNotFoundException {
        super(fileName, decryptType, businessID, onPostDecrypt);
    }

    /**
     * Uses a stream the caller already holds plus its byte count as size; no checked exception is
     * declared.
     */
    public DecryptOtherInputStream(InputStream inputStream, long size, int decryptType, int businessID, OnBufferProcessor onPostDecrypt) {
        super(inputStream, size, decryptType, businessID, onPostDecrypt);
    }

    /**
     * Every buffer follows the same getYiHuo path, without any split by file length.
     */
    @Override
    protected void onDecryptFileToBuffer(OnBufferProcessor onPostDecrypt, int bytesRead, byte[] dataBytes, byte[] trueKey, int coreNum, int decryptType) throws ZytException {
        getYiHuo(onPostDecrypt, bytesRead, dataBytes, trueKey, coreNum, decryptType);
    }


    private void cryptMinFileToBuffer(OnBufferProcessor onPostDecrypt, int bytesRead, byte[] dataBytes, byte[] trueKey, int coreNum, int decryptType) throws ZytException {
        // coreNum 7 gives 3 and calls softCrypt; among non-negative values only remainders 0 and 2
        // reach getChangesByBlock.
        int remainderByBlock = coreNum % 4;//取4的余数
        switch (remainderByBlock) {
            case 1:
                hardCrypt(onPostDecrypt, bytesRead, dataBytes, trueKey, decryptType);
                break;
            case 3:
                softCrypt(onPostDecrypt, bytesRead, dataBytes, trueKey, decryptType);
                break;
            default:
                getChangesByBlock(remainderByBlock, onPostDecrypt, bytesRead, dataBytes, trueKey, decryptType);
                break;
        }
    }

    private void cryptMedFileToBuffer(OnBufferProcessor onPostDecrypt, int bytesRead, byte[] dataBytes, byte[] trueKey, int coreNum, int decryptType) throws ZytException {
        // coreNum 13 gives 5 and calls softCrypt, while coreNum 9 gives 1 and calls hardCrypt.
        int remainderByBlock = coreNum % 8;//取8的余数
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

    private void cryptMaxFileToBuffer(OnBufferProcessor onPostDecrypt, int bytesRead, byte[] dataBytes, byte[] trueKey, int coreNum, int decryptType) throws ZytException {
        // coreNum 46 gives 6, which is forwarded to getChangesByBlock; a negative coreNum also
        // lands there, since % keeps the sign.
        int remainderByBlock = coreNum % 10;//取10的余数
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
