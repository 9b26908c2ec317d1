/*
 * Models one cleanup-scan trash entry (app cache, runtime rubbish, APK file or leftovers of an
 * uninstalled app) and its list of file paths, supplying its icon, its suggestion text, whitelist
 * actions and file deletion. Entries are saved with insertToDB, which writes a row to a cache
 * table and then one row per path to a path table keyed by the new row id. readFromDB rebuilds
 * them by first loading every cache row into a map keyed by id, then attaching paths through
 * readPathFromDB. mIsDeleted links the steps: deleteFile or addTrashToWhiteList set it, and
 * deleteFileDB only removes rows for entries that have it set.
 */
package com.talletia.heartyservice.engine;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.clear.ClearDBHelper;
import com.talletia.heartyservice.common.utils.PackageUtil;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ZTETrashInfo extends TrashInfo {
    private static final String TAG = "ZTETrashInfo";
	public static final int TYPE_SOFTWARE_CACHE = 0;
    public static final int TYPE_SOFT_RUNTIMG_RUBBISH = 1;
    public static final int TYPE_APK = 2;
    public static final int TYPE_UNINSTALL_RETAIL = 4;
	
	/**
	 * Row id in the cache table; stays -1 until insertToDB or readFromDB sets it, and negative
	 * values block path writes and row deletion.
	 */
	protected long mId = -1;
	public  ArrayList<String> mPathList;

    /**
     * A non-null files list must hold at least one entry, since its first entry becomes mPath; a
     * null list leaves mPath unset and the path list empty.
     */
    public ZTETrashInfo(String name, int type, long size, String pkg, List<String> files, int fileType, String groupIds) {
        super();

        mName = name;
        mType = type;
        mSize = size;
        mPkg = pkg;
        if (files == null) {
			mPathList = new ArrayList<String>();
		} else {
			mPathList = new ArrayList<String>(files);
			mPath = mPathList.get(0);
		}

        mFileType = fileType;
        mGroupIds = groupIds;
    }

    @Override
    public String getSuggestion() {
        Context context = HeartyServiceApp.getApplication();
        String ret = StringUtils.byteConverse2GMK(
                Build.VERSION.SDK_INT, context, getSize());
        if (mType == TYPE_APK) {
            return ret + ", " + mDescription;
        }

        return ret + ", " + context.getString(R.string.suggest_clear);
    }

    /**
     * Picks an icon by checking mName for three substrings in order, so the first match wins; the
     * empty-folder name used in deleteFile also matches the first check here.
     */
    private int getSoftRuntimeRubbishIconRes() {
        int iconRes = R.drawable.ic_file;
        if (!TextUtils.isEmpty(mName)) {
            if (mName.contains("文件夹")) {
                iconRes = R.drawable.ic_clear_empty_folder;
            } else if (mName.contains("日志")) {
                iconRes = R.drawable.ic_log_file;
            } else if (mName.contains("广告")) {
                iconRes = R.drawable.ic_ad;
            }
        }

        return iconRes;
    }

    @Override
    public int getIconResId() {
        int iconRes = R.drawable.ic_file;
        switch (mType) {
            case TYPE_SOFT_RUNTIMG_RUBBISH:
                iconRes = getSoftRuntimeRubbishIconRes();
                break;
            case TYPE_APK:
                // Zero gives no resource id; APK icons are built from the archive in
                // getIconDrawableSync instead.
                iconRes = 0;
                break;
            case TYPE_UNINSTALL_RETAIL:
                iconRes = R.drawable.ic_delete_uninstall;
                break;
            default:
                break;
        }

        return iconRes;
    }

    @Override
    public Drawable getIconDrawableSync() {
        // Only when the superclass yields no drawable is an APK icon built here; other types keep
        // the superclass result, even if null.
        Drawable ret = super.getIconDrawableSync();
        if (ret == null) {
            if (mType == TYPE_APK) {
                try {
                    File sourceFile = new File(mPath);
                    PackageInfo pkgInfo = HeartyServiceApp.getApplication()
                            .getPackageManager()
                            .getPackageArchiveInfo(mPath, 0);
                    // If the archive cannot be parsed, pkgInfo is null and the resulting exception
                    // is caught, so the damaged-APK drawable below is used.
                    PackageUtil.AppSnippet newAS = PackageUtil.getAppSnippet(
                            HeartyServiceApp.getApplication(),
                            pkgInfo.applicationInfo, sourceFile);
                    ret = newAS.getIcon();
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                }
                if (ret == null) {
                    ret = HeartyServiceApp.getApplication().getResources().getDrawable(R.drawable.ic_damage_apk);
                }
                // Cached as a weak reference so the drawable can be reclaimed under memory
                // pressure.
                mIcon = new WeakReference<Drawable>(ret);
            }
        }
        return ret;
    }

    @Override
    public boolean isShowChild() {
        return false;
    }

    @Override
    public void addTrashToWhiteList() {
        // An entry already deleted or whitelisted is not added again.
        if (mIsDeleted) {
            return;
        }

        for (String path : mPathList) {
            if (!TextUtils.isEmpty(path)) {
                Log.i(TAG, "path " + path);
            }
        }

        switch(mType) {
            case TYPE_SOFTWARE_CACHE:
            case TYPE_UNINSTALL_RETAIL:
                // These types require a parent entry, since the parent's name is part of the
                // stored key.
                ClearDBHelper.insertTrashToWhiteList(mType, mPkg, mParent.mName, mName);
                break;
            case TYPE_SOFT_RUNTIMG_RUBBISH:
                ClearDBHelper.insertTrashToWhiteList(mType, null, getTypeString(mType), getName());
                break;
            case TYPE_APK:
                ClearDBHelper.insertTrashToWhiteList(mType, null, getName(), getPath());
                break;
            default:
                // Unknown types return before mIsDeleted is set, so nothing is hidden from the
                // tree.
                return;
        }

        mIsDeleted = true;
        // Walks up to the root entry so removeNotExist runs over the whole tree, not only this
        // branch.
        TrashInfo top = this;
        while (top.mParent != null) {
            top = top.mParent;
        }
        top.removeNotExist();
    }

    /**
     * Checks the whitelist with a per-type key: package and name for cache and uninstall
     * leftovers, name for runtime rubbish, file path for APKs; other types are never whitelisted.
     */
    public boolean isInWhiteList(Set<Integer> ids) {
        boolean ret = false;
        switch(mType) {
            case TYPE_SOFTWARE_CACHE:
            case TYPE_UNINSTALL_RETAIL:
                ret = ClearDBHelper.WhiteTrash.isInWhiteList(ids, mType, mPkg,
                    getName());
                break;
            case TYPE_SOFT_RUNTIMG_RUBBISH:
                ret = ClearDBHelper.WhiteTrash.isInWhiteList(ids, mType, null,
                    getName());
                break;
            case TYPE_APK:
                ret = ClearDBHelper.WhiteTrash.isInWhiteList(ids, mType, null,
                    getPath());
                break;
            default:
                break;
        }
        return ret;
    }

	public void deleteFile() {
		//清除空文件夹
		boolean deleteEmptyDir = mType == TYPE_SOFT_RUNTIMG_RUBBISH 
				&& mName != null && mName.contains("空文件夹");
		for (String path : mPathList) {
			if (!TextUtils.isEmpty(path)) {
				try {
					File file = new File(path);
					if (deleteEmptyDir) {
						boolean ret = file.delete();
						Log.i(TAG, "delete EmptyDir " + path + "::::" + ret);
					} else {
						boolean ret = deletePath(file, 0);
						Log.i(TAG, "deleteFile " + path + "::::" + ret);
					}
				} catch (Exception ex) {
					Log.e(TAG, "", ex);
				}
			}
		}
		
		// Set whatever the per-path results were, so the entry counts as handled even if some
		// files remain.
		mIsDeleted = true;
	}
	
	public void deleteFileDB(SQLiteDatabase db) {
		if (mIsDeleted) {
			// Rows are removed only for deleted entries that were stored, matching both id and
			// name.
			if (mId >= 0) {
				try {
					db.delete("trash_cache", "_id = " + mId + " AND name=?",
							new String[] {mName});
				} catch (Exception ex) {
					Log.e(TAG, "", ex);
				}
			}
		}
	}
	
	public static String getTypeString(int type) {
        Context context = HeartyServiceApp.getApplication();
        // Types outside the four constants yield an empty group name.
        String groupName = "";
        switch (type) {
            case TYPE_UNINSTALL_RETAIL:
                groupName = context.getString(R.string.trash_cate_uninstalled);
                break;
            case TYPE_SOFTWARE_CACHE:
                groupName = context.getString(R.string.trash_cate_cache);
                break;
            case TYPE_SOFT_RUNTIMG_RUBBISH:
                groupName = context.getString(R.string.trash_cate_system);
                break;
			case TYPE_APK:
                groupName = context.getString(R.string.category_apk);
				break;
            default:
                break;
        }

        return groupName;
    }
	
	public boolean insertToDB(SQLiteDatabase db, String cacheTable, String pathTable) {
		boolean isSuccess = false;
		if (db != null) {
			try {
				ContentValues values = new ContentValues();
				values.put("name", mName);
				values.put("size", mSize);
				values.put("type", mType);
				// APK entries have no package, so the description is kept in the pkg column;
				// readFromDB moves it back into mDescription.
				if (mType == ZTETrashInfo.TYPE_APK) {
					values.put("pkg", mDescription);
				} else {
					values.put("pkg", mPkg);
				}
				
				values.put("file_type", mFileType);
				values.put("groupids", mGroupIds);
				// SQLiteDatabase.insert returns -1 on failure; insertPathToDB then writes nothing
				// and returns false because mId is negative.
				mId = db.insert(cacheTable, null, values);
				isSuccess = insertPathToDB(db, pathTable);
			} catch (Exception ex) {
				Log.e(TAG, "", ex);
			}
		}
		
		return isSuccess;
	}
	
	/**
	 * Writes one path row per entry path linked through cache_id; the first failing insert returns
	 * false and leaves earlier rows in place.
	 */
	protected boolean insertPathToDB(SQLiteDatabase db, String pathTable) {
		boolean ret = false;
		if (db != null && mId >= 0) {
			ContentValues values;
			for (String path : mPathList) {
				try {
					values = new ContentValues();
					values.put("cache_id", mId);
					values.put("path", path);
					db.insert(pathTable, null, values);
				} catch (Exception ex) {
					Log.e(TAG, "", ex);
					return false;
				}
			}
			ret = true;
		}
		
		return ret;
	}

	/**
	 * Fills maps with one entry per cache row, keyed by row id; entries start with an empty path
	 * list until readPathFromDB runs.
	 */
	public static void readFromDB(Map<Long, ZTETrashInfo> maps) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = ClearDBHelper.getInstance().getReadableDatabase();
			cursor = db.query("trash_cache", null, null, null, null, null, null);
			// An empty table returns early; the finally block still closes the cursor, and no
			// paths are read.
			if (cursor == null || !cursor.moveToFirst()) {
				return;
			}
			
			int idIndex = cursor.getColumnIndex("_id");
			int nameIndex = cursor.getColumnIndex("name");
			int sizeIndex = cursor.getColumnIndex("size");
			int pkgIndex = cursor.getColumnIndex("pkg");
			int typeIndex = cursor.getColumnIndex("type");
			int fileTypeIndex = cursor.getColumnIndex("file_type");
			int groupidsIndex = cursor.getColumnIndex("groupids");
			ZTETrashInfo trash;
			do {
				String name = cursor.getString(nameIndex);
                int type = cursor.getInt(typeIndex);
                int fileType = cursor.getInt(fileTypeIndex);
                String groupIds = cursor.getString(groupidsIndex);
                // Mirrors insertToDB: for APK rows the pkg column holds the description, so the
                // package stays null.
                if (type == TYPE_APK) {
                    trash = new ZTETrashInfo(name, type, cursor.getLong(sizeIndex), null, null, fileType, groupIds);
                    trash.mDescription = cursor.getString(pkgIndex);
                } else {
                    trash = new ZTETrashInfo(name, type, cursor.getLong(sizeIndex), cursor.getString(pkgIndex), null, fileType, groupIds);
                }
				trash.mId = cursor.getLong(idIndex);
				maps.put(trash.mId, trash);
			} while (cursor.moveToNext());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		// The database is reused after its cursor is closed to attach the stored paths to the
		// entries just loaded.
		readPathFromDB(db, "trash_cache_path", maps);
	}

	public static void readPathFromDB(SQLiteDatabase db, String pathTable, Map<Long, ZTETrashInfo> maps) {
		// With no loaded entries there is nothing to attach paths to, so the query is skipped.
		if (maps == null || maps.isEmpty()) {
			return;
		}
		
		Cursor cursor = null;
		try {
			cursor = db.query(pathTable, null, null, null,
					null, null, null);
			if (cursor == null || !cursor.moveToFirst()) {
				return;
			}
			
			int cacheIdIndex = cursor.getColumnIndex("cache_id");
			int pathIndex = cursor.getColumnIndex("path");
			do {
				String path = cursor.getString(pathIndex);
				if (TextUtils.isEmpty(path)) {
					continue;
				}
				
				// Path rows with an empty path or an unknown cache_id are skipped.
				ZTETrashInfo trash = maps.get(cursor.getLong(cacheIdIndex));
				if (trash == null) {
					continue;
				}
				
				// The first path read for an entry becomes its main path, matching the
				// constructor's use of the first list entry.
				if (trash.mPath == null) {
					trash.mPath = path;
				}
				trash.mPathList.add(path);
			} while (cursor.moveToNext());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
