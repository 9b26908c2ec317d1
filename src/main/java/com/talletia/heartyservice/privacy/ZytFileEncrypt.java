/*
 * Encrypts or decrypts, in place, the leading block of a file with SM4 in ECB mode through the
 * ZytChipControl chip interface, and offers hex conversion helpers. encodeFile and decryptFile
 * size that block with firstBlockSize, read it from offset 0, pass it to sm4EncrypByte or
 * sm4DecryptByte, and write the result back over the same bytes. Those byte methods split large
 * buffers into 32 KiB chunks for symKeypairEncrypt or symKeypairDecrypt, which build identical
 * request objects that differ only in direction. Failures come back as false and may update
 * PrivacyFacade's status or start a chip re-init through PrivacyModel.
 */
package com.talletia.heartyservice.privacy;

import android.app.zyitong.veb.ZytBlockCipherParamObject;
import android.app.zyitong.veb.ZytChipControl;
import android.app.zyitong.veb.ZytException;
import android.app.zyitong.veb.ZytSymmCryptObject;
import android.util.Log;

import com.talletia.heartyservice.common.utils.StringUtils;

import java.io.IOException;
import java.io.RandomAccessFile;

public class ZytFileEncrypt {
    private static final String TAG = "PrivacyCommTag";

    /**
     * Upper bound, 2 MiB, on the block handed to the cipher; files of that size or larger get
     * exactly this block size.
     */
    private static final int MAX_ENCRY_LENGTH = 2 * 1024 * 1024;

    /**
     * Size of the first block that encodeFile and decryptFile process; both must agree.
     */
    private static int firstBlockSize(long length) {
        // Starts at the 2 MiB cap and halves. For lengths above 16 the result is the largest power
        // of two strictly below the length: 100 gives 64, and 64 gives 32. A 16-byte file keeps
        // 16.
        int bufferSize = MAX_ENCRY_LENGTH;
        // The second clause keeps halving below 16 while the length is still smaller. A 10-byte
        // file ends at 8, which the cipher methods reject because it is not a multiple of 16. An
        // empty file ends at 0.
        while ((length <= bufferSize && bufferSize > SM4_ECB_BLOCK_SIZE) || (length < bufferSize && bufferSize > 0)) {
            bufferSize = bufferSize / 2;
        }
        return bufferSize;
    }

    /**
     * Returns false if the cipher step fails, leaving the file untouched. Because the block never
     * exceeds the file length, the file size is unchanged, so decryptFile later computes the same
     * block size.
     */
    public boolean encodeFile(RandomAccessFile raf) throws IOException {
        boolean encodeFlag = true;
        long length = raf.length();
        int bufferSize = firstBlockSize(length);
        raf.seek(0);
        // A zero-length buffer makes read return 0, so an empty file skips the loop and reports
        // success.
        byte[] buf = new byte[bufferSize];
        int repeatTimes = 0;
        raf.seek(0);
        // only the first buffer of the file is processed
        while (raf.read(buf) > 0 && repeatTimes < 1) {
            boolean result = false;
            result = sm4EncrypByte(buf);
            Log.d(TAG, "sm4EncodeFile result = " + String.valueOf(result));
            if (!result) {
                encodeFlag = false;
                return encodeFlag;
            }
            // Always offset 0 on the single pass: the read advanced the file pointer, so it must
            // be moved back to overwrite the plaintext with ciphertext.
            raf.seek(repeatTimes * bufferSize);
            raf.write(buf);
            repeatTimes++;
        }
        Log.d(TAG, "file end length = " + length + " bufferSize = " + bufferSize);
        return encodeFlag;
    }

    /**
     * Mirror of encodeFile. It relies on the file length being the same as at encryption time so
     * firstBlockSize selects the identical block.
     */
    public boolean decryptFile(RandomAccessFile raf) throws IOException {
        boolean decryptFlag = true;
        long length = raf.length();
        int bufferSize = firstBlockSize(length);
        raf.seek(0);
        byte[] buf = new byte[bufferSize];
        int repeatTimes = 0;
        raf.seek(0);
        // only the first buffer of the file is processed
        while (raf.read(buf) > 0 && repeatTimes < 1) {
            boolean result = sm4DecryptByte(buf);
            Log.d(TAG, "sm4DecryptFile = " + result);
            if (!result) {
                decryptFlag = false;
                return decryptFlag;
            }
            raf.seek(repeatTimes * bufferSize);
            raf.write(buf);
            repeatTimes++;
        }
        // The length logged here equals the original length, since the write only overwrites
        // existing bytes.
        Log.d(TAG, "file end length=" + raf.length() + "  bufferSize = " + bufferSize);
        return decryptFlag;
    }

    private static final int SM4_ECB = 1025;
    public static final int SM4 = 1024;
    public static final String SM4_ECB_KEY = "SM4_KEY_HEX_PLACEHOLDER";
    public static final int KEY_INDEX_1 = 1;

