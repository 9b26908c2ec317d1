package com.talletia.heartyservice.privacy;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.talletia.heartyservice.common.utils.DecodeUtils;
import com.talletia.heartyservice.common.utils.HSFileUtils;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PrivacyHelper {
    protected static final byte[] IV = new byte[] { 19, 2, 55, 4, 5, 1, 106, 8, 26, 127, 53, 43, 10, 2, 119, 24, };

    public static Bitmap getCompressBitmap(int width, int height, File file) {
        Bitmap bitmap = null;
        // files below 1 MB are decoded as they are
        if (file.length() < 1024 * 1024) {
            Log.d("PrivacyCommTag", "donnot compress height=" + height);
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        } else {
            bitmap = DecodeUtils.decodeThumbnail(file.getAbsolutePath(), null, width);
        }
        return bitmap;
    }

    /**
     * create a thumbnail file next to encrypFile (suffix "_tb"), the thumbnail file will be encoded
     * 
     * @param orignalPath
     * @param encrypFile
     * @param type
     *            3 for an image, 6 for a video
     * @param encryVersion
     * @return true if the thumbnail was written and encoded, false otherwise
     */
    private static boolean createThumbnail2File(String orignalPath, File encrypFile, int type, final int encryVersion) {
        File file = null;
        Bitmap thumb = null;
        if (type == 3) {
            Log.i("PrivacyCommTag", "create image thumbnail");
            if (orignalPath.endsWith(".gif")) {
                thumb = DecodeUtils.decodeThumbnail(encrypFile.getAbsolutePath(), null, 150);
            } else {
                thumb = DecodeUtils.decodeThumbnail(encrypFile.getAbsolutePath(), null, 250);
            }
        } else if (type == 6) {
            Log.i("PrivacyCommTag", "create video thumbnail");
            thumb = createVideoThumbnail(encrypFile.getAbsolutePath(), 250, 250, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        file = new File(encrypFile.getAbsolutePath() + "_tb");
        FileOutputStream fos = null;
        RandomAccessFile randomAccessFile = null;
        try {
            fos = new FileOutputStream(file);
            if (thumb != null) {
                if (thumb.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    fos.flush();

                    randomAccessFile = new RandomAccessFile(file, "rw");
                    encodeFile(randomAccessFile, encryVersion);
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (FileNotFoundException e1) {
            Log.w("PrivacyCommTag", "FileNotFoundException e1", e1);
            return false;
        } catch (Exception e2) {
            Log.w("PrivacyCommTag", "Exception e2", e2);
            return false;
        } finally {
            close(fos);
            close(randomAccessFile);
        }
    }

    private static Bitmap createVideoThumbnail(String filePath, int width, int height, int kinds) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kinds);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        return bitmap;

    }

    /**
     * delete an encrypted file for EncodeItem
     * 
     * @param item
     *            the description of an encrypted file
     * @return boolean true is deleted successfully, or false if deleted error
     */
    public static boolean deletePrivacyData(EncryItem item) {
        boolean result = false;
        String path = SDUtils.getPDPath(item.op, item.version);
        if (path == null) {
            Log.d("PrivacyCommTag", "privacyDataPath not exist, ignore it! " + item.nn);
        } else {
            File file = new File(path, item.nn);
            try {
                // remove record from database
                ContentResolver resolver = HeartyServiceApp.getDefault().getContentResolver();
                int delete = resolver.delete(Uri.parse("content://com.talletia.heartyservice.privacy.provider/record/delete/" + item.id), null, null);
                boolean dbResult = false;
                if (delete == 1) {
                    dbResult = true;
                }

                if (!dbResult) {
                    throw new DatabaseException("save to database error");
                }
                // delete record file
                deleteFile(file);
                result = true;

                // delete record thumbnail file
                if (item.version == 2 || item.version == 3) {
                    File thumbFile = new File(file.getAbsolutePath() + "_tb");
                    if (thumbFile.exists()) {
                        deleteFile(thumbFile);
                    }

                }
            } catch (Exception e) {
                Log.e("PrivacyCommTag", "delete failed " + item.nn, e);
            }
        }
        return result;
    }

    public static Bitmap getBitMapWhenWithoutBitmap(String fileName, byte[] keyByteData) throws Exception {
        String path = SDUtils.getPDPath();
        if (path == null) {
            throw new FileNotFoundException("PDPath = null");
        }
        File file = new File(path, fileName);

        FileInputStream fis = null;
        FileChannel indeChannel = null;

        try {
            fis = new FileInputStream(file);
            indeChannel = (FileChannel) fis.getChannel();
            ByteBuffer buffer_in = ByteBuffer.allocateDirect(1024);
            ByteBuffer buffer_out = ByteBuffer.allocateDirect(1024);

            Cipher c;
            Key k;
            AlgorithmParameterSpec paramSpec;
            {
                c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                IvParameterSpec iv = new IvParameterSpec(IV);
                k = new SecretKeySpec(keyByteData, "AES");
                paramSpec = iv;
                c.init(Cipher.DECRYPT_MODE, k, paramSpec);
            }

            int length = (int) indeChannel.read(buffer_in);
            if (length == -1) {
                throw new FileOperationException("read file error");
            }
            buffer_in.flip();
            c.doFinal(buffer_in, buffer_out);
            buffer_in.clear();
            buffer_out.flip();

            byte[] data = new byte[buffer_out.limit()];
            buffer_out.get(data);
            buffer_out.clear();
            return BitmapFactory.decodeByteArray(data, 0, data.length);

        } finally {
            close(fis);
            close(indeChannel);
        }
    }

    public static Bitmap getBitMapWhenHeadWithBitmap(String fileName, int hashState, byte[] KeyByteData) throws Exception {
        String path = SDUtils.getPDPath();
        if (path == null) {
            throw new FileNotFoundException("PDPath = null");
        }
        File file = new File(path, fileName);

        FileInputStream fis = null;
        FileChannel indeChannel = null;

        try {
            fis = new FileInputStream(file);
            indeChannel = (FileChannel) fis.getChannel();
            ByteBuffer buffer_in = ByteBuffer.allocateDirect(hashState);
            ByteBuffer buffer_out = ByteBuffer.allocateDirect(hashState);

            Cipher c;
            Key k;
            AlgorithmParameterSpec paramSpec;
            {
                c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                IvParameterSpec iv = new IvParameterSpec(IV);
                k = new SecretKeySpec(KeyByteData, "AES");
                paramSpec = iv;
                c.init(Cipher.DECRYPT_MODE, k, paramSpec);
            }

            int length = (int) indeChannel.read(buffer_in);
            if (length == -1) {
                throw new FileOperationException("read head error");
            }
            buffer_in.flip();
            c.doFinal(buffer_in, buffer_out);
            buffer_in.clear();
            buffer_out.flip();

            byte[] data = new byte[buffer_out.limit()];
            buffer_out.get(data);
            buffer_out.clear();
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } finally {
            close(fis);
            close(indeChannel);
        }
    }

    private static void close(FileChannel f) {
        // close fileChannel
        if (f != null) {
            try {
                f.close();
            } catch (Exception e) {
                Log.e("PrivacyCommTag", "FileChannel close ex=" + e.getMessage());
            }
        }
    }

    private static void close(FileInputStream f) {
        // close file stream
        if (f != null) {
            try {
                f.close();
            } catch (Exception e) {
                Log.e("PrivacyCommTag", "FileInputStream close ex=" + e.getMessage());
            }
        }
    }

    private static void close(FileOutputStream f) {
        // close file stream
        if (f != null) {
            try {
                f.close();
            } catch (Exception e) {
                Log.e("PrivacyCommTag", "FileOutputStream close ex=" + e.getMessage());
            }
        }
    }

    public static void cleanTmpFile() {
        String tempExchangeFolder = SDUtils.getPDTempExchangeFolder();
        if (tempExchangeFolder != null) {
            deleteSingleDir(tempExchangeFolder);
        }
    }

    public static void cleanDirTmpFile() {
        String tempDirExchangeFolder = SDUtils.getPDTempDirExchangeFolder();
        if (tempDirExchangeFolder != null) {
            deleteSingleDir(tempDirExchangeFolder);
        }
    }

    public static boolean decrypt(int type, int id, String uri, String name, String filePath, long dateModified, int encryType,
            int hash, byte[] keyByteData, final UpdateProgressBar listener) {
        boolean result = false;
        switch (encryType) {
            case 2:
            case 4:
            case 7:
                result = decryptWhenTotalEncry(type, id, uri, name, filePath, dateModified, hash, keyByteData, listener);
                break;
            case 3:
            case 6:
                result = decryptWhenHeadEncry(type, id, uri, name, filePath, dateModified, hash, keyByteData, listener);
                break;
            case 8:
                result = decryptWhenDirEncry(type, id, uri, name, filePath, dateModified, keyByteData, listener);
                break;
            default:
                break;
        }
        return result;
    }

    private static boolean decryptWhenDirEncry(int type, int id, String uri, String name, String filePath, long dateModified,
            byte[] keyByteData, final UpdateProgressBar listener) {
        Log.e("PrivacyCommTag", "decryptWhenDirEncry....");
        Log.i("PrivacyCommTag", "decryptWhenDirEncry name=" + uri + " nn=" + name + " op=" + filePath);
        cleanDirTmpFile();
        String path = SDUtils.getPDPath();
        if (path == null) {
            return false;
        }
        File file = new File(path, name);
        String tempExchangeFolder = SDUtils.getPDTempDirExchangeFile();

        if (tempExchangeFolder == null) {
            return false;
        }
        File tempFile = new File(tempExchangeFolder);
        File orignalFile = new File(filePath);
        boolean recover = false;

        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel indeChannel = null;
        FileChannel fileChannelRec = null;
        try {
            long lengthRec = file.length();

            if (lengthRec <= 0) {
                return false;
            }

            fis = new FileInputStream(file);
            fos = new FileOutputStream(tempFile);
            indeChannel = (FileChannel) fis.getChannel();
            fileChannelRec = (FileChannel) fos.getChannel();
            // each encrypted block of 1040 bytes decrypts to at most 1024 bytes
            ByteBuffer buffer_in = ByteBuffer.allocateDirect(1040);
            ByteBuffer buffer_out = ByteBuffer.allocateDirect(1024);

            long progress = 0;
            int length = 0;
            double percentProcess = 0;

            listener.updatePDMsg(type, String.format("%.2f%%", percentProcess), uri);

            Cipher c;
            Key k;
            AlgorithmParameterSpec paramSpec;
            {
                c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                IvParameterSpec iv = new IvParameterSpec(IV);
                k = new SecretKeySpec(keyByteData, "AES");
                paramSpec = iv;
                c.init(Cipher.DECRYPT_MODE, k, paramSpec);
            }

            while ((length = (int) indeChannel.read(buffer_in)) != -1) {
                buffer_in.flip();
                c.doFinal(buffer_in, buffer_out);
                buffer_in.clear();

                buffer_out.flip();
                fileChannelRec.write(buffer_out);
                buffer_out.clear();

                progress = progress + length;
                percentProcess = (double) progress * 100 / lengthRec;
                listener.updatePDMsg(type, String.format("%.2f%%", percentProcess), uri);
            }

            HSFileUtils.unzip(tempFile, orignalFile.getPath(), dateModified);

            // remove record from database
            ContentResolver resolver = HeartyServiceApp.getDefault().getContentResolver();
            int delete = resolver.delete(Uri.parse("content://com.talletia.heartyservice.privacy.provider/record/delete/" + id), null, null);
            boolean dbResult = false;

            if (delete == 1) {
                dbResult = true;
            }

            if (!dbResult) {
                throw new DatabaseException("save to database error");
            }

            deleteFile(file);
            recover = true;
            Log.e("PrivacyCommTag", "decrypt end");
        } catch (FileNotFoundException e) {
            Log.e("PrivacyCommTag", "decrypt0 cancel because FileNotFoundException "+e);
            recover = false;
        } catch (IOException e1) {
            if (e1.toString().contains("ENOSPC")) {
                PrivacyFacade.showSDSpaceNotEnough();
            } else if (StringUtils.hasText(e1.getMessage())) {
                if (e1.getMessage().contains("EBUSY")) {
                    listener.updatePDMsg(type, "-101", uri);
                }
            }
            Log.e("PrivacyCommTag", e1.toString());
            Log.e("PrivacyCommTag", "decrypt1 cancel file is" + file.getAbsolutePath());
            Log.e("PrivacyCommTag", "delete1 targetFile is" + orignalFile.getAbsolutePath());
            deleteFile(orignalFile);
            recover = false;
        } catch (Exception e2) {
            Log.e("PrivacyCommTag", e2.toString());
            Log.e("PrivacyCommTag", "decrypt2 cancel file is" + file.getAbsolutePath());
            Log.e("PrivacyCommTag", "delete2 targetFile is" + orignalFile.getAbsolutePath());
            deleteFile(orignalFile);
            recover = false;
        } finally {
            cleanDirTmpFile();
            close(fis);
            close(indeChannel);
            close(fos);
            close(fileChannelRec);
        }

        return recover;
    }

}
