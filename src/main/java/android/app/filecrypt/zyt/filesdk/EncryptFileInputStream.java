/*
 * Hands back a transformed copy of a byte source by reading it in chunks of up to 32768 bytes and
 * transforming each chunk in place in buf before serving it. A chunk is sent to the subclass's
 * onEncrypt, with coreNum raised by one, when the running count of bytes read is past 32768 and
 * below fileLength minus 32768; every other chunk goes through ZytBaseSDK.encrypt with HARD_CRYPT
 * and trueKey. On that hard path, and in the protected helpers, only the 16-byte-aligned prefix
 * reaches ZytBaseSDK and any tail bytes are bitwise inverted. Unserved bytes of a chunk stay in
 * buf between calls, so all reads must go in order through this one object, and skip consumes data
 * through read for the same reason.
 */
package android.app.filecrypt.zyt.filesdk;

import android.app.filecrypt.zyt.BusinessIDConfig;
import android.app.filecrypt.zyt.callback.OnBufferProcessor;
import android.app.filecrypt.zyt.sdkcontrollers.ZytBaseSDK;
import android.app.filecrypt.zyt.services.CommonConstant;
import android.app.zyitong.veb.ZytException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 自定义InputStream用于加解密
 */
public abstract class EncryptFileInputStream extends CryptFileInputStream {

    /**
     * Source of untransformed bytes; close shuts it after the inherited state.
     */
    private InputStream inputStream;             //读取原始数据输入流

    /**
     * Holds the current chunk; after it is transformed, its unserved part stays here for later
     * calls.
     */
    private byte[] buf = new byte[32768];

    /**
     * Together these mark buf[leftBufferOffset, leftBufferOffset + leftBufferSize), the
     * transformed bytes still owed to the caller; a size of 0 makes the next read fetch a new
     * chunk.
     */
    private int leftBufferOffset = 0;            //上次循环未拷贝的位置
    private int leftBufferSize = 0;              //剩余未拷贝数据大小

    /**
     * Count of bytes gathered in tempBuffer during the current read call; reset to 0 at the start
     * of each call.
     */
    private int nextCopyOffset = 0;

    /**
     * Size of the most recent chunk, kept across calls; a value below 32768 is taken as the last
     * chunk, so read returns what it has instead of fetching more.
     */
    private int len = 0;

    /**
     * Reusable staging area for requests of up to 65536 bytes; larger requests get a fresh array
     * each call.
     */
    private byte[] cacheBuffer = new byte[65536];


    /**
     * 构造函数
     */
    public EncryptFileInputStream(String destinationFile, int HARD_CRYPT, int businessType, OnBufferProcessor onPostDecrypt) throws FileNotFoundException {
        // Opening the file throws FileNotFoundException before any field is set, and fileLength is
        // taken from the file itself.
        inputStream = new FileInputStream(destinationFile);
        File file = new File(destinationFile);
        fileLength = file.length();
        this.HARD_CRYPT = HARD_CRYPT;
        // The key is looked up once from the business type and used for every chunk.
        trueKey = BusinessIDConfig.getInstance().getKey(businessType);
        this.onPostDecrypt = onPostDecrypt;
    }

    /**
     * 构造函数
     */
    public EncryptFileInputStream(InputStream inputStream, long fileLength, int HARD_CRYPT, int businessType, OnBufferProcessor onPostDecrypt) {
        this.inputStream = inputStream;
        // The caller's length sets where the onEncrypt window ends, so a value that differs from
        // the real stream size moves that boundary.
        this.fileLength = fileLength;
        this.HARD_CRYPT = HARD_CRYPT;
        trueKey = BusinessIDConfig.getInstance().getKey(businessType);
        this.onPostDecrypt = onPostDecrypt;
    }

    @Override
    public void close() throws IOException {
        // If super.close throws, inputStream is left open.
        super.close();
        inputStream.close();
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = 0;
        // The scratch array holds at most 32768 bytes; a zero or negative n gives an empty array,
        // the loop does not run and 0 is returned.
        byte[] bb = new byte[(int) Math.min(Math.max(n, 0L), 32768L)];
        // Skipped bytes are read and transformed like any others so that currentProgress, coreNum
        // and the leftover state advance in step with the source. Example: n = 40000 reads 32768,
        // then up to 7232.
        while (skipped < n) {
            int r = read(bb, 0, (int) Math.min(bb.length, n - skipped));
            if (r <= 0) {
                break;
            }
            skipped += r;
        }
        return skipped;
    }

