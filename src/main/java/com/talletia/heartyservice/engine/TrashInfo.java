/*
 * Models a tree of cleanable items, where a node with a child list is a group and a node without
 * one is a leaf holding a path, size and selection. Group totals, selected totals, selected counts
 * and selection states are cached in fields with a negative or UNKNOWN sentinel and are rebuilt
 * lazily from the children on the next read. Any change must clear these caches up the mParent
 * chain through refreshSize or refreshSelected, or ancestors keep reporting stale numbers.
 * Selection goes down the tree via setSelected and comes back up by recomputation. Static helpers
 * delete files, query or delete MediaStore rows by path, and build thumbnails, and three
 * comparators order a node's children.
 */
package com.talletia.heartyservice.engine;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.DecodeUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.ListIterator;

public class TrashInfo {
	
	private static final String TAG = "TrashInfo";
	
    // 选中状态
    public static final int SELECTED = 1;
    // 未选中
    public static final int UNSELECTED = 0;
    //group中部分选过
    public static final int PART_SELECTED = 2;
    
    /**
     * File kinds kept in mFileType; getFileType maps the picture, video and audio kinds, export
     * variants included, to MIME wildcards.
     */
    public static final int FILE_TYPE_OTHER = 0;
    public static final int FILE_TYPE_PIC = 1;
    public static final int FILE_TYPE_VIDEO = 2;
    public static final int FILE_TYPE_RADIO = 3;
    public static final int FILE_TYPE_EXPORT_PIC = 4;
    public static final int FILE_TYPE_EXPORT_VIDEO = 5;
    
    public static final int UNKNOWN = -1;
    
    public static final String KEY_ID = "_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_TYPE = "type";
    public static final String KEY_SIZE = "size";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_PKG = "pkg";
    public static final String KEY_PATH = "path";
    public static final String KEY_CACHE_ID = "cache_id";
    public static final String KEY_GROUP_ID = "group_id";
    public static final String KEY_GROUPIDS = "groupids";
    public static final String KEY_FILE_TYPE = "file_type";
    public static final String KEY_IS_BEST = "is_best";
    
    /**
     * Orders by size, largest first, with null entries after all others; used by sortBySize.
     */
    public static final Comparator<TrashInfo> SIZE_COMPARATOR = new Comparator<TrashInfo>() {
        @Override
        public int compare(TrashInfo lhs, TrashInfo rhs) {
            if (rhs == null) {
                return (lhs != null ? -1 : 0);
            }
            if (lhs == null) {
                return 1;
            }
            if (lhs.getSize() > rhs.getSize()) {
                return -1;
            } else if (lhs.getSize() < rhs.getSize()) {
                return 1;
            } else {
                return 0;
            }
        }
    };
    
    /**
     * Compares rhs against lhs, so names sort in descending order. A null entry, or one with a
     * null name, sorts after.
     */
    public static final Comparator<TrashInfo> NAME_COMPARATOR = new Comparator<TrashInfo>() {
        @Override
        public int compare(TrashInfo lhs, TrashInfo rhs) {
            if (rhs == null) {
                return (lhs != null ? -1 : 0);
            }
            if (lhs == null) {
                return 1;
            }
            if (lhs.mName == null) {
                return (rhs.mName == null ? 0 : 1);
            }
            if (rhs.mName == null) {
                return -1;
            }
            return rhs.mName.compareTo(lhs.mName);
        }
    };
    
    /**
     * Puts entries whose isShowChild is false first, then orders each of the two runs by size,
     * largest first; null entries go last.
     */
    public static final Comparator<TrashInfo> SIZE_AND_SHOW_CHILD_COMPARATOR = new Comparator<TrashInfo>() {
        @Override
        public int compare(TrashInfo lhs, TrashInfo rhs) {
            if (rhs == null) {
                return (lhs != null ? -1 : 0);
            }
            if (lhs == null) {
                return 1;
            }
            
            if (lhs.isShowChild() != rhs.isShowChild()) {
                return lhs.isShowChild() ? 1 : -1; 
            }
            
            if (lhs.getSize() > rhs.getSize()) {
                return -1;
            } else if (lhs.getSize() < rhs.getSize()) {
                return 1;
            } else {
                return 0;
            }
        }
    };
    
    /**
     * TYPE_UNKNOWN is declared after this field, but as a compile-time constant it is already
     * usable here.
     */
    public int mType = TYPE_UNKNOWN;
    public static final int TYPE_UNKNOWN = -1;
    
