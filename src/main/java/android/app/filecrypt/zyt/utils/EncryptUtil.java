/*
 * Moves data through type-specific encrypt and decrypt engines, in three ways: file into a caller
 * buffer, buffer into buffer, and buffer into a file. The file-to-buffer methods open a wrapping
 * stream from getEncryptInputStream or getDecryptInputStream and copy it into the caller's array
 * in 32 KB chunks. The buffer methods accept only the "image" category and hand the work to the
 * image classes, or to the no-crypt-mode classes when CommonConstant's no-crypt flag is set. The
 * four stream factories choose a wrapper by MIME category, or pass bytes through unchanged in
 * no-crypt mode. Each sync method builds a CryptWork for the job and passes its paths, its
 * direction and the object itself to every ProgressListener callback, and returns -1 or false on
 * failure.
 */
package android.app.filecrypt.zyt.utils;

import android.app.filecrypt.zyt.callback.OnBufferProcessor;
import android.app.filecrypt.zyt.callback.ProgressListener;
import android.app.filecrypt.zyt.cryptPart.decrypt.DecryptImage;
import android.app.filecrypt.zyt.cryptPart.decrypt.DecryptNoCryptModeMedia;
import android.app.filecrypt.zyt.cryptPart.encrypt.EncryptImage;
import android.app.filecrypt.zyt.cryptPart.encrypt.EncryptNoCryptModeMedia;
import android.app.filecrypt.zyt.filesdk.decrypt.DecryptAudioInputStream;
import android.app.filecrypt.zyt.filesdk.decrypt.DecryptCompressionInputStream;
import android.app.filecrypt.zyt.filesdk.decrypt.DecryptDocInputStream;
import android.app.filecrypt.zyt.filesdk.decrypt.DecryptImageInputStream;
import android.app.filecrypt.zyt.filesdk.decrypt.DecryptOtherInputStream;
import android.app.filecrypt.zyt.filesdk.decrypt.DecryptVideoInputStream;
import android.app.filecrypt.zyt.filesdk.encrypt.EncryptAudioInputStream;
import android.app.filecrypt.zyt.filesdk.encrypt.EncryptCompressionInputStream;
import android.app.filecrypt.zyt.filesdk.encrypt.EncryptDocInputStream;
import android.app.filecrypt.zyt.filesdk.encrypt.EncryptImageInputStream;
import android.app.filecrypt.zyt.filesdk.encrypt.EncryptOtherInputStream;
import android.app.filecrypt.zyt.filesdk.encrypt.EncryptVideoInputStream;
import android.app.filecrypt.zyt.services.CommonConstant;
import android.app.filecrypt.zyt.services.CryptWork;
import android.app.zyitong.veb.ZytException;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Has no fields; every method works only on its arguments plus the no-crypt flag read from
 * CommonConstant on each call.
 */