    @Override
    public int read() throws IOException {
        // A one-byte array is allocated per call, and the result is masked to 0..255 so byte
        // values above 127 are not confused with -1.
        byte[] buffer = new byte[1];
        int r = read(buffer, 0, buffer.length);
        if (r == -1) {
            return -1;
        }
        return buffer[0] & 0xFF;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    /**
     * @param buffer                 读取后数据存放buffer
     * @param byteOffset             buffer偏移
     * @param length                 要读取的大小
     */
    @Override
    public int read(byte[] buffer, int byteOffset, int length) throws IOException {

        // Bytes for the caller are staged in tempBuffer and copied into buffer only just before
        // each return.
        byte[] tempBuffer;
        if (length > cacheBuffer.length) {
            tempBuffer = new byte[length];
        } else {
            tempBuffer = cacheBuffer;
        }

        this.nextCopyOffset = 0;

        // Leftover bytes from the previous chunk are served first, and no new chunk is read if
        // they cover the request. Example: 32768 left and length 8192 returns 8192 and leaves
        // 24576 at offset 8192.
        if (leftBufferSize > 0) {
            if (leftBufferSize >= length) {
                System.arraycopy(buf, leftBufferOffset, buffer, byteOffset, length);
                leftBufferOffset += length;
                leftBufferSize -= length;
                nextCopyOffset = length;
                return length;
            }

            // The leftover is too small, so all of it moves to the front of tempBuffer and new
            // chunks top it up.
            System.arraycopy(buf, leftBufferOffset, tempBuffer, 0, leftBufferSize);
            leftBufferOffset = 0;
            nextCopyOffset = leftBufferSize;
            leftBufferSize = 0;

            // The previous chunk was short and is taken as the end of the data, so only the
            // leftover is returned.
            if (len < 32768) {
                System.arraycopy(tempBuffer, 0, buffer, byteOffset, nextCopyOffset);
                return nextCopyOffset;
            }
        }else{
            leftBufferOffset = 0;
        }

        // Each pass reads and transforms one chunk, and the call ends with a return once the
        // request is filled, the source ends or a short chunk arrives.
        while (leftBufferSize == 0) {
            len = inputStream.read(buf, 0, buf.length);
            // At end of stream, data gathered in this call is returned; -1 comes back only when
            // nothing was gathered.
            if (len == -1) {
                //流结束时返回已拷贝的数据
                if (nextCopyOffset > 0) {
                    System.arraycopy(tempBuffer, 0, buffer, byteOffset, nextCopyOffset);
                    return nextCopyOffset;
                }
                return -1;
            }
            // currentProgress counts raw bytes read so far, this chunk included, and picks the
            // path below.
            currentProgress += len;
            // Example: len 1000 gives dataLen 992, leaving 8 tail bytes that are inverted instead
            // of being sent to ZytBaseSDK.
            int dataLen = len;
            //按16字节对齐
            if(len % 16 != 0){
                dataLen = (len / 16) * 16;
            }

            try {

                // Example with fileLength 100000 and full chunks: the totals 32768 and 98304, and
                // the final 100000, take the hard path, while 65536 (below 67232) goes to
                // onEncrypt. The first chunk never enters the window because its total is at most
                // 32768.
                if(currentProgress > 32768L && currentProgress < fileLength - 32768L) {
                    coreNum += 1;
                    onEncrypt(onPostDecrypt, len, buf, trueKey, coreNum, dataLen);
                }else{

                    byte[] bytes = null;
                    // A chunk under 16 bytes has dataLen 0, skips ZytBaseSDK and is only inverted.
                    if(dataLen > 0) {
                        //硬加密
                        bytes = ZytBaseSDK.encrypt(HARD_CRYPT, 1, 141, trueKey, buf, dataLen);
                    }
                    // The transformed prefix and inverted tail are built in a new array and copied
                    // back, so buf ends up holding the whole chunk in final form.
                    if(dataLen < len) {
                        //拷贝到新的数组
                        byte[] decryptBuff = new byte[len];
                        if (bytes != null) {
                            System.arraycopy(bytes, 0, decryptBuff, 0, dataLen);
                        }

                        //取反到新的数组
                        for (int i = dataLen; i < len; i++) {
                            buf[i] = (byte) ~buf[i];
                        }
                        System.arraycopy(buf, dataLen, decryptBuff, dataLen, len - dataLen);

                        //将新数组拷贝到buf数组中
                        System.arraycopy(decryptBuff, 0, buf, 0, len);
                    }else{
                        // dataLen equals len here, so the whole result replaces the chunk.
                        System.arraycopy(bytes, 0, buf, 0, len);
                    }
                }
            } catch (ZytException e) {
                // Failures from ZytBaseSDK or onEncrypt are printed, then rethrown as IOException
                // with the cause kept, because read may only throw IOException.
                e.printStackTrace();
                throw new IOException("ZytException", e);
            }

            // Bytes still needed in this call; if the chunk covers them, the rest of the chunk
            // stays in buf for the next call. Example: length 40000 takes the whole first chunk of
            // 32768, then 7232 from the second, leaving 25536 at offset 7232.
            int needBufferSize = length - nextCopyOffset;
            if (len >= needBufferSize) {
                //拷贝临时数组
                System.arraycopy(buf, 0, tempBuffer, nextCopyOffset, needBufferSize);
                leftBufferSize = len - needBufferSize;
                leftBufferOffset = needBufferSize;
                nextCopyOffset += needBufferSize;
                //拷贝数据，返回
                System.arraycopy(tempBuffer, 0, buffer, byteOffset, length);
                return length;
            }

            // The chunk does not fill the request, so all of it is appended; leftBufferOffset is 0
            // here, so copying starts at the chunk's beginning.
            System.arraycopy(buf, leftBufferOffset, tempBuffer, nextCopyOffset, len);
            nextCopyOffset += len;
            leftBufferSize = 0;
            leftBufferOffset = 0;
            // A short chunk is taken as the last one, so what has been gathered is returned
            // instead of reading on.
            if(len < 32768) {
                System.arraycopy(tempBuffer, 0, buffer, byteOffset, nextCopyOffset);
                return nextCopyOffset;
            }
        }

        return nextCopyOffset;
    }

    /**
     * Inverts the first len bytes in place, and a second pass restores them; only len and buf
     * affect the result.
     */
    private void getQuFan(OnBufferProcessor onPostDecrypt, int len, byte[] buf, byte[] trueKey, int dataLen){
        for(int i = 0; i < len; i++){
            buf[i] = (byte) ~buf[i];
        }
    }

    /**
     * Subclass hook for chunks inside the window: the len transformed bytes must be left in buf,
     * because read copies from buf afterwards. coreNum has already been raised, so each such chunk
     * sees a different value.
     */
    protected abstract void onEncrypt(OnBufferProcessor onPostDecrypt, int len, byte[] buf, byte[] trueKey, int coreNum, int dataLen) throws IOException, ZytException;

    /**
     * XORs each of the first len bytes with one ONE_CHANGE entry picked by coreNum modulo the
     * table length; the same call on the output restores the input.
     */
    protected void getYiHuo(OnBufferProcessor onPostDecrypt, int len, byte[] buf, byte[] trueKey, int coreNum, int dataLen) {
        int key = CommonConstant.ONE_CHANGE[coreNum % CommonConstant.ONE_CHANGE.length];
        for (int i = 0; i < len; i++) {
            buf[i] ^= key;
        }
    }

    /**
     * Successive window chunks rotate through four key-specific helpers by coreNum % 4; for
     * example, coreNum 5 gives 1 and getInstead. Java keeps the sign of the remainder, so a
     * negative coreNum reaches the default case and softCrypt.
     */
    protected void getChangesByBlock(int coreNum, OnBufferProcessor onPostDecrypt, int len, byte[] buf, byte[] trueKey, int dataLen) throws ZytException {
        int i = coreNum % 4;
        switch (i) {
            case 0:
                copyValue(onPostDecrypt, len, buf, trueKey, dataLen);
                break;
            case 1:
                getInstead(onPostDecrypt, len, buf, trueKey, dataLen);
                break;
            case 2:
                getOneChange(onPostDecrypt, len, buf, trueKey, dataLen);
                break;
            case 3:
                getTwoChange(onPostDecrypt, len, buf, trueKey, dataLen);
                break;
            default:
                softCrypt(onPostDecrypt, len, buf, trueKey, dataLen);
                break;
        }
    }

    /**
     * Uses the same prefix-and-tail steps as the hard path in read, but through the five-argument
     * ZytBaseSDK.encrypt with SOFT_ONE_KEY; getInstead, getOneChange, getTwoChange and softCrypt
     * differ from it only in their key.
     */
    protected void copyValue(OnBufferProcessor onPostDecrypt, int len, byte[] buf, byte[] trueKey, int dataLen) throws ZytException {
        byte[] bytes = null;

        bytes = ZytBaseSDK.encrypt(201, 141, SOFT_ONE_KEY, buf, dataLen);

        if(dataLen < len) {
            //拷贝到新的数组
            byte[] decryptBuff = new byte[len];
            if (bytes != null) {
                System.arraycopy(bytes, 0, decryptBuff, 0, dataLen);
            }
            //取反到新的数组
            for (int i = dataLen; i < len; i++) {
                buf[i] = (byte) ~buf[i];
            }
            System.arraycopy(buf, dataLen, decryptBuff, dataLen, len - dataLen);
            //将新数组拷贝到buf数组中
            System.arraycopy(decryptBuff, 0, buf, 0, len);
        }else{
            System.arraycopy(bytes, 0, buf, 0, len);
        }
    }

    private void getInstead(OnBufferProcessor onPostDecrypt, int len, byte[] buf, byte[] trueKey, int dataLen) throws ZytException{
        byte[] bytes = null;

        bytes = ZytBaseSDK.encrypt(201, 141, SOFT_TWO_KEY, buf, dataLen);
        if(dataLen < len) {
            //拷贝到新的数组
            byte[] decryptBuff = new byte[len];
            if (bytes != null) {
                System.arraycopy(bytes, 0, decryptBuff, 0, dataLen);
            }
            //取反到新的数组
            for (int i = dataLen; i < len; i++) {
                buf[i] = (byte) ~buf[i];
            }
            System.arraycopy(buf, dataLen, decryptBuff, dataLen, len - dataLen);
            //将新数组拷贝到buf数组中
            System.arraycopy(decryptBuff, 0, buf, 0, len);
        }else{
            System.arraycopy(bytes, 0, buf, 0, len);
        }
    }

    private void getOneChange(OnBufferProcessor onPostDecrypt, int len, byte[] buf, byte[] trueKey, int dataLen) throws ZytException{
        byte[] bytes = null;
        bytes = ZytBaseSDK.encrypt(201, 141, SOFT_THREE_KEY, buf, dataLen);
        if(dataLen < len) {
            //拷贝到新的数组
            byte[] decryptBuff = new byte[len];
            if (bytes != null) {
                System.arraycopy(bytes, 0, decryptBuff, 0, dataLen);
            }
            //取反到新的数组
            for (int i = dataLen; i < len; i++) {
                buf[i] = (byte) ~buf[i];
            }
            System.arraycopy(buf, dataLen, decryptBuff, dataLen, len - dataLen);
            //将新数组拷贝到buf数组中
            System.arraycopy(decryptBuff, 0, buf, 0, len);
        }else{
            System.arraycopy(bytes, 0, buf, 0, len);
        }
    }

    private void getTwoChange(OnBufferProcessor onPostDecrypt, int len, byte[] buf, byte[] trueKey, int dataLen) throws ZytException{
        byte[] bytes = null;

        bytes = ZytBaseSDK.encrypt(201, 141, SOFT_FOUR_KEY, buf, dataLen);
        if(dataLen < len) {
            //拷贝到新的数组
            byte[] decryptBuff = new byte[len];
            if (bytes != null) {
                System.arraycopy(bytes, 0, decryptBuff, 0, dataLen);
            }
            //取反到新的数组
            for (int i = dataLen; i < len; i++) {
                buf[i] = (byte) ~buf[i];
            }
            System.arraycopy(buf, dataLen, decryptBuff, dataLen, len - dataLen);
            //将新数组拷贝到buf数组中
            System.arraycopy(decryptBuff, 0, buf, 0, len);
        }else{
            System.arraycopy(bytes, 0, buf, 0, len);
        }
    }

    /**
     * Uses SOFT_AES_KEY and is the helper getChangesByBlock falls back to when the remainder is
     * negative.
     */
    protected void softCrypt(OnBufferProcessor onPostDecrypt, int len, byte[] buf, byte[] trueKey, int dataLen) throws ZytException {
        byte[] bytes = null;

        bytes = ZytBaseSDK.encrypt(201, 141, SOFT_AES_KEY, buf, dataLen);
        if(dataLen < len) {
            //拷贝到新的数组
            byte[] decryptBuff = new byte[len];
            if (bytes != null) {
                System.arraycopy(bytes, 0, decryptBuff, 0, dataLen);
            }
            //取反到新的数组
            for (int i = dataLen; i < len; i++) {
                buf[i] = (byte) ~buf[i];
            }
            System.arraycopy(buf, dataLen, decryptBuff, dataLen, len - dataLen);
            //将新数组拷贝到buf数组中
            System.arraycopy(decryptBuff, 0, buf, 0, len);
        }else{
            System.arraycopy(bytes, 0, buf, 0, len);
        }
    }

    /**
     * Repeats the hard path inlined in read, with HARD_CRYPT and trueKey, so subclasses can apply
     * it to window chunks.
     */
    protected void hardCrypt(OnBufferProcessor onPostDecrypt, int len, byte[] buf, byte[] trueKey, int dataLen) throws ZytException {
        byte[] bytes = null;

        //硬加密
        bytes = ZytBaseSDK.encrypt(HARD_CRYPT, 1, 141, trueKey, buf, dataLen);
        if(dataLen < len) {
            //拷贝到新的数组
            byte[] decryptBuff = new byte[len];
            if (bytes != null) {
                System.arraycopy(bytes, 0, decryptBuff, 0, dataLen);
            }
            //取反到新的数组
            for (int i = dataLen; i < len; i++) {
                buf[i] = (byte) ~buf[i];
            }
            System.arraycopy(buf, dataLen, decryptBuff, dataLen, len - dataLen);
            //将新数组拷贝到buf数组中
            System.arraycopy(decryptBuff, 0, buf, 0, len);
        }else{
            System.arraycopy(bytes, 0, buf, 0, len);
        }
    }



}