    /**
     * Cached total size; any negative value means "recompute from children" in getSize, so
     * refreshSize sets it to UNKNOWN.
     */
    public long mSize = -1;
    /**
     * Cached selected size and selected-leaf count; -1 forces recomputation in getSelectSize and
     * getSelectCount.
     */
    protected long mSelectedSize = -1;
    protected int mSelectedCount = -1;

    public String mName = null;
    public String mPath = null;
    public String mDescription = null;
    public String mPkg = null;

    /**
     * A null list makes this node a leaf; an empty list is still a group, with size 0 and state
     * UNSELECTED.
     */
    public ArrayList<TrashInfo> mChildTrashInfo;
    
    public Bundle mBundle;
    
    /**
     * Parent link used only to push cache invalidation upward; the root has none.
     */
    public TrashInfo mParent;
    /**
     * Read by isShowChild and thus by SIZE_AND_SHOW_CHILD_COMPARATOR.
     */
    public boolean  mIsShowChild = true;
    
    public String mGroupIds = null;
    
    /**
     * Held weakly, so the icon can be reclaimed and getIconDrawable may then return null.
     */
    protected WeakReference<Drawable> mIcon;
    
    protected int mSelectState = UNKNOWN;
    
    public boolean mIsDeleted = false;
    
    public int mFileType = 0;
    
    /**
     * Clears this node's selection caches and every ancestor's, so each is rebuilt from children
     * on next read. On a leaf this also drops its own selection, since a leaf with state UNKNOWN
     * is recomputed as UNSELECTED.
     */
    public void refreshSelected()
    {
        mSelectedSize = UNKNOWN;
        mSelectedCount = UNKNOWN;
        mSelectState = UNKNOWN;
        if (mParent != null)
        {
            mParent.refreshSelected();
        }
    }
    
    /**
     * Clears the size cache here and in every ancestor; a leaf's own size is lost too and getSize
     * will then report 0 for it.
     */
    public void refreshSize()
    {
        mSize = UNKNOWN;
        if (mParent != null)
        {
            mParent.refreshSize();
        }
    }

    /**
     * Returns the cached value when non-negative; otherwise a group sums its non-null children
     * recursively, e.g. children of 100 and 250 give 350, kept until refreshSize. A leaf with no
     * known size is stored as 0.
     */
    public long getSize()
    {
        if (mSize >= 0)
        {
            return mSize;
        }
        
        if (mChildTrashInfo != null)
        {
            mSize = 0;
            for (TrashInfo childTrashInfo : mChildTrashInfo)
            {
                if (childTrashInfo != null)
                {
                    mSize += childTrashInfo.getSize();
                }
            }
        }
        if (mSize < 0)
        {
            mSize = 0;
        }
        return mSize;
    }
    
    /**
     * A fully selected node reuses getSize and an unselected one gives 0; only a partly selected
     * group walks its children, e.g. a selected child of 100 and an unselected one of 250 give
     * 100.
     */
    public long getSelectSize()
    {
        if (mSelectedSize >= 0)
        {
            return mSelectedSize;
        }
        if (getSelectState() == SELECTED)
        {
            mSelectedSize = getSize();
        }
        else if (getSelectState() == UNSELECTED)
        {
            mSelectedSize = 0;
        }
        else if (mChildTrashInfo != null)
        {
            mSelectedSize = 0;
            for (TrashInfo childTrashInfo : mChildTrashInfo)
            {
                if (childTrashInfo != null)
                {
                    mSelectedSize += childTrashInfo.getSelectSize();
                }
            }
        }
        if (mSelectedSize < 0)
        {
            mSelectedSize = 0;
        }
        return mSelectedSize;
    }
    
    /**
     * Counts selected leaves: a group sums its children, and a leaf contributes 1 only when
     * SELECTED, so a group itself is never counted.
     */
    public int getSelectCount()
    {
        if (mSelectedCount >= 0)
        {
            return mSelectedCount;
        }
        mSelectedCount = 0;
        if (mChildTrashInfo != null)
        {
            for (TrashInfo childTrashInfo : mChildTrashInfo)
            {
                if (childTrashInfo != null)
                {
                    mSelectedCount += childTrashInfo.getSelectCount();
                }
            }
        }
        else
        {
            if (getSelectState() == SELECTED)
            {
                mSelectedCount = 1;
            }
        }
        return mSelectedCount;
    }
    
