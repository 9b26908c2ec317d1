/*
 * Represents one file inside a date group built by ZTEDeepAppTrashInfo, linked by mId to its
 * app_cache_path row. It builds a thumbnail icon for video and image types, deletes its file, and
 * then deletes its row once the file is marked deleted.
 */
package com.talletia.heartyservice.engine;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.main.HeartyServiceApp;

import java.io.File;
import java.lang.ref.WeakReference;

public class ZTEWechatTrashInfo extends TrashInfo {
    private static final String TAG = "ZTEWechatTrashInfo";
    /**
     * -1 for files found on disk, and the row id once the file has been inserted or read back.
     */
    protected long mId = -1;
    public ZTEWechatTrashInfo(long id, long size, String path, int fileType,
            TrashInfo parent) {
        super();

        this.mParent = parent;
        mFileType = fileType;
        mSize = size;
        mPath = path;
        mId = id;
    }
    /**
     * With no cached icon, returns null if the file is gone. Otherwise it builds a thumbnail based
     * on the file type prefix and caches it weakly only when one was made. Other file types return
     * null.
     */
    @Override
    public Drawable getIconDrawableSync() {
        Drawable ret = super.getIconDrawableSync();
        if (ret == null) {
            if (isExist()) {
                Bitmap result = null;
                String path = getPath();
                String type = getFileType();
                if (!TextUtils.isEmpty(type)) {
                    if (type.startsWith("video")) {
                        result = getVideoThumbnail(path);
                    } else if (type.startsWith("image")) {
                        result = getImageThumbnail(path);
                    }
                }
                
                if (result != null) {
                    ret = new BitmapDrawable(HeartyServiceApp.getApplication().getResources(), result);
                }
                if (ret != null) {
                    mIcon = new WeakReference<Drawable>(ret);
                }
            } else {
                return null;
            }
        }
        return ret;
    }
    
    public void deleteFile() {
        try {
            File file = new File(mPath);
            boolean ret = deletePath(file, 0);
            Log.i(TAG, "deleteFile " + mPath + "::::" + ret);
        } catch (Exception ex) {
            Log.e(TAG, "", ex);
        }
        
        // This is set even when deletePath fails or throws.
        mIsDeleted = true;
    }
    
    /**
     * Removes the row only after deletion, only when the id is known, and only when the stored
     * path matches mPath.
     */
    public void deleteFileDB(SQLiteDatabase db) {
        if (mIsDeleted) {
            if (mId >= 0) {
                try {
                    db.delete("app_cache_path", "_id = " + mId + " AND path=?",
                            new String[] {mPath});
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                }
            }
        }
    }
}
