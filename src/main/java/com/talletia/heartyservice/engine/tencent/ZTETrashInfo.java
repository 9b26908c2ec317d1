/*
 * Leaf trash entry wrapping one RubbishEntity from a deep-clean scan. Size and selection state are
 * read lazily from the entity on first access, and every selection change is written back to the
 * entity's status. It is always collapsed. Its name, suggestion, icon and path come from entity
 * fields chosen by rubbish type. Deleting removes each path, and whitelisting records the entry by
 * type and prunes the tree from its root.
 */
package com.talletia.heartyservice.engine.tencent;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.clear.ClearDBHelper;
import com.talletia.heartyservice.common.utils.PackageUtil;
import com.talletia.heartyservice.engine.TrashInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import pelmelix.fg.module.deepclean.RubbishEntity;

class ZTETrashInfo extends ZTESubGroupTrashInfo {
	private final static String TAG = "ZTETrashInfo";
	RubbishEntity mRubbishEntity;

	@Override
	public long getSize() {
		// A negative mSize means not loaded yet. It is filled once from the entity, and with no
		// entity it becomes 0 (for example -1 becomes 0).
		if (mSize < 0 && mRubbishEntity != null) {
			mSize = mRubbishEntity.getSize();
		}
		if (mSize < 0) {
			mSize = 0;
		}
		return mSize;
	}

	@Override
	public int getSelectState() {
		// -1 means unset: an entity status of 1 maps to selected, and any other status, or no
		// entity, maps to 0.
		if (mSelectState == -1 && mRubbishEntity != null) {
			if (mRubbishEntity.getStatus() == 1) {
				mSelectState = 1;
			} else {
				mSelectState = 0;
			}
		}

		if (mSelectState == -1) {
			mSelectState = 0;
		}
		return mSelectState;
	}

	@Override
	public boolean setSelected(boolean isSelect, boolean isFromParent) {
		boolean result = false;
		if (isSelect) {
			// A cascade from the parent selects only suggested entries or entries without an
			// entity, while a direct call selects any entry. A leaf counts as one selected item.
			if (mSelectState != 1
					&& (!isFromParent || mRubbishEntity == null || mRubbishEntity
							.isSuggest() == true)) {
				mSelectState = 1;
				mSelectedSize = getSize();
				mSelectedCount = 1;
				result = true;

				// Only direct changes notify the parent, so a cascade does not trigger a refresh
				// for each child.
				if (!isFromParent && mParent != null) {
					mParent.refreshSelected();
				}

				if (mRubbishEntity != null) {
					mRubbishEntity.setStatus(1);
				}
			}
		} else {
			// The method returns false when the state is already what was asked.
			if (mSelectState != 0) {
				mSelectState = 0;
				mSelectedSize = 0;
				mSelectedCount = 0;
				result = true;

				if (!isFromParent && mParent != null) {
					mParent.refreshSelected();
				}

				if (mRubbishEntity != null) {
					mRubbishEntity.setStatus(0);
				}
			}
		}
		return result;
	}

	@Override
	public String getSuggestion() {
		Context context = HeartyServiceApp.getApplication();
		String sizeStr = Formatter.formatFileSize(context, getSize())
				.replace(" ", "");
		if (mRubbishEntity != null) {
			// Rubbish type 2 shows the entity description, with the cautious label added only when
			// it is not suggested. Other types show only the suggest or cautious label, for
			// example "3.4MB, " followed by the cautious label.
			if (mRubbishEntity.getRubbishType() == 2) {

				if (mRubbishEntity.isSuggest()) {
					sizeStr += ", " + mRubbishEntity.getDescription();
				} else {
					sizeStr += ", " + mRubbishEntity.getDescription() + ", "
							+ context.getString(R.string.cautious_clear);
				}

			} else {
				if (mRubbishEntity.isSuggest()) {
					sizeStr += ", " + context.getString(R.string.suggest_clear);
				} else {
					sizeStr += ", "
							+ context.getString(R.string.cautious_clear);
				}
			}
		}
		return sizeStr;
	}

	@Override
	public String getName() {
		if (mRubbishEntity != null) {
			// Type 2 is named by app name, type 1 by its first path, and every other type by
			// description.
			if (mRubbishEntity.getRubbishType() == 2) {
				return mRubbishEntity.getAppName();
			} else if (mRubbishEntity.getRubbishType() == 1) {
				return getPath();
			} else {
				return mRubbishEntity.getDescription();
			}
		}
		return "";
	}