    /**
     * A group derives its state from its children and stops scanning as soon as both a selected
     * and an unselected part have been seen; PART_SELECTED children count as both.
     */
    public int getSelectState()
    {
        if (mSelectState != UNKNOWN)
        {
            return mSelectState;
        }
        
        if (mChildTrashInfo != null)
        {
            boolean selectFlag = false;
            boolean unSelectFlag = false;
            for (TrashInfo child : mChildTrashInfo)
            {
                if (child == null)
                {
                    continue;
                }
                int selectState = child.getSelectState();
                if (selectState == SELECTED)
                {
                    selectFlag = true;
                }
                else if (selectState == UNSELECTED)
                {
                    unSelectFlag = true;
                }
                else if (selectState == PART_SELECTED)
                {
                    unSelectFlag = true;
                    selectFlag = true;
                }
                if (selectFlag && unSelectFlag)
                {
                    break;
                }
            }
            // With no selected child, including a group whose children are all null or absent, the
            // group is UNSELECTED; all-selected gives SELECTED; a mix gives PART_SELECTED.
            if (!selectFlag)
            {
                mSelectState = UNSELECTED;
            }
            else if (!unSelectFlag)
            {
                mSelectState = SELECTED;
            }
            else
            {
                mSelectState = PART_SELECTED;
            }
            return mSelectState;
        }
        else
        {
            // A leaf whose state was never set, or was cleared by refreshSelected, is treated as
            // unselected.
            mSelectState = UNSELECTED;
            return mSelectState;
        }
    }
    
    /**
     * Returns false when nothing changed. isFromParrent is true when a parent is pushing the
     * change down; the child then skips refreshing its parent, because that parent sets its own
     * state and caches afterward.
     */
    public boolean setSelected(boolean selected, boolean isFromParrent)
    {
        if (selected)
        {
            if (mSelectState == SELECTED)
            {
                return false;
            }
            
            if (mChildTrashInfo == null)
            {
                mSelectState = SELECTED;
                // A leaf selects itself directly, filling the caches so no recomputation is
                // needed.
                mSelectedSize = getSize();
                mSelectedCount = 1;
            }
            else
            {
                // Groups delegate to their children and report no change when every child was
                // already selected.
                if(setChildSelected() == false)
                {
                    return false;
                }
            }
        }
        else
        {
            if (mSelectState == UNSELECTED)
            {
                return false;
            }
            if (mChildTrashInfo != null)
            {
                // Deselection is forced down the whole subtree before this node is marked
                // UNSELECTED with zero size and count.
                setChildUnSelected();
            }
            mSelectState = UNSELECTED;
            mSelectedSize = 0;
            mSelectedCount = 0;
        }
        
        if (isFromParrent)
        {
            return true;
        }
        // Only the node the user acted on invalidates its ancestors, which then recompute from
        // their children.
        if (mParent != null)
        {
            mParent.refreshSelected();
        }
        
        return true;
    }
    
    /**
     * A partly selected group is cleared rather than filled, so toggling cycles through unselected
     * and fully selected.
     */
    public void toggle()
    {
        switch (getSelectState())
        {
            case SELECTED:
                setSelected(false);
                break;
            case UNSELECTED:
                setSelected(true);
                break;
            case PART_SELECTED:
                setSelected(false);
                break;
        }
    }
    
    /**
     * Selects each non-null child with isFromParrent true, then sets this group's state from the
     * results. If any child still is not SELECTED afterward, the group becomes PART_SELECTED. The
     * size and count caches are set to -1 so they are summed from the children on next read.
     */
    private boolean setChildSelected()
    {
        boolean needSetSelected = false;
        boolean needReverst = false;
        boolean success = true;
        for (TrashInfo childTrashInfo : mChildTrashInfo)
        {
            if (childTrashInfo == null)
            {
                continue;
            }
            if(childTrashInfo.setSelected(true, true) == true)
            {
                needSetSelected = true;
            }
            if (childTrashInfo.getSelectState() != SELECTED)
            {
                needReverst = true;
            }           
        }
        
       //if setSelected(true, true) returned false for every child,
       //all children were already SELECTED, so return false
       if(false == needSetSelected)
       {
            success = false;
       }
       else
       {
            if (needReverst)
            {
                mSelectState = PART_SELECTED;
            }
            else
            {
                mSelectState = SELECTED;
            }            
            mSelectedSize = -1;
            mSelectedCount = -1;  
       }
        return success;
    }
    
