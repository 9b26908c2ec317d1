// Stand-in for the security-engine SDK's listener of the older deep clean's scan tasks: each event carries the index of the junk kind or task it concerns.
package pelmelix.fg.module.deepclean;

import pelmelix.fg.module.deepclean.rubbish.SdcardScanResultHolder;

public interface TaskProcessListener {
    void onScanStart(int index);

    void onScanFound(int index, long size, long selectedSize, int cnt, long extra);

    void onScanProcessChange(int index, int percent, String pkgName);

    void onScanCancel(int index);

    void onScanTaskFinish(int index, long totalSize, long selectedSize, Object scanResults);

    void onScanFinish(SdcardScanResultHolder content);

    void onCleanStart(int index);

    void onCleanProcessChange(int index, long cleanSize, int percent);

    void onCleanCancel(int index);

    void onCleanFinish(int index, long totalSize, long cancelSize, long cleanedSize, Object extra);

    void onCleanFinish();
}