    /**
     * SM4 block size in bytes; every buffer given to the cipher must be a non-empty multiple of
     * it.
     */
    private static final int SM4_ECB_BLOCK_SIZE = 16;

    /**
     * Chunk size, 32 KiB, for a single chip call on large buffers.
     */
    private static final int SM_MAX_LENGTH = 8 * 1024 * 4;


    public static boolean sm4DecryptByte(byte[] dataForSM4) {
        boolean decryptResultFlag = true;
        // Empty or unaligned input is rejected before any chip call, so the caller's array stays
        // unchanged.
        if ((dataForSM4.length == 0) || (dataForSM4.length % SM4_ECB_BLOCK_SIZE != 0)) {
            decryptResultFlag = false;
            Log.d(TAG, "dataLen is not a multiple of thr sm4Key length.");
            return decryptResultFlag;
        } else {

            try {
                // large buffers: only every other SM_MAX_LENGTH chunk is processed
                int dataLen = dataForSM4.length;
                Log.d(TAG, "Decrypt first, length = " + dataForSM4.length);
                // Uses the same chunk rule as sm4EncrypByte so the same bytes are reversed. For a
                // 2 MiB buffer, n is 64 and i takes 0, 2, ..., 62, so 32 chunks are decrypted in
                // place and the chunks in between keep their bytes.
                if (dataLen > SM_MAX_LENGTH) {
                    int n = dataLen / SM_MAX_LENGTH;
                    Log.d(TAG, "n = " + n);
                    int i = 0;
                    while (i < n) {
                        byte[] tmpBuf = new byte[SM_MAX_LENGTH];
                        int j;
                        for (j = 0; j < SM_MAX_LENGTH; j++) {
                            tmpBuf[j] = dataForSM4[(i * SM_MAX_LENGTH) + j];
                        }
                        tmpBuf = symKeypairDecrypt(tmpBuf);
                        for (j = 0; j < SM_MAX_LENGTH; j++) {
                            dataForSM4[(i * SM_MAX_LENGTH) + j] = tmpBuf[j];
                        }
                        i += 2;
                    }
                } else {
                    // Buffers of 32 KiB or less go to the chip in one call, and the result is
                    // copied back into the caller's array.
                    byte[] tmpBuf = new byte[dataLen];
                    int i;
                    for (i = 0; i < dataLen; i++) {
                        tmpBuf[i] = dataForSM4[i];
                    }
                    tmpBuf = symKeypairDecrypt(tmpBuf);
                    for (i = 0; i < dataLen; i++) {
                        dataForSM4[i] = tmpBuf[i];
                    }
                }
                Log.d(TAG, "Decrypt second, length = " + dataForSM4.length);
            } catch (ZytException ex) {
                decryptResultFlag = false;
                Log.e(TAG, ex.getErrorNum() + " the sm4DecryptByte is false,msg is " + ex.getErrorMessage() + "\n" + "isHasReInit=" + PrivacyModel.getInstance().isHasReInit());
                // Only error 304 whose message contains the null application handle text, and only
                // while no re-init has yet been flagged, triggers a single chip re-init. Any other
                // failure sets the encryption status to 2. The method returns false in both cases.
                if (ex.getErrorNum() == 304 && StringUtils.hasText(ex.getErrorMessage()) && ex.getErrorMessage().contains("the applicationHandle is null") && !PrivacyModel.getInstance().isHasReInit()) {
                    Log.w(TAG, "ReInit zyitong chip....");
                    PrivacyModel.getInstance().setReInitZytFlag(true);
                    PrivacyModel.getInstance().checkZytChip();
                } else {
                    PrivacyFacade.setEncryStatus(2);
                }
            }
        }

        return decryptResultFlag;
    }

    /**
     * Builds the request with a zero-filled 32-byte IV, padding type 0 and feedback length 0,
     * selects key index 1 and passes no key data. It returns whatever array the chip produces;
     * callers copy back only their input length.
     */
    private static byte[] symKeypairDecrypt(byte[] plainBuf) throws ZytException {
        ZytBlockCipherParamObject iZytBlockCipherParamObject2;
        ZytSymmCryptObject iZytSymmCryptObject3;
        byte[] cipherBuf;
        byte[] IV = new byte[32];
        int IVLen = IV.length;
        int PaddingType = 0;
        int FeedBitLen = 0;

        iZytBlockCipherParamObject2 = new ZytBlockCipherParamObject(
                IV, IVLen, PaddingType, FeedBitLen);

        //setup arguments
        iZytSymmCryptObject3 = new ZytSymmCryptObject();
        iZytSymmCryptObject3.setCryptType(SM4_ECB);
        iZytSymmCryptObject3.setKeyIndex(KEY_INDEX_1);
        iZytSymmCryptObject3.setEncryptParam(iZytBlockCipherParamObject2);
        iZytSymmCryptObject3.setBusinessID(0);
        iZytSymmCryptObject3.setKeyData(null);

        cipherBuf = ZytChipControl.symmDecrypt(iZytSymmCryptObject3, plainBuf);

        return cipherBuf;

    }

