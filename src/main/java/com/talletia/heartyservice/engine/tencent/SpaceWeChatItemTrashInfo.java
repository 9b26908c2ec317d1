/*
 * Represents one WeChat media file as a trash item backed by a row of the wechat_file table.
 * readFromDB builds a two-level tree under a given parent from that table. Rows are first grouped
 * by name, then within each name by description, with each description sub-group holding at most
 * nine items. insertToDB writes one row. deleteFile removes the file and marks the item deleted;
 * deleteFileDB only removes the row once that mark is set, so it must run after deleteFile. Icons
 * and MIME types fall back to values derived from the numeric type column.
 */
package com.talletia.heartyservice.engine.tencent;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.engine.TrashInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

class SpaceWeChatItemTrashInfo extends TrashInfo {

    private final static String TAG = "SpaceWeChatItemTrashInfo";

    /**
     * Row id in wechat_file. The value -1 means the item was not read from the table, and
     * deleteFileDB skips such items.
     */
    long mId = -1L;

    @Override
    public void deleteFile() {
        Log.i(TAG, "deleteFile " + mPath);
        File file = new File(mPath);
        file.delete();
        // This mark is what allows deleteFileDB to drop the row afterwards. It is set after the
        // delete call, whatever that call returns.
        mIsDeleted = true;
    }

    @Override
    public void deleteFileDB(SQLiteDatabase bd) {
        // Acts only on items already deleted from disk that came from the table. The row must
        // match both the id and the path, with the path passed as a bound argument. Errors are
        // logged, not thrown.
        if (mIsDeleted && mId >= 0) {
            try {
                bd.delete("wechat_file", "_id = " + mId + " AND path=?", new String[]{mPath});
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }
    }

    @Override
    public int getIconResId() {

        // Type 2 is audio and gets a fixed icon. Returning 0 means there is no resource; images
        // and videos get thumbnails from getIconDrawableSync instead.
        if (mType == 2) {
            return R.drawable.ic_audio_frequency;
        }
        return 0;
    }

    @Override
    public Drawable getIconDrawableSync() {
        // Uses the base class result first. Only when that is null and the file exists is a
        // thumbnail built, chosen by the MIME prefix. The result is cached through a weak
        // reference, so it can be collected and rebuilt later.
        Drawable icon = super.getIconDrawableSync();
        if (icon == null) {
            if (isExist()) {
                String path = getPath();
                Bitmap bitmap = null;
                String type = getFileType();
                if (!TextUtils.isEmpty(type)) {
                    if (type.startsWith("video")) {
                        bitmap = getVideoThumbnail(path);
                    } else if (type.startsWith("image")) {
                        bitmap = getImageThumbnail(path);
                    }
                }
                if (bitmap != null) {
                    icon = new BitmapDrawable(HeartyServiceApp.getApplication().getResources(), bitmap);
                }
                if (icon != null) {
                    mIcon = new WeakReference<Drawable>(icon);
                }
            }
        }
        return icon;
    }

    @Override
    public String getFileType() {
        String type = super.getFileType();
        if (TextUtils.isEmpty(type)) {
            switch (mType) {
                case 0:
                    type = "image/*";
                    break;
                case 1:
                    type = "video/*";
                    break;
                case 2:
                    type = "audio/*";
                    break;

                default:
                    break;
            }
        }
        return type;
    }

    public static void readFromDB(SQLiteDatabase bd, TrashInfo parent) {
        Cursor cursor = null;
        try {
            cursor = bd.query("wechat_file", null, null, null, null, null, null);
            // An empty table fails moveToFirst, which leaves the parent untouched.
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex("name");
                int pathIndex = cursor.getColumnIndex("path");
                int descriptionIndex = cursor.getColumnIndex("description");
                int sizeIndex = cursor.getColumnIndex("size");
                int isShowChildIndex = cursor.getColumnIndex("is_show_child");
                int typeIndex = cursor.getColumnIndex("type");
                int idIndex = cursor.getColumnIndex("_id");
                // During the first pass this map goes from a row's name to its group. During the
                // second pass it goes from a description to its sub-group.
                HashMap<String, TrashInfo> map = new HashMap<String, TrashInfo>();
                do {
                    String path = cursor.getString(pathIndex);
                    // Rows with an empty path or an empty name are skipped.
                    if (!TextUtils.isEmpty(path)) {
                        String name = cursor.getString(nameIndex);
                        if (!TextUtils.isEmpty(name)) {
                            TrashInfo group = map.get(name);
                            if (group == null) {
                                group = new TrashInfo();
                                group.mChildTrashInfo = new ArrayList<TrashInfo>();
                                group.mName = name;
                                // A group's show-child flag comes from the first row seen with
                                // that name. Later rows with the same name do not change it.
                                group.mIsShowChild = (cursor.getInt(isShowChildIndex) == 1);
                                group.mParent = parent;
                                parent.mChildTrashInfo.add(group);
                                map.put(name, group);
                            }
                            SpaceWeChatItemTrashInfo info = new SpaceWeChatItemTrashInfo();
                            info.mSize = cursor.getLong(sizeIndex);
                            info.mDescription = cursor.getString(descriptionIndex);
                            info.mPath = path;
                            info.mId = cursor.getLong(idIndex);
                            info.mType = cursor.getInt(typeIndex);
                            group.mChildTrashInfo.add(info);
                        }
                    }
                } while (cursor.moveToNext());

                // In the second pass, each name group's flat list is replaced by description
                // sub-groups. The map is cleared for each name, so equal descriptions under
                // different names stay apart.
                for (TrashInfo t : parent.mChildTrashInfo) {
                    map.clear();
                    ArrayList<TrashInfo> items = t.mChildTrashInfo;
                    t.mChildTrashInfo = new ArrayList<TrashInfo>();
                    for (TrashInfo info : items) {
                        if (info instanceof SpaceWeChatItemTrashInfo) {
                            SpaceWeChatItemTrashInfo item = (SpaceWeChatItemTrashInfo) info;
                            TrashInfo group = map.get(item.mDescription);
                            if (group == null) {
                                group = new TrashInfo();
                                group.mParent = t;
                                group.mChildTrashInfo = new ArrayList<TrashInfo>();
                                group.mName = item.mDescription;
                                t.mChildTrashInfo.add(group);
                                map.put(item.mDescription, group);
                            }
                            item.mParent = group;
                            group.mChildTrashInfo.add(item);
                            // a full sub-group is closed; further items with the same description start a new one
                            if (group.mChildTrashInfo.size() >= 9) {
                                // For example, 20 items sharing one description end up in
                                // sub-groups of 9, 9 and 2, in cursor order.
                                map.remove(item.mDescription);
                            }
                        }
                    }
                }
            }
        } finally {
            // Closing in finally releases the cursor even when a query or read throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns -1 when the database is null or the insert throws; the exception is logged.
     * Otherwise it returns SQLiteDatabase.insert's row id, which is itself -1 on failure. Of the
     * fields, it writes only path, size and type; the caller supplies name, description and the
     * show-child flag.
     */
    public long insertToDB(SQLiteDatabase bd, String tagName, boolean isShowChild, String description) {
        Long id = -1l;
        if (bd == null) {
            return id;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("is_show_child", isShowChild ? 1 : 0);
            values.put("name", tagName);
            values.put("description", description);
            values.put("path", mPath);
            values.put("size", mSize);
            values.put("type", mType);
            id = bd.insert("wechat_file", null, values);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return id;
    }

}
