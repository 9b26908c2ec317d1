/*
 * Groups trash entries under one node. Type 1 groups are collapsed (isShowChild is false) and act
 * as a single item for selection, suggestion text, warning and whitelisting. Other types defer to
 * the base tree behaviour. The name comes from the first child that carries data, and a group
 * counts as cautious as soon as any ZTETrashInfo child's entity is not suggested.
 */
package com.talletia.heartyservice.engine.tencent;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.clear.ClearDBHelper;
import com.talletia.heartyservice.engine.TrashInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;

import pelmelix.fg.module.deepclean.RubbishEntity;

class ZTESubGroupTrashInfo extends TrashInfo {
	String mKeyStringInfo;
	String mPackageName;
	boolean mHasCheckShowWarning = false;

	@Override
	public boolean setSelected(boolean isSelect, boolean isFromParent) {

		// This path runs only for a direct selection of a collapsed group that is not already
		// selected. Children are called with isFromParent false, so even unsuggested children get
		// selected, and the group's selected size becomes its full size.
		if (isSelect && !isShowChild() && !isFromParent
				&& mSelectState != 1) {
			if (mChildTrashInfo != null) {
				for (TrashInfo child : mChildTrashInfo) {
					if (child != null)
						child.setSelected(isSelect, false);
				}
			}

			mSelectState = 1;
			mSelectedSize = getSize();

			if (mParent != null) {
				mParent.refreshSelected();
			}

		} else {
			// Deselection, expanded groups and cascades from a parent use the base logic; the
			// collapsed path always returns true.
			return super.setSelected(isSelect, isFromParent);
		}
		return true;
	}

	@Override
	public String getSuggestion() {
		Context context = HeartyServiceApp.getApplication();
		String s;
		if (!isShowChild()) {
			String sizeStr = Formatter.formatFileSize(context, getSize()).replace(" ", "");
			// One unsuggested child is enough to turn the whole group's label into the cautious
			// one.
			if (hasNoSuggestItem()) {
				s = sizeStr + ", " + context.getString(R.string.cautious_clear);
			} else {
				s = sizeStr + ", " + context.getString(R.string.suggest_clear);
			}
		} else {
			s = super.getSuggestion();
		}
		return s;
	}

	@Override
	public String getName() {
		String result = "";
		if (mChildTrashInfo != null) {
			for (TrashInfo child : mChildTrashInfo) {
				if (child != null && child instanceof ZTETrashInfo) {
					RubbishEntity rubbishEntity = ((ZTETrashInfo) child).mRubbishEntity;
					if (rubbishEntity != null) {
						// Types 0 and 4 take the app name and type 1 the description. Any other
						// type moves on to the next child through continue, so such a group can
						// only get a name from an AppCacheTrashInfo child or stay "".
						switch (mType) {
						case 0:
						case 4: {
							result = rubbishEntity.getAppName();

						}
							break;
						case 1: {
							result = rubbishEntity.getDescription();
						}
							break;
						default:
							continue;
						}
						return result;

					}
				} else if (child != null && child instanceof AppCacheTrashInfo) {
					// An app-cache child supplies its name whatever the group type is.
					AppCacheTrashInfo appCache = (AppCacheTrashInfo) child;
					result = appCache.mName;
					return result;
				}
			}
		}

		return result;
	}

	@Override
	public int getIconResId() {
		// Type 2 returns 0, which is no resource id. Type 1 falls through to default unless its
		// key string contains the log or advertising keyword.
		switch (mType) {
		case 2:
			return 0;
		case 1:
			if (!TextUtils.isEmpty(mKeyStringInfo)) {
				if (mKeyStringInfo.contains("日志")) {
					// 日志残留
					return R.drawable.ic_log_file;
				} else if (mKeyStringInfo.contains("广告")) {
					// 广告残留
					return R.drawable.ic_is_scanning_advertising_garbage;
				}
			}
		default:
			return R.drawable.ic_empty_file;
		// Type 4 sits after default, so only an exact 4 reaches the uninstall icon.
		case 4:
			return R.drawable.ic_uninstall;
		}
	}

	@Override
	public Drawable getIconDrawable() {
		Drawable icon = null;
		switch (mType) {
		// Type 0 tries the installed app's icon and falls back to the default activity icon when
		// the package name is empty or the package is not found.
		case 0:
			if(!TextUtils.isEmpty(mPackageName)){
				PackageManager pm = HeartyServiceApp.getApplication().getPackageManager();
				try {
					icon = pm.getApplicationIcon(mPackageName);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if(icon!=null){
					break;
				}
			}
			icon = HeartyServiceApp.getApplication().getPackageManager().getDefaultActivityIcon();
			break;
		default:
			icon = super.getIconDrawable();
		}
		return icon;
	}
	
	private boolean hasNoSuggestItem() {
		if (mChildTrashInfo != null) {
			for (TrashInfo child : mChildTrashInfo) {
				if (child != null && child instanceof ZTETrashInfo) {
					RubbishEntity rubbishEntity = ((ZTETrashInfo) child).mRubbishEntity;
					if (rubbishEntity != null && !rubbishEntity.isSuggest()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public boolean isShowChild() {
		return mType != 1;
	}

	@Override
	public boolean showWarning() {
		// The warning is one-shot: only the first call can return true, and every later call
		// returns false.
		if (mHasCheckShowWarning == false) {
			mHasCheckShowWarning = true;

			if (!isShowChild() && hasNoSuggestItem()) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	@Override
	public void addTrashToWhiteList() {
		// Only collapsed groups are whitelisted as a unit; for expanded groups this does nothing.
		// The children are cleared so that removeNotExist, run from the root, drops the group.
		if (!isShowChild()) {
			if (!mIsDeleted) {
				String name = com.talletia.heartyservice.engine.ZTETrashInfo.getTypeString(mType);
				ClearDBHelper.insertTrashToWhiteList(mType, null, name,
						mKeyStringInfo);
				setSelected(false);
				mIsDeleted = true;
				if (mChildTrashInfo != null) {
					mChildTrashInfo.clear();
				}

				TrashInfo tmp = this;
				while (tmp.mParent != null) {
					tmp = tmp.mParent;
				}
				tmp.removeNotExist();
			}
		}
	}
}
