// Stand-in for the security-engine SDK's listener of a virus scan (scan types: 2 local, 4 cloud).
package pelmelix.common.module.qscanner;

import java.util.List;

public interface QScanListener {
    void onScanStarted(int scanType);

    void onScanProgress(int scanType, int cur, int total, String pkgPath, String softName);

    void onScanPaused(int scanType);

    void onScanContinue(int scanType);

    void onScanCanceled(int scanType);

    void onScanError(int errCode);

    void onScanFinished(int scanType, List<QScanResultEntity> results);
}
