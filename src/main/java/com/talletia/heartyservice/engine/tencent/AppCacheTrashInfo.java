/*
 * Treats one package's system cache as a trash entry: it gives a size-based suggestion, can
 * whitelist itself in the clear database, and clears the cache through the package manager,
 * blocking until the system callback fires or ten seconds pass.
 */
package com.talletia.heartyservice.engine.tencent;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.clear.ClearDBHelper;
import com.talletia.heartyservice.engine.TrashInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;

class AppCacheTrashInfo extends TrashInfo {
	
	String mPkg;
	private static final String TAG = "AppCacheTrashInfo";

	AppCacheTrashInfo() {
		mType = 0;
	}
	
	@Override
	public String getName() {
		return "系统缓存";
	}
	
	@Override
	public String getSuggestion() {
		Context context = HeartyServiceApp.getApplication();
		// Spaces are removed, so a size such as "1.2 MB" becomes "1.2MB".
		String sizeStr = Formatter.formatFileSize(context, getSize()).replace(" ", "");
		return sizeStr + ", " + context.getString(R.string.suggest_clear);
	}
	
	class PackageDataObserver extends IPackageDataObserver.Stub {
		private boolean doneFlag = false;

		@Override
		public void onRemoveCompleted(final String packageName,
				final boolean succeeded) throws RemoteException {
			// Locks the same observer that deleteFile holds while waiting, so notifyAll wakes that
			// wait.
			synchronized (this) {
				doneFlag = true;
				notifyAll();
			}
		}

		public boolean isDone() {
			return doneFlag;
		}
	}
	
	@Override
	public void addTrashToWhiteList() {
		// The deleted flag stops a second call from inserting a duplicate whitelist row.
		if (!mIsDeleted) {
			ClearDBHelper.insertTrashToWhiteList(mType, mPkg, mName, getName());
			setSelected(false);
			mIsDeleted = true;

			// Walks up to the root entry so removeNotExist runs on the whole tree.
			TrashInfo tmp = this;
			while (tmp.mParent != null) {
				tmp = tmp.mParent;
			}
			tmp.removeNotExist();
		}

	}
	
		
	@Override
	public void deleteFile() {
		try {
			PackageDataObserver observer = new PackageDataObserver();
			synchronized (observer) {
				// 删除系统缓存
				HeartyServiceApp.getApplication().getPackageManager()
						.deleteApplicationCacheFiles(mPkg, observer);
				// 等待10秒，直到系统方法执行完
				observer.wait(10000);
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		// Set even when the call throws or the wait times out.
		mIsDeleted = true;
	}

}