    /**
     * Each child clears its own subtree and does not touch this node, which resets itself in
     * setSelected.
     */
    private void setChildUnSelected()
    {
        for (TrashInfo childTrashInfo : mChildTrashInfo)
        {
            if (childTrashInfo == null)
            {
                continue;
            }
            childTrashInfo.setSelected(false, true);
        }
    }
    
    public void setSelected(boolean selected)
    {
        setSelected(selected, false);
    }
    
    /**
     * A leaf or empty group shows its formatted size, with ", description" appended when one is
     * set; a group shows a string resource filled with its child count, null entries included, and
     * its formatted total size.
     */
    public String getSuggestion()
    {
        int childCount = (mChildTrashInfo != null ) ? mChildTrashInfo.size() : 0;
        if (childCount <= 0)
        {
            String suggestion = StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, HeartyServiceApp.getDefault(), getSize());
            if (!TextUtils.isEmpty(mDescription))
            {
                suggestion += ", " + mDescription;
            }
            return suggestion;
        }
        return HeartyServiceApp.getApplication().getString(R.string.group_trash_info, 
                childCount, StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, HeartyServiceApp.getDefault(), getSize()));
    }
    
    /**
     * Replaces a null name with an empty string in the field itself, so NAME_COMPARATOR then sorts
     * this entry among the named ones.
     */
    public String getName()
    {
        if (mName == null)
        {
            mName = "";
        }
        return mName;
    }
    
    public String getGroupIds()
    {
    	return mGroupIds;
    }
	
	public int getIconResId()
	{
		return 0;
	}
	
	/**
	 * Returns null both when no icon was ever stored and when the weakly held one has been
	 * reclaimed.
	 */
	public Drawable getIconDrawable()
	{
	    if (mIcon == null)
	    {
	        return null;
	    }
	    Drawable drawable = mIcon.get();
	    if (drawable != null)
	    {
	        return drawable;
	    }
        return null; 
	}
	
	public Drawable getIconDrawableSync()
	{
	    return getIconDrawable();
	}
	
	public boolean isShowChild()
	{
	    return mIsShowChild;
	}
	
	/**
	 * @return true-文件正在现场使用地 false-不显示警告
	 */
	public boolean showWarning()
	{
		return false;
	}
	
	public void deleteFile()
	{
	}
	
	/**
	 * Deletes rows whose path column equals mPath from a table chosen by mType, logging and
	 * swallowing any database error; other type values delete nothing.
	 */
	public void deleteFileDB(SQLiteDatabase sqlDatabase)
	{
        Log.d(TAG,
                "000 deleteFileDB mFileType=" + mFileType + ",mPath=" + mPath + ",mType=" + mType + ",mName=" + mName
                        + ",\nmDescription=" + mDescription + ",mPkg=" + mPkg + ",mIsDeleted=" + mIsDeleted);
	    switch(mType)
	    {
	        case FILE_TYPE_PIC:
	            try
	            {
	                sqlDatabase.delete("radio", "path=?", new String[] {mPath});
	            }
	            catch(Exception e)
	            {
	                Log.e(TAG, "", e);           
	            }
	            break;
	            
	        case FILE_TYPE_VIDEO:
	            try
	            {
	                sqlDatabase.delete("video", "path=?", new String[] {mPath});
	            }
	            catch(Exception e)
	            {
	                Log.e(TAG, "", e);           
	            }
	            break;
	            
	        case FILE_TYPE_RADIO:
	            try
	            {
	                sqlDatabase.delete("big_file", "path=?", new String[] {mPath});
	            }
	            catch(Exception e)
	            {
	                Log.e(TAG, "", e);           
	            }
	            break;
            default:
                break;
	    }
	}
	
	public String getPath()
	{
		return mPath;
	}
	
	/**
	 * A group exists while any descendant leaf is not marked deleted, so an empty or all-null
	 * group reports false; a leaf exists until mIsDeleted is set.
	 */
	public boolean isExist()
	{
		if (mChildTrashInfo != null)
		{
			for (TrashInfo childTrashInfo : mChildTrashInfo)
			{
				if (childTrashInfo == null)
				{
					continue;
				}
				if (childTrashInfo.isExist())
				{
					return true;
				}
			}
		}
		else
		{
			if (!mIsDeleted)
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true when the caller should remove this node. Null children are dropped, and
	 * children reporting true are removed recursively.
	 */
	public boolean removeNotExist()
	{
		if (mChildTrashInfo == null)
		{
			return !isExist();
		}
		boolean needTotal = false;
		boolean removeFlag = false;
		ListIterator<TrashInfo> it = mChildTrashInfo.listIterator();
		while (it.hasNext())
		{
			TrashInfo childTrashInfo = it.next();
			if (childTrashInfo == null)
			{
				it.remove();
				continue;
			}
			if (childTrashInfo.removeNotExist())
			{
				it.remove();
				removeFlag = true;
			}
			else
			{
				needTotal = true;
			}
		}
		// Caches are cleared only when a real child was removed; dropping null entries alone
		// leaves them as they are.
		if (removeFlag)
		{
			refreshSize();
            refreshSelected();
		}
		// Any remaining child keeps this group; otherwise, with its list now empty, isExist is
		// false and the group asks to be removed.
		if (needTotal)
		{
			return false;
		}
		return !isExist();
	}
	
	/**
	 * Appends selected leaves depth-first in child-list order, skipping whole unselected subtrees;
	 * groups are never added, only their leaves.
	 */
	public void addSelectedItemToList(java.util.List<TrashInfo> list)
	{
		if ((list == null) || (getSelectState() == UNSELECTED))
		{
			return;
		}
		if (mChildTrashInfo != null)
		{
			for (TrashInfo childTrashInfo : mChildTrashInfo)
			{
				if (childTrashInfo == null)
				{
					continue;
				}
				childTrashInfo.addSelectedItemToList(list);
			}
		}
		else
		{
			if (getSelectState() == SELECTED)
			{
				list.add(this);
			}
		}
	}

    /**
     * Picture, video and audio kinds map to MIME wildcards; any other kind gets its type from the
     * path.
     */
    public String getFileType()
    {
        if (mFileType == FILE_TYPE_PIC || mFileType == FILE_TYPE_EXPORT_PIC)
        {
            return "image/*";
        }
        else if (mFileType == FILE_TYPE_VIDEO || mFileType == FILE_TYPE_EXPORT_VIDEO)
        {
            return "video/*";
        }
        else if (mFileType == FILE_TYPE_RADIO)
        {
            return "audio/*";
        }
        else
        {
            return StandardInterfaceUtils.getFileType(getPath());
        }
    }
    
    public int getIntFileType()
    {
        return mFileType;
    }
    
    public void addTrashToWhiteList()
    {
    }
	
	/**
	 * The sort methods reorder only this node's direct children and leave deeper levels and the
	 * cached totals untouched.
	 */
	public void sortBySize()
	{
        if (hasChild(this))
        {
            Collections.sort(mChildTrashInfo, SIZE_COMPARATOR);
        }
	}
	
	public void sortByName()
	{
        if (hasChild(this))
        {
            Collections.sort(mChildTrashInfo, NAME_COMPARATOR);
        }
	}
	
    public void sortBySizeAndShowChild()
    {
        if (hasChild(this))
        {
            Collections.sort(mChildTrashInfo, SIZE_AND_SHOW_CHILD_COMPARATOR);
        }
    }
    
    /**
     * True only for a non-null node whose child list is non-null and non-empty.
     */
    public static boolean hasChild(TrashInfo trashInfo)
    {
        return (trashInfo != null) && (trashInfo.mChildTrashInfo != null) && (trashInfo.mChildTrashInfo.size() > 0);
    }
    
    /**
     * Deletes a file or directory tree, with depth counting nesting from the first call. Past
     * depth 15 it returns false and deletes nothing, which also leaves every parent directory
     * non-empty. Results for children are ignored, so the returned value is only that of the final
     * delete of this path. A null file counts as success.
     */
    protected static boolean deletePath(File file, int depth)
    {
        boolean state = false;
        if (depth > 15)
        {
            return state;
        }
        
        if (file == null)
        {
            return true;
        }
        
        if (!file.isDirectory())
        {
            state = file.delete();
            return state;
        }
        
        File[] files = file.listFiles();
        // listFiles gives null when the directory cannot be read, so only a direct delete is
        // tried.
        if (files == null)
        {
            state = file.delete();
            return state;
        }

        for (File child : files)
        {
            deletePath(child, depth + 1);
        }
        
        state = file.delete();
        return state;
    }
    
    /**
     * Runs a MediaStore delete through the content resolver for rows whose data column equals
     * path, on the calling thread. Returns the number of rows removed, or 0 when an exception is
     * caught and logged.
     */
    protected static int deleteFileAsync(Uri uri, String path)
    {
        int res = 0;
        try
        {
            final String where = MediaStore.Images.Media.DATA + "=?";
            final String[] selectionArgs =
            {
                path
            };
            res = HeartyServiceApp.getApplication().getContentResolver()
                    .delete(uri, where, selectionArgs);
        }
        catch (Exception e)
        {
            Log.e(TAG, "", e);
        }
        return res;
    }
    
    /**
     * Asks MediaStore for the mini thumbnail of the row with this id; no exception handling here,
     * unlike the path-based variants.
     */
    protected static Bitmap getImageThumbnail(long id)
    {
        return MediaStore.Images.Thumbnails.getThumbnail(HeartyServiceApp.getApplication().getContentResolver(), id,
                MediaStore.Images.Thumbnails.MINI_KIND, null);
    }
    
    protected static Bitmap getVideoThumbnail(long id)
    {
        return MediaStore.Video.Thumbnails.getThumbnail(HeartyServiceApp.getApplication().getContentResolver(), id,
                MediaStore.Video.Thumbnails.MINI_KIND, null);
    }
    
    /**
     * Decodes from the file path through DecodeUtils and returns null if decoding throws.
     */
    protected static Bitmap getImageThumbnail(String imagePath)
    {
        Bitmap bitmap = null;
        try
        {
            bitmap = DecodeUtils.decodeThumbnail(imagePath, null, 150);
        }
        catch(Exception e)
        {
            Log.e(TAG, "", e); 
        }
        return bitmap;
    }
    
    /**
     * Builds a micro-kind frame from the video file; any exception is logged and null returned.
     */
    protected static Bitmap getVideoThumbnail(String videoPath)
    {
        Bitmap bitmap = null;
        try
        {
            bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);   
        }
        catch (Exception e)
        {
            Log.e(TAG, "", e);
        }
        
        return bitmap;
    }
    
    /**
     * Looks up the _ID of the first row under urlPrefix whose data column equals path. Returns -1
     * when nothing matches or the query fails, and always closes the cursor.
     */
    protected static long getDbId(Uri urlPrefix, String path)
    {
        long id = -1;
        Cursor cursor = null;
        final String where = MediaStore.Images.Media.DATA + "=?";
        final String[] selectionArgs =
        {
            path
        };
        final String[] cols =
        {
            MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA
        };
        try
        {
            cursor = HeartyServiceApp.getApplication().getContentResolver()
                    .query(urlPrefix, cols, where, selectionArgs, null);
            if ((cursor != null) && cursor.moveToFirst())
            {
                id = cursor.getLong(0);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "", e);
        }
        finally
        {
            if (cursor != null)
            {
               cursor.close(); 
            }
        }
        return id;
    }
    
    /**
     * Drops leaf children whose path names a file that no longer exists, and resets the cached
     * totals up the parent chain when one is dropped. Children holding children (whose path may
     * be just their first file) and children without a path are pruned recursively. Any exception
     * is printed, which can leave the list only partly pruned.
     */
    public void removeNotExistFile()
    {
        try
        {
            if(TrashInfo.hasChild(this)&&(mChildTrashInfo != null)) 
            {
                Iterator<TrashInfo> childIt = mChildTrashInfo.iterator();
                while(childIt.hasNext())   
                {   
                    TrashInfo child = childIt.next();   
                    // Only leaves with a non-empty path are checked on disk; groups and pathless
                    // leaves are handled by recursing into them.
                    if(!TrashInfo.hasChild(child) && child.mPath!= null&&child.mPath.length()>0)
                    {                            
                        File childFile = new File(child.mPath);
                        if(childFile != null && !childFile.exists())
                        {   
                            Log.e(TAG, "remove cache file-->" + child.mPath);
                            childIt.remove(); 
                            // Invalidation runs on every removal, keeping this node's and its
                            // ancestors' totals consistent with the shortened list.
                            refreshSize();
                            refreshSelected();
                        }
                    }
                    else
                    {
                       child.removeNotExistFile(); 
                    }
               }  
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        } 
    }

}
