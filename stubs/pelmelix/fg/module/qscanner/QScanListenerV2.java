// Stand-in for the security-engine SDK's listener of a foreground virus scan (scan types: 0 installed apps, 1 APK files on storage, 2 cloud); each callback does nothing unless overridden; as a QScanListener it takes the background scan's calls.
package pelmelix.fg.module.qscanner;

import java.util.List;

import pelmelix.common.module.qscanner.QScanListener;
import pelmelix.common.module.qscanner.QScanResultEntity;

public abstract class QScanListenerV2 implements QScanListener {
    public void onScanStarted(int scanType) {
    }

    /** progress: percent of the stage done; result: the item just scanned. */
    public void onScanProgress(int scanType, int progress, QScanResultEntity result) {
    }

    /** The background scan's form: the foreground scanner reports progress in the form above. */
    public void onScanProgress(int scanType, int cur, int total, String pkgPath, String softName) {
    }

    public void onScanPaused(int scanType) {
    }

    public void onScanContinue(int scanType) {
    }

    public void onScanCanceled(int scanType) {
    }

    public void onScanError(int scanType, int errCode) {
    }

    public void onScanError(int errCode) {
    }

    public void onScanFinished(int scanType, List<QScanResultEntity> results) {
    }
}
