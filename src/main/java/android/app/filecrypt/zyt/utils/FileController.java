/*
 * Stages a file for encryption or decryption by moving it into a hidden temp folder and writing a
 * JSON tag file that records the job, and rebuilds pending jobs from those tags later. moveToTemp
 * holds the shared locker while it picks a free temp path and then calls createTempTagFile, which
 * writes the tag before moving the source. getTempEncryptWork and getTempDecryptWork scan the
 * import and export tag folders. For each readable tag whose temp file still exists, they return a
 * CryptWork, delete any partial output, and move the temp file back to its source path when that
 * path is free.
 */
package android.app.filecrypt.zyt.utils;

import android.app.filecrypt.zyt.bean.CryptTemp;
import android.app.filecrypt.zyt.services.CommonConstant;
import android.app.filecrypt.zyt.services.CryptWork;
import android.app.filecrypt.zyt.zytsdk.Locker;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件操作
 *
 */

public class FileController {
    /**
     * Shared by every caller of moveToTemp, so path picking and tag creation for different jobs
     * are locked and unlocked around the same object.
     */
    private static Locker locker = new Locker();

    /**
     * Returns the CryptTemp describing the staged job, or null when the tag JSON could not be
     * built. Any IOException from path resolution or file moves is rethrown to the caller.
     */
    public static CryptTemp moveToTemp(CryptWork cryptWork) throws IOException {
            // Taken before choosing a free temp path, so the existence check and the later move
            // run as one locked step.
            locker.lock();
            CryptTemp cryptTemp = null;

            try {
                String tempPath = moveSrcToTemp(cryptWork.getSrcPath(), cryptWork.isEncrypt());
                cryptTemp = createTempTagFile(cryptWork.getSrcPath(), cryptWork.getDstPath(), cryptWork.getCryptType(), cryptWork.isEncrypt(), cryptWork.getBusinessId(), cryptWork.isDeleteSrc(), tempPath);
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            } finally {
                // Runs on success and on failure, so a thrown IOException never leaves the locker
                // held.
                locker.unlock();
            }
            return cryptTemp;
    }

