// Stand-in for the security-engine SDK's listener of a junk scan.
package pelmelix.fg.module.cleanV2;

public interface IScanTaskCallBack {
    void onScanStarted();

    /** fileCount: files looked at so far. */
    void onDirectoryChange(String scanPath, int fileCount);

    void onRubbishFound(RubbishEntity rubbishEntity);

    void onScanCanceled(RubbishHolder rubbishHolder);

    void onScanFinished(RubbishHolder rubbishHolder);

    void onScanError(int error, RubbishHolder rubbishHolder);
}
