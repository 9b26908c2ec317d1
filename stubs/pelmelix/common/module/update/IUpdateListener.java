// Stand-in for the security-engine SDK's listener of an engine data update.
package pelmelix.common.module.update;

public interface IUpdateListener {
    void onUpdateStarted();

    void onProgressChanged(UpdateInfo updateInfo, int percent);

    void onUpdateEvent(UpdateInfo updateInfo, int eventCode);

    void onUpdateFinished();

    void onUpdateCanceled();
}
