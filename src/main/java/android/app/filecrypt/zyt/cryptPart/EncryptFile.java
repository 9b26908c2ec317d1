/*
 * Encrypts a file staged at a temporary path into a temporary output file, then moves the result
 * to the destination if it passes a length check. doCrypt creates the output folder under a lock
 * and builds an encrypting input stream with EncryptUtil, passing the onPreEncrypt processor
 * along. doStream drains that stream into the output in 32 KB reads, reporting progress and
 * honouring the inherited cancelFlag. On success the staged file is deleted or restored to the
 * source path; on failure the output is removed and the staged file restored.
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

public class EncryptFile extends CryptFile {

    /**
     * Locked only around folder creation, so streaming runs outside it.
     */
    private Locker locker = new Locker();
    /**
     * Bytes copied so far in the current doStream call, set back to 0 at its start.
     */
    private long currentProgress = 0L;

    @Override
    public boolean doCrypt(CryptWork cryptWork, OnBufferProcessor onPreEncrypt, ProgressListener listener, CryptTemp cryptTemp) {
        boolean isSuccess = false;
        File tempFile = new File(cryptTemp.getTempPath());
        // Captured before encryption; used as the progress total and not re-read.
        long fileLength = tempFile.length();

        File dstFile = new File(cryptTemp.getTempCryptPath());

        locker.lock();
        // Up to three attempts at making the parent with mode 700. If they all fail, the
        // FileOutputStream below throws and the catch reports code 103.
        int redo = 3;
        while (!dstFile.getParentFile().exists() && redo > 0) {
            boolean isOK = FileUtil.mkChmodDirs("700", dstFile.getParentFile());
            redo--;
            if (!isOK || !dstFile.getParentFile().exists()) {
                Log.d("zytFileSDK", isOK + "EncryptFile mkChmodDirs is not ok try again...");
            }
        }
        locker.unlock();
        try {
            String mime_type = FileUtil.getMIMEType(cryptWork.getDstPath(), true);
            InputStream in = EncryptUtil.getEncryptInputStream(mime_type, tempFile.getAbsolutePath(), cryptWork.getCryptType(), cryptWork.getBusinessId(), onPreEncrypt);

            FileOutputStream fos;
            // Closes the input before rethrowing so a failed open leaves no stream open.
            try {
                fos = new FileOutputStream(dstFile);
            } catch (IOException e) {
                if (in != null) {
                    in.close();
                }
                throw e;
            }

            OutputStream out = new BufferedOutputStream(fos);

            // doStream closes in and out itself, whatever its result.
            boolean isOK = doStream(cryptWork, fileLength, in, out, listener);

            fos.flush();
            fos.close();
            // Success needs both a completed copy and equal lengths. For example, staged 4096 and
            // output 4096 moves on; staged 4096 and output 4112 is treated as failure.
            if (isOK && tempFile.length() == dstFile.length()) {
                //校验下文件是否为空空实际文件是存在的
                if (dstFile.length() == 0) {
                    Log.w("zytFileSDK", "EncryptFile doCrypt file length = 0, file path: " + dstFile.getAbsolutePath());
                }
                // Stores the final path returned by moveToDst in cryptWork for later readers.
                String dstPath = FileUtil.moveToDst(dstFile, new File(cryptTemp.getDstPath()));
                cryptWork.setDstPath(dstPath);
                // The staged copy is either removed or put back at the source path, depending on
                // isDeleteSrc.
                if (cryptWork.isDeleteSrc()) {
                    tempFile.delete();
                } else {
                    FileUtil.move(tempFile, new File(cryptWork.getSrcPath()));
                }
                isSuccess = true;
            } else {
                Log.d("zytFileSDK", "crypt failed crypted file length not equal before" + "isOK" + isOK + " tempFile = " + tempFile.length() + " dstFile= " + dstFile.length());
                // Deletes the incomplete output, then moves the staged file back to the source
                // path so the input survives.
                dstFile.delete();
                //校验下文件是否为空空文件移动后不存在的
                if (tempFile.length() == 0) {
                    Log.w("zytFileSDK", "EncryptFile tempFile length = 0, file path: " + tempFile.getAbsolutePath());
                }
                FileUtil.move(tempFile, new File(cryptWork.getSrcPath()));
            }

            File tempTagFile = new File(cryptTemp.getTempTagPath());
            if (tempTagFile.exists()){
                //删除临时标记文件
                tempTagFile.delete();
            }
        } catch (IOException e) {
            // Covers failures opening the streams; unlike doStream, the message sent to the
            // listener includes the exception text.
            e.printStackTrace();
            Log.w("zytFileSDK", e.getMessage() == null ? "" : e.getMessage());
            if (listener != null) {
                listener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), 103, "write dst IOException " + (e.getMessage() == null ? "" : e.getMessage()), cryptWork);
            }
        }
        return isSuccess;
    }

    /**
     * Returns true only if the whole input is copied without cancel or IOException. Progress goes
     * out as 0 first, then after every write with the cumulative count. With three full reads and
     * a 1000-byte tail, the totals are 32768, 65536, 98304, 99304.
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
                // Tested after each read and before the write, so a cancel discards that block. It
                // returns false with error code 106.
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
            Log.w("zytFileSDK", e.getMessage() == null ? "EncryptFile doStream IOException" : e.getMessage());
            e.printStackTrace();
            // Forwards the type and message of a wrapped ZytException; a plain IOException is
            // reported as 103.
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
            // Always closes both streams; any IOException from closing is printed and ignored.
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