	@Override
	public Drawable getIconDrawableSync() {
		// Only type 2 builds an icon, parsing the archive at the first rubbish key. A parse
		// failure, including a null package info, falls back to the damaged-apk drawable. The
		// result is kept only weakly.
		Drawable icon = super.getIconDrawableSync();
		if (icon == null) {
			switch (mType) {
			case 2: {
				if (mRubbishEntity != null) {

					List<String> _rubbishkeys = mRubbishEntity.getRubbishKey();

					if (_rubbishkeys.size() > 0) {
						String path = _rubbishkeys.get(0);
						if (TextUtils.isEmpty(path))
							break;

						File sourceFile = new File(path);
						try {
							PackageInfo pkgInfo = HeartyServiceApp.getApplication().getPackageManager()
									.getPackageArchiveInfo(path, 0);
							PackageUtil.AppSnippet as = PackageUtil.getAppSnippet(HeartyServiceApp.getApplication(), pkgInfo.applicationInfo, sourceFile);
							icon = as.getIcon();
						} catch (Exception e) {
							Log.e(TAG, "", e);
						}
						if (icon == null) {
							icon = HeartyServiceApp.getApplication().getResources().getDrawable(R.drawable.ic_damage_apk);
						}
						mIcon = new WeakReference<Drawable>(icon);
					}
				}
			}
				break;
			default:
				break;
			}
		}

		return icon;
	}

	@Override
	public boolean isShowChild() {
		return false;
	}

	@Override
	public boolean showWarning() {
		if (mHasCheckShowWarning == false) {
			mHasCheckShowWarning = true;
			// One-shot like the group version: only the first call can warn, and only for an
			// unsuggested entity.
			if (mRubbishEntity != null && !mRubbishEntity.isSuggest()) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	@Override
	public String getPath() {
		// The first entry of the entity's path list, or null when there is none.
		if (mRubbishEntity != null && mRubbishEntity.path != null
				&& mRubbishEntity.path.size() > 0) {
			return mRubbishEntity.path.get(0);
		}
		return null;
	}

	@Override
	public void addTrashToWhiteList() {
		if (mRubbishEntity != null && !mIsDeleted) {

			if (mRubbishEntity.path != null) {
				for (String path : mRubbishEntity.path) {
					if (!TextUtils.isEmpty(path)) {
						Log.i(TAG, "path " + path);
					}
				}
			}
			// Types 0 and 4 are keyed by package, and type 2 by name and path. Any other type
			// returns without deselecting, marking deleted or pruning.
			switch (mType) {
			case 0:
			case 4:
				ClearDBHelper.insertTrashToWhiteList(mType,
						mRubbishEntity.getPackageName(),
						mRubbishEntity.getAppName(),
						mRubbishEntity.getDescription());
				break;
			case 2:
				String name = getName();
				ClearDBHelper.insertTrashToWhiteList(mType, null, name,
						getPath());
				break;
			default:
				return;
			}
			setSelected(false);
			mIsDeleted = true;

			TrashInfo tmp = this;
			while (tmp.mParent != null) {
				tmp = tmp.mParent;
			}
			tmp.removeNotExist();
		}
		return;
	}

	@Override
	public void deleteFile() {

		if (mRubbishEntity != null && mRubbishEntity.path != null) {
			
			boolean isEmptyDirType = false;
			// 空文件夹类型只删除确实为空的目录
			if (mType == 1) {
				String name = mRubbishEntity.getDescription();
				if (name != null && name.contains("空文件夹")) {
					isEmptyDirType = true;
				}
			}

			for (String path : mRubbishEntity.path) {
				if (!TextUtils.isEmpty(path)) {
					try {
						if(isEmptyDirType) {
							if (!isEmptyDir(path)) {
								Log.e(TAG, "Empty dir not empty " + path);
								continue;
							}
						}
						
						Log.i(TAG, "deleteFile " + path);
						// Only a successful delete of a type 2 entry also removes its external
						// media store row.
						if (deletePath(new File(path), 0)
								&& mType == 2) {
							Uri filesUri = MediaStore.Files.getContentUri("external");
							deleteFileAsync(filesUri, path);
						}
					} catch (Exception e) {
						Log.e(TAG, "", e);
					} catch (Error e) {
						Log.e(TAG, "", e);
					}
				}
			}
		}
		// The entry is marked deleted even when paths were skipped or failed.
		mIsDeleted = true;
	}
	
	private boolean isEmptyDir(String path) {
		File f = new File(path);
	    // The result is true only for an existing directory with no entries, and a null listing
	    // also counts as empty.
	    if (f.exists() && f.isDirectory()) { 
	        File[] contents = f.listFiles();
	        if (contents == null || contents.length == 0) {
	            return true;
	        }
	    }
		return false;
	}

}
