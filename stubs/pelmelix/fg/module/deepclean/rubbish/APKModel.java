// Stand-in for the security-engine SDK's deep-clean record of one APK file found on the storage: its app details and whether it is chosen for deleting.
package pelmelix.fg.module.deepclean.rubbish;

import pelmelix.foreground.module.deepclean.AppInfo;

public class APKModel {
    private final AppInfo mAppInfo;
    /** SdcardScanResultHolder.MODEL_TYPE_*. */
    private int mStatus;

    public APKModel(AppInfo appInfo, int status) {
        mAppInfo = appInfo;
        mStatus = status;
    }

    public AppInfo getAppInfo() {
        return mAppInfo;
    }

    public String getApkPath() {
        return mAppInfo.getApkPath();
    }

    /** AppInfo.STATE_*. */
    public int getVersionType() {
        return mAppInfo.getVersionType();
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }
}
