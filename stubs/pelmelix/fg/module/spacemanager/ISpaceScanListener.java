// Stand-in for the security-engine SDK's listener of a storage scan (big files, photos, similar photos).
package pelmelix.fg.module.spacemanager;

public interface ISpaceScanListener {
    void onStart();

    /** One item found (a FileInfo for the big-file scan). */
    void onFound(Object obj);

    void onProgressChanged(int percent);

    /** errCode 0 and the scan's result object. */
    void onFinish(int errCode, Object result);

    void onCancelFinished();
}
