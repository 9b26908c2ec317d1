/*
 * Callback set for scan and clean progress; BaseScanTask forwards each of its on* hooks to the
 * matching method here, skipping the call when no listener is set.
 */
package pelmelix.foreground.module.deepclean;

import pelmelix.fg.module.deepclean.rubbish.SdcardScanResultHolder;

public interface TaskProcessListener {
    void onCleanCancel();

    void onCleanFinish();

    void onCleanProcessChange(int type, long size, int percent);

    void onCleanStart();

    void onScanCancel();

    void onScanFinish(SdcardScanResultHolder scanResult);

    void onScanFound(int type, long totalSize, long selectedSize);

    void onScanProcessChange(int stage, String pathDesc);

    void onScanStart();
}
