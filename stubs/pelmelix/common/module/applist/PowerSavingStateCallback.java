// Stand-in for the security-engine SDK's app-list implementation behind AppListManager (named as its caller names it): the lists come from the maker's cloud data, which isn't here, so every list is empty.
package pelmelix.common.module.applist;

import android.content.Context;

import pelmelix.common.creator.BaseManagerC;
import pelmelix.permission.service.AppList;
import pelmelix.permission.service.AppListQuery;

class PowerSavingStateCallback extends BaseManagerC {
    @Override
    public void onCreate(Context context) {
    }

    public boolean contains(String name, AppListQuery query) {
        return loadAppList(query).contains(name);
    }

    public AppList loadAppList(String first, String second) {
        return new AppList();
    }

    public AppList loadAppList(AppListQuery query) {
        return new AppList();
    }
}