public class EncryptUtil {
    /**
     * Decrypts the file at srcPath into outBuffer and returns the number of bytes written, or -1
     * on any failure. outBuffer must be non-null and exactly maxLength long, and the file on disk
     * must be no longer than maxLength.
     */
    public static int syncDecryptFileToBuffer(OnBufferProcessor onPostDecryptProcessor, int cryptType, String srcPath, int businessID, byte[] outBuffer, int maxLength, ProgressListener progressListener) {
        int result;
        // A null or empty path returns -1 before any CryptWork exists, so the listener gets no
        // callback at all, not even onStart.
        if (srcPath != null && !srcPath.equals("")) {
            File srcFile = new File(srcPath);
            // The empty destination and the false flag describe a decrypt into memory; this same
            // object is handed back in every listener call for the job.
            CryptWork cryptWork = new CryptWork(srcPath, "", cryptType, false, businessID, 1);
            if (progressListener != null) {
                // onStart fires before the file is checked, so a missing file produces onStart
                // followed by onError with code 100.
                progressListener.onStart(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), cryptWork);
            }

            // Missing and empty files share this branch; File.length() returns 0 for a missing
            // file, so either case lands in the else below.
            if (srcFile.exists() && srcFile.length() != 0L) {
                if (outBuffer == null) {
                    if (progressListener != null) {
                        progressListener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), 104, "outBuffer = null error", cryptWork);
                    }

                    result = -1;
                } else if (outBuffer.length != maxLength) {
                    if (progressListener != null) {
                        progressListener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), 104, "outBuffer.length != maxLength error", cryptWork);
                    }

                    result = -1;
                } else {
                    long fileLength = srcFile.length();
                    // Compares against the length on disk before any stream is opened: a
                    // 40,000-byte file with maxLength 32,768 is refused here.
                    if (maxLength < fileLength) {
                        if (progressListener != null) {
                            progressListener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), 104, "fileLength > maxLength error", cryptWork);
                        }

                        result = -1;
                    } else {
                        InputStream inputStream = null;

                        try {
                            long currentProgress = 0L;
                            long totalFileProgress = fileLength;
                            // Passing a null mimeType makes getDecryptInputStream derive the
                            // category from srcPath; in no-crypt mode it returns a plain
                            // FileInputStream, so the bytes are copied as stored.
                            inputStream = getDecryptInputStream(null, srcPath, cryptType, businessID, onPostDecryptProcessor);
                            // Staging array: each read lands here first and is then copied into
                            // outBuffer at the running offset.
                            byte[] buf = new byte[32768];
                            if (progressListener != null) {
                                // An initial callback with current progress 0 gives the listener a
                                // starting point before the first read.
                                progressListener.onProgress(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), totalFileProgress, currentProgress, cryptWork);
                            }

                            while(true) {
                                int len;
                                // A read result of -1 is the only normal exit from the loop;
                                // result is then the sum of all chunk lengths copied into
                                // outBuffer.
                                if ((len = inputStream.read(buf)) == -1) {
                                    if (progressListener != null) {
                                        progressListener.onCompleted(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), cryptWork);
                                    }

                                    result = (int)currentProgress;
                                    break;
                                }

                                // Worked trace: a 50,000-byte stream read as 32,768 then 17,232
                                // bytes is copied to offsets 0 and 32,768, leaving currentProgress
                                // at 50,000. The offset follows bytes returned by the stream, not
                                // bytes of the file.
                                System.arraycopy(buf, 0, outBuffer, (int)currentProgress, len);
                                currentProgress += (long)len;
                                if (progressListener != null) {
                                    // The total passed here is the on-disk length, while the
                                    // current value counts bytes the stream has returned so far.
                                    progressListener.onProgress(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), totalFileProgress, currentProgress, cryptWork);
                                }
                            }
                        } catch (FileNotFoundException e) {
                            // This catch must stay ahead of the IOException one, since
                            // FileNotFoundException is a subclass of it and would otherwise be
                            // reported as code 103. It covers a file that vanishes between the
                            // exists check and the open.
                            e.printStackTrace();
                            if (progressListener != null) {
                                progressListener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), 100, "srcFile not exists", cryptWork);
                            }

                            result = -1;
                            // Returning from inside the catch still runs the finally block first.
                            return result;
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A wrapper stream may carry a ZytException as the cause; its own type
                            // and message then become the error code and text instead of the
                            // generic 103.
                            if (e.getCause() instanceof ZytException) {
                                ZytException zytException = (ZytException)e.getCause();
                                if (progressListener != null) {
                                    progressListener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), zytException.getType(), zytException.getMessage(), cryptWork);
                                }
                            } else if (progressListener != null) {
                                progressListener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), 103, "IOException", cryptWork);
                            }

                            result = -1;
                            return result;
                        } finally {
                            // inputStream stays null when opening threw, so this guard skips close
                            // in that case; a failure in close is only printed and does not change
                            // the returned value.
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                        // Reached only after the loop ended at end of stream, so this returns the
                        // byte count set there.
                        return result;
                    }
                }
            } else {
                if (progressListener != null) {
                    progressListener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), 100, "FileToBuffer file is not exists or length = 0", cryptWork);
                }

                result = -1;
            }
        } else {
            result = -1;
        }

        return result;
    }

    /**
     * Encrypt counterpart of syncDecryptFileToBuffer with the same argument rules, error codes and
     * callback order. The maxLength check uses the length of the source file, not the size of the
     * encrypted output the stream produces.
     */
    public static int syncEncryptFileToBuffer(OnBufferProcessor onPreEncrypt, int cryptType, String srcPath, int businessID, byte[] outBuffer, int maxLength, ProgressListener progressListener) {
        int result;
        if (srcPath != null && !srcPath.equals("")) {
            File srcFile = new File(srcPath);
            // The true flag marks this job as an encrypt in every callback.
            CryptWork cryptWork = new CryptWork(srcPath, "", cryptType, true, businessID, 1);
            if (progressListener != null) {
                progressListener.onStart(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), cryptWork);
            }

            if (srcFile.exists() && srcFile.length() != 0L) {
                if (outBuffer == null) {
                    if (progressListener != null) {
                        progressListener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), 104, "outBuffer = null error", cryptWork);
                    }

                    result = -1;
                } else if (outBuffer.length != maxLength) {
                    if (progressListener != null) {
                        progressListener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), 104, "outBuffer.length != maxLength error", cryptWork);
                    }

                    result = -1;
                } else {
                    long fileLength = srcFile.length();
                    if (maxLength < fileLength) {
                        if (progressListener != null) {
                            progressListener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), 104, "fileLength > maxLength error", cryptWork);
                        }

                        result = -1;
                    } else {
                        InputStream inputStream = null;

                        try {
                            long currentProgress = 0L;
                            long totalFileProgress = fileLength;
                            // onPreEncrypt goes to the type-specific wrapper; in no-crypt mode the
                            // raw FileInputStream is returned and the processor is not used.
                            inputStream = getEncryptInputStream(null, srcPath, cryptType, businessID, onPreEncrypt);
                            byte[] buf = new byte[32768];
                            if (progressListener != null) {
                                progressListener.onProgress(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), totalFileProgress, currentProgress, cryptWork);
                            }

                            while(true) {
                                int len;
                                // As in the decrypt path, end of stream is the only normal exit
                                // and reports onCompleted before the count is returned.
                                if ((len = inputStream.read(buf)) == -1) {
                                    if (progressListener != null) {
                                        progressListener.onCompleted(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), cryptWork);
                                    }

                                    result = (int)currentProgress;
                                    break;
                                }

                                // Same chunked copy as the decrypt path: each chunk is written at
                                // the offset equal to the total copied so far.
                                System.arraycopy(buf, 0, outBuffer, (int)currentProgress, len);
                                currentProgress += (long)len;
                                if (progressListener != null) {
                                    progressListener.onProgress(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), totalFileProgress, currentProgress, cryptWork);
                                }
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            if (progressListener != null) {
                                progressListener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), 100, "srcFile not exists", cryptWork);
                            }

                            result = -1;
                            return result;
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A ZytException cause supplies the reported code and message; any
                            // other IOException is reported as code 103.
                            if (e.getCause() instanceof ZytException) {
                                ZytException zytException = (ZytException)e.getCause();
                                if (progressListener != null) {
                                    progressListener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), zytException.getType(), zytException.getMessage(), cryptWork);
                                }
                            } else if (progressListener != null) {
                                progressListener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), 103, "IOException", cryptWork);
                            }

                            result = -1;
                            return result;
                        } finally {
                            // Closing happens on every exit, including the returns inside the
                            // catch blocks above.
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                        return result;
                    }
                }
            } else {
                if (progressListener != null) {
                    progressListener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), 100, "FileToBuffer file is not exists or length = 0", cryptWork);
                }

                result = -1;
            }
        } else {
            result = -1;
        }

        return result;
    }

    /**
     * Decrypts an in-memory image into outBuffer and returns the delegate's result, a byte count
     * or -1. Only the category "image" is accepted; anything else, including null, gets code 105
     * with fileType in the message.
     */
    public static int syncDecryptBufferToBuffer(OnBufferProcessor onPostDecryptProcessor, String fileType, int cryptType, byte[] inBuffer, int businessID, byte[] outBuffer, ProgressListener progressListener) {
        // No paths exist for buffer work, so every callback from this method carries empty source
        // and destination strings.
        CryptWork cryptWork = new CryptWork("", "", cryptType, false, businessID, 1);
        if (progressListener != null) {
            progressListener.onStart(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), cryptWork);
        }

        int result;
        // trim lets " image " through, but equals is case-sensitive, so "Image" is refused.
        if (fileType != null && fileType.trim().equals("image")) {
            if (inBuffer != null && inBuffer.length != 0) {
                if (outBuffer != null && outBuffer.length != 0) {
                    int fileLength = inBuffer.length;
                    // outBuffer must be at least as long as inBuffer: a 4,096-byte input with a
                    // 4,000-byte output buffer is refused with code 104.
                    if (outBuffer.length < fileLength) {
                        if (progressListener != null) {
                            progressListener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), 104, "outBuffer.length < inBuffer.length", cryptWork);
                        }

                        result = -1;
                    } else {
                        int imageResult;
                        // The no-crypt flag takes precedence: when set, DecryptNoCryptModeMedia
                        // handles the buffer instead of DecryptImage.
                        if (CommonConstant.ismZytNoCryptModeSupport()) {
                            DecryptNoCryptModeMedia decryptNoCryptModeMedia = new DecryptNoCryptModeMedia();
                            result = decryptNoCryptModeMedia.syncDecryptBufferToBuffer(onPostDecryptProcessor, cryptType, inBuffer, businessID, outBuffer, progressListener);
                            // This method sends onCompleted only when the delegate returned
                            // exactly inBuffer.length; any other count, including -1, returns with
                            // no completion callback from here. The delegate receives the same
                            // listener and may report on its own.
                            if (inBuffer.length == result && progressListener != null) {
                                progressListener.onCompleted(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), cryptWork);
                            }
                        } else if (fileType.trim().equals("image")) {
                            DecryptImage decryptImage = new DecryptImage();
                            // DecryptImage receives the same arguments, and its result is returned
                            // unchanged after the completion check.
                            imageResult = decryptImage.syncDecryptBufferToBuffer(onPostDecryptProcessor, cryptType, inBuffer, businessID, outBuffer, progressListener);
                            if (inBuffer.length == imageResult && progressListener != null) {
                                progressListener.onCompleted(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), cryptWork);
                            }

                            result = imageResult;
                        } else {
                            result = -1;
                        }
                    }
                } else {
                    if (progressListener != null) {
                        progressListener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), 104, "outBuffer = null or outBuffer.len = 0", cryptWork);
                    }

                    result = -1;
                }
            } else {
                if (progressListener != null) {
                    progressListener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), 104, "inBuffer = null or inBuffer.len = 0", cryptWork);
                }

                result = -1;
            }
        } else {
            if (progressListener != null) {
                progressListener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), 105, fileType + " not support", cryptWork);
            }

            result = -1;
        }

        return result;
    }

    /**
     * Encrypt counterpart of syncDecryptBufferToBuffer, with the same type, length and completion
     * rules; the true flag marks the direction in callbacks.
     */
    public static int syncEncryptBufferToBuffer(OnBufferProcessor onPreEncrypt, String fileType, int cryptType, byte[] inBuffer, int businessID, byte[] outBuffer, ProgressListener progressListener) {
        CryptWork cryptWork = new CryptWork("", "", cryptType, true, businessID, 1);
        if (progressListener != null) {
            progressListener.onStart(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), cryptWork);
        }

        int result;
        // The same trimmed, case-sensitive match on "image" applies; anything else, including
        // null, gets code 105.
        if (fileType != null && fileType.trim().equals("image")) {
            if (inBuffer != null && inBuffer.length != 0) {
                if (outBuffer != null && outBuffer.length != 0) {
                    int fileLength = inBuffer.length;
                    // As in the decrypt path, a short output buffer is refused before any delegate
                    // runs.
                    if (outBuffer.length < fileLength) {
                        if (progressListener != null) {
                            progressListener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), 104, "outBuffer.length < inBuffer.length", cryptWork);
                        }

                        result = -1;
                    } else {
                        int imageResult;
                        // When the no-crypt flag is set, EncryptNoCryptModeMedia does the work
                        // instead of EncryptImage.
                        if (CommonConstant.ismZytNoCryptModeSupport()) {
                            EncryptNoCryptModeMedia encryptNoCryptModeMedia = new EncryptNoCryptModeMedia();
                            result = encryptNoCryptModeMedia.syncEncryptBufferToBuffer(onPreEncrypt, cryptType, inBuffer, businessID, outBuffer, progressListener);
                            // Completion is reported here only when the returned count equals the
                            // input length; other results return as is.
                            if (inBuffer.length == result && progressListener != null) {
                                progressListener.onCompleted(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), cryptWork);
                            }
                        } else if (fileType.trim().equals("image")) {
                            EncryptImage encryptImage = new EncryptImage();
                            // EncryptImage receives the same arguments, and its result is returned
                            // after the same completion check.
                            imageResult = encryptImage.syncEncryptBufferToBuffer(onPreEncrypt, cryptType, inBuffer, businessID, outBuffer, progressListener);
                            if (inBuffer.length == imageResult && progressListener != null) {
                                progressListener.onCompleted(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), cryptWork);
                            }

                            result = imageResult;
                        } else {
                            result = -1;
                        }
                    }
                } else {
                    if (progressListener != null) {
                        progressListener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), 104, "outBuffer = null or outBuffer.len = 0", cryptWork);
                    }

                    result = -1;
                }
            } else {
                if (progressListener != null) {
                    progressListener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), 104, "inBuffer = null or inBuffer.len = 0", cryptWork);
                }

                result = -1;
            }
        } else {
            if (progressListener != null) {
                progressListener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), 105, fileType + " not support", cryptWork);
            }

            result = -1;
        }

        return result;
    }

    /**
     * Encrypts an in-memory image and writes it to dstPath, returning true on success. The
     * category comes from dstPath through FileUtil.getMIMEType, not from the buffer's content.
     */
    public static boolean syncEncryptBufferToFile(OnBufferProcessor onPreEncrypt, int cryptType, byte[] inBuffer, int businessID, String dstPath, ProgressListener progressListener) {
        // CryptWork is built with empty paths even though dstPath is known, so callbacks from this
        // method carry empty source and destination strings.
        CryptWork cryptWork = new CryptWork("", "", cryptType, true, businessID, 1);
        if (progressListener != null) {
            progressListener.onStart(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), cryptWork);
        }

        String mimeType = FileUtil.getMIMEType(dstPath, true);
        boolean success;
        // The type check runs before the buffer check, so a null buffer aimed at a non-image path
        // is reported as code 105, not 104.
        if (!mimeType.trim().equals("image")) {
            if (progressListener != null) {
                progressListener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), 105, "fileType not support", cryptWork);
            }

            success = false;
        } else if (inBuffer != null && inBuffer.length != 0) {
            // The no-crypt flag selects EncryptNoCryptModeMedia; in both branches onCompleted is
            // sent only when the delegate returns true.
            if (CommonConstant.ismZytNoCryptModeSupport()) {
                EncryptNoCryptModeMedia encryptNoCryptModeMedia = new EncryptNoCryptModeMedia();
                success = encryptNoCryptModeMedia.syncEncryptBufferToFile(onPreEncrypt, cryptType, inBuffer, businessID, dstPath, progressListener);
                if (success && progressListener != null) {
                    progressListener.onCompleted(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), cryptWork);
                }
            } else if (mimeType.equals("image")) {
                EncryptImage encryptImage = new EncryptImage();
                success = encryptImage.syncEncryptBufferToFile(onPreEncrypt, cryptType, inBuffer, businessID, dstPath, progressListener);
                if (success && progressListener != null) {
                    progressListener.onCompleted(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), cryptWork);
                }
            } else {
                success = false;
            }
        } else {
            if (progressListener != null) {
                progressListener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), 104, "inBuffer = null or inBuffer.len = 0", cryptWork);
            }

            success = false;
        }

        return success;
    }

    /**
     * Decrypts an in-memory image and writes it to dstPath, returning true on success. The
     * processor parameter, named onPreEncrypt here, is passed to the decrypt delegates in the
     * processor position.
     */
    public static boolean syncDecryptBufferToFile(OnBufferProcessor onPreEncrypt, int cryptType, byte[] inBuffer, int businessID, String dstPath, ProgressListener progressListener) {
        // The false flag marks a decrypt in callbacks; the paths stay empty, as in
        // syncEncryptBufferToFile.
        CryptWork cryptWork = new CryptWork("", "", cryptType, false, businessID, 1);
        if (progressListener != null) {
            progressListener.onStart(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), cryptWork);
        }

        String mimeType = FileUtil.getMIMEType(dstPath, true);
        boolean success;
        // As in syncEncryptBufferToFile, the category of dstPath is checked first, so a non-image
        // path gives code 105 even when inBuffer is empty.
        if (!mimeType.trim().equals("image")) {
            if (progressListener != null) {
                progressListener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), 105, "fileType not support", cryptWork);
            }

            success = false;
        } else if (inBuffer != null && inBuffer.length != 0) {
            // With the no-crypt flag set, DecryptNoCryptModeMedia writes the file; otherwise
            // DecryptImage does, and onCompleted follows only a true result.
            if (CommonConstant.ismZytNoCryptModeSupport()) {
                DecryptNoCryptModeMedia decryptNoCryptModeMedia = new DecryptNoCryptModeMedia();
                success = decryptNoCryptModeMedia.syncDecryptBufferToFile(onPreEncrypt, cryptType, inBuffer, businessID, dstPath, progressListener);
                if (success && progressListener != null) {
                    progressListener.onCompleted(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), cryptWork);
                }
            } else if (mimeType.equals("image")) {
                DecryptImage decryptImage = new DecryptImage();
                success = decryptImage.syncDecryptBufferToFile(onPreEncrypt, cryptType, inBuffer, businessID, dstPath, progressListener);
                if (success && progressListener != null) {
                    progressListener.onCompleted(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), cryptWork);
                }
            } else {
                success = false;
            }
        } else {
            if (progressListener != null) {
                progressListener.onError(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.isEncrypt(), 104, "inBuffer = null or inBuffer.len = 0", cryptWork);
            }

            success = false;
        }

        return success;
    }

    /**
     * Opens srcPath and returns a stream that yields decrypted bytes; the caller owns it and must
     * close it. A FileNotFoundException from here is what the file-to-buffer methods report as
     * code 100.
     */
    public static InputStream getDecryptInputStream(String mimeType, String srcPath, int cryptType, int businessID, OnBufferProcessor onPostDecryptProcessor) throws FileNotFoundException {
        InputStream stream;
        if (CommonConstant.ismZytNoCryptModeSupport()) {
            // The log line calls File.length(), which returns 0 for a missing file rather than
            // failing; the FileInputStream constructor below is what throws.
            Log.d("zytFileSDK", "getDecryptInputStream noCryptMode Support:" + srcPath + "  " + (new File(srcPath)).length());
            // In no-crypt mode the stored bytes are returned unchanged, and mimeType, cryptType,
            // businessID and the processor are all ignored.
            stream = new FileInputStream(srcPath);
        } else {
            Log.d("zytFileSDK", "getDecryptInputStream total size ---> :" + srcPath + "  " + (new File(srcPath)).length());
            // A null or empty mimeType is derived from the path; a non-empty value from the caller
            // is used as given, even if it does not match the file.
            if (mimeType == null || mimeType.equals("")) {
                mimeType = FileUtil.getMIMEType(srcPath, true);
            }

            InputStream typedStream;
            // The category picks the wrapper class; any value other than the five names checked
            // here falls through to DecryptOtherInputStream.
            if (mimeType.equals("image")) {
                typedStream = new DecryptImageInputStream(srcPath, cryptType, businessID, onPostDecryptProcessor);
            } else if (mimeType.equals("audio")) {
                typedStream = new DecryptAudioInputStream(srcPath, cryptType, businessID, onPostDecryptProcessor);
            } else if (mimeType.equals("video")) {
                typedStream = new DecryptVideoInputStream(srcPath, cryptType, businessID, onPostDecryptProcessor);
            } else if (mimeType.equals("doc")) {
                typedStream = new DecryptDocInputStream(srcPath, cryptType, businessID, onPostDecryptProcessor);
            } else if (mimeType.equals("compression")) {
                typedStream = new DecryptCompressionInputStream(srcPath, cryptType, businessID, onPostDecryptProcessor);
            } else {
                typedStream = new DecryptOtherInputStream(srcPath, cryptType, businessID, onPostDecryptProcessor);
            }

            stream = typedStream;
        }

        return stream;
    }

    /**
     * Encrypt counterpart of getDecryptInputStream: opens srcPath and returns a stream that yields
     * encrypted bytes, which the caller must close.
     */
    public static InputStream getEncryptInputStream(String mimeType, String srcPath, int cryptType, int businessID, OnBufferProcessor onPreEncrypt) throws FileNotFoundException {
        InputStream stream;
        if (CommonConstant.ismZytNoCryptModeSupport()) {
            Log.d("zytFileSDK", "getEncryptInputStream noCryptMode Support:" + srcPath + "  " + (new File(srcPath)).length());
            // In no-crypt mode the raw file stream is returned, so reading it gives the plaintext
            // and onPreEncrypt is never passed on.
            stream = new FileInputStream(srcPath);
        } else {
            Log.d("zytFileSDK", "getEncryptInputStream total size ---> :" + srcPath + "  " + (new File(srcPath)).length());
            // As on the decrypt side, only a null or empty mimeType triggers derivation from the
            // path.
            if (mimeType == null || mimeType.equals("")) {
                mimeType = FileUtil.getMIMEType(srcPath, true);
            }

            InputStream typedStream;
            // Same five-way choice as the decrypt factory, with EncryptOtherInputStream for every
            // unmatched category.
            if (mimeType.equals("image")) {
                typedStream = new EncryptImageInputStream(srcPath, cryptType, businessID, onPreEncrypt);
            } else if (mimeType.equals("audio")) {
                typedStream = new EncryptAudioInputStream(srcPath, cryptType, businessID, onPreEncrypt);
            } else if (mimeType.equals("video")) {
                typedStream = new EncryptVideoInputStream(srcPath, cryptType, businessID, onPreEncrypt);
            } else if (mimeType.equals("doc")) {
                typedStream = new EncryptDocInputStream(srcPath, cryptType, businessID, onPreEncrypt);
            } else if (mimeType.equals("compression")) {
                typedStream = new EncryptCompressionInputStream(srcPath, cryptType, businessID, onPreEncrypt);
            } else {
                typedStream = new EncryptOtherInputStream(srcPath, cryptType, businessID, onPreEncrypt);
            }

            stream = typedStream;
        }

        return stream;
    }

    /**
     * Wraps an already open stream instead of opening a path, so the caller supplies fileLength.
     * mimeType must be a non-null category name, because unlike getEncryptInputStream there is no
     * derivation here and equals is called on it directly.
     */
    public static InputStream transToEncryptInputStream(String mimeType, InputStream inputStream, long fileLength, int cryptType, int businessID, OnBufferProcessor onPreEncrypt) {
        InputStream stream;
        if (CommonConstant.ismZytNoCryptModeSupport()) {
            // The same object is returned in no-crypt mode, so closing the result closes the
            // caller's stream; fileLength, cryptType, businessID and the processor go unused.
            stream = inputStream;
        } else {
            // The logged size is the caller's fileLength, passed through unchanged to whichever
            // wrapper is chosen.
            Log.d("zytFileSDK", "transToEncryptInputStream total size ---> :" + fileLength);
            if (mimeType.equals("image")) {
                stream = new EncryptImageInputStream(inputStream, fileLength, cryptType, businessID, onPreEncrypt);
            } else if (mimeType.equals("audio")) {
                stream = new EncryptAudioInputStream(inputStream, fileLength, cryptType, businessID, onPreEncrypt);
            } else if (mimeType.equals("video")) {
                stream = new EncryptVideoInputStream(inputStream, fileLength, cryptType, businessID, onPreEncrypt);
            } else if (mimeType.equals("doc")) {
                stream = new EncryptDocInputStream(inputStream, fileLength, cryptType, businessID, onPreEncrypt);
            } else if (mimeType.equals("compression")) {
                stream = new EncryptCompressionInputStream(inputStream, fileLength, cryptType, businessID, onPreEncrypt);
            } else {
                // Any category other than the five named ones is wrapped by
                // EncryptOtherInputStream.
                stream = new EncryptOtherInputStream(inputStream, fileLength, cryptType, businessID, onPreEncrypt);
            }
        }

        return stream;
    }

    /**
     * Decrypt counterpart of transToEncryptInputStream: wraps the caller's open stream with the
     * given length, and mimeType must again be non-null.
     */
    public static InputStream transToDecryptInputStream(String mimeType, InputStream inputStream, long fileLength, int cryptType, int businessID, OnBufferProcessor onPostDecrypt) {
        InputStream stream;
        if (CommonConstant.ismZytNoCryptModeSupport()) {
            // No-crypt mode returns the caller's stream itself, so its bytes pass through as
            // stored.
            stream = inputStream;
        } else {
            Log.d("zytFileSDK", "transToDecryptInputStream total size ---> :" + fileLength);
            if (mimeType.equals("image")) {
                stream = new DecryptImageInputStream(inputStream, fileLength, cryptType, businessID, onPostDecrypt);
            } else if (mimeType.equals("audio")) {
                stream = new DecryptAudioInputStream(inputStream, fileLength, cryptType, businessID, onPostDecrypt);
            } else if (mimeType.equals("video")) {
                stream = new DecryptVideoInputStream(inputStream, fileLength, cryptType, businessID, onPostDecrypt);
            } else if (mimeType.equals("doc")) {
                stream = new DecryptDocInputStream(inputStream, fileLength, cryptType, businessID, onPostDecrypt);
            } else if (mimeType.equals("compression")) {
                stream = new DecryptCompressionInputStream(inputStream, fileLength, cryptType, businessID, onPostDecrypt);
            } else {
                // Any unmatched category is wrapped by DecryptOtherInputStream.
                stream = new DecryptOtherInputStream(inputStream, fileLength, cryptType, businessID, onPostDecrypt);
            }
        }

        return stream;
    }
}
