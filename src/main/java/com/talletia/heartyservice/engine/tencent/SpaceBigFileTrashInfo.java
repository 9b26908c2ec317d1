/*
 * Trash entries for large files, where type 1 is audio, 2 is video and 3 is any other file.
 * Entries come from scanner FileInfo results, from AppScanInfo folder scans, or from rows saved in
 * a database table, and are attached to a parent group's child list. Each entry picks its icon by
 * type: the audio resource, the icon read from an APK, or a video thumbnail. Deleting an entry
 * removes the file or folder from disk, removes its media store record, and marks the entry
 * deleted.
 */
package com.talletia.heartyservice.engine.tencent;

import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.PackageUtil;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.engine.TrashInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.io.File;
import java.lang.ref.WeakReference;

import pelmelix.fg.module.spacemanager.FileInfo;
import pelmelix.fg.module.spacemanager.FileMedia;

class SpaceBigFileTrashInfo extends TrashInfo {
    private static final String TAG = "SpaceBigFileTrashInfo";

    /**
     * Size limit in bytes for isVideoFile; a file must be strictly longer than this to count as a
     * video.
     */
    private static final long VEDIO_FILE_SIZE = 3148800L;

    /**
     * The constructor does not add the entry to the parent's child list; each caller adds it.
     */
    public SpaceBigFileTrashInfo(int type, String name, String description, String path, long size, TrashInfo parent) {
        mType = type;
        mName = name;
        mDescription = description;
        mPath = path;
        mParent = parent;
        mSize = size;
    }

    /**
     * Builds text such as "Artist, Source". For audio media, the artist comes first followed by ",
     * ". Then comes the source name, or, when that is empty, the display form of the parent
     * folder. For example, an artist "A" with no source and the path "/sdcard/Music/x.mp3" gives
     * "A, " plus getPathString("/sdcard/Music"). A null entity gives "".
     */
    private static String getDescription(FileInfo entity) {
        String description = "";
        if (entity != null) {
            //音频文件显示歌手，艺人
            if (entity.type == 1) {
                if (entity instanceof FileMedia) {
                    String temptext = ((FileMedia) entity).artist;
                    if (!TextUtils.isEmpty(temptext)) {
                        description += temptext + ", ";
                    }
                }
            }

            if (!TextUtils.isEmpty(entity.mSrcName)) {
                //显示来源名称
                description += entity.mSrcName;
            } else {
                //显示文件所在父目录
                String parentDir = null;
                if (!TextUtils.isEmpty(entity.mPath)) {
                    // The parent folder is the path cut off just before its last '/'.
                    parentDir = SDUtils.getPathString(entity.mPath.substring(0, entity.mPath.lastIndexOf('/')));
                }
                if (!TextUtils.isEmpty(parentDir)) {
                    description += parentDir;
                }
            }
        }

        return description;
    }

    /**
     * Uses the media title when there is one and falls back to the file name; a null entity gives
     * "".
     */
    private static String getName(FileInfo entity) {
        String name = "";
        if (entity != null) {
            if (entity instanceof FileMedia) {
                name = ((FileMedia) entity).title;
            }

            if (TextUtils.isEmpty(name)) {
                name = entity.getFileName();

            }
        }

        return name;
    }

    /**
     * Both entity and parent must be non-null, and the parent's child list must exist, because the
     * new entry is added to it before it is returned.
     */
    public static SpaceBigFileTrashInfo getSpaceBigFileTrashInfo(FileInfo entity, TrashInfo parent) {
        int type = entity.type;
        String name = getName(entity);
        String description = getDescription(entity);
        String path = entity.mPath;
        long size = entity.mSize;

        SpaceBigFileTrashInfo info = new SpaceBigFileTrashInfo(type, name, description, path, size, parent);
        parent.mChildTrashInfo.add(info);
        return info;
    }