    /**
     * Builds the temp path for srcPath and returns it without moving anything. cryptState true
     * selects the import folders and false selects the export folders.
     */
    private static String moveSrcToTemp(String srcPath, boolean cryptState) throws IOException {
        File srcFile = new File(srcPath);
        String realPath = null;
        try {
            // The canonical path resolves symlinks and relative parts, so the prefix checks below
            // compare real locations.
            realPath = srcFile.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        String path = null;
        // Sources under this fixed directory are staged in the CommonConstant import or export
        // folder rather than on a storage volume.
        if (realPath.startsWith("/data/misc/gionee/secret")) {
            if (cryptState) {
                // The file name is wrapped in the vzytv marker on both sides. The tag file reuses
                // this name, which is why the scanners only accept entries starting with vzytv.
                path = CommonConstant.CRYPT_IMPORT_FILE + File.separator + "vzytv" + srcFile.getName() + "vzytv";
            } else {
                path = CommonConstant.CRYPT_EXPORT_FILE + File.separator + "vzytv" + srcFile.getName() + "vzytv";
            }
        } else {
            String[] volumePaths;
            try {
                 volumePaths = FileUtil.getVolumesPaths(CommonConstant.APP_CONTEXT);
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
            int i = 0;
            // The first volume whose path is a prefix of the canonical path wins. If the loop runs
            // to the end, i equals the length and no volume matched.
            for (; i < volumePaths.length; i++) {
                String tempPath = volumePaths[i];
                if (realPath.startsWith(tempPath)) {
                    break;
                }
            }
            if (i >= volumePaths.length) {
                Log.e("zytFileSDK", "moveSrcToTemp, realPath is not in volume path!!: " + realPath);
                // A source that lies on no known volume cannot be staged on the same volume, so
                // the job is refused.
                throw new IOException("moveSrcToTemp, srcpath is not in volume path!!");
            }
            if (cryptState) {
                // The temp copy stays on the source's own volume, under a hidden directory keyed
                // by the app package name.
                path = volumePaths[i] + File.separator + ".zytong" + File.separator + CommonConstant.APP_PACKAGE_NAME+"/import/files"
                        + File.separator + "vzytv" + srcFile.getName() + "vzytv";
            } else {
                path = volumePaths[i] + File.separator + ".zytong" + File.separator + CommonConstant.APP_PACKAGE_NAME + "/export/files"
                        + File.separator + "vzytv" + srcFile.getName() + "vzytv";
            }
        }
        // 已存在同名文件时追加序号
        int i = 0;
        // The unsuffixed path is kept so that each retry appends only one counter. If
        // "…vzytvreport.pdfvzytv" exists, the loop tries "…vzytvreport.pdfvzytv1", then
        // "…vzytvreport.pdfvzytv2", and stops at the first name that does not exist.
        String absPath = path;
        while (true) {
            File file = new File(path);
            if (!file.exists()) {
                break;
            }
            path = absPath + ++i;
        }

        File file = new File(path);
        // Creates the missing parent folders with mode 700 so that the later move has a target
        // directory.
        if (!file.getParentFile().exists()) {
            FileUtil.mkChmodDirs("700", file.getParentFile());
        }

        return path;
    }

    /**
     * 创建任务标示文件，内容为cryptTemp的JSON
     *
     * @param cryptType     加密或解密的类型
     * @param cryptState    加密或解密的状态
     * @param businessID    业务ID
     * @param isDeleteSrc    删除源文件
     */
    private static CryptTemp createTempTagFile(String srcPath, String dstPath, int cryptType, boolean cryptState, int businessID, boolean isDeleteSrc, String tempPath) throws IOException {
        // srcFile here is the temp location, not the source; its name becomes the tag file name.
        File srcFile = new File(tempPath);
        String tempTagFile = null;

        // The tag goes to the import temp folder for encryption and the export temp folder for
        // decryption, matching the folder each scanner reads.
        if (cryptState) {
            tempTagFile = CommonConstant.ADMIN_IMPORT_TEMP + File.separator + srcFile.getName();
        } else {
            tempTagFile = CommonConstant.ADMIN_EXPORT_TEMP + File.separator + srcFile.getName();
        }
        String tag = null;
        CryptTemp cryptTemp = new CryptTemp();
        cryptTemp.setVersion(CommonConstant.SDK_VERSION);
        cryptTemp.setSrcPath(srcPath);
        cryptTemp.setDstPath(dstPath);
        cryptTemp.setCryptType(cryptType);
        cryptTemp.setTempPath(tempPath);
        String dstFile = null;
        try {
            // The destination is resolved the same way as the source, so the partial-output path
            // is placed by where the result will land.
            dstFile = new File(dstPath).getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        if (dstFile.startsWith("/data/misc/gionee/secret")) {
            if (cryptState) {
                // The partial output is named after the temp file plus ".temp" and sits beside the
                // temp copies. The scanners delete it when they recover the job.
                cryptTemp.setTempCryptPath(CommonConstant.CRYPT_IMPORT_FILE + File.separator + new File(tempPath).getName() + ".temp");
            } else {
                cryptTemp.setTempCryptPath(CommonConstant.CRYPT_EXPORT_FILE + File.separator + new File(tempPath).getName() + ".temp");
            }
        } else {
            String[] volumePaths;
            try {
                volumePaths = FileUtil.getVolumesPaths(CommonConstant.APP_CONTEXT);
            } catch (IOException e) {
                e.printStackTrace();
                throw  e;
            }
            int i = 0;
            // This is the same first-prefix volume match as in moveSrcToTemp, applied to the
            // destination.
            for (; i < volumePaths.length; i++) {
                String tempPath2 = volumePaths[i];
                if (dstFile.startsWith(tempPath2)) {
                    break;
                }
            }
            if (i >= volumePaths.length) {
                Log.e("zytFileSDK", "createTempTagFile, realPath is not in volume path!!: " + dstFile);
                throw new IOException("createTempTagFile, srcpath is not in volume path!!");
            }
            if (cryptState) {
                cryptTemp.setTempCryptPath(volumePaths[i] + File.separator + ".zytong" + File.separator + CommonConstant.APP_PACKAGE_NAME+ "/import/files"
                        + File.separator + new File(tempPath).getName() + ".temp");
            } else {
                cryptTemp.setTempCryptPath(volumePaths[i] + File.separator + ".zytong" + File.separator + CommonConstant.APP_PACKAGE_NAME + "/export/files"
                        + File.separator + new File(tempPath).getName() + ".temp");
            }
        }
        cryptTemp.setTempTagPath(tempTagFile);
        cryptTemp.setBusinessID(businessID);
        cryptTemp.setIsDeleteSrc(isDeleteSrc);

        // 如果已经存在，无需重复创建
        File tagFile = new File(tempTagFile);
        // A tag that is missing or empty is (re)written. A tag with content is left untouched, and
        // in that case the source is not moved either, though the CryptTemp is still returned.
        if (!tagFile.exists() || tagFile.length() <= 0) {
            tag = cryptTemp.toJson();
            // When toJson yields null, nothing is written or moved and the caller receives null.
            if (null == tag) {
                cryptTemp = null;
            } else {
                // 第一步：将数据用JSON格式保存到tag文件中
                try {
                    // The tag is written before the move, so a failure after this point leaves a
                    // tag that the scanners can use to restore the file. The false argument is
                    // passed through to FileUtil.write.
                    FileUtil.write(tempTagFile, false, tag);
                    // 第二步：将文件剪切到指定位置
                    File tempFile = new File(srcPath);
                    // This moves the original source file to the chosen temp path.
                    FileUtil.move(tempFile, srcFile);
                }  catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        }
        return cryptTemp;
    }

    /**
     * 扫描tempEncrypt加密文件夹
     * 如果tempEncrypt中存在符合要求的tag文件，则获取加密任务列表
     */
    public static List<CryptWork> getTempEncryptWork() {

        // An empty list is returned when the folder is missing, empty, or holds no usable tags.
        List<CryptWork> list = new ArrayList<CryptWork>();
        File tempEncryptFolder = new File(CommonConstant.ADMIN_IMPORT_TEMP);
        if (!tempEncryptFolder.exists()) {
            // On first use the folder is only created with mode 700, so there is nothing to scan
            // yet.
            FileUtil.mkChmodDirs("700", tempEncryptFolder);
        } else {
            File[] files = tempEncryptFolder.listFiles();
            if (null == files || files.length == 0) {
            } else {
                for (File file : files) {
                    String name = file.getName();
                    // Only tag files carry the vzytv prefix. Other entries are skipped and never
                    // deleted.
                    if (name.startsWith("vzytv")) {

                        CryptTemp cryptTemp;
                        try {
                            cryptTemp = CryptTemp.fromJson(FileUtil.read(file.getAbsolutePath()));
                        } catch (IOException e) {
                            Log.w("zytFileSDK", "getTempEncryptWork file path: " + file.getAbsolutePath());
                            // An unreadable tag is removed so it is not retried on every scan.
                            file.delete();
                            continue;
                        }

                        if (null == cryptTemp) {
                            Log.w("zytFileSDK", "getTempEncryptWork cryptTemp == null" + file.getAbsolutePath());
                            // tag文件无法解析出cryptTemp，删除tag文件
                            file.delete();
                        } else {
                            File srcFile = new File(cryptTemp.getSrcPath());
                            File tempFile = new File(cryptTemp.getTempPath());
                            // A tag without its temp file cannot be recovered, so only the tag is
                            // removed.
                            if (!tempFile.exists()) {
                                // 这时表示临时文件已经被删除
                                Log.w("zytFileSDK", "getTempEncryptWork tempFile are not exists tempFile: " + tempFile.getAbsolutePath());
                                file.delete();
                            } else {
                                CryptWork cryptWork = new CryptWork();
                                // The recovered job reads from the temp path, not from the
                                // original source path. Priority 5 and the encrypt flag are fixed
                                // for every recovered job.
                                cryptWork.setSrcPath(cryptTemp.getTempPath());
                                cryptWork.setDstPath(cryptTemp.getDstPath());
                                cryptWork.setCryptType(cryptTemp.getCryptType());
                                cryptWork.setBusinessId(cryptTemp.getBusinessID());
                                cryptWork.setPriority(5);
                                cryptWork.setIsDeleteSrc(cryptTemp.isDeleteSrc());
                                cryptWork.setIsEncrypt(true);
                                list.add(cryptWork);

                                try {
                                    File tempCryptFile = new File(cryptTemp.getTempCryptPath());
                                    // Any partial output from an interrupted run is discarded
                                    // before recovery.
                                    tempCryptFile.delete();
                                    if (tempFile.exists()) {
                                        // The temp file is moved back only when the source path is
                                        // free. If something already exists there, the temp file
                                        // and the tag are both kept.
                                        if (!srcFile.exists()) {
                                            Log.w("zytFileSDK", "getTempEncryptWork start move " + cryptTemp.getTempPath() + " to srcPath: " + cryptTemp.getSrcPath() + " ,TempPath length: " + tempFile.length());
                                            FileUtil.move(new File(cryptTemp.getTempPath()), new File(cryptTemp.getSrcPath()));
                                            // The tag is removed only after a successful move. If
                                            // the move throws, the tag stays for the next scan,
                                            // and the job is still in the returned list.
                                            file.delete();
                                        } else {
                                            Log.w("zytFileSDK", "getTempEncryptWork srcPath file already existed, srcPath: " + srcFile.getAbsolutePath() + " ,length: " + srcFile.length());
                                        }
                                    } else {
                                        file.delete();
                                    }
                                } catch (IOException e) {
                                    // The IOException is logged rather than rethrown, so one
                                    // failed recovery does not stop the scan of the remaining
                                    // tags.
                                    Log.w("zytFileSDK", (null == e.getMessage() ? "getTempEncryptWork IOException" : e.getMessage()));
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * 扫描tempDecrypt解密文件夹
     * 如果tempDecrypt中存在符合要求的tag文件，则获取解密任务列表
     */
    public static List<CryptWork> getTempDecryptWork() {
        // This follows the same recovery steps as getTempEncryptWork, but for decryption tags in
        // the export temp folder. Jobs are returned with the encrypt flag false.
        List<CryptWork> list = new ArrayList<CryptWork>();
        File tempDecryptFolder = new File(CommonConstant.ADMIN_EXPORT_TEMP);
        if (!tempDecryptFolder.exists()) {
            // The folder is created with mode 700 when missing, and an empty list is returned.
            FileUtil.mkChmodDirs("700", tempDecryptFolder);
        } else {
            File[] files = tempDecryptFolder.listFiles();
            if (null == files || files.length == 0) {
            } else {
                for (File file : files) {
                    String name = file.getName();
                    if (name.startsWith("vzytv")) {
                        CryptTemp cryptTemp;
                        try {
                            // Read or parse failures both lead to the tag being deleted, through
                            // the catch block or the null check below.
                            cryptTemp = CryptTemp.fromJson(FileUtil.read(file.getAbsolutePath()));
                        } catch (IOException e) {
                            Log.w("zytFileSDK", "getTempDecryptWork file path: " + file.getAbsolutePath());
                            file.delete();
                            continue;
                        }

                        if (null == cryptTemp) {
                            Log.w("zytFileSDK", "getTempDecryptWork cryptTemp == null " + file.getAbsolutePath());
                            // tag文件无法解析出cryptTemp，删除tag文件
                            file.delete();
                        } else {
                            File srcFile = new File(cryptTemp.getSrcPath());
                            File tempFile = new File(cryptTemp.getTempPath());
                            // A missing temp file means the job cannot be resumed, so its tag is
                            // dropped.
                            if (!tempFile.exists()) {
                                // 这时表示临时文件已经被删除
                                Log.w("zytFileSDK", "getTempDecryptWork tempFile are not exists tempFile: " + tempFile.getAbsolutePath());
                                file.delete();
                            } else {
                                CryptWork cryptWork = new CryptWork();
                                // The job's source is the temp copy. Priority 5 matches the
                                // encrypt scan.
                                cryptWork.setSrcPath(cryptTemp.getTempPath());
                                cryptWork.setDstPath(cryptTemp.getDstPath());
                                cryptWork.setCryptType(cryptTemp.getCryptType());
                                cryptWork.setBusinessId(cryptTemp.getBusinessID());
                                cryptWork.setPriority(5);
                                cryptWork.setIsDeleteSrc(cryptTemp.isDeleteSrc());
                                cryptWork.setIsEncrypt(false);
                                list.add(cryptWork);

                                try {
                                    File tempCryptFile = new File(cryptTemp.getTempCryptPath());
                                    // The partial output recorded in the tag is cleared before the
                                    // temp copy is handled.
                                    tempCryptFile.delete();
                                    if (tempFile.exists()) {
                                        // The move back to the source happens only when the source
                                        // path is free, and the tag is deleted only after that
                                        // move succeeds.
                                        if (!srcFile.exists()) {
                                            Log.w("zytFileSDK", "getTempDecryptWork start move " + cryptTemp.getTempPath() + " to srcPath: " + cryptTemp.getSrcPath() + " ,TempPath length: " + tempFile.length());
                                            FileUtil.move(new File(cryptTemp.getTempPath()), new File(cryptTemp.getSrcPath()));
                                            file.delete();
                                        } else {
                                            Log.w("zytFileSDK", "getTempDecryptWork srcPath file already existed, srcPath: " + srcFile.getAbsolutePath());
                                        }
                                    } else {
                                        file.delete();
                                    }
                                } catch (IOException e) {
                                    // The error message is logged when present, otherwise a fixed
                                    // text, and scanning continues with the next tag.
                                    Log.w("zytFileSDK", (null == e.getMessage() ? "getTempDecryptWork IOException" : e.getMessage()));
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
        // The list holds one job per tag whose temp file existed, even when moving that file back
        // failed.
        return list;
    }
}
