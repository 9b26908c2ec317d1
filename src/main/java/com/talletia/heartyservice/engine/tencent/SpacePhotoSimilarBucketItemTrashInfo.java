/*
 * Represents one photo in a group of similar photos as a deletable trash entry, built either from
 * a scan result or from rows saved in the SQLite tables similar_photo_group and similar_photo.
 * readFromDB rebuilds a tree of parent, then group entries, then photo entries, keeping only
 * photos still on disk. Saving takes two steps: insertGroupToDB first, then insertToDB for each
 * photo with the returned group row id as group_id. The best photo in a group resists group-wide
 * selection, and thumbnails are fetched lazily from MediaStore.
 */
package com.talletia.heartyservice.engine.tencent;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.engine.TrashInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import pelmelix.fg.module.spacemanager.PhotoSimilarResult;

class SpacePhotoSimilarBucketItemTrashInfo extends TrashInfo {
    private static final String TAG = "SpacePhotoSimilarBucketItemTrashInfo";

    /**
     * Marks the photo to keep; it comes from the is_best column or from the inverse of the scan
     * item's mSelected flag.
     */
    boolean mIsBest = false;
    /**
     * MediaStore row id: -1 means not looked up yet, 0 means the lookup failed and is not retried.
     */
    long mId = -1;

    @Override
    public boolean setSelected(boolean state, boolean sub) {
        // the best photo is not selected together with its group
        if (state && sub && mSelectState != 1 && mIsBest) {
            // Refuses without calling super, so the best item stays as it is; a direct toggle (sub
            // false) or a deselection still reaches super.
            return false;
        } else {
            return super.setSelected(state, sub);
        }
    }

    @Override
    public String getName() {
        // A null path gives an empty name rather than null.
        return mPath != null ? mPath : "";
    }

    @Override
    public Drawable getIconDrawableSync() {
        Drawable result = super.getIconDrawableSync();
        if (result == null) {
            if (mId < 0) {
                mId = getDbId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mPath);
                // A failed lookup is stored as 0, so later calls skip the query; for example, a
                // path missing from MediaStore gives -1, then 0, and every call returns null
                // without querying again.
                if (mId < 0) {
                    mId = 0;
                }
            }
            if (mId > 0) {
                Bitmap bitmap = getImageThumbnail(mId);
                if (bitmap != null) {
                    result = new BitmapDrawable(HeartyServiceApp.getApplication().getResources(), bitmap);
                }
                if (result != null) {
                    // Kept as a weak reference, so the garbage collector can still reclaim the
                    // drawable.
                    mIcon = new WeakReference<Drawable>(result);
                }
            }
        }

        return result;
    }

    @Override
    public void deleteFile() {
        Log.i(TAG, "deleteFile " + mPath);
        // The MediaStore row is removed afterwards by path, and mIsDeleted is set whatever
        // File.delete returns.
        new File(mPath).delete();
        deleteFileAsync(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mPath);

        mIsDeleted = true;
    }

    @Override
    public String getFileType() {
        String fileType = super.getFileType();
        // Falls back to a generic image MIME type when the parent gives null or an empty string.
        if (TextUtils.isEmpty(fileType)) {
            fileType = "image/*";
        }
        return fileType;
    }

    public static SpacePhotoSimilarBucketItemTrashInfo getSpacePhotoSimilarBucketItemTrashInfo(PhotoSimilarResult.PhotoSimilarBucketItem bucketItem, TrashInfo trashInfo) {
        SpacePhotoSimilarBucketItemTrashInfo info = new SpacePhotoSimilarBucketItemTrashInfo();
        info.mParent = trashInfo;
        info.mId = bucketItem.mId;
        info.mPath = bucketItem.mPath;
        info.mSize = bucketItem.mFileSize;
        // An unselected scan item counts as the best one; the caller's trashInfo must already have
        // a non-null child list.
        info.mIsBest = !bucketItem.mSelected;
        trashInfo.mChildTrashInfo.add(info);
        return info;
    }

    /**
     * Reads every group row, then that group's photos by group_id. For example, a group with three
     * photo rows whose files were two of them deleted keeps one child and is dropped.
     */
    public static void readFromDB(SQLiteDatabase db, TrashInfo parent) {
        Cursor cursor = null;
        try {
            cursor = db.query("similar_photo_group", null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex("name");
                int index = cursor.getColumnIndex("_id");
                for (; ; ) {
                    long groupId = cursor.getLong(index);
                    TrashInfo groupTrashInfo = new TrashInfo();
                    // The list exists before the query, so the size check below works even when
                    // the group has no photo rows.
                    groupTrashInfo.mChildTrashInfo = new ArrayList<TrashInfo>();

                    Cursor photoCursor = null;
                    try {
                        photoCursor = db.query("similar_photo", null, "group_id=" + groupId, null, null, null, null);
                        if (photoCursor != null && photoCursor.moveToFirst()) {
                            int isBestIndex = photoCursor.getColumnIndex("is_best");
                            int pathIndex = photoCursor.getColumnIndex("path");
                            int sizeIndex = photoCursor.getColumnIndex("size");
                            for (; ; ) {
                                String path = photoCursor.getString(pathIndex);
                                // Rows with an empty path or a file no longer on disk are skipped;
                                // mId stays -1, so the thumbnail id is looked up from the path
                                // later.
                                if (!TextUtils.isEmpty(path)) {
                                    File file = new File(path);
                                    if (file.exists()) {
                                        SpacePhotoSimilarBucketItemTrashInfo itemInfo = new SpacePhotoSimilarBucketItemTrashInfo();
                                        itemInfo.mSize = photoCursor.getLong(sizeIndex);
                                        itemInfo.mPath = path;
                                        itemInfo.mIsBest = photoCursor.getInt(isBestIndex) == 1;
                                        itemInfo.mParent = groupTrashInfo;
                                        groupTrashInfo.mChildTrashInfo.add(itemInfo);

                                    }
                                }

                                if (!photoCursor.moveToNext()) {
                                    break;
                                }
                            }
                        }
                    } finally {
                        if (photoCursor != null) {
                            photoCursor.close();
                        }
                    }

                    // A group needs at least two remaining photos to be worth offering; otherwise
                    // it is discarded.
                    if (groupTrashInfo.mChildTrashInfo.size() > 1) {
                        groupTrashInfo.mName = cursor.getString(nameIndex);
                        groupTrashInfo.mParent = parent;
                        parent.mChildTrashInfo.add(groupTrashInfo);
                    }

                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * groupId should be the row id from insertGroupToDB; returns -1 for a null database or a
     * failed insert, and mId is not saved.
     */
    public long insertToDB(SQLiteDatabase db, long groupId) {
        if (db == null) {
            return -1;
        }

        long rowId = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("is_best", mIsBest ? 1 : 0);
            values.put("path", mPath);
            values.put("size", mSize);
            values.put("group_id", groupId);
            rowId = db.insert("similar_photo", null, values);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        return rowId;
    }

    public static long insertGroupToDB(SQLiteDatabase db, String name) {
        if (db == null) {
            return -1;
        }

        long rowId = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("name", name);
            // The returned row id is the value callers pass as group_id to insertToDB.
            rowId = db.insert("similar_photo_group", null, values);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        return rowId;
    }
}
