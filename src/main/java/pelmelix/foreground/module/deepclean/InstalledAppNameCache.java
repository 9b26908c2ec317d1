/*
 * Maps the package names of installed apps to their display names, filled in one pass by init from
 * SoftwareManager.getInstalledApp(1, 2). getAppName looks up a package, and findFirstInstalled
 * picks the first package of a list that is in the map. Both return null until init has run, or
 * after clear.
 */
package pelmelix.foreground.module.deepclean;

import java.util.HashMap;
import java.util.List;

import pelmelix.common.creator.ManagerCreatorC;
import pelmelix.common.module.software.AppEntity;
import pelmelix.common.module.software.SoftwareManager;

class InstalledAppNameCache {
    private HashMap<String, String> appNames = new HashMap();
    private boolean loaded = false;

    /**
     * A package whose cached name is null counts as absent.
     */
    private boolean containsPackage(String pkg) {
        return pkg != null && this.appNames.get(pkg) != null;
    }

    /**
     * A repeated package name keeps the last app name seen.
     */
    private void cacheInstalledApps(List<AppEntity> list) {
        if (list != null) {
            for (AppEntity entity : list) {
                this.appNames.put(entity.getPackageName(), entity.getAppName());
            }
        }
    }

    public String getAppName(String pkg) {
        return pkg == null ? null : this.appNames.get(pkg);
    }

    public void clear() {
        this.appNames.clear();
    }

    public void init() {
        SoftwareManager manager = ManagerCreatorC.getManager(SoftwareManager.class);
        cacheInstalledApps(manager.getInstalledApp(1, 2));
        this.loaded = true;
    }

    /**
     * Checks in list order. Example: for [a, b, c] with b and c cached, it returns b; it returns
     * null if none match.
     */
    public String findFirstInstalled(List<String> pkgList) {
        if (pkgList != null) {
            for (String pkg : pkgList) {
                if (containsPackage(pkg)) {
                    return pkg;
                }
            }
        }
        return null;
    }
}
