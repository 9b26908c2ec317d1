/*
 * Models one per-app cache entry from the deep scan, stored as rows in app_cache with its files in
 * app_cache_path. readFromDB must run before readPathFromDB: it hangs entries of one type and
 * package under a group and indexes them by row id, and readPathFromDB uses that map to attach
 * paths. Entries that pass isShowChild are rebuilt as date-named groups of ZTEWechatTrashInfo
 * files, either from disk by validPath or from stored rows. validTrashItem builds those groups
 * through a date map that the caller supplies. insertPathToDB writes each group's date as the row
 * description so that the grouping can be restored later.
 */
package com.talletia.heartyservice.engine;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class ZTEDeepAppTrashInfo extends ZTETrashInfo {
    private static final String TAG = "ZTEDeepAppTrashInfo";

    @Override
    public String getSuggestion() {
        // Returns only the formatted size, without the clear advice that ZTETrashInfo appends.
        String ret = StringUtils.byteConverse2GMK(
                Build.VERSION.SDK_INT, HeartyServiceApp.getDefault(), getSize());
        return ret;
    }

    public ZTEDeepAppTrashInfo(String name, int type,
            TrashInfo parent, long size, String pkg,
            List<String> files, int fileType, String groupIds) {
        super(name, type, size, pkg, files, fileType, groupIds);
        // The superclass constructor takes no parent, so the link to the owning group is set here.
        this.mParent = parent;
    }

    /**
     * Deletes each non-empty path through deletePath at level 0 and logs any failure. mIsDeleted
     * is set whatever the outcome, so deleteFileDB will still remove the row afterwards.
     */
    public void deleteFile() {
        for (String path : mPathList) {
            if (!TextUtils.isEmpty(path)) {
                try {
                    File file = new File(path);
                    boolean ret = deletePath(file, 0);
                    Log.i(TAG, "deleteFile " + path + "::::" + ret);
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                }
            }
        }

        mIsDeleted = true;
    }

    /**
     * Removes the app_cache row only after deleteFile has run and only when mId is a real row id.
     * The row must match both the id and the name.
     */
    public void deleteFileDB(SQLiteDatabase db) {
        if (mIsDeleted && mId >= 0) {
            try {
                db.delete("app_cache", "_id = " + mId + " AND name=?",
                        new String[] {
                            mName
                        });
            } catch (Exception ex) {
                Log.e(TAG, "", ex);
            }
        }
    }

    /**
     * Loads every app_cache row of the given type and package as a child of trashGroup with an
     * empty path list. Each child is keyed in maps by its _id so that readPathFromDB can attach
     * paths. An empty result leaves both the group and the map unchanged.
     */
    public static void readFromDB(SQLiteDatabase db, int type, String pkg, TrashInfo trashGroup, Map<Long, ZTEDeepAppTrashInfo> maps) {
        Cursor cursor = null;

        try {
            cursor = db.query("app_cache", null, "type = " + type + " AND pkg = ?",
                    new String[] {
                        String.valueOf(pkg)
                    }, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }

            int idIndex = cursor.getColumnIndex("_id");
            int nameIndex = cursor.getColumnIndex("name");
            int sizeIndex = cursor.getColumnIndex("size");
            int fileTypeIndex = cursor.getColumnIndex("file_type");
            int groupIdsIndex = cursor.getColumnIndex("groupids");

            do {
                // Files are null here, so mPathList starts empty and mPath is left unset until the
                // stored path rows are read.
                ZTEDeepAppTrashInfo child = new ZTEDeepAppTrashInfo(cursor.getString(nameIndex), type, trashGroup, cursor.getLong(sizeIndex), pkg,
                        null, cursor.getInt(fileTypeIndex),cursor.getString(groupIdsIndex));
                child.mId = cursor.getLong(idIndex);
                trashGroup.mChildTrashInfo.add(child);
                maps.put(child.mId, child);
            } while (cursor.moveToNext());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public boolean isShowChild() {
        // True only for two fixed package names with a file type from 1 to 5 and a name other than
        // one fixed name. Entries that pass are shown as date groups of single files.
        return ("com.tencent.mm".equals(mPkg) || "com.tencent.mobileqq".equals(mPkg)) && mFileType > 0 && mFileType <= 5 && !"自定义表情".equals(mName);
    }

    /**
     * Returns false when there are no paths, and true unchanged for entries that are not shown as
     * children. Otherwise every listed path is regrouped by date: directories are expanded and
     * removed from the list, zero-length files are removed, and dot-prefixed paths are skipped.
     * The list is then cleared because the children now hold the paths. The method returns false
     * if no child was created.
     */
    public boolean validPath() {
        if (mPathList != null && !mPathList.isEmpty()) {
            if (isShowChild()) {
                Log.i(TAG, "validPath " + mName.toString() + ": size " + mPathList.size());
                mChildTrashInfo = new ArrayList<TrashInfo>();
                HashMap<String, TrashInfo> dateMaps = new HashMap<String, TrashInfo>();
                ArrayList<String> paths = new ArrayList<String>();

                ListIterator<String> iterator = mPathList.listIterator();
                while (iterator.hasNext()) {
                    String path = iterator.next();
                    // The check looks at the whole path string, not the file name.
                    if (path.startsWith(".")) {
                        continue;
                    }

                    File file = new File(path);
                    if (file.isDirectory()) {
                        iterator.remove();
                        addFileInDir(dateMaps, paths, file, 0);
                    } else {
                        long size = file.length();
                        if (size > 0) {
                            validTrashItem(dateMaps, getDataString(file.lastModified()), size,
                                    path, -1);
                        } else {
                            iterator.remove();
                        }
                    }
                }

                mPathList.clear();
                if (mChildTrashInfo.isEmpty()) {
                    return false;
                }

                // Once children exist, the stored size is replaced by -1, just as readPathFromDB
                // does when it builds children.
                mSize = -1;
                sortByName();
                return true;
            }

            return true;
        }

        return false;
    }

    /**
     * Looks up the date group for the file, or creates one as a child of this entry in order of
     * first appearance. Once a group holds 9 files it is dropped from dateMaps, so the next file
     * with that date starts a new group under the same name. For example, 20 files with one date
     * end up in three groups of 9, 9 and 2 files.
     */
    public void validTrashItem(HashMap<String, TrashInfo> dateMaps,
            String date, long size, String path, long id) {
        TrashInfo group = dateMaps.get(date);
        if (group == null) {
            group = new TrashInfo();
            group.mParent = this;
            group.mChildTrashInfo = new ArrayList<TrashInfo>();
            group.mName = date;
            mChildTrashInfo.add(group);
            dateMaps.put(date, group);
        }

        // The id is -1 for files found on disk, and the app_cache_path row id for files read back
        // from the table.
        ZTEWechatTrashInfo child = new ZTEWechatTrashInfo(id, size, path, mFileType, group);
        group.mChildTrashInfo.add(child);

        if (group.mChildTrashInfo.size() >= 9) {
            dateMaps.remove(date);
        }
    }

    /**
     * Level 0 is a directory taken from mPathList, and levels above 4 return at once, so the top
     * directory and four nested levels are read. Dot-prefixed names are skipped at every level.
     * Each non-empty regular file is recorded by its absolute path and grouped by its
     * last-modified date.
     */
    private void addFileInDir(HashMap<String, TrashInfo> dateMaps,
            ArrayList<String> paths, File dir, int level) {
        if (level > 4) {
            return;
        }

        // File.list returns null when the path is not a readable directory.
        String[] files = dir.list();
        if (files == null) {
            return;
        }

        for (String fileName : files) {
            if (fileName.startsWith(".")) {
                continue;
            }

            File file = new File(dir, fileName);
            if (file.isDirectory()) {
                addFileInDir(dateMaps, paths, file, level + 1);
            } else {
                long size = file.length();
                if (size > 0 && file.isFile()) {
                    String realPath = file.getAbsolutePath();
                    paths.add(realPath);
                    validTrashItem(dateMaps,
                            getDataString(file.lastModified()), size, realPath, -1);
                }
            }
        }
    }

    /**
     * Formats a millisecond time as year-MM-dd in the default time zone. Calendar months start at
     * 0, so month index 2 with day 5 becomes "-03-05".
     */
    private String getDataString(long time) {
        Calendar dates = Calendar.getInstance();
        dates.setTime(new Date(time));

        int year = dates.get(Calendar.YEAR);
        int month = dates.get(Calendar.MONTH) + 1;
        int date = dates.get(Calendar.DATE);
        return year + "-" + (month < 10 ? "0" : "") + month + "-" + (date < 10 ? "0" : "") + date;
    }

    /**
     * Writes one row per file in each non-empty date group, using the group name as the
     * description so that readPathFromDB can regroup the files. Each returned row id is stored in
     * the child for deleteFileDB. The first exception returns false and leaves the rows written so
     * far in place.
     */
    private boolean insertInfoToDB(SQLiteDatabase db, String pathTable) {
        for (TrashInfo group : mChildTrashInfo) {
            if (TrashInfo.hasChild(group)) {
                String date = group.getName();
                for (TrashInfo trash : group.mChildTrashInfo) {
                    try {
                        ContentValues values = new ContentValues();
                        values.put("cache_id", mId);
                        values.put("path", trash.mPath);
                        values.put("size", trash.mSize);
                        values.put("description", date);
                        // The cast holds because validTrashItem fills date groups only with
                        // ZTEWechatTrashInfo.
                        ZTEWechatTrashInfo wcTrash = (ZTEWechatTrashInfo) trash;
                        wcTrash.mId = db.insert(pathTable, null, values);
                    } catch (Exception ex) {
                        Log.e(TAG, "", ex);
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * mId must already be set by insertToDB. Entries with date groups are written through
     * insertInfoToDB, and the others fall back to one row per path.
     */
    protected boolean insertPathToDB(SQLiteDatabase db, String pathTable) {
        if (db == null || mId < 0) {
            return false;
        }

        if (mChildTrashInfo != null) {
            return insertInfoToDB(db, pathTable);
        }

        return super.insertPathToDB(db, pathTable);
    }

    /**
     * Reads the whole app_cache_path table and skips rows with an empty path or with a cache_id
     * that is not in maps. For entries that pass isShowChild, the first matching row resets the
     * children and the size. Later rows fill date groups, and other entries simply gain the path.
     */
    public static void readPathFromDB(SQLiteDatabase db,
            Map<Long, ZTEDeepAppTrashInfo> maps) {
        if (maps == null || maps.isEmpty()) {
            return;
        }

        Cursor cursor = null;
        try {
            cursor = db.query(
                    "app_cache_path", null, null, null, null, null,
                    null);
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }

            int idIndex = cursor.getColumnIndex("_id");
            int cacheIdIndex = cursor.getColumnIndex("cache_id");
            int pathIndex = cursor.getColumnIndex("path");
            int sizeIndex = cursor.getColumnIndex("size");
            int descriptionIndex = cursor.getColumnIndex("description");

            // One date map per cache id keeps groups of different entries from merging even when
            // their dates are equal.
            HashMap<Long, HashMap<String, TrashInfo>> trashGroups = new HashMap<Long, HashMap<String, TrashInfo>>();
            do {
                String path = cursor.getString(pathIndex);
                if (TextUtils.isEmpty(path)) {
                    // Inside a do-while, continue jumps to moveToNext, so only this row is
                    // skipped.
                    continue;
                }

                long id = cursor.getLong(cacheIdIndex);
                ZTEDeepAppTrashInfo trash = maps.get(id);
                if (trash == null) {
                    continue;
                }

                if (trash.isShowChild()) {
                    long size = cursor.getLong(sizeIndex);
                    String date = cursor.getString(descriptionIndex);
                    HashMap<String, TrashInfo> dateMaps = trashGroups.get(id);
                    if (dateMaps == null) {
                        dateMaps = new HashMap<String, TrashInfo>();
                        trashGroups.put(id, dateMaps);
                        trash.mChildTrashInfo = new ArrayList<TrashInfo>();
                        trash.mSize = -1;
                    }
                    trash.validTrashItem(dateMaps, date, size, path,
                            cursor.getLong(idIndex));
                } else {
                    trash.mPathList.add(path);
                }
            } while (cursor.moveToNext());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
