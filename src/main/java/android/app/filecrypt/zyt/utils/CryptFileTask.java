/*
 * Runs a single encrypt or decrypt job described by a CryptWork. The constructor fixes the
 * direction once by choosing EncryptFile or DecryptFile from isEncrypt. doCrypt then checks the
 * source, stages it through FileController.moveToTemp, hands the resulting CryptTemp to that
 * CryptFile and reports each outcome to an optional ProgressListener. Every listener call is
 * null-checked, so a null listener still lets the job run without callbacks.
 */
package android.app.filecrypt.zyt.utils;

import android.app.filecrypt.zyt.bean.CryptTemp;
import android.app.filecrypt.zyt.callback.OnBufferProcessor;
import android.app.filecrypt.zyt.callback.ProgressListener;
import android.app.filecrypt.zyt.cryptPart.CryptFile;
import android.app.filecrypt.zyt.cryptPart.DecryptFile;
import android.app.filecrypt.zyt.cryptPart.EncryptFile;
import android.app.filecrypt.zyt.services.CryptWork;

import java.io.File;
import java.io.IOException;

/**
 * 加密或解密执行任务
 *
 */

public class CryptFileTask {
    private final static String TAG = CryptFileTask.class.getName();
    private final CryptWork cryptWork;
    /**
     * Chosen once in the constructor, so changing isEncrypt on the CryptWork afterwards does not
     * switch implementations.
     */
    private CryptFile cryptFile;

    /**
     * 加密构造函数
     * @param cryptWork
     */
    public CryptFileTask(CryptWork cryptWork) {
        this.cryptWork = cryptWork;
        if (cryptWork.isEncrypt()) {
            cryptFile = new EncryptFile();
        } else {
            cryptFile = new DecryptFile();
        }
    }

    /**
     *
     * @param onPreEncrypt  加密key缓存处理
     * @param listener    加密进度监听
     */
    public boolean doCrypt(OnBufferProcessor onPreEncrypt, ProgressListener listener) {
        // Stays false for a missing source, an empty source or a failed temp move, so callers get
        // false for those cases as well as for a failed crypt.
        boolean isOK = false;
        if (null != listener) {
            listener.onStart(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), cryptWork);
        }
        File srcFile = new File(cryptWork.getSrcPath());
        if (!srcFile.exists()) {
            if (null != listener) {
                listener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), 100, "srcFile is not exists,  srcPath =" + cryptWork.getSrcPath(), cryptWork);
            }
        } else if (srcFile.length() == 0) {
            if (null != listener) {
                listener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), 100,"srcFile length = 0, srcPath = "+cryptWork.getSrcPath(), cryptWork);
            }
        } else {
            CryptTemp cryptTemp;
            try {
                cryptTemp = FileController.moveToTemp(cryptWork);
            } catch (IOException e) {
                e.printStackTrace();
                if (null != listener) {
                    listener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), 101, e.getMessage()+cryptWork.getSrcPath(), cryptWork);
                }
               // Returning here skips both the crypt step and the chmod, because the source was
               // never staged.
               return isOK;
            }

            isOK = cryptFile.doCrypt(cryptWork, onPreEncrypt, listener, cryptTemp);

            if (!isOK && null != listener) {
                // Code 9 is reported for any false result from the CryptFile, whatever made it
                // fail.
                listener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), 9, "crypt failed crypted file length not equal before, cryptfile is writing now,please do crypt later", cryptWork);
            }
            // Runs on both success and failure, setting mode 666 on the destination path before
            // onCompleted can fire.
            FileUtil.chmod("666", cryptWork.getDstPath());

            if (isOK && null != listener) {
                listener.onCompleted(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), cryptWork);
            }
        }
        return isOK;
    }

    public CryptFile getCryptFile() {
        return cryptFile;
    }

}