    /**
     * Null or blank input yields an empty array. Otherwise each pair of characters becomes one
     * byte, so "0aff" gives {0x0a, -1}. An odd trailing character is dropped, and a non-hex pair
     * makes parseInt throw NumberFormatException.
     */
    public static byte[] hexString2Binary(String HexString) {
        byte[] src;

        if (HexString == null || ("".equals(HexString.trim()))) {
            src = new byte[0];
            return src;
        }
        String rawData = HexString;
        /* Allocate memory for the byte array. */
        src = new byte[rawData.length() / 2];
        /* Move through the entire string, two characters at a time. */

        for (int i = 0; i < rawData.length() / 2; i++) {
            String subStr = rawData.substring(i * 2, i * 2 + 2);
            src[i] = (byte) Integer.parseInt(subStr, 16);
        }

        /* Return the binary data. */
        return src;
    }

    public static String binary2HexString(byte[] buf) {
        // Produces lowercase output, two characters per byte.
        char[] HEX_CHAR = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] cBuf = new char[buf.length * 2];
        int index = 0;
        for (byte b : buf) {
            // The byte is sign-extended to an int before the shift, and the mask keeps only the
            // high nibble: -1 (0xff) gives 15, then the low nibble gives 15, producing "ff".
            cBuf[index++] = HEX_CHAR[b >>> 4 & 0xf];
            cBuf[index++] = HEX_CHAR[b & 0xf];
        }
        return new String(cBuf);
    }


    /**
     * Same request setup as symKeypairDecrypt but calls symmEncrypt. Both must keep crypt type,
     * key index and parameters aligned, or decryption will not reverse encryption.
     */
    private byte[] symKeypairEncrypt(byte[] plainBuf) throws ZytException {
        ZytBlockCipherParamObject iZytBlockCipherParamObject1;
        ZytSymmCryptObject iZytSymmCryptObject3;
        byte[] cipherBuf;
        byte[] IV = new byte[32];
        int IVLen = IV.length;
        int PaddingType = 0;
        int FeedBitLen = 0;

        iZytBlockCipherParamObject1 = new ZytBlockCipherParamObject(
                IV, IVLen, PaddingType, FeedBitLen);

        //set up arguments
        iZytSymmCryptObject3 = new ZytSymmCryptObject();
        iZytSymmCryptObject3.setCryptType(SM4_ECB);
        iZytSymmCryptObject3.setKeyIndex(KEY_INDEX_1);
        iZytSymmCryptObject3.setEncryptParam(iZytBlockCipherParamObject1);
        iZytSymmCryptObject3.setBusinessID(0);
        iZytSymmCryptObject3.setKeyData(null);
        cipherBuf = ZytChipControl.symmEncrypt(iZytSymmCryptObject3, plainBuf);
        return cipherBuf;
    }


    private boolean sm4EncrypByte(byte[] dataForSM4) {
        boolean EncryResultFlag = false;
        int dataLen = dataForSM4.length;
        // Same alignment precondition as decryption. Here the flag starts false, so it only
        // becomes true after every chip call succeeds.
        if ((dataLen == 0) || (dataLen % SM4_ECB_BLOCK_SIZE != 0)) {
            Log.d(TAG, "dataLen is not a multiple of thr sm4Key length.");
            return EncryResultFlag;
        }

        try {

            Log.d(TAG, "encrypt first, length = " + dataLen);
            if (dataLen > SM_MAX_LENGTH) {
                int n = dataLen / SM_MAX_LENGTH;
                Log.d(TAG, "n = " + n);
                int i = 0;
                while (i < n) {
                    byte[] tmpBuf = new byte[SM_MAX_LENGTH];
                    int j;
                    for (j = 0; j < SM_MAX_LENGTH; j++) {
                        tmpBuf[j] = dataForSM4[(i * SM_MAX_LENGTH) + j];
                    }
                    tmpBuf = symKeypairEncrypt(tmpBuf);
                    for (j = 0; j < SM_MAX_LENGTH; j++) {
                        dataForSM4[(i * SM_MAX_LENGTH) + j] = tmpBuf[j];
                    }
                    i += 2;
                }

            } else {
                byte[] tmpBuf = new byte[dataLen];
                int i;
                for (i = 0; i < dataLen; i++) {
                    tmpBuf[i] = dataForSM4[i];
                }
                tmpBuf = symKeypairEncrypt(tmpBuf);
                for (i = 0; i < dataLen; i++) {
                    dataForSM4[i] = tmpBuf[i];
                }
            }
            Log.d(TAG, "encrypt second " + dataForSM4.length);
            EncryResultFlag = true;

        } catch (ZytException ex) {
            Log.e(TAG, ex.getErrorNum() + "encry is false,msg is " + ex.getErrorMessage());
            // Unlike the decrypt path, any chip failure here only sets status 2 and never attempts
            // a re-init.
            PrivacyFacade.setEncryStatus(2);
        }
        return EncryResultFlag;
    }

}