    /**
     * The table does not store the type, so the caller passes one type that is used for every row.
     * Rows with an empty path, or whose file no longer exists on disk, are skipped, so deleted
     * files drop out when the table is read.
     */
    public static void readFromDB(SQLiteDatabase db, String tableName, int type, TrashInfo parent) {
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, null, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex("name");
                    int pathIndex = cursor.getColumnIndex("path");
                    int descriptionIndex = cursor.getColumnIndex("description");
                    int sizeIndex = cursor.getColumnIndex("size");
                    // Acts as a do-while loop: the first row is already current after moveToFirst,
                    // and the loop stops when moveToNext fails.
                    for (; ; ) {
                        String path = cursor.getString(pathIndex);
                        if (!TextUtils.isEmpty(path)) {
                            File file = new File(path);
                            if (file.exists()) {
                                SpaceBigFileTrashInfo info = new SpaceBigFileTrashInfo(type, cursor.getString(nameIndex), cursor.getString(descriptionIndex), path, cursor.getLong(sizeIndex), parent);
                                parent.mChildTrashInfo.add(info);
                            }
                        }

                        if (!cursor.moveToNext()) {
                            break;
                        }
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public int getIconResId() {
        // Video entries and APK entries (type 3 with the package MIME type) get 0 here, because
        // getIconDrawableSync supplies their icons.
        int resId = 0;
        switch (mType) {
            case 1:
                resId = R.drawable.ic_audio;
                break;
            case 3:
                if (!"application/vnd.android.package-archive".equals(getFileType())) {
                    resId = R.drawable.ic_large_file;
                }
                break;
            case 2:
                break;
            default:
                resId = R.drawable.ic_large_file;
                break;
        }
        return resId;
    }

    @Override
    public Drawable getIconDrawableSync() {
        Drawable result = super.getIconDrawableSync();
        // Builds an icon only when the base class returned none.
        if (result == null) {
            switch (mType) {
                case 1:
                    break;
                case 3:
                    if ("application/vnd.android.package-archive".equals(getFileType())) {
                        File file = new File(mPath);
                        // Any failure while reading the archive, including a null package info, is
                        // caught, and the damaged-APK image is used instead.
                        try {
                            PackageManager pm = HeartyServiceApp.getApplication().getPackageManager();
                            PackageInfo info = pm.getPackageArchiveInfo(mPath, 0);
                            PackageUtil.AppSnippet snippet = PackageUtil.getAppSnippet(HeartyServiceApp.getApplication(), info.applicationInfo, file);
                            result = snippet.getIcon();
                        } catch (Exception e) {
                            Log.e(TAG, "", e);
                        }
                        if (result == null) {
                            result = HeartyServiceApp.getApplication().getResources().getDrawable(R.drawable.ic_damage_apk_big);
                        }
                        // The icon is held weakly, so the cache can be cleared under memory
                        // pressure and rebuilt on the next call.
                        mIcon = new WeakReference<Drawable>(result);
                    }
                    break;
                case 2:
                    // A media store id is tried first. Without one (id <= 0), the code tries the
                    // first large video inside a folder entry and then mPath itself.
                    long id = getDbId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mPath);
                    Bitmap bitmap = null;
                    if (id > 0) {
                        bitmap = getVideoThumbnail(id);
                    } else {
                        String vedioFilePath = getVedioFilePath();
                        if (!TextUtils.isEmpty(vedioFilePath)) {
                            bitmap = getVideoThumbnail(vedioFilePath);
                        }
                        if (bitmap == null) {
                            bitmap = getVideoThumbnail(mPath);
                        }
                    }

                    if (bitmap != null) {
                        result = new BitmapDrawable(HeartyServiceApp.getApplication().getResources(), bitmap);
                    }
                    if (result != null) {
                        mIcon = new WeakReference<Drawable>(result);
                    }
                    return result;

                default:
                    break;
            }
        }

        return result;
    }

    @Override
    public void deleteFile() {
        Log.i(TAG, "deleteFile " + mPath);
        // The result of removing the files is only logged; the media store records are cleaned up
        // whether or not the files were deleted.
        boolean result = removeDir(new File(mPath));
        Log.d(TAG, "remove " + result);
        switch (mType) {
            case 1:
                deleteFileAsync(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mPath);
                break;
            case 3:
                deleteFileAsync(MediaStore.Files.getContentUri("external"), mPath);
                break;
            case 2:
                int deleteNum = deleteFileAsync(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mPath);
                // The audio table is tried only when no video row was removed.
                if (deleteNum <= 0) {
                    if (mPath.endsWith(".wmv")) {
                        // wmv 文件可能被媒体库记录为音频
                        deleteFileAsync(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mPath);
                    }
                }
                break;
            default:
                break;
        }

        // The entry is marked deleted even if some files could not be removed.
        mIsDeleted = true;
    }

    /**
     * Deletes depth-first so that folders are empty before File.delete runs on them. A path that
     * does not exist counts as success, and the return value reflects only the top-level delete.
     */
    private boolean removeDir(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File file2 : files) {
                        removeDir(file2);
                    }
                }
            }
            return file.delete();
        }
        return true;
    }

    /**
     * Returns the first direct child that passes isVideoFile, in listFiles order. Returns null
     * when mPath is a file, has no such child, or cannot be listed.
     */
    private String getVedioFilePath() {
        if (!TextUtils.isEmpty(mPath)) {
            File file = new File(mPath);
            if (file.isDirectory()) {
                try {
                    File[] fileslist = file.listFiles();
                    if (fileslist != null) {
                        for (File fileItem : fileslist) {
                            if (isVideoFile(fileItem)) {
                                return fileItem.getAbsolutePath();
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
            }
        }

        return null;
    }

    public static boolean isVideoFile(File file) {
        return file.isFile() && (file.length() > VEDIO_FILE_SIZE); //大于3M
    }

    @Override
    public String getPath() {
        // For folder entries, the path reported is the large video inside the folder. This path
        // still lies under the folder, so the containment check in AppScanInfo still matches it.
        String vedioFilePath = getVedioFilePath();
        if (TextUtils.isEmpty(vedioFilePath)) {
            vedioFilePath = mPath;
        }
        return vedioFilePath;
    }

    @Override
    public String getFileType() {
        // A type reported by the base class wins. Only when it is empty do audio and video fall
        // back to a wildcard type; other types stay empty.
        String fileType = super.getFileType();
        if (TextUtils.isEmpty(fileType)) {
            switch (mType) {
                case 1:
                    fileType = "audio/*";
                    break;
                case 2:
                    fileType = "video/*";
                    break;
                default:
                    break;
            }
        }
        return fileType;
    }

    /**
     * Inserts a row only when no row already has this path. Returns false if a row exists, if db
     * is null, or if an exception is logged.
     */
    public boolean insertToDB(SQLiteDatabase db, String tableName) {
        boolean result = false;
        if (db == null) {
            return result;
        }

        Cursor cursor = null;
        try {
            String whereClause = "path=?";
            cursor = db.query(tableName, null, whereClause, new String[]{mPath}, null, null, null);
            // A null cursor is treated as having no matching row.
            if (cursor == null || cursor.getCount() < 1) {
                ContentValues values = new ContentValues();
                values.put("name", mName);
                values.put("size", mSize);
                values.put("path", mPath);
                values.put("description", mDescription);
                db.delete(tableName, "path=?", new String[]{mPath});
                db.insert(tableName, null, values);
                result = true;
            } else {
                Log.e(TAG, "2 insertToDB, count = " + cursor.getCount());
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }
}
