package cn.com.ixvolio.trusttracker.installed;

import java.util.Comparator;

/**
 * 排序:安装时间
 * 
 * @see InstalledApp
 */
final class InstallTimeComparator implements Comparator {

	/** 排序方向 */
	private int sortDirection;

    /**
     * 构造
     * 
     * @param sortDirection 排序方向，1为按安装时间从晚到早排列
     */
    InstallTimeComparator(InstalledAppList installedAppList, int sortDirection) {
        this.sortDirection = sortDirection;
    }

	/**
	 * 前者安装时间较晚时返回-sortDirection，较早时返回sortDirection，相同时返回0
	 */
	@Override
	public final int compare(Object obj1, Object obj2) {
        InstalledApp app1 = (InstalledApp) obj1;
        InstalledApp app2 = (InstalledApp) obj2;

        // Returns 0 for equal install times. With sortDirection 1, install times 200 and 100 give -1, so the app
        // with time 200 sorts first.
        return (app1.getInstallTime() > app2.getInstallTime() ? -sortDirection
                : app1.getInstallTime() < app2.getInstallTime() ? sortDirection : 0);

    }

}
