package com.talletia.heartyservice.privacy;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class PrivacyHelper {

    /** 加密指定文件 */
    public static boolean encryFile(int num, String srcFile, int fileType, String folderUuid, UpdateProgressBar cb) throws DataSpaceException {
        int version;
        // 支持芯片加密时使用版本3，否则使用版本2
        if (ZytChipManager.isSurportZyt() && PrivacyFacade.isEnableChipEncrypt()) {
            version = 3;
        } else {
            version = 2;
        }

        RandomAccessFile raf = null;
        File efile = null;
        File file = null;
        Log.d("PrivacyCommTag", "encryFile encry begin, version = " + version);

        try {
            String encryFile = getEncryFilePath(srcFile, version);
            Log.d("PrivacyCommTag", "srcFile=" + srcFile + "\nencryFile:" + encryFile);

            if (!StringUtils.hasText(encryFile)) {
                return false;
            }

            efile = new File(encryFile);
            file = new File(srcFile);
            int angel = PrivacyHelper.getRotateAngle(srcFile);
            Log.d("PrivacyCommTag", "angle = " + angel);
            if (!PrivacyFacade.checkIsSDSpaceNotEnoughAndShowToast(file.length())) {
                throw new DataSpaceException("SD space not enough");
            }

            cb.updatePDMsg(num, "10%", file.getName());

            long lastModified = file.lastModified();//最后修改时间
            Log.d("PrivacyCommTag", "file move start! " + lastModified);
            boolean move = moveFile(num, file, efile, cb);
            if (!move) {
                Log.e("PrivacyCommTag", "file move failure!");
                return false;
            }
            Log.d("PrivacyCommTag", "file move success! " + lastModified);

            cb.updatePDMsg(num, "60%", file.getName());

            if (fileType == 3 || fileType == 6) {
                //生成缩略图
                boolean result = createThumbnail2File(srcFile, efile, fileType, version);
                if (!result) {
                    recoveryFile(efile, file, false, version);
                    return false;
                }

                cb.updatePDMsg(num, "80%", file.getName());

            }

            cb.updatePDMsg(num, "80%", file.getName());
            raf = new RandomAccessFile(efile, "rw");
            boolean encodefile = encodeFile(raf, version);//加密原始文件
            if (!encodefile) {
                Log.e("PrivacyCommTag", "encode failed!");
                PrivacyHelper.sendExitPrivacySpaceChipErrBroadcast();
                return false;
            }

            cb.updatePDMsg(num, "95%", file.getName());
            PrivacySQLiteOpenHelper sql = PrivacyFacade.getPrivacySQLiteOpenHelper();
            boolean insertRecord = sql.insertRecord(file.getName(), srcFile, efile.getName(), lastModified, 0, folderUuid, fileType, version, angel);
            if (insertRecord) {
                cb.updatePDMsg(num, "100%", file.getName());
                deleteTargetFile(srcFile);
                Log.d("PrivacyCommTag", "encryFile encry end deleteTargetFile");
                return true;
            }

            throw new DatabaseException("save to database error");

        } catch (FileNotFoundException e) {
            Log.e("PrivacyCommTag", "encry0 cancel because FileNotFoundException " + e.getMessage());
            return false;
        } catch (IOException e) {
            Log.e("PrivacyCommTag", "encry1 cancel because raf read error " + e.getMessage());
            close(raf);
            recoveryFile(efile, file, false, version);
            return false;
        } catch (DatabaseException e) {
            Log.e("PrivacyCommTag", "encry2 database failure: " + e.getMessage());
            close(raf);
            recoveryFile(efile, file, true, version);
            return false;
        } finally {
            close(raf);
        }
    }

    /** 原样恢复指定文件，需要时先解密 */
    private static void recoveryFile(File encryFile, File file, boolean identify, int version) {
        if (identify) {
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(encryFile, "rw");
                PrivacyHelper.decryptFile(raf, version);
                Log.e("PrivacyCommTag", "recover file decode " + file.getName() + " success!");
            } catch (FileNotFoundException e) {
                Log.e("PrivacyCommTag", "recover file decode FileNotFoundException " + file.getName());
            } catch (IOException e) {
                Log.e("PrivacyCommTag", "recover file decode IOException " + file.getName());
            } finally {
                PrivacyHelper.close(raf);
            }
        }

        boolean result = PrivacyHelper.moveFile(1, encryFile, file, null);
        if (!result) {
            Log.e("PrivacyCommTag", "recover file " + file.getName() + " failure!");
        } else {
            Log.i("PrivacyCommTag", "recover file " + file.getName() + " success!");
        }
    }

    /**
     * 删除文件
     *
     * @param file
     */
    public static void deleteFile(File file) {
        if (file.exists()) {
            boolean result = file.delete();
            Log.d("PrivacyCommTag", "deleteFile file=" + file.getName() + " result=" + result);
        }
    }

    /**
     * 删除文件 @param encryFile des path
     */
    public static void deleteFile(String encryFile) {
        File file = new File(encryFile);
        deleteFile(file);
    }

    private static boolean encodeFile(RandomAccessFile raf) throws IOException {
        int version;
        version =  ZytChipManager.isSurportZyt()&& PrivacyFacade.isEnableChipEncrypt() ? 3 : 2;
        return encodeFile(raf, version);
    }

    private static boolean encodeFile(RandomAccessFile raf, int version) throws IOException {
        return FileEncryptStrategy.getInstance().encodeFile(raf, version);
    }

    /**
     * 逐字节取反
     * @param buffer
     */
    public static void encrypByte(byte[] buffer) {
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = (byte) (buffer[i] ^ 0xffffffff);
        }
    }

    /**
     * 移动文件，实际通过复制完成
     *
     * @param srcFile
     * @param destFile
     */
    public static boolean moveFile(int num, File srcFile, File destFile, UpdateProgressBar cb) {
        boolean result;

        if (SDUtils.isSameDisk(srcFile.getAbsolutePath(), destFile.getAbsolutePath())) {
            Log.d("PrivacyCommTag", "Same disk");
            result = false;
            if (!result) {
                Log.i("PrivacyCommTag", "Unsame disk, must copy!");
                result = nioBufferCopy(num, srcFile, destFile, cb);
            } else {
                if (null != cb) {
                    cb.updatePDMsg(num, "50%", srcFile.getName());
                }
            }
        } else {
            Log.i("PrivacyCommTag", "Not same disk copy file!");
            result = nioBufferCopy(num, srcFile, destFile, cb);
        }

        return result;
    }

    private static String getEncryFilePath(String filePath, int version) {
        String encryPath = null;
        String path = SDUtils.getPDPath(filePath, version);
        if (path == null) {
            Log.e("PrivacyCommTag", "privacyDataPath = null");
        } else {
            encryPath = path + File.separator + UUID.randomUUID().toString();
        }
        return encryPath;
    }

    public static void close(RandomAccessFile s) {
        if (s != null)
            try {
                s.close();
            } catch (Exception e) {
                Log.e("PrivacyCommTag", "Ex=" + e.getMessage());
            }
    }

    /** 从加密文件中获取缩略图 */
    @SuppressWarnings("resource")
    public static Bitmap getBitMapFromEncrypt(EncryItem item) throws FileNotFoundException {
        String name = item.name;
        String nn = item.nn;
        String op = item.op;

        Log.d("PrivacyCommTag", "getBitMapFromEncrypt name=" + name + " nn=" + nn + " op=" + op + "  rotateAngle = " + item.rotateAngle);
        long timestap = System.currentTimeMillis();

        String findDataPath = SDUtils.getPDPath(op, item.version);
        if (findDataPath == null) {
            throw new FileNotFoundException("PDPath = null");
        }
        File file = new File(findDataPath, nn + "_tb");

        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "rw");

            //解密
            if (!item.isFileDecrypt()) {
                Log.i("PrivacyCommTag", "getBitMapFromEncrypt timestap=" + timestap);
                Log.i("PrivacyCommTag", "getBitMapFromEncrypt decrypt file=" + file.getAbsolutePath());
                decryptFile(raf, item.version);
                item.setFileDecrypt(true);
            }


            Log.i("PrivacyCommTag", "getBitMapFromEncrypt file=" + file.getAbsolutePath() + " length=" + file.length());
            Bitmap bitMap;
            if (item.rotateAngle == 0) {
                bitMap = BitmapFactory.decodeFile(file.getAbsolutePath());
            } else {
                bitMap = adjustPhotoRotation(BitmapFactory.decodeFile(file.getAbsolutePath()), item.rotateAngle);
            }

            if (item.isFileDecrypt()) {
                Log.i("PrivacyCommTag", "getBitMapFromEncrypt encrypt file=" + file.getAbsolutePath());
                Log.i("PrivacyCommTag", "getBitMapFromEncrypt timestap=" + timestap);
                encodeFile(raf, item.version);
                item.setFileDecrypt(false);
            }

            return bitMap;

        } catch (FileNotFoundException e) {
            Log.e("PrivacyCommTag", "getBitMapFromEncrypt cancel because FileNotFoundException " + e.getMessage());
            return null;
        } catch (IOException e) {
            Log.e("PrivacyCommTag", "getBitMapFromEncrypt cancel because raf read error " + e.getMessage());
            return null;
        } finally {
            close(raf);
        }
    }

    /** 从加密文件中获取按尺寸压缩的原图 */
    @SuppressWarnings("resource")
    public static Bitmap getOriginalBitMapFromEncrypt(EncryItem item, int screenWidth, int screenHeight) throws FileNotFoundException {
        String name = item.name;
        String nn = item.nn;
        String op = item.op;

        Log.d("PrivacyCommTag", "getOriginalBitMapFromEncrypt name=" + name + " nn=" + nn + " op=" + op);
        long timestap = System.currentTimeMillis();

        String findDataPath = SDUtils.getPDPath(op, item.version);
        if (findDataPath == null) {
            throw new FileNotFoundException("PDPath = null");
        }
        File file = new File(findDataPath, nn);

        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "rw");

            //解密
            if (!item.isFileDecrypt()) {
                Log.d("PrivacyCommTag", "getOriginalBitMapFromEncrypt timestap=" + timestap);
                Log.d("PrivacyCommTag", "getOriginalBitMapFromEncrypt decrypt file=" + file.getAbsolutePath());
                decryptFile(raf, item.version);
                item.setFileDecrypt(true);
            }

            Log.d("PrivacyCommTag", "getOriginalBitMapFromEncrypt file=" + file.getAbsolutePath() + " length=" + file.length());
            Bitmap bitMap = getCompressBitmap(screenWidth, screenHeight, file);
            
            if(null == bitMap){
            	Log.w("PrivacyCommTag", "*******************************************");
            	Log.w("PrivacyCommTag", "encrypt file was destroyed, try to recovery!");
            	decryptFile(raf, item.version);
            	Log.w("PrivacyCommTag", "encrypt file was destroyed, recovery over!");
            	bitMap = getCompressBitmap(screenWidth, screenHeight, file);
            	Log.w("PrivacyCommTag", "rebuild bitmap over");
            	Log.w("PrivacyCommTag", "*******************************************");
            }
            
            Log.d("PrivacyCommTag", "getOriginalBitMapFromEncrypt bitMap=" + bitMap);

            if (item.isFileDecrypt()) {
                Log.d("PrivacyCommTag", "getOriginalBitMapFromEncrypt encrypt file=" + file.getAbsolutePath());
                Log.d("PrivacyCommTag", "getOriginalBitMapFromEncrypt timestap=" + timestap);
                encodeFile(raf, item.version);
                item.setFileDecrypt(false);
            }

            return bitMap;

        } catch (FileNotFoundException e) {
            Log.e("PrivacyCommTag", "getOriginalBitMapFromEncrypt cancel because FileNotFoundException " + e.getMessage());
            return null;
        } catch (IOException e) {
            Log.e("PrivacyCommTag", "getOriginalBitMapFromEncrypt cancel because raf read error " + e.getMessage());
            return null;
        } finally {
            close(raf);
        }
    }

    /** 从加密文件中获取GIF视图 */
    @SuppressWarnings("resource")
    public static GifMovieView getOriginalGifFromEncrypt(EncryItem item,
                                                         Context context) throws FileNotFoundException {
        String name = item.name;
        String nn = item.nn;
        String op = item.op;

        Log.d("PrivacyCommTag", "getOriginalGifFromEncrypt name=" + name + " nn=" + nn + " op=" + op);

        String findDataPath = SDUtils.getPDPath(op, item.version);
        if (findDataPath == null) {
            throw new FileNotFoundException("PDPath = null");
        }
        File file = new File(findDataPath, nn);

        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "rw");

            //解密
            if (!item.isFileDecrypt()) {
                Log.d("PrivacyCommTag", "decrypt file=" + file.getAbsolutePath());
                decryptFile(raf, item.version);
                item.setFileDecrypt(true);
            }

            Log.d("PrivacyCommTag", "file=" + file.getAbsolutePath() + " length=" + file.length());
            GifMovieView movieView = new GifMovieView(context);
            movieView.setMovieResource(file.getAbsolutePath());

            if (movieView.getMovie() == null) {
            	Log.w("PrivacyCommTag", "*******************************************");
            	Log.w("PrivacyCommTag", "encrypt file was destroyed, try to recovery!");
            	decryptFile(raf, item.version);
            	Log.w("PrivacyCommTag", "encrypt file was destroyed, recovery over!");
            	movieView.setMovieResource(file.getAbsolutePath());
            	Log.w("PrivacyCommTag", "rebuild bitmap over");
            	Log.w("PrivacyCommTag", "*******************************************");
            }

            if (item.isFileDecrypt()) {
                Log.d("PrivacyCommTag", "encrypt file=" + file.getAbsolutePath());
                encodeFile(raf, item.version);
                item.setFileDecrypt(false);
            }
            return movieView;

        } catch (FileNotFoundException e) {
            Log.e("PrivacyCommTag", "getOriginalGifFromEncrypt cancel because FileNotFoundException "
                    + e.getMessage());
            return null;
        } catch (IOException e) {
            Log.e("PrivacyCommTag", "getOriginalGifFromEncrypt cancel because raf read error "
                    + e.getMessage());
            return null;
        } finally {
            close(raf);
        }
    }
}
