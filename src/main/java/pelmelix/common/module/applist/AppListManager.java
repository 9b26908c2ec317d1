/*
 * Answers app list queries by delegating to a PowerSavingStateCallback that is created and
 * registered in onCreate. While isUnavailable() reports true, each query returns false or a new
 * empty AppList instead.
 */
package pelmelix.common.module.applist;

import android.content.Context;

import pelmelix.common.creator.BaseManagerC;

import pelmelix.permission.service.AppList;
import pelmelix.permission.service.AppListQuery;

public class AppListManager extends BaseManagerC {
	/**
	 * Assigned only in onCreate.
	 */
	private PowerSavingStateCallback mAppListImpl;

	@Deprecated
	public boolean contains(String name, AppListQuery query) {
		if (isUnavailable()) {
			return false;
		}
		return this.mAppListImpl.contains(name, query);
	}

	public AppList loadAppList(String first, String second) {
		if (isUnavailable()) {
			return new AppList();
		}
		return this.mAppListImpl.loadAppList(first, second);
	}

	public AppList loadAppList(AppListQuery query) {
		if (isUnavailable()) {
			return new AppList();
		}
		return this.mAppListImpl.loadAppList(query);
	}

	public void onCreate(Context context)
	  {
		mAppListImpl = new PowerSavingStateCallback();
		this.mAppListImpl.onCreate(context);
		// Registered with the base manager after its own onCreate has run.
		registerManager(this.mAppListImpl);
	}
}
