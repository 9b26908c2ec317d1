/*
 * Decrypts a file staged at a temporary path into a temporary output file, checks the result, then
 * moves the output to its destination. doCrypt creates the output folder under a lock and opens a
 * decrypting input stream from EncryptUtil over the staged file. It hands that stream to doStream,
 * which copies it in 32 KB blocks, reports progress and stops when the inherited cancelFlag is
 * set. Only a successful copy whose output length equals the staged file's length is moved on;
 * otherwise the output is deleted and the staged file is moved back to the source path.
 */
package android.app.filecrypt.zyt.cryptPart;

import android.app.filecrypt.zyt.bean.CryptTemp;
import android.app.filecrypt.zyt.callback.OnBufferProcessor;
import android.app.filecrypt.zyt.callback.ProgressListener;
import android.app.filecrypt.zyt.services.CryptWork;
import android.app.filecrypt.zyt.utils.EncryptUtil;
import android.app.filecrypt.zyt.utils.FileUtil;
import android.app.filecrypt.zyt.zytsdk.Locker;
import android.app.zyitong.veb.ZytException;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DecryptFile extends CryptFile {
    /**
     * Held only while the output folder is being created, not during streaming.
     */
    private Locker locker = new Locker();
    /**
     * Running byte count for progress; doStream resets it to 0 on each call.
     */
    private long currentProgress = 0L;

    @Override
    public boolean doCrypt(CryptWork cryptWork, OnBufferProcessor onPostDecrypt, ProgressListener listener, CryptTemp cryptTemp) {
        boolean isSuccess = false;

        File tempFile = new File(cryptTemp.getTempPath());
        // Read before streaming and passed to doStream as the progress total.
        long fileLength = tempFile.length();
        File dstFile = new File(cryptTemp.getTempCryptPath());

        locker.lock();
        // Up to three tries to create the parent folder with mode 700. The loop ends early once
        // the folder exists; if every try fails, opening the output below throws, and the catch
        // reports code 103.
        int redo = 3;
        while (!dstFile.getParentFile().exists() && redo > 0) {
            boolean isOK = FileUtil.mkChmodDirs("700", dstFile.getParentFile());
            redo--;
            if (!isOK || !dstFile.getParentFile().exists()) {
                Log.d("zytFileSDK", isOK + "DecryptFile mkChmodDirs is not ok try again...");
            }
        }
        locker.unlock();
        try {
            String mime_type = FileUtil.getMIMEType(cryptWork.getDstPath(), true);
            InputStream in = EncryptUtil.getDecryptInputStream(mime_type, tempFile.getAbsolutePath(), cryptWork.getCryptType(), cryptWork.getBusinessId(), onPostDecrypt);
            FileOutputStream fos;
            // If the output cannot be opened, the already opened input is closed before
            // rethrowing.
            try {
                fos = new FileOutputStream(dstFile);
            } catch (IOException e) {
                if (in != null) {
                    in.close();
                }
                throw e;
            }

            OutputStream out = new BufferedOutputStream(fos);

            // doStream closes both in and out in its finally block.
            boolean isOK = doStream(cryptWork, fileLength, in, out, listener);
            fos.flush();
            fos.close();
            // The output counts as good only if its length matches the staged input. For example,
            // 1000 bytes in and 1000 out passes; 1000 in and 990 out takes the else branch.
            if (isOK && tempFile.length() == dstFile.length()) {
                //校验下文件是否为空空实际文件是存在的
                if (dstFile.length() == 0) {
                    Log.w("zytFileSDK", "DecryptFile doCrypt file length = 0, file path: " + dstFile.getAbsolutePath());
                }
                // The returned path is stored in cryptWork so callers read where the file actually
                // landed.
                String dstPath = FileUtil.moveToDst(dstFile, new File(cryptTemp.getDstPath()));
                cryptWork.setDstPath(dstPath);
                if (cryptWork.isDeleteSrc()) {
                    tempFile.delete();
                } else {
                    FileUtil.move(tempFile, new File(cryptWork.getSrcPath()));
                }
                isSuccess = true;
            } else {
                Log.d("zytFileSDK", "crypt failed crypted file length not equal before" + "isOK" + isOK + " tempFile = " + tempFile.length() + " dstFile= " + dstFile.length());
                // The partial output is discarded, and the staged file is moved back to the source
                // path so the input is kept.
                dstFile.delete();
                //校验下文件是否为空空文件移动后不存在的
                if (tempFile.length() == 0) {
                    Log.w("zytFileSDK", "DecryptFile tempFile length = 0, file path: " + tempFile.getAbsolutePath());
                }
                FileUtil.move(tempFile, new File(cryptWork.getSrcPath()));
            }

            File tempTagFile = new File(cryptTemp.getTempTagPath());
            if (tempTagFile.exists()){
                //删除临时标记文件
                tempTagFile.delete();
            }
        } catch (IOException e) {
            // Reached if opening a stream fails. isSuccess stays false and the listener gets code
            // 103.
            e.printStackTrace();
            Log.w("zytFileSDK", e.getMessage() == null ? "" : e.getMessage());
            if (listener != null) {
                listener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), 103, "write dst IOException", cryptWork);
            }
        }
        return isSuccess;
    }

    /**
     * Copies in to out and returns true only when end of stream is reached with no cancel and no
     * IOException. onProgress fires once with 0 before the loop, then after each write with the
     * running total. With full reads, a 70000-byte stream reports 0, 32768, 65536, 70000.
     */
    public boolean doStream(CryptWork cryptWork, long totalFileProgress, InputStream in, OutputStream out, ProgressListener listener) {
        boolean isSuccess = false;

        try {
            byte[] buf = new byte[32768];
            int len;
            currentProgress = 0;
            if (listener != null) {
                listener.onProgress(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), totalFileProgress, currentProgress, cryptWork);
            }
            while ((len = in.read(buf)) != -1) {
                // Checked after a read but before writing it, so that block is dropped; the method
                // returns false with code 106, and the finally block still closes both streams.
                if (cancelFlag) {
                    //用户取消
                    if (listener != null) {
                        listener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), 106, "user cancel ",cryptWork);
                    }
                    return isSuccess;
                }
                currentProgress += len;
                out.write(buf, 0, len);
                if (listener != null) {
                    listener.onProgress(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), totalFileProgress, currentProgress, cryptWork);
                }
            }
            out.flush();
            isSuccess = true;
        } catch (IOException e) {
            Log.w("zytFileSDK", e.getMessage() == null ? "DecryptFile doStream IOException" : e.getMessage());
            e.printStackTrace();
            // A ZytException wrapped as the cause has its own type and message forwarded; any
            // other IOException is reported as 103.
            if (e.getCause() instanceof ZytException) {
                ZytException ze = (ZytException) e.getCause();
                if (listener != null) {
                    listener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), ze.getType(), ze.getMessage(),cryptWork);
                }
            } else {
                if (listener != null) {
                    listener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), 103, "IOException", cryptWork);
                }
            }
        } finally {
            // Runs on every exit, including cancel; errors while closing are only printed.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }
}
